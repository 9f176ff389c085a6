package nl.galtatia.ocr.engine.mrz.icao;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Representation of the ICAO data on a travel document of format TD1. (e.g. an
 * ID card)
 *
 */
@Keep
public final class TD1Data extends TDData {

    /**
     * The fields below tile the three 30-character TD1 lines with no gaps or overlap. Line 0 is
     * 2+3+9+1+15, line 1 is 6+1+1+6+1+3+11+1, and line 2 is the 30-character name. Any change to
     * an offset or length must keep each line at 30, the width TD1DataFactory requires.
     */
    public static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    public static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    public static final MRZField DOCUMENT_NUMBER = new MRZField(0, 5, 9);
    public static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(0,
            14, 1);
    /**
     * This field also holds the overflow of a document number longer than 9 characters, so reading
     * or writing the document number or its check digit can touch it too.
     */
    public static final MRZField OPTIONAL_DATA_1 = new MRZField(0, 15, 15);
    public static final MRZField DATE_OF_BIRTH = new MRZField(1, 0, 6);
    public static final MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1, 6, 1);
    public static final MRZField GENDER = new MRZField(1, 7, 1);
    public static final MRZField DATE_OF_EXPIRY = new MRZField(1, 8, 6);
    public static final MRZField DATE_OF_EXPIRY_CHECK_DIGIT = new MRZField(1,
            14, 1);
    public static final MRZField NATIONALITY = new MRZField(1, 15, 3);
    public static final MRZField OPTIONAL_DATA_2 = new MRZField(1, 18, 11);
    /**
     * This is the last character of line 1. It covers the values built by getCompositeInput, which
     * leaves out nationality, gender and name.
     */
    public static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 29, 1);
    public static final MRZField NAME = new MRZField(2, 0, 30);

    /**
     * Create instance with given parameters.
     *
     * @param mrz the {@code MachineReadableZone}
     */
    public TD1Data(MachineReadableZone mrz, boolean allowCorrection) {
        super(mrz, allowCorrection);
    }

    /**
     * Check a given assumption.
     *
     * @return {@code true} iff assumption is correct
     */
    @Override
    public boolean assumptionsCorrect() {
        // A non-numeric composite check digit makes the whole check fail, on top of whatever the
        // parent class requires.
        return super.assumptionsCorrect()
                && isNumeric(getCompositeCheckDigit(), false);
    }

    /**
     * Apply an assumption to field(s).
     */
    @Override
    public void doAssumptions() {
        super.doAssumptions();
        // This is the counterpart of the numeric test in assumptionsCorrect: the composite check
        // digit is coerced after the parent's assumptions have been applied.
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(),
                false));
    }

    /**
     * @return the composite check digit
     */
    @Override
    public String getCompositeCheckDigit() {
        return getField(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * @return image of the composite check digit
     */
    @Override
    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * @return the composite input string
     */
    @Override
    public String getCompositeInput() {

        // The parts follow their MRZ positions: line 0 from the document number onward, then line
        // 1 up to the composite digit, skipping gender and nationality. The ICAO check digit
        // weights each character by its position, so reordering or dropping a part yields a
        // different digit.
        String result = "";

        // an extended document number keeps its check digit in the optional data
        if (getDocumentNumber().length() > DOCUMENT_NUMBER.getLength())
            result = result + getDocumentNumber().substring(0,
                    DOCUMENT_NUMBER.getLength()) + "<";
        else
            result = result + getDocumentNumber() + getDocumentNumberCheckDigit();

        // For an extended number the optional data must follow immediately, because it carries the
        // rest of the number. A 12-character number contributes 9 characters plus '<' above, and
        // its other 3 characters and check digit come from this field.
        result = result + getOptionalData();
        result = result + getDateOfBirth();
        result = result + getDateOfBirthCheckDigit();
        result = result + getDateOfExpiry();
        result = result + getDateOfExpiryCheckDigit();
        // Optional data 2 is the last composite part; the composite check digit follows it on the
        // line and is not part of its own input.
        result = result + getOptionalData2();

        return result;
    }

    /**
     * @return the date of birth (format: YYMMDD)
     */
    @Override
    public String getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    /**
     * @return image of the date of birth
     */
    @Override
    public Bitmap getDateOfBirthBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH);
    }

    /**
     * @return the date of birth check digit
     */
    @Override
    public String getDateOfBirthCheckDigit() {
        return getField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * @return image of the date of birth check digit
     */
    @Override
    public Bitmap getDateOfBirthCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * @return the date of expiry (format: YYMMDD)
     */
    @Override
    public String getDateOfExpiry() {
        return getField(DATE_OF_EXPIRY);
    }

    /**
     * @return image of the date of expiry
     */
    @Override
    public Bitmap getDateOfExpiryBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY);
    }

    /**
     * @return the date of expiry check digit
     */
    @Override
    public String getDateOfExpiryCheckDigit() {
        return getField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * @return image of the date of expiry check digit
     */
    @Override
    public Bitmap getDateOfExpiryCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * @return the document code
     */
    @Override
    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    /**
     * @return image of the document code
     */
    @Override
    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(DOCUMENT_CODE);
    }

    /**
     * @return document number
     */
    @Override
    public String getDocumentNumber() {
        // The result can be longer than 9 characters, with the continuation read from the first
        // optional data field. Callers must not assume a length of 9.
        return parseDocumentNumber(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT,
                OPTIONAL_DATA_1);
    }

    /**
     * @return image of document number
     */
    @Override
    public Bitmap getDocumentNumberBitmap() {

        // An extended number spans two fields, so its image is assembled from the number field and
        // the optional data rather than cropped from one field.
        if (getDocumentNumber().length() > DOCUMENT_NUMBER.getLength())
            return getExtendedDocumentNumberBitmap(DOCUMENT_NUMBER,
                    OPTIONAL_DATA_1);
        else
            return getBitmapFromField(DOCUMENT_NUMBER);
    }

    /**
     * @return the document number check digit
     */
    @Override
    public String getDocumentNumberCheckDigit() {
        // For an extended number the check digit is taken from the optional data, not from the
        // check digit position on line 0.
        return parseDocumentNumberCheckDigit(DOCUMENT_NUMBER_CHECK_DIGIT,
                OPTIONAL_DATA_1);
    }

    /**
     * @return image of document number check digit
     */
    @Override
    public Bitmap getDocumentNumberCheckDigitBitmap() {

        // This uses the same length test as the document number image, because an extended number
        // places its check digit inside the optional data.
        if (getDocumentNumber().length() > DOCUMENT_NUMBER.getLength())
            return getExtendedDocumentNumberCheckDigitBitmap(DOCUMENT_NUMBER,
                    DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA_1);
        else
            return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * Return the first name of the bearer.
     *
     * @return the first name (if any)
     */
    @Override
    public String getFirstName() {
        // Name part 1 is the first name and part 0 the last name, both split out of the whole NAME
        // field.
        return getName(getName(), 1);
    }

    /**
     * @return image of the first name
     */
    @Override
    public Bitmap getFirstNameBitmap() {
        return getNameBitmap(1, NAME);
    }

    /**
     * @return the value of the gender field
     */
    @Override
    public String getGender() {
        return getField(GENDER);
    }

    /**
     * @return image of the gender field
     */
    @Override
    public Bitmap getGenderBitmap() {
        return getBitmapFromField(GENDER);
    }

    /**
     * @return the issuing country
     */
    @Override
    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    /**
     * @return image of the issuing country
     */
    @Override
    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    /**
     * Return the last name of the bearer (or all names if there's no
     * distinction).
     *
     * @return the last name
     */
    @Override
    public String getLastName() {
        return getName(getName(), 0);
    }

    /**
     * @return image of the last name
     */
    @Override
    public Bitmap getLastNameBitmap() {
        return getNameBitmap(0, NAME);
    }

    /**
     * Return the full name of the bearer.
     *
     * @return the full name, formatted according to the ICAO specification
     */
    @Override
    public String getName() {
        return getField(NAME);
    }

    /**
     * @return image of the bearer's full name
     */
    @Override
    public Bitmap getNameBitmap() {
        return getBitmapFromField(NAME);
    }

    /**
     * @return the nationality of the bearer
     */

    @Override
    public String getNationality() {
        return getField(NATIONALITY);
    }

    /**
     * @return image of the nationality of the bearer
     */
    @Override
    public Bitmap getNationalityBitmap() {
        return getBitmapFromField(NATIONALITY);
    }

    /**
     * @return first part of the optional data section
     */
    @Override
    public String getOptionalData() {
        return getField(OPTIONAL_DATA_1);
    }

    /**
     * @return second part of the optional data section
     */
    public String getOptionalData2() {
        return getField(OPTIONAL_DATA_2);
    }

    /**
     * @return image of second part of the optional data section
     */
    public Bitmap getOptionalData2Bitmap() {
        return getBitmapFromField(OPTIONAL_DATA_2);
    }

    /**
     * @return image of first part of the optional data section
     */
    @Override
    public Bitmap getOptionalDataBitmap() {
        return getBitmapFromField(OPTIONAL_DATA_1);
    }

    /**
     * @return {@code true} iff the composite check digit is correct
     */
    @Override
    public boolean isCompositeCheckDigitCorrect() {
        return isCorrectCheckDigit(getCompositeInput(),
                getCompositeCheckDigit());
    }

    /**
     * @return {@code true} iff the composite check digit confidence score is
     * at least as high as that of the composite check digit OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * @return {@code true} iff the date of birth check digit is correct
     */
    @Override
    public boolean isDateOfBirthCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
    }

    /**
     * @return {@code true} iff the date of birth check digit confidence score is
     * at least as high as that of the check digit OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isDateOfBirthCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * @return {@code true} iff the date of birth confidence score is at least as
     * high as that of the date of birth OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isDateOfBirthScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH);
    }

    /**
     * @return {@code true} iff the date of expiry check digit is correct
     */
    @Override
    public boolean isDateOfExpiryCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfExpiry(),
                getDateOfExpiryCheckDigit());
    }

    /**
     * @return {@code true} iff the date of expiry check digit confidence score
     * is at least as high as that of the date of expiry check digit OCR
     * hypothesis
     */
    @Override
    @Deprecated
    public boolean isDateOfExpiryCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * @return {@code true} iff the date of expiry confidence score is at least
     * as high as that of the date of expiry OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    /**
     * @return {@code true} iff the document code confidence score is at least as
     * high as that of the document code OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    /**
     * @return {@code true} iff the document number check digit is correct
     */
    @Override
    public boolean isDocumentNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getDocumentNumber(),
                getDocumentNumberCheckDigit());
    }

    /**
     * @return {@code true} iff the document number check digit confidence score
     * is at least as high as that of the check digit OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return documentNumberCheckDigitScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT,
                OPTIONAL_DATA_1);
    }

    /**
     * @return {@code true} iff the document number confidence score is at least
     * as high as that of the document number OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return documentNumberScoreHigh(DOCUMENT_NUMBER,
                DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA_1);
    }

    /**
     * @return {@code true} iff the first name confidence score is at least as
     * high as that of the first name OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isFirstNameScoreHigh() {
        return isNameScoreHigh(NAME, 1);
    }

    /**
     * @return {@code true} iff the gender field confidence score is at least as
     * high as that of the gender field OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isGenderScoreHigh() {
        return isScoreHigh(GENDER);
    }

    /**
     * @return {@code true} iff the issuing country confidence score is at least
     * as high as that of the issuing country OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    /**
     * @return {@code true} iff the last name confidence score is at least as
     * high as that of the last name OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isLastNameScoreHigh() {
        return isNameScoreHigh(NAME, 0);
    }

    /**
     * @return {@code true} iff the name confidence score is at least as
     * high as that of the potential names OCR hypotheses
     */
    @Override
    @Deprecated
    public boolean isNameScoreHigh() {
        return isScoreHigh(NAME);
    }

    /**
     * @return {@code true} iff the nationality confidence score is at least as
     * high as that of the nationality OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isNationalityScoreHigh() {
        return isScoreHigh(NATIONALITY);
    }

    /**
     * @return {@code true} iff the optional data 2 confidence score is at least
     * as high as that of the optional data 2 OCR hypothesis
     */
    @Deprecated
    public boolean isOptionalData2ScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA_2);
    }

    /**
     * @return {@code true} iff the optional data confidence score is at least as
     * high as that of the optional data OCR hypothesis
     */
    @Override
    @Deprecated
    public boolean isOptionalDataScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA_1);
    }

    /**
     * Merge this data object with given data (uses OCR confidence scores to
     * decide what data to retain)
     *
     * @param data {@code TD1Data} instance to merge with
     * @return {@code true} if and only if actual information was updated or
     * added (i.e. hypotheses with a higher score were added)
     */
    @Override
    public boolean merge(MRZData data) {

        // Data of another format is never merged: nothing changes and false is returned.
        if (!(data instanceof TD1Data))
            return false;

        TD1Data td1Data = (TD1Data) data;
        boolean updateScores = false;
        boolean updateMRZ = false;

        // This block must come first. Once the other composite check digit is adopted, every later
        // isCompositeCheckDigitCorrect() on this object is evaluated with the new digit, so moving
        // this block changes which other fields are taken.
        if (isNewFieldResultBetter(td1Data, COMPOSITE_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                td1Data.isCompositeCheckDigitCorrect())) {
            setCompositeCheckDigit(td1Data.getCompositeCheckDigit());
            setScores(td1Data.getScores(COMPOSITE_CHECK_DIGIT),
                    COMPOSITE_CHECK_DIGIT);
            updateMRZ = true;
            updateScores = true;
        }
        // Fields outside the composite input are compared without any check-digit result.
        if (isNewFieldResultBetter(td1Data, DOCUMENT_CODE)) {
            setDocumentCode(td1Data.getDocumentCode());
            setScores(td1Data.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            updateMRZ = true;
        }
        if (isNewFieldResultBetter(td1Data, ISSUING_COUNTRY)) {
            setIssuingCountry(td1Data.getIssuingCountry());
            setScores(td1Data.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            updateMRZ = true;
        }
        // The number is adopted together with its check digit and both score sets, so the pair
        // never mixes two scans. From here on, this object's composite result also reflects the
        // new number for the blocks below.
        if (isNewFieldResultBetter(td1Data, DOCUMENT_NUMBER,
                DOCUMENT_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                td1Data.isCompositeCheckDigitCorrect())) {
            setDocumentNumber(td1Data.getDocumentNumber());
            setScores(td1Data.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            setDocumentNumberCheckDigit(td1Data.getDocumentNumberCheckDigit());
            setScores(td1Data.getScores(DOCUMENT_NUMBER_CHECK_DIGIT),
                    DOCUMENT_NUMBER_CHECK_DIGIT);
            updateMRZ = true;
            updateScores = true;
        }
        // Both sides' composite results take part here because this field is inside the composite
        // input.
        if (isNewFieldResultBetter(td1Data, OPTIONAL_DATA_1,
                isCompositeCheckDigitCorrect(),
                td1Data.isCompositeCheckDigitCorrect())) {
            setOptionalData(td1Data.getOptionalData());
            setScores(td1Data.getScores(OPTIONAL_DATA_1), OPTIONAL_DATA_1);
            updateMRZ = true;
        }
        // Same pairing as the document number: the date and its check digit move together with
        // their scores.
        if (isNewFieldResultBetter(td1Data, DATE_OF_BIRTH,
                DATE_OF_BIRTH_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                td1Data.isCompositeCheckDigitCorrect())) {
            setDateOfBirth(td1Data.getDateOfBirth());
            setScores(td1Data.getScores(DATE_OF_BIRTH), DATE_OF_BIRTH);
            setDateOfBirthCheckDigit(td1Data.getDateOfBirthCheckDigit());
            setScores(td1Data.getScores(DATE_OF_BIRTH_CHECK_DIGIT),
                    DATE_OF_BIRTH_CHECK_DIGIT);
            updateMRZ = true;
            updateScores = true;
        }
        if (isNewFieldResultBetter(td1Data, GENDER)) {
            setGender(td1Data.getGender());
            setScores(td1Data.getScores(GENDER), GENDER);
            updateMRZ = true;
        }
        if (isNewFieldResultBetter(td1Data, DATE_OF_EXPIRY,
                DATE_OF_EXPIRY_CHECK_DIGIT, isCompositeCheckDigitCorrect(),
                td1Data.isCompositeCheckDigitCorrect())) {
            setDateOfExpiry(td1Data.getDateOfExpiry());
            setScores(td1Data.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);
            setDateOfExpiryCheckDigit(td1Data.getDateOfExpiryCheckDigit());
            setScores(td1Data.getScores(DATE_OF_EXPIRY_CHECK_DIGIT),
                    DATE_OF_EXPIRY_CHECK_DIGIT);
            updateMRZ = true;
            updateScores = true;
        }
        if (isNewFieldResultBetter(td1Data, NATIONALITY)) {
            setNationality(td1Data.getNationality());
            setScores(td1Data.getScores(NATIONALITY), NATIONALITY);
            updateMRZ = true;
        }
        if (isNewFieldResultBetter(td1Data, OPTIONAL_DATA_2,
                isCompositeCheckDigitCorrect(),
                td1Data.isCompositeCheckDigitCorrect())) {
            setOptionalData2(td1Data.getOptionalData2());
            setScores(td1Data.getScores(OPTIONAL_DATA_2), OPTIONAL_DATA_2);
            updateMRZ = true;
        }
        if (isNewFieldResultBetter(td1Data, NAME)) {
            setName(td1Data.getName());
            setScores(td1Data.getScores(NAME), NAME);
            updateMRZ = true;
        }
        // Only changes that involve a check digit set updateScores. Only then does the other
        // object's zone replace this one, and only when it is an OCRResult.
        if (updateScores && td1Data.getMachineReadableZone() instanceof OCRResult) {
            super.replaceMachineReadableZone(data);
        }

        // Every branch that sets updateScores also sets updateMRZ, so the result is true whenever
        // any field was adopted.
        return updateMRZ;
    }

    /**
     * Set the composite check digit.
     *
     * @param compositeCheckDigit composite check digit
     */
    public void setCompositeCheckDigit(String compositeCheckDigit) {
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Set the date of birth.
     *
     * @param dateOfBirth date of birth (format: YYMMDD)
     */
    @Override
    public void setDateOfBirth(String dateOfBirth) {
        setField(dateOfBirth, DATE_OF_BIRTH);
    }

    /**
     * Set the date of birth check digit.
     *
     * @param dateOfBirthCheckDigit check digit of the date of birth
     */
    @Override
    public void setDateOfBirthCheckDigit(String dateOfBirthCheckDigit) {
        setField(dateOfBirthCheckDigit, DATE_OF_BIRTH_CHECK_DIGIT);
    }

    /**
     * Set the date of expiry.
     *
     * @param dateOfExpiry date of expiry (format: YYMMDD)
     */
    @Override
    public void setDateOfExpiry(String dateOfExpiry) {
        setField(dateOfExpiry, DATE_OF_EXPIRY);
    }

    /**
     * Set the date of expiry check digit.
     *
     * @param dateOfExpiryCheckDigit check digit of the date of expiry
     */
    @Override
    public void setDateOfExpiryCheckDigit(String dateOfExpiryCheckDigit) {
        setField(dateOfExpiryCheckDigit, DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    /**
     * Set the document code.
     *
     * @param documentCode document code
     */
    @Override
    public void setDocumentCode(String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }

    /**
     * Set the document number.
     *
     * @param documentNumber document number
     */
    @Override
    public void setDocumentNumber(String documentNumber) {
        // The number and check digit are written together because an extended number shares the
        // optional data with its check digit. The current check digit is read before the write and
        // kept.
        setDocumentNumberAndCheckDigit(DOCUMENT_NUMBER,
                DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA_1, documentNumber,
                getDocumentNumberCheckDigit());
    }

    /**
     * Set the document number check digit.
     *
     * @param documentNumberCheckDigit document number check digit
     */
    @Override
    public void setDocumentNumberCheckDigit(String documentNumberCheckDigit) {
        // The current number is read first, so only the check digit changes, even when it lives in
        // the optional data.
        setDocumentNumberAndCheckDigit(DOCUMENT_NUMBER,
                DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA_1,
                getDocumentNumber(), documentNumberCheckDigit);
    }

    /**
     * Set the first name of the bearer.
     *
     * @param firstName first name
     */
    @Override
    public void setFirstName(String firstName) {
        // This rebuilds the whole name field from the new first name and the current last name, so
        // the last name survives; setLastName mirrors this with the roles swapped.
        setField(toName(firstName, getLastName()), NAME, true);
    }

    /**
     * Set the gender.
     *
     * @param gender gender
     */
    @Override
    public void setGender(String gender) {
        setField(gender, GENDER);
    }

    /**
     * Set the issuing country.
     *
     * @param issuingCountry issuing country
     */
    @Override
    public void setIssuingCountry(String issuingCountry) {
        setField(issuingCountry, ISSUING_COUNTRY);
    }

    /**
     * Set the last name of the bearer.
     *
     * @param lastName last name
     */
    @Override
    public void setLastName(String lastName) {
        setField(toName(getFirstName(), lastName), NAME, true);
    }

    /**
     * Set the full name of the bearer.
     *
     * @param name full name
     */
    @Override
    public void setName(String name) {
        setField(name, NAME);
    }

    /**
     * Set the bearer's nationality.
     *
     * @param nationality nationality
     */
    @Override
    public void setNationality(String nationality) {
        setField(nationality, NATIONALITY);
    }

    /**
     * Set the first part of the optional data section.
     *
     * @param optionalData optional data (first part)
     */
    @Override
    public void setOptionalData(String optionalData) {
        setField(optionalData, OPTIONAL_DATA_1, true);
    }

    /**
     * Set the second part of the optional data section.
     *
     * @param optionalData optional data (second part)
     */
    public void setOptionalData2(String optionalData) {
        setField(optionalData, OPTIONAL_DATA_2, true);
    }

}
