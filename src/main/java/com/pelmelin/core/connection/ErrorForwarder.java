/*
 * Adapts a ConnectionListener to ErrorCallback, handing each reported error unchanged to the
 * listener's onError method.
 */
package com.pelmelin.core.connection;

import app.util2.ErrorCallback;

public class ErrorForwarder implements ErrorCallback {

    public final ConnectionListener listener;

    public ErrorForwarder(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Throwable error) {
        listener.onError(error);
    }
}
