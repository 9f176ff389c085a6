package com.jalvolia.sdk;

import android.view.MotionEvent;
import android.view.View;

public final class CancelButtonTouchListener implements View.OnTouchListener {

    private JalvoLiaSessionActivityImpl activity;

    public CancelButtonTouchListener(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // 0 is ACTION_DOWN: u_2 dims to 40% alpha while pressed.
        if (event.getAction() == 0) {
            this.activity.u_2.setAlpha(0.4F);
        } else {
            // Only a release inside the button's bounds (with a small margin) counts as a click
            if (event.getAction() != 3 && !(event.getX() < 0.0F)
                    && !(event.getX() > this.activity.u_2.getLeft() + this.activity.u_2.getWidth() + 10)
                    && !(event.getY() < 0.0F)
                    && !(event.getY() > this.activity.u_2.getTop() + this.activity.u_2.getHeight() + 10)) {
                // 1 is ACTION_UP. A move inside the bounds keeps the pressed look without
                // clicking.
                if (event.getAction() == 1) {
                    this.activity.u_2.performClick();
                }
                return true;
            }
            // A cancel (3) or leaving the bounds restores full alpha with no click.
            this.activity.u_2.setAlpha(1.0F);
        }

        // Always consumes the event.
        return true;
    }

}
