/*
 * Lists how BAC or PACE is picked: fixed, preferred or automatic.
 */
package nl.galtatia.mrtd.model;

public enum AccessControlPreference {
    AUTO,
    BAC_ONLY,
    PACE_ONLY,
    BAC_PREFERRED,
    PACE_PREFERRED
}
