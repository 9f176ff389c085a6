/*
 * Four states for whether the chip of a document can be read.
 */
package nl.galtatia.mrtd.model;

public enum NFCChipSupport {
    SUPPORTED,
    UNSUPPORTED,
    NO_NFC_CHIP,
    UNKNOWN
}
