/*
 * Records one active authentication exchange: the configuration used, the challenge sent and the
 * response returned. The constructor copies both arrays, so the caller's arrays are not shared.
 * getChallenge returns a fresh copy on each call, while getResponse returns the stored array
 * itself. Equality and hashing combine the config with the contents of both arrays.
 */
package nl.galtatia.mrtd.model;

import app.util2.HexUtil;

import java.io.Serializable;
import java.util.Arrays;

public class ActiveAuthenticationResult implements Serializable {

	private static final long serialVersionUID = 7107642987735114426L;

	private AAConfig aaConfig;

	private byte[] challenge;

	private byte[] response;

	public ActiveAuthenticationResult(AAConfig aaConfig, byte[] challenge, byte[] response) {
		this.aaConfig = aaConfig;
		// Each array is copied on the way in, and a null argument stays null, so a missing
		// challenge or response is kept as null.
		if (challenge == null) {
			this.challenge = null;
		} else {
			this.challenge = new byte[challenge.length];
			System.arraycopy(challenge, 0, this.challenge, 0, challenge.length);
		}
		if (response == null) {
			this.response = null;
		} else {
			this.response = new byte[response.length];
			System.arraycopy(response, 0, this.response, 0, response.length);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		ActiveAuthenticationResult other = (ActiveAuthenticationResult) obj;
		// A null config matches only another null config; otherwise AAConfig.equals decides before
		// the arrays are checked.
		if (aaConfig == null && other.aaConfig != null) {
			return false;
		}
		if (aaConfig != null && !aaConfig.equals(other.aaConfig)) {
			return false;
		}
		// Both arrays must match by content; two null arrays count as equal.
		if (Arrays.equals(challenge, other.challenge)
				&& Arrays.equals(response, other.response)) {
			return true;
		}
		return false;
	}

	public AAConfig getAAConfig() {
		return aaConfig;
	}

	public byte[] getChallenge() {
		if (challenge == null) {
			return null;
		}
		byte[] result = new byte[challenge.length];
		System.arraycopy(challenge, 0, result, 0, challenge.length);
		return result;
	}

	public byte[] getResponse() {
		// Unlike getChallenge, this returns the stored array without copying, so a caller that
		// writes to it changes this object's equality and hash.
		return response;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((aaConfig == null) ? 0 : aaConfig.hashCode());
		result = prime * result + Arrays.hashCode(challenge);
		result = prime * result + Arrays.hashCode(response);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActiveAuthenticationResult [");
		builder.append("aaConfig=" + aaConfig);
		builder.append(", challenge=" + HexUtil.toHex(challenge));
		builder.append(", response=" + HexUtil.toHex(response));
		builder.append("]");
		return builder.toString();
	}

}
