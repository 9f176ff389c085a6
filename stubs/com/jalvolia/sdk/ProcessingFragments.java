package com.jalvolia.sdk;

import android.os.Bundle;

/** Stand-in for the outside face-liveness SDK (no package serves it): makes the processing (result) screen. */
public final class ProcessingFragments {
    public static ProcessingFragment create(boolean showProgress) {
        ProcessingFragment fragment = new ProcessingFragment();
        Bundle args = new Bundle();
        args.putBoolean("showProgress", showProgress);
        fragment.setArguments(args);
        return fragment;
    }
}
