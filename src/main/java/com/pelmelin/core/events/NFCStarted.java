/*
 * Event carrying only its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCStarted extends ReadIDEvent {

    public static final String NAME = "nfc_started";

    public NFCStarted() {
        super(NAME);
    }
}
