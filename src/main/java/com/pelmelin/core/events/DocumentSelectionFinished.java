/*
 * Event marking the end of document selection, with the outcome stored under KEY_RESULT.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class DocumentSelectionFinished extends ReadIDEvent {

    public static final String NAME = "document_selection_finished";

    public DocumentSelectionFinished(@NonNull String result) {
        super(NAME);
        addAttribute(KEY_RESULT, result);
    }

    @Nullable
    public String getResult() {
        // Returns the result string, such as VALUE_RESULT_CANCELED, that the constructor stored.
        return getAttribute(KEY_RESULT);
    }
}
