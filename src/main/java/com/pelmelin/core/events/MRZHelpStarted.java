/*
 * A ReadIDEvent whose name always comes from NAME, the one value its constructor passes up.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZHelpStarted extends ReadIDEvent {

    public static final String NAME = "mrz_help_started";

    public MRZHelpStarted() {
        super(NAME);
    }
}
