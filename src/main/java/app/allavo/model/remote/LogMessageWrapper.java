package app.allavo.model.remote;

import java.io.Serializable;

import app.document.verification.LogMessage;

/**
 * Keeps a session's LogMessage in the session's internal state, so that every logger made for
 * the session writes into the same message.
 */
public class LogMessageWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    public final LogMessage logMessage;

    public LogMessageWrapper(LogMessage logMessage) {
        this.logMessage = logMessage;
    }
}
