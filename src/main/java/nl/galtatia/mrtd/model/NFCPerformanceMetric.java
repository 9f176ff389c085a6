/*
 * An immutable record of the APDU traffic and timing of one read phase, built through the Lombok
 * factory of(...), which takes its arguments in field order.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * APDU traffic and duration of one read phase.
 */
@Value
@AllArgsConstructor(staticName = "of")
public class NFCPerformanceMetric implements Serializable {

    private static final long serialVersionUID = 1L;

    int apduEventCount;

    int bytesReceived;

    int bytesSent;

    int duration;

    int maxCommandAPDUSize;

    int maxResponseAPDUSize;

    String readerStatus;
}
