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
        // closeButtonView dims to 40% alpha while pressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.closeButtonView.setAlpha(0.4F);
        } else {
            // Only a release inside the button's bounds (with a small margin) counts as a click
            if (event.getAction() != MotionEvent.ACTION_CANCEL && !(event.getX() < 0.0F)
                    && !(event.getX() > this.activity.closeButtonView.getLeft() + this.activity.closeButtonView.getWidth() + 10)
                    && !(event.getY() < 0.0F)
                    && !(event.getY() > this.activity.closeButtonView.getTop() + this.activity.closeButtonView.getHeight() + 10)) {
                // A move inside the bounds keeps the pressed look without
                // clicking.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.activity.closeButtonView.performClick();
                }
                return true;
            }
            // A cancel or leaving the bounds restores full alpha with no click.
            this.activity.closeButtonView.setAlpha(1.0F);
        }

        // Always consumes the event.
        return true;
    }

}
