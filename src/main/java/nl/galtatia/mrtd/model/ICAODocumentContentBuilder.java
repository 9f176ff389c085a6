/*
 * Fills one ICAODocumentContent through chained calls. Each with... method hands its argument to
 * the matching setter, or to addOtherName, on that single instance and returns this builder so
 * calls can be chained. The same instance is passed to DocumentContentBuilder's constructor, so
 * methods of the base class and of this class write into one shared object. A null content object
 * is rejected with IllegalArgumentException, but only after the base constructor has already
 * received it.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;
import java.util.List;

public class ICAODocumentContentBuilder extends DocumentContentBuilder<ICAODocumentContentBuilder, ICAODocumentContent> {

    /**
     * The same object that was given to super, kept here with its concrete type so the setters
     * that exist only on ICAODocumentContent can be called without a cast.
     */
    private final ICAODocumentContent icaoDocumentContent;

    public ICAODocumentContentBuilder() {
        // Starts from a new, empty content object and routes it through the checking constructor
        // below.
        this(new ICAODocumentContent());
    }

    public ICAODocumentContentBuilder(ICAODocumentContent icaoDocumentContent) {
        // Java requires the super call to be the first statement, so the null check can only run
        // afterwards and the base constructor sees a null argument before the exception is thrown.
        super(icaoDocumentContent);
        if (icaoDocumentContent == null) {
            throw new IllegalArgumentException("Null argoment not allowed");
        }
        this.icaoDocumentContent = icaoDocumentContent;
    }

    public ICAODocumentContentBuilder withCustodianInformation(String custodianInformation) {
        this.icaoDocumentContent.setCustodianInformation(custodianInformation);
        return this;
    }

    public ICAODocumentContentBuilder withDateOfIssue(String dateOfIssue) {
        this.icaoDocumentContent.setDateOfIssue(dateOfIssue);
        return this;
    }

    public ICAODocumentContentBuilder withDocumentCode(String documentCode) {
        this.icaoDocumentContent.setDocumentCode(documentCode);
        return this;
    }

    public ICAODocumentContentBuilder withGender(ICAODocumentContent.Gender gender) {
        this.icaoDocumentContent.setGender(gender);
        return this;
    }

    public ICAODocumentContentBuilder withInterpretedNationality(String interpretedNationality) {
        this.icaoDocumentContent.setInterpretedNationality(interpretedNationality);
        return this;
    }

    public ICAODocumentContentBuilder withMRZPrimaryIdentifier(String mrzPrimaryIdentifier) {
        this.icaoDocumentContent.setMRZPrimaryIdentifier(mrzPrimaryIdentifier);
        return this;
    }

    public ICAODocumentContentBuilder withMRZSecondaryIdentifier(String mrzSecondaryIdentifier) {
        this.icaoDocumentContent.setMRZSecondaryIdentifier(mrzSecondaryIdentifier);
        return this;
    }

    public ICAODocumentContentBuilder withMRZString(String mrzString) {
        this.icaoDocumentContent.setMRZString(mrzString);
        return this;
    }

    public ICAODocumentContentBuilder withNationality(String nationality) {
        this.icaoDocumentContent.setNationality(nationality);
        return this;
    }

    public ICAODocumentContentBuilder withOtherName(String otherName) {
        // Unlike the set-style methods here, each call adds one more name, so calling it twice
        // keeps both names.
        this.icaoDocumentContent.addOtherName(otherName);
        return this;
    }

    public ICAODocumentContentBuilder withOtherNames(Collection<String> otherNames) {
        // Adds the names in the collection's iteration order through the same addOtherName call,
        // keeping any names already present. A null collection throws NullPointerException at the
        // loop.
        for (String otherName : otherNames) {
            this.icaoDocumentContent.addOtherName(otherName);
        }
        return this;
    }

    public ICAODocumentContentBuilder withPermanentAddress(List<String> permanentAddress) {
        this.icaoDocumentContent.setPermanentAddress(permanentAddress);
        return this;
    }

    public ICAODocumentContentBuilder withPlaceOfBirth(List<String> placeOfBirth) {
        this.icaoDocumentContent.setPlaceOfBirth(placeOfBirth);
        return this;
    }

    public ICAODocumentContentBuilder withProfession(String profession) {
        this.icaoDocumentContent.setProfession(profession);
        return this;
    }

    public ICAODocumentContentBuilder withTelephone(String telephone) {
        this.icaoDocumentContent.setTelephone(telephone);
        return this;
    }

    public ICAODocumentContentBuilder withTitle(String title) {
        this.icaoDocumentContent.setTitle(title);
        return this;
    }

    public ICAODocumentContentBuilder withUnicodeVersion(String unicodeVersion) {
        this.icaoDocumentContent.setUnicodeVersion(unicodeVersion);
        return this;
    }

}
