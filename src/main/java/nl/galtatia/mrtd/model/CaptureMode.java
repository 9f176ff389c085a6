/*
 * Names whether capture happens automatically or manually.
 */
package nl.galtatia.mrtd.model;

public enum CaptureMode {
    AUTOMATIC,
    MANUAL
}
