package com.jalvolia.sdk;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): the processing screen, with
 * the upload progress bar, then the result message.
 */
public class ProcessingFragment extends Fragment {
    /** How long a result message stays before its follow-up runs. */
    static final long MESSAGE_MILLIS = 1000L;

    public TextView messageView;
    public ProgressBar progressBar;
    String message = "Uploading...";
    float progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JalvoLiaCustomization.ResultScreenCustomization c = JalvoLiaSDK.config.getResultScreenCustomization();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(c.backgroundColors);
        messageView = new TextView(getActivity());
        messageView.setTextColor(c.foregroundColor);
        messageView.setText(message);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress((int) (progress * 100));
        boolean showProgress = getArguments() == null || getArguments().getBoolean("showProgress", true);
        progressBar.setVisibility(showProgress && c.showUploadProgressBar ? View.VISIBLE : View.GONE);
        layout.addView(messageView);
        layout.addView(progressBar);
        return layout;
    }

    public void setMessage(String text) {
        message = text;
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /** progress from 0 to 1. */
    public void setProgress(float value) {
        progress = value;
        if (progressBar != null) {
            progressBar.setProgress((int) (value * 100));
        }
    }

    /** Shows the result (text, or a default for success or failure), then runs next. */
    public void showMessage(boolean success, String text, Runnable next) {
        setProgress(success ? 1f : progress);
        setMessage(text != null ? text : success ? "Success" : "Face check failed");
        new Handler(Looper.getMainLooper()).postDelayed(next, MESSAGE_MILLIS);
    }
}
