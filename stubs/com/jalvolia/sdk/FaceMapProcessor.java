package com.jalvolia.sdk;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): what a face session hands
 * its face map to (the app's side of the session).
 */
public interface FaceMapProcessor {
    /**
     * Runs on the session's background task: send the face map on, reporting progress through
     * session.uploadProgress; session.resultMessage is shown on the result screen.
     */
    void processFaceMap(JalvoLiaSessionResult result, JalvoLiaSessionActivityImpl session);

    /** Runs on the UI thread once the session has ended, before it returns to the caller. */
    void onSessionEnd(JalvoLiaSessionStatus status, JalvoLiaIDScanStatus idScanStatus);
}
