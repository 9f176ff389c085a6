/*
 * Runs the security checks of a read document and records each outcome on a shared
 * VerificationStatusWrapper as a verdict plus a reason code. Some checks also record a certificate
 * chain, per-group hash results or the input result. verifyDocument drives the order: the
 * signature over the SOD, then chain building from the same SOD, then the data-group hashes, then
 * active and EAC chip authentication when their results exist. The PACE-CAM check is a separate
 * entry point. Most checks catch their own exceptions and turn them into a failed verdict, and
 * unexpected ones go through report. The trusted cert stores given at construction feed only the
 * chain check.
 */
package nl.galtatia.mrtd.verifier;

import net.sf.scuba.smartcards.ISO7816;
import org.jmrtd.PassportService;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECPoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.jmrtd.Util;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.PACECAMResult;
import org.jmrtd.protocol.PACEGMMappingResult;
import org.jmrtd.protocol.SecureMessagingWrapper;

import app.verification.ErrorHandler;
import app.verification.ProcessingOptions;
import app.verification.ReadingCallbacks;
import app.verification.VerificationStatusWrapper;
import net.sf.scuba.smartcards.CommandAPDU;
import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.VerificationStatus.ReasonCode;
import nl.galtatia.mrtd.model.VerificationStatus.Verdict;

/**
 * The security checks of a document read (passive, active and chip authentication): the document
 * signer's signature over the SOD (DS), the document signer's chain to a CSCA trust anchor by PKIX
 * (CS), the data-group hashes against the SOD (HT), the chip's signature over the AA challenge,
 * and the results of EAC chip authentication and PACE-CAM. VerifierFactory loads it by name.
 */
public class MRTDVerifierImpl implements ReadingCallbacks {

	/**
	 * Shared by all instances: report's warnings, unsupported DS algorithms, and info-level chain
	 * and EAC-CA failures are logged here.
	 */
	public static final Logger LOG = Logger.getLogger("nl.galtatia.mrtd");

	/**
	 * Not null after construction; an empty collection makes the chain check fail with
	 * NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE.
	 */
	public final Collection<TrustedCertStore> trustedCertStores;
	/**
	 * May be null; report checks it before forwarding.
	 */
	public final ErrorHandler errorHandler;

	public MRTDVerifierImpl(Collection<TrustedCertStore> trustedCertStores, ErrorHandler errorHandler) {
		// A null argument becomes an empty list, so onFileSkipped can iterate without a null
		// check.
		this.trustedCertStores = trustedCertStores == null ? new ArrayList<TrustedCertStore>() : trustedCertStores;
		this.errorHandler = errorHandler;
	}

	/**
	 * Same null handling as the constructor, which it calls directly.
	 */
	public static MRTDVerifierImpl getVerifierFromTrustedCertStores(Collection<TrustedCertStore> trustedCertStores, ErrorHandler errorHandler) {
		return new MRTDVerifierImpl(trustedCertStores, errorHandler);
	}

	/**
	 * DS: the SOD's signature under its document signer certificate, and the signed message
	 * digest against the SOD content.
	 */
	@Override
	public void onFileRead(SODFile sod, VerificationStatusWrapper status) {
		// A null SOD fails DS at once with READ_ERROR_SOD_FAILURE, before any algorithm lookup.
		if (sod == null) {
			status.status.setDS(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE);
			return;
		}
		try {
			// If the SOD carries no certificate this is null, and initVerify below throws into the
			// outer catch, giving UNEXPECTED_EXCEPTION_FAILURE.
			X509Certificate dsCertificate = sod.getDocSigningCertificate();
			// With signed attributes this is their encoding, checked against the content's digest.
			byte[] signedBytes;
			try {
				signedBytes = sod.getEContent();
			} catch (java.security.SignatureException e) {
				status.status.setDS(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE);
				return;
			}
			Signature signature;
			try {
				// The algorithm name and optional parameters come from the SOD's signer info, and
				// the parameters are set before initVerify. Any failure of lookup or parameters is
				// reported as an unsupported algorithm rather than as an unexpected exception.
				signature = Signature.getInstance(sod.getDigestEncryptionAlgorithm(), Util.getBouncyCastleProvider());
				if (sod.getDigestEncryptionAlgorithmParams() != null) {
					signature.setParameter(sod.getDigestEncryptionAlgorithmParams());
				}
			} catch (Exception e) {
				LOG.log(Level.WARNING, "Unsupported signature algorithm", e);
				status.status.setDS(Verdict.PRESENT_FAILED, ReasonCode.UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE);
				return;
			}
			signature.initVerify(dsCertificate.getPublicKey());
			signature.update(signedBytes);
			byte[] encryptedDigest = sod.getEncryptedDigest();
			// Java ECDSA verifiers take a DER SEQUENCE of r and s, so a plain r||s value is
			// converted first. RSA signatures pass through unchanged.
			if (isECDSA(sod.getDigestEncryptionAlgorithm()) && !isDER(encryptedDigest)) {
				encryptedDigest = toDER(encryptedDigest);
			}
			if (signature.verify(encryptedDigest)) {
				status.status.setDS(Verdict.PRESENT_SUCCEEDED, ReasonCode.SIGNATURE_CHECKED);
			} else {
				status.status.setDS(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE);
			}
		} catch (Exception e) {
			report(e);
			status.status.setDS(Verdict.PRESENT_FAILED, ReasonCode.UNEXPECTED_EXCEPTION_FAILURE);
		}
	}

	/**
	 * CS: a PKIX path from the document signer to a trust anchor of the trusted cert stores.
	 */
	@Override
	public void onFileSkipped(SODFile sod, VerificationStatusWrapper status) {
		if (sod == null) {
			status.status.setCS(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE, null);
			return;
		}
		// Anchors and extra cert stores are pooled over every trusted store, so a path may use an
		// anchor from one store and intermediates from another.
		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		List<CertStore> certStores = new ArrayList<CertStore>();
		for (TrustedCertStore store : trustedCertStores) {
			anchors.addAll(store.getTrustAnchors());
			certStores.add(store.getCertStore());
		}
		// Checked before building, so a missing anchor set yields its own reason instead of a
		// builder exception.
		if (anchors.isEmpty()) {
			status.status.setCS(Verdict.PRESENT_FAILED, ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, null);
			return;
		}
		try {
			List<X509Certificate> dsCertificates = sod.getDocSigningCertificates();
			X509CertSelector selector = new X509CertSelector();
			// The selector fixes the path's target to the DS certificate. The SOD's full
			// certificate list is added as a store so that certificates embedded in the SOD can
			// serve as intermediates.
			selector.setCertificate(sod.getDocSigningCertificate());
			PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, selector);
			// Revocation is not consulted, so no CRLs are needed for a path to build.
			parameters.setRevocationEnabled(false);
			parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(dsCertificates)));
			for (CertStore certStore : certStores) {
				parameters.addCertStore(certStore);
			}
			PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(parameters);
			// A PKIX path stops below its anchor, so the anchor certificate is appended and the
			// recorded chain runs from the DS certificate to the CSCA.
			List<Certificate> chain = new ArrayList<Certificate>(result.getCertPath().getCertificates());
			chain.add(result.getTrustAnchor().getTrustedCert());
			status.status.setCS(Verdict.PRESENT_SUCCEEDED, ReasonCode.FOUND_A_CHAIN_SUCCEEDED, chain);
		} catch (CertPathBuilderException e) {
			LOG.log(Level.INFO, "Could not build a chain", e);
			status.status.setCS(Verdict.PRESENT_FAILED, ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE, null);
		} catch (Exception e) {
			report(e);
			status.status.setCS(Verdict.PRESENT_FAILED, ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
		}
	}

	/**
	 * HT: each data group's digest against the hash the SOD stores for it.
	 */
	@Override
	public void onDataGroupsRead(Map<Integer, byte[]> dataGroups, SODFile sod, VerificationStatusWrapper status) {
		if (sod == null) {
			status.status.setHT(Verdict.PRESENT_FAILED, ReasonCode.READ_ERROR_SOD_FAILURE, null);
			return;
		}
		MessageDigest digest;
		try {
			// The SOD names one digest algorithm for all groups, and one MessageDigest is reused
			// because digest(byte[]) resets it after each call.
			digest = MessageDigest.getInstance(sod.getDigestAlgorithm(), Util.getBouncyCastleProvider());
		} catch (Exception e) {
			status.status.setHT(Verdict.PRESENT_FAILED, ReasonCode.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE, null);
			return;
		}
		Map<Integer, byte[]> storedHashes = sod.getDataGroupHashes();
		// TreeMap keeps the per-group results ordered by data-group number.
		Map<Integer, HashMatchResult> results = new TreeMap<Integer, HashMatchResult>();
		// A group with no stored hash sets STORED_HASH_NOT_FOUND_FAILURE, overriding any mismatch.
		// A mismatch only replaces the initial ALL_HASHES_MATCH. For example, if group 1
		// mismatches and group 2 has no stored hash, the result is STORED_HASH_NOT_FOUND_FAILURE
		// in either order. An empty map succeeds, and groups stored in the SOD but absent from the
		// map are not checked.
		ReasonCode reason = ReasonCode.ALL_HASHES_MATCH;
		for (Map.Entry<Integer, byte[]> dataGroup : dataGroups.entrySet()) {
			byte[] stored = storedHashes.get(dataGroup.getKey());
			HashMatchResult result = new HashMatchResult(stored, digest.digest(dataGroup.getValue()));
			results.put(dataGroup.getKey(), result);
			if (stored == null) {
				reason = ReasonCode.STORED_HASH_NOT_FOUND_FAILURE;
			} else if (!result.isMatch() && reason == ReasonCode.ALL_HASHES_MATCH) {
				reason = ReasonCode.HASH_MISMATCH_FAILURE;
			}
		}
		status.status.setHT(reason == ReasonCode.ALL_HASHES_MATCH ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED, reason, results);
	}

	/**
	 * AA: the chip's response must be its signature over the challenge under the DG15 (DG13) key:
	 * ISO/IEC 9796-2 for RSA, plain ECDSA for EC.
	 */
	@Override
	public boolean verifyActiveAuth(DocumentType documentType, ActiveAuthenticationResult result, VerificationStatusWrapper status) {
		// Without a challenge and a response, AA counts as not performed rather than failed.
		if (result == null || result.getResponse() == null || result.getChallenge() == null) {
			status.status.setAA(Verdict.PRESENT_NOT_PERFORMED, ReasonCode.UNKNOWN, result);
			return false;
		}
		AAConfig config = result.getAAConfig();
		if (config == null || config.getPublicKey() == null) {
			status.status.setAA(Verdict.PRESENT_FAILED, ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE, result);
			return false;
		}
		try {
			PublicKey publicKey = config.getPublicKey();
			boolean verified;
			if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey rsaKey = (RSAPublicKey) publicKey;
				// ISO 9796-2 with implicit trailer, using the config's digest (SHA-1 when
				// unnamed). The response is first parsed for its recoverable message part. The
				// challenge is then fed as the non-recoverable part, and verifySignature checks
				// both against the signed hash.
				ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), digest(config.getDigestAlgorithm()), true);
				signer.init(false, new RSAKeyParameters(false, rsaKey.getModulus(), rsaKey.getPublicExponent()));
				signer.updateWithRecoveredMessage(result.getResponse());
				signer.update(result.getChallenge(), 0, result.getChallenge().length);
				verified = signer.verifySignature(result.getResponse());
			} else if (publicKey instanceof ECPublicKey && config.getSignatureAlgorithm() != null) {
				Signature signature = Signature.getInstance(config.getSignatureAlgorithm(), Util.getBouncyCastleProvider());
				signature.initVerify(publicKey);
				signature.update(result.getChallenge());
				byte[] response = result.getResponse();
				verified = signature.verify(isDER(response) ? response : toDER(response));
			} else {
				status.status.setAA(Verdict.PRESENT_FAILED, ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE, result);
				return false;
			}
			status.status.setAA(verified ? Verdict.PRESENT_SUCCEEDED : Verdict.PRESENT_FAILED,
					verified ? ReasonCode.SIGNATURE_CHECKED : ReasonCode.SIGNATURE_FAILURE, result);
			return verified;
		} catch (Exception e) {
			report(e);
			status.status.setAA(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE, result);
			return false;
		}
	}

	/**
	 * EAC-CA: the response the chip sent after chip authentication must unwrap (its MAC checked)
	 * under the session keys agreed with the DG14 public key, which only the genuine chip can
	 * derive.
	 */
	@Override
	public boolean verifyChipAuth(DocumentType documentType, CAResult result, byte[] dg14Bytes, VerificationStatusWrapper status) {
		// Each input is needed to redo the key agreement; a missing one fails with UNKNOWN.
		if (result == null || result.getEncryptedResponse() == null || result.getPcdPrivateKey() == null || dg14Bytes == null) {
			status.status.setEACCA(Verdict.PRESENT_FAILED, ReasonCode.UNKNOWN, result);
			return false;
		}
		try {
			ChipAuthenticationPublicKeyInfo keyInfo = null;
			// The first chip-authentication key info is taken. A later one replaces it when the
			// result has no key id, or when its id equals the result's. So with no key id the last
			// such info wins, and with an id matching none the first is kept.
			for (SecurityInfo info : new DG14File(new ByteArrayInputStream(dg14Bytes)).getSecurityInfos()) {
				if (info instanceof ChipAuthenticationPublicKeyInfo) {
					BigInteger keyId = ((ChipAuthenticationPublicKeyInfo) info).getKeyId();
					if (keyInfo == null || result.getKeyId() == null || result.getKeyId().equals(keyId)) {
						keyInfo = (ChipAuthenticationPublicKeyInfo) info;
					}
				}
			}
			if (keyInfo == null) {
				status.status.setEACCA(Verdict.PRESENT_FAILED, ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE, result);
				return false;
			}
			PublicKey chipKey = keyInfo.getSubjectPublicKey();
			String agreement = ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(keyInfo.getObjectIdentifier());
			// The terminal's private key from the CA run, combined with the chip's static key,
			// gives the shared secret that the chip derived on its side.
			byte[] sharedSecret = EACCAProtocol.computeSharedSecret(agreement, chipKey, result.getPcdPrivateKey());
			// Fresh secure-messaging keys are derived from the shared secret under the result's CA
			// OID, matching those the chip switched to.
			SecureMessagingWrapper wrapper = EACCAProtocol.restartSecureMessaging(result.getOid(), sharedSecret, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, true);
			// The command that drew the response took the first send sequence number.
			wrapper.wrap(new CommandAPDU(ISO7816.CLA_ISO7816, ISO7816.INS_READ_BINARY, 0x00, 0x00, 1));
			// This check fails only if an exception is thrown here or earlier, which the catch
			// records as SIGNATURE_FAILURE; otherwise the response is accepted.
			wrapper.unwrap(result.getEncryptedResponse());
			status.status.setEACCA(Verdict.PRESENT_SUCCEEDED, ReasonCode.SUCCEEDED, result);
			return true;
		} catch (Exception e) {
			LOG.log(Level.INFO, "EAC-CA response does not verify", e);
			status.status.setEACCA(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE, result);
			return false;
		}
	}

	/**
	 * PACE-CAM: the chip's authentication token CA_IC must map its static key PK_IC (EF.CardSecurity)
	 * onto its PACE mapping key: CA_IC * PK_IC = PK_map,IC.
	 */
	@Override
	public boolean onChipAuthResult(CardSecurityFile cardSecurityFile, PACECAMResult result, VerificationStatusWrapper status) {
		// Only the generic mapping supplies the chip's mapping public key used below. Other
		// mappings, missing data or a missing CardSecurity file give NOT_SUPPORTED.
		if (cardSecurityFile == null || result == null || result.getChipAuthenticationData() == null
				|| !(result.getMappingResult() instanceof PACEGMMappingResult)) {
			status.status.setEACCA(Verdict.PRESENT_FAILED, ReasonCode.NOT_SUPPORTED, null);
			return false;
		}
		try {
			PublicKey mappingKey = ((PACEGMMappingResult) result.getMappingResult()).getPICCMappingPublicKey();
			// The token bytes are read as an unsigned big-endian integer.
			BigInteger chipToken = Util.os2i(result.getChipAuthenticationData());
			// Each EC key in the file is tried, and the first whose point times the token equals
			// the mapping key's point passes. Non-EC keys are skipped, and if none matches the
			// verdict is SIGNATURE_FAILURE.
			for (ChipAuthenticationPublicKeyInfo info : cardSecurityFile.getChipAuthenticationPublicKeyInfos()) {
				if (info.getSubjectPublicKey() instanceof ECPublicKey && mappingKey instanceof ECPublicKey) {
					ECPublicKey chipKey = (ECPublicKey) info.getSubjectPublicKey();
					ECPoint mapped = Util.multiply(chipToken, chipKey.getW(), chipKey.getParams());
					if (mapped.equals(((ECPublicKey) mappingKey).getW())) {
						status.status.setEACCA(Verdict.PRESENT_SUCCEEDED, ReasonCode.SUCCEEDED, null);
						return true;
					}
				}
			}
			status.status.setEACCA(Verdict.PRESENT_FAILED, ReasonCode.SIGNATURE_FAILURE, null);
		} catch (Exception e) {
			report(e);
			status.status.setEACCA(Verdict.PRESENT_FAILED, ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
		}
		return false;
	}

	/**
	 * All checks in turn, as the options select them.
	 */
	@Override
	public VerificationStatus verifyDocument(DocumentType documentType, ProcessingOptions options, Object content,
			Map<Integer, byte[]> dataGroups, SODFile sod, ActiveAuthenticationResult aaResult, CAResult caResult) {
		// One wrapper collects all verdicts; checks not selected, or without results, are not set
		// here.
		VerificationStatusWrapper status = new VerificationStatusWrapper();
		if (options.verifyDs) {
			// DS runs before CS on the same SOD, and both record READ_ERROR_SOD_FAILURE when it is
			// null.
			onFileRead(sod, status);
			onFileSkipped(sod, status);
		}
		if (options.verifyHt) {
			// Groups are copied only when a SOD exists. With a null SOD the map stays empty and
			// onDataGroupsRead records the SOD read error. dataGroups must be non-null whenever
			// verifyHt is set or caResult is given.
			Map<Integer, byte[]> signed = new TreeMap<Integer, byte[]>();
			for (Map.Entry<Integer, byte[]> dataGroup : dataGroups.entrySet()) {
				if (sod != null) {
					signed.put(dataGroup.getKey(), dataGroup.getValue());
				}
			}
			onDataGroupsRead(signed, sod, status);
		}
		if (aaResult != null) {
			verifyActiveAuth(documentType, aaResult, status);
		}
		if (caResult != null) {
			// DG14 is looked up under key 14; when it is absent the CA check fails with UNKNOWN.
			verifyChipAuth(documentType, caResult, dataGroups.get(14), status);
		}
		return status.copy();
	}

	@Override
	public void cancel() {
		// The checks run on the caller's thread.
	}

	/**
	 * Used for unexpected exceptions only; expected verification failures are recorded without it.
	 */
	private void report(Exception e) {
		LOG.log(Level.WARNING, "Unexpected exception during verification", e);
		if (errorHandler != null) {
			errorHandler.onError(Level.WARNING, e);
		}
	}

	private static Digest digest(String name) {
		// Case and hyphens are ignored, so "sha-256" selects SHA-256; null and any unrecognised
		// name fall back to SHA-1.
		String n = name == null ? "SHA1" : name.toUpperCase().replace("-", "");
		if (n.equals("SHA224")) return new SHA224Digest();
		if (n.equals("SHA256")) return new SHA256Digest();
		if (n.equals("SHA384")) return new SHA384Digest();
		if (n.equals("SHA512")) return new SHA512Digest();
		return new SHA1Digest();
	}

	private static boolean isECDSA(String algorithm) {
		// Case-insensitive substring test, so a name such as SHA256withECDSA matches.
		return algorithm != null && algorithm.toUpperCase().contains("ECDSA");
	}

	private static boolean isDER(byte[] signature) {
		// Accepts tag 0x30 with a one-byte length covering the rest (length + 2 equals the total),
		// or the 0x81 long form (next byte + 3 equals the total). For example, a 72-byte signature
		// starting 0x30 0x46 passes, since 0x46 is 70. The length check guards the reads of index
		// 1 and 2.
		return signature.length > 2 && signature[0] == 0x30 && ((signature[1] & 0xFF) + 2 == signature.length
				|| (signature[1] & 0xFF) == 0x81 && signature.length > 3 && (signature[2] & 0xFF) + 3 == signature.length);
	}

	/**
	 * A plain r || s signature as the DER sequence Signature expects.
	 */
	private static byte[] toDER(byte[] plain) throws java.io.IOException {
		// The input is split into equal halves for r and s, each read as an unsigned integer. For
		// example, 64 bytes give r from bytes 0 to 31 and s from 32 to 63. With an odd length, the
		// last byte is not read.
		int half = plain.length / 2;
		return new DERSequence(new ASN1Integer[] {
				new ASN1Integer(Util.os2i(plain, 0, half)), new ASN1Integer(Util.os2i(plain, half, half))}).getEncoded();
	}
}
