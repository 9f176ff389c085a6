/*
 * Records the outcome of one capture: the name of the page capture configuration used, two Long
 * values for when the document was first seen and when it was captured, and an Integer count of
 * full-res attempts. It is built through the static of factory, through the four-argument
 * constructor, or empty through the no-argument constructor plus setters. All four fields take
 * part in equals, hashCode and toString.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class VIZCaptureResult implements Serializable {

	/**
	 * Same number as in VIZCaptureRequest. Serialization checks each class's identity separately,
	 * so sharing the value links nothing.
	 */
	private static final long serialVersionUID = 5261342L;

	/**
	 * Forwards the arguments to the constructor in the same order: name, first-seen value,
	 * captured value, attempts. The two Long parameters are adjacent, so swapping them at a call
	 * site compiles but stores each in the other's field.
	 */
	public static VIZCaptureResult of(
		String pageCaptureConfigurationName,
		Long documentFirstSeenAfter,
		Long documentCapturedAfter,
		Integer numberOfFullResAttempts
	) {
		return new VIZCaptureResult(
			pageCaptureConfigurationName,
			documentFirstSeenAfter,
			documentCapturedAfter,
			numberOfFullResAttempts
		);

	}

	/**
	 * Leaves all four fields null for setters to fill.
	 */
	public VIZCaptureResult() {
	}

	private String pageCaptureConfigurationName;
	private Long documentFirstSeenAfter;
	private Long documentCapturedAfter;
	private Integer numberOfFullResAttempts;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		VIZCaptureResult other = (VIZCaptureResult) obj;
		if (documentCapturedAfter == null) {
			if (other.documentCapturedAfter != null) {
				return false;
			}
		} else if (!documentCapturedAfter.equals(other.documentCapturedAfter)) {
			return false;
		}
		if (documentFirstSeenAfter == null) {
			if (other.documentFirstSeenAfter != null) {
				return false;
			}
		} else if (!documentFirstSeenAfter.equals(other.documentFirstSeenAfter)) {
			return false;
		}
		if (numberOfFullResAttempts == null) {
			if (other.numberOfFullResAttempts != null) {
				return false;
			}
		} else if (!numberOfFullResAttempts.equals(other.numberOfFullResAttempts)) {
			return false;
		}
		if (pageCaptureConfigurationName == null) {
			if (other.pageCaptureConfigurationName != null) {
				return false;
			}
		} else if (!pageCaptureConfigurationName.equals(other.pageCaptureConfigurationName)) {
			return false;
		}
		return true;
	}

	public Long getDocumentCapturedAfter() {
		return documentCapturedAfter;
	}

	public Long getDocumentFirstSeenAfter() {
		return documentFirstSeenAfter;
	}

	public Integer getNumberOfFullResAttempts() {
		return numberOfFullResAttempts;
	}

	public String getPageCaptureConfigurationName() {
		return pageCaptureConfigurationName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((documentCapturedAfter == null) ? 0 : documentCapturedAfter.hashCode());
		result = prime * result + ((documentFirstSeenAfter == null) ? 0 : documentFirstSeenAfter.hashCode());
		result = prime * result + ((numberOfFullResAttempts == null) ? 0 : numberOfFullResAttempts.hashCode());
		result = prime * result + ((pageCaptureConfigurationName == null) ? 0 : pageCaptureConfigurationName.hashCode());
		return result;
	}

	public void setDocumentCapturedAfter(Long documentCapturedAfter) {
		this.documentCapturedAfter = documentCapturedAfter;
	}

	public void setDocumentFirstSeenAfter(Long documentFirstSeenAfter) {
		this.documentFirstSeenAfter = documentFirstSeenAfter;
	}

	public void setNumberOfFullResAttempts(Integer numberOfFullResAttempts) {
		this.numberOfFullResAttempts = numberOfFullResAttempts;
	}

	public void setPageCaptureConfigurationName(String pageCaptureConfigurationName) {
		this.pageCaptureConfigurationName = pageCaptureConfigurationName;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VIZCaptureResult [documentCapturedAfter=");
		builder.append(documentCapturedAfter);
		builder.append(", documentFirstSeenAfter=");
		builder.append(documentFirstSeenAfter);
		builder.append(", numberOfFullResAttempts=");
		builder.append(numberOfFullResAttempts);
		builder.append(", pageCaptureConfigurationName=");
		builder.append(pageCaptureConfigurationName);
		builder.append("]");
		return builder.toString();
	}

	public VIZCaptureResult(
		String pageCaptureConfigurationName,
		Long documentFirstSeenAfter,
		Long documentCapturedAfter,
		Integer numberOfFullResAttempts
	) {
		// Assigns the arguments without checks; any of them may be null.
		this.pageCaptureConfigurationName = pageCaptureConfigurationName;
		this.documentFirstSeenAfter = documentFirstSeenAfter;
		this.documentCapturedAfter = documentCapturedAfter;
		this.numberOfFullResAttempts = numberOfFullResAttempts;
	}

}
