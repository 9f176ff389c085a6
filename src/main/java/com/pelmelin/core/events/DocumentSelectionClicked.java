/*
 * Event recording which document type was chosen during document selection. The type is stored
 * under KEY_DOCUMENT_TYPE and is read back by getDocumentType.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class DocumentSelectionClicked extends ReadIDEvent {

    public static final String NAME = "document_selection_clicked";

    public DocumentSelectionClicked(@NonNull String documentType) {
        super(NAME);
        addAttribute(KEY_DOCUMENT_TYPE, documentType);
    }

    @Nullable
    public String getDocumentType() {
        // Returns the string given to the constructor, such as VALUE_DOCUMENT_TYPE_PASSPORT.
        return getAttribute(KEY_DOCUMENT_TYPE);
    }
}
