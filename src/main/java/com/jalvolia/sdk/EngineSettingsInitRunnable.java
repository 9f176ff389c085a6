package com.jalvolia.sdk;

public final class EngineSettingsInitRunnable implements Runnable {

    @Override
    public final void run() {
        // Uses only static calls on EngineSettings and DeviceDescription, with no activity state.
        EngineSettings.clear();
        EngineSettings.setDevice(DeviceDescription.get());
        EngineSettings.put("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
    }

}
