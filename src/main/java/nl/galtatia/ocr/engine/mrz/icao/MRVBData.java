/*
 * Maps a two-line, 36-character MRV-B zone onto named fields and exposes each one as text, as an
 * image and through check-digit and score tests, all through inherited TDData helpers keyed by the
 * static MRZField descriptors. Getters and setters read and write the same per-field storage, so
 * the first and last name are both derived from the single NAME field and written back into it.
 * merge folds another MRV-B scan into this one field by field, keeping whichever result the base
 * class rates better, and can swap in the other scan's zone. The composite check-digit members
 * return fixed values because this format has no composite digit.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Contains the MRZ data from MRV-B documents.
 */
@Keep
public final class MRVBData extends TDData {
    public static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    public static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    public static final MRZField NAME = new MRZField(0, 5, 31);
    public static final MRZField DOCUMENT_NUMBER = new MRZField(1, 0, 9);
    public static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 9, 1);
    public static final MRZField NATIONALITY = new MRZField(1, 10, 3);
    public static final MRZField DATE_OF_BIRTH = new MRZField(1, 13, 6);
    public static final MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1, 19, 1);
    public static final MRZField GENDER = new MRZField(1, 20, 1);
    public static final MRZField DATE_OF_EXPIRY = new MRZField(1, 21, 6);
    public static final MRZField DATE_OF_EXPIRY_CHECK_DIGIT = new MRZField(1, 27, 1);
    public static final MRZField OPTIONAL_DATA = new MRZField(1, 28, 8);

    /**
     * Constructor.
     *
     * @param machineReadableZone {@link MachineReadableZone} zone
     * @param doCheckCheckDigits  check the check digits
     */
    public MRVBData(MachineReadableZone machineReadableZone, boolean doCheckCheckDigits) {
        super(machineReadableZone, doCheckCheckDigits);
    }

    /**
     * Each getter reads its field through getField, and the matching Bitmap getter asks
     * getBitmapFromField for the same descriptor.
     */
    public String getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    public Bitmap getDateOfBirthBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH);
    }

    public String getDateOfBirthCheckDigit() {
        return getField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    public Bitmap getDateOfBirthCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    public String getDateOfExpiry() {
        return getField(DATE_OF_EXPIRY);
    }

    public Bitmap getDateOfExpiryBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY);
    }

    public String getDateOfExpiryCheckDigit() {
        return getField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    public Bitmap getDateOfExpiryCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(DOCUMENT_CODE);
    }

    public String getDocumentNumber() {
        return getField(DOCUMENT_NUMBER);
    }

    public Bitmap getDocumentNumberBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER);
    }

    public String getDocumentNumberCheckDigit() {
        return getField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    public Bitmap getDocumentNumberCheckDigitBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    public String getFirstName() {
        // Asks the inherited getName(String, int) for part 1 of the full NAME text; getLastName
        // asks for part 0, and the name bitmaps and name score tests use the same indices.
        return getName(getName(), 1);
    }

    public Bitmap getFirstNameBitmap() {
        return getNameBitmap(1, NAME);
    }

    public String getGender() {
        return getField(GENDER);
    }

    public Bitmap getGenderBitmap() {
        return getBitmapFromField(GENDER);
    }

    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    public String getLastName() {
        return getName(getName(), 0);
    }

    public Bitmap getLastNameBitmap() {
        return getNameBitmap(0, NAME);
    }

    public String getName() {
        return getField(NAME);
    }

    public Bitmap getNameBitmap() {
        return getBitmapFromField(NAME);
    }

    public String getNationality() {
        return getField(NATIONALITY);
    }

    public Bitmap getNationalityBitmap() {
        return getBitmapFromField(NATIONALITY);
    }

    public String getOptionalData() {
        return getField(OPTIONAL_DATA);
    }

    public Bitmap getOptionalDataBitmap() {
        return getBitmapFromField(OPTIONAL_DATA);
    }

    @Override
    public boolean isDateOfBirthCheckDigitCorrect() {
        // Recomputed from the current field text on every call, so it reflects any value set or
        // merged in since construction.
        return isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
    }

    @Deprecated
    public boolean isDateOfBirthCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Deprecated
    public boolean isDateOfBirthScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH);
    }

    @Override
    public boolean isDateOfExpiryCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfExpiry(), getDateOfExpiryCheckDigit());
    }

    @Deprecated
    public boolean isDateOfExpiryCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Deprecated
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    @Override
    public boolean isDocumentNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER);
    }

    @Deprecated
    public boolean isFirstNameScoreHigh() {
        return isNameScoreHigh(NAME, 1);
    }

    @Deprecated
    public boolean isGenderScoreHigh() {
        return isScoreHigh(GENDER);
    }

    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    @Deprecated
    public boolean isLastNameScoreHigh() {
        return isNameScoreHigh(NAME, 0);
    }

    @Deprecated
    public boolean isNameScoreHigh() {
        return isScoreHigh(NAME);
    }

    @Deprecated
    public boolean isNationalityScoreHigh() {
        return isScoreHigh(NATIONALITY);
    }

    @Deprecated
    public boolean isOptionalDataScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA);
    }

    @Override
    public boolean merge(MRZData mrzData) {
        // Only another MRV-B result shares these field descriptors; anything else, including null,
        // leaves this object untouched and yields false.
        if (!(mrzData instanceof MRVBData)) {
            return false;
        }

        boolean madeChanges = false;
        boolean changedMrz = false;
        MRVBData mrvbData = (MRVBData) mrzData;

        // A field is taken from the other scan only when the inherited comparison rates it better,
        // and its scores are copied with it so later comparisons judge against the value actually
        // kept.
        if (isNewFieldResultBetter(mrvbData, DOCUMENT_CODE)) {
            setDocumentCode(mrvbData.getDocumentCode());
            setScores(mrvbData.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            madeChanges = true;
        }
        if (isNewFieldResultBetter(mrvbData, ISSUING_COUNTRY)) {
            setIssuingCountry(mrvbData.getIssuingCountry());
            setScores(mrvbData.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            madeChanges = true;
        }
        // A value and its check digit are compared and replaced as one unit, so a kept number is
        // never paired with a digit from another scan; these three pairs are the only changes that
        // set changedMrz.
        if (isNewFieldResultBetter(mrvbData, DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT)) {
            setDocumentNumber(mrvbData.getDocumentNumber());
            setScores(mrvbData.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            setDocumentNumberCheckDigit(mrvbData.getDocumentNumberCheckDigit());
            setScores(mrvbData.getScores(DOCUMENT_NUMBER_CHECK_DIGIT), DOCUMENT_NUMBER_CHECK_DIGIT);
            madeChanges = true;
            changedMrz = true;
        }
        if (isNewFieldResultBetter(mrvbData, OPTIONAL_DATA)) {
            setOptionalData(mrvbData.getOptionalData());
            setScores(mrvbData.getScores(OPTIONAL_DATA), OPTIONAL_DATA);
            madeChanges = true;
        }
        if (isNewFieldResultBetter(mrvbData, DATE_OF_BIRTH, DATE_OF_BIRTH_CHECK_DIGIT)) {
            setDateOfBirth(mrvbData.getDateOfBirth());
            setScores(mrvbData.getScores(DATE_OF_BIRTH), DATE_OF_BIRTH);
            setDateOfBirthCheckDigit(mrvbData.getDateOfBirthCheckDigit());
            setScores(mrvbData.getScores(DATE_OF_BIRTH_CHECK_DIGIT), DATE_OF_BIRTH_CHECK_DIGIT);
            madeChanges = true;
            changedMrz = true;
        }
        if (isNewFieldResultBetter(mrvbData, GENDER)) {
            setGender(mrvbData.getGender());
            setScores(mrvbData.getScores(GENDER), GENDER);
            madeChanges = true;
        }
        if (isNewFieldResultBetter(mrvbData, DATE_OF_EXPIRY, DATE_OF_EXPIRY_CHECK_DIGIT)) {
            setDateOfExpiry(mrvbData.getDateOfExpiry());
            setScores(mrvbData.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);
            setDateOfExpiryCheckDigit(mrvbData.getDateOfExpiryCheckDigit());
            setScores(mrvbData.getScores(DATE_OF_EXPIRY_CHECK_DIGIT), DATE_OF_EXPIRY_CHECK_DIGIT);
            madeChanges = true;
            changedMrz = true;
        }
        if (isNewFieldResultBetter(mrvbData, NATIONALITY)) {
            setNationality(mrvbData.getNationality());
            setScores(mrvbData.getScores(NATIONALITY), NATIONALITY);
            madeChanges = true;
        }
        if (isNewFieldResultBetter(mrvbData, NAME)) {
            setName(mrvbData.getName());
            setScores(mrvbData.getScores(NAME), NAME);
            madeChanges = true;
        }

        // The zone is replaced only when a check-digit pair came from the other scan and that
        // scan's zone is an OCRResult; otherwise the current zone stays even if other fields
        // changed.
        if (changedMrz && (mrzData.getMachineReadableZone() instanceof OCRResult)) {
            super.replaceMachineReadableZone(mrzData);
        }

        // True when at least one field or pair was taken, so a caller can tell whether the merge
        // changed anything.
        return madeChanges;
    }

    @Override
    public void setDateOfBirth(String dateOfBirth) {
        setField(dateOfBirth, DATE_OF_BIRTH);
    }

    @Override
    public void setDateOfBirthCheckDigit(String dateOfBirthCheckDigit) {
        setField(dateOfBirthCheckDigit, DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    public void setDateOfExpiry(String dateOfExpiry) {
        setField(dateOfExpiry, DATE_OF_EXPIRY);
    }

    @Override
    public void setDateOfExpiryCheckDigit(String dateOfExpiryCheckDigit) {
        setField(dateOfExpiryCheckDigit, DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    public void setDocumentCode(String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }

    @Override
    public void setDocumentNumber(String documentNumber) {
        setField(documentNumber, DOCUMENT_NUMBER);
    }

    @Override
    public void setDocumentNumberCheckDigit(String documentNumberCheckDigit) {
        setField(documentNumberCheckDigit, DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    @Override
    public void setFirstName(String firstName) {
        // The current surname is read before NAME is overwritten, so the other half of the name is
        // kept; setLastName does the same with the current given name.
        String name = super.toName(firstName, getLastName());
        setField(name, NAME, true);
    }

    @Override
    public void setGender(String gender) {
        setField(gender, GENDER);
    }

    @Override
    public void setIssuingCountry(String issuingCountry) {
        setField(issuingCountry, ISSUING_COUNTRY);
    }

    @Override
    public void setLastName(String lastName) {
        String name = super.toName(getFirstName(), lastName);
        setField(name, NAME, true);
    }

    @Override
    public void setName(String name) {
        // Replaces the whole NAME field at once, unlike setFirstName and setLastName, which
        // rebuild it from one new part and one current part.
        setField(name, NAME);
    }

    @Override
    public void setNationality(String nationality) {
        setField(nationality, NATIONALITY);
    }

    @Override
    public void setOptionalData(String optionalData) {
        setField(optionalData, OPTIONAL_DATA, true);
    }

    // MRV-B documents have no composite check digit.
    @Override
    @Deprecated
    public String getCompositeCheckDigit() {
        return null;
    }

    @Override
    @Deprecated
    public Bitmap getCompositeCheckDigitBitmap() {
        return null;
    }

    @Override
    @Deprecated
    public String getCompositeInput() {
        return null;
    }

    @Override
    @Deprecated
    public boolean isCompositeCheckDigitCorrect() {
        // Returns true because no digit exists to fail, while the getters above return null to
        // mark the same absence.
        return true;
    }

    @Override
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return true;
    }
}
