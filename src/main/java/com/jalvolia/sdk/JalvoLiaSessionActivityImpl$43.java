package com.jalvolia.sdk;

public final class JalvoLiaSessionActivityImpl$43 implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public JalvoLiaSessionActivityImpl$43(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The delayed prompt shows only if ac.Z() still reports ZOOM_FAR when this runs.
        if (ac.Z() == aa.ZOOM_FAR) {
            av.V(this.activity, av.I.FACE_CAPTURE_FRAME_YOUR_FACE_DELAYED);
        }

    }

}
