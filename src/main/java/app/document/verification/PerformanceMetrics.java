/*
 * Groups four PerformanceMetric entries, one each for access control, LDS buffering, verification
 * and document. Each starts null and is filled by a Lombok setter; no getters are declared, and
 * equality compares all four.
 */
package app.document.verification;

import java.io.Serializable;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class PerformanceMetrics implements Serializable {

    private static final long serialVersionUID = 156973L;

    private PerformanceMetric accessControl;

    private PerformanceMetric ldsBuffering;

    private PerformanceMetric verification;

    private PerformanceMetric document;

    public String toString() {
        return "NFCPerformanceMetrics(accessControl=" + this.accessControl + ", ldsBuffering=" + this.ldsBuffering + ", verification=" + this.verification + ", document=" + this.document + ")";
    }
}
