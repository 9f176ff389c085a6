package com.pelmelin.core.results;

import androidx.annotation.Keep;

/**
 * Whether a document has a chip this SDK can read.
 */
@Keep
public enum NFCChipSupport {
    SUPPORTED, UNSUPPORTED, NO_NFC_CHIP, UNKNOWN
}
