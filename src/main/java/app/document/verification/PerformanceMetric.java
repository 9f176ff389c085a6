/*
 * Immutable, serializable measurement of one phase of an NFC read: APDU event count, bytes
 * received and sent, duration, the largest command and response APDU sizes, and a reader status
 * string. Values come only through the Lombok all-fields constructor, in declaration order, and
 * equality compares every field.
 */
package app.document.verification;

import java.io.Serializable;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@AllArgsConstructor
@EqualsAndHashCode
public class PerformanceMetric implements Serializable {

    private static final long serialVersionUID = 564964L;

    private final int apduEventCount;

    private final int bytesReceived;

    private final int bytesSent;

    private final int duration;

    private final int maxCommandAPDUSize;

    private final int maxResponseAPDUSize;

    private final String readerStatus;

    public String toString() {
        return "NFCPerformanceMetric(apduEventCount=" + this.apduEventCount + ", bytesReceived=" + this.bytesReceived + ", bytesSent=" + this.bytesSent + ", duration=" + this.duration + ", maxCommandAPDUSize=" + this.maxCommandAPDUSize + ", maxResponseAPDUSize=" + this.maxResponseAPDUSize + ", readerStatus=" + this.readerStatus + ")";
    }
}
