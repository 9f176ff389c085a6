/*
 * Names the two chip access protocols, BAC and PACE.
 */
package nl.galtatia.mrtd.model;

public enum AccessControlType {
    BAC,
    PACE
}
