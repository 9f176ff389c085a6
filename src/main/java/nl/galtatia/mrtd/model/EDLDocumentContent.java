/*
 * Holds the driving licence fields of a document on top of the common content of the parent class,
 * and the constructor tags each instance as EU_EDL. copy() makes a fresh instance, hands this
 * instance to an EDLDocumentContentBuilder that wraps the fresh one through withContentOf, and
 * then copies the fields declared here one by one. Categories sit in one mutable list that
 * addCategory and clearCategories change in place, and getCategories hands out that same list, so
 * callers who change it change the content.
 */
package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The content of a European driving licence (eDL) on top of {@link DocumentContent}.
 */
public class EDLDocumentContent extends DocumentContent {

    private static final long serialVersionUID = 1L;

    /**
     * Never null: it starts empty and copy() gives the copy a new list. The CategoryInfo objects
     * in it are shared between copies, but adding to or clearing one list leaves the other alone.
     */
    private List<CategoryInfo> categories = new ArrayList<>();
    private String countryOfBirth;
    /**
     * copy() shares the same Date objects rather than new ones, so changing a Date in place
     * changes it in both instances.
     */
    private Date fullDateOfExpiry;
    private Date fullDateOfIssue;
    private String interpretedDateOfIssue;
    private String nameOfHolderAlt1;
    private String nameOfHolderAlt2;
    private String placeOfBirth;
    private String placeOfBirthAlt;
    private String saiString;
    private String saiType;

    public EDLDocumentContent() {
        super(DocumentType.EU_EDL);
    }

    @Override
    public EDLDocumentContent copy() {
        EDLDocumentContent copy = new EDLDocumentContent();
        // The builder wraps the new instance and takes this instance's content through
        // withContentOf. The fields of this class are then copied by hand below, so a field added
        // here must also be added to this list or copies will lose it.
        new EDLDocumentContentBuilder(copy).withContentOf(this);
        copy.categories = new ArrayList<>(categories);
        copy.countryOfBirth = countryOfBirth;
        copy.fullDateOfExpiry = fullDateOfExpiry;
        copy.fullDateOfIssue = fullDateOfIssue;
        copy.interpretedDateOfIssue = interpretedDateOfIssue;
        copy.nameOfHolderAlt1 = nameOfHolderAlt1;
        copy.nameOfHolderAlt2 = nameOfHolderAlt2;
        copy.placeOfBirth = placeOfBirth;
        copy.placeOfBirthAlt = placeOfBirthAlt;
        copy.saiString = saiString;
        copy.saiType = saiType;
        return copy;
    }

    public void addCategory(CategoryInfo category) {
        categories.add(category);
    }

    public void clearCategories() {
        categories.clear();
    }

    public List<CategoryInfo> getCategories() {
        // Returns the stored list itself, not a copy, unlike ICAODocumentContent.getOtherNames, so
        // changes made through it show in this content.
        return categories;
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public void setCountryOfBirth(String countryOfBirth) {
        this.countryOfBirth = countryOfBirth;
    }

    public Date getFullDateOfExpiry() {
        return fullDateOfExpiry;
    }

    public void setFullDateOfExpiry(Date fullDateOfExpiry) {
        this.fullDateOfExpiry = fullDateOfExpiry;
    }

    public Date getFullDateOfIssue() {
        return fullDateOfIssue;
    }

    public void setFullDateOfIssue(Date fullDateOfIssue) {
        this.fullDateOfIssue = fullDateOfIssue;
    }

    public String getInterpretedDateOfIssue() {
        return interpretedDateOfIssue;
    }

    public void setInterpretedDateOfIssue(String interpretedDateOfIssue) {
        this.interpretedDateOfIssue = interpretedDateOfIssue;
    }

    public String getNameOfHolderAlt1() {
        return nameOfHolderAlt1;
    }

    public void setNameOfHolderAlt1(String nameOfHolderAlt1) {
        this.nameOfHolderAlt1 = nameOfHolderAlt1;
    }

    public String getNameOfHolderAlt2() {
        return nameOfHolderAlt2;
    }

    public void setNameOfHolderAlt2(String nameOfHolderAlt2) {
        this.nameOfHolderAlt2 = nameOfHolderAlt2;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public String getPlaceOfBirthAlt() {
        return placeOfBirthAlt;
    }

    public void setPlaceOfBirthAlt(String placeOfBirthAlt) {
        this.placeOfBirthAlt = placeOfBirthAlt;
    }

    public String getSAIString() {
        return saiString;
    }

    public void setSAIString(String saiString) {
        this.saiString = saiString;
    }

    public String getSAIType() {
        return saiType;
    }

    public void setSAIType(String saiType) {
        this.saiType = saiType;
    }
}
