/*
 * Adapts a ConnectionListener to ConnectorFactoryListener. Each of the three factory status
 * callbacks calls the listener method of the same name, and any error is passed along as received.
 */
package com.pelmelin.core.connection;

import i.a.connector.ConnectorFactoryListener;

public class SessionFactoryStatusForwarder implements ConnectorFactoryListener {

    public final ConnectionListener listener;

    public SessionFactoryStatusForwarder(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void factoryReady() {
        listener.factoryReady();
    }

    @Override
    public void factoryUnavailable() {
        listener.factoryUnavailable();
    }

    @Override
    public void factoryError(Throwable e) {
        listener.factoryError(e);
    }
}
