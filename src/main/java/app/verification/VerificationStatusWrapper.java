/*
 * Holds one mutable VerificationStatus and exposes chained setters that write a single check into
 * it, plus getters for authentication results. Both copy paths go through copyStatus, which builds
 * a new status from the source's getters.
 */
package app.verification;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.VerificationStatus;

public class VerificationStatusWrapper {
    public VerificationStatus status;

    /**
     * Passes each getter value for AA, EACCA, HT, DS, CS and NMA to the matching setter on a newly
     * created status; source must be non-null.
     */
    public static VerificationStatus copyStatus(VerificationStatus source) {
        VerificationStatus vs =  new VerificationStatus();
        vs.setAA(source.getAA(), source.getAAReason(), source.getAAResult());
        vs.setEACCA(source.getEACCA(), source.getEACCAReason(), source.getEACCAResult());
        vs.setHT(source.getHT(), source.getHTReason(), source.getHashResults());
        vs.setDS(source.getDS(), source.getDSReason());
        vs.setCS(source.getCS(), source.getCSReason(), source.getCertificateChain());
        vs.setNMA(source.getNMA(), source.getNMAReason(), source.getNMAFormalKey(), source.getNMAActualKey());
        return vs;
    }

    /**
     * Returns a new VerificationStatus object, so later setter calls on this wrapper do not change
     * it.
     */
    public VerificationStatus copy() {
        return copyStatus(status);
    }

    public ActiveAuthenticationResult getActiveAuthResult() {
        return status.getAAResult();
    }

    public CAResult getCaResult() {
        return status.getEACCAResult();
    }

    public boolean isCaPresent() {
        return status.isEACCAPresent();
    }

    /**
     * Writes the CS verdict, reason and certificate chain; like the other setters it returns this
     * so calls can be chained.
     */
    public VerificationStatusWrapper setChipAuth(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason,
                                   List<Certificate> certificateChain) {
        status.setCS(verdict, reason, certificateChain);
        return this;
    }

    public VerificationStatusWrapper setDocSecurity(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason) {
        status.setDS(verdict, reason);
        return this;
    }

    public VerificationStatusWrapper setCaResult(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason,
                                                 CAResult result) {
        status.setEACCA(verdict, reason, result);
        return this;
    }

    public VerificationStatusWrapper() {
        this.status = new VerificationStatus();
    }

    /**
     * Wraps a new status built from s rather than s itself, so setters here do not write into s.
     */
    public VerificationStatusWrapper(VerificationStatus s) {
        this.status = copyStatus(s);
    }

    public VerificationStatusWrapper setHashResults(VerificationStatus.Verdict verdict,
                                                    VerificationStatus.ReasonCode reason,
                                                    Map<Integer, HashMatchResult> results) {
        status.setHT(verdict, reason, results);
        return this;
    }
}
