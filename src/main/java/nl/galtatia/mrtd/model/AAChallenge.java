/*
 * Holds one challenge, tagged with a session id and an expiry time as a long. The constructor
 * stores its own copy of the challenge bytes, and the getter hands out a fresh copy on every call,
 * so no caller can change the bytes held here. Equality and hashing cover all three fields, and
 * toString renders the challenge as hex through HexUtil.
 */
package nl.galtatia.mrtd.model;

import app.util2.HexUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Immutable.
 */
public class AAChallenge implements Serializable {

	private static final long serialVersionUID = -6116334664202219877L;
	
	private final String sessionId;
	private final byte[] challenge;
	private final long expiryTime;

	public AAChallenge(String sessionId, byte[] challenge, long expiryTime) {
		this.sessionId = sessionId;
		if (challenge == null) {
			this.challenge = null;
		} else {
			// The array is copied rather than kept, so later writes to the caller's array do not
			// reach this object; a null challenge stays null.
			this.challenge = new byte[challenge.length];
			System.arraycopy(challenge, 0, this.challenge, 0,
					challenge.length);
		}
		this.expiryTime = expiryTime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AAChallenge other = (AAChallenge) obj;
		// Arrays.equals compares contents, so two distinct arrays with the same bytes match, and
		// two null challenges also match.
		if (!Arrays.equals(challenge, other.challenge))
			return false;
		if (expiryTime != other.expiryTime)
			return false;
		if (sessionId == null) {
			if (other.sessionId != null)
				return false;
		} else if (!sessionId.equals(other.sessionId))
			return false;
		return true;
	}

	public byte[] getChallenge() {
		if (this.challenge == null) {
			return null;
		}
		// Each call allocates a new array, so two calls return equal but not identical arrays.
		byte[] result = new byte[this.challenge.length];
		System.arraycopy(this.challenge, 0, result, 0, this.challenge.length);
		return result;
	}

	public long getExpiryTime() {
		return this.expiryTime;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 13;
		result = prime * result + Arrays.hashCode(challenge);
		// Folds the 64-bit value into an int by XOR-ing its high and low halves; for example,
		// 0x0000000100000002 gives 1 ^ 2 = 3.
		result = prime * result + (int) (expiryTime ^ (expiryTime >>> 32));
		result = prime * result
				+ ((sessionId == null) ? 0 : sessionId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AAChallenge [");
		builder.append("sessionId: " + sessionId);
		builder.append(", challenge: " + HexUtil.toHex(challenge));
		builder.append(", expiryTime: " + expiryTime);
		builder.append("]");
		return builder.toString();
	}

}
