package com.pelmelin.core.connection;

import androidx.annotation.Keep;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Interface definition for callbacks to be invoked during the read process
 */
@Keep
public interface ConnectionListener {

    /**
     * Called when an error occurs.
     *
     * @param error The error that occurred.
     */
    void onError(Throwable error);

    /**
     * Called when the request succeeds.
     *
     * @param session The read ID session containing the result of the read process.
     */
    void requestSucceeded(ReadIDSession session);

    /**
     * Called when the _session factory_ is ready.
     */
    void factoryReady();

    /**
     * Called when the _session factory_ is unavailable.
     */
    void factoryUnavailable();

    /**
     * Called when the initialization of the _session factory_ fails.
     *
     * @param error The error that occurred.
     */
    void factoryError(Throwable error);
}
