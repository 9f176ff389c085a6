/*
 * Records document details as nullable fields: three strings, four Boolean existence flags, an
 * Integer year and two Long dates. An instance is created empty and filled through individual
 * setters. Equals, hashCode and toString read all ten fields, so two instances with the same
 * values behave as the same key in hash-based collections. It implements Serializable, so its
 * field layout together with serialVersionUID defines its stored form.
 */
package passport.edl.data;

import java.io.Serializable;

public class Dg1Info implements Serializable {
    /**
     * Fixed serialization identifier; changing it stops previously written instances from
     * deserializing.
     */
    private static final long serialVersionUID = 260002L;
    private String chipIdentifier;
    private String countryCode;
    private String issuer;
    /**
     * The ...Exists fields record only whether an item is there, as a nullable Boolean; equals and
     * hashCode treat null as different from false.
     */
    private Boolean birthPlaceExists;
    private Boolean documentNumberExists;
    private Boolean givenNamesExists;
    private Boolean lastNameExists;
    /**
     * Only the year is kept, as an Integer, not a full date.
     */
    private Integer yearOfBirth;
    /**
     * The code here does not interpret these numbers; equality compares them with Long.equals, so
     * they must match exactly.
     */
    private Long dateOfIssue;
    private Long dateOfExpiry;

    public void setBirthPlaceExists(Boolean birthPlaceExists) {
        this.birthPlaceExists = birthPlaceExists;
    }

    public void setChipIdentifier(String chipIdentifier) {
        this.chipIdentifier = chipIdentifier;
    }

    /**
     * Compares the four flags first, then yearOfBirth and the two dates, then the three strings,
     * and stops at the first field that differs. String comparison is case-sensitive through
     * String.equals.
     */
    @java.lang.Override
    public boolean equals(java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg1Info)) return false;
        Dg1Info other = (Dg1Info) o;
        // Calling the other object's canEqual keeps equality symmetric when a subclass narrows
        // what it will match.
        if (!other.canEqual((Object) this)) return false;
        java.lang.Object this$birthPlaceExists = this.birthPlaceExists;
        java.lang.Object other$birthPlaceExists = other.birthPlaceExists;
        if (this$birthPlaceExists == null ? other$birthPlaceExists != null : !this$birthPlaceExists.equals(other$birthPlaceExists))
            return false;
        java.lang.Object this$documentNumberExists = this.documentNumberExists;
        java.lang.Object other$documentNumberExists = other.documentNumberExists;
        if (this$documentNumberExists == null ? other$documentNumberExists != null : !this$documentNumberExists.equals(other$documentNumberExists))
            return false;
        java.lang.Object this$givenNamesExists = this.givenNamesExists;
        java.lang.Object other$givenNamesExists = other.givenNamesExists;
        if (this$givenNamesExists == null ? other$givenNamesExists != null : !this$givenNamesExists.equals(other$givenNamesExists))
            return false;
        java.lang.Object this$lastNameExists = this.lastNameExists;
        java.lang.Object other$lastNameExists = other.lastNameExists;
        if (this$lastNameExists == null ? other$lastNameExists != null : !this$lastNameExists.equals(other$lastNameExists))
            return false;
        java.lang.Object this$yearOfBirth = this.yearOfBirth;
        java.lang.Object other$yearOfBirth = other.yearOfBirth;
        if (this$yearOfBirth == null ? other$yearOfBirth != null : !this$yearOfBirth.equals(other$yearOfBirth))
            return false;
        java.lang.Object this$dateOfIssue = this.dateOfIssue;
        java.lang.Object other$dateOfIssue = other.dateOfIssue;
        // Long.equals compares values, not references, so two separately boxed equal longs match
        // here even where == would fail outside the small-value cache.
        if (this$dateOfIssue == null ? other$dateOfIssue != null : !this$dateOfIssue.equals(other$dateOfIssue))
            return false;
        java.lang.Object this$dateOfExpiry = this.dateOfExpiry;
        java.lang.Object other$dateOfExpiry = other.dateOfExpiry;
        if (this$dateOfExpiry == null ? other$dateOfExpiry != null : !this$dateOfExpiry.equals(other$dateOfExpiry))
            return false;
        java.lang.Object this$chipIdentifier = this.chipIdentifier;
        java.lang.Object other$chipIdentifier = other.chipIdentifier;
        if (this$chipIdentifier == null ? other$chipIdentifier != null : !this$chipIdentifier.equals(other$chipIdentifier))
            return false;
        java.lang.Object this$countryCode = this.countryCode;
        java.lang.Object other$countryCode = other.countryCode;
        if (this$countryCode == null ? other$countryCode != null : !this$countryCode.equals(other$countryCode))
            return false;
        java.lang.Object this$issuer = this.issuer;
        java.lang.Object other$issuer = other.issuer;
        if (this$issuer == null ? other$issuer != null : !this$issuer.equals(other$issuer))
            return false;
        return true;
    }

    /**
     * Override point for subclasses that add fields and must not equal a plain Dg1Info.
     */
    protected boolean canEqual(java.lang.Object other) {
        return other instanceof Dg1Info;
    }

    @java.lang.Override
    public int hashCode() {
        // Folds all ten fields as result * 59 + part, with 43 for null. An Integer contributes its
        // value, a Long contributes (int)(value ^ (value >>> 32)), and a Boolean contributes 1231
        // or 1237. For example, birthPlaceExists = false gives 1 * 59 + 1237 = 1296 at the first
        // step.
        final int PRIME = 59;
        int result = 1;
        java.lang.Object $birthPlaceExists = this.birthPlaceExists;
        result = result * PRIME + ($birthPlaceExists == null ? 43 : $birthPlaceExists.hashCode());
        java.lang.Object $documentNumberExists = this.documentNumberExists;
        result = result * PRIME + ($documentNumberExists == null ? 43 : $documentNumberExists.hashCode());
        java.lang.Object $givenNamesExists = this.givenNamesExists;
        result = result * PRIME + ($givenNamesExists == null ? 43 : $givenNamesExists.hashCode());
        java.lang.Object $lastNameExists = this.lastNameExists;
        result = result * PRIME + ($lastNameExists == null ? 43 : $lastNameExists.hashCode());
        java.lang.Object $yearOfBirth = this.yearOfBirth;
        result = result * PRIME + ($yearOfBirth == null ? 43 : $yearOfBirth.hashCode());
        java.lang.Object $dateOfIssue = this.dateOfIssue;
        result = result * PRIME + ($dateOfIssue == null ? 43 : $dateOfIssue.hashCode());
        java.lang.Object $dateOfExpiry = this.dateOfExpiry;
        result = result * PRIME + ($dateOfExpiry == null ? 43 : $dateOfExpiry.hashCode());
        java.lang.Object $chipIdentifier = this.chipIdentifier;
        result = result * PRIME + ($chipIdentifier == null ? 43 : $chipIdentifier.hashCode());
        java.lang.Object $countryCode = this.countryCode;
        result = result * PRIME + ($countryCode == null ? 43 : $countryCode.hashCode());
        java.lang.Object $issuer = this.issuer;
        result = result * PRIME + ($issuer == null ? 43 : $issuer.hashCode());
        // The fields stay mutable, so changing one after the instance is placed in a HashSet or
        // used as a HashMap key leaves it under a stale hash.
        return result;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Setters assign without validation, so any value, including null or an expiry before the
     * issue date, is stored as given.
     */
    public void setDateOfExpiry(Long dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public void setDateOfIssue(Long dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public void setDocumentNumberExists(Boolean documentNumberExists) {
        this.documentNumberExists = documentNumberExists;
    }

    public void setGivenNamesExists(Boolean givenNamesExists) {
        this.givenNamesExists = givenNamesExists;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setLastNameExists(Boolean lastNameExists) {
        this.lastNameExists = lastNameExists;
    }

    public void setYearOfBirth(Integer yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    @java.lang.Override
    public String toString() {
        // Prints with the literal prefix EDLDG1, lists the fields in declaration order rather than
        // equals order, and shows the dates as raw numbers.
        return "EDLDG1(chipIdentifier=" + this.chipIdentifier + ", countryCode=" + this.countryCode + ", issuer=" + this.issuer + ", birthPlaceExists=" + this.birthPlaceExists + ", documentNumberExists=" + this.documentNumberExists + ", givenNamesExists=" + this.givenNamesExists + ", lastNameExists=" + this.lastNameExists + ", yearOfBirth=" + this.yearOfBirth + ", dateOfIssue=" + this.dateOfIssue + ", dateOfExpiry=" + this.dateOfExpiry + ")";
    }

    /**
     * All ten fields start null until their setters run.
     */
    public Dg1Info() {
    }
}
