/*
 * Builds TrustedCertStore instances from a key store or from a CSCA master list and decides which
 * certificates become trust anchors. Anchor selection rests on VALID_SIGNATURE_SELECTOR, which
 * accepts a certificate only when it is self-issued, its key and signature algorithms agree by
 * hasConsistentAlgorithms, and it verifies under its own public key. LINK_SELECTOR accepts the
 * X.509 certificates that this selector rejects. Each such signature check temporarily installs
 * the jmrtd security provider and then restores the previous provider order. getCountry maps a
 * distinguished name's C attribute to a Country, falling back to UnknownCountry values.
 */
package nl.galtatia.cert;

import textutil.LogText;

import app.verification.JmrtdSecurityProvider;

import net.sf.scuba.data.Country;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import org.jmrtd.lds.SignedDataUtil;

public final class CertUtil
{
	public static final Logger logger = Logger.getLogger("nl.galtatia.cert");

	public static final Provider JAVA_PROVIDER = JmrtdSecurityProvider.bouncyCastleProvider;

	/**
	 * Matches self-issued X.509 certificates with consistent algorithms
	 * whose signature verifies with their own public key.
	 */
	@SuppressWarnings("serial")
	public static final CertSelector VALID_SIGNATURE_SELECTOR = new X509CertSelector()
	{
		@Override
		public boolean match(Certificate cert)
		{
			if (!(cert instanceof X509Certificate)) { return false; }
			X509Certificate x509Cert = (X509Certificate) cert;
			if (!isSelfIssued((X509Certificate) cert)) { return false; }
			if (!hasConsistentAlgorithms(x509Cert)) { return false; }
			// install returns the provider's previous position, and the finally block restores it,
			// so the process-wide provider order is unchanged whatever verify does.
			int oldProviderIndex = JmrtdSecurityProvider.install();
			try {
				((X509Certificate)cert).verify(x509Cert.getPublicKey(), JAVA_PROVIDER.getName());
				return true;
			} catch (SignatureException se) {
				// A bad signature is routine for a certificate issued by another key, so it is
				// logged at FINEST. Other errors are logged at WARNING, and both count as no
				// match.
				logger.log(Level.FINEST, "Signature not valid", se);
				return false;
			} catch (GeneralSecurityException gse) {
				logger.log(Level.WARNING, "Some error validating signature, but not a signature exception", gse);
				return false;
			} finally {
				JmrtdSecurityProvider.restoreProviderPosition(oldProviderIndex);
			}
		}
	};

	/**
	 * Selector for filtering link certificates.
	 */
	@SuppressWarnings("serial")
	private static final CertSelector LINK_SELECTOR = new X509CertSelector()
	{
		@Override
		public boolean match(Certificate cert) {
			if (!(cert instanceof X509Certificate)) { return false; }
			X509Certificate x509Cert = (X509Certificate) cert;
			// Mirrors VALID_SIGNATURE_SELECTOR with inverted results: any X.509 certificate that
			// is not a valid self-signed one matches, while non-X.509 certificates still do not.
			if (!isSelfIssued((X509Certificate) cert)) { return true; }
			if (!hasConsistentAlgorithms(x509Cert)) { return true; }
			int oldProviderIndex = JmrtdSecurityProvider.install();
			try {
				((X509Certificate)cert).verify(x509Cert.getPublicKey(), JAVA_PROVIDER.getName());
				return false;
			} catch (SignatureException se) {
				logger.log(Level.FINEST, "Signature not valid", se);
				return true;
			} catch (GeneralSecurityException gse) {
				logger.log(Level.WARNING, "Some error validating signature, but not a signature exception", gse);
				return true;
			} finally {
				JmrtdSecurityProvider.restoreProviderPosition(oldProviderIndex);
			}
		}
	};

	/**
	 * Selector matching any X.509 certificate.
	 */
	@SuppressWarnings("serial")
	private static final CertSelector UNKNOWN_PURPOSE = new X509CertSelector()
	{
		@Override
		public boolean match(Certificate cert) {
			return cert instanceof X509Certificate;
		}
	};

	public static final Country UNKNOWN_COUNTRY = new UnknownCountry(-1, "Unknown country", "Unknown nationality", "XX", "XXX");

	/**
	 * Every certificate entry goes into the store, and key entries are skipped. Anchors are picked
	 * by alias first. Given aliases a_root_1, b_link_2 and c, the first is an anchor whatever its
	 * content and the second never is. The third is an anchor only if it passes
	 * VALID_SIGNATURE_SELECTOR.
	 */
	public static TrustedCertStore createTrustedCertStore(String name, KeyStore keyStore) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException
	{
		List<Certificate> trustedCertificates = new ArrayList<Certificate>(keyStore.size());
		List<Certificate> trustAnchors = new ArrayList<Certificate>(keyStore.size());

		for (String alias: Collections.list(keyStore.aliases())) {
			if (!keyStore.isCertificateEntry(alias)) { continue; }
			Certificate certificate = keyStore.getCertificate(alias);
			trustedCertificates.add(certificate);
			if (alias.contains("_root_")) {
				/* If alias contains _root_ then we assume it is a trust anchor. */
				trustAnchors.add(certificate);
			} else if (alias.contains("_link_")) {
				/* If alias contains _link_ then we assume it is a cross-certificate, not a trust anchor. */
			} else if (VALID_SIGNATURE_SELECTOR.match(certificate)) {
				/* If certificate is self-signed, issuer DN matches subject DN, assume it is a trust anchor */
				trustAnchors.add(certificate);
			}
		}

		/* Fetch trusted certificates and use them as anchors in new PKIX parameters. */
		CertStoreParameters parameters = new CollectionCertStoreParameters(trustedCertificates);
		CertStore certStore = CertStore.getInstance("Collection", parameters);

		/* Fetch trust anchors. */
		Set<TrustAnchor> trustAnchorSet = new HashSet<TrustAnchor>(trustAnchors.size());
		for (Certificate certEntry: trustAnchors) {
			// Non-X.509 anchors are dropped because a TrustAnchor needs an X509Certificate; the
			// null argument means no name constraints.
			if (certEntry instanceof X509Certificate) {
				X509Certificate x509Cert = (X509Certificate)certEntry;
				trustAnchorSet.add(new TrustAnchor(x509Cert, null));
			}
		}

		/* New security domain. */
		return new DefaultTrustedCertStore(name, certStore, trustAnchorSet);
	}

	/**
	 * A trust store from an ICAO CSCA master list: its certificates form the store and the
	 * self-signed ones are the anchors. A given signature must equal the master list's own signer
	 * signature.
	 */
	public static TrustedCertStore getTrustedCertStoreFromMasterList(String name, InputStream masterListStream, InputStream signatureStream) throws IOException, GeneralSecurityException
	{
		// The master-list bytes are buffered because they are parsed twice: by CSCAMasterList,
		// which also checks the signature, and again here to fetch the encrypted digest. A null
		// signatureStream skips the byte comparison. All decoded certificates go into the store,
		// and those passing VALID_SIGNATURE_SELECTOR also become anchors.
		byte[] masterListBytes = readAll(masterListStream);
		CSCAMasterList masterList = new CSCAMasterList(masterListBytes);
		if (signatureStream != null) {
			byte[] signature = readAll(signatureStream);
			byte[] listSignature = SignedDataUtil.getEncryptedDigest(SignedDataUtil.readSignedData(new ByteArrayInputStream(masterListBytes)));
			if (!Arrays.equals(signature, listSignature)) {
				throw new SignatureException("Signature does not match that of the master list");
			}
		}
		List<Certificate> certificates = new ArrayList<Certificate>(masterList.certificates);
		Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
		for (Certificate certificate : certificates) {
			// The cast holds because the selector matches only X509Certificate instances.
			if (VALID_SIGNATURE_SELECTOR.match(certificate)) {
				trustAnchors.add(new TrustAnchor((X509Certificate) certificate, null));
			}
		}
		CertStore certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certificates));
		return new DefaultTrustedCertStore(name, certStore, trustAnchors);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read blocks until at least one byte arrives and returns -1 only at end of stream, so the
		// loop ends there.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Takes the text after the first "C=" in the RFC 1779 form, up to the next comma or the end,
	 * trimmed and upper-cased: "CN=CSCA, O=Gov, C=nl" yields "NL". A code that Country.getInstance
	 * rejects gives an UnknownCountry with that code as its alpha-2 code and numeric code -1,
	 * instead of an exception.
	 */
	public static Country getCountry(X500Principal dn)
	{
		String formatted = dn.getName(X500Principal.RFC1779);
		int beginIndex = formatted.indexOf("C=");
		if (beginIndex < 0) {
			logger.info("Could not get country from issuer name");
			return UNKNOWN_COUNTRY;
		}
		int endIndex = formatted.indexOf(',', beginIndex);
		if (endIndex < 0) endIndex = formatted.length();
		String countryCode = formatted.substring(beginIndex + 2, endIndex).trim().toUpperCase();
		try {
			return Country.getInstance(countryCode);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not determine country for code " + countryCode, e);
			String unknownCode = LogText.concatTo(new StringBuilder(), "X", countryCode);
			String unknownCountry = LogText.concat("Unknown country (", countryCode, ")");
			String unknownNationality = LogText.concat("Unknown nationality (", countryCode, ")");
			return new UnknownCountry(-1, unknownCountry, unknownNationality, countryCode, unknownCode);
		}
	}

	/**
	 * The constructor keeps no field, so the tag cannot be read back. Declaration order follows
	 * tags 0 to 8, so ordinal() gives the same number.
	 */
	public enum GeneralNameType
	{
		OTHER_NAME(0),
		RFC822_NAME(1),
		DNS_DAME(2),
		X400_ADDRESS(3),
		DIRECTORY_NAME(4),
		EDI_PARTY_NAME(5),
		URI(6),
		IP_ADDRESS(7),
		REGISTERED_ID(8);

		GeneralNameType(int tag) {
		}
	}

	/**
	 * Compares algorithm names by substring, ignoring case: "RSA" and "EC" must each appear in
	 * both names or in neither. An EC key with SHA256withECDSA passes, while an RSA key with
	 * SHA256withECDSA fails the RSA test. Names containing neither, such as DSA, pass. Two null
	 * names count as consistent, exactly one as inconsistent.
	 */
	public static boolean hasConsistentAlgorithms(X509Certificate cert)
	{
		String sigAlg = cert.getSigAlgName();
		String pubKeyAlg = cert.getPublicKey().getAlgorithm();
		if (sigAlg == null && pubKeyAlg == null) { return true; }
		if (sigAlg == null ^ pubKeyAlg == null) { return false; }
		if ((pubKeyAlg.toUpperCase().contains("RSA") && !sigAlg.toUpperCase().contains("RSA")) || (!pubKeyAlg.toUpperCase().contains("RSA") && sigAlg.toUpperCase().contains("RSA"))) { return false; }
		if ((pubKeyAlg.toUpperCase().contains("EC") && !sigAlg.toUpperCase().contains("EC")) || (!pubKeyAlg.toUpperCase().contains("EC") && sigAlg.toUpperCase().contains("EC"))) { return false; } 
		return true;
	}

	public static boolean isSelfIssued(X509Certificate cert) 
	{
		X500Principal issuerDN= cert.getIssuerX500Principal();
		X500Principal subjectDN = cert.getSubjectX500Principal();
		// Same null rule as hasConsistentAlgorithms: two nulls count as equal and one null as
		// different.
		if (issuerDN == null && subjectDN == null) { return true; }
		if (issuerDN == null ^ subjectDN == null) { return false; }
		return subjectDN.equals(issuerDN);
	}
}
