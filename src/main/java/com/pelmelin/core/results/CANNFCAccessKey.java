/*
 * NFC access key built from a CAN string and allowed only for passports, ID cards and driver's
 * licenses; the constructor throws for any other type, so no key exists for them.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

@Keep
public class CANNFCAccessKey extends NFCAccessKey {
    private final String can;

    public CANNFCAccessKey(String can, DocumentType documentType) {
        super(documentType);
        if (documentType == DocumentType.PASSPORT || documentType == DocumentType.ID_CARD || documentType == DocumentType.DRIVERS_LICENSE) {
            this.can = can;
        } else {
            throw new IllegalArgumentException("Not allowed document type: " + documentType);
        }

    }

    public String getCAN() {
        return can;
    }
}
