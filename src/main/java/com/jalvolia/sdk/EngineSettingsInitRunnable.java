package com.jalvolia.sdk;

public final class EngineSettingsInitRunnable implements Runnable {

    @Override
    public final void run() {
        // Uses only static calls on ac and DeviceDescription, with no activity state.
        ac.Code();
        ac.t(DeviceDescription.get());
        ac.w("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
    }

}
