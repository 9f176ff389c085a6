package i.a.connector.session;

import app.document.verification.LogMessage;

/**
 * Implemented by clients that want to receive log messages.
 */
public interface MessageListener {

    /**
     * Receives one log message per call.
     */
    void deliver(LogMessage message);
}
