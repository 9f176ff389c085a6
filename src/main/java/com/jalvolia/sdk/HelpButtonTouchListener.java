package com.jalvolia.sdk;

import android.view.MotionEvent;
import android.view.View;

public final class HelpButtonTouchListener implements View.OnTouchListener {

    private JalvoLiaSessionActivityImpl activity;

    public HelpButtonTouchListener(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // helpButtonView dims to 40% alpha while pressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.helpButtonView.setAlpha(0.4F);
        } else {
            // Only a release inside the button's bounds (with a small margin) counts as a click
            if (event.getAction() != MotionEvent.ACTION_CANCEL && !(event.getX() < 0.0F)
                    && !(event.getX() > this.activity.helpButtonView.getLeft() + this.activity.helpButtonView.getWidth() + 10)
                    && !(event.getY() < 0.0F)
                    && !(event.getY() > this.activity.helpButtonView.getTop() + this.activity.helpButtonView.getHeight() + 10)) {
                // A move inside the bounds keeps the pressed look without
                // clicking.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.activity.helpButtonView.performClick();
                }
                return true;
            }
            // A cancel or leaving the bounds restores full alpha with no click.
            this.activity.helpButtonView.setAlpha(1.0F);
        }

        // Always consumes the event.
        return true;
    }

}
