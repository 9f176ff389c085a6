// Stand-in for the outside locale library (com.localization.core): a configuration change resets the
// application's resources to the system locale, so the stored one is applied again.
package com.localization.core;

import android.content.Context;

public class LocaleComponentCallbacks {

    private final LocaleManager localeManager;
    private final Context context;

    public LocaleComponentCallbacks(LocaleManager localeManager, Context context) {
        this.localeManager = localeManager;
        this.context = context;
    }

    public void onConfigurationChanged() {
        localeManager.applyLocale(context, localeManager.settings.getLocale());
    }
}
