/*
 * Holds travel document fields, such as MRZ values, nationality and personal details, on top of
 * the common content of the parent class, and the constructor tags each instance as ICAO_MRTD.
 * copy() lets an ICAODocumentContentBuilder wrapping a fresh instance take the inherited content
 * through withContentOf, and then copies each field of this class, giving every list field a new
 * list. Other names can only be added through addOtherName and are read back as a copy. Permanent
 * address and place of birth are stored and returned as the caller's own list objects.
 */
package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of an ICAO travel document (passport, ID card): DG1, DG11 and DG12 data on top
 * of {@link DocumentContent}.
 */
public class ICAODocumentContent extends DocumentContent {

    private static final long serialVersionUID = 1L;

    public enum Gender {
        MALE,
        FEMALE,
        UNKNOWN,
        UNSPECIFIED
    }
    private String custodianInformation;
    private String documentCode;
    /**
     * Has no default, so it stays null until setGender is called. Readers must therefore handle
     * null as well as UNKNOWN and UNSPECIFIED.
     */
    private Gender gender;
    private String interpretedNationality;
    private String mrzPrimaryIdentifier;
    private String mrzSecondaryIdentifier;
    private String mrzString;
    private String nationality;
    /**
     * Null by default, unlike otherNames. The setter keeps the caller's list object itself, so
     * later changes to that list show up here.
     */
    private List<String> permanentAddress;
    private List<String> placeOfBirth;
    private String profession;
    private String telephone;
    private String title;
    private String unicodeVersion;
    /**
     * Never null: it starts empty and is replaced only in copy(), where it becomes a new list.
     */
    private List<String> otherNames = new ArrayList<>();

    public ICAODocumentContent() {
        super(DocumentType.ICAO_MRTD);
    }

    @Override
    public ICAODocumentContent copy() {
        ICAODocumentContent copy = new ICAODocumentContent();
        // The fields of this class are copied by hand below, so a field added here must also be
        // added to this list or copies will lose it.
        new ICAODocumentContentBuilder(copy).withContentOf(this);
        copy.custodianInformation = custodianInformation;
        copy.documentCode = documentCode;
        copy.gender = gender;
        copy.interpretedNationality = interpretedNationality;
        copy.mrzPrimaryIdentifier = mrzPrimaryIdentifier;
        copy.mrzSecondaryIdentifier = mrzSecondaryIdentifier;
        copy.mrzString = mrzString;
        copy.nationality = nationality;
        // A null list stays null instead of becoming empty, so a copy keeps the difference between
        // no address and an empty one.
        copy.permanentAddress = permanentAddress == null ? null : new ArrayList<>(permanentAddress);
        copy.placeOfBirth = placeOfBirth == null ? null : new ArrayList<>(placeOfBirth);
        copy.profession = profession;
        copy.telephone = telephone;
        copy.title = title;
        copy.unicodeVersion = unicodeVersion;
        // Needs no null check, because otherNames is never null.
        copy.otherNames = new ArrayList<>(otherNames);
        return copy;
    }

    public void addOtherName(String otherName) {
        otherNames.add(otherName);
    }

    public List<String> getOtherNames() {
        // Builds a new list on each call, so changes a caller makes to it never reach this
        // content. Only addOtherName adds names.
        return new ArrayList<>(otherNames);
    }

    /**
     * The getter name differs from setCustodianInformation, but both read and write the same
     * custodianInformation field.
     */
    public String getCustodian() {
        return custodianInformation;
    }

    public void setCustodianInformation(String custodianInformation) {
        this.custodianInformation = custodianInformation;
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public void setDocumentCode(String documentCode) {
        this.documentCode = documentCode;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getInterpretedNationality() {
        return interpretedNationality;
    }

    public void setInterpretedNationality(String interpretedNationality) {
        this.interpretedNationality = interpretedNationality;
    }

    public String getMRZPrimaryIdentifier() {
        return mrzPrimaryIdentifier;
    }

    public void setMRZPrimaryIdentifier(String mrzPrimaryIdentifier) {
        this.mrzPrimaryIdentifier = mrzPrimaryIdentifier;
    }

    public String getMRZSecondaryIdentifier() {
        return mrzSecondaryIdentifier;
    }

    public void setMRZSecondaryIdentifier(String mrzSecondaryIdentifier) {
        this.mrzSecondaryIdentifier = mrzSecondaryIdentifier;
    }

    public String getMRZString() {
        return mrzString;
    }

    public void setMRZString(String mrzString) {
        this.mrzString = mrzString;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public List<String> getPermanentAddress() {
        return permanentAddress;
    }

    public void setPermanentAddress(List<String> permanentAddress) {
        this.permanentAddress = permanentAddress;
    }

    public List<String> getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(List<String> placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnicodeVersion() {
        return unicodeVersion;
    }

    public void setUnicodeVersion(String unicodeVersion) {
        this.unicodeVersion = unicodeVersion;
    }
}
