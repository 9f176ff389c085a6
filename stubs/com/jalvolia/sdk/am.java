package com.jalvolia.sdk;

import android.os.Bundle;

/** Stand-in for the outside face-liveness SDK (no package serves it), shrunk name kept: makes the processing (result) screen. */
public final class am {
    public static ProcessingFragment Z(boolean showProgress) {
        ProcessingFragment fragment = new ProcessingFragment();
        Bundle args = new Bundle();
        args.putBoolean("showProgress", showProgress);
        fragment.setArguments(args);
        return fragment;
    }
}
