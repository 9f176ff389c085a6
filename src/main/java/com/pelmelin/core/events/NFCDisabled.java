/*
 * Event carrying only its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCDisabled extends ReadIDEvent {

    public static final String NAME = "nfc_disabled";

    public NFCDisabled() {
        super(NAME);
    }
}
