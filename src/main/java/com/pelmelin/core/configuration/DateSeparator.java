package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Enum with the supported date separators.
 * Also see {@link #toString()}.
 */
@Keep
public enum DateSeparator {
    HYPHENS, STROKES, DOTS, SPACES;

    /**
     * Returns the {@link String} representation of the defined separator.
     */
    @Override
    public String toString() {
        // Returns the separator character, not the constant name; use name() for the name. Any
        // unlisted constant falls back to "-".
        switch (this) {
            case STROKES:
                return "/";
            case DOTS:
                return ".";
            case SPACES:
                return " ";
            case HYPHENS:
            default:
                return "-";
        }
    }
}
