/*
 * Discards every reported error without logging or rethrowing it.
 */
package app.verification;

import java.util.logging.Level;

public class NoOpErrorHandler implements ErrorHandler {

    @Override
    public void onError(Level level, Throwable e) {
        /* NOOP */
    }

}
