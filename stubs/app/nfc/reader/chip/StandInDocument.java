/*
 * Stand-in for a device: the content of a passport or driving-licence chip (see StandInChip).
 * Builds the files the way an issuer does, with jmrtd's own constructors (EF.COM, DG1, DG2, DG11,
 * DG12, DG14, DG15, EF.SOD) or the ISO/IEC 18013-2 layouts for a driving licence, and a test PKI
 * made with BouncyCastle: a self-signed CSCA, a document signer issued by it, the chip's
 * active-authentication key and its chip-authentication key (ECDH, brainpoolP256r1).
 */
package app.nfc.reader.chip;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.security.auth.x500.X500Principal;

import net.sf.scuba.data.Gender;
import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.protocol.BACProtocol;
import org.jmrtd.protocol.PACEProtocol;
import org.jmrtd.BACKey;
import org.jmrtd.Util;

@SuppressWarnings("deprecation")
public class StandInDocument {

	public final KeyPair cscaKeys;
	public final X509Certificate cscaCertificate;
	public final KeyPair dsKeys;
	public final X509Certificate dsCertificate;
	public final KeyPair aaKeys;
	public final KeyPair caKeys;
	/** Data group contents by number, as signed in the SOD. */
	public final Map<Integer, byte[]> dataGroups = new TreeMap<Integer, byte[]>();
	/** File contents by file id, as the chip serves them. */
	public final Map<Short, byte[]> files = new TreeMap<Short, byte[]>();

	static {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(Util.getBouncyCastleProvider());
		}
	}

	private StandInDocument() throws GeneralSecurityException {
		cscaKeys = rsaKeys(2048);
		cscaCertificate = certificate("CN=Stand-in CSCA, C=UT", cscaKeys.getPublic(), "CN=Stand-in CSCA, C=UT", cscaKeys.getPrivate(), true);
		dsKeys = rsaKeys(2048);
		dsCertificate = certificate("CN=Stand-in DS, C=UT", dsKeys.getPublic(), "CN=Stand-in CSCA, C=UT", cscaKeys.getPrivate(), false);
		aaKeys = rsaKeys(1024);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
		generator.initialize(ECNamedCurveTable.getParameterSpec("brainpoolP256r1"));
		caKeys = generator.generateKeyPair();
	}

	/**
	 * An ICAO passport (TD3) with DG1, DG2, DG11, DG12, DG14 (chip authentication, ECDH with
	 * 3DES secure messaging) and DG15 and a signed SOD.
	 */
	public static StandInDocument passport(String documentNumber, String dateOfBirth, String dateOfExpiry) throws GeneralSecurityException, IOException {
		StandInDocument document = new StandInDocument();
		// The holder's names, sex, nationality and issuing state are fixed here, and DG11 and DG12
		// hold fixed values too; only the document number and the two dates come from the
		// arguments, so every passport built here names the same holder.
		MRZInfo mrz = new MRZInfo("P<", "UTO", "ERIKSSON", "ANNA<MARIA", documentNumber, "UTO", dateOfBirth, Gender.FEMALE, dateOfExpiry, "");
		document.dataGroups.put(1, new DG1File(mrz).getEncoded());
		FaceImageInfo image = new FaceImageInfo(Gender.FEMALE, FaceImageInfo.EyeColor.BLUE, 0, FaceImageInfo.HAIR_COLOR_UNSPECIFIED, 0,
				new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
				FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0, new FaceImageInfo.FeaturePoint[0], 8, 8,
				new ByteArrayInputStream(jpeg()), jpeg().length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
		document.dataGroups.put(2, new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(image)))).getEncoded());
		document.dataGroups.put(11, new DG11File("ERIKSSON<<ANNA<MARIA", null, "123456789", "19740812", Arrays.asList("ZWEDEN"),
				null, null, null, null, null, null, null, null).getEncoded());
		document.dataGroups.put(12, new DG12File("UTOPIA", "20120415", null, null, null, null, null, null, null).getEncoded());
		List<SecurityInfo> securityInfos = Arrays.asList(new ChipAuthenticationInfo(SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC, ChipAuthenticationInfo.VERSION_1),
				new ChipAuthenticationPublicKeyInfo(document.caKeys.getPublic()));
		document.dataGroups.put(14, new DG14File(securityInfos).getEncoded());
		document.dataGroups.put(15, new DG15File(document.aaKeys.getPublic()).getEncoded());
		int[] tags = {0x61, 0x75, 0x6B, 0x6C, 0x6E, 0x6F};
		document.files.put((short) 0x011E, new COMFile("1.7", "4.0.0", tags).getEncoded());
		for (Map.Entry<Integer, byte[]> dg : document.dataGroups.entrySet()) {
			document.files.put((short) (0x0100 + dg.getKey()), dg.getValue());
		}
		document.sign((short) 0x011D);
		return document;
	}

	/**
	 * A driving licence (ISO/IEC 18013-2) with DG1, DG5 and DG11 and a signed SOD; its BAP key
	 * comes from the given MRZ line.
	 */
	public static StandInDocument drivingLicence(String documentNumber) throws GeneralSecurityException, IOException {
		StandInDocument document = new StandInDocument();
		// As with the passport, every holder field and date of this licence is fixed; only tag
		// 5F0E takes the given document number.
		byte[] holder = concat(
				TLVUtil.wrapDO(0x5F03, text("NLD")), TLVUtil.wrapDO(0x5F04, text("DE BRUIJN")), TLVUtil.wrapDO(0x5F05, text("WILLEKE LISELOTTE")),
				TLVUtil.wrapDO(0x5F06, bcd("10031965")), TLVUtil.wrapDO(0x5F07, text("UTRECHT")),
				TLVUtil.wrapDO(0x5F0A, bcd("01022014")), TLVUtil.wrapDO(0x5F0B, bcd("01022024")),
				TLVUtil.wrapDO(0x5F0C, text("GEMEENTE UTRECHT")), TLVUtil.wrapDO(0x5F0E, text(documentNumber)));
		byte[] category = concat(text("B;"), bcd("01022014"), text(";"), bcd("01022024"), text(";;;"));
		byte[] categories = concat(TLVUtil.wrapDO(0x02, new byte[] {1}), TLVUtil.wrapDO(0x87, category));
		document.dataGroups.put(1, TLVUtil.wrapDO(0x61, concat(TLVUtil.wrapDO(0x5F01, text("D1NLD")),
				TLVUtil.wrapDO(0x5F02, holder), TLVUtil.wrapDO(0x7F63, categories))));
		document.dataGroups.put(5, TLVUtil.wrapDO(0x67, concat(TLVUtil.wrapDO(0x89, new byte[] {0x03}), TLVUtil.wrapDO(0x5F43, jpeg()))));
		document.dataGroups.put(11, TLVUtil.wrapDO(0x6D, concat(TLVUtil.wrapDO(0x80, text("999999990")), TLVUtil.wrapDO(0x87, text("UTRECHT")))));
		byte[] com = TLVUtil.wrapDO(0x60, concat(TLVUtil.wrapDO(0x5F01, new byte[] {1, 0}), TLVUtil.wrapDO(0x5C, new byte[] {0x61, 0x67, 0x6D})));
		document.files.put((short) 0x001E, com);
		for (Map.Entry<Integer, byte[]> dg : document.dataGroups.entrySet()) {
			document.files.put((short) (int) dg.getKey(), dg.getValue());
		}
		document.sign((short) 0x001D);
		return document;
	}

	/**
	 * The chip of an ICAO document: BAC with the key from the MRZ.
	 */
	public StandInChip icaoChip(String documentNumber, String dateOfBirth, String dateOfExpiry) throws GeneralSecurityException {
		byte[] keySeed = BACProtocol.computeKeySeedForBAC(new BACKey(documentNumber, dateOfBirth, dateOfExpiry));
		StandInChip chip = new StandInChip(StandInChip.ICAO_AID, files, keySeed, (RSAPrivateCrtKey) aaKeys.getPrivate());
		chip.caKey = (ECPrivateKey) caKeys.getPrivate();
		return chip;
	}

	/**
	 * The chip of an ICAO document that offers PACE (see StandInChip.withPace) with the given CAN
	 * or the MRZ, announced in EF.CardAccess, besides BAC with the MRZ.
	 */
	public StandInChip paceChip(String can) throws GeneralSecurityException, IOException {
		MRZInfo mrz = new DG1File(new ByteArrayInputStream(dataGroups.get(1))).getMRZInfo();
		BACKey bacKey = new BACKey(mrz.getDocumentNumber(), mrz.getDateOfBirth(), mrz.getDateOfExpiry());
		Map<Short, byte[]> chipFiles = new TreeMap<Short, byte[]>(files);
		PACEInfo paceInfo = new PACEInfo(StandInChip.PACE_OID, 2, StandInChip.PACE_PARAMETER_ID);
		chipFiles.put((short) 0x011C, new CardAccessFile(Collections.<SecurityInfo> singleton(paceInfo)).getEncoded());
		Map<Integer, byte[]> passwords = new TreeMap<Integer, byte[]>();
		passwords.put(1, PACEProtocol.computeKeySeedForPACE(bacKey));
		passwords.put(2, can.getBytes(StandardCharsets.UTF_8));
		return new StandInChip(StandInChip.ICAO_AID, chipFiles, BACProtocol.computeKeySeedForBAC(bacKey),
				(RSAPrivateCrtKey) aaKeys.getPrivate()).withPace(passwords);
	}

	/**
	 * The chip of a driving licence: BAP with the key from the MRZ line (first and last
	 * character left out, SHA-1, first 16 bytes).
	 */
	public StandInChip edlChip(String mrz) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA1").digest(mrz.substring(1, mrz.length() - 1).getBytes(StandardCharsets.UTF_8));
		return new StandInChip(StandInChip.EDL_AID, files, Arrays.copyOf(hash, 16), (RSAPrivateCrtKey) aaKeys.getPrivate());
	}

	/**
	 * (Re)writes EF.SOD over the current data groups, signed by the document signer.
	 */
	public void sign(short sodFid) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		Map<Integer, byte[]> hashes = new TreeMap<Integer, byte[]>();
		for (Map.Entry<Integer, byte[]> dg : dataGroups.entrySet()) {
			hashes.put(dg.getKey(), digest.digest(dg.getValue()));
		}
		files.put(sodFid, new SODFile("SHA-256", "SHA256withRSA", hashes, dsKeys.getPrivate(), dsCertificate).getEncoded());
	}

	private static KeyPair rsaKeys(int bits) throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(bits);
		return generator.generateKeyPair();
	}

	private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, boolean ca) throws GeneralSecurityException {
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		generator.setSubjectDN(new X500Principal(subject));
		generator.setIssuerDN(new X500Principal(issuer));
		generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		generator.setNotAfter(new Date(System.currentTimeMillis() + 10L * 365 * 86400000L));
		generator.setPublicKey(key);
		generator.setSignatureAlgorithm("SHA256withRSA");
		generator.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		return generator.generate(issuerKey, "BC");
	}

	private static byte[] jpeg() throws IOException {
		// The portrait is an all-black 8 by 8 JPEG, since a new BufferedImage starts with every
		// pixel zero. Both the passport's DG2 and the licence's DG5 carry this image rather than a
		// photograph of a face.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] bcd(String digits) {
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
