package app.verification;

import net.sf.scuba.smartcards.ISO7816;
import org.jmrtd.PassportService;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import org.jmrtd.Util;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.protocol.EACCAAPDUSender;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;

/**
 * Performs the key agreement step of chip authentication and packages the outcome as
 * BlindedCaParameters.
 */
public class KeyAgreementHelper {

	public final static Provider securityProvider = Util.getBouncyCastleProvider();
	public static final Logger log = Logger.getLogger("nl.galtatia.reader");

	public EACCAAPDUSender chipInfo;

	public CardService cardConnection;
	public SecureMessagingWrapper session;


	/**
	 * performKeyAgreement is static and reads none of these fields.
	 */
	public KeyAgreementHelper(CardService cardConnection, EACCAAPDUSender chipInfo, SecureMessagingWrapper session) {
		this.cardConnection = cardConnection;
		this.chipInfo = chipInfo;
		this.session = session;
	}

	/**
	 * Agrees a secret with the chip's CA public key using a fresh ephemeral key
	 * pair, derives a secure session from it and wraps a fixed command into the
	 * challenge.
	 *
	 * @param caKeyParam the chip authentication info giving the agreement OID, may be null
	 * @param params     the chip's CA public key info
	 * @return the blinded CA parameters with the ephemeral private key, or null when
	 *         no public key is given or the agreement fails
	 */
	public static KeyAgreementResult performKeyAgreement(ChipAuthenticationInfo caKeyParam, ChipAuthenticationPublicKeyInfo params) {
		if (params == null) {
			return null;
		}

		PublicKey usersCA = params.getSubjectPublicKey();
		if (usersCA == null) {
			return null;
		}

		// Without an agreement OID, fall back to the default belonging to the public key's OID
		String agreeOid = caKeyParam == null ? null : caKeyParam.getObjectIdentifier();
		String providedOid = params.getObjectIdentifier();
		// The fallback applies only when no agreement OID was given. If the public key OID matches
		// neither constant, agreeOid stays null and the algorithm check below decides.
		if (agreeOid == null && SecurityInfo.ID_PK_ECDH.equals(providedOid)) {
			agreeOid = SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC;
		} else if (agreeOid == null && SecurityInfo.ID_PK_DH.equals(providedOid)) {
			agreeOid = SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
		}

		String ourAlg = ChipAuthenticationInfo.toKeyAgreementAlgorithm(agreeOid);
		// An unsupported algorithm throws, whereas missing key input returns null.
		if (!"ECDH".equals(ourAlg) && !"DH".equals(ourAlg)) {
			throw new IllegalArgumentException("Unsupported agreement algorithm, expected ECDH or DH, found " + ourAlg);
		}

		// The ephemeral pair must use the chip key's own domain parameters, or the agreement
		// cannot succeed. The cast throws ClassCastException if the key type does not match the
		// algorithm.
		AlgorithmParameterSpec spec = null;
		if ("DH".equals(ourAlg)) {
			spec = ((DHPublicKey) usersCA).getParams();
		} else if ("ECDH".equals(ourAlg)) {
			spec = ((ECPublicKey) usersCA).getParams();
		}

		// Create a keypair. This is our ephemeral key
		KeyPairGenerator keyPairGenerator = null;
		try {
			keyPairGenerator = KeyPairGenerator.getInstance(ourAlg, securityProvider);
		} catch (NoSuchAlgorithmException e) {
			// Setup failures here become IllegalStateException and leave the method. Failures
			// after key generation return null instead.
			throw new IllegalStateException("Cannot create create EC or DH keypair generator", e);
		}

		try {
			keyPairGenerator.initialize(spec);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalStateException("Cannot initialize keypair generator with controlled parameters", e);
		}

		KeyPair pair = keyPairGenerator.generateKeyPair();
		PrivateKey privateKey = pair.getPrivate();
		PublicKey publicKey = pair.getPublic();

		KeyAgreement keyAgreement = null;
		try {
			// Agree a shared secret between our ephemeral private key and the chip's public key
			keyAgreement = KeyAgreement.getInstance(ourAlg, Util.getBouncyCastleProvider());
			keyAgreement.init(privateKey);
			// True marks this as the last phase: a two-party agreement with the chip key as the
			// only peer.
			keyAgreement.doPhase(usersCA, true);

			SecureMessagingWrapper kenc_cipher_96 = EACCAProtocol.restartSecureMessaging(agreeOid, keyAgreement.generateSecret(), PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, true);

			// The command bytes are fixed and are wrapped with the freshly derived session.
			CommandAPDU challenge = kenc_cipher_96.wrap(new CommandAPDU(ISO7816.CLA_ISO7816, ISO7816.INS_READ_BINARY, 0x8E, 0x00, 0xC8));

			BigInteger keyId = params.getKeyId();
			// The public half goes into the parameters. The private half is returned separately
			// for the caller to keep.
			return new KeyAgreementResult(
					new BlindedCaParameters(
							keyId,
							agreeOid,
							publicKey,
							challenge
					),
					privateKey
			);
		} catch (GeneralSecurityException e) {
			log.log(Level.WARNING, "Exception", e);
			return null;
		}

	}

	/**
	 * The blinded CA parameters together with the ephemeral private key used
	 * during the key agreement.
	 */
	public static class KeyAgreementResult {
		public BlindedCaParameters blindedParams;
		public PrivateKey privateKey;

		public KeyAgreementResult(BlindedCaParameters blindedParams, PrivateKey privateKey) {
			this.blindedParams = blindedParams;
			this.privateKey = privateKey;
		}
	}
}
