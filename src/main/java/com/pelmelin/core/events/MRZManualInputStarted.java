/*
 * A ReadIDEvent with a single no-argument constructor that forwards the public constant NAME to
 * its superclass.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZManualInputStarted extends ReadIDEvent {

    public static final String NAME = "mrz_manual_input_started";

    public MRZManualInputStarted() {
        super(NAME);
    }
}
