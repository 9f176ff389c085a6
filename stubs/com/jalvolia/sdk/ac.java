package com.jalvolia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it), shrunk name kept: the
 * engine's settings store.
 */
public final class ac {
    static final Map<String, Object> settings = new HashMap<>();
    static boolean retryOfSameSide;

    /** Clears the settings. */
    public static void Code() {
        settings.clear();
    }

    /** Stores the device description. */
    public static void t(Object device) {
        settings.put("device", device);
    }

    public static void w(String key, int value) {
        settings.put(key, value);
    }

    public static void n(boolean sameSide) {
        retryOfSameSide = sameSide;
    }
}
