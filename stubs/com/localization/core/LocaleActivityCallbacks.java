// Stand-in for the outside locale library (com.localization.core): gives each new activity the stored
// locale.
package com.localization.core;

import android.app.Activity;

public class LocaleActivityCallbacks {

    private final LocaleManager localeManager;

    public LocaleActivityCallbacks(LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    public void onActivityCreated(Activity activity) {
        localeManager.updateLocale(activity, localeManager.settings.getLocale());
    }
}
