/*
 * A ReadIDEvent that gives the public constant NAME to its superclass constructor and takes no
 * arguments.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZProcessStarted extends ReadIDEvent {

    public static final String NAME = "mrz_process_started";

    public MRZProcessStarted() {
        super(NAME);
    }
}
