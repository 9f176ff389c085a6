/*
 * NFC access key holding an MRZ string, with its document type fixed to driver's license, so no
 * type check is needed.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

@Keep
public class EDLNFCAccessKey extends NFCAccessKey {
    private final String mrz;

    public EDLNFCAccessKey(String mrz) {
        super(DocumentType.DRIVERS_LICENSE);
        this.mrz = mrz;
    }

    public String getMRZ() {
        return mrz;
    }
}
