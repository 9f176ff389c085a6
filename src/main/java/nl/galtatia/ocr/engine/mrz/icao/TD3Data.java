/*
 * Exposes a two-line, 44-character machine readable zone in the TD3 layout as strings and bitmaps,
 * each addressed by an MRZField and read or written through the inherited getField, setField and
 * getBitmapFromField. Check digit tests compare each field with its own digit via
 * isCorrectCheckDigit, and the composite digit covers document number, birth date, expiry date and
 * optional data together with their digits. merge copies fields one by one from another TD3Data
 * when the inherited comparison favours them, and afterwards calls replaceMachineReadableZone if a
 * checked field or the composite digit was copied. Assumptions extend the inherited ones by also
 * forcing the composite digit to read as numeric.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * An instance of this class represents the scanned MRZ data of a TD3 masked
 * document.
 * <p/>
 * All setter methods can be used to correct mistakes.
 */
@Keep
public final class TD3Data extends TDData {

    public static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    public static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    public static final MRZField NAME = new MRZField(0, 5, 39);
    public static final MRZField DOCUMENT_NUMBER = new MRZField(1, 0, 9);
    public static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(
            1, 9, 1);
    public static final MRZField NATIONALITY = new MRZField(1, 10, 3);
    public static final MRZField DATE_OF_BIRTH = new MRZField(1, 13, 6);
    public static final MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1,
            19, 1);
    public static final MRZField GENDER = new MRZField(1, 20, 1);
    public static final MRZField DATE_OF_EXPIRY = new MRZField(1, 21, 6);
    public static final MRZField DATE_OF_EXPIRY_CHECK_DIGIT = new MRZField(1,
            27, 1);
    public static final MRZField OPTIONAL_DATA = new MRZField(1, 28, 14);
    public static final MRZField OPTIONAL_DATA_CHECK_DIGIT = new MRZField(1,
            42, 1);
    public static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 43, 1);

    public TD3Data(MachineReadableZone mrz, boolean enableAssumptions) {
        super(mrz, enableAssumptions);
    }

    /**
     * Adds the composite digit to the inherited assumption checks, so a zone counts as consistent
     * only when that digit is also numeric.
     */
    @Override
    public boolean assumptionsCorrect() {
        return super.assumptionsCorrect()
                && isNumeric(getCompositeCheckDigit(), false);
    }

    @Override
    public void doAssumptions() {
        // The inherited assumptions run first, then the composite digit is rewritten with
        // interpretAsNumeric, mirroring the extra test in assumptionsCorrect.
        super.doAssumptions();
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(),
                false));
    }

    @Override
    public String getCompositeCheckDigit() {
        return getField(COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public String getCompositeInput() {
        String compositeInput = "";
        compositeInput += getDocumentNumber();
        compositeInput += getDocumentNumberCheckDigit();
        compositeInput += getDateOfBirth();
        compositeInput += getDateOfBirthCheckDigit();
        compositeInput += getDateOfExpiry();
        compositeInput += getDateOfExpiryCheckDigit();
        compositeInput += getOptionalData();
        compositeInput += getOptionalDataCheckDigit();

        return compositeInput;
    }

    @Override
    public String getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    @Override
    public Bitmap getDateOfBirthBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH);
    }

    @Override
    public String getDateOfBirthCheckDigit() {
        return getField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    public Bitmap getDateOfBirthCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    public String getDateOfExpiry() {
        return getField(DATE_OF_EXPIRY);
    }

    @Override
    public Bitmap getDateOfExpiryBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY);
    }

    @Override
    public String getDateOfExpiryCheckDigit() {
        return getField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    public Bitmap getDateOfExpiryCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    @Override
    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(DOCUMENT_CODE);
    }

    @Override
    public String getDocumentNumber() {
        return getField(DOCUMENT_NUMBER);
    }

    @Override
    public Bitmap getDocumentNumberBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER);
    }

    @Override
    public String getDocumentNumberCheckDigit() {
        return getField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    @Override
    public Bitmap getDocumentNumberCheckDigitBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    @Override
    public String getFirstName() {
        // Name parts are picked by index from the single NAME field: index 1 gives the first name
        // and index 0 the last name, and the bitmap and score methods use the same indices.
        return getName(getName(), 1);
    }

    @Override
    public Bitmap getFirstNameBitmap() {
        return getNameBitmap(1, NAME);
    }

    @Override
    public String getGender() {
        return getField(GENDER);
    }

    @Override
    public Bitmap getGenderBitmap() {
        return getBitmapFromField(GENDER);
    }

    @Override
    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    @Override
    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    @Override
    public String getLastName() {
        return getName(getName(), 0);
    }

    @Override
    public Bitmap getLastNameBitmap() {
        return getNameBitmap(0, NAME);
    }

    @Override
    public String getName() {
        return getField(NAME);
    }

    @Override
    public Bitmap getNameBitmap() {
        return getBitmapFromField(NAME);
    }

    @Override
    public String getNationality() {
        return getField(NATIONALITY);
    }

    @Override
    public Bitmap getNationalityBitmap() {
        return getBitmapFromField(NATIONALITY);
    }

    @Override
    public String getOptionalData() {
        return getField(OPTIONAL_DATA);
    }

    @Override
    public Bitmap getOptionalDataBitmap() {
        return getBitmapFromField(OPTIONAL_DATA);
    }

    /**
     * Returns the optional field check digit.
     *
     * @return check digit on optional field
     */
    public String getOptionalDataCheckDigit() {
        return getField(OPTIONAL_DATA_CHECK_DIGIT);
    }

    /**
     * Returns the bitmap of the optional field check digit.
     *
     * @return bitmap of the check digit on optional field
     */
    public Bitmap getOptionalDataCheckDigitBitmap() {
        return getBitmapFromField(OPTIONAL_DATA_CHECK_DIGIT);
    }

    @Override
    public boolean isCompositeCheckDigitCorrect() {
        // Recomputed from the current field values on every call, so it changes as soon as any
        // covered field or digit is set.
        return isCorrectCheckDigit(getCompositeInput(),
                getCompositeCheckDigit());
    }

    @Deprecated
    @Override
    public boolean isCompositeCheckDigitScoreHigh() {
        // Score checks look only at the scores stored for the given field; the check digits play
        // no part in them.
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public boolean isDateOfBirthCheckDigitCorrect() {
        // Each field-level check compares a field with its own digit only; unlike the optional
        // data check below, it has no special case for filler-only fields.
        return isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
    }

    @Deprecated
    @Override
    public boolean isDateOfBirthCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Deprecated
    @Override
    public boolean isDateOfBirthScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH);
    }

    @Override
    public boolean isDateOfExpiryCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfExpiry(),
                getDateOfExpiryCheckDigit());
    }

    @Deprecated
    @Override
    public boolean isDateOfExpiryCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Deprecated
    @Override
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    @Deprecated
    @Override
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    @Override
    public boolean isDocumentNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getDocumentNumber(),
                getDocumentNumberCheckDigit());
    }

    @Deprecated
    @Override
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    @Deprecated
    @Override
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER);
    }

    @Deprecated
    @Override
    public boolean isFirstNameScoreHigh() {
        // Uses the same part index as getFirstName, so the score is judged on the first-name part
        // of NAME.
        return isNameScoreHigh(NAME, 1);
    }

    @Deprecated
    @Override
    public boolean isGenderScoreHigh() {
        return isScoreHigh(GENDER);
    }

    @Deprecated
    @Override
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    @Deprecated
    @Override
    public boolean isLastNameScoreHigh() {
        return isNameScoreHigh(NAME, 0);
    }

    @Deprecated
    @Override
    public boolean isNameScoreHigh() {
        return isScoreHigh(NAME);
    }

    @Deprecated
    @Override
    public boolean isNationalityScoreHigh() {
        return isScoreHigh(NATIONALITY);
    }

    @Deprecated
    @Override
    public boolean isOptionalDataScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA);
    }

    /**
     * Returns if the optional field check digit is correct.
     *
     * @return {@code true} if the check digit on the optional field is correct
     */
    public boolean isOptionalDataCheckDigitCorrect() {
        // Goes through the private overload, which also accepts a filler-only optional field with
        // a zero or filler digit.
        return isOptionalDataCheckDigitCorrect(getOptionalData(),
                getOptionalDataCheckDigit());
    }

    /**
     * Returns if the score of the optional field check digit is high.
     *
     * @return {@code true} if the score of the check digit on the optional
     * field is high
     */
    @Deprecated
    public boolean isOptionalDataCheckDigitScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA_CHECK_DIGIT);
    }

    @Override
    public boolean merge(MRZData oldData) {
        // Data of any other type is left alone and reported as not merged.
        if (!(oldData instanceof TD3Data)) {
            return false;
        }
        TD3Data otherData = (TD3Data) oldData;
        boolean result = false;
        boolean machineReadableZoneReplaced = false;
        // The composite digit is compared with the overload that also receives this instance's and
        // the other's composite results; copying it marks the zone as replaced.
        if (isNewFieldResultBetter(otherData, COMPOSITE_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                otherData.isCompositeCheckDigitCorrect())) {
            setCompositeCheckDigit(otherData.getCompositeCheckDigit());
            // Scores are copied along with each value, so the scores held for the field describe
            // the copied text rather than the replaced one.
            setScores(otherData.getScores(COMPOSITE_CHECK_DIGIT),
                    COMPOSITE_CHECK_DIGIT);
            result = true;
            machineReadableZoneReplaced = true;
        }
        // Fields without a check digit use the plain comparison and never mark the zone as
        // replaced.
        if (isNewFieldResultBetter(otherData, DOCUMENT_CODE)) {
            setDocumentCode(otherData.getDocumentCode());
            setScores(otherData.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            result = true;
        }
        if (isNewFieldResultBetter(otherData, ISSUING_COUNTRY)) {
            setIssuingCountry(otherData.getIssuingCountry());
            setScores(otherData.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            result = true;
        }
        // A field and its check digit are decided and copied together, so the stored pair stays
        // consistent. isCompositeCheckDigitCorrect on this instance is recomputed on each call, so
        // each later block sees the fields already copied above it; reordering the blocks can
        // change which fields are taken.
        if (isNewFieldResultBetter(otherData, DOCUMENT_NUMBER,
                DOCUMENT_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                otherData.isCompositeCheckDigitCorrect())) {
            setDocumentNumber(otherData.getDocumentNumber());
            setScores(otherData.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            setDocumentNumberCheckDigit(otherData.getDocumentNumberCheckDigit());
            setScores(otherData.getScores(DOCUMENT_NUMBER_CHECK_DIGIT),
                    DOCUMENT_NUMBER_CHECK_DIGIT);
            result = true;
            machineReadableZoneReplaced = true;
        }
        if (isNewFieldResultBetter(otherData, OPTIONAL_DATA,
                OPTIONAL_DATA_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                otherData.isCompositeCheckDigitCorrect())) {
            setOptionalData(otherData.getOptionalData());
            setScores(otherData.getScores(OPTIONAL_DATA), OPTIONAL_DATA);
            setOptionalDataCheckDigit(otherData.getOptionalDataCheckDigit());
            setScores(otherData.getScores(OPTIONAL_DATA_CHECK_DIGIT),
                    OPTIONAL_DATA_CHECK_DIGIT);
            result = true;
            machineReadableZoneReplaced = true;
        }
        if (isNewFieldResultBetter(otherData, DATE_OF_BIRTH,
                DATE_OF_BIRTH_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                otherData.isCompositeCheckDigitCorrect())) {
            setDateOfBirth(otherData.getDateOfBirth());
            setScores(otherData.getScores(DATE_OF_BIRTH), DATE_OF_BIRTH);
            setDateOfBirthCheckDigit(otherData.getDateOfBirthCheckDigit());
            setScores(otherData.getScores(DATE_OF_BIRTH_CHECK_DIGIT),
                    DATE_OF_BIRTH_CHECK_DIGIT);
            result = true;
            machineReadableZoneReplaced = true;
        }
        if (isNewFieldResultBetter(otherData, GENDER)) {
            setGender(otherData.getGender());
            setScores(otherData.getScores(GENDER), GENDER);
            result = true;
        }
        if (isNewFieldResultBetter(otherData, DATE_OF_EXPIRY,
                DATE_OF_EXPIRY_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                otherData.isCompositeCheckDigitCorrect())) {
            setDateOfExpiry(otherData.getDateOfExpiry());
            setScores(otherData.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);
            setDateOfExpiryCheckDigit(otherData.getDateOfExpiryCheckDigit());
            setScores(otherData.getScores(DATE_OF_EXPIRY_CHECK_DIGIT),
                    DATE_OF_EXPIRY_CHECK_DIGIT);
            result = true;
            machineReadableZoneReplaced = true;
        }
        if (isNewFieldResultBetter(otherData, NATIONALITY)) {
            setNationality(otherData.getNationality());
            setScores(otherData.getScores(NATIONALITY), NATIONALITY);
            result = true;
        }
        if (isNewFieldResultBetter(otherData, NAME)) {
            setName(otherData.getName());
            setScores(otherData.getScores(NAME), NAME);
            result = true;
        }
        // Called only when the composite digit or a field with its own check digit was copied;
        // changes to name, gender, nationality, issuing country or document code alone do not
        // trigger it.
        if (machineReadableZoneReplaced) {
            super.replaceMachineReadableZone(oldData);
        }
        // True when at least one field was copied from the other data.
        return result;
    }

    /**
     * Sets the composite check digit.
     *
     * @param compositeCheckDigit composite check digit
     */
    public void setCompositeCheckDigit(String compositeCheckDigit) {
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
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
        // The whole NAME field is rebuilt from the new first name and the current last name, so
        // the last-name part is kept as it stands.
        setField(toName(firstName, getLastName()), NAME, true);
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
        // Reads the current first name before writing, so only the last-name part of NAME changes.
        setField(toName(getFirstName(), lastName), NAME, true);
    }

    @Override
    public void setName(String name) {
        setField(name, NAME);
    }

    @Override
    public void setNationality(String nationality) {
        setField(nationality, NATIONALITY);
    }

    @Override
    public void setOptionalData(String optionalData) {
        // Written with the same three-argument setField form that is used for the name parts.
        setField(optionalData, OPTIONAL_DATA, true);
    }

    /**
     * Sets the optional field check digit.
     *
     * @param optionalDataCheckDigit new optional field check digit
     */
    public void setOptionalDataCheckDigit(String optionalDataCheckDigit) {
        setField(optionalDataCheckDigit, OPTIONAL_DATA_CHECK_DIGIT);
    }

    /**
     * Returns if the given optional field is correct compared to the given
     * check digit.
     *
     * @param optionalData optional field
     * @param checkDigit   check digit for given field
     * @return {@code true} if the field has correct check digit
     */
    private boolean isOptionalDataCheckDigitCorrect(String optionalData,
                                                    String checkDigit) {
        // A standard check digit match is accepted first.
        if (isCorrectCheckDigit(optionalData, checkDigit)) {
            return true;
        }
        // Otherwise any character other than the filler '<' rejects the field. An empty string
        // skips the loop and falls through to the digit test.
        for (int i = 0; i < optionalData.length(); i++) {
            if (optionalData.charAt(i) != '<') {
                return false;
            }
        }
        // A filler-only field passes with a digit of "0" or "<": for example fourteen '<' with
        // digit "<" gives true, while "AB" followed by '<' with a wrong digit already returned
        // false.
        return "0".equals(checkDigit) || "<".equals(checkDigit);
    }

}
