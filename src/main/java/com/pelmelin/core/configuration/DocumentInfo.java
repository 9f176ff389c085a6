package com.pelmelin.core.configuration;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelmelin.core.results.NFCChipSupport;
import com.pelmelin.core.utils.ChipUtils;

/**
 * DocumentInfo is an object that can be constructed by the integrator
 * and given to the NFCConfiguration.
 */
@Keep
public class DocumentInfo {
    /**
     * All fields are final. Each constructor leaves the other constructor's fields null.
     */
    private final String documentCode;
    private final String issuingCountry;
    private final String dateOfBirth;
    private final String dateOfExpiry;
    private final String edlVersion;
    /**
     * Date-based constructor; edlVersion is always null here.
     */
    public DocumentInfo(String documentCode, String issuingCountry, String dateOfBirth, String dateOfExpiry) {
        this.documentCode = documentCode;
        this.issuingCountry = issuingCountry;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
        this.edlVersion = null;
    }

    /**
     * @return dateOfBirth
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * @return dateOfExpiry
     */
    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    /**
     * @return documentCode
     */
    public String getDocumentCode() {
        return documentCode;
    }

    /**
     * @return edlVersion, null unless given to the three-argument constructor
     */
    public String getEDLVersion() {
        return edlVersion;
    }

    /**
     * @return issuingCountry
     */
    public String getIssuingCountry() {
        return issuingCountry;
    }

    /**
     * Use this method for a chip support check for this document
     *
     * @param context the context used for the check
     * @return the chip support of this document
     */
    public NFCChipSupport getNFCChipSupport(Context context) {
        // Passes this whole object, so the result is computed from whichever fields its
        // constructor filled.
        return ChipUtils.getNFCChipSupport(context, this);
    }

    /**
     * EDL constructor; dateOfBirth and dateOfExpiry are always null here, so callers of the date
     * getters must handle null.
     */
    public DocumentInfo(String documentCode, String issuingCountry, String edlVersion) {
        this.documentCode = documentCode;
        this.issuingCountry = issuingCountry;
        this.dateOfBirth = null;
        this.dateOfExpiry = null;
        this.edlVersion = edlVersion;
    }
}
