package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import java.util.Locale;

/**
 * Enum to set a language for the displayed texts within the SDK.
 */
@Keep
public enum Language {
    EN, NL, ES, FR;

    public Locale getLocale() {
        // English is the result for EN and for any constant not listed below.
        Locale local = new Locale("en");

        switch (this) {
            case NL:
                local = new Locale("nl");
                break;
            case FR:
                local = new Locale("fr");
                break;
            // ES has no break, but it falls only into the EN case, which just breaks, so "es" is
            // kept.
            case ES:
                local = new Locale("es");
            case EN:
            default:
                break;
        }

        return local;
    }
}
