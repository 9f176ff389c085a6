package app.verification;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.CommandAPDU;
import org.jmrtd.Util;

public class BlindedCaParameters {
	public static final Logger LOG = Logger.getLogger("nl.galtatia.mrtd");

	public BigInteger keyId;

	public String oid;

	public PublicKey ephemeralPublicKey;

	public CommandAPDU challenge;


	/**
	 * Stores the values exactly as given, with no decoding.
	 */
	public BlindedCaParameters(BigInteger keyId, String oid, PublicKey ephemeralPublicKey, CommandAPDU challenge) {
		this.keyId = keyId;
		this.oid = oid;
		this.ephemeralPublicKey = ephemeralPublicKey;
		this.challenge = challenge;
	}


	@Override
	public String toString() {
		return new StringBuilder()
				.append("BlindedCAParameters [")
				.append("keyId: ").append(keyId).append(", ")
				.append("oid: ").append(oid).append(", ")
				.append("ephemeralPublicKey: ").append(ephemeralPublicKey).append(", ")
				.append("challenge: ").append(challenge)
				.append("]")
				.toString();
	}


	/**
	 * Builds the parameters from encoded values. The ephemeral public key is
	 * decoded from its X.509 encoding and left null when it cannot be decoded.
	 */
	public BlindedCaParameters(BigInteger keyId, String oid, byte[] ephemeralPublicKey, byte[] challenge) {
		// A missing factory is only logged. The constructor still finishes with the public key
		// null.
		KeyFactory keyFactory = null;
		try {
			// Without the key factory the public key is left null
			keyFactory = KeyFactory.getInstance("X.509", Util.getBouncyCastleProvider());
		} catch (NoSuchAlgorithmException e) {
			LOG.log(Level.SEVERE, "Unable get X.509 deserializer", e);
		}

		// Set the easy things
		this.keyId = keyId;
		this.oid = oid;

		// Try to deserialize the key if possible, otherwise just put a null in its place
		try {
			// Only InvalidKeySpecException is caught. If a factory exists and the byte array is
			// null, the spec constructor throws NullPointerException out of this constructor.
			this.ephemeralPublicKey = keyFactory != null ? keyFactory.generatePublic(new X509EncodedKeySpec(ephemeralPublicKey)) : null;
		} catch (InvalidKeySpecException e) {
			LOG.log(Level.WARNING, "Unable deserialize ephemeralPublicKey", e);
			this.ephemeralPublicKey = null;
		}

		// The challenge is wrapped whatever became of the public key.
		this.challenge = new CommandAPDU(challenge);
	}
}
