package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): what a face session produced. */
public class JalvoLiaSessionResult {
    public JalvoLiaSessionStatus status;
    public String sessionId;
    /** Base64 face map made from the captured frame. */
    public String faceMap;

    public JalvoLiaSessionStatus getStatus() {
        return status;
    }
}
