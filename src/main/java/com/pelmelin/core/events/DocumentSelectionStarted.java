/*
 * Event with no attributes beyond its name and timestamp.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class DocumentSelectionStarted extends ReadIDEvent {

    public static final String NAME = "document_selection_started";

    public DocumentSelectionStarted() {
        super(NAME);
    }
}
