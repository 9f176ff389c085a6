/*
 * Lists which chip access protocols are unavailable: none, PACE, BAC or unknown.
 */
package nl.galtatia.mrtd.model;

public enum AccessControlLimitation {
    NONE,
    NO_PACE,
    NO_BAC,
    UNKNOWN
}
