package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): spoken guidance setting. */
public class JalvoLiaVocalGuidanceCustomization {
    public enum VocalGuidanceMode { NO_VOCAL_GUIDANCE, MINIMAL_VOCAL_GUIDANCE, FULL_VOCAL_GUIDANCE }

    public VocalGuidanceMode mode = VocalGuidanceMode.MINIMAL_VOCAL_GUIDANCE;
}
