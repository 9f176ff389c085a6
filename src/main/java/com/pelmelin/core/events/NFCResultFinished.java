/*
 * Event marking the end of the NFC result screen. Its single result string is stored under
 * KEY_RESULT.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class NFCResultFinished extends ReadIDEvent {

    public static final String NAME = "nfc_result_finished";

    public NFCResultFinished(@NonNull String result) {
        super(NAME);
        addAttribute(KEY_RESULT, result);
    }

    @Nullable
    public String getResult() {
        return getAttribute(KEY_RESULT);
    }
}
