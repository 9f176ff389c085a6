/*
 * A ReadIDEvent whose only constructor takes no arguments and hands the public constant NAME to
 * its superclass.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCManualInputStarted extends ReadIDEvent {

    public static final String NAME = "nfc_manual_input_started";

    public NFCManualInputStarted() {
        super(NAME);
    }
}
