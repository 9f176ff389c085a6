/*
 * Holds the settings for one VIZ capture: which image qualities and contents are demanded
 * (sharpness, no glare, no finger, MRZ, QR code, face image), which of those demands may be
 * relaxed, an MRZValidation level and an allowManualCaptureAfter value. An instance is built
 * through the static of factory or the all-arguments constructor. It can also start empty from the
 * no-argument constructor and be filled by setters. Every field is a nullable wrapper, and equals,
 * hashCode and toString all read all thirteen of them. So null counts as its own value, and two
 * requests match only when every setting matches.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class VIZCaptureRequest implements Serializable {

	/**
	 * Levels of MRZ checking a request can ask for. Each constant is a single instance, which is
	 * why equals can compare this field by reference.
	 */
	public enum MRZValidation {
		NO_VALIDATION, ACCESS_CONTROL, FULL
	}

	/**
	 * Fixed stream identity for Java serialization; changing it makes previously serialized
	 * requests fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5261342L;

	/**
	 * Static factory that passes its thirteen arguments unchanged, in the same order, to the
	 * all-arguments constructor. Ten of them are adjacent Boolean parameters, so swapping two at a
	 * call site still compiles and silently stores them in the wrong fields.
	 */
	public static VIZCaptureRequest of(
		String description,
		Boolean requireSharpImage,
		Boolean requireNoGlareOnDocument,
		Boolean requireNoFingerOnDocument,
		Boolean requireMRZ,
		Boolean requireQRCode,
		Boolean requireFaceImage,
		Boolean allowLoweringQualityRequirements,
		Boolean allowDisregardingFaceImageRequirement,
		Boolean allowDisregardingMRZRequirement,
		Boolean allowDisregardingQRCodeRequirement,
		MRZValidation mrzValidation,
		Long allowManualCaptureAfter
	) {
		return new VIZCaptureRequest(
			description,
			requireSharpImage,
			requireNoGlareOnDocument,
			requireNoFingerOnDocument,
			requireMRZ,
			requireQRCode,
			requireFaceImage,
			allowLoweringQualityRequirements,
			allowDisregardingFaceImageRequirement,
			allowDisregardingMRZRequirement,
			allowDisregardingQRCodeRequirement,
			mrzValidation,
			allowManualCaptureAfter
		);
	}

	/**
	 * Leaves every field null until setters fill it in; two requests built this way and left
	 * untouched are equal and share a hash code.
	 */
	public VIZCaptureRequest() {
	}

	/**
	 * Fields are wrappers rather than primitives, so each can hold null, which equals, hashCode
	 * and toString keep distinct from false or zero.
	 */
	private String description;
	private Boolean requireSharpImage;
	private Boolean requireNoGlareOnDocument;
	private Boolean requireNoFingerOnDocument;
	private Boolean requireMRZ;
	private Boolean requireQRCode;
	private Boolean requireFaceImage;
	private Boolean allowLoweringQualityRequirements;
	private Boolean allowDisregardingFaceImageRequirement;
	private Boolean allowDisregardingMRZRequirement;
	private Boolean allowDisregardingQRCodeRequirement;
	private MRZValidation mrzValidation;
	private Long allowManualCaptureAfter;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing runtime classes rather than using instanceof means an instance of a subclass
		// never equals a plain VIZCaptureRequest, which keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		VIZCaptureRequest other = (VIZCaptureRequest) obj;
		if (allowDisregardingFaceImageRequirement == null) {
			if (other.allowDisregardingFaceImageRequirement != null) {
				return false;
			}
		} else if (!allowDisregardingFaceImageRequirement.equals(other.allowDisregardingFaceImageRequirement)) {
			return false;
		}
		if (allowDisregardingMRZRequirement == null) {
			if (other.allowDisregardingMRZRequirement != null) {
				return false;
			}
		} else if (!allowDisregardingMRZRequirement.equals(other.allowDisregardingMRZRequirement)) {
			return false;
		}
		if (allowDisregardingQRCodeRequirement == null) {
			if (other.allowDisregardingQRCodeRequirement != null) {
				return false;
			}
		} else if (!allowDisregardingQRCodeRequirement.equals(other.allowDisregardingQRCodeRequirement)) {
			return false;
		}
		if (allowLoweringQualityRequirements == null) {
			if (other.allowLoweringQualityRequirements != null) {
				return false;
			}
		} else if (!allowLoweringQualityRequirements.equals(other.allowLoweringQualityRequirements)) {
			return false;
		}
		if (allowManualCaptureAfter == null) {
			if (other.allowManualCaptureAfter != null) {
				return false;
			}
		} else if (!allowManualCaptureAfter.equals(other.allowManualCaptureAfter)) {
			return false;
		}
		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		// Enum constants are singletons, so a reference comparison is exact and also covers null
		// on either side without a separate branch.
		if (mrzValidation != other.mrzValidation) {
			return false;
		}
		if (requireNoFingerOnDocument == null) {
			if (other.requireNoFingerOnDocument != null) {
				return false;
			}
		} else if (!requireNoFingerOnDocument.equals(other.requireNoFingerOnDocument)) {
			return false;
		}
		if (requireNoGlareOnDocument == null) {
			if (other.requireNoGlareOnDocument != null) {
				return false;
			}
		} else if (!requireNoGlareOnDocument.equals(other.requireNoGlareOnDocument)) {
			return false;
		}
		if (requireFaceImage == null) {
			if (other.requireFaceImage != null) {
				return false;
			}
		} else if (!requireFaceImage.equals(other.requireFaceImage)) {
			return false;
		}
		if (requireMRZ == null) {
			if (other.requireMRZ != null) {
				return false;
			}
		} else if (!requireMRZ.equals(other.requireMRZ)) {
			return false;
		}
		if (requireQRCode == null) {
			if (other.requireQRCode != null) {
				return false;
			}
		} else if (!requireQRCode.equals(other.requireQRCode)) {
			return false;
		}
		if (requireSharpImage == null) {
			if (other.requireSharpImage != null) {
				return false;
			}
		} else if (!requireSharpImage.equals(other.requireSharpImage)) {
			return false;
		}
		return true;
	}

	/**
	 * Getters return the wrapper itself. Using a null one directly in an if or a boolean
	 * expression unboxes it and throws NullPointerException, so callers need a null test or
	 * Boolean.TRUE.equals.
	 */
	public Boolean getAllowDisregardingFaceImageRequirement() {
		return allowDisregardingFaceImageRequirement;
	}

	public Boolean getAllowDisregardingMRZRequirement() {
		return allowDisregardingMRZRequirement;
	}

	public Boolean getAllowDisregardingQRCodeRequirement() {
		return allowDisregardingQRCodeRequirement;
	}

	public Boolean getAllowLoweringQualityRequirements() {
		return allowLoweringQualityRequirements;
	}

	public Long getAllowManualCaptureAfter() {
		return allowManualCaptureAfter;
	}

	public String getDescription() {
		return description;
	}

	public MRZValidation getMrzValidation() {
		return mrzValidation;
	}

	public Boolean getRequireFaceImage() {
		return requireFaceImage;
	}

	public Boolean getRequireMRZ() {
		return requireMRZ;
	}

	public Boolean getRequireNoFingerOnDocument() {
		return requireNoFingerOnDocument;
	}

	public Boolean getRequireNoGlareOnDocument() {
		return requireNoGlareOnDocument;
	}

	public Boolean getRequireQRCode() {
		return requireQRCode;
	}

	public Boolean getRequireSharpImage() {
		return requireSharpImage;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((allowDisregardingFaceImageRequirement == null) ? 0 : allowDisregardingFaceImageRequirement.hashCode());
		result = prime * result + ((allowDisregardingMRZRequirement == null) ? 0 : allowDisregardingMRZRequirement.hashCode());
		result = prime * result + ((allowDisregardingQRCodeRequirement == null) ? 0 : allowDisregardingQRCodeRequirement.hashCode());
		result = prime * result + ((allowLoweringQualityRequirements == null) ? 0 : allowLoweringQualityRequirements.hashCode());
		result = prime * result + ((allowManualCaptureAfter == null) ? 0 : allowManualCaptureAfter.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		// Enum hashCode is identity-based, so this term and the whole hash can differ between JVM
		// runs; only in-process hashing should rely on the value.
		result = prime * result + ((mrzValidation == null) ? 0 : mrzValidation.hashCode());
		result = prime * result + ((requireNoFingerOnDocument == null) ? 0 : requireNoFingerOnDocument.hashCode());
		result = prime * result + ((requireNoGlareOnDocument == null) ? 0 : requireNoGlareOnDocument.hashCode());
		result = prime * result + ((requireFaceImage == null) ? 0 : requireFaceImage.hashCode());
		result = prime * result + ((requireMRZ == null) ? 0 : requireMRZ.hashCode());
		result = prime * result + ((requireQRCode == null) ? 0 : requireQRCode.hashCode());
		result = prime * result + ((requireSharpImage == null) ? 0 : requireSharpImage.hashCode());
		return result;
	}

	public void setAllowDisregardingFaceImageRequirement(Boolean allowDisregardingFaceImageRequirement) {
		this.allowDisregardingFaceImageRequirement = allowDisregardingFaceImageRequirement;
	}

	public void setAllowDisregardingMRZRequirement(Boolean allowDisregardingMRZRequirement) {
		this.allowDisregardingMRZRequirement = allowDisregardingMRZRequirement;
	}

	public void setAllowDisregardingQRCodeRequirement(Boolean allowDisregardingQRCodeRequirement) {
		this.allowDisregardingQRCodeRequirement = allowDisregardingQRCodeRequirement;
	}

	public void setAllowLoweringQualityRequirements(Boolean allowLoweringQualityRequirements) {
		this.allowLoweringQualityRequirements = allowLoweringQualityRequirements;
	}

	/**
	 * Accepts any Long, including null and negative values; no range is enforced here.
	 */
	public void setAllowManualCaptureAfter(Long allowManualCaptureAfter) {
		this.allowManualCaptureAfter = allowManualCaptureAfter;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMrzValidation(MRZValidation mrzValidation) {
		this.mrzValidation = mrzValidation;
	}

	public void setRequireFaceImage(Boolean requireFaceImage) {
		this.requireFaceImage = requireFaceImage;
	}

	public void setRequireMRZ(Boolean requireMRZ) {
		this.requireMRZ = requireMRZ;
	}

	public void setRequireNoFingerOnDocument(Boolean requireNoFingerOnDocument) {
		this.requireNoFingerOnDocument = requireNoFingerOnDocument;
	}

	public void setRequireNoGlareOnDocument(Boolean requireNoGlareOnDocument) {
		this.requireNoGlareOnDocument = requireNoGlareOnDocument;
	}

	public void setRequireQRCode(Boolean requireQRCode) {
		this.requireQRCode = requireQRCode;
	}

	public void setRequireSharpImage(Boolean requireSharpImage) {
		this.requireSharpImage = requireSharpImage;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VIZCaptureRequest [description=");
		builder.append(description);
		builder.append(", requireSharpImage=");
		builder.append(requireSharpImage);
		builder.append(", requireNoGlareOnDocument=");
		builder.append(requireNoGlareOnDocument);
		builder.append(", requireNoFingerOnDocument=");
		builder.append(requireNoFingerOnDocument);
		builder.append(", requireMRZ=");
		builder.append(requireMRZ);
		builder.append(", requireQRCode=");
		builder.append(requireQRCode);
		builder.append(", requireFaceImage=");
		builder.append(requireFaceImage);
		builder.append(", allowLoweringQualityRequirements=");
		builder.append(allowLoweringQualityRequirements);
		builder.append(", allowDisregardingFaceImageRequirement=");
		builder.append(allowDisregardingFaceImageRequirement);
		builder.append(", allowDisregardingMRZRequirement=");
		builder.append(allowDisregardingMRZRequirement);
		builder.append(", allowDisregardingQRCodeRequirement=");
		builder.append(allowDisregardingQRCodeRequirement);
		builder.append(", mrzValidation=");
		builder.append(mrzValidation);
		builder.append(", allowManualCaptureAfter=");
		builder.append(allowManualCaptureAfter);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Assigns each argument to the field of the same name with no checks, so null is accepted for
	 * every parameter.
	 */
	public VIZCaptureRequest(
		String description,
		Boolean requireSharpImage,
		Boolean requireNoGlareOnDocument,
		Boolean requireNoFingerOnDocument,
		Boolean requireMRZ,
		Boolean requireQRCode,
		Boolean requireFaceImage,
		Boolean allowLoweringQualityRequirements,
		Boolean allowDisregardingFaceImageRequirement,
		Boolean allowDisregardingMRZRequirement,
		Boolean allowDisregardingQRCodeRequirement,
		MRZValidation mrzValidation,
		Long allowManualCaptureAfter
	) {
		this.description = description;
		this.requireSharpImage = requireSharpImage;
		this.requireNoGlareOnDocument = requireNoGlareOnDocument;
		this.requireNoFingerOnDocument = requireNoFingerOnDocument;
		this.requireMRZ = requireMRZ;
		this.requireQRCode = requireQRCode;
		this.requireFaceImage = requireFaceImage;
		this.allowLoweringQualityRequirements = allowLoweringQualityRequirements;
		this.allowDisregardingFaceImageRequirement = allowDisregardingFaceImageRequirement;
		this.allowDisregardingMRZRequirement = allowDisregardingMRZRequirement;
		this.allowDisregardingQRCodeRequirement = allowDisregardingQRCodeRequirement;
		this.mrzValidation = mrzValidation;
		this.allowManualCaptureAfter = allowManualCaptureAfter;
	}

}
