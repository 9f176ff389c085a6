package com.jalvolia.sdk;

import android.widget.TextView;

/** Stand-in for the outside face-liveness SDK (no package serves it): sets a text. */
public final class TextViews {
    public static void setText(TextView view, int stringRes) {
        view.setText(stringRes);
    }
}
