/*
 * Holds four lists of StatusCodeCount under the same phase names as PerformanceMetrics. Each list
 * starts empty and has only a Lombok getter, so callers fill a list by adding to the one the
 * getter returns; equality compares all four lists.
 */
package app.document.verification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class StatusCodeCounts implements Serializable {

    private static final long serialVersionUID = 564966L;

    private List<StatusCodeCount> accessControl = new ArrayList<>();

    private List<StatusCodeCount> ldsBuffering = new ArrayList<>();

    private List<StatusCodeCount> verification = new ArrayList<>();

    private List<StatusCodeCount> document = new ArrayList<>();

    public String toString() {
        return "NFCCommunicationStatusCodeCounts(accessControl=" + this.accessControl + ", ldsBuffering=" + this.ldsBuffering + ", verification=" + this.verification + ", document=" + this.document + ")";
    }
}
