package app.verification;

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

import card.io.transport.apdu.CardChannel;
import card.io.transport.apdu.NetworkUtils;
import mrtd.core.ChipInfo;
import mrtd.core.ProviderNames;
import mrtd.core.protocol.SecureSession;
import mrtd.core.protocol.SessionFactory;
import mrtd.core.security.CaInfo;
import mrtd.core.security.CaPublicKeyInfo;
import mrtd.core.security.SecurityInfoOids;

/**
 * Performs the key agreement step of chip authentication and packages the outcome as
 * BlindedCaParameters.
 */
public class KeyAgreementHelper {

	public final static Provider securityProvider = ProviderNames.provider;
	public static final Logger log = Logger.getLogger("nl.galtatia.reader");

	public ChipInfo chipInfo;

	public CardChannel cardConnection;
	public SecureSession session;


	/**
	 * performKeyAgreement is static and reads none of these fields.
	 */
	public KeyAgreementHelper(CardChannel cardConnection, ChipInfo chipInfo, SecureSession session) {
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
	public static KeyAgreementResult performKeyAgreement(CaInfo caKeyParam, CaPublicKeyInfo params) {
		if (params == null) {
			return null;
		}

		PublicKey usersCA = params.publicKey;
		if (usersCA == null) {
			return null;
		}

		// Without an agreement OID, fall back to the default belonging to the public key's OID
		String agreeOid = caKeyParam == null ? null : caKeyParam.oid;
		String providedOid = params.oid;
		// The fallback applies only when no agreement OID was given. If the public key OID matches
		// neither constant, agreeOid stays null and the algorithm check below decides.
		if (agreeOid == null && SecurityInfoOids.PRIMARY_PUBLIC_KEY_OID.equals(providedOid)) {
			agreeOid = SecurityInfoOids.PRIMARY_AGREEMENT_OID;
		} else if (agreeOid == null && SecurityInfoOids.SECONDARY_PUBLIC_KEY_OID.equals(providedOid)) {
			agreeOid = SecurityInfoOids.SECONDARY_AGREEMENT_OID;
		}

		String ourAlg = CaInfo.toKeyAgreementAlgorithm(agreeOid);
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
			keyAgreement = KeyAgreement.getInstance(ourAlg, SessionFactory.provider);
			keyAgreement.init(privateKey);
			// True marks this as the last phase: a two-party agreement with the chip key as the
			// only peer.
			keyAgreement.doPhase(usersCA, true);

			SecureSession kenc_cipher_96 = SessionFactory.createSession(agreeOid, keyAgreement.generateSecret(), 256, true);

			// The command bytes are fixed and are wrapped with the freshly derived session.
			NetworkUtils challenge = kenc_cipher_96.wrap(new NetworkUtils(0x00, 0xB0, 0x8E, 0x00, 0xC8));

			BigInteger keyId = params.keyId;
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
