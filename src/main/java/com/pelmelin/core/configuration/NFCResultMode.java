package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * How much of the chip result is shown; NONE hides the security tab.
 */
@Keep
public enum NFCResultMode {
    NONE, SIMPLE, ALL
}
