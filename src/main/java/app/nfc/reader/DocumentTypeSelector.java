/*
 * Picks the per-session verification state from the configured document type. For EU_EDL it stores
 * a new VerificationContext on the shared session, for ICAO_MRTD a new DocumentContentBuilder2,
 * and it rejects any other type.
 */
package app.nfc.reader;

import app.verification.DocumentContentBuilder2;
import app.verification.VerificationContext;

import nl.galtatia.mrtd.model.DocumentType;

public class DocumentTypeSelector implements Runnable {
    public final NfcDocumentReadSession reader;

    public DocumentTypeSelector(NfcDocumentReadSession session) {
        reader = session;
    }

    @Override
    public void run() {
        DocumentType selectedType = reader.edlInputs.settings.getDocumentType();
        NfcDocumentReadSession.logger.info("DocumentType = " + selectedType);
        // Checked before the switch, because switching on a null enum would throw a
        // NullPointerException without this message.
        if (selectedType == null) {
            throw new IllegalStateException("Document type is null");
        }
        switch (selectedType) {
            case EU_EDL:
                reader.edlState = new VerificationContext();
                break;
            case ICAO_MRTD:
                reader.icaoState = new DocumentContentBuilder2();
                break;
            default:
                throw new IllegalStateException("Unsupported document type: " + selectedType);
        }
    }
}
