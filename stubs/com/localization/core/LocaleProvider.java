// Stand-in for the outside locale library (com.localization.core): gives the device's own locale.
package com.localization.core;

import android.content.res.Resources;

import java.util.Locale;

public class LocaleProvider {

    public Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
