/*
 * Groups status code counts into four lists, one per read phase, the same phases as in
 * NFCPerformanceMetrics. The lists are final and start empty, and Lombok @Getter exposes the live
 * lists with no setters, so they are filled by adding to what a getter returns.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Status code counts per read phase.
 */
@Getter
public class NFCCommunicationStatusCodeCounts implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<NFCCommunicationStatusCodeCount> accessControl = new ArrayList<>();

    private final List<NFCCommunicationStatusCodeCount> ldsBuffering = new ArrayList<>();

    private final List<NFCCommunicationStatusCodeCount> verification = new ArrayList<>();

    private final List<NFCCommunicationStatusCodeCount> document = new ArrayList<>();
}
