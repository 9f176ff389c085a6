// Stand-in for the outside locale library's settings store (com.localization.core), which no registry
// serves: written from the app's calls. Keeps the chosen locale in shared preferences.
package com.localization.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LocaleSettings {

    public static final String FOLLOW_SYSTEM_LOCALE_KEY = "follow_system_locale_key";
    private static final String LANGUAGE_KEY = "language_key";

    public final SharedPreferences preferences;
    private final Locale defaultLocale;

    public LocaleSettings(Context context, Locale defaultLocale) {
        this.preferences = context.getSharedPreferences("locale_settings", Context.MODE_PRIVATE);
        this.defaultLocale = defaultLocale;
    }

    public Locale getLocale() {
        return new Locale(preferences.getString(LANGUAGE_KEY, defaultLocale.getLanguage()));
    }

    public void setLocale(Locale locale) {
        preferences.edit().putString(LANGUAGE_KEY, locale.getLanguage()).putBoolean(FOLLOW_SYSTEM_LOCALE_KEY, false).apply();
    }
}
