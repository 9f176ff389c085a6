/*
 * Lists the two session kinds, STANDARD and LIGHT, by constant name.
 */
package nl.galtatia.mrtd.model;

public enum SessionType {
    STANDARD,
    LIGHT
}
