/*
 * Event with no attributes beyond its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCProcessFinished extends ReadIDEvent {

    public static final String NAME = "nfc_process_finished";

    public NFCProcessFinished() {
        super(NAME);
    }
}
