/*
 * Records the OCR settings of an MRZ scan as a Lombok @Data bean, and each boxed field stays null
 * until it is set.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * The OCR settings used for the MRZ scan.
 */
@Data
public class OCRConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<Dimension> allowedSizes;

    private Boolean defaultCorrectnessCriterionUsed;

    private Integer diligence;

    private String focusMode;

    private String scaleMode;
}
