/*
 * Gives tap feedback on the session screen. On each finger lift it checks for fragments in the
 * order "PreEnroll", "RetryZoom", then "Zoom", and uses only the first one present. It then
 * chooses a message from that fragment's ready button state or from the current distance and face
 * movement hint. Every touch event is consumed.
 */
package com.jalvolia.sdk;

import android.view.MotionEvent;
import android.view.View;

public final class SessionTouchListener implements View.OnTouchListener {
    private JalvoLiaSessionActivityImpl activity;

    public SessionTouchListener(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP gives feedback, so one tap shows at most one message instead of one per
        // down and move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.activity.getFragmentManager().findFragmentByTag("PreEnroll") != null) {
                View readyButton = ((PreEnrollFragment)this.activity.getFragmentManager().findFragmentByTag("PreEnroll")).readyButton;
                // A missing button or disabled tapping suppresses feedback but still consumes the
                // event.
                if (readyButton == null || SessionFlags.tapDisabled) {
                    return true;
                }
                // An enabled ready button gets the press-button hint; a disabled one gets the
                // unzoomed frame-your-face hint.
                if (readyButton.isEnabled()) {
                    FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.GET_READY_PRESS_BUTTON_TAPPING);
                } else {
                    FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_UNZOOMED_FRAME_YOUR_FACE_TAPPING);
                }
            } else if (this.activity.getFragmentManager().findFragmentByTag("RetryZoom") != null) {
                // The "RetryZoom" fragment is read through the PreEnrollFragment type to reach its
                // ready button, and feedback is skipped while a retry is pending.
                View readyButton = ((PreEnrollFragment)this.activity.getFragmentManager().findFragmentByTag("RetryZoom")).readyButton;
                if (readyButton == null || SessionState.retryPending) {
                    return true;
                }
                if (readyButton.isEnabled()) {
                    FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.GET_READY_PRESS_BUTTON_TAPPING);
                } else {
                    FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_UNZOOMED_FRAME_YOUR_FACE_TAPPING);
                }
            } else if (this.activity.getFragmentManager().findFragmentByTag("Zoom") != null) {
                // Before ZOOM_SESSION_STARTED, only the FRAME_YOUR_FACE frame status gets
                // feedback; other statuses stay silent.
                if (activity.processingState != JalvoLiaSessionActivityImpl.PhoenixProcessingState.ZOOM_SESSION_STARTED) {
                    if (((ZoomFragment)activity.getFragmentManager().findFragmentByTag("Zoom")).getFrameStatus() ==
                            ZoomFrameStatus.FRAME_YOUR_FACE) {
                        FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_ZOOMED_PLEASE_FRAME_YOUR_FACE_TAPPING);
                    }
                } else if (ZoomSessionManager.getZoomDistance() == ZoomDistance.ZOOM_CLOSE) {
                    // At ZOOM_CLOSE, a move-closer or move-even-closer hint gets the move-closer
                    // message, HOLD_STEADY gets nothing, and any other hint gets the zoomed
                    // frame-your-face message.
                    if (ZoomSessionManager.getFaceMovementHint() == FaceMovementHint.MOVE_FACE_CLOSER ||
                            ZoomSessionManager.getFaceMovementHint() == FaceMovementHint.MOVE_FACE_EVEN_CLOSER) {
                        FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_ZOOMED_MOVE_CLOSER_TAPPING);
                    } else if (ZoomSessionManager.getFaceMovementHint() != FaceMovementHint.HOLD_STEADY) {
                        FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_ZOOMED_PLEASE_FRAME_YOUR_FACE_TAPPING);
                    }
                } else if (ZoomSessionManager.getZoomDistance() == ZoomDistance.ZOOM_FAR) {
                    // At ZOOM_FAR, any hint except HOLD_STEADY gets the unzoomed frame message;
                    // any other distance gives no feedback.
                    if (ZoomSessionManager.getFaceMovementHint() != FaceMovementHint.HOLD_STEADY) {
                        FeedbackHelper.showFeedback(this.activity, FeedbackHelper.FeedbackMessage.FACE_CAPTURE_UNZOOMED_FRAME_YOUR_FACE_TAPPING);
                    }
                }
            }
        }

        // Returning true consumes every touch, so the view's own onTouchEvent never sees it.
        return true;
    }
}
