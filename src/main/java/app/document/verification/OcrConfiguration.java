/*
 * Serializable holder of OCR settings: allowed DimensionSize values, a flag, a diligence number,
 * and focus and scale mode strings. Lombok generates setters and field-based equality; no getters
 * are declared.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.Arrays;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class OcrConfiguration implements Serializable {

    private static final long serialVersionUID = 546890L;

    private DimensionSize[] allowedSizes;

    private Boolean defaultCorrectnessCriterionUsed;

    private Integer diligence;

    private String focusMode;

    private String scaleMode;

    /**
     * deepToString prints each DimensionSize through its own toString, and prints null for an
     * unset array.
     */
    public String toString() {
        return "OCRConfiguration(allowedSizes=" + Arrays.deepToString(this.allowedSizes) + ", defaultCorrectnessCriterionUsed=" + this.defaultCorrectnessCriterionUsed + ", diligence=" + this.diligence + ", focusMode=" + this.focusMode + ", scaleMode=" + this.scaleMode + ")";
    }
}
