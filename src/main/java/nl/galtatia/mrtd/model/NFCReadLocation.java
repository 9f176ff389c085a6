/*
 * Places on a passport, ID card or driving licence where the chip reading is done.
 */
package nl.galtatia.mrtd.model;

public enum NFCReadLocation {
    PASSPORT_FRONT_MIDDLE,
    PASSPORT_FRONT_LOW,
    PASSPORT_INNER_BACK_MIDDLE,
    ID_MIDDLE,
    DL_MIDDLE
}
