/*
 * Renders the results of an NFC chip read as a stack of titled table sections: chip information,
 * access-control and verification verdicts, one section per X.509 certificate in the verification
 * chain, and per-data-group stored versus computed hashes. Both onCreateView and the initViews
 * override read the same shared session object and append the same sections through helpers
 * inherited from BaseResultFragment; onCreateView first inflates its own layout. Verdict and
 * reason enums become localized strings through verdictText and reasonText. Failed checks,
 * out-of-date certificates and mismatched hashes flag their row, and through an accumulated
 * boolean also the enclosing table. Sessions of type LIGHT get only the chip information section,
 * and the empty-report fallback is requested last on every path.
 */
package app.nfc.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.pelmelin.core.ReadIDData;
import com.pelmelin.core.fragments.BaseResultFragment;
import com.pelmelin.core.utils.LogUtils;

import eu.quamera.passportreader.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentContent;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.SessionType;
import nl.galtatia.mrtd.model.VerificationStatus;

public class NfcSecurityResultFragment extends BaseResultFragment {

    /**
     * Used both as the screen name returned by getScreenName and as the log tag when a certificate
     * thumbprint cannot be computed.
     */
    private static final String TAG = "nfc_security_result";

    @Override
    public String getScreenName() {
        return TAG;
    }

    /**
     * Maps a verification reason code to its localized string. Null in gives null out, and any
     * constant without a case below falls to the generic unknown-reason string. It uses
     * Fragment.getString, so the fragment must be attached to a context; the calls shown here run
     * while views are built.
     */
    public final String reasonText(VerificationStatus.ReasonCode reason) {
        if (reason == null)
            return null;
        switch (reason) {
            case SUCCEEDED: return getString(R.string.readid_verification_reason_succeeded);
            case NOT_SUPPORTED: return getString(R.string.readid_verification_reason_not_supported);
            case UNEXPECTED_EXCEPTION_FAILURE: return getString(R.string.readid_verification_reason_unexpected_exception_failure);
            case UNSUPPORTED_KEY_TYPE_FAILURE: return getString(R.string.readid_verification_reason_unsupported_key_type_failure);
            case UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE: return getString(R.string.readid_verification_reason_unsupported_signature_algorithm_failure);
            case UNSUPPORTED_DIGEST_ALGORITHM_FAILURE: return getString(R.string.readid_verification_reason_unsupported_digest_algorithm_failure);
            case SIGNATURE_CHECKED: return getString(R.string.readid_verification_reason_signature_checked);
            case SIGNATURE_FAILURE: return getString(R.string.readid_verification_reason_signature_failure);
            case READ_ERROR_SOD_FAILURE: return getString(R.string.readid_verification_reason_read_error_sod_failure);
            case FOUND_A_CHAIN_SUCCEEDED: return getString(R.string.readid_verification_reason_found_a_chain_succeeded);
            case COULD_NOT_BUILD_CHAIN_FAILURE: return getString(R.string.readid_verification_reason_could_not_build_chain_failure);
            // Resource names do not always mirror the enum constants, here and for
            // READ_ERROR_CONFIGURATION_FAILURE, so search by constant when changing texts.
            case NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE: return getString(R.string.readid_verification_reason_no_trust_anchors_found_failure);
            case ALL_HASHES_MATCH: return getString(R.string.readid_verification_reason_all_hashes_match);
            case STORED_HASH_NOT_FOUND_FAILURE: return getString(R.string.readid_verification_reason_stored_hash_not_found_failure);
            case HASH_MISMATCH_FAILURE: return getString(R.string.readid_verification_reason_hash_mismatch_failure);
            case READ_ERROR_CONFIGURATION_FAILURE: return getString(R.string.readid_verification_reason_read_error_configuration);
            case CERTIFICATE_EXPIRED: return getString(R.string.readid_verification_reason_certificate_expired);
            case PRESENCE_DETECTED: return getString(R.string.readid_verification_reason_presence_detected);
            case NON_MATCH_ALERT: return getString(R.string.readid_verification_reason_non_match_alert);
            case NO_VERIFIER: return getString(R.string.readid_verification_reason_no_verifier);
            // Any reason constant without its own case lands here rather than producing null.
            default: return getString(R.string.readid_verification_reason_unknown);
        }
    }

    /**
     * Maps a verdict to its localized string. The same null and default rules as reasonText apply,
     * and the same need for an attached context.
     */
    public final String verdictText(VerificationStatus.Verdict verdict) {
        if (verdict == null)
            return null;
        switch (verdict) {
            case PRESENT_SUCCEEDED: return getString(R.string.readid_verification_verdict_success);
            case PRESENT_FAILED: return getString(R.string.readid_verification_verdict_failed);
            case PRESENT_NOT_CHECKED: return getString(R.string.readid_verification_verdict_not_checked);
            case NOT_PRESENT: return getString(R.string.readid_verification_verdict_not_present);
            // Any verdict constant not listed above shows the unknown-verdict text.
            default: return getString(R.string.readid_verification_verdict_unknown);
        }
    }

    /**
     * Appends the report sections in a fixed order: chip information, validity, certificate chain,
     * hashes, then the empty-report fallback. The session is fetched from its static holder on
     * each call, so the report reflects whichever session is current at that moment.
     */
    @Override
    public void initViews(View view, int continueButtonTextId) {
        // Runs before any section is added and passes the caller's continue-button text id
        // through.
        super.initViews(view, continueButtonTextId);

        // A null session skips every section but still reaches the empty-report fallback at the
        // end.
        ReadIDSession session = ReadIDData.getReadIDSession();
        if (session != null) {
            //General NFC information section.
            DocumentContent content = session.getDocumentContent();
            // Chip information needs document content. The features row also needs an NFC session,
            // so content without an NFC session yields only the LDS version and data-group rows.
            if (content != null) {
                TableLayout gd = getH2Section(R.string.readid_chip_information);
                // Like the first rows of the access-control and certificate tables, this uses the
                // overload with two extra false flags instead of the three-argument form.
                addText(gd, R.string.readid_chip_lds_version, content.getLDSVersion(), false, false);
                NFCSession nfcSession = session.getNFCSession();
                if (nfcSession != null)
                    addText(gd, R.string.readid_chip_features, join(nfcSession.getFeatures()));
                addText(gd, R.string.readid_chip_data_groups, join(content.getDataGroupNumbers()));
                addSectionIfHasContent(gd);
            }

            NFCSession nfc = session.getNFCSession();
            // LIGHT sessions stop here. This section and both later ones are skipped for them,
            // while the chip information above is not gated on session type.
            if (nfc != null && session.getSessionType() != SessionType.LIGHT) {
                TableLayout gd = getH2Section(R.string.readid_validity_information);

                AccessControlStatus accessControlStatus = nfc.getAccessControlStatus();
                // The row is omitted entirely when neither protocol object exists, instead of
                // showing the unknown text.
                if (accessControlStatus != null && (accessControlStatus.getBAC() != null || accessControlStatus.getPACE() != null)) {
                    String textOnFalse = getString(R.string.readid_verification_reason_unknown);
                    // Names a protocol only when at least one present protocol succeeded, and then
                    // prefers PACE whenever isPACESucceeded() is true. Example: BAC present and
                    // succeeded with PACE absent and not succeeded gives BAC. BAC present but
                    // failed with PACE absent gives the unknown-reason text.
                    String validString = ((accessControlStatus.getBAC() != null && accessControlStatus.isBACSucceeded() || (accessControlStatus.getPACE() != null && accessControlStatus.isPACESucceeded()))) ?
                            (accessControlStatus.isPACESucceeded() ? "PACE" : "BAC") : textOnFalse;
                    addText(gd, R.string.readid_type_access_control, validString, false, false);
                }

                VerificationStatus validity = nfc.getVerificationStatus();
                if (validity != null) {
                    // Tracks whether any of the five verification rows was flagged, so the
                    // validity table can be flagged once at the end.
                    boolean hasWarning = false;
                    // Each row pairs the verdict text with its reason text. Only PRESENT_FAILED
                    // raises a warning, so PRESENT_NOT_CHECKED and NOT_PRESENT leave the row
                    // unflagged.
                    ViewGroup row = addText(gd, R.string.readid_active_authentication, verdictText(validity.getAA()), reasonText(validity.getAAReason()));
                    // A null row from addText is neither flagged nor counted toward hasWarning.
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getAA() == VerificationStatus.Verdict.PRESENT_FAILED);
                     // Chip authentication uses the EACCA verdict and reason pair.
                     row = addText(gd, R.string.readid_chip_authentication, verdictText(validity.getEACCA()), reasonText(validity.getEACCAReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getEACCA() == VerificationStatus.Verdict.PRESENT_FAILED);
                    // Summary verdict for the data-group hashes. The per-group detail appears in
                    // the hashes section further down.
                    row = addText(gd, R.string.readid_data_group_hashes, verdictText(validity.getHT()), reasonText(validity.getHTReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getHT() == VerificationStatus.Verdict.PRESENT_FAILED);
                    row = addText(gd, R.string.readid_document_signer, verdictText(validity.getDS()), reasonText(validity.getDSReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getDS() == VerificationStatus.Verdict.PRESENT_FAILED);
                    // The CS verdict also gates the certificate sections below, which appear only
                    // when getCS() is non-null.
                    row = addText(gd, R.string.readid_country_signer, verdictText(validity.getCS()), reasonText(validity.getCSReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getCS() == VerificationStatus.Verdict.PRESENT_FAILED);
                    // Flags the whole validity table if any row was flagged. The return value is
                    // not used here.
                    setWarning(gd, hasWarning);
                }
                // Offered even when the verification status is null, in which case the table holds
                // at most the access-control row.
                addSectionIfHasContent(gd);
            }

            //Certificate chain section.
            NFCSession nfc3 = session.getNFCSession();
            // Re-reads the NFC session and repeats the LIGHT check, so this section does not
            // depend on the one above.
            if (nfc3 != null && session.getSessionType() != SessionType.LIGHT) {
                VerificationStatus validity = nfc3.getVerificationStatus();
                if (validity != null) {
                    List<Certificate> chain = validity.getCertificateChain();
                    if (chain != null) {
                        // Walks the chain by index because position decides each section's title.
                        for (int i = 0; i < chain.size(); i++) {
                            // Non-X.509 entries get no section but still use up their index. If
                            // index 0 is such an entry, no section is titled document signing.
                            if (chain.get(i) instanceof X509Certificate) {
                                X509Certificate certificate = (X509Certificate) chain.get(i);
                                // Every certificate section needs a non-null CS verdict. With
                                // getCS() null, the whole chain stays hidden even if it is
                                // present.
                                if (certificate != null && validity.getCS() != null) {
                                    TableLayout gd3;
                                    // Index 0 is always titled document signing. The last entry is
                                    // titled country signing only when isCSPresent() holds and it
                                    // is self-issued (issuer equals subject); any other entry is a
                                    // link certificate. Example: three X.509 entries, CS present,
                                    // self-issued last entry gives document signing, link, country
                                    // signing. With a single entry, index 0 wins even if it is
                                    // self-issued.
                                    if (i == 0)
                                        gd3 = getH2Section(R.string.readid_document_signing_certificate);
                                    else if (i == chain.size() - 1
                                            && validity.isCSPresent()
                                            && certificate.getIssuerX500Principal().equals(
                                            certificate.getSubjectX500Principal()))
                                        gd3 = getH2Section(R.string.readid_country_signing_certificate);
                                    else
                                        gd3 = getH2Section(R.string.readid_link_certificate);
                                    // One clock reading per certificate, shared by the not-before
                                    // and not-after checks.
                                    Date now = new Date();
                                    boolean hasWarning = false;
                                    // getSerialNumber returns a BigInteger, so the serial is shown
                                    // in decimal.
                                    addText(gd3, R.string.readid_cert_serial_number, certificate.getSerialNumber().toString(), false, false);
                                    addText(gd3, R.string.readid_cert_signature_alg, certificate.getSigAlgName());
                                    addText(gd3, R.string.readid_cert_pubkey_alg, certificate.getPublicKey().getAlgorithm());
                                    // Stays null if encoding or digest lookup fails, and the
                                    // thumbprint row is then given null.
                                    String thumbprintString = null;
                                    try {
                                        // SHA-1 over the certificate's complete encoded form gives
                                        // a 20-byte digest, which is then rendered as hex.
                                        MessageDigest digest = MessageDigest.getInstance("SHA-1");
                                        digest.update(certificate.getEncoded());
                                        byte[] thumbprint = digest.digest();
                                        if (thumbprint != null)
                                            thumbprintString = AppUtils.bytesToHex(thumbprint);
                                    } catch (CertificateEncodingException e) {
                                        // Failures are only logged. The section is still built
                                        // with all its other rows.
                                        LogUtils.e(TAG, "Certificate encoding not supported", e);
                                    } catch (NoSuchAlgorithmException e) {
                                        LogUtils.e(TAG, "Digest algorithm not supported", e);
                                    }
                                    addText(gd3, R.string.readid_cert_thumbprint, thumbprintString);
                                    // Issuer and subject appear as the distinguished-name strings
                                    // from X500Principal.toString.
                                    addText(gd3, R.string.readid_cert_issuer, certificate.getIssuerX500Principal().toString());
                                    addText(gd3, R.string.readid_cert_subject, certificate.getSubjectX500Principal().toString());
                                    Date validFrom = certificate.getNotBefore();
                                    if (validFrom != null) {
                                        ViewGroup row = addText(gd3, R.string.readid_cert_valid_from, validFrom.toString());
                                        // Flags a certificate that is not yet valid, that is,
                                        // notBefore later than now.
                                        hasWarning |= setWarning(row, validFrom.after(now));
                                    }
                                    Date validTo = certificate.getNotAfter();
                                    if (validTo != null) {
                                        ViewGroup row = addText(gd3, R.string.readid_cert_valid_to, validTo.toString());
                                        // Flags an expired certificate. Example: notAfter one day
                                        // in the past makes before(now) true, so the row and then
                                        // the table are flagged.
                                        hasWarning |= setWarning(row, validTo.before(now));
                                    }
                                    // The certificate table is flagged if either date row was
                                    // flagged.
                                    setWarning(gd3, hasWarning);
                                    addSectionIfHasContent(gd3);
                                }
                            }
                        }
                    }
                }
            }

            //Stored and computed hashes section.
            NFCSession nfc4 = session.getNFCSession();
            if (nfc4 != null && session.getSessionType() != SessionType.LIGHT) {
                VerificationStatus validity = nfc4.getVerificationStatus();
                if (validity != null) {
                    Map<Integer, HashMatchResult> hashResults = validity.getHashResults();
                    // A null or empty map adds no hashes section at all.
                    if (hashResults != null && hashResults.size() > 0) {
                        TableLayout gd4 = getH2Section(R.string.readid_data_group_hashes_information);
                        boolean hasWarning = false;
                        // Counts only the entries actually shown, so skipped entries do not shift
                        // it.
                        int i = 0;
                        // Row order follows the iteration order of the map that getHashResults
                        // returns.
                        for (Map.Entry<Integer, HashMatchResult> entry : hashResults.entrySet()) {
                            HashMatchResult hmr = entry.getValue();
                            // Entries with a null result or without a stored hash produce no rows.
                            if (hmr != null) {
                                if (hmr.getStoredHash() != null) {
                                    // Status text is chosen in this order: match if isMatch(),
                                    // otherwise mismatch when a computed hash exists, otherwise
                                    // not computed. The third argument is false only for the first
                                    // shown entry. Example: keys 1 (shown), 2 (no stored hash,
                                    // skipped), 11 (shown) pass false, then true.
                                    final ViewGroup row = addText(gd4, getString(R.string.readid_data_group_hash, entry.getKey()),
                                            hmr.isMatch() ? getString(R.string.readid_hash_match) : hmr.getComputedHash() != null ? getString(R.string.readid_hash_mismatch) : getString(R.string.readid_hash_not_computed),
                                            i > 0);
                                    // Only a real mismatch warns, meaning a computed hash exists
                                    // and does not match. A missing computed hash shows not
                                    // computed without a flag.
                                    hasWarning |= setWarning(row, !hmr.isMatch() && hmr.getComputedHash() != null);
                                    if (hmr.getStoredHash() != null)
                                        addText(gd4, R.string.readid_stored_hash, AppUtils.toSpacedHex(hmr.getStoredHash()));
                                    else
                                        addText(gd4, R.string.readid_stored_hash, getString(R.string.readid_not_available));
                                    // When no computed hash exists, the not-available text is
                                    // shown in its place.
                                    if (hmr.getComputedHash() != null)
                                        addText(gd4, R.string.readid_computed_hash, AppUtils.toSpacedHex(hmr.getComputedHash()));
                                    else
                                        addText(gd4, R.string.readid_computed_hash, getString(R.string.readid_not_available));
                                    i++;
                                }
                            }
                        }
                        // Flags the hashes table if any data-group row was flagged.
                        setWarning(gd4, hasWarning);
                        addSectionIfHasContent(gd4);
                    }
                }
            }
        }
        // Called on every path, including a null session; whether it adds anything is up to the
        // helper.
        addNoDocumentInformationSectionIfEmpty(R.string.readid_no_document_information, R.string.readid_no_document_information_message);
    }

    /**
     * Builds the same report as initViews directly on a freshly inflated layout, passing 0 as the
     * continue-button text id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.readid_fragment_nfc_result_page, container, false);
        // Calls the base implementation, not this class's override, so the sections below are
        // built once rather than twice.
        super.initViews(view, 0);

        // Without a session, the code falls straight through to the empty-report fallback.
        ReadIDSession session = ReadIDData.getReadIDSession();
        if (session != null) {
            //General NFC information section.
            DocumentContent content = session.getDocumentContent();
            // Same chip-information rules as in initViews: the features row also needs an NFC
            // session.
            if (content != null) {
                TableLayout gd = getH2Section(R.string.readid_chip_information);
                addText(gd, R.string.readid_chip_lds_version, content.getLDSVersion(), false, false);
                NFCSession nfcSession = session.getNFCSession();
                if (nfcSession != null)
                    addText(gd, R.string.readid_chip_features, join(nfcSession.getFeatures()));
                addText(gd, R.string.readid_chip_data_groups, join(content.getDataGroupNumbers()));
                addSectionIfHasContent(gd);
            }

            //Validity section
            NFCSession nfc = session.getNFCSession();
            // Same LIGHT gate as in initViews; it applies to this section and the two after it.
            if (nfc != null && session.getSessionType() != SessionType.LIGHT) {
                TableLayout gd = getH2Section(R.string.readid_validity_information);

                AccessControlStatus accessControlStatus = nfc.getAccessControlStatus();
                if (accessControlStatus != null && (accessControlStatus.getBAC() != null || accessControlStatus.getPACE() != null)) {
                    String textOnFalse = getString(R.string.readid_verification_reason_unknown);
                    // Example: PACE present and succeeded gives PACE. If neither present protocol
                    // succeeded, the unknown-reason text is shown.
                    String validString = ((accessControlStatus.getBAC() != null && accessControlStatus.isBACSucceeded() || (accessControlStatus.getPACE() != null && accessControlStatus.isPACESucceeded()))) ?
                            (accessControlStatus.isPACESucceeded() ? "PACE" : "BAC") : textOnFalse;
                    addText(gd, R.string.readid_type_access_control, validString, false, false);
                }

                VerificationStatus validity = nfc.getVerificationStatus();
                if (validity != null) {
                    boolean hasWarning = false;
                    // Only PRESENT_FAILED flags a row, and null rows are skipped when counting
                    // warnings.
                    ViewGroup row = addText(gd, R.string.readid_active_authentication, verdictText(validity.getAA()), reasonText(validity.getAAReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getAA() == VerificationStatus.Verdict.PRESENT_FAILED);
                    row = addText(gd, R.string.readid_chip_authentication, verdictText(validity.getEACCA()), reasonText(validity.getEACCAReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getEACCA() == VerificationStatus.Verdict.PRESENT_FAILED);
                    row = addText(gd, R.string.readid_data_group_hashes, verdictText(validity.getHT()), reasonText(validity.getHTReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getHT() == VerificationStatus.Verdict.PRESENT_FAILED);
                    row = addText(gd, R.string.readid_document_signer, verdictText(validity.getDS()), reasonText(validity.getDSReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getDS() == VerificationStatus.Verdict.PRESENT_FAILED);
                    row = addText(gd, R.string.readid_country_signer, verdictText(validity.getCS()), reasonText(validity.getCSReason()));
                    if (row != null)
                        hasWarning |= setWarning(row, validity.getCS() == VerificationStatus.Verdict.PRESENT_FAILED);
                    // Table-level flag from the five accumulated row results.
                    setWarning(gd, hasWarning);
                }
                addSectionIfHasContent(gd);
            }

            //Certificate chain section.
            NFCSession nfc3 = session.getNFCSession();
            if (nfc3 != null && session.getSessionType() != SessionType.LIGHT) {
                VerificationStatus validity = nfc3.getVerificationStatus();
                if (validity != null) {
                    List<Certificate> chain = validity.getCertificateChain();
                    if (chain != null) {
                        for (int i = 0; i < chain.size(); i++) {
                            if (chain.get(i) instanceof X509Certificate) {
                                X509Certificate certificate = (X509Certificate) chain.get(i);
                                // Certificates are shown only while the CS verdict is non-null.
                                if (certificate != null && validity.getCS() != null) {
                                    TableLayout gd3;
                                    // Index 0 is document signing, a self-issued last entry with
                                    // CS present is country signing, and anything else is a link
                                    // certificate.
                                    if (i == 0)
                                        gd3 = getH2Section(R.string.readid_document_signing_certificate);
                                    else if (i == chain.size() - 1
                                            && validity.isCSPresent()
                                            && certificate.getIssuerX500Principal().equals(
                                            certificate.getSubjectX500Principal()))
                                        gd3 = getH2Section(R.string.readid_country_signing_certificate);
                                    else
                                        gd3 = getH2Section(R.string.readid_link_certificate);
                                    Date now = new Date();
                                    boolean hasWarning = false;
                                    addText(gd3, R.string.readid_cert_serial_number, certificate.getSerialNumber().toString(), false, false);
                                    addText(gd3, R.string.readid_cert_signature_alg, certificate.getSigAlgName());
                                    addText(gd3, R.string.readid_cert_pubkey_alg, certificate.getPublicKey().getAlgorithm());
                                    String thumbprintString = null;
                                    // On an encoding or algorithm failure the thumbprint stays
                                    // null and the error is logged.
                                    try {
                                        MessageDigest digest = MessageDigest.getInstance("SHA-1");
                                        digest.update(certificate.getEncoded());
                                        byte[] thumbprint = digest.digest();
                                        if (thumbprint != null)
                                            thumbprintString = AppUtils.bytesToHex(thumbprint);
                                    } catch (CertificateEncodingException e) {
                                        LogUtils.e(TAG, "Certificate encoding not supported", e);
                                    } catch (NoSuchAlgorithmException e) {
                                        LogUtils.e(TAG, "Digest algorithm not supported", e);
                                    }
                                    addText(gd3, R.string.readid_cert_thumbprint, thumbprintString);
                                    addText(gd3, R.string.readid_cert_issuer, certificate.getIssuerX500Principal().toString());
                                    addText(gd3, R.string.readid_cert_subject, certificate.getSubjectX500Principal().toString());
                                    Date validFrom = certificate.getNotBefore();
                                    if (validFrom != null) {
                                        ViewGroup row = addText(gd3, R.string.readid_cert_valid_from, validFrom.toString());
                                        // A notBefore after now means the certificate is not yet
                                        // valid.
                                        hasWarning |= setWarning(row, validFrom.after(now));
                                    }
                                    Date validTo = certificate.getNotAfter();
                                    if (validTo != null) {
                                        ViewGroup row = addText(gd3, R.string.readid_cert_valid_to, validTo.toString());
                                        // A notAfter before now means the certificate has expired.
                                        hasWarning |= setWarning(row, validTo.before(now));
                                    }
                                    setWarning(gd3, hasWarning);
                                    addSectionIfHasContent(gd3);
                                }
                            }
                        }
                    }
                }
            }

            //Stored and computed hashes section.
            NFCSession nfc4 = session.getNFCSession();
            if (nfc4 != null && session.getSessionType() != SessionType.LIGHT) {
                VerificationStatus validity = nfc4.getVerificationStatus();
                if (validity != null) {
                    Map<Integer, HashMatchResult> hashResults = validity.getHashResults();
                    if (hashResults != null && hashResults.size() > 0) {
                        TableLayout gd4 = getH2Section(R.string.readid_data_group_hashes_information);
                        boolean hasWarning = false;
                        int i = 0;
                        for (Map.Entry<Integer, HashMatchResult> entry : hashResults.entrySet()) {
                            HashMatchResult hmr = entry.getValue();
                            if (hmr != null) {
                                // Only entries with a stored hash are listed, and i counts just
                                // those.
                                if (hmr.getStoredHash() != null) {
                                    final ViewGroup row = addText(gd4, getString(R.string.readid_data_group_hash, entry.getKey()),
                                            hmr.isMatch() ? getString(R.string.readid_hash_match) : hmr.getComputedHash() != null ? getString(R.string.readid_hash_mismatch) : getString(R.string.readid_hash_not_computed),
                                            i > 0);
                                    // Warns only when a computed hash exists and does not match.
                                    hasWarning |= setWarning(row, !hmr.isMatch() && hmr.getComputedHash() != null);
                                    if (hmr.getStoredHash() != null)
                                        addText(gd4, R.string.readid_stored_hash, AppUtils.toSpacedHex(hmr.getStoredHash()));
                                    else
                                        addText(gd4, R.string.readid_stored_hash, getString(R.string.readid_not_available));
                                    if (hmr.getComputedHash() != null)
                                        addText(gd4, R.string.readid_computed_hash, AppUtils.toSpacedHex(hmr.getComputedHash()));
                                    else
                                        addText(gd4, R.string.readid_computed_hash, getString(R.string.readid_not_available));
                                    i++;
                                }
                            }
                        }
                        setWarning(gd4, hasWarning);
                        addSectionIfHasContent(gd4);
                    }
                }
            }
        }
        // Runs whether or not any section was added above.
        addNoDocumentInformationSectionIfEmpty(R.string.readid_no_document_information, R.string.readid_no_document_information_message);
        // The returned view already holds every section appended above.
        return view;
    }

    /**
     * Records the screen-start tracking event before the base resume runs.
     */
    @Override
    public void onResume() {
        trackFragmentStartedEvent();
        super.onResume();
    }

    @Override
    public Bundle getNextFragmentArguments() {
        // No arguments are supplied for a following fragment.
        return null;
    }

    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        // No forward fragment class is declared.
        return null;
    }

    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        // No back fragment class is declared.
        return null;
    }
}
