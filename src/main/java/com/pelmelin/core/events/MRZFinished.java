/*
 * Event marking the end of the MRZ step. It always stores a result and adds the document type only
 * when the caller supplies one.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class MRZFinished extends ReadIDEvent {

    public static final String NAME = "mrz_finished";

    public MRZFinished(@NonNull String result, @Nullable String documentType) {
        super(NAME);
        addAttribute(KEY_RESULT, result);
        // Skipping the null case leaves KEY_DOCUMENT_TYPE absent, so getDocumentType then returns
        // null rather than an empty string.
        if (documentType != null) {
            addAttribute(KEY_DOCUMENT_TYPE, documentType);
        }
    }

    public MRZFinished(@NonNull String result) {
        this(result, null);
    }

    @Nullable
    public String getDocumentType() {
        return getAttribute(KEY_DOCUMENT_TYPE);
    }

    @Nullable
    public String getResult() {
        return getAttribute(KEY_RESULT);
    }
}
