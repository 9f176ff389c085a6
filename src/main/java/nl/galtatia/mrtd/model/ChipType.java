package nl.galtatia.mrtd.model;

/**
 * Android tag technologies, named after their classes in android.nfc.tech.
 */
public enum ChipType {
    Ndef,
    NdefFormatable,
    NfcA,
    NfcB,
    NfcF,
    NfcV,
    IsoDep,
    MifareClassic,
    MifareUltralight,
    NfcBarcode,
    Unknown
}
