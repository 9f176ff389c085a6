package com.jalvolia.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): the retry screen after a
 * failed face check; its button starts a new capture.
 */
public class ZoomRetryFragment extends ZoomFragment {
    public JalvoLiaSessionActivityImpl activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = session();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        readyButton.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    String title() {
        return "Let's try that again";
    }

    @Override
    String buttonText() {
        return "Try again";
    }

    @Override
    void onReady() {
        readyButton.setEnabled(false);
        new RetryDelayRunnable(this).run();
    }
}
