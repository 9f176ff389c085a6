package com.jalvolia.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside face-liveness SDK (no package serves it): the capture screen, where
 * the camera (an image in place of it) is read.
 */
public class ZoomFragment extends PreEnrollFragment {
    ZoomFrameStatus frameStatus = ZoomFrameStatus.FRAME_YOUR_FACE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        readyButton.setVisibility(View.GONE);
        subtextView.setVisibility(View.GONE);
        return view;
    }

    @Override
    String title() {
        return "Hold steady";
    }

    public ZoomFrameStatus getFrameStatus() {
        return frameStatus;
    }

    public void updateColors() {
        if (getView() != null) {
            getView().setBackgroundColor(JalvoLiaSDK.config.getGuidanceCustomization().backgroundColors);
            titleView.setTextColor(JalvoLiaSDK.config.getGuidanceCustomization().foregroundColor);
        }
    }

    /** Cancel on this screen ends the session as cancelled by the user. */
    public void handleCancel() {
        session().endSession(JalvoLiaSessionStatus.USER_CANCELLED, null);
    }
}
