/*
 * Derives presence verdicts for PACE, EAC-TA, EAC-CA and AA from the data-group ids a document
 * lists and the SecurityInfo entries it carries. It also builds the AAConfig (public key plus
 * digest and signature algorithm names) that an Active Authentication check needs. The check
 * methods return nothing; they write into a builder or status wrapper the caller owns. Where a
 * verdict may already be set, they fill it in only when none has been recorded yet. buildAaConfig
 * uses dataGroupFor to find the AA data group, parses that group's public key, then picks
 * algorithms from the key type and, for EC keys, from ActiveAuthenticationInfo entries.
 */
package app.verification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import org.jmrtd.Util;
import org.jmrtd.lds.ActiveAuthenticationInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG15File;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Presence checks and AA configuration for eDL and ICAO types of documents.
 */
public class AccessControlVerifier {

    public static final Logger log = Logger.getLogger("nl.galtatia");

    public static final Provider provider = JmrtdSecurityProvider.bouncyCastleProvider;

    /**
     * Raw RSA with no padding from the Bouncy Castle provider; it stays null if the constructor's
     * lookup fails, because that failure is only logged.
     */
    public Cipher rsaCipher;

    public AccessControlVerifier() {
        try {
            rsaCipher = Cipher.getInstance("RSA/NONE/NoPadding", provider);
        } catch (GeneralSecurityException gse) {
            log.log(Level.WARNING, "Could not construct AA RSA Cipher", gse);
        }
    }

    /**
     * Maps the document type to the data group that holds its AA public key: ICAO_MRTD gives 15
     * and EU_EDL gives 13. Any other type throws NumberFormatException, which buildAaConfig
     * catches and logs.
     */
    public static int dataGroupFor(DocumentType docType) {
        switch (docType) {
            case ICAO_MRTD:
                return 15;
            case EU_EDL:
                return 13;
            default:
                throw new NumberFormatException("Unsupported document type: " + docType);
        }
    }

    public void checkEacTa(DocumentType docType, Collection<Integer> dataGroupIds, Collection<SecurityInfo> securityInfos, AccessStatusBuilder builder) {
        // A non-empty PACE list only marks PACE as present when the builder has no PACE verdict
        // yet, so an earlier outcome survives. An empty list always overwrites it with
        // NOT_PRESENT.
        Collection<?> paceInfos = SecurityInfoSorter.filterPaceInfos(securityInfos);
        if (paceInfos.isEmpty()) {
            builder.withPace(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null, null, null);
        } else {
            if (!builder.getPaceVerdict().isPresent())
            builder.withPace(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.PRESENCE_DETECTED, null, null, null);
        }

        switch (docType) {
            case ICAO_MRTD: {
                // For ICAO documents EAC-TA needs DG14 in the id list and at least one matching
                // SecurityInfo. Only an UNKNOWN verdict is raised to PRESENT_NOT_PERFORMED, so a
                // verdict written earlier is kept.
                if (!dataGroupIds.contains(14)) {
                    builder.status.setEACTA(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null);
                } else {
                    Collection<?> efSecurityInfos = SecurityInfoSorter.filterSecurityInfos(securityInfos);
                    if (efSecurityInfos.isEmpty()) {
                        builder.status.setEACTA(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null);
                    } else {
                        /* If not failed earlier... */
                        if (builder.status.getEACTA() == AccessControlStatus.Verdict.UNKNOWN) {
                            builder.status.setEACTA(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.PRESENCE_DETECTED, null);
                        }
                    }
                }
                break;
            }
            case EU_EDL:
                // EU_EDL documents are always recorded as not supporting EAC-TA, whatever their
                // data groups hold.
                builder.status.setEACTA(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null);
                break;
            default:
                builder.status.setEACTA(AccessControlStatus.Verdict.UNKNOWN, AccessControlStatus.ReasonCode.UNKNOWN, null);
                break;
        }
    }


    /**
     * Checks run in a fixed order: DG14 listed, then DG14 actually read, then chip-auth keys
     * found. For example, DG14 listed in dataGroupIds but absent from readIds gives UNKNOWN rather
     * than NOT_PRESENT, because its contents could not be inspected. An empty key list, including
     * one from a DG14 that failed to parse, gives NOT_PRESENT.
     */
    public void checkChipAuth(DocumentType docType, Collection<Integer> dataGroupIds, Collection<Integer> readIds, Collection<SecurityInfo> securityInfos, VerificationStatusWrapper status) {
        if (!dataGroupIds.contains(14)) {
            status.status.setEACCA(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
        } else if (!readIds.contains(14)) {
            status.status.setEACCA(VerificationStatus.Verdict.UNKNOWN, VerificationStatus.ReasonCode.UNKNOWN, null);
        } else if (SecurityInfoSorter.filterChipAuthKeys(securityInfos).isEmpty()) {
            status.status.setEACCA(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
        } else {
            /* If not failed earlier... */
            if (status.status.getEACCA() == VerificationStatus.Verdict.UNKNOWN) {
                status.status.setEACCA(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
            }
        }

        // AA presence is judged only from dataGroupIds, not from readIds, so an AA group that is
        // listed but was not read still counts as present.
        switch (docType) {
            case ICAO_MRTD:
                if (dataGroupIds.contains(15)) {
                    status.status.setAA(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
                } else {
                    status.status.setAA(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
                }
                break;
            case EU_EDL:
                if (dataGroupIds.contains(13)) {
                    status.status.setAA(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
                } else {
                    status.status.setAA(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
                }
                break;
            default:
                status.status.setAA(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
                break;
        }

    }

    /**
     * Returns null when the data-group number is unknown, when the group is missing or unreadable,
     * when the key algorithm is neither RSA nor EC/ECDSA, when an EC key comes with a null
     * securityInfos, or when any exception occurs while building. An EC key with no
     * ActiveAuthenticationInfo entry still gets a config, but with null digest and signature
     * names.
     */
    public AAConfig buildAaConfig(final DocumentType docType, final Map<Integer, byte[]> dataGroupBytes, Collection<SecurityInfo> securityInfos) {
        PublicKey aaPublicKey = null;
        try {
            int dgNumber = dataGroupFor(docType);
            byte[] dgBytes = dataGroupBytes.get(dgNumber);

            if (dgBytes != null) {
                // The same DG15File parser reads the chosen group's bytes for both document types.
                DG15File aaDataGroup = new DG15File(new ByteArrayInputStream(dgBytes));
                aaPublicKey = aaDataGroup.getPublicKey();
            }

        } catch (NumberFormatException nfe) {
            log.log(Level.WARNING, "Could not determine data-group number for AA", nfe);
        } catch (IOException ioe) {
            // Logged only at FINE; the key stays null, and the method then returns null.
            log.log(Level.FINE, "Could not read data-group for AA", ioe);
        }
        AAConfig aaConfig = null;
        if (aaPublicKey == null) {
            log.info("Public key is null");
        } else {
            try {
                String aaKeyAlgorithm = aaPublicKey.getAlgorithm();

                // RSA keys always get SHA1 with ISO 9796-2 signatures; no SecurityInfo is
                // consulted.
                if ("RSA".equals(aaKeyAlgorithm)) {
                    aaConfig = new AAConfig(aaPublicKey,
                            "SHA1", "SHA1WithRSA/ISO9796-2");
                } else if ("EC".equals(aaKeyAlgorithm) || "ECDSA".equals(aaKeyAlgorithm)) {

                    if (securityInfos != null) {
                        ArrayList<ActiveAuthenticationInfo> efSecurityInfos = new ArrayList<>();
                        for (SecurityInfo info : securityInfos) {
                            if (info instanceof ActiveAuthenticationInfo) {
                                efSecurityInfos.add((ActiveAuthenticationInfo) info);
                            }
                        }
                        if (efSecurityInfos.isEmpty()) {
                            aaConfig = new AAConfig(aaPublicKey, null, null);
                        } else {
                            int efSize = efSecurityInfos.size();
                            // When several entries are present, only the first is used and a
                            // warning is logged. For example, two ActiveAuthenticationInfo entries
                            // log "Found 2" and the second is ignored.
                            if (efSize > 1)
                                log.warning("Found " + efSize + " in EF.DG14, expected 1.");
                            ActiveAuthenticationInfo ecdsaInfo = efSecurityInfos.get(0);
                            String signatureAlg = ActiveAuthenticationInfo.lookupMnemonicByOID(ecdsaInfo.getSignatureAlgorithmOID());
                            // The digest name is inferred from the signature mnemonic, so both
                            // come from the same OID.
                            String digestAlg = Util.inferDigestAlgorithmFromSignatureAlgorithm(signatureAlg);
                            aaConfig = new AAConfig(aaPublicKey, digestAlg, signatureAlg);
                        }
                    }
                } else {
                    log.log(Level.WARNING, "Unsupported public key algorithm " + aaKeyAlgorithm);
                    /* NOTE: leaves aaConfig null. */
                }
            } catch (Exception e) {
                log.log(Level.WARNING, "Unexpected exception", e);
            }
        }
        return aaConfig;
    }
}
