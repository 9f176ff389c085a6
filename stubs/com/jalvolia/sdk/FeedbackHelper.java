package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): shows a hint to the user. */
public final class FeedbackHelper {
    public enum FeedbackMessage {
        GET_READY_PRESS_BUTTON_TAPPING("Press the button when you are ready"),
        FACE_CAPTURE_UNZOOMED_FRAME_YOUR_FACE_TAPPING("Frame your face in the oval"),
        FACE_CAPTURE_ZOOMED_PLEASE_FRAME_YOUR_FACE_TAPPING("Please frame your face"),
        FACE_CAPTURE_ZOOMED_MOVE_CLOSER_TAPPING("Move closer"),
        FACE_CAPTURE_FRAME_YOUR_FACE_DELAYED("Frame your face");

        public final String text;

        FeedbackMessage(String text) {
            this.text = text;
        }
    }

    public static void showFeedback(JalvoLiaSessionActivityImpl activity, FeedbackMessage message) {
        activity.subtitleText.setText(message.text);
    }
}
