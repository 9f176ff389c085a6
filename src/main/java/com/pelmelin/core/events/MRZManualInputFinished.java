/*
 * Event marking the end of manual MRZ input. It carries one result attribute, for example
 * VALUE_RESULT_SUCCEEDED, under KEY_RESULT.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class MRZManualInputFinished extends ReadIDEvent {

    public static final String NAME = "mrz_manual_input_finished";

    public MRZManualInputFinished(@NonNull String result) {
        super(NAME);
        addAttribute(KEY_RESULT, result);
    }

    @Nullable
    public String getResult() {
        return getAttribute(KEY_RESULT);
    }
}
