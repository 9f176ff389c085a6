package com.jalvolia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): the engine's settings store.
 */
public final class EngineSettings {
    static final Map<String, Object> settings = new HashMap<>();
    static boolean retryOfSameSide;

    /** Clears the settings. */
    public static void clear() {
        settings.clear();
    }

    /** Stores the device description. */
    public static void setDevice(Object device) {
        settings.put("device", device);
    }

    public static void put(String key, int value) {
        settings.put(key, value);
    }

    public static void setRetryOfSameSide(boolean sameSide) {
        retryOfSameSide = sameSide;
    }
}
