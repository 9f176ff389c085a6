/*
 * Holds the values reported by a scan as a serializable bean: Lombok's @Data generates getters,
 * setters, equals and hashCode over all fields, while toString is written by hand.
 */
package app.document.verification;

import java.io.Serializable;
import lombok.Data;

@Data
public class MrzOcrResult implements Serializable {

    /**
     * Pins the serialization version; changing it makes instances serialized earlier fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 834141L;

    /**
     * Fields use boxed types, so each can stay null when unset, distinct from false or zero; the
     * generated equals and hashCode compare all of them.
     */
    private Boolean dateOfBirthPresent;
    /**
     * The only public field, so it can be read and written directly as well as through the
     * generated accessors.
     */
    public String yearOfBirth;
    private String dateOfExpiry;
    private String documentCode;
    private String documentType;
    private String documentVersion;
    private Boolean genderPresent;
    private String issuingStateOrOrganization;
    private Boolean issuingStateOrOrganizationEqualsNationality;
    private Boolean manualkeyUsed;
    private Integer mrzLineCount;
    private Integer mrzLineLength;
    private Boolean nationalityPresent;
    private Boolean ocrUsed;
    private Boolean perspectiveCorrected;
    private String ocrVersion;
    private Boolean optionalData1Present;
    private Boolean optionalData2Present;
    private Integer primaryIdentifierCount;
    private Boolean primaryIdentifierPresent;
    private Boolean qrUsed;
    private DimensionSize screenResolution;
    private Integer secondaryIdentifierCount;
    private Boolean secondaryIdentifierPresent;
    private Long seenLettersScanTime;

    private String stopReason;
    private Long totalScanTime;

    /**
     * Lombok skips its own toString because this one is declared, so a new field is not printed
     * until added here, though equals and hashCode pick it up automatically.
     */
    @Override
    public String toString() {
        // Lists every field in declaration order after the MRZOCR prefix; null values print as the
        // text null and screenResolution prints through its own toString.
        return "MRZOCR(dateOfBirthPresent=" + dateOfBirthPresent + ", yearOfBirth=" + yearOfBirth
                + ", dateOfExpiry=" + dateOfExpiry + ", documentCode=" + documentCode
                + ", documentType=" + documentType + ", documentVersion=" + documentVersion
                + ", genderPresent=" + genderPresent + ", issuingStateOrOrganization=" + issuingStateOrOrganization
                + ", issuingStateOrOrganizationEqualsNationality=" + issuingStateOrOrganizationEqualsNationality
                + ", manualkeyUsed=" + manualkeyUsed + ", mrzLineCount=" + mrzLineCount
                + ", mrzLineLength=" + mrzLineLength + ", nationalityPresent=" + nationalityPresent
                + ", ocrUsed=" + ocrUsed + ", perspectiveCorrected=" + perspectiveCorrected
                + ", ocrVersion=" + ocrVersion + ", optionalData1Present=" + optionalData1Present
                + ", optionalData2Present=" + optionalData2Present + ", primaryIdentifierCount=" + primaryIdentifierCount
                + ", primaryIdentifierPresent=" + primaryIdentifierPresent + ", qrUsed=" + qrUsed
                + ", screenResolution=" + screenResolution + ", secondaryIdentifierCount=" + secondaryIdentifierCount
                + ", secondaryIdentifierPresent=" + secondaryIdentifierPresent
                + ", seenLettersScanTime=" + seenLettersScanTime + ", stopReason=" + stopReason
                + ", totalScanTime=" + totalScanTime + ")";
    }
}
