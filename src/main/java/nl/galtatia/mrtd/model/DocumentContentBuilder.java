/*
 * Fills one DocumentContent, supplied by a subclass, through chained calls; build hands back that
 * same instance. Each with-method sets or appends on the wrapped content at once, so values are in
 * place before build is called. Any call made after build still changes the returned object.
 * withContentOf copies another content's fields and images into it, and B lets chained calls keep
 * the subclass type.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;
import java.util.Date;

/**
 * Fluent builder of a {@link DocumentContent}. Every with-method writes straight into the
 * wrapped content and returns this builder.
 *
 * @param <B> the builder type
 * @param <C> the content type
 */
public abstract class DocumentContentBuilder<B extends DocumentContentBuilder<B, C>, C extends DocumentContent> {

    /**
     * This is the only content the builder ever touches; subclasses supply it and it is never
     * replaced.
     */
    private final C documentContent;

    protected DocumentContentBuilder(C documentContent) {
        this.documentContent = documentContent;
    }

    /**
     * The cast is correct only when the subclass names its own type as B; otherwise it fails where
     * the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /**
     * Returns the wrapped instance, not a copy, so reusing the builder changes content that was
     * already built.
     */
    public C build() {
        return documentContent;
    }

    /**
     * Sets the fields of {@link DocumentContent} from the given content.
     */
    B withContentOf(DocumentContent other) {
        // Every scalar field is overwritten, including with nulls from other, so earlier
        // with-calls for these fields are lost.
        documentContent.setDataGroupNumbers(other.getDataGroupNumbers());
        documentContent.setDateOfBirth(other.getDateOfBirth());
        documentContent.setDateOfExpiry(other.getDateOfExpiry());
        documentContent.setDateOfIssue(other.getDateOfIssue());
        documentContent.setDocumentNumber(other.getDocumentNumber());
        documentContent.setFullDateOfBirth(other.getFullDateOfBirth());
        documentContent.setInterpretedDateOfBirth(other.getInterpretedDateOfBirth());
        documentContent.setInterpretedDateOfExpiry(other.getInterpretedDateOfExpiry());
        documentContent.setInterpretedIssuingCountry(other.getInterpretedIssuingCountry());
        documentContent.setIssuingAuthority(other.getIssuingAuthority());
        documentContent.setIssuingCountry(other.getIssuingCountry());
        documentContent.setLDSVersion(other.getLDSVersion());
        documentContent.setPersonalNumber(other.getPersonalNumber());
        documentContent.setPrimaryIdentifier(other.getPrimaryIdentifier());
        documentContent.setSecondaryIdentifier(other.getSecondaryIdentifier());
        // getNameOfHolder falls back on the identifiers; that fallback is not copied as a name.
        if (!java.util.Objects.equals(other.getNameOfHolder(), documentContent.getNameOfHolder())) {
            documentContent.setNameOfHolder(other.getNameOfHolder());
        }
        // Images are added to those already held rather than replacing them. To replace them, call
        // clearFaceImages and clearSignatureImages first.
        for (FaceImage faceImage : other.getFaceImages()) {
            documentContent.addFaceImage(faceImage);
        }
        for (Image signatureImage : other.getSignatureImages()) {
            documentContent.addSignatureImage(signatureImage);
        }
        return self();
    }

    /**
     * Empties the face images of the wrapped content, including any copied in by withContentOf.
     */
    public B clearFaceImages() {
        documentContent.clearFaceImages();
        return self();
    }

    public B clearSignatureImages() {
        documentContent.clearSignatureImages();
        return self();
    }

    /**
     * Adds one face image; the ones already present remain.
     */
    public B withFaceImage(FaceImage faceImage) {
        documentContent.addFaceImage(faceImage);
        return self();
    }

    public B withSignatureImage(Image signatureImage) {
        documentContent.addSignatureImage(signatureImage);
        return self();
    }

    public B withDataGroupNumbers(Collection<Integer> dataGroupNumbers) {
        documentContent.setDataGroupNumbers(dataGroupNumbers);
        return self();
    }

    public B withDateOfBirth(String dateOfBirth) {
        documentContent.setDateOfBirth(dateOfBirth);
        return self();
    }

    public B withDateOfExpiry(String dateOfExpiry) {
        documentContent.setDateOfExpiry(dateOfExpiry);
        return self();
    }

    public B withDateOfIssue(String dateOfIssue) {
        documentContent.setDateOfIssue(dateOfIssue);
        return self();
    }

    public B withDocumentNumber(String documentNumber) {
        documentContent.setDocumentNumber(documentNumber);
        return self();
    }

    public B withFullDateOfBirth(Date fullDateOfBirth) {
        documentContent.setFullDateOfBirth(fullDateOfBirth);
        return self();
    }

    public B withInterpretedDateOfBirth(String interpretedDateOfBirth) {
        documentContent.setInterpretedDateOfBirth(interpretedDateOfBirth);
        return self();
    }

    public B withInterpretedDateOfExpiry(String interpretedDateOfExpiry) {
        documentContent.setInterpretedDateOfExpiry(interpretedDateOfExpiry);
        return self();
    }

    public B withInterpretedIssuingCountry(String interpretedIssuingCountry) {
        documentContent.setInterpretedIssuingCountry(interpretedIssuingCountry);
        return self();
    }

    public B withIssuingAuthority(String issuingAuthority) {
        documentContent.setIssuingAuthority(issuingAuthority);
        return self();
    }

    public B withIssuingCountry(String issuingCountry) {
        documentContent.setIssuingCountry(issuingCountry);
        return self();
    }

    public B withLDSVersion(String lDSVersion) {
        documentContent.setLDSVersion(lDSVersion);
        return self();
    }

    /**
     * A later withContentOf whose content gives a different name overwrites the name set here.
     */
    public B withNameOfHolder(String nameOfHolder) {
        documentContent.setNameOfHolder(nameOfHolder);
        return self();
    }

    public B withPersonalNumber(String personalNumber) {
        documentContent.setPersonalNumber(personalNumber);
        return self();
    }

    /**
     * Changing an identifier after withContentOf leaves a name of holder copied by that call as it
     * was.
     */
    public B withPrimaryIdentifier(String primaryIdentifier) {
        documentContent.setPrimaryIdentifier(primaryIdentifier);
        return self();
    }

    public B withSecondaryIdentifier(String secondaryIdentifier) {
        documentContent.setSecondaryIdentifier(secondaryIdentifier);
        return self();
    }
}
