package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Which access control the chip reading uses; AUTO lets the reader choose.
 */
@Keep
public enum AccessControlOption {
    AUTO, BAC_PREFERRED, PACE_PREFERRED, BAC_ONLY, PACE_ONLY
}
