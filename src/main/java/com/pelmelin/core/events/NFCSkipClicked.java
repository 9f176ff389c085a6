/*
 * Event carrying only its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCSkipClicked extends ReadIDEvent {

    public static final String NAME = "nfc_skip_clicked";

    public NFCSkipClicked() {
        super(NAME);
    }
}
