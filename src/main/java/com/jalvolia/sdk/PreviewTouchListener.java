/*
 * Touch listener for the camera preview that passes qualifying presses to the camera object and
 * consumes every event.
 */
package com.jalvolia.sdk;

import android.view.MotionEvent;
import android.view.View;

public final class PreviewTouchListener implements View.OnTouchListener {

    private JalvoLiaSessionActivityImpl activity;

    public PreviewTouchListener(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only an ACTION_DOWN lower than OvalPlacement.top() plus z's height plus 50 px is passed to the object
        // from getCamera().
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() > OvalPlacement.top() + this.activity.z.getHeight() + 50) {
            // Any exception from the reminder or the camera call is caught and dropped, so a
            // failure never leaves this touch handler.
            try {
                if (JalvoLiaSessionActivityImpl.getCamera(this.activity) != null) {
                    // The face reminder is scheduled before the camera receives the event.
                    JalvoLiaSessionActivityImpl.scheduleFrameFaceReminder(this.activity);
                    JalvoLiaSessionActivityImpl.getCamera(this.activity).Z(event, this.activity.A);
                }
            } catch (Exception ignored) {
            }
        }

        return true;
    }

}
