/*
 * Holds one NFCPerformanceMetric per read phase, and each stays null until it is set through the
 * Lombok setters.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Performance per read phase.
 */
@Data
public class NFCPerformanceMetrics implements Serializable {

    private static final long serialVersionUID = 1L;

    private NFCPerformanceMetric accessControl;

    private NFCPerformanceMetric ldsBuffering;

    private NFCPerformanceMetric verification;

    private NFCPerformanceMetric document;
}
