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
        // u_2 dims to 40% alpha while pressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.u_2.setAlpha(0.4F);
        } else {
            // Only a release inside the button's bounds (with a small margin) counts as a click
            if (event.getAction() != MotionEvent.ACTION_CANCEL && !(event.getX() < 0.0F)
                    && !(event.getX() > this.activity.u_2.getLeft() + this.activity.u_2.getWidth() + 10)
                    && !(event.getY() < 0.0F)
                    && !(event.getY() > this.activity.u_2.getTop() + this.activity.u_2.getHeight() + 10)) {
                // A move inside the bounds keeps the pressed look without
                // clicking.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.activity.u_2.performClick();
                }
                return true;
            }
            // A cancel or leaving the bounds restores full alpha with no click.
            this.activity.u_2.setAlpha(1.0F);
        }

        // Always consumes the event.
        return true;
    }

}
