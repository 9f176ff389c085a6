package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): feedback on an ID image. */
public enum IdImageFeedback {
    ID_IMAGE_HOLD_STEADY, ID_IMAGE_FACE_NOT_FOUND, ID_IMAGE_BLURRY
}
