/*
 * Event marking the end of NFC verification. Unlike the animation events, it requires both a
 * result and a method, such as VALUE_VERIFICATION_METHOD_REMOTE.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class NFCVerificationProcessFinished extends ReadIDEvent {

    public static final String NAME = "nfc_verification_process_finished";

    public NFCVerificationProcessFinished(@NonNull String result, @NonNull String method) {
        super(NAME);
        addAttribute(KEY_RESULT, result);
        // Both keys are always set here, so neither getter returns null for non-null arguments.
        addAttribute(KEY_METHOD, method);
    }

    @Nullable
    public String getMethod() {
        return getAttribute(KEY_METHOD);
    }

    @Nullable
    public String getResult() {
        return getAttribute(KEY_RESULT);
    }
}
