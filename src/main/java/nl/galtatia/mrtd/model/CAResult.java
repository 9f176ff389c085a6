/*
 * Holds the outcome of chip authentication together with the chip's encrypted answer, to be
 * checked later. Both constructors store the values as given, without checking them.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.protocol.EACCAResult;

/**
 * Chip authentication (EAC-CA) result: the chip's key id, the terminal's (PCD) key pair, the
 * protocol OID and the chip's answer, kept unchecked for later verification.
 */
public class CAResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BigInteger keyId;
	private final PublicKey pcdPublicKey;
	/**
	 * The field is transient, so serialization drops the private key and a deserialized object
	 * returns null from getPcdPrivateKey.
	 */
	private final transient PrivateKey pcdPrivateKey;
	private final String oid;
	private final ResponseAPDU encryptedResponse;

	public CAResult(BigInteger keyId, PublicKey pcdPublicKey, PrivateKey pcdPrivateKey, String oid, ResponseAPDU encryptedResponse) {
		this.keyId = keyId;
		this.pcdPublicKey = pcdPublicKey;
		this.pcdPrivateKey = pcdPrivateKey;
		this.oid = oid;
		this.encryptedResponse = encryptedResponse;
	}

	/**
	 * Takes the key id and the terminal key pair from the jmrtd result, which must not be null.
	 */
	public CAResult(EACCAResult result, String oid, ResponseAPDU encryptedResponse) {
		this(result.getKeyId(), result.getPCDPublicKey(), result.getPCDPrivateKey(), oid, encryptedResponse);
	}

	public ResponseAPDU getEncryptedResponse() {
		return encryptedResponse;
	}

	public BigInteger getKeyId() {
		return keyId;
	}

	public String getOid() {
		return oid;
	}

	public PrivateKey getPcdPrivateKey() {
		return pcdPrivateKey;
	}

	public PublicKey getPcdPublicKey() {
		return pcdPublicKey;
	}
}
