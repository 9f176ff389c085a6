/*
 * Reads a CMS SignedData structure that carries an ICAO CSCA master list, decodes the certificates
 * in its encapsulated content, records the signer's issuer and serial number, and verifies the
 * signer's signature. The constructor reads the SignedData once and hands it first to
 * parseCertificates and then to checkSignature, so an object exists only when both succeed.
 * Surprises in content type, object count or version are only logged. An undecodable certificate
 * or a failed signature makes construction throw. Equality and hashing look only at the decoded
 * certificates.
 */
package nl.galtatia.cert;

import textutil.LogText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import org.jmrtd.Util;
import org.jmrtd.lds.SignedDataUtil;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * Parser for CSCA master-lists.
 */
public class CSCAMasterList implements Serializable
{
	public static final Logger logger = Logger.getLogger("nl.galtatia.cert");
	/**
	 * Signer serial number and issuer, left null when the signer identifier is absent or cannot be
	 * read.
	 */
	public BigInteger serialNumber;
	public X500Principal issuer;
	/**
	 * Certificates decoded from the list content, in set order; null when there is no encapsulated
	 * content.
	 */
	public List<? extends Certificate> certificates;
	/**
	 * Certificates carried by the SignedData wrapper itself; checkSignature looks for the signer
	 * certificate among these.
	 */
	public Collection<? extends Certificate> certificateCollection;

	/**
	 * Instantiates a CSCA master-list from the supplied raw bytes.
	 */
	@Deprecated
	public CSCAMasterList(byte[] bytes) throws IOException { this(new ByteArrayInputStream(bytes)); }

	/**
	 * Reading happens outside the try, so stream and encoding errors from readSignedData arrive as
	 * IOException. Every later failure, including a SignatureException from checkSignature, is
	 * wrapped as IllegalArgumentException. A missing or unreadable signer identifier is only
	 * logged, and the signature is still checked.
	 */
	public CSCAMasterList(InputStream in) throws IOException
	{
		SignedData contentInfo = SignedDataUtil.readSignedData(in);

		try {
			certificates = parseCertificates(contentInfo);
			certificateCollection = SignedDataUtil.getCertificates(contentInfo);
			try {
				IssuerAndSerialNumber signerIdentifier = SignedDataUtil.getIssuerAndSerialNumber(contentInfo);
				if (signerIdentifier != null) {
					ASN1Object issuer = signerIdentifier.getName();
					this.issuer = new X500Principal(issuer.getEncoded(ASN1Encoding.DER));
					this.serialNumber = signerIdentifier.getSerialNumber().getValue();
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Cannot get issuer info from masterlist", ex);
			}
			checkSignature(contentInfo);
			SignedDataUtil.getSignerInfo(contentInfo).getEncryptedDigest().getOctets();
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not parse input", e);
		}
	}

	/**
	 * Verifies the signer info's signature (over the content, or its signed attributes and their
	 * message digest) with the public key of the included certificate that matches the signer.
	 */
	private static void checkSignature(SignedData signedData) throws GeneralSecurityException, IOException
	{
		IssuerAndSerialNumber sid = SignedDataUtil.getIssuerAndSerialNumber(signedData);
		X509Certificate signer = null;
		for (X509Certificate certificate : SignedDataUtil.getCertificates(signedData)) {
			// Matching uses the serial number alone. When several certificates match, the last one
			// wins. Without a signer identifier every certificate matches, so the last one in the
			// set is used.
			if (sid == null || certificate.getSerialNumber().equals(sid.getSerialNumber().getValue())) {
				signer = certificate;
			}
		}
		if (signer == null) {
			throw new SignatureException("No signer certificate in master list");
		}
		// The algorithm is the signer info's digest-encryption algorithm, resolved through jmrtd's
		// Bouncy Castle provider instead of the installed provider list.
		Signature signature = Signature.getInstance(SignedDataUtil.getDigestEncryptionAlgorithm(signedData), Util.getBouncyCastleProvider());
		signature.initVerify(signer.getPublicKey());
		// The signed attributes' encoding, checked against the content's digest.
		signature.update(SignedDataUtil.getEContent(signedData));
		// The bytes checked are the signer info's encrypted digest; verify returning false and
		// verify throwing both end in an exception.
		if (!signature.verify(SignedDataUtil.getEncryptedDigest(signedData))) {
			throw new SignatureException("Master list signature does not verify");
		}
	}

	/**
	 * Decodes SEQUENCE { version INTEGER, SET OF Certificate } from the encapsulated OCTET STRING.
	 * For content SEQUENCE { 0, SET { certA, certB } } the result is [certA, certB] in set order.
	 * Returns null when the SignedData has no encapsulated content info.
	 */
	public static List<Certificate> parseCertificates(SignedData contentInfo)
	{
		ContentInfo encapContentInfo = contentInfo.getEncapContentInfo();
		if (encapContentInfo == null) {
			return null;
		}

		/* Expected content type is id-icao-cscaMasterList: 2.23.136.1.1.2 */
		ASN1ObjectIdentifier contentType = encapContentInfo.getContentType();
		if (!"2.23.136.1.1.2".equals(contentType.getId())) {
			logger.warning("Unexpected content-type identifier: " + contentType.getId());
		}

		ASN1OctetString encapContentInfoObject = (ASN1OctetString) encapContentInfo.getContent();

		/* Decode all ASN.1 objects contained in the encapsulated content. */
		List<ASN1Primitive> contentObjects = new ArrayList<ASN1Primitive>();
		byte[] octets = encapContentInfoObject.getOctets();
		ASN1InputStream contentIn = new ASN1InputStream(new ByteArrayInputStream(octets));
		try {
			// Reads top-level objects until readObject returns null at the end of the octets; an
			// IOException midway is logged, and parsing goes on with what was read so far.
			while (true) {
				ASN1Primitive primitive = contentIn.readObject();
				if (primitive == null) {
					contentIn.close();
					break;
				}
				contentObjects.add(primitive);
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Exception", e);
		}
		// Only the first object is used, and any extras are ignored after this warning. With no
		// objects at all, get(0) throws IndexOutOfBoundsException.
		if (contentObjects.size() != 1) {
			logger.warning("Encoded content unexpected number of objects");
		}

		ASN1Object masterList = contentObjects.get(0);
		// These shape and version checks only warn; the casts that follow reject a wrongly shaped
		// structure with ClassCastException.
		if (!(masterList instanceof ASN1Sequence)) {
			logger.warning("Encoded content not an ASN1 sequence, found " + masterList);
		}

		ASN1Sequence mlSequence = (ASN1Sequence) masterList;

		int mlSequenceSize = mlSequence.size();
		if (mlSequenceSize != 2) {
			logger.warning("Sequence not of correct length. Was expecting 2, found " + mlSequenceSize);
		}

		/* Version: 0 */
		ASN1Integer version = (ASN1Integer) mlSequence.getObjectAt(0);
		BigInteger mlVersion = version.getValue();
		if (!BigInteger.ZERO.equals(mlVersion)) {
			logger.warning("Was expecting CSCA master-list version 0, found " + mlVersion);
		}

		/* CscaCerts */
		ASN1Set cscaCertificateSet = (ASN1Set) mlSequence.getObjectAt(1);
		List<Certificate> certificates = new ArrayList<Certificate>(cscaCertificateSet.size());
		Enumeration certificatesObject = cscaCertificateSet.getObjects();
		while (certificatesObject.hasMoreElements()) {
			ASN1Object certificateObservable = (ASN1Object) certificatesObject.nextElement();

			/* I would hope this next cast always works. If it doesn't, we know where to look. */
			if (certificateObservable instanceof ASN1Sequence) {
				try {
					// Each element is re-encoded as DER and parsed by an X.509 CertificateFactory
					// from the Bouncy Castle provider; one failure fails the whole list instead of
					// being skipped.
					byte[] encodedCertificate = ((ASN1Sequence)certificateObservable).getEncoded(ASN1Encoding.DER);
					ByteArrayInputStream certIn = new ByteArrayInputStream(encodedCertificate);
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509", Util.getBouncyCastleProvider());
					Certificate certificate = certFactory.generateCertificate(certIn);
					certificates.add(certificate);
				} catch (Exception e) {
					throw new IllegalArgumentException("Could not decode certificate", e);
				}
			} else {
				throw new IllegalArgumentException("Was expecting an ASN1 Sequence, found " + certificateObservable);
			}
		}
		return certificates;
	}

	/**
	 * Two lists are equal when their decoded certificate lists are equal in order; issuer, serial
	 * number and certificateCollection are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CSCAMasterList other = (CSCAMasterList)obj;
		if (certificates == null) {
			if (other.certificates != null) {
				return false;
			}
		} else if (!certificates.equals(other.certificates)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 61101;
		result += ((certificates == null) ? 0 : certificates.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder result = LogText.startBuilder("CSCAMasterList", "[", "SignerInfo: ");
		// Missing values print as '-'; the count shown is of the decoded list certificates, not
		// the wrapper's.
		result.append(issuer == null ? '-' : issuer);
		result.append(" (");
		result.append(serialNumber == null ? '-' : serialNumber.toString() + ")");
		result.append("CertificateList: ");
		result.append(certificates == null ? '-' : Integer.toString(certificates.size()));
		result.append("]");
		return result.toString();
	}
}
