/*
 * Adapts a ConnectionListener to the ReadIdListener interface, so a finished read session reaches
 * the listener's requestSucceeded method.
 */
package com.pelmelin.core.connection;

import i.a.connector.session.ReadIdListener;

import nl.galtatia.mrtd.model.ReadIDSession;

public class CompletionForwarder implements ReadIdListener {

    public final ConnectionListener listener;

    public CompletionForwarder(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestSucceeded(@androidx.annotation.NonNull ReadIDSession session) {
        // The same session reference is passed on unchanged.
        listener.requestSucceeded(session);
    }
}
