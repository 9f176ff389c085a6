package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The one-line MRZ of a driving licence (ISO 18013): the document identifier, the configuration,
 * the discretionary data and a check digit.
 */
public class EDLMRZInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int LENGTH = 30;

    private final String mrz;

    private EDLMRZInfo(String mrz) {
        this.mrz = mrz;
    }

    /**
     * @throws IllegalArgumentException when the text is not a 30 character MRZ
     */
    public static EDLMRZInfo fromString(String mrz) {
        String line = mrz == null ? null : mrz.replace("\n", "").trim();
        if (line == null || line.length() != LENGTH) {
            throw new IllegalArgumentException("EDL MRZ should be " + LENGTH + " characters long");
        }
        return new EDLMRZInfo(line);
    }

    public String getIdentifier() {
        return mrz.substring(0, 1);
    }

    public String getConfiguration() {
        return mrz.substring(1, 2);
    }

    @Override
    public String toString() {
        return mrz;
    }
}
