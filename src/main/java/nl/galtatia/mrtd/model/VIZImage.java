/*
 * Bundles one VIZ page: its description, capture mode, quality criteria, features, image, and a
 * VIZOCRSession and VIZQRCodeSession. copy() builds a new instance that calls copy() on each
 * nested object except the capture mode and the image, which it passes on as they are. equals and
 * hashCode cover all seven fields through java.util.Objects, so nested types need their own equals
 * and hashCode for comparison by value.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

public class VIZImage implements Serializable {

	/**
	 * Serializing an instance also requires every non-null nested field's type to be Serializable,
	 * or writing it fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private String description;
	private CaptureMode captureMode;
	private QualityCriteria qualityCriteria;
	private Features features;
	private Image image;
	private VIZOCRSession vizOCRSession;
	private VIZQRCodeSession vizQRCodeSession;

	public VIZImage(String description,
			final CaptureMode captureMode,
			final QualityCriteria qualityCriteria,
			final Features features,
			final Image image,
			final VIZOCRSession vizOCRSession,
			final VIZQRCodeSession vizQRCodeSession) {
		this.description = description;
		this.captureMode = captureMode;
		this.qualityCriteria = qualityCriteria;
		this.features = features;
		this.image = image;
		this.vizOCRSession = vizOCRSession;
		this.vizQRCodeSession = vizQRCodeSession;
	}

	/**
	 * The ternaries keep null fields null instead of calling copy() on them. The image expression
	 * yields the same reference in both branches, so the original and the copy share one Image,
	 * and changes made through it show in both.
	 */
	public VIZImage copy() {
		final VIZImage copy = new VIZImage(
				getDescription(),
				captureMode,
				this.qualityCriteria == null ? null : this.qualityCriteria.copy(),
				this.features == null ? null : this.features.copy(),
				this.image == null ? null : this.image,
				this.vizOCRSession == null ? null : this.vizOCRSession.copy(),
				this.vizQRCodeSession == null ? null : this.vizQRCodeSession.copy()
		);

		return copy;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The getClass comparison means an instance of a subclass never equals a plain VIZImage.
		if (o == null || getClass() != o.getClass()) return false;
		final VIZImage vizImage = (VIZImage) o;
		return Objects.equals(description, vizImage.description)
				&& captureMode == vizImage.captureMode
				&& Objects.equals(qualityCriteria, vizImage.qualityCriteria)
				&& Objects.equals(features, vizImage.features)
				&& Objects.equals(image, vizImage.image)
				&& Objects.equals(vizOCRSession, vizImage.vizOCRSession)
				&& Objects.equals(vizQRCodeSession, vizImage.vizQRCodeSession);
	}

	public CaptureMode getCaptureMode() {
		return captureMode;
	}

	public String getDescription() {
		return description;
	}

	public Features getFeatures() {
		return features;
	}

	public Image getImage() {
		return image;
	}

	public QualityCriteria getQualityCriteria() {
		return qualityCriteria;
	}

	public VIZOCRSession getVIZOCRSession() {
		return vizOCRSession;
	}

	public VIZQRCodeSession getVIZQRCodeSession() {
		return vizQRCodeSession;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes the seven fields into an array and counts null as 0, matching how
		// Objects.equals above treats null.
		return Objects.hash(description, captureMode, qualityCriteria, features, image, vizOCRSession, vizQRCodeSession);
	}

	public void setCaptureMode(CaptureMode captureMode) {
		this.captureMode = captureMode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFeatures(Features features) {
		this.features = features;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setQualityCriteria(QualityCriteria qualityCriteria) {
		this.qualityCriteria = qualityCriteria;
	}

	public void setVIZOCRSession(VIZOCRSession vizOCRSession) {
		this.vizOCRSession = vizOCRSession;
	}

	public void setVIZQRCodeSession(VIZQRCodeSession vizQRCodeSession) {
		this.vizQRCodeSession = vizQRCodeSession;
	}

	@Override
	public String toString() {
		return "VIZImage{" +
				", description='" + description + '\'' +
				", captureMode=" + captureMode +
				", qualityCriteria=" + qualityCriteria +
				", features=" + features +
				", image=" + image +
				", vizOCRSession=" + vizOCRSession +
				", vizQRCodeSession=" + vizQRCodeSession +
				'}';
	}
}
