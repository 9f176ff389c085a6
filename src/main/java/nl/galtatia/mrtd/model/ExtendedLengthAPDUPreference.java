/*
 * Chooses whether extended length APDUs are used automatically or turned off.
 */
package nl.galtatia.mrtd.model;

public enum ExtendedLengthAPDUPreference {
    AUTO,
    DISABLED
}
