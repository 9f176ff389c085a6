package app.verification;

import java.util.logging.Logger;

/**
 * The logger of the chip reading steps.
 */
public final class ReadLogging {
    public static final Logger LOG = Logger.getLogger("nl.galtatia.reader");

    private ReadLogging() {
    }
}
