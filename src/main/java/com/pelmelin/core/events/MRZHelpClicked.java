/*
 * An argument-free ReadIDEvent that passes the public constant NAME up as its event name.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class MRZHelpClicked extends ReadIDEvent {

    public static final String NAME = "mrz_help_clicked";

    public MRZHelpClicked() {
        super(NAME);
    }
}
