/*
 * Bundles a public key with the names of a digest algorithm and a signature algorithm. The values
 * are set once in the constructor and only read afterwards. Equality and hashing compare all three
 * fields, treating null fields as equal only to null. toString avoids printing key material: it
 * shows only the key's algorithm name and, for an RSA key, the bit length of its modulus.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Immutable.
 */
public class AAConfig implements Serializable {

	private static final long serialVersionUID = -1813854547075831504L;
	private PublicKey publicKey;
	private String digestAlgorithm;
	private String signatureAlgorithm;

	public AAConfig(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm) {
		super();
		this.publicKey = publicKey;
		this.digestAlgorithm = digestAlgorithm;
		this.signatureAlgorithm = signatureAlgorithm;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AAConfig other = (AAConfig) obj;
		// Each field gets the same null-safe pattern: null matches only null, otherwise the
		// field's own equals decides.
		if (digestAlgorithm == null) {
			if (other.digestAlgorithm != null)
				return false;
		} else if (!digestAlgorithm.equals(other.digestAlgorithm))
			return false;
		if (publicKey == null) {
			if (other.publicKey != null)
				return false;
		} else if (!publicKey.equals(other.publicKey))
			return false;
		if (signatureAlgorithm == null) {
			if (other.signatureAlgorithm != null)
				return false;
		} else if (!signatureAlgorithm.equals(other.signatureAlgorithm))
			return false;
		return true;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The fields are hashed in the same set that equals compares, so equal configs yield equal
		// hashes.
		result = prime * result + ((digestAlgorithm == null) ? 0 : digestAlgorithm.hashCode());
		result = prime * result + ((publicKey == null) ? 0 : publicKey.hashCode());
		result = prime * result + ((signatureAlgorithm == null) ? 0 : signatureAlgorithm.hashCode());
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AAConfig [");
		builder.append("publicKey: ");
		if (publicKey == null) {
			builder.append("null");
		} else {
			// Only the algorithm name of the key is written, not its encoded value.
			builder.append(publicKey.getAlgorithm());
			if (publicKey instanceof RSAPublicKey) {
				RSAPublicKey rsaPublicKey = (RSAPublicKey)publicKey;
				// An RSA key with a 2048-bit modulus, for example, appends " [2048 bit]"; other
				// key types get only their algorithm name.
				builder.append(" [" + rsaPublicKey.getModulus().bitLength() + " bit]");
			} else if (publicKey instanceof ECPublicKey) {
			}
		}
		builder.append(", digestAlgorithm: " + digestAlgorithm);
		builder.append(", signatureAlgorithm: " + signatureAlgorithm);
		builder.append("]");
		return builder.toString();
	}

}
