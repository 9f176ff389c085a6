package com.jalvolia.sdk;

import android.view.View;

public final class CancelIdScanClickListener implements View.OnClickListener {

    private JalvoLiaSessionActivityImpl activity;

    public CancelIdScanClickListener(JalvoLiaSessionActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // closeButtonView, t, r and q are disabled first, so repeated taps cannot start a second endSession(...) call.
        this.activity.closeButtonView.setAlpha(1.0F);
        this.activity.closeButtonView.setEnabled(false);
        this.activity.t.setEnabled(false);
        this.activity.r.setEnabled(false);
        this.activity.q.setEnabled(false);
        // A user cancel is still reported with SESSION_COMPLETED_SUCCESSFULLY as the session
        // status.
        this.activity.endSession(JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, JalvoLiaIDScanStatus.USER_CANCELED);
    }

}
