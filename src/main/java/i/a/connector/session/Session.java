package i.a.connector.session;

import app.util2.ErrorCallback;

/**
 * A session that is sent once and reports its commit state.
 */
public interface Session {

    /**
     * State of the session's commit.
     */
    enum CommitState {
        /**
         * Declared in the order a single send moves through: not sent, in progress, done.
         */
        UNCOMMITTED,
        SENDING,
        COMMITTED
    }

    /**
     * Sends the session.
     *
     * @param listener Listener that will receive the result
     * @param callback Callback to notify about failure
     */
    void send(ReadIdListener listener, ErrorCallback callback);

    /**
     * Returns the commit state.
     *
     * @return the CommitState
     */
    CommitState getState();
}
