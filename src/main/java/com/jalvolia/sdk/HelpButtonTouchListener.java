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
        // 0 is ACTION_DOWN: j dims to 40% alpha while pressed.
        if (event.getAction() == 0) {
            this.activity.j.setAlpha(0.4F);
        } else {
            // Only a release inside the button's bounds (with a small margin) counts as a click
            if (event.getAction() != 3 && !(event.getX() < 0.0F)
                    && !(event.getX() > this.activity.j.getLeft() + this.activity.j.getWidth() + 10)
                    && !(event.getY() < 0.0F)
                    && !(event.getY() > this.activity.j.getTop() + this.activity.j.getHeight() + 10)) {
                // 1 is ACTION_UP. A move inside the bounds keeps the pressed look without
                // clicking.
                if (event.getAction() == 1) {
                    this.activity.j.performClick();
                }
                return true;
            }
            // A cancel (3) or leaving the bounds restores full alpha with no click.
            this.activity.j.setAlpha(1.0F);
        }

        // Always consumes the event.
        return true;
    }

}
