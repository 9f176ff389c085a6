/*
 * Fills an EDLDocumentContent through chained calls, where each with method writes straight into
 * the wrapped instance and returns the builder. The wrapped content is either created by the
 * no-argument constructor or passed in, and it is changed in place rather than copied.
 * EDLDocumentContent.copy relies on this when it wraps a fresh instance. The two type parameters
 * let the chained calls of the parent builder return this subclass.
 */
package nl.galtatia.mrtd.model;

import java.util.Date;

/**
 * Fluent builder of an {@link EDLDocumentContent}.
 */
public class EDLDocumentContentBuilder extends DocumentContentBuilder<EDLDocumentContentBuilder, EDLDocumentContent> {

    /**
     * The same object that is handed to the parent constructor, kept here with its concrete type
     * so that the licence setters can be called on it.
     */
    private final EDLDocumentContent edlDocumentContent;

    public EDLDocumentContentBuilder() {
        this(new EDLDocumentContent());
    }

    public EDLDocumentContentBuilder(EDLDocumentContent edlDocumentContent) {
        // Java requires the super call first, so the parent receives the argument before the null
        // check below runs. A null argument ends in IllegalArgumentException here unless the
        // parent constructor throws first.
        super(edlDocumentContent);
        if (edlDocumentContent == null) {
            throw new IllegalArgumentException("Null argument not allowed");
        }
        this.edlDocumentContent = edlDocumentContent;
    }

    /**
     * Empties the list of the wrapped content, so the withCategory calls that follow replace the
     * categories already there instead of adding to them.
     */
    public EDLDocumentContentBuilder clearCategories() {
        this.edlDocumentContent.clearCategories();
        return this;
    }

    /**
     * Appends the category. The list does not reject duplicates, so calling this twice with the
     * same category stores it twice.
     */
    public EDLDocumentContentBuilder withCategory(CategoryInfo category) {
        this.edlDocumentContent.addCategory(category);
        return this;
    }

    public EDLDocumentContentBuilder withCountryOfBirth(String countryOfBirth) {
        this.edlDocumentContent.setCountryOfBirth(countryOfBirth);
        return this;
    }

    public EDLDocumentContentBuilder withFullDateOfExpiry(Date fullDateOfExpiry) {
        this.edlDocumentContent.setFullDateOfExpiry(fullDateOfExpiry);
        return this;
    }

    public EDLDocumentContentBuilder withFullDateOfIssue(Date fullDateOfIssue) {
        this.edlDocumentContent.setFullDateOfIssue(fullDateOfIssue);
        return this;
    }

    public EDLDocumentContentBuilder withInterpretedDateOfIssue(String interpretedDateOfIssue) {
        this.edlDocumentContent.setInterpretedDateOfIssue(interpretedDateOfIssue);
        return this;
    }

    public EDLDocumentContentBuilder withNameOfHolderAlt1(String nameOfHolderAlt1) {
        this.edlDocumentContent.setNameOfHolderAlt1(nameOfHolderAlt1);
        return this;
    }

    public EDLDocumentContentBuilder withNameOfHolderAlt2(String nameOfHolderAlt2) {
        this.edlDocumentContent.setNameOfHolderAlt2(nameOfHolderAlt2);
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirth(String placeOfBirth) {
        this.edlDocumentContent.setPlaceOfBirth(placeOfBirth);
        return this;
    }

    public EDLDocumentContentBuilder withPlaceOfBirthAlt(String placeOfBirthAlt) {
        this.edlDocumentContent.setPlaceOfBirthAlt(placeOfBirthAlt);
        return this;
    }

    public EDLDocumentContentBuilder withSAIString(String saiString) {
        this.edlDocumentContent.setSAIString(saiString);
        return this;
    }

    public EDLDocumentContentBuilder withSAIType(String saiType) {
        this.edlDocumentContent.setSAIType(saiType);
        return this;
    }
}
