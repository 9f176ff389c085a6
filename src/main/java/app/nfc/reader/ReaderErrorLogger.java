/*
 * Forwards each reader or verifier exception to the remote log of the given ChipReadLogger and to
 * the shared NfcDocumentReadSession logger, at the same level.
 */
package app.nfc.reader;

import app.verification.ErrorHandler;

import java.util.logging.Level;

public class ReaderErrorLogger implements ErrorHandler {
    public final ChipReadLogger chipReadLogger;

    public ReaderErrorLogger(ChipReadLogger chipReadLogger) {
        this.chipReadLogger = chipReadLogger;
    }

    @Override
    public void onError(Level level, Throwable t) {
        chipReadLogger.remoteLogger.logException(level, t);
        NfcDocumentReadSession.logger.log(level, "Exception in reader or verifier", t);
    }
}
