package com.jalvolia.sdk;

import android.widget.TextView;

/** Stand-in for the outside face-liveness SDK (no package serves it), shrunk name kept: sets a text. */
public final class ap {
    public static void B(TextView view, int stringRes) {
        view.setText(stringRes);
    }
}
