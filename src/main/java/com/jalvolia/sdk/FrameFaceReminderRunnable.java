package com.jalvolia.sdk;

public final class FrameFaceReminderRunnable implements Runnable {

    private JalvoLiaSessionActivityImpl activity;

    public FrameFaceReminderRunnable(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The delayed prompt shows only if the zoom distance is still ZOOM_FAR when this runs.
        if (ZoomSessionManager.getZoomDistance() == ZoomDistance.ZOOM_FAR) {
            FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_FRAME_YOUR_FACE_DELAYED);
        }

    }

}
