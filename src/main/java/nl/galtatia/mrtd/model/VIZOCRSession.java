package nl.galtatia.mrtd.model;

import java.io.Serializable;

public class VIZOCRSession implements Serializable {
    private static final long serialVersionUID = -1L;
    private MRZType mrzType;
    private String mrz;

    public VIZOCRSession() {
    }

    /**
     * Static factory method to store and validate OCR result
     *
     * @param type the mrz type
     * @param mrz  the ocr result
     * @return the session with the result stored
     */
    public static VIZOCRSession withMRZ(MRZType type, String mrz) {
        // Null type or MRZ is rejected before the length check, so hasProperLength never receives
        // null.
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null");
        } else if (mrz == null) {
            throw new IllegalArgumentException("MRZ cannot be null");
        }

        VIZOCRSession session = new VIZOCRSession();
        // Length is checked on the text with every "\n" removed and outer whitespace trimmed,
        // while the stored value keeps its line breaks; e.g. "ABC\nDEF" is measured as six
        // characters.
        if (type.hasProperLength(mrz.replace("\n", "").trim())) {
            session.mrzType = type;
            session.mrz = mrz;
        } else {
            throw new IllegalArgumentException("MRZ type " + type.name() +
                    "Should be " + type.length + " long excluding " + (type.lineCount - 1) + " newlines");
        }
        return session;
    }

    /**
     * Goes through the public constructor, so the copy is not re-validated; both fields are
     * carried over by reference.
     */
    public VIZOCRSession copy() {
        return new VIZOCRSession(getMrzType(), getMRZ());
    }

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
        VIZOCRSession other = (VIZOCRSession) obj;
        if (mrzType == null) {
            if (other.mrzType != null) {
                return false;
            }
        } else if (!mrzType.equals(other.mrzType)) {
            return false;
        }
        if (mrz == null) {
            if (other.mrz != null) {
                return false;
            }
        } else if (!mrz.equals(other.mrz)) {
            return false;
        }
        return true;
    }

    /**
     * @return the resulting MRZ of the session.
     */
    public String getMRZ() {
        return mrz;
    }

    /**
     * @return the mrz type of the session
     */
    public MRZType getMrzType() {
        return mrzType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mrzType == null) ? 0 : mrzType.hashCode());
        result = prime * result + ((mrz == null) ? 0 : mrz.hashCode());
        return result;
    }

    /**
     * Set the MRZResult MRZType to define the size and rules of the MRZ to be scanned.
     *
     * @param mrzType mrz type.
     */
    public void setMrzType(MRZType mrzType) {
        // No check is made that the stored MRZ still fits the new type.
        this.mrzType = mrzType;
    }

    @Override
    public String toString() {
        return "VIZOCRSession [mrzType=" + mrzType + ", MRZ=" + mrz + "]";
    }

    /**
     * Unlike withMRZ, this constructor accepts any values, including null, without a length check.
     */
    public VIZOCRSession(MRZType type, String mrz) {
        this.mrzType = type;
        this.mrz = mrz;
    }
}
