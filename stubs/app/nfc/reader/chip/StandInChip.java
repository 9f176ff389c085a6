/*
 * Stand-in for a device: the contactless chip of a passport, ID card or driving licence, which
 * the phone reaches through IsoDep. It answers the APDUs the reader sends: SELECT (applet by
 * AID, MF, EF by file id), READ BINARY (offset or short file id), GET CHALLENGE, EXTERNAL
 * AUTHENTICATE (BAC for an ICAO document, BAP for a driving licence: 3DES mutual authentication
 * with the key from the document's MRZ) followed by secure messaging, INTERNAL AUTHENTICATE
 * (active authentication, RSA ISO/IEC 9796-2) and MSE:Set KAT (chip authentication, ECDH with
 * 3DES: secure messaging restarts with the agreed keys). With withPace it also answers PACE
 * (MSE:Set AT and the four GENERAL AUTHENTICATE steps, generic mapping, AES secure messaging).
 * Files it lacks give 6A82; a file read before access control gives 6982; a wrong access key
 * gives 6300.
 */
package app.nfc.reader.chip;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.jmrtd.Util;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.PACEInfo;

public class StandInChip extends CardService {

	public static final byte[] ICAO_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
	public static final byte[] EDL_AID = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x56, 0x45, 0x44, 0x4C, 0x2D, 0x30, 0x31};

	private static final int SW_OK = 0x9000;
	private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);

	private final byte[] aid;
	private final Map<Short, byte[]> files;
	private final byte[] accessKeySeed;
	private final RSAPrivateCrtKey aaKey;
	private final SecureRandom random = new SecureRandom();
	/** The chip-authentication private key (matching DG14), or null. */
	public ECPrivateKey caKey;

	private boolean open;
	private boolean appletSelected;
	private byte[] selected;
	private byte[] rndICC;
	private SecretKey ksEnc;
	private SecretKey ksMac;
	private long ssc;
	private byte[] caKeySeed;

	/**
	 * @param aid the applet the files live in
	 * @param files file contents by file id
	 * @param accessKeySeed the BAC / BAP key seed from the document's MRZ, or null when files are
	 *            readable without access control
	 * @param aaKey the active-authentication private key (matching DG15 / DG13), or null
	 */
	public StandInChip(byte[] aid, Map<Short, byte[]> files, byte[] accessKeySeed, RSAPrivateCrtKey aaKey) {
		this.aid = aid;
		this.files = files;
		this.accessKeySeed = accessKeySeed;
		this.aaKey = aaKey;
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public ResponseAPDU transmit(CommandAPDU command) {
		return new ResponseAPDU(transceive(command.getBytes()));
	}

	@Override
	public byte[] getATR() {
		return new byte[] {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isConnectionLost(Exception e) {
		return false;
	}

	/**
	 * One APDU in, one response out (what IsoDep.transceive carries).
	 */
	public synchronized byte[] transceive(byte[] apduBytes) {
		try {
			CommandAPDU apdu = new CommandAPDU(apduBytes);
			if ((apdu.getCLA() & 0x0C) == 0x0C) {
				if (ksEnc == null) {
					return sw(0x6988);
				}
				byte[] plainData = unwrapCommand(apdu);
				if (plainData == null) {
					endSecureMessaging();
					return sw(0x6988);
				}
				int ne = this.commandLe;
				CommandAPDU plain = new CommandAPDU(0x00, apdu.getINS(), apdu.getP1(), apdu.getP2(), plainData, ne == 0 ? 256 : ne);
				byte[] response = wrapResponse(process(plain, true));
				if (caKeySeed != null) {
					ksEnc = Util.deriveKey(caKeySeed, Util.ENC_MODE);
					ksMac = Util.deriveKey(caKeySeed, Util.MAC_MODE);
					ssc = 0;
					caKeySeed = null;
				}
				return response;
			}
			if (pacePasswords != null && (apdu.getINS() == 0x22 || apdu.getINS() == 0x86)) {
				return pace(apdu);
			}
			return process(apdu, false);
		} catch (Exception e) {
			return sw(0x6F00);
		}
	}

	private int commandLe;

	private byte[] process(CommandAPDU apdu, boolean secure) throws GeneralSecurityException {
		switch (apdu.getINS()) {
		case 0xA4:
			return select(apdu, secure);
		case 0xB0:
			return readBinary(apdu, secure);
		case 0x84:
			rndICC = new byte[8];
			random.nextBytes(rndICC);
			return concat(rndICC, sw(SW_OK));
		case 0x82:
			return externalAuthenticate(apdu.getData());
		case 0x88:
			return internalAuthenticate(apdu.getData(), secure);
		case 0x22:
			return chipAuthenticate(apdu, secure);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] select(CommandAPDU apdu, boolean secure) {
		byte[] data = apdu.getData();
		if (apdu.getP1() == 0x04) {
			if (!Arrays.equals(data, aid)) {
				return sw(0x6A82);
			}
			appletSelected = true;
			selected = null;
			return sw(SW_OK);
		}
		if (data.length == 0 || (data.length == 2 && data[0] == 0x3F && data[1] == 0x00)) {
			appletSelected = false;
			selected = null;
			return sw(SW_OK);
		}
		short fid = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
		byte[] file = files.get(fid);
		if (file == null || (fid != (short) 0x011C && !appletSelected)) {
			return sw(0x6A82);
		}
		if (!secure && accessKeySeed != null && fid != (short) 0x011C) {
			return sw(0x6982);
		}
		selected = file;
		return sw(SW_OK);
	}

	private byte[] readBinary(CommandAPDU apdu, boolean secure) {
		int p1 = apdu.getP1();
		int offset;
		if ((p1 & 0x80) != 0) {
			short fid = LDSFileUtil.lookupFIDBySFI((byte) (p1 & 0x1F));
			CommandAPDU select = new CommandAPDU(0x00, 0xA4, 0x02, 0x0C, new byte[] {(byte) (fid >> 8), (byte) fid});
			byte[] selectResponse = select(select, secure);
			if (selectResponse.length != 2 || selectResponse[0] != (byte) 0x90) {
				return selectResponse;
			}
			offset = apdu.getP2();
		} else {
			offset = ((p1 & 0x7F) << 8) | apdu.getP2();
		}
		if (selected == null) {
			return sw(0x6986);
		}
		if (offset > selected.length) {
			return sw(0x6B00);
		}
		int length = Math.min(apdu.getNe() == 0 ? 256 : apdu.getNe(), selected.length - offset);
		return concat(Arrays.copyOfRange(selected, offset, offset + length), sw(SW_OK));
	}

	/**
	 * BAC / BAP mutual authentication (ICAO 9303-11, 4.3): the terminal's cryptogram must carry a
	 * valid MAC under the document's key and our challenge; the answer starts secure messaging.
	 */
	private byte[] externalAuthenticate(byte[] data) throws GeneralSecurityException {
		if (accessKeySeed == null || rndICC == null || data.length != 40) {
			return sw(0x6985);
		}
		SecretKey kEnc = Util.deriveKey(accessKeySeed, Util.ENC_MODE);
		SecretKey kMac = Util.deriveKey(accessKeySeed, Util.MAC_MODE);
		byte[] eIFD = Arrays.copyOfRange(data, 0, 32);
		if (!Arrays.equals(mac(kMac, Util.pad(eIFD, 8)), Arrays.copyOfRange(data, 32, 40))) {
			rndICC = null;
			return sw(0x6300);
		}
		byte[] s = cipher(Cipher.DECRYPT_MODE, kEnc, eIFD);
		byte[] rndIFD = Arrays.copyOfRange(s, 0, 8);
		if (!Arrays.equals(rndICC, Arrays.copyOfRange(s, 8, 16))) {
			rndICC = null;
			return sw(0x6300);
		}
		byte[] kIFD = Arrays.copyOfRange(s, 16, 32);
		byte[] kICC = new byte[16];
		random.nextBytes(kICC);
		byte[] eICC = cipher(Cipher.ENCRYPT_MODE, kEnc, concat(rndICC, rndIFD, kICC));
		byte[] response = concat(eICC, mac(kMac, Util.pad(eICC, 8)), sw(SW_OK));

		byte[] keySeed = new byte[16];
		for (int i = 0; i < 16; i++) {
			keySeed[i] = (byte) (kIFD[i] ^ kICC[i]);
		}
		ksEnc = Util.deriveKey(keySeed, Util.ENC_MODE);
		ksMac = Util.deriveKey(keySeed, Util.MAC_MODE);
		ssc = 0;
		for (int i = 4; i < 8; i++) {
			ssc = (ssc << 8) | (rndICC[i] & 0xFF);
		}
		for (int i = 4; i < 8; i++) {
			ssc = (ssc << 8) | (rndIFD[i] & 0xFF);
		}
		rndICC = null;
		return response;
	}

	/**
	 * Active authentication: signs the terminal's challenge with ISO/IEC 9796-2 (partial message
	 * recovery, SHA-1) under the chip's private key.
	 */
	private byte[] internalAuthenticate(byte[] challenge, boolean secure) throws GeneralSecurityException {
		if (aaKey == null) {
			return sw(0x6D00);
		}
		if (!secure && accessKeySeed != null) {
			return sw(0x6982);
		}
		try {
			ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest(), true);
			signer.init(true, new RSAKeyParameters(true, aaKey.getModulus(), aaKey.getPrivateExponent()));
			byte[] m1 = new byte[aaKey.getModulus().bitLength() / 8 - 20 - 2];
			random.nextBytes(m1);
			signer.update(m1, 0, m1.length);
			signer.update(challenge, 0, challenge.length);
			return concat(signer.generateSignature(), sw(SW_OK));
		} catch (Exception e) {
			throw new GeneralSecurityException(e);
		}
	}

	/**
	 * Chip authentication (ICAO 9303-11, 6.2, 3DES variant): MSE:Set KAT carries the terminal's
	 * ephemeral public key (tag 91, an uncompressed point); the ECDH secret with the chip's static
	 * key seeds new session keys, used with SSC 0 from the next command on.
	 */
	private byte[] chipAuthenticate(CommandAPDU apdu, boolean secure) throws GeneralSecurityException {
		if (caKey == null || apdu.getP1() != 0x41 || apdu.getP2() != 0xA6) {
			return sw(0x6A86);
		}
		if (!secure) {
			return sw(0x6982);
		}
		try {
			TLVInputStream in = new TLVInputStream(new java.io.ByteArrayInputStream(apdu.getData()));
			if (in.readTag() != 0x91) {
				return sw(0x6A80);
			}
			in.readLength();
			ECPublicKeySpec terminalKey = new ECPublicKeySpec(Util.os2ECPoint(in.readValue()), caKey.getParams());
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH", Util.getBouncyCastleProvider());
			agreement.init(caKey);
			agreement.doPhase(KeyFactory.getInstance("EC", Util.getBouncyCastleProvider()).generatePublic(terminalKey), true);
			caKeySeed = agreement.generateSecret();
			return sw(SW_OK);
		} catch (java.io.IOException e) {
			return sw(0x6A80);
		}
	}

	/**
	 * Checks the MAC of a protected command and gives its plain data (null when the MAC fails).
	 */
	private byte[] unwrapCommand(CommandAPDU apdu) throws Exception {
		ssc++;
		byte[] data = apdu.getData();
		TLVInputStream in = new TLVInputStream(new java.io.ByteArrayInputStream(data));
		ByteArrayOutputStream macInput = new ByteArrayOutputStream();
		macInput.write(Util.pad(new byte[] {(byte) apdu.getCLA(), (byte) apdu.getINS(), (byte) apdu.getP1(), (byte) apdu.getP2()}, blockSize()));
		byte[] plain = new byte[0];
		byte[] givenMac = null;
		commandLe = 0;
		while (in.available() > 0) {
			int tag = in.readTag();
			in.readLength();
			byte[] value = in.readValue();
			if (tag == 0x8E) {
				givenMac = value;
				break;
			}
			macInput.write(TLVUtil.wrapDO(tag, value));
			if (tag == 0x87) {
				plain = Util.unpad(cipher(Cipher.DECRYPT_MODE, ksEnc, Arrays.copyOfRange(value, 1, value.length)));
			} else if (tag == 0x97) {
				for (byte b : value) {
					commandLe = (commandLe << 8) | (b & 0xFF);
				}
			}
		}
		byte[] expected = mac(ksMac, Util.pad(concat(ssc(), macInput.toByteArray()), blockSize()));
		return givenMac != null && Arrays.equals(givenMac, expected) ? plain : null;
	}

	private byte[] wrapResponse(byte[] response) throws Exception {
		ssc++;
		byte[] data = Arrays.copyOfRange(response, 0, response.length - 2);
		byte[] status = Arrays.copyOfRange(response, response.length - 2, response.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (data.length > 0) {
			out.write(TLVUtil.wrapDO(0x87, concat(new byte[] {0x01}, cipher(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(data, blockSize())))));
		}
		out.write(TLVUtil.wrapDO(0x99, status));
		byte[] mac = mac(ksMac, Util.pad(concat(ssc(), out.toByteArray()), blockSize()));
		out.write(TLVUtil.wrapDO(0x8E, mac));
		out.write(status);
		return out.toByteArray();
	}

	private void endSecureMessaging() {
		ksEnc = null;
		ksMac = null;
	}

	private byte[] ssc() {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (ssc >>> (56 - 8 * i));
		}
		return blockSize() == 16 ? concat(new byte[8], bytes) : bytes;
	}

	private static byte[] mac(SecretKey key, byte[] paddedData) throws GeneralSecurityException {
		if ("AES".equals(key.getAlgorithm())) {
			return aesMac(key, paddedData);
		}
		Mac mac = Mac.getInstance("ISO9797Alg3Mac", Util.getBouncyCastleProvider());
		mac.init(key);
		return mac.doFinal(paddedData);
	}

	private byte[] cipher(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
		if ("AES".equals(key.getAlgorithm())) {
			return aesCipher(mode, key, data);
		}
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(mode, key, ZERO_IV);
		return cipher.doFinal(data);
	}

	/*
	 * PACE (ICAO 9303-11, 4.4) with generic mapping on brainpoolP256r1 and AES-128, as announced in
	 * EF.CardAccess: MSE:Set AT picks the password, then four GENERAL AUTHENTICATE steps (encrypted
	 * nonce, mapping, key agreement, authentication tokens) start AES secure messaging with SSC 0.
	 */

	public static final String PACE_OID = PACEInfo.ID_PACE_ECDH_GM_AES_CBC_CMAC_128;
	public static final int PACE_PARAMETER_ID = PACEInfo.PARAM_ID_ECP_BRAINPOOL_P256_R1;
	private static final ECParameterSpec PACE_CURVE = ECNamedCurveTable.getParameterSpec("brainpoolP256r1");

	private Map<Integer, byte[]> pacePasswords;
	private SecretKey paceKey;
	private byte[] paceNonce;
	private ECPoint paceGenerator;
	private BigInteger paceSecret;
	private ECPoint paceChipKey;
	private ECPoint paceTerminalKey;
	private SecretKey paceEnc;
	private SecretKey paceMac;

	/**
	 * Also offers PACE (EF.CardAccess, FID 011C, must be among the files and name {@link #PACE_OID}
	 * with {@link #PACE_PARAMETER_ID}).
	 *
	 * @param passwords the password of each key reference (1 MRZ: SHA-1 of the MRZ key fields; 2
	 *            CAN: its digits)
	 */
	public StandInChip withPace(Map<Integer, byte[]> passwords) {
		pacePasswords = passwords;
		return this;
	}

	private byte[] pace(CommandAPDU apdu) throws Exception {
		byte[] data = apdu.getData();
		if (apdu.getINS() == 0x22) {
			byte[] password = null;
			boolean protocol = false;
			TLVInputStream in = new TLVInputStream(new java.io.ByteArrayInputStream(data));
			while (in.available() > 0) {
				int tag = in.readTag();
				in.readLength();
				byte[] value = in.readValue();
				if (tag == 0x80) {
					protocol = Arrays.equals(TLVUtil.wrapDO(0x80, value), Util.toOIDBytes(PACE_OID));
				} else if (tag == 0x83 && value.length == 1) {
					password = pacePasswords.get((int) value[0]);
				}
			}
			if (!protocol || password == null) {
				paceKey = null;
				return sw(0x6A80);
			}
			paceKey = Util.deriveKey(password, "AES", 128, Util.PACE_MODE);
			return sw(SW_OK);
		}
		byte[] dos = TLVUtil.unwrapDO(0x7C, data);
		if (paceKey == null) {
			return sw(0x6985);
		}
		if (dos.length == 0) {
			paceNonce = new byte[16];
			random.nextBytes(paceNonce);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, paceKey, new IvParameterSpec(new byte[16]));
			return paceResponse(0x80, cipher.doFinal(paceNonce));
		}
		int tag = dos[0] & 0xFF;
		byte[] value = TLVUtil.unwrapDO(tag, dos);
		if (tag == 0x81 && paceNonce != null) {
			// Generic mapping: G~ = s * G + H, H the ECDH point of the mapping keys
			paceSecret = paceScalar();
			ECPoint h = PACE_CURVE.getCurve().decodePoint(value).multiply(paceSecret);
			paceGenerator = PACE_CURVE.getG().multiply(new BigInteger(1, paceNonce)).add(h).normalize();
			paceNonce = null;
			return paceResponse(0x82, PACE_CURVE.getG().multiply(paceSecret).normalize().getEncoded(false));
		} else if (tag == 0x83 && paceGenerator != null) {
			paceSecret = paceScalar();
			paceTerminalKey = PACE_CURVE.getCurve().decodePoint(value);
			paceChipKey = paceGenerator.multiply(paceSecret).normalize();
			byte[] shared = paceTerminalKey.multiply(paceSecret).normalize().getAffineXCoord().getEncoded();
			paceEnc = Util.deriveKey(shared, "AES", 128, Util.ENC_MODE);
			paceMac = Util.deriveKey(shared, "AES", 128, Util.MAC_MODE);
			paceGenerator = null;
			return paceResponse(0x84, paceChipKey.getEncoded(false));
		} else if (tag == 0x85 && paceMac != null) {
			SecretKey enc = paceEnc;
			SecretKey mac = paceMac;
			paceEnc = null;
			paceMac = null;
			paceKey = null;
			if (!Arrays.equals(value, paceToken(mac, paceChipKey))) {
				return sw(0x6300);
			}
			byte[] response = paceResponse(0x86, paceToken(mac, paceTerminalKey));
			ksEnc = enc;
			ksMac = mac;
			ssc = 0;
			return response;
		}
		paceKey = null;
		return sw(0x6985);
	}

	private BigInteger paceScalar() {
		BigInteger n = PACE_CURVE.getN();
		return new BigInteger(n.bitLength(), random).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
	}

	/** The authentication token: CMAC over the public key data object (7F49: OID, 86 point). */
	private static byte[] paceToken(SecretKey mac, ECPoint publicKey) throws Exception {
		byte[] keyObject = TLVUtil.wrapDO(0x7F49, concat(new ASN1ObjectIdentifier(PACE_OID).getEncoded(), TLVUtil.wrapDO(0x86, publicKey.getEncoded(false))));
		return aesMac(mac, keyObject);
	}

	private static byte[] paceResponse(int tag, byte[] value) {
		return concat(TLVUtil.wrapDO(0x7C, TLVUtil.wrapDO(tag, value)), sw(SW_OK));
	}

	/** Secure messaging after PACE: AES blocks, CMAC cut to 8 bytes, IV = E(KSenc, SSC). */
	private int blockSize() {
		return ksEnc != null && "AES".equals(ksEnc.getAlgorithm()) ? 16 : 8;
	}

	private static byte[] aesMac(SecretKey key, byte[] data) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("AESCMAC", Util.getBouncyCastleProvider());
		mac.init(key);
		return Arrays.copyOf(mac.doFinal(data), 8);
	}

	private byte[] aesCipher(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
		Cipher ivCipher = Cipher.getInstance("AES/ECB/NoPadding");
		ivCipher.init(Cipher.ENCRYPT_MODE, key);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, key, new IvParameterSpec(ivCipher.doFinal(ssc())));
		return cipher.doFinal(data);
	}

	private static byte[] sw(int sw) {
		return new byte[] {(byte) (sw >> 8), (byte) sw};
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
