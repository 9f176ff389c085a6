/*
 * Event marking the start of NFC verification. It stores the verification method, local or remote,
 * under KEY_METHOD.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class NFCVerificationProcessStarted extends ReadIDEvent {

    public static final String NAME = "nfc_verification_process_started";

    public NFCVerificationProcessStarted(@NonNull String method) {
        super(NAME);
        addAttribute(KEY_METHOD, method);
    }

    @Nullable
    public String getMethod() {
        return getAttribute(KEY_METHOD);
    }
}
