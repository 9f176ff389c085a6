/*
 * Serializable value holder for the displayed signature data group, compared, hashed and printed
 * by its two fields.
 */
package icao.datagroup;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable model of the displayed signature data group (DG7).
 */
public class DisplayedSignatureFile implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 610470L;

	/**
	 * Boxed, so it may be null; equals and hashCode treat two nulls as equal.
	 */
	private Boolean handwrittenSignaturePresent;

	/** The images. */
	private List<?> images;

	/**
	 * @param handwrittenSignaturePresent the handwrittenSignaturePresent to set
	 */
	public void setHandwrittenSignaturePresent(Boolean handwrittenSignaturePresent) {
		this.handwrittenSignaturePresent = handwrittenSignaturePresent;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// The instanceof test lets a subclass instance compare equal to a base instance that has
		// the same fields.
		if (!(o instanceof DisplayedSignatureFile)) return false;
		DisplayedSignatureFile other = (DisplayedSignatureFile) o;
		Object this$handwrittenSignaturePresent = this.handwrittenSignaturePresent;
		Object other$handwrittenSignaturePresent = other.handwrittenSignaturePresent;
		if (this$handwrittenSignaturePresent == null ? other$handwrittenSignaturePresent != null : !this$handwrittenSignaturePresent.equals(other$handwrittenSignaturePresent)) return false;
		Object this$images = this.images;
		Object other$images = other.images;
		// Images are compared with the list's own equals, element by element in order.
		if (this$images == null ? other$images != null : !this$images.equals(other$images)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		Object $handwrittenSignaturePresent = this.handwrittenSignaturePresent;
		// A null field adds 43, and each step multiplies by 59. With both fields null the hash is
		// (1*59+43)*59+43 = 6061.
		result = result * 59 + ($handwrittenSignaturePresent == null ? 43 : $handwrittenSignaturePresent.hashCode());
		Object $images = this.images;
		result = result * 59 + ($images == null ? 43 : $images.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ICAODG7(handwrittenSignaturePresent=" + this.handwrittenSignaturePresent +
				", images=" + this.images + ")";
	}
}
