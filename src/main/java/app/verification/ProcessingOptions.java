/*
 * Carries the document type and three verification switches; a new instance turns every switch on
 * with the default type, and the copy constructor copies each field from another instance.
 */
package app.verification;

import java.io.Serializable;

import nl.galtatia.mrtd.model.DocumentType;

public class ProcessingOptions implements Serializable {
    public static final DocumentType defaultType = DocumentType.ICAO_MRTD;

    public DocumentType documentType;
    public boolean verifyDs;
    public boolean verifyCs;
    public boolean verifyHt;

    public ProcessingOptions() {
        this.documentType = defaultType;
        this.verifyDs = true;
        this.verifyCs = true;
        this.verifyHt = true;
    }

    public ProcessingOptions(ProcessingOptions op) {
        this.documentType = op.documentType;
        this.verifyDs = op.verifyDs;
        this.verifyCs = op.verifyCs;
        this.verifyHt = op.verifyHt;
    }
}
