// Stand-in for the outside locale library (com.localization.core), which no registry serves: written
// from the app's calls. Stores the chosen locale and applies it to the default locale and to resources.
package com.localization.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.localization.core.settings.LocaleSettings;

import java.util.Locale;

public class LocaleManager {

    public static LocaleManager instance;

    public final LocaleSettings settings;
    public final Locale systemLocale;

    /** A null systemLocale is taken from the provider. */
    public LocaleManager(LocaleSettings settings, LocaleProvider provider, Locale systemLocale) {
        this.settings = settings;
        this.systemLocale = systemLocale != null ? systemLocale : provider.getSystemLocale();
    }

    public static LocaleManager getInstance() {
        return instance;
    }

    /** Stores the language and applies it. */
    public void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        settings.setLocale(locale);
        applyLocale(context, locale);
    }

    /** Makes the locale the default one and updates the context's and the application's resources. */
    public void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        updateLocale(context, locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            updateLocale(context.getApplicationContext(), locale);
        }
    }

    public void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
