/*
 * A ReadIDEvent with no arguments whose constructor forwards the fixed string NAME to the
 * superclass.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZResultStarted extends ReadIDEvent {

    public static final String NAME = "mrz_result_started";

    public MRZResultStarted() {
        super(NAME);
    }
}
