package com.jalvolia.sdk;

/** Stand-in for the outside face-liveness SDK (no package serves it): what the ID scan does after a frame. */
public enum ScanNextAction {
    KEEP_SCANNING, END_SCAN, PRESENT_USER_HELP_BUTTON
}
