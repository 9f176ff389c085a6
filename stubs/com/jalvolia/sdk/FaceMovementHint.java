package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): what the user should do with the face. */
public enum FaceMovementHint {
    MOVE_FACE_CLOSER, MOVE_FACE_EVEN_CLOSER, FRAME_YOUR_FACE, HOLD_STEADY
}
