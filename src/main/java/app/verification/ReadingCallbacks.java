/*
 * Callback contract for a document reading process. It covers notifications when the security
 * object file is read or skipped and when signed data group bytes arrive, three boolean-returning
 * methods given chip or active authentication results, verifyDocument returning a
 * VerificationStatus from the gathered data, and cancel. Most callbacks receive a
 * VerificationStatusWrapper.
 */
package app.verification;

import java.util.Map;

import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.PACECAMResult;

public interface ReadingCallbacks {
    void onFileRead(SODFile file, VerificationStatusWrapper status);

    void onFileSkipped(SODFile file, VerificationStatusWrapper status);

    boolean onChipAuthResult(CardSecurityFile file, PACECAMResult basicChipFeatures, VerificationStatusWrapper status);

    void onDataGroupsRead(Map<Integer, byte[]> signedDataGroupBytes, SODFile sod, VerificationStatusWrapper status);

    VerificationStatus verifyDocument(DocumentType documentType, ProcessingOptions resultsHandler,
                                      Object content, Map<Integer, byte[]> dgs, SODFile sod,
                                      ActiveAuthenticationResult passiveAuthResult, CAResult chipAuthResult);

    boolean verifyActiveAuth(DocumentType documentType, ActiveAuthenticationResult result, VerificationStatusWrapper status);

    boolean verifyChipAuth(DocumentType documentType, CAResult chipAuthResult, byte[] bytes, VerificationStatusWrapper status);

    void cancel();
}
