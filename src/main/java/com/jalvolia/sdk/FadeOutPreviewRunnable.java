package com.jalvolia.sdk;

import android.view.animation.LinearInterpolator;

public final class FadeOutPreviewRunnable implements Runnable {

    public final JalvoLiaSessionActivityImpl activity;

    public FadeOutPreviewRunnable(final JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // StartProcessingRunnable runs only if preview's 500 ms fade ends normally. A canceled fade never triggers it.
        this.activity.preview.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new LinearInterpolator()).withEndAction(new StartProcessingRunnable(this));
    }

}
