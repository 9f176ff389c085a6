// Stand-in for the outside locale library (com.localization.core): hands activity creation to
// LocaleActivityCallbacks.
package com.localization.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

    private final LocaleActivityCallbacks callbacks;

    public ActivityCallbacksAdapter(LocaleActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        callbacks.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
