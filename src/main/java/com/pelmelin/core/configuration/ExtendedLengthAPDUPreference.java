package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Whether the chip reading may use extended length APDUs.
 */
@Keep
public enum ExtendedLengthAPDUPreference {
    AUTO, DISABLED
}
