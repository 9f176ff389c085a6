/*
 * NFC access key made of document number, date of birth and date of expiry, accepted only for
 * passports and ID cards.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

@Keep
public class ICAONFCAccessKey extends NFCAccessKey {
    private final String documentNumber;
    private final String dateOfBirth;
    private final String dateOfExpiry;

    public ICAONFCAccessKey(String documentNumber, String dateOfBirth, String dateOfExpiry, DocumentType documentType) {
        super(documentType);
        // Unlike the CAN key, driver's licenses are rejected here. Any other type, including null,
        // throws IllegalArgumentException after the superclass has already stored it. The strings
        // are kept as given, with no format check.
        if (documentType == DocumentType.PASSPORT || documentType == DocumentType.ID_CARD) {
            this.documentNumber = documentNumber;
            this.dateOfBirth = dateOfBirth;
            this.dateOfExpiry = dateOfExpiry;
        } else {
            throw new IllegalArgumentException("Not allowed document type: " + documentType);
        }
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }
}
