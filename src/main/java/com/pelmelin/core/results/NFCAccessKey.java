/*
 * Abstract Serializable base for NFC access keys that stores the document type each subclass
 * passes up; subclasses add the key values themselves.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

import java.io.Serializable;

@Keep
public abstract class NFCAccessKey implements Serializable {
    private final DocumentType documentType;

    public NFCAccessKey(DocumentType documentType) {
        this.documentType = documentType;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }
}
