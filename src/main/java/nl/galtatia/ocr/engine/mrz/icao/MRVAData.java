/*
 * Holds the fields of a two-line visa zone and reads, writes, validates and merges them by fixed
 * positions. Each public field constant is passed to inherited TDData helpers such as getField,
 * getBitmapFromField, setField and isScoreHigh, so most getters and setters here only choose which
 * constant to pass. A value and its check digit are checked and merged as a pair. merge copies the
 * better-scoring reading of each field from another MRVAData and may replace the underlying zone.
 * The composite members have no field in this layout and return fixed values.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Contains data from a ICAO document of class MRVA (Machine Readable Visa Format A)
 */
@Keep
public final class MRVAData extends TDData {
    /**
     * Every first argument is 0 or 1, matching the two lines that MRVADataFactory requires. Read
     * as row, start and length, each field starts where the one before it ends. On row 0 that
     * gives 0+2=2, 2+3=5 and 5+39=44, and row 1 runs the same way from 0 to 28+16=44. Both rows
     * fill the 44-character width the factory checks, so changing one length shifts every later
     * field in that row.
     */
    public static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    public static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    public static final MRZField NAME = new MRZField(0, 5, 39);
    public static final MRZField DOCUMENT_NUMBER = new MRZField(1, 0, 9);
    public static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 9, 1);
    public static final MRZField NATIONALITY = new MRZField(1, 10, 3);
    public static final MRZField DATE_OF_BIRTH = new MRZField(1, 13, 6);
    public static final MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1, 19, 1);
    public static final MRZField GENDER = new MRZField(1, 20, 1);
    public static final MRZField DATE_OF_EXPIRY = new MRZField(1, 21, 6);
    public static final MRZField DATE_OF_EXPIRY_CHECK_DIGIT = new MRZField(1, 27, 1);
    public static final MRZField OPTIONAL_DATA = new MRZField(1, 28, 16);

    /**
     * All parsing and storage is left to TDData, and strict is passed through unchanged.
     */
    public MRVAData(MachineReadableZone machineReadableZone, boolean strict) {
        super(machineReadableZone, strict);
    }

    @Override
    public String getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    @Override
    public Bitmap getDateOfBirthBitmap() {
        return getBitmapFromField(DATE_OF_BIRTH);
    }

    /**
     * This is not part of the MRV document class.
     */
    @Override
    @Deprecated
    public String getCompositeCheckDigit() {
        // Returns null instead of a value because this layout defines no composite field, so
        // callers must expect null here.
        return null;
    }

    /**
     * This is not part of the MRV document class.
     */
    @Override
    @Deprecated
    public Bitmap getCompositeCheckDigitBitmap() {
        // There is no composite field to cut an image from, so null is returned.
        return null;
    }

    /**
     * This is not part of the MRV document class.
     */
    @Override
    @Deprecated
    public String getCompositeInput() {
        // Likewise there is no composite input string to assemble.
        return null;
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
        // The two-argument getName helper splits the full NAME value. Part 1 is the first name
        // here, and getLastName uses part 0.
        return getName(getName(), 1);
    }

    @Override
    public Bitmap getFirstNameBitmap() {
        // Cuts the first-name part out of the NAME field's image, using the same part index as
        // getFirstName.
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
        // Part 0 of the split NAME value is returned as the last name.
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
     * This is not part of the MRV document class.
     */
    @Override
    @Deprecated
    public boolean isCompositeCheckDigitCorrect() {
        // Always true, so when check results are combined with a logical and, this missing field
        // never causes a failure.
        return true;
    }

    @Override
    public boolean isDateOfBirthCheckDigitCorrect() {
        // Recomputes the check digit from the date of birth and compares it with the digit read
        // next to it. Both values come from the stored fields, so they reflect any merge or setter
        // applied earlier.
        return isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
    }

    /**
     * This is not part of the MRV document class and thus there is no check digit to check.
     *
     * @deprecated Not part of the MRV document class.
     */
    @Override
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        // Fixed at true for the same reason as isCompositeCheckDigitCorrect: this layout has no
        // composite field.
        return true;
    }

    @Override
    @Deprecated
    public boolean isDateOfBirthCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    @Deprecated
    public boolean isDateOfBirthScoreHigh() {
        return isScoreHigh(DATE_OF_BIRTH);
    }

    @Override
    public boolean isDateOfExpiryCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfExpiry(), getDateOfExpiryCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isDateOfExpiryCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    @Deprecated
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    @Override
    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    @Override
    public boolean isDocumentNumberCheckDigitCorrect() {
        // Checked the same way as the dates: the stored document number is checked against its own
        // stored digit.
        return isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    @Override
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER);
    }

    @Override
    @Deprecated
    public boolean isFirstNameScoreHigh() {
        // Scores only the first-name part of NAME, the same part that index 1 selects in
        // getFirstName.
        return isNameScoreHigh(NAME, 1);
    }

    @Override
    @Deprecated
    public boolean isGenderScoreHigh() {
        return isScoreHigh(GENDER);
    }

    @Override
    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    @Override
    @Deprecated
    public boolean isLastNameScoreHigh() {
        // Scores only the last-name part of NAME, using index 0.
        return isNameScoreHigh(NAME, 0);
    }

    @Override
    @Deprecated
    public boolean isNameScoreHigh() {
        return isScoreHigh(NAME);
    }

    @Override
    @Deprecated
    public boolean isNationalityScoreHigh() {
        return isScoreHigh(NATIONALITY);
    }

    @Override
    @Deprecated
    public boolean isOptionalDataScoreHigh() {
        return isScoreHigh(OPTIONAL_DATA);
    }

    /**
     * Takes each field from whichever reading scores better, so repeated reads of the same visa
     * can be folded into one object. Only another MRVAData is accepted; anything else returns
     * false and changes nothing. A value and its check digit are judged and copied together, so
     * the digit stays matched to the value it was read with. Copying only one of them could make a
     * correct pair fail its check. Each copy also takes over the other reading's scores, so later
     * merges compare against the reading actually stored.
     */
    @Override
    public boolean merge(MRZData other) {
        boolean merged = false;
        // Set only when a value that has a check digit is replaced. Single fields such as gender,
        // nationality or name never set it.
        boolean updateMRZ = false;

        if (!(other instanceof MRVAData)) {
            return false;
        }

        final MRVAData mrvaData = (MRVAData) other;

        if (isNewFieldResultBetter(mrvaData, DOCUMENT_CODE)) {
            setDocumentCode(mrvaData.getDocumentCode());
            setScores(mrvaData.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            merged = true;
        }
        if (isNewFieldResultBetter(mrvaData, ISSUING_COUNTRY)) {
            setIssuingCountry(mrvaData.getIssuingCountry());
            setScores(mrvaData.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            merged = true;
        }
        // If the other reading wins this pair, both the document number and its digit are taken,
        // along with both sets of scores.
        if (isNewFieldResultBetter(mrvaData, DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT)) {
            setDocumentNumber(mrvaData.getDocumentNumber());
            setScores(mrvaData.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            setDocumentNumberCheckDigit(mrvaData.getDocumentNumberCheckDigit());
            setScores(mrvaData.getScores(DOCUMENT_NUMBER_CHECK_DIGIT), DOCUMENT_NUMBER_CHECK_DIGIT);
            merged = true;
            updateMRZ = true;
        }
        if (isNewFieldResultBetter(mrvaData, OPTIONAL_DATA)) {
            setOptionalData(mrvaData.getOptionalData());
            setScores(mrvaData.getScores(OPTIONAL_DATA), OPTIONAL_DATA);
            merged = true;
        }
        if (isNewFieldResultBetter(mrvaData, DATE_OF_BIRTH, DATE_OF_BIRTH_CHECK_DIGIT)) {
            setDateOfBirth(mrvaData.getDateOfBirth());
            setScores(mrvaData.getScores(DATE_OF_BIRTH), DATE_OF_BIRTH);
            setDateOfBirthCheckDigit(mrvaData.getDateOfBirthCheckDigit());
            setScores(mrvaData.getScores(DATE_OF_BIRTH_CHECK_DIGIT), DATE_OF_BIRTH_CHECK_DIGIT);
            merged = true;
            updateMRZ = true;
        }
        if (isNewFieldResultBetter(mrvaData, GENDER)) {
            setGender(mrvaData.getGender());
            setScores(mrvaData.getScores(GENDER), GENDER);
            merged = true;
        }
        if (isNewFieldResultBetter(mrvaData, DATE_OF_EXPIRY, DATE_OF_EXPIRY_CHECK_DIGIT)) {
            setDateOfExpiry(mrvaData.getDateOfExpiry());
            setScores(mrvaData.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);
            setDateOfExpiryCheckDigit(mrvaData.getDateOfExpiryCheckDigit());
            setScores(mrvaData.getScores(DATE_OF_EXPIRY_CHECK_DIGIT), DATE_OF_EXPIRY_CHECK_DIGIT);
            merged = true;
            updateMRZ = true;
        }
        if (isNewFieldResultBetter(mrvaData, NATIONALITY)) {
            setNationality(mrvaData.getNationality());
            setScores(mrvaData.getScores(NATIONALITY), NATIONALITY);
            merged = true;
        }
        if (isNewFieldResultBetter(mrvaData, NAME)) {
            setName(mrvaData.getName());
            setScores(mrvaData.getScores(NAME), NAME);
            merged = true;
        }

        // Runs only after every field copy is done, and only when the other zone is an OCRResult.
        // For any other zone type, this object keeps its current zone even if field values
        // changed.
        if (updateMRZ && mrvaData.getMachineReadableZone() instanceof OCRResult) {
            // to also merge the bitmaps we replace the mrz
            super.replaceMachineReadableZone(mrvaData);
        }

        // True if at least one field was taken from the other reading.
        return merged;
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
        // Rebuilds the whole NAME field from the new first name and the current last name, so the
        // last name is kept. Like setLastName and setOptionalData, it passes true as setField's
        // third argument; the other setters do not.
        final String name = toName(firstName, getLastName());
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
        // Reads the current first name before writing, so only the last-name part of NAME changes.
        final String name = toName(getFirstName(), lastName);
        setField(name, NAME, true);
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
        // Uses the same three-argument setField form as the two name setters.
        setField(optionalData, OPTIONAL_DATA, true);
    }

}
