package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A data group's hash as stored in the SOD, and as computed from the bytes read.
 */
public class HashMatchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] storedHash;

	private final byte[] computedHash;

	public HashMatchResult(byte[] storedHash, byte[] computedHash) {
		this.storedHash = storedHash;
		this.computedHash = computedHash;
	}

	public byte[] getComputedHash() {
		return computedHash;
	}

	public byte[] getStoredHash() {
		return storedHash;
	}

	/**
	 * True only when both hashes are known and equal.
	 */
	public boolean isMatch() {
		return storedHash != null && computedHash != null && Arrays.equals(storedHash, computedHash);
	}
}
