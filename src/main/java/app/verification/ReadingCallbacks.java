package app.verification;

import java.util.Map;

import lib.mrtd.lds.CardSecurityFile;
import lib.mrtd.lds.LdsCertificateFile;
import lib.mrtd.protocol.ChipAuthResult;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Most callbacks report through the passed VerificationStatusWrapper, while verifyDocument returns
 * a VerificationStatus instead.
 */
public interface ReadingCallbacks {
    void onFileRead(LdsCertificateFile file, VerificationStatusWrapper status);

    void onFileSkipped(LdsCertificateFile file, VerificationStatusWrapper status);

    boolean onChipAuthResult(CardSecurityFile file, ChipAuthResult basicChipFeatures, VerificationStatusWrapper status);

    /**
     * Data-group bytes arrive keyed by integer, the same shape toByteMap produces.
     */
    void onDataGroupsRead(Map<Integer, byte[]> signedDataGroupBytes, LdsCertificateFile sod, VerificationStatusWrapper status);

    VerificationStatus verifyDocument(DocumentType documentType, ProcessingOptions resultsHandler,
                                      Object content, Map<Integer, byte[]> dgs, LdsCertificateFile sod,
                                      ActiveAuthenticationResult passiveAuthResult, CAResult chipAuthResult);

    boolean verifyActiveAuth(DocumentType documentType, ActiveAuthenticationResult result, VerificationStatusWrapper status);

    boolean verifyChipAuth(DocumentType documentType, CAResult chipAuthResult, byte[] bytes, VerificationStatusWrapper status);

    void cancel();
}
