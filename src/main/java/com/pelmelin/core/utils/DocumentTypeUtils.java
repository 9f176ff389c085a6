/*
 * Converts between the public DocumentType and InternalDocumentType enums by matching constant
 * names, one value at a time or for a whole list.
 */
package com.pelmelin.core.utils;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;
import com.pelmelin.core.configuration.InternalDocumentType;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DocumentTypeUtils {

    /**
     * Works only while both enums share constant names. A name missing from the target enum makes
     * valueOf throw IllegalArgumentException, and a null argument throws NullPointerException.
     */
    public static InternalDocumentType parse(DocumentType documentType) {
        return InternalDocumentType.valueOf(documentType.name());
    }

    /**
     * Returns a new list in input order, keeping duplicates; a null list throws when the loop
     * starts.
     */
    public static List<InternalDocumentType> parse(List<DocumentType> documentTypeList) {
        List<InternalDocumentType> internalDocumentTypeList = new ArrayList<>();
        for (DocumentType documentType : documentTypeList) {
            internalDocumentTypeList.add(parse(documentType));
        }
        return internalDocumentTypeList;
    }

    public static DocumentType parse(InternalDocumentType internalDocumentType) {
        return DocumentType.valueOf(internalDocumentType.name());
    }
}
