/*
 * An argument-free ReadIDEvent that forwards its fixed NAME constant to the superclass
 * constructor.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZStarted extends ReadIDEvent {

    public static final String NAME = "mrz_started";

    public MRZStarted() {
        super(NAME);
    }
}
