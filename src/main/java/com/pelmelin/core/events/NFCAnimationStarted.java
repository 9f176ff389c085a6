/*
 * Event with no attributes beyond its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class NFCAnimationStarted extends ReadIDEvent {

    public static final String NAME = "nfc_animation_started";

    public NFCAnimationStarted() {
        super(NAME);
    }
}
