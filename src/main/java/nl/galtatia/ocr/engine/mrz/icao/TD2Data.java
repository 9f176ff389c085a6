/*
 * Maps the fields of a two-line machine readable zone to getters, setters and bitmap crops, each
 * addressed through one of the MRZField constants and passed to inherited TDData helpers such as
 * getField, setField and getBitmapFromField. Check-digit tests rebuild their input from the
 * current field values on every call. The composite input joins the document number, birth date,
 * expiry date and optional data with their check digits. merge takes fields one at a time from
 * another TD2Data reading, and for fields covered by the composite check it also passes the
 * composite check results of both readings. doAssumptions and assumptionsCorrect add a numeric
 * composite check digit to the parent's rules.
 */
package nl.galtatia.ocr.engine.mrz.icao;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Represents the MRZ for ICAO 9303 TD2 documents.
 *
 */

@Keep
public final class TD2Data extends TDData {

    /**
     * Read as line, start and length, the first-line fields follow each other without gaps: 0+2=2,
     * 2+3=5, 5+31=36, which ends at the 36-character width that TD2DataFactory requires.
     */
    public final static MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    public final static MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    public final static MRZField NAME = new MRZField(0, 5, 31);

    /**
     * The second-line fields also run without gaps, from 0 through 9, 10, 13, 19, 20, 21, 27, 28
     * and 35, ending at 35+1=36.
     */
    public final static MRZField DOCUMENT_NUMBER = new MRZField(1, 0, 9);
    public final static MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 9, 1);
    public final static MRZField NATIONALITY = new MRZField(1, 10, 3);
    public final static MRZField DATE_OF_BIRTH = new MRZField(1, 13, 6);
    public final static MRZField DATE_OF_BIRTH_CHECK_DIGIT = new MRZField(1, 19, 1);
    public final static MRZField GENDER = new MRZField(1, 20, 1);
    public final static MRZField DATE_OF_EXPIRY = new MRZField(1, 21, 6);
    public final static MRZField DATE_OF_EXPIRY_CHECK_DIGIT = new MRZField(1, 27, 1);
    public final static MRZField OPTIONAL_DATA = new MRZField(1, 28, 7);
    public final static MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 35, 1);

    /**
     * Passes the zone and verifyLengths to TDData unchanged; TD2DataFactory.create calls this only
     * after canCreate accepts the zone.
     */
    public TD2Data(final MachineReadableZone machineReadableZone, final boolean verifyLengths) {
        super(machineReadableZone, verifyLengths);
    }

    @Override
    public boolean assumptionsCorrect() {
        // Adds one check to the parent's: the composite check digit must be numeric, which
        // doAssumptions tries to ensure.
        return super.assumptionsCorrect()
                && isNumeric(getCompositeCheckDigit(), false);
    }

    @Override
    public void doAssumptions() {
        // The parent's adjustments run first, then the composite check digit is passed through
        // interpretAsNumeric so that assumptionsCorrect can accept it.
        super.doAssumptions();

        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), false));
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
        // A document number longer than DOCUMENT_NUMBER's length of 9 contributes its first 9
        // characters plus a filler '<' instead of its check digit, with the rest left in the
        // optional data appended at the end. For example, a 12-character number gives its first 9
        // characters, '<', the birth date and digit, the expiry date and digit, then the optional
        // data. Otherwise the number and its check digit are used as read.
        StringBuilder sb = new StringBuilder()
                .append(getDocumentNumber().length() > DOCUMENT_NUMBER.getLength() ?
                        new StringBuilder()
                                .append(getDocumentNumber().substring(0, DOCUMENT_NUMBER.getLength()))
                                .append("<")
                                .toString()
                        : new StringBuilder()
                        .append(getDocumentNumber())
                        .append(getDocumentNumberCheckDigit())
                        .toString())
                .append(getDateOfBirth())
                .append(getDateOfBirthCheckDigit())
                .append(getDateOfExpiry())
                .append(getDateOfExpiryCheckDigit())
                .append(getOptionalData());

        return sb.toString();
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
        // Parsed from the number field, its check-digit slot and OPTIONAL_DATA together. The
        // bitmap and composite methods treat a result longer than DOCUMENT_NUMBER's length as one
        // that continues into OPTIONAL_DATA.
        return parseDocumentNumber(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    public Bitmap getDocumentNumberBitmap() {
        // Nine characters or fewer crop only the number field; anything longer uses the extended
        // crop built from the number field and OPTIONAL_DATA.
        if(getDocumentNumber().length() > DOCUMENT_NUMBER.getLength()) {
            return getExtendedDocumentNumberBitmap(DOCUMENT_NUMBER, OPTIONAL_DATA);
        } else {
            return getBitmapFromField(DOCUMENT_NUMBER);
        }
    }

    @Override
    public String getDocumentNumberCheckDigit() {
        // Read through the same helper inputs as the number, so the check digit follows where
        // parseDocumentNumber finds the number's end.
        return parseDocumentNumberCheckDigit(DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    public Bitmap getDocumentNumberCheckDigitBitmap() {
        // Uses the same length test as getDocumentNumberBitmap, so the number crop and the
        // check-digit crop always come from the same layout.
        if(getDocumentNumber().length() > DOCUMENT_NUMBER.getLength()) {
            return getExtendedDocumentNumberCheckDigitBitmap(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
        } else {
            return getBitmapFromField(DOCUMENT_NUMBER_CHECK_DIGIT);
        }
    }

    @Override
    public String getFirstName() {
        // NAME is one field split by index: part 1 is the first name and part 0 the last name, the
        // same indices that the bitmap and score methods use.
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

    @Override
    public boolean isCompositeCheckDigitCorrect() {
        // getCompositeInput is rebuilt on each call, so the result reflects every field set or
        // merged since the last check.
        return isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public boolean isDateOfBirthCheckDigitCorrect() {
        return isCorrectCheckDigit(getDateOfBirth(), getDateOfBirthCheckDigit());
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
        return isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    @Override
    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        // Like the number itself, the score takes the check-digit field and OPTIONAL_DATA into
        // account.
        return documentNumberCheckDigitScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return documentNumberScoreHigh(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA);
    }

    @Override
    @Deprecated
    public boolean isFirstNameScoreHigh() {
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

    @Override
    public boolean merge(final MRZData data) {
        // Set when any field is taken over; it becomes the return value.
        boolean bUpdated = false;
        // Set when a field covered by the composite check digit, other than the optional data, was taken over.
        boolean bCheckedFieldUpdated = false;

        // Any other MRZData type is ignored with no change, and false is returned.
        if (!(data instanceof TD2Data)) {
            return false;
        }

        TD2Data newTD2Data = (TD2Data) data;

        // CompositeCheckDigit
        // Only swap CompositeCheckDigit when the new result is better.
        if (isNewFieldResultBetter(newTD2Data,
                COMPOSITE_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                newTD2Data.isCompositeCheckDigitCorrect())) {
            // Replaced first, so every later isCompositeCheckDigitCorrect() call on this object
            // uses the new digit against the fields as they stand at that point.
            setCompositeCheckDigit(newTD2Data.getCompositeCheckDigit());
            setScores(newTD2Data.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);
            bUpdated = true;
            bCheckedFieldUpdated = true;
        }

        // DocumentCode
        if (isNewFieldResultBetter(newTD2Data, DOCUMENT_CODE)) {
            // Fields outside the composite input are compared only on their own results, without
            // the composite check flags.
            setDocumentCode(newTD2Data.getDocumentCode());
            setScores(newTD2Data.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            bUpdated = true;
        }

        // IssuingCountry
        if (isNewFieldResultBetter(newTD2Data, ISSUING_COUNTRY)) {
            setIssuingCountry(newTD2Data.getIssuingCountry());
            setScores(newTD2Data.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            bUpdated = true;
        }

        // DocumentNumber and DocumentNumberCheckDigit
        if (isNewFieldResultBetter(newTD2Data,
                DOCUMENT_NUMBER,
                DOCUMENT_NUMBER_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                newTD2Data.isCompositeCheckDigitCorrect())) {
            // The number is set before its check digit: setDocumentNumber pairs the new number
            // with the old digit, then setDocumentNumberCheckDigit reads back the new number and
            // stores both together.
            setDocumentNumber(newTD2Data.getDocumentNumber());
            setScores(newTD2Data.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);

            setDocumentNumberCheckDigit(newTD2Data.getDocumentNumberCheckDigit());
            setScores(newTD2Data.getScores(DOCUMENT_NUMBER_CHECK_DIGIT), DOCUMENT_NUMBER_CHECK_DIGIT);
            bUpdated = true;
            bCheckedFieldUpdated = true;
        }

        // OptionalData
        if (isNewFieldResultBetter(newTD2Data,
                OPTIONAL_DATA,
                isCompositeCheckDigitCorrect(),
                newTD2Data.isCompositeCheckDigitCorrect())) {
            // Compared with the composite flags because the optional data is part of
            // getCompositeInput.
            setOptionalData(newTD2Data.getOptionalData());
            setScores(newTD2Data.getScores(OPTIONAL_DATA), OPTIONAL_DATA);
            bUpdated = true;
        }

        // DateOfBirth and DateOfBirthCheckDigit
        if (isNewFieldResultBetter(newTD2Data,
                DATE_OF_BIRTH,
                DATE_OF_BIRTH_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                newTD2Data.isCompositeCheckDigitCorrect())) {
            // The date and its check digit are taken together, so a stored date is never paired
            // with a check digit from the other reading.
            setDateOfBirth(newTD2Data.getDateOfBirth());
            setScores(newTD2Data.getScores(DATE_OF_BIRTH), DATE_OF_BIRTH);

            setDateOfBirthCheckDigit(newTD2Data.getDateOfBirthCheckDigit());
            setScores(newTD2Data.getScores(DATE_OF_BIRTH_CHECK_DIGIT), DATE_OF_BIRTH_CHECK_DIGIT);
            bUpdated = true;
            bCheckedFieldUpdated = true;
        }

        // Gender
        if (isNewFieldResultBetter(newTD2Data, GENDER)) {
            setGender(newTD2Data.getGender());
            setScores(newTD2Data.getScores(GENDER), GENDER);
            bUpdated = true;
        }

        // DateOfExpiry and DateOfExpiryCheckDigit
        if (isNewFieldResultBetter(newTD2Data,
                DATE_OF_EXPIRY,
                DATE_OF_EXPIRY_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                newTD2Data.isCompositeCheckDigitCorrect())) {
            // Handled like the birth date: value and check digit move as one pair.
            setDateOfExpiry(newTD2Data.getDateOfExpiry());
            setScores(newTD2Data.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);

            setDateOfExpiryCheckDigit(newTD2Data.getDateOfExpiryCheckDigit());
            setScores(newTD2Data.getScores(DATE_OF_EXPIRY_CHECK_DIGIT), DATE_OF_EXPIRY_CHECK_DIGIT);
            bUpdated = true;
            bCheckedFieldUpdated = true;
        }

        // Nationality
        if (isNewFieldResultBetter(newTD2Data, NATIONALITY)) {
            setNationality(newTD2Data.getNationality());
            setScores(newTD2Data.getScores(NATIONALITY), NATIONALITY);
            bUpdated = true;
        }

        // Name
        if (isNewFieldResultBetter(newTD2Data, NAME)) {
            setName(newTD2Data.getName());
            setScores(newTD2Data.getScores(NAME), NAME);
            bUpdated = true;
        }

        // Take over the new machine readable zone when a checked field was replaced
        // and the new data comes from an OCR result.
        if (bCheckedFieldUpdated && newTD2Data.getMachineReadableZone() instanceof OCRResult) {
            // Happens only when a field covered by the composite check was taken over and the
            // other reading wraps an OCRResult; otherwise the current zone stays, even if other
            // fields changed.
            replaceMachineReadableZone(data);
        }

        // Reports whether any field was taken over, whether or not the zone was replaced.
        return bUpdated;
    }

    public void setCompositeCheckDigit(final String compositeCheckDigit) {
        // Used by doAssumptions and merge to store the composite digit directly in its field.
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
    }

    @Override
    public void setDateOfBirth(final String dateOfBirth) {
        setField(dateOfBirth, DATE_OF_BIRTH);
    }

    @Override
    public void setDateOfBirthCheckDigit(final String dateOfBirthCheckDigit) {
        setField(dateOfBirthCheckDigit, DATE_OF_BIRTH_CHECK_DIGIT);
    }

    @Override
    public void setDateOfExpiry(final String dateOfExpiry) {
        setField(dateOfExpiry, DATE_OF_EXPIRY);
    }

    @Override
    public void setDateOfExpiryCheckDigit(final String dateOfExpiryCheckDigit) {
        setField(dateOfExpiryCheckDigit, DATE_OF_EXPIRY_CHECK_DIGIT);
    }

    @Override
    public void setDocumentCode(final String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }

    @Override
    public void setDocumentNumber(final String documentNumber) {
        // The helper writes the number and the check digit together, so this keeps the current
        // check digit while it replaces the number.
        setDocumentNumberAndCheckDigit(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA, documentNumber, getDocumentNumberCheckDigit());
    }

    @Override
    public void setDocumentNumberCheckDigit(final String documentNumberCheckDigit) {
        // Mirrors setDocumentNumber: it keeps the current number and replaces only the check
        // digit, through the same helper.
        setDocumentNumberAndCheckDigit(DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, OPTIONAL_DATA, getDocumentNumber(), documentNumberCheckDigit);
    }

    @Override
    public void setFirstName(final String firstName) {
        // Rebuilds the whole NAME field from the new first name and the current last name using
        // toName.
        setField(toName(firstName, getLastName()), NAME, true);
    }

    @Override
    public void setGender(final String gender) {
        setField(gender, GENDER);
    }

    @Override
    public void setIssuingCountry(final String issuingCountry) {
        setField(issuingCountry, ISSUING_COUNTRY);
    }

    @Override
    public void setLastName(final String lastName) {
        // Reads the current first name before writing, so the first name survives a change to the
        // last name.
        setField(toName(getFirstName(), lastName), NAME, true);
    }

    @Override
    public void setName(final String name) {
        setField(name, NAME);
    }

    @Override
    public void setNationality(final String nationality) {
        setField(nationality, NATIONALITY);
    }

    @Override
    public void setOptionalData(final String optionalData) {
        setField(optionalData, OPTIONAL_DATA, true);
    }
}
