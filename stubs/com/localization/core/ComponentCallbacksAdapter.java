// Stand-in for the outside locale library (com.localization.core): hands configuration changes to
// LocaleComponentCallbacks.
package com.localization.core;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

public class ComponentCallbacksAdapter implements ComponentCallbacks {

    private final LocaleComponentCallbacks callbacks;

    public ComponentCallbacksAdapter(LocaleComponentCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        callbacks.onConfigurationChanged();
    }

    @Override
    public void onLowMemory() {
    }
}
