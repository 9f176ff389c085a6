package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Data;

/**
 * How the MRZ was captured: by OCR or typed, the scan times and the screen size.
 */
@Data
public class MRZOCR implements Serializable {

    private static final long serialVersionUID = 1L;

    private String documentType;

    private boolean ocrUsed;

    private boolean manualkeyUsed;

    private Dimension screenResolution;

    private long seenLettersScanTime;

    private long totalScanTime;
}
