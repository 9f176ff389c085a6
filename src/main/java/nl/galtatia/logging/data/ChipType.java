package nl.galtatia.logging.data;

/**
 * Tag technologies as the log names them.
 */
public enum ChipType {
    UNKNOWN,
    NDEF,
    NDEF_FORMATABLE,
    NFC_A,
    NFC_B,
    NFC_F,
    NFC_V,
    ISO_DEP,
    MIFARE_CLASSIC,
    MIFARE_ULTRA_LIGHT,
    NFC_BARCODE
}
