package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): how far the face is from the camera. */
public enum ZoomDistance {
    ZOOM_FAR, ZOOM_CLOSE
}
