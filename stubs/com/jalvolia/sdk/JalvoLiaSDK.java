package com.jalvolia.sdk;

import android.content.Context;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): its set-up. initialize takes
 * the device key and the public key that the service hands out and answers through the callback;
 * a session started before a successful set-up ends at once (see JalvoLiaSessionActivityImpl).
 */
public final class JalvoLiaSDK {
    /** The customization the session screens read. */
    public static JalvoLiaCustomization config = new JalvoLiaCustomization();
    public static JalvoLiaCustomization lowLightCustomization;
    public static JalvoLiaCustomization dynamicDimmingCustomization;
    public static JalvoLiaSDKStatus status = JalvoLiaSDKStatus.NEVER_INITIALIZED;
    public static String deviceKeyIdentifier;
    public static String publicEncryptionKey;

    public interface InitializeCallback {
        void onCompletion(boolean success);
    }

    private JalvoLiaSDK() {}

    public static void setCustomization(JalvoLiaCustomization customization) {
        config = customization != null ? customization : new JalvoLiaCustomization();
    }

    public static void setLowLightCustomization(JalvoLiaCustomization customization) {
        lowLightCustomization = customization;
    }

    public static void setDynamicDimmingCustomization(JalvoLiaCustomization customization) {
        dynamicDimmingCustomization = customization;
    }

    /** Both keys must be given; the answer comes on the caller's thread. */
    public static void initialize(Context context, String deviceKey, String publicKey, InitializeCallback callback) {
        boolean ok = deviceKey != null && !deviceKey.isEmpty() && publicKey != null && !publicKey.isEmpty();
        status = ok ? JalvoLiaSDKStatus.INITIALIZED : JalvoLiaSDKStatus.INVALID_DEVICE_KEY_IDENTIFIER;
        deviceKeyIdentifier = ok ? deviceKey : null;
        publicEncryptionKey = ok ? publicKey : null;
        callback.onCompletion(ok);
    }
}
