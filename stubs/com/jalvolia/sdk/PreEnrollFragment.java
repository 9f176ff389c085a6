package com.jalvolia.sdk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): the ready screen; its button
 * starts the capture.
 */
public class PreEnrollFragment extends Fragment {
    public Button readyButton;
    public TextView titleView;
    public TextView subtextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JalvoLiaCustomization.GuidanceCustomization c = JalvoLiaSDK.config.getGuidanceCustomization();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(c.backgroundColors);
        titleView = new TextView(getActivity());
        titleView.setText(title());
        titleView.setTextColor(c.foregroundColor);
        readyButton = new Button(getActivity());
        readyButton.setText(buttonText());
        readyButton.setTextColor(c.buttonTextNormalColor);
        readyButton.setBackgroundColor(c.buttonBackgroundNormalColor);
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReady();
            }
        });
        subtextView = new TextView(getActivity());
        subtextView.setText("Cancel");
        subtextView.setTextColor(c.foregroundColor);
        subtextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UserCancelRunnable(session()).run();
            }
        });
        layout.addView(titleView);
        layout.addView(readyButton);
        layout.addView(subtextView);
        return layout;
    }

    String title() {
        return "Get ready for your face scan";
    }

    String buttonText() {
        return "I'm ready";
    }

    JalvoLiaSessionActivityImpl session() {
        return (JalvoLiaSessionActivityImpl) getActivity();
    }

    void onReady() {
        readyButton.setEnabled(false);
        session().startCapture();
    }
}
