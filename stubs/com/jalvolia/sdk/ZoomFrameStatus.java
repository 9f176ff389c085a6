package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): whether the face is in the frame. */
public enum ZoomFrameStatus {
    FRAME_YOUR_FACE, FACE_FRAMED
}
