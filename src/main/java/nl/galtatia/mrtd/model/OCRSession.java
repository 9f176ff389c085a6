/*
 * Holds the MRZ type, text and image of an MRZ OCR result. There are no setters, so the fields do
 * not change after construction. The static withMRZ passes the type and text through
 * VIZOCRSession.withMRZ and keeps what that returns, so any check made there applies here; the
 * public constructor skips that step. equals and hashCode cover all three fields, while toString
 * leaves out the image.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Result of the MRZ OCR: the MRZ type, its text and the image it was read from.
 */
public class OCRSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private MRZType mrzType;
    private String mrz;
    private Image mrzImage;

    public OCRSession() {
    }

    public OCRSession(MRZType type, String mrz, Image mrzImage) {
        this.mrzType = type;
        this.mrz = mrz;
        this.mrzImage = mrzImage;
    }

    /**
     * Stores the OCR result after checking it, as {@link VIZOCRSession#withMRZ} does.
     */
    public static OCRSession withMRZ(MRZType type, String mrz, Image mrzImage) {
        VIZOCRSession checked = VIZOCRSession.withMRZ(type, mrz);
        return new OCRSession(checked.getMrzType(), checked.getMRZ(), mrzImage);
    }

    public OCRSession copy() {
        // Copies only the references, so the copy shares the same Image object.
        return new OCRSession(mrzType, mrz, mrzImage);
    }

    public String getMRZ() {
        return mrz;
    }

    public Image getMRZImage() {
        return mrzImage;
    }

    public MRZType getMRZType() {
        return mrzType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        OCRSession other = (OCRSession) obj;
        return mrzType == other.mrzType && java.util.Objects.equals(mrz, other.mrz)
                && java.util.Objects.equals(mrzImage, other.mrzImage);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mrzType, mrz, mrzImage);
    }

    @Override
    public String toString() {
        return "OCRSession [mrzType=" + mrzType + ", MRZ=" + mrz + "]";
    }
}
