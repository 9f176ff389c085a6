/*
 * Runs one chip read on the session's IsoDep tag, with the JMRTD security provider installed at
 * the top for the duration of the read. It opens a CardService, builds reader and verifier
 * configuration from the session's inputs, and hands them to a new PassportReader, passing the
 * session itself as an argument. A missing service and any exception take the same path: run the
 * completion hook, log a FAILED_FATAL chip read and send the remote log.
 */
package app.nfc.reader;

import app.verification.JmrtdSecurityProvider;
import app.verification.PassportReader;
import app.verification.ProcessingOptions;
import app.verification.ReadState;

import java.security.Provider;

import net.sf.scuba.smartcards.CardService;
import java.util.logging.Level;

public class ReadTask implements Runnable {
    public final NfcDocumentReadSession reader;

    public ReadTask(NfcDocumentReadSession session) {
        this.reader = session;
    }

    @Override
    public void run() {
        Provider[] old = null;
        try {
            old = JmrtdSecurityProvider.installAtTop();
            // The priority change stays on the current thread after run returns.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            CardService cardService = CardService.getInstance(this.reader.isoTag);
            // This matches the catch-block failure path. The early return still runs finally, so
            // the providers are restored.
            if (cardService == null) {
                NfcDocumentReadSession.logger.severe("Could not build service from IsoDep");
                this.reader.completionHook.run();
                this.reader.readController.logChipRead2(this.reader.edlInputs, ReadState.FAILED_FATAL, NfcDocumentReadSession.documentElapsedMs, this.reader.startTimeMs);
                this.reader.readController.remoteLogger.send();
                return;
            }
            this.reader.readerConfig = NfcDocumentReadSession.buildReaderConfig(this.reader.edlInputs, this.reader.sessionKey);
            ProcessingOptions options = NfcDocumentReadSession.buildVerifierConfig(this.reader.edlInputs);
            // A fresh PassportReader is made for each run and stored on the session.
            this.reader.readerState = new PassportReader(this.reader.passportReader, this.reader.errorListener);
            this.reader.readerState.read(
                    cardService,
                    this.reader.edlInputs.keySpec,
                    this.reader.readerConfig,
                    options,
                    null,
                    this.reader,
                    this.reader.verifierSettings
            );
        } catch (Exception e) {
            NfcDocumentReadSession.logger.log(Level.WARNING, "Exception in reading task", e);
            this.reader.readController.remoteLogger.logException(Level.SEVERE, e);
            this.reader.completionHook.run();
            this.reader.readController.logChipRead2(this.reader.edlInputs, ReadState.FAILED_FATAL, NfcDocumentReadSession.documentElapsedMs, this.reader.startTimeMs);
            this.reader.readController.remoteLogger.send();
        } finally {
            // Put back the security providers that were replaced at the start
            if (old != null) {
                JmrtdSecurityProvider.restoreProviders(old);
            }
        }
    }
}
