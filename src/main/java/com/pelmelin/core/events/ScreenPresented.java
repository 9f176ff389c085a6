/*
 * Event recording that a screen was shown. It stores the screen name, such as one of the
 * VALUE_SCREEN_ constants, under KEY_SCREEN, plus an optional document type.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class ScreenPresented extends ReadIDEvent {

    public static final String NAME = "screen_presented";

    public ScreenPresented(@NonNull String screenName, @Nullable String documentType) {
        super(NAME);
        addAttribute(KEY_SCREEN, screenName);
        // With a null document type the key stays absent, so getDocumentType then returns null.
        if (documentType != null) {
            addAttribute(KEY_DOCUMENT_TYPE, documentType);
        }
    }

    @Nullable
    public String getDocumentType() {
        return getAttribute(KEY_DOCUMENT_TYPE);
    }

    @Nullable
    public String getScreen() {
        return getAttribute(KEY_SCREEN);
    }
}
