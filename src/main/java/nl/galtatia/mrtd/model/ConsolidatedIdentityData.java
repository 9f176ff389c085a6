package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The identity data of a session, each value taken from the source with the highest confidence
 * (see {@link ConsolidatedValue#consolidate}). Getters never return null.
 */
public class ConsolidatedIdentityData implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Status {
        VALID,
        INVALID,
        UNKNOWN
    }

    public enum OptionalStatus {
        VALID,
        INVALID,
        NOT_AVAILABLE,
        UNKNOWN
    }

    public enum ApprovalStatus {
        APPROVED,
        REJECTED,
        PENDING
    }

    public enum MandatoryStatus {
        VALID,
        INVALID,
        MISSING
    }
    private ConsolidatedValue<String> documentCode = new ConsolidatedValue<>();
    private ConsolidatedValue<String> documentNumber = new ConsolidatedValue<>();
    private ConsolidatedValue<String> dateOfExpiry = new ConsolidatedValue<>();
    private ConsolidatedValue<String> issuingCountry = new ConsolidatedValue<>();
    private ConsolidatedValue<String> nationality = new ConsolidatedValue<>();
    private ConsolidatedValue<String> primaryIdentifier = new ConsolidatedValue<>();
    private ConsolidatedValue<String> secondaryIdentifier = new ConsolidatedValue<>();
    private ConsolidatedValue<String> nameOfHolder = new ConsolidatedValue<>();
    private ConsolidatedValue<String> personalNumber = new ConsolidatedValue<>();
    private ConsolidatedValue<String> placeOfBirth = new ConsolidatedValue<>();
    private ConsolidatedValue<String> dateOfBirth = new ConsolidatedValue<>();
    private ConsolidatedValue<ICAODocumentContent.Gender> gender = new ConsolidatedValue<>();
    private ConsolidatedValue<Status> chipVerification = new ConsolidatedValue<>();
    private ConsolidatedValue<OptionalStatus> chipCloneDetection = new ConsolidatedValue<>();
    private ConsolidatedValue<ApprovalStatus> visualVerification = new ConsolidatedValue<>();
    private ConsolidatedValue<MandatoryStatus> selfieVerificationStatus = new ConsolidatedValue<>();
    private ConsolidatedValue<String> selfieVerificationProfile = new ConsolidatedValue<>();

    /**
     * The copy holds copies of the values, so contributions to it leave this object unchanged.
     */
    public ConsolidatedIdentityData copy() {
        ConsolidatedIdentityData copy = new ConsolidatedIdentityData();
        copy.documentCode = documentCode.copy();
        copy.documentNumber = documentNumber.copy();
        copy.dateOfExpiry = dateOfExpiry.copy();
        copy.issuingCountry = issuingCountry.copy();
        copy.nationality = nationality.copy();
        copy.primaryIdentifier = primaryIdentifier.copy();
        copy.secondaryIdentifier = secondaryIdentifier.copy();
        copy.nameOfHolder = nameOfHolder.copy();
        copy.personalNumber = personalNumber.copy();
        copy.placeOfBirth = placeOfBirth.copy();
        copy.dateOfBirth = dateOfBirth.copy();
        copy.gender = gender.copy();
        copy.chipVerification = chipVerification.copy();
        copy.chipCloneDetection = chipCloneDetection.copy();
        copy.visualVerification = visualVerification.copy();
        copy.selfieVerificationStatus = selfieVerificationStatus.copy();
        copy.selfieVerificationProfile = selfieVerificationProfile.copy();
        return copy;
    }

    public ConsolidatedValue<String> getDocumentCode() {
        return documentCode;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToDocumentCode(ConsolidatedValue<String> value) {
        return documentCode.consolidate(value);
    }

    public ConsolidatedValue<String> getDocumentNumber() {
        return documentNumber;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToDocumentNumber(ConsolidatedValue<String> value) {
        return documentNumber.consolidate(value);
    }

    public ConsolidatedValue<String> getDateOfExpiry() {
        return dateOfExpiry;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToDateOfExpiry(ConsolidatedValue<String> value) {
        return dateOfExpiry.consolidate(value);
    }

    public ConsolidatedValue<String> getIssuingCountry() {
        return issuingCountry;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToIssuingCountry(ConsolidatedValue<String> value) {
        return issuingCountry.consolidate(value);
    }

    public ConsolidatedValue<String> getNationality() {
        return nationality;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToNationality(ConsolidatedValue<String> value) {
        return nationality.consolidate(value);
    }

    public ConsolidatedValue<String> getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToPrimaryIdentifier(ConsolidatedValue<String> value) {
        return primaryIdentifier.consolidate(value);
    }

    public ConsolidatedValue<String> getSecondaryIdentifier() {
        return secondaryIdentifier;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToSecondaryIdentifier(ConsolidatedValue<String> value) {
        return secondaryIdentifier.consolidate(value);
    }

    public ConsolidatedValue<String> getNameOfHolder() {
        return nameOfHolder;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToNameOfHolder(ConsolidatedValue<String> value) {
        return nameOfHolder.consolidate(value);
    }

    public ConsolidatedValue<String> getPersonalNumber() {
        return personalNumber;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToPersonalNumber(ConsolidatedValue<String> value) {
        return personalNumber.consolidate(value);
    }

    public ConsolidatedValue<String> getPlaceOfBirth() {
        return placeOfBirth;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToPlaceOfBirth(ConsolidatedValue<String> value) {
        return placeOfBirth.consolidate(value);
    }

    public ConsolidatedValue<String> getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToDateOfBirth(ConsolidatedValue<String> value) {
        return dateOfBirth.consolidate(value);
    }

    public ConsolidatedValue<ICAODocumentContent.Gender> getGender() {
        return gender;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToGender(ConsolidatedValue<ICAODocumentContent.Gender> value) {
        return gender.consolidate(value);
    }

    public ConsolidatedValue<Status> getChipVerification() {
        return chipVerification;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToChipVerification(ConsolidatedValue<Status> value) {
        return chipVerification.consolidate(value);
    }

    public ConsolidatedValue<OptionalStatus> getChipCloneDetection() {
        return chipCloneDetection;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToChipCloneDetection(ConsolidatedValue<OptionalStatus> value) {
        return chipCloneDetection.consolidate(value);
    }

    public ConsolidatedValue<ApprovalStatus> getVisualVerification() {
        return visualVerification;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToVisualVerification(ConsolidatedValue<ApprovalStatus> value) {
        return visualVerification.consolidate(value);
    }

    public ConsolidatedValue<MandatoryStatus> getSelfieVerificationStatus() {
        return selfieVerificationStatus;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToSelfieVerificationStatus(ConsolidatedValue<MandatoryStatus> value) {
        return selfieVerificationStatus.consolidate(value);
    }

    public ConsolidatedValue<String> getSelfieVerificationProfile() {
        return selfieVerificationProfile;
    }

    /**
     * @return true if the value replaced the current one
     */
    public boolean contributeToSelfieVerificationProfile(ConsolidatedValue<String> value) {
        return selfieVerificationProfile.consolidate(value);
    }
}
