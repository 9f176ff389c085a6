package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Which MRZ fields must be read correctly before the scan ends.
 */
@Keep
public enum MRZCorrectnessMode {
    NONE, ACCESS_CONTROL, ADVANCE_PASSENGER_INFORMATION, ALL
}
