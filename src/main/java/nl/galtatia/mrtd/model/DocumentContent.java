package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains the personal information of the document holder.
 */
public abstract class DocumentContent implements Serializable {

    /**
     * Keep this value fixed. Changing it makes previously serialized instances fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = -506331254945120478L;

    private String nameOfHolder;
    private String primaryIdentifier;
    private String secondaryIdentifier;
    private String dateOfBirth;
    private String dateOfExpiry;
    private String dateOfIssue;
    private String issuingAuthority;
    private String personalNumber;
    private String issuingCountry;
    private String documentNumber;
    private String interpretedDateOfBirth;
    private String interpretedDateOfExpiry;
    private String interpretedIssuingCountry;
    private Date fullDateOfBirth;
    private String ldsVersion;
    private DocumentType documentType;
    /**
     * The three lists start out empty, so the add and clear methods work on a new object without
     * any setup.
     */
    private List<Integer> dataGroupNumbers = new ArrayList<>();
    private List<FaceImage> faceImages = new LinkedList<>();
    private List<Image> signatureImages = new LinkedList<>();

    /**
     * Reachable only through this(). Every instance is therefore created through the public
     * constructor with a documentType argument, which may still be null.
     */
    private DocumentContent() {
    }

    /**
     * Instantiates a new DocumentContent object for a given documentType
     *
     * @param documentType documentType of the available biometric data
     */
    public DocumentContent(DocumentType documentType) {
        this();
        this.documentType = documentType;
    }

    /**
     * Return a copy of this DocumentContent.
     *
     * @return a copy of this DocumentContent
     */
    public abstract DocumentContent copy();

    /**
     * Adds a {@link FaceImage} to {@link #getFaceImages()}.
     *
     * @param faceImage the {@link FaceImage} to add
     */
    public void addFaceImage(FaceImage faceImage) {
        // There is no null check, so a null argument is stored as an element and appears in
        // getFaceImages().
        faceImages.add(faceImage);
    }

    /**
     * Adds an {@link Image} to {@link #getSignatureImages()}.
     *
     * @param signatureImage the {@link Image} to add
     */
    public void addSignatureImage(Image signatureImage) {
        signatureImages.add(signatureImage);
    }

    /**
     * Clears the face images.
     */
    public void clearFaceImages() {
        faceImages.clear();
    }

    /**
     * Clears the signature images.
     */
    public void clearSignatureImages() {
        signatureImages.clear();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only nine fields: dateOfBirth, dateOfExpiry, documentNumber,
        // fullDateOfBirth, issuingCountry, nameOfHolder, personalNumber, primaryIdentifier and
        // secondaryIdentifier. Issue date, authority, interpreted values, LDS version, document
        // type, data groups and images are ignored. Keep this list identical to the one in
        // hashCode().
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This uses getClass() rather than instanceof, so two different subclasses holding the
        // same values are never equal.
        if (getClass() != obj.getClass())
            return false;
        DocumentContent other = (DocumentContent) obj;
        if (dateOfBirth == null) {
            if (other.dateOfBirth != null)
                return false;
        } else if (!dateOfBirth.equals(other.dateOfBirth))
            return false;
        if (dateOfExpiry == null) {
            if (other.dateOfExpiry != null)
                return false;
        } else if (!dateOfExpiry.equals(other.dateOfExpiry))
            return false;
        if (documentNumber == null) {
            if (other.documentNumber != null)
                return false;
        } else if (!documentNumber.equals(other.documentNumber))
            return false;
        if (fullDateOfBirth == null) {
            if (other.fullDateOfBirth != null)
                return false;
        } else if (!fullDateOfBirth.equals(other.fullDateOfBirth))
            return false;
        if (issuingCountry == null) {
            if (other.issuingCountry != null)
                return false;
        } else if (!issuingCountry.equals(other.issuingCountry))
            return false;
        // This compares the raw field, not getNameOfHolder(). A null name with identifiers DOE and
        // JOHN is not equal to an explicit name "DOE, JOHN", even though both getters return the
        // same text.
        if (nameOfHolder == null) {
            if (other.nameOfHolder != null)
                return false;
        } else if (!nameOfHolder.equals(other.nameOfHolder))
            return false;
        if (personalNumber == null) {
            if (other.personalNumber != null)
                return false;
        } else if (!personalNumber.equals(other.personalNumber))
            return false;
        if (primaryIdentifier == null) {
            if (other.primaryIdentifier != null)
                return false;
        } else if (!primaryIdentifier.equals(other.primaryIdentifier))
            return false;
        if (secondaryIdentifier == null) {
            return other.secondaryIdentifier == null;
        } else return secondaryIdentifier.equals(other.secondaryIdentifier);
    }

    /**
     * Gets the data groups with data that are included in this document.
     *
     * @return a copy of the data group numbers
     */
    public List<Integer> getDataGroupNumbers() {
        // A new list is returned on each call, so changes made by the caller never reach this
        // object.
        return new ArrayList<>(dataGroupNumbers);
    }

    /**
     * Gets the date of birth.
     *
     * @return the date of birth
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Gets the date of expiry of the document.
     *
     * @return the date of expiry
     */
    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    /**
     * Gets the date of issue.
     *
     * @return the date of issue
     */
    public String getDateOfIssue() {
        return dateOfIssue;
    }

    /**
     * Gets the document number.
     *
     * @return the document number
     */
    public String getDocumentNumber() {
        return documentNumber;
    }

    /**
     * Gets the documentType. The documentType of the document
     *
     * @return the documentType
     */
    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * Gets the {@link FaceImage}s. The {@link FaceImage}s of the document
     *
     * @return an unmodifiable view of the {@link FaceImage}s
     */
    public List<FaceImage> getFaceImages() {
        // This is a live read-only view. Later addFaceImage or clearFaceImages calls show through
        // a list obtained earlier, and add or remove on the returned list throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(faceImages);
    }

    /**
     * Gets the full date of birth.
     *
     * @return the full date of birth
     */
    public Date getFullDateOfBirth() {
        return fullDateOfBirth;
    }

    /**
     * Date of birth, localized
     *
     * @return the interpreted date of birth
     */
    public String getInterpretedDateOfBirth() {
        return interpretedDateOfBirth;
    }

    /**
     * Date of expiry, localized
     *
     * @return the interpreted date of expiry
     */
    public String getInterpretedDateOfExpiry() {
        return interpretedDateOfExpiry;
    }

    /**
     * Gets the issuing country, localized.
     *
     * @return the localized issuing country
     */
    public String getInterpretedIssuingCountry() {
        return interpretedIssuingCountry;
    }

    /**
     * Gets the issuingAuthority
     *
     * @return the issuingAuthority
     */
    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    /**
     * Gets the issuing country
     *
     * @return the issuing country
     */
    public String getIssuingCountry() {
        return issuingCountry;
    }

    /**
     * User friendly representation of the LDS version of the passport.
     *
     * @return the user friendly representation of the LDS version of the passport
     */
    public String getLDSVersion() {
        return ldsVersion;
    }

    /**
     * Gets the name of holder. The name of the document's bearer; when not set, it is built
     * from the primary and secondary identifiers, separated by ", ".
     *
     * @return the name of holder
     */
    public String getNameOfHolder() {
        String result = nameOfHolder;
        // The fallback is computed on every call and never stored, so nameOfHolder stays null and
        // later identifier changes alter the result. DOE and JOHN give "DOE, JOHN"; only DOE gives
        // "DOE"; only JOHN gives "JOHN"; all three null gives null.
        if (nameOfHolder == null && (primaryIdentifier != null || secondaryIdentifier != null)) {
            StringBuilder name = new StringBuilder();
            if (primaryIdentifier != null) {
                name.append(primaryIdentifier);
            }
            if (secondaryIdentifier != null) {
                // The separator is added only after a non-empty primary part, so the result never
                // starts with ", ".
                if (name.length() != 0) {
                    name.append(", ");
                }
                name.append(secondaryIdentifier);
            }
            result = name.toString();
        }

        return result;
    }

    /**
     * Gets the personal number. The personal number of the document's bearer
     *
     * @return the personal number
     */
    public String getPersonalNumber() {
        return personalNumber;
    }

    /**
     * Gets the primary identifier.
     *
     * @return the primary identifier
     */
    public String getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    /**
     * Gets the secondary identifier.
     *
     * @return the secondary identifier
     */
    public String getSecondaryIdentifier() {
        return secondaryIdentifier;
    }

    /**
     * Gets the signature images. Images containing a graphical representation of the document's
     * bearer's signature.
     *
     * @return an unmodifiable view of the signature images
     */
    public List<Image> getSignatureImages() {
        return Collections.unmodifiableList(signatureImages);
    }

    @Override
    public int hashCode() {
        // This hashes the same nine fields that equals() compares. Adding a field to one method
        // without the other breaks HashMap and HashSet lookups. Integer overflow simply wraps.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dateOfBirth == null) ? 0 : dateOfBirth.hashCode());
        result = prime * result + ((dateOfExpiry == null) ? 0 : dateOfExpiry.hashCode());
        result = prime * result + ((documentNumber == null) ? 0 : documentNumber.hashCode());
        result = prime * result + ((fullDateOfBirth == null) ? 0 : fullDateOfBirth.hashCode());
        result = prime * result + ((issuingCountry == null) ? 0 : issuingCountry.hashCode());
        result = prime * result + ((nameOfHolder == null) ? 0 : nameOfHolder.hashCode());
        result = prime * result + ((personalNumber == null) ? 0 : personalNumber.hashCode());
        result = prime * result + ((primaryIdentifier == null) ? 0 : primaryIdentifier.hashCode());
        result = prime * result + ((secondaryIdentifier == null) ? 0 : secondaryIdentifier.hashCode());
        return result;
    }

    /**
     * Sets the data groups with data that are included in this data source.
     *
     * @param dataGroups the new data groups
     */
    public void setDataGroupNumbers(Collection<Integer> dataGroups) {
        // The given collection is copied, so the caller may keep modifying its own. Order and
        // duplicates are preserved, and a null argument throws NullPointerException.
        this.dataGroupNumbers = new ArrayList<>(dataGroups);
    }

    /**
     * Sets the date of birth.
     *
     * @param dateOfBirth the new date of birth
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Sets the date of expiry of the document.
     *
     * @param dateOfExpiry the new date of expiry
     */
    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    /**
     * Sets the date of issue.
     *
     * @param dateOfIssue the new date of issue
     */
    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    /**
     * Sets the document number.
     *
     * @param documentNumber the new document number
     */
    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    /**
     * Sets the full date of birth.
     *
     * @param fullDateOfBirth the new full date of birth
     */
    public void setFullDateOfBirth(Date fullDateOfBirth) {
        this.fullDateOfBirth = fullDateOfBirth;
    }

    /**
     * Date of birth, localized
     *
     * @param interpretedDateOfBirth interpreted date of birth to set
     */
    public void setInterpretedDateOfBirth(String interpretedDateOfBirth) {
        this.interpretedDateOfBirth = interpretedDateOfBirth;
    }

    /**
     * Date of expiry, localized
     *
     * @param interpretedDateOfExpiry interpreted date of expiry to set
     */
    public void setInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        this.interpretedDateOfExpiry = interpretedDateOfExpiry;
    }

    /**
     * Sets the interpreted issuing country.
     *
     * @param interpretedIssuingCountry the new interpreted issuing country
     */
    public void setInterpretedIssuingCountry(String interpretedIssuingCountry) {
        this.interpretedIssuingCountry = interpretedIssuingCountry;
    }

    /**
     * Sets the issuing authority.
     *
     * @param issuingAuthority issuingAuthority to set
     */
    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    /**
     * Sets the issuing country.
     *
     * @param issuingCountry the new issuing country
     */
    public void setIssuingCountry(String issuingCountry) {
        this.issuingCountry = issuingCountry;
    }

    /**
     * User friendly representation of the LDS version of the passport.
     *
     * @param ldsVersion the new user friendly representation of the LDS version of the passport
     */
    public void setLDSVersion(String ldsVersion) {
        this.ldsVersion = ldsVersion;
    }

    /**
     * Sets the name of holder.
     *
     * @param nameOfHolder the new name of holder
     */
    public void setNameOfHolder(String nameOfHolder) {
        this.nameOfHolder = nameOfHolder;
    }

    /**
     * Sets the personal number.
     *
     * @param personalNumber the new personal number
     */
    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }

    /**
     * Sets the primary identifier.
     *
     * @param primaryIdentifier the new primary identifier
     */
    public void setPrimaryIdentifier(String primaryIdentifier) {
        this.primaryIdentifier = primaryIdentifier;
    }

    /**
     * Sets the secondary identifier.
     *
     * @param secondaryIdentifier the new secondary identifier
     */
    public void setSecondaryIdentifier(String secondaryIdentifier) {
        this.secondaryIdentifier = secondaryIdentifier;
    }

    @Override
    public String toString() {
        // Only the text and date fields are listed; documentType, issue date, authority, LDS
        // version, data groups and images are left out. Null fields print as "null".
        StringBuilder builder = new StringBuilder();
        builder.append("DocumentContent [");
        builder.append("nameOfHolder: ").append(nameOfHolder).append(", ");
        builder.append("primaryIdentifier: ").append(primaryIdentifier)
                .append(", ");
        builder.append("secondaryIdentifier: ").append(secondaryIdentifier)
                .append(", ");
        builder.append("dateOfBirth: ").append(dateOfBirth).append(", ");
        builder.append("fullDateOfBirth: ").append(fullDateOfBirth)
                .append(", ");
        builder.append("interpretedDateOfBirth: ")
                .append(interpretedDateOfBirth).append(", ");
        builder.append("dateOfExpiry: ").append(dateOfExpiry).append(", ");
        builder.append("interpretedDateOfExpiry: ")
                .append(interpretedDateOfExpiry).append(", ");
        builder.append("documentNumber: ").append(documentNumber).append(", ");
        builder.append("personalNumber: ").append(personalNumber).append(", ");
        builder.append("issuingCountry: ").append(issuingCountry).append(", ");
        builder.append("interpretedIssuingCountry: ")
                .append(interpretedIssuingCountry);
        builder.append("]");
        return builder.toString();
    }

}
