package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * How much of the MRZ result is shown after the scan; NONE skips the result screen.
 */
@Keep
public enum MRZResultMode {
    NONE, ACCESS_CONTROL, ADVANCE_PASSENGER_INFORMATION, ALL
}
