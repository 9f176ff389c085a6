package app.verification;

import java.util.logging.Level;

/**
 * Receives exceptions together with the severity level they were reported at.
 */
public interface ErrorHandler {

    /**
     * Handles an exception at the given severity level.
     * @param level the severity level
     * @param e the exception that occurred
     */
    void onError(Level level, Throwable e);

}
