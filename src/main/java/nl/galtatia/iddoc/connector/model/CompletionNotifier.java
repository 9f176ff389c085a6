/*
 * Runnable that hands a finished session to a listener held only by weak reference; if the
 * listener has been garbage-collected by the time run executes, nothing is delivered.
 */
package nl.galtatia.iddoc.connector.model;

import i.a.connector.session.ReadIdListener;

import java.lang.ref.WeakReference;

import nl.galtatia.mrtd.model.ReadIDSession;

public class CompletionNotifier implements Runnable {
    public final WeakReference reference;
    public final ReadIDSession session;

    public CompletionNotifier(WeakReference reference, ReadIDSession session) {
        this.reference = reference;
        this.session = session;
    }

    @Override
    public void run() {
        Object listener = this.reference.get();
        if (listener != null) {
            ((ReadIdListener) listener).requestSucceeded(session);
        }

    }
}
