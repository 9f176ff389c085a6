package com.pelmelin.core.connection;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import i.a.connector.ConnectorFactoryListener;
import i.a.connector.session.ReadIdListener;
import app.util2.ErrorCallback;

/**
 * Wraps a {@link ConnectionListener} into the handlers used by the connection, forwarding the
 * status of the session factory, completed requests and errors to it.
 */
@Keep
public class ConnectionListenerWrapper {

    @NonNull
    private final ConnectorFactoryListener sessionFactoryStatusListener;

    @NonNull
    private final ReadIdListener completionHandler;

    @NonNull
    private final ErrorCallback errorHandler;

    /**
     * Builds all three handlers once around the same listener. Each getter therefore always
     * returns the same instance, and callbacks from every handler reach this one listener.
     */
    public ConnectionListenerWrapper(@NonNull ConnectionListener listener) {
        sessionFactoryStatusListener = new SessionFactoryStatusForwarder(listener);
        completionHandler = new CompletionForwarder(listener);
        errorHandler = new ErrorForwarder(listener);
    }

    @NonNull
    public ReadIdListener getCompletionHandler() {
        return completionHandler;
    }

    @NonNull
    public ErrorCallback getErrorHandler() {
        return errorHandler;
    }

    @NonNull
    public ConnectorFactoryListener getSessionFactoryStatusListener() {
        return sessionFactoryStatusListener;
    }
}
