package app.reader.face.liveness.session.processing.flow.core;

/**
 * What a face scan leaves for FaceScanActivity once the face session has returned (request 1002).
 */
public interface FaceScanResult {
}
