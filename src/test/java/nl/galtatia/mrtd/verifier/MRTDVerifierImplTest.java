/*
 * Runs passive and active authentication over one passport that StandInDocument.passport issues
 * for all tests, with its data groups, SOD, AA keys and CSCA key pair and certificate. Each test
 * builds a verifier through VerifierFactory from trusted CSCA stores, taken from a PKCS12 key
 * store or a signed master list, and reads the verdicts and reason codes that verifyDocument puts
 * in VerificationStatus. These verdicts cover the data group hashes (HT), the SOD signature (DS),
 * the chain to a CSCA (CS), active authentication (AA) and chip authentication (EACCA). A changed
 * data group, a foreign or missing CSCA and a response to another challenge must each turn their
 * own verdict to failed.
 */
package nl.galtatia.mrtd.verifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.Certificate;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SignedDataUtil;
import org.junit.BeforeClass;
import org.junit.Test;

import app.nfc.reader.chip.StandInDocument;
import app.verification.AsyncVerifier;
import app.verification.ErrorHandler;
import app.verification.ProcessingOptions;
import app.verification.ReadingCallbacks;
import app.verification.VerificationStatusWrapper;
import app.verification.VerifierFactory;
import nl.galtatia.cert.CertUtil;
import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.VerificationStatus.ReasonCode;
import nl.galtatia.mrtd.model.VerificationStatus.Verdict;

/**
 * Passive and active authentication of a chip's content, through the verifier that
 * VerifierFactory loads, wrapped as the reader wraps it.
 */
public class MRTDVerifierImplTest {

	/**
	 * Errors the verifier reports are dropped; the tests read results from VerificationStatus
	 * alone.
	 */
	private static final ErrorHandler ERRORS = new ErrorHandler() {
		@Override
		public void onError(Level level, Throwable e) {
		}
	};

	/**
	 * Issued once in issue() and shared by every test, so a test must copy any of its maps or byte
	 * arrays before changing them.
	 */
	private static StandInDocument document;
	private static SODFile sod;

	@BeforeClass
	public static void issue() throws Exception {
		document = StandInDocument.passport("NL1234567", "740812", "300101");
		// The file stored under this id is parsed as the SOD that every verify call hands in with
		// the data groups.
		sod = new SODFile(new ByteArrayInputStream(document.files.get((short) 0x011D)));
	}

	private static ReadingCallbacks verifier(TrustedCertStore... stores) {
		// The factory must yield MRTDVerifierImpl, which is then wrapped in AsyncVerifier; with no
		// stores the verifier has no trust anchors.
		ReadingCallbacks loaded = new VerifierFactory().createVerifier(java.util.Arrays.asList(stores), ERRORS);
		assertTrue(loaded instanceof MRTDVerifierImpl);
		return new AsyncVerifier(loaded);
	}

	private static TrustedCertStore keyStoreWith(X509Certificate... certificates) throws Exception {
		// Loading with a null stream makes an empty in-memory store, with no file or password.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		for (int i = 0; i < certificates.length; i++) {
			// Each certificate gets its own alias, csca0, csca1 and so on, since
			// setCertificateEntry with an alias already in use would replace the earlier entry.
			keyStore.setCertificateEntry("csca" + i, certificates[i]);
		}
		return CertUtil.createTrustedCertStore("csca", keyStore);
	}

	/** The chip signs an AA challenge, as PassportReader has it do after BAC. */
	private static ActiveAuthenticationResult activeAuthentication(byte[] challenge) throws Exception {
		PassportService service = new PassportService(document.icaoChip("NL1234567", "740812", "300101"), 256, 223, false, true);
		service.open();
		service.sendSelectApplet(false);
		// BAC uses the document number and the birth and expiry dates the passport was issued
		// with; without it the chip does not take the AA command.
		service.doBAC(new BACKey("NL1234567", "740812", "300101"));
		byte[] response = service.doAA(document.aaKeys.getPublic(), "SHA1", "SHA1WithRSA/ISO9796-2", challenge).getResponse();
		// No AAConfig is given, so the verifier has to find the AA key itself from what
		// verifyDocument is handed.
		return new ActiveAuthenticationResult(null, challenge, response);
	}

	private static VerificationStatus verify(ReadingCallbacks verifier, Map<Integer, byte[]> dataGroups, ActiveAuthenticationResult aa) {
		// Every call passes the shared SOD, default ProcessingOptions and nulls for the other
		// arguments, so between tests only the stores, data groups and AA result vary.
		return verifier.verifyDocument(DocumentType.ICAO_MRTD, new ProcessingOptions(), null, dataGroups, sod, aa, null);
	}

	@Test
	public void genuineDocumentPassesEveryCheckAgainstAKeyStore() throws Exception {
		VerificationStatus status = verify(verifier(keyStoreWith(document.cscaCertificate)), document.dataGroups,
				activeAuthentication(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));

		assertEquals(Verdict.PRESENT_SUCCEEDED, status.getHT());
		assertEquals(ReasonCode.ALL_HASHES_MATCH, status.getHTReason());
		// There is a hash result for each data group handed in and for no other.
		assertEquals(document.dataGroups.keySet(), status.getHashResults().keySet());
		assertEquals(Verdict.PRESENT_SUCCEEDED, status.getDS());
		assertEquals(Verdict.PRESENT_SUCCEEDED, status.getCS());
		assertEquals(ReasonCode.FOUND_A_CHAIN_SUCCEEDED, status.getCSReason());
		// The chain runs from the document signer at index 0 up to the CSCA.
		assertEquals(document.dsCertificate, status.getCertificateChain().get(0));
		assertEquals(document.cscaCertificate, status.getCertificateChain().get(1));
		assertEquals(Verdict.PRESENT_SUCCEEDED, status.getAA());
		// DG14 lists a chip-authentication key, but no CA response is handed in here.
		assertEquals(Verdict.PRESENT_FAILED, status.getEACCA());
	}

	@Test
	public void masterListGivesTheSameChain() throws Exception {
		byte[] masterList = masterList(document.cscaCertificate);
		// The signature is the master list's own encrypted digest, so the store is built from a
		// matching pair.
		byte[] signature = SignedDataUtil.getEncryptedDigest(SignedDataUtil.readSignedData(new ByteArrayInputStream(masterList)));
		TrustedCertStore store = CertUtil.getTrustedCertStoreFromMasterList("csca", new ByteArrayInputStream(masterList), new ByteArrayInputStream(signature));

		VerificationStatus status = verify(verifier(store), document.dataGroups, null);

		assertEquals(Verdict.PRESENT_SUCCEEDED, status.getCS());
		assertEquals(Verdict.PRESENT_SUCCEEDED, status.getDS());

		// Flipping the lowest bit of the first signature byte must make the master list check
		// throw SignatureException instead of giving a store.
		signature[0] ^= 1;
		try {
			CertUtil.getTrustedCertStoreFromMasterList("csca", new ByteArrayInputStream(masterList), new ByteArrayInputStream(signature));
			fail("a signature that is not the master list's was taken");
		} catch (SignatureException expected) {
		}
	}

	@Test
	public void changedDataGroupAndForeignOrMissingCscaFail() throws Exception {
		// The TreeMap copy and the cloned array keep the shared document's data groups unchanged
		// for other tests.
		Map<Integer, byte[]> changed = new TreeMap<Integer, byte[]>(document.dataGroups);
		byte[] dg1 = changed.get(1).clone();
		// One bit of DG1's last byte flips, so DG1's hash no longer matches the SOD while DG2
		// still does.
		dg1[dg1.length - 1] ^= 1;
		changed.put(1, dg1);
		// A second passport with its own CSCA; trusting only that CSCA leaves the first passport's
		// signer without a chain.
		StandInDocument other = StandInDocument.passport("XA0000001", "800101", "300101");

		VerificationStatus status = verify(verifier(keyStoreWith(other.cscaCertificate)), changed, null);

		assertEquals(Verdict.PRESENT_FAILED, status.getHT());
		assertEquals(ReasonCode.HASH_MISMATCH_FAILURE, status.getHTReason());
		assertFalse(status.getHashResults().get(1).isMatch());
		assertTrue(status.getHashResults().get(2).isMatch());
		assertEquals(Verdict.PRESENT_FAILED, status.getCS());
		assertEquals(ReasonCode.COULD_NOT_BUILD_CHAIN_FAILURE, status.getCSReason());
		// DS stays succeeded: the SOD and its signer are untouched, and the missing chain shows
		// only in CS.
		assertEquals(Verdict.PRESENT_SUCCEEDED, status.getDS());

		// With no stores at all, CS fails for a different reason than with the foreign CSCA.
		status = verify(verifier(), document.dataGroups, null);
		assertEquals(ReasonCode.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, status.getCSReason());
	}

	@Test
	public void activeAuthenticationResponseMustSignTheChallenge() throws Exception {
		ActiveAuthenticationResult signed = activeAuthentication(new byte[] {8, 7, 6, 5, 4, 3, 2, 1});
		// The response signed for 8, 7, ..., 1 is paired with an eight-byte challenge of zeros, so
		// the key is right but the signature does not cover this challenge.
		ActiveAuthenticationResult otherChallenge = new ActiveAuthenticationResult(null, new byte[8], signed.getResponse());

		VerificationStatus status = verify(verifier(keyStoreWith(document.cscaCertificate)), document.dataGroups, otherChallenge);

		assertEquals(Verdict.PRESENT_FAILED, status.getAA());
		assertEquals(ReasonCode.SIGNATURE_FAILURE, status.getAAReason());
	}

	@Test
	public void longDerSignatureOfAnEcChipIsChecked() throws Exception {
		// a P-521 signature is longer than 127 bytes, so its DER length takes the long form
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", Util.getBouncyCastleProvider());
		generator.initialize(new ECGenParameterSpec("secp521r1"));
		// The key is made here rather than taken from the document and is handed in through
		// AAConfig with its digest and signature algorithm.
		KeyPair keys = generator.generateKeyPair();
		byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8};
		Signature signer = Signature.getInstance("SHA512withECDSA", Util.getBouncyCastleProvider());
		signer.initSign(keys.getPrivate());
		signer.update(challenge);

		// verifyActiveAuth is called directly, with no trust stores; true shows that the long-form
		// DER signature was parsed and checked.
		assertTrue(verifier().verifyActiveAuth(DocumentType.ICAO_MRTD, new ActiveAuthenticationResult(
				new AAConfig(keys.getPublic(), "SHA512", "SHA512withECDSA"), challenge, signer.sign()), new VerificationStatusWrapper()));
	}

	/** An ICAO CSCA master list (CMS SignedData, id-icao-cscaMasterList) signed by the CSCA itself. */
	private static byte[] masterList(X509Certificate csca) throws Exception {
		ASN1EncodableVector list = new ASN1EncodableVector();
		// The list content is a SEQUENCE of version 0 and a SET holding the CSCA certificate,
		// wrapped as an octet string under the master list OID.
		list.add(new ASN1Integer(0));
		list.add(new DERSet(Certificate.getInstance(csca.getEncoded())));
		ContentInfo content = new ContentInfo(new ASN1ObjectIdentifier("2.23.136.1.1.2"), new DEROctetString(new DERSequence(list).getEncoded()));
		// The digest is signed with the CSCA's private key first; the result is then put into the
		// SignedData with the CSCA certificate as signer.
		byte[] encryptedDigest = SignedDataUtil.signData("SHA-256", "SHA256withRSA", "2.23.136.1.1.2", content, document.cscaKeys.getPrivate(), "BC");
		SignedData signedData = SignedDataUtil.createSignedData("SHA-256", "SHA256withRSA", "2.23.136.1.1.2", content, encryptedDigest, csca);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SignedDataUtil.writeData(signedData, out);
		return out.toByteArray();
	}
}
