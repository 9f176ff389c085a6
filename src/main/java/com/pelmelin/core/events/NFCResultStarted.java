/*
 * Event carrying only its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCResultStarted extends ReadIDEvent {

    public static final String NAME = "nfc_result_started";

    public NFCResultStarted() {
        super(NAME);
    }
}
