/*
 * Groups three QualityCriterion values, for glare, sharpness and finger, into one mutable,
 * serializable holder whose equality and hashing go field by field and tolerate nulls. Any field
 * may be null; equals, hashCode and toString handle that case, and copy makes a new holder around
 * the same criteria.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class QualityCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	private QualityCriterion noGlare;
	private QualityCriterion sharpImage;
	private QualityCriterion noFinger;

	public QualityCriteria(QualityCriterion noGlare, QualityCriterion sharpImage,
			QualityCriterion noFinger) {
		this.noGlare = noGlare;
		this.sharpImage = sharpImage;
		this.noFinger = noFinger;
	}

	/**
	 * The copy is shallow: both holders point at the same QualityCriterion objects, so calling
	 * setRequired or setResult on a criterion reached through the copy also changes the original.
	 * Only replacing a field through a setter makes the two holders differ.
	 */
	public QualityCriteria copy() {
		return new QualityCriteria(getNoGlare(), getSharpImage(), getNoFinger());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		QualityCriteria qc = (QualityCriteria) obj;
		if (noGlare != null ? !noGlare.equals(qc.noGlare) : qc.noGlare != null) {
			return false;
		}
		if (sharpImage != null ? !sharpImage.equals(qc.sharpImage) : qc.sharpImage != null) {
			return false;
		}
		return noFinger != null ? noFinger.equals(qc.noFinger) : qc.noFinger == null;
	}

	public QualityCriterion getNoFinger() {
		return noFinger;
	}

	public QualityCriterion getNoGlare() {
		return noGlare;
	}

	public QualityCriterion getSharpImage() {
		return sharpImage;
	}

	@Override
	public int hashCode() {
		// A null field counts as 0, so a holder with all three fields null hashes to 0; equal
		// holders give equal hashes because both methods use the same three fields.
		int result = noGlare != null ? noGlare.hashCode() : 0;
		result = 31 * result + (sharpImage != null ? sharpImage.hashCode() : 0);
		result = 31 * result + (noFinger != null ? noFinger.hashCode() : 0);
		return result;
	}

	public void setNoFinger(QualityCriterion noFinger) {
		this.noFinger = noFinger;
	}

	public void setNoGlare(QualityCriterion noGlare) {
		this.noGlare = noGlare;
	}

	public void setSharpImage(QualityCriterion sharpImage) {
		this.sharpImage = sharpImage;
	}

	@Override
	public String toString() {
		return "QualityCriteria[noGlare=" + noGlare + ", sharpImage=" + sharpImage + ", noFinger=" + noFinger
				+ ']';
	}

}
