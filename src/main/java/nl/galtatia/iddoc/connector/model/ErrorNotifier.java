/*
 * Runnable that passes a stored error to an error callback held by weak reference, and drops the
 * error when the callback has already been collected.
 */
package nl.galtatia.iddoc.connector.model;

import app.util2.ErrorCallback;

import java.lang.ref.WeakReference;

public class ErrorNotifier implements Runnable {
    public final WeakReference reference;
    public final Throwable error;

    public ErrorNotifier(WeakReference reference, Throwable error) {
        this.reference = reference;
        this.error = error;
    }

    @Override
    public void run() {
        Object callback = this.reference.get();
        if (callback != null) {
            ((ErrorCallback) callback).onError(this.error);
        }
    }
}
