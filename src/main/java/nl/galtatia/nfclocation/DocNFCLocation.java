package nl.galtatia.nfclocation;

import androidx.annotation.Keep;

/**
 * Where the chip sits in a document.
 */
@Keep
public enum DocNFCLocation {
    PASSPORT_FRONT_MIDDLE,
    PASSPORT_FRONT_LOW,
    PASSPORT_INNER_BACK_MIDDLE,
    ID_MIDDLE,
    DL_MIDDLE
}
