package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): where the face is, as the camera last saw it. */
public final class ZoomSessionManager {
    static ZoomDistance zoomDistance = ZoomDistance.ZOOM_FAR;
    static FaceMovementHint faceMovementHint = FaceMovementHint.FRAME_YOUR_FACE;

    public static ZoomDistance getZoomDistance() {
        return zoomDistance;
    }

    public static FaceMovementHint getFaceMovementHint() {
        return faceMovementHint;
    }
}
