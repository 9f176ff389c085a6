/*
 * A ReadingCallbacks that performs no verification. Each check callback marks its own verdict
 * PRESENT_NOT_CHECKED with reason NO_VERIFIER: AA, HT, EAC-CA, DS and CS respectively. The boolean
 * callbacks always report false. verifyDocument fills all five verdicts at once in a fresh status
 * and does not call the per-check callbacks.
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

public class NullVerifier implements ReadingCallbacks {

    @Override
    public boolean verifyActiveAuth(
            DocumentType docType,
            ActiveAuthenticationResult aaResult,
            VerificationStatusWrapper status) {
        // The supplied aaResult is stored alongside the verdict even though it is never examined.
        status.status.setAA(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                aaResult);
        return false;
    }

    @Override
    public void onDataGroupsRead(
            Map<Integer, byte[]> nhRawDataGroups,
            SODFile lds,
            VerificationStatusWrapper status) {
        status.status.setHT(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                null);
    }

    @Override
    public boolean verifyChipAuth(
            DocumentType docType,
            CAResult caResult,
            byte[] dg14Bytes,
            VerificationStatusWrapper status) {
        status.status.setEACCA(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                caResult);
        return false;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void onFileRead(
            SODFile sod,
            VerificationStatusWrapper status) {
        status.status.setDS(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER);
    }

    @Override
    public VerificationStatus verifyDocument(
            final DocumentType docType,
            final ProcessingOptions options,
            Object extra,
            final Map<Integer, byte[]> dataGroupBytes,
            final SODFile sod,
            final ActiveAuthenticationResult aaResult,
            final CAResult caResult) {
        // Starts from a new status, so nothing set through earlier callbacks on another wrapper
        // carries over.
        VerificationStatus status = new VerificationStatus();

        status.setHT(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                null);
        status.setDS(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER);
        status.setCS(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                null);
        status.setAA(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                aaResult);
        status.setEACCA(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                caResult);

        // Returns the result of copyStatus rather than the local status object itself.
        return VerificationStatusWrapper.copyStatus(status);
    }

    @Override
    public void onFileSkipped(
            SODFile sod,
            VerificationStatusWrapper status) {
        status.status.setCS(
                VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.NO_VERIFIER,
                null);
    }

    /**
     * Leaves the status untouched and returns false for any input.
     */
    @Override
    public boolean onChipAuthResult(CardSecurityFile csf, PACECAMResult chipAuthResult, VerificationStatusWrapper status) {
        return false;
    }

}
