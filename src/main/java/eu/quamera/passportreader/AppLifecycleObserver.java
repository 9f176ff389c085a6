/*
 * Receives ON_START and ON_STOP lifecycle events as foreground and background callbacks, but both
 * handlers have empty bodies.
 */
package eu.quamera.passportreader;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent (Lifecycle.Event.ON_START)
    public void onEnterForeground () {

    }

    @OnLifecycleEvent (Lifecycle.Event.ON_STOP)
    public void onEnterBackground () {

    }
}
