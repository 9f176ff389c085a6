package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Enum with the supported date formats.
 * name() holds the field order as two letters each (read by FormatUtils.formatDateToYYMMDD);
 * {@link #toString()} gives one letter per field, two characters apart (read by
 * FormatUtils.formatDate).
 */
@Keep
public enum DateFormat {
    YYMMDD, DDMMYY, MMDDYY;

    @Override
    public String toString() {
        String name = name();
        return name.charAt(0) + "-" + name.charAt(2) + "-" + name.charAt(4);
    }
}
