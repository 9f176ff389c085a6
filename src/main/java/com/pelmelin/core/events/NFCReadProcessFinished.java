/*
 * Event marking the end of an NFC read. It always stores a result and adds a reason, such as
 * VALUE_NFC_REASON_TAG_LOST, only when one is given.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class NFCReadProcessFinished extends ReadIDEvent {

    public static final String NAME = "nfc_read_process_finished";

    public NFCReadProcessFinished(@NonNull String result, @Nullable String reason) {
        super(NAME);
        addAttribute(KEY_RESULT, result);
        // A null reason leaves KEY_REASON absent, so getReason returns null.
        if (reason != null) {
            addAttribute(KEY_REASON, reason);
        }
    }

    public NFCReadProcessFinished(@NonNull String result) {
        this(result, null);
    }

    @Nullable
    public String getReason() {
        return getAttribute(KEY_REASON);
    }

    @Nullable
    public String getResult() {
        return getAttribute(KEY_RESULT);
    }
}
