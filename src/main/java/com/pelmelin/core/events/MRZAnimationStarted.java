/*
 * A ReadIDEvent built with no arguments, passing the fixed name in NAME to its superclass
 * constructor.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZAnimationStarted extends ReadIDEvent {

    public static final String NAME = "mrz_animation_started";

    public MRZAnimationStarted() {
        super(NAME);
    }
}
