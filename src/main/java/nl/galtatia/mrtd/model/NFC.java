/*
 * Collects measurements of one chip reading session as a Lombok @Data bean, so every field gets a
 * generated getter and setter. The four lists start empty. The boxed timings and type flags stay
 * null until set, so null can be told apart from zero or false.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Measurements of the chip reading: timings, tag technologies, performance per read phase and
 * status codes.
 */
@Data
public class NFC implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long findTime;

    private Long readTime;

    private Boolean NFCTypeA;

    private Boolean NFCTypeB;

    private int readAttempts;

    private boolean extendedLengthFallbackTriggered;

    private List<Long> tagFoundTimestamps = new ArrayList<>();

    private List<Long> tagLostTimestamps = new ArrayList<>();

    private List<String> tagTechnology = new ArrayList<>();

    private List<NFCAttempt> attempts = new ArrayList<>();

    private NFCPerformanceMetrics nfcPerformanceMetrics;

    private NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts;
}
