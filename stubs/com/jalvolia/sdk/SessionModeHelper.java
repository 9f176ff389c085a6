package com.jalvolia.sdk;

import android.content.Context;

/** Stand-in for the outside face-liveness SDK (no package serves it): without a public key the SDK runs in non-production mode. */
public final class SessionModeHelper {
    public static boolean isNonProductionMode(Context context) {
        return JalvoLiaSDK.publicEncryptionKey == null;
    }
}
