/*
 * Event with no attributes beyond its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCReadProcessStarted extends ReadIDEvent {

    public static final String NAME = "nfc_read_process_started";

    public NFCReadProcessStarted() {
        super(NAME);
    }
}
