package nl.galtatia.ocr.engine.mrz.vehicle;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Contains the parsed MRZ data of a French vehicle document.
 */
@Keep
public final class VehicleFraData extends VehicleData {
    /**
     * Read as line, start and length, the fields of each line sit end to end with no gap. Line 0
     * covers columns 0 to 43: category starts at 38 and takes the last 6 of the 44 characters. The
     * code at 0 and the country at 2 form the prefix the factory checks.
     */
    public static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    public static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    public static final MRZField REGISTRATION_NUMBER = new MRZField(0, 5, 7);
    public static final MRZField REGISTRATION_NUMBER_CHECK_DIGIT = new MRZField(0, 12, 1);
    public static final MRZField IDENTIFICATION_NUMBER = new MRZField(0, 13, 17);
    public static final MRZField IDENTIFICATION_NUMBER_CHECK_DIGIT = new MRZField(0, 30, 1);
    public static final MRZField DATE_OF_FIRST_REGISTRATION = new MRZField(0, 31, 6);
    public static final MRZField DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT = new MRZField(0, 37, 1);
    public static final MRZField CATEGORY = new MRZField(0, 38, 6);
    /**
     * Line 1 also fills all 44 columns: 4 + 14 + 13 + 11 + 1 + 1 = 44, with the composite check
     * digit in the last column. Widening any field means shifting every later start on the same
     * line, and the line width in the factory must still match.
     */
    public static final MRZField CLASSIFICATION = new MRZField(1, 0, 4);
    public static final MRZField BRAND = new MRZField(1, 4, 14);
    public static final MRZField MODEL = new MRZField(1, 18, 13);
    public static final MRZField DOCUMENT_NUMBER = new MRZField(1, 31, 11);
    public static final MRZField DOCUMENT_NUMBER_CHECK_DIGIT = new MRZField(1, 42, 1);
    public static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(1, 43, 1);

    public VehicleFraData(MachineReadableZone machineReadableZone, boolean fixIdenticals) {
        super(machineReadableZone, fixIdenticals);
    }

    /**
     * These six fields are the same six that doAssumptions rewrites. Keep the two lists in step,
     * so the check covers exactly what that method changes. The text fields such as brand and
     * model are never tested here.
     */
    @Override
    public boolean assumptionsCorrect() {
        return isNumeric(getDateOfFirstRegistration(), true)
            && isNumeric(getDateOfFirstRegistrationCheckDigit(), true)
            && isNumeric(getRegistrationNumberCheckDigit(), true)
            && isNumeric(getIdentificationNumberCheckDigit(), true)
            && isNumeric(getDocumentNumberCheckDigit(), true)
            && isNumeric(getCompositeCheckDigit(), true);
    }

    @Override
    public void doAssumptions() {
        // Each value is run through interpretAsNumeric and written back through its own setter.
        // Nothing is validated against a check digit at this step.
        setDateOfFirstRegistration(interpretAsNumeric(getDateOfFirstRegistration(), true));
        setDateOfFirstRegistrationCheckDigit(interpretAsNumeric(getDateOfFirstRegistrationCheckDigit(), true));
        setRegistrationNumberCheckDigit(interpretAsNumeric(getRegistrationNumberCheckDigit(), true));
        setIdentificationNumberCheckDigit(interpretAsNumeric(getIdentificationNumberCheckDigit(), true));
        setDocumentNumberCheckDigit(interpretAsNumeric(getDocumentNumberCheckDigit(), true));
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), true));
    }

    /**
     * Each text getter and its bitmap getter use the same MRZField, so the string and the image
     * always refer to the same columns.
     */
    public String getBrand() {
        return getField(BRAND);
    }

    public Bitmap getBrandBitmap() {
        return getBitmapFromField(BRAND);
    }

    public String getCategory() {
        return getField(CATEGORY);
    }

    public Bitmap getCategoryBitmap() {
        return getBitmapFromField(CATEGORY);
    }

    public String getClassification() {
        return getField(CLASSIFICATION);
    }

    public Bitmap getClassificationBitmap() {
        return getBitmapFromField(CLASSIFICATION);
    }

    public String getCompositeCheckDigit() {
        return getField(COMPOSITE_CHECK_DIGIT);
    }

    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    public String getDateOfFirstRegistration() {
        return getField(DATE_OF_FIRST_REGISTRATION);
    }

    public Bitmap getDateOfFirstRegistrationBitmap() {
        return getBitmapFromField(DATE_OF_FIRST_REGISTRATION);
    }

    public String getDateOfFirstRegistrationCheckDigit() {
        return getField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
    }

    public Bitmap getDateOfFirstRegistrationCheckDigitBitmap() {
        return getBitmapFromField(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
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

    public String getIdentificationNumber() {
        return getField(IDENTIFICATION_NUMBER);
    }

    public Bitmap getIdentificationNumberBitmap() {
        return getBitmapFromField(IDENTIFICATION_NUMBER);
    }

    public String getIdentificationNumberCheckDigit() {
        return getField(IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    public Bitmap getIdentificationNumberCheckDigitBitmap() {
        return getBitmapFromField(IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    public String getModel() {
        return getField(MODEL);
    }

    public Bitmap getModelBitmap() {
        return getBitmapFromField(MODEL);
    }

    public String getRegistrationNumber() {
        return getField(REGISTRATION_NUMBER);
    }

    public Bitmap getRegistrationNumberBitmap() {
        return getBitmapFromField(REGISTRATION_NUMBER);
    }

    public String getRegistrationNumberCheckDigit() {
        return getField(REGISTRATION_NUMBER_CHECK_DIGIT);
    }

    public Bitmap getRegistrationNumberCheckDigitBitmap() {
        return getBitmapFromField(REGISTRATION_NUMBER_CHECK_DIGIT);
    }

    /**
     * Returns whether the score of the brand field is considered to be high.
     *
     * @return {@code true} if the score of the brand field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isBrandScoreHigh() {
        return isScoreHigh(BRAND);
    }

    /**
     * Returns whether the score of the category field is considered to be high.
     *
     * @return {@code true} if the score of the category field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isCategoryScoreHigh() {
        return isScoreHigh(CATEGORY);
    }

    /**
     * Returns whether the score of the classification field is considered to be high.
     *
     * @return {@code true} if the score of the classification field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isClassificationScoreHigh() {
        return isScoreHigh(CLASSIFICATION);
    }

    /**
     * Returns whether the check digit of the data is considered to be correct.
     *
     * @return {@code true} if the check digit of the data is considered to be correct;
     * {@code false} otherwise
     */
    public boolean isCompositeCheckDigitCorrect() {
        // The composite input spans all four number and check-digit pairs. Replacing any of them,
        // as merge does, can flip this result.
        return isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    /**
     * Returns whether the score of the composite check digit field is considered to be high.
     *
     * @return {@code true} if the score of the composite check digit field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * Returns whether the check digit of the date of first registration is considered to be correct.
     *
     * @return {@code true} if the check digit of the date of first registration is considered to be correct;
     * {@code false} otherwise
     */
    public boolean isDateOfFirstRegistrationCheckDigitCorrect() {
        // Check digits are recomputed from the current field values on every call. Nothing is
        // cached, so the answer follows any later setter call.
        return isCorrectCheckDigit(getDateOfFirstRegistration(), getDateOfFirstRegistrationCheckDigit());
    }

    /**
     * Returns whether the score of the date of first registration check digit field is considered to
     * be high.
     *
     * @return {@code true} if the score of the date of first registration check digit field is considered to
     * be high; {@code false} otherwise
     */
    @Deprecated
    public boolean isDateOfFirstRegistrationCheckDigitScoreHigh() {
        return isScoreHigh(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
    }

    /**
     * Returns whether the score of the date of first registration field is considered to be high.
     *
     * @return {@code true} if the score of the date of first registration field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isDateOfFirstRegistrationScoreHigh() {
        return isScoreHigh(DATE_OF_FIRST_REGISTRATION);
    }


    /**
     * Returns whether the score of the document code field is considered to be high.
     *
     * @return {@code true} if the score of the document code field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    /**
     * Returns whether the check digit of the document number is considered to be correct.
     *
     * @return {@code true} if the check digit of the document number is considered to be correct;
     * {@code false} otherwise
     */
    public boolean isDocumentNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getDocumentNumber(), getDocumentNumberCheckDigit());
    }

    /**
     * Returns whether the score of the document number check digit field is considered to be high.
     *
     * @return {@code true} if the score of the document number check digit field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isDocumentNumberCheckDigitScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    /**
     * Returns whether the score of the document number field is considered to be high.
     *
     * @return {@code true} if the score of the document number field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER);
    }

    /**
     * Returns whether the check digit of the identification number is considered to be correct.
     *
     * @return {@code true} if the check digit of the identification number is considered to be correct;
     * {@code false} otherwise
     */
    public boolean isIdentificationNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getIdentificationNumber(), getIdentificationNumberCheckDigit());
    }

    /**
     * Returns whether the score of the identification number check digit field is considered to be high.
     *
     * @return {@code true} if the score of the identification number check digit field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isIdentificationNumberCheckDigitScoreHigh() {
        return isScoreHigh(IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    /**
     * Returns whether the score of the identification number field is considered to be high.
     *
     * @return {@code true} if the score of the identification number field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isIdentificationNumberScoreHigh() {
        return isScoreHigh(IDENTIFICATION_NUMBER);
    }

    /**
     * Returns whether the score of the issuing country field is considered to be high.
     *
     * @return {@code true} if the score of the issuing country field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    /**
     * Returns whether the score of the model field is considered to be high.
     *
     * @return {@code true} if the score of the model field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isModelScoreHigh() {
        return isScoreHigh(MODEL);
    }

    /**
     * Returns whether the check digit of the registration number is considered to be correct.
     *
     * @return {@code true} if the check digit of the registration number is considered to be correct;
     * {@code false} otherwise
     */
    public boolean isRegistrationNumberCheckDigitCorrect() {
        return isCorrectCheckDigit(getRegistrationNumber(), getRegistrationNumberCheckDigit());
    }

    /**
     * Returns whether the score of the registration number check digit field is considered to be high.
     *
     * @return {@code true} if the score of the registration number check digit field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isRegistrationNumberCheckDigitScoreHigh() {
        return isScoreHigh(REGISTRATION_NUMBER_CHECK_DIGIT);
    }

    /**
     * Returns whether the score of the registration number field is considered to be high.
     *
     * @return {@code true} if the score of the registration number field is considered to be high;
     * {@code false} otherwise
     */
    @Deprecated
    public boolean isRegistrationNumberScoreHigh() {
        return isScoreHigh(REGISTRATION_NUMBER);
    }

    /**
     * Merges another scan into this one field by field, keeping whichever value
     * isNewFieldResultBetter prefers. Returns true if any field was taken from the other scan.
     * Data of any other type is ignored and yields false.
     */
    @Override
    public boolean merge(final MRZData mrzData) {
        if (!(mrzData instanceof VehicleFraData)) {
            return false;
        }
        final VehicleFraData newVehicleFraData = (VehicleFraData) mrzData;
        boolean newValues = false;
        // windowChanged is set only for the composite digit and for the fields guarded by a check
        // digit. It decides whether the zone is replaced, not what is returned.
        boolean windowChanged = false;

        // The composite check digit correctness is re-evaluated for each field, as earlier merges may change it
        if (isNewFieldResultBetter(newVehicleFraData, COMPOSITE_CHECK_DIGIT, isCompositeCheckDigitCorrect(), newVehicleFraData.isCompositeCheckDigitCorrect())) {
            // The composite digit goes first, because every pair decision below passes the
            // composite result of both scans.
            setCompositeCheckDigit(newVehicleFraData.getCompositeCheckDigit());
            setScores(newVehicleFraData.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);
            newValues = true;
            windowChanged = true;
        }

        // Fields without a check digit, here and for country, category, classification, brand and
        // model, use the shorter comparison with no check-digit result.
        if (isNewFieldResultBetter(newVehicleFraData, DOCUMENT_CODE)) {
            setDocumentCode(newVehicleFraData.getDocumentCode());
            setScores(newVehicleFraData.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            newValues = true;
        }

        if (isNewFieldResultBetter(newVehicleFraData, ISSUING_COUNTRY)) {
            setIssuingCountry(newVehicleFraData.getIssuingCountry());
            setScores(newVehicleFraData.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            newValues = true;
        }

        // A number and its check digit are always taken together from the same scan, so a value is
        // never paired with a digit read from another frame. Order matters here. After this
        // replacement, the composite result passed to the identification, date and document pairs
        // is computed from the new registration number.
        if (isNewFieldResultBetter(newVehicleFraData, REGISTRATION_NUMBER, REGISTRATION_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(), newVehicleFraData.isCompositeCheckDigitCorrect())) {
            setRegistrationNumber(newVehicleFraData.getRegistrationNumber());
            setScores(newVehicleFraData.getScores(REGISTRATION_NUMBER), REGISTRATION_NUMBER);
            setRegistrationNumberCheckDigit(newVehicleFraData.getRegistrationNumberCheckDigit());
            setScores(newVehicleFraData.getScores(REGISTRATION_NUMBER_CHECK_DIGIT), REGISTRATION_NUMBER_CHECK_DIGIT);
            newValues = true;
            windowChanged = true;
        }

        if (isNewFieldResultBetter(newVehicleFraData, IDENTIFICATION_NUMBER, IDENTIFICATION_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(), newVehicleFraData.isCompositeCheckDigitCorrect())) {
            setIdentificationNumber(newVehicleFraData.getIdentificationNumber());
            setScores(newVehicleFraData.getScores(IDENTIFICATION_NUMBER), IDENTIFICATION_NUMBER);
            setIdentificationNumberCheckDigit(newVehicleFraData.getIdentificationNumberCheckDigit());
            setScores(newVehicleFraData.getScores(IDENTIFICATION_NUMBER_CHECK_DIGIT), IDENTIFICATION_NUMBER_CHECK_DIGIT);
            newValues = true;
            windowChanged = true;
        }

        if (isNewFieldResultBetter(newVehicleFraData, DATE_OF_FIRST_REGISTRATION, DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT, isCompositeCheckDigitCorrect(), newVehicleFraData.isCompositeCheckDigitCorrect())) {
            setDateOfFirstRegistration(newVehicleFraData.getDateOfFirstRegistration());
            setScores(newVehicleFraData.getScores(DATE_OF_FIRST_REGISTRATION), DATE_OF_FIRST_REGISTRATION);
            setDateOfFirstRegistrationCheckDigit(newVehicleFraData.getDateOfFirstRegistrationCheckDigit());
            setScores(newVehicleFraData.getScores(DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT), DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
            newValues = true;
            windowChanged = true;
        }

        if (isNewFieldResultBetter(newVehicleFraData, CATEGORY)) {
            setCategory(newVehicleFraData.getCategory());
            setScores(newVehicleFraData.getScores(CATEGORY), CATEGORY);
            newValues = true;
        }

        if (isNewFieldResultBetter(newVehicleFraData, CLASSIFICATION)) {
            setClassification(newVehicleFraData.getClassification());
            setScores(newVehicleFraData.getScores(CLASSIFICATION), CLASSIFICATION);
            newValues = true;
        }

        if (isNewFieldResultBetter(newVehicleFraData, BRAND)) {
            setBrand(newVehicleFraData.getBrand());
            setScores(newVehicleFraData.getScores(BRAND), BRAND);
            newValues = true;
        }

        if (isNewFieldResultBetter(newVehicleFraData, MODEL)) {
            setModel(newVehicleFraData.getModel());
            setScores(newVehicleFraData.getScores(MODEL), MODEL);
            newValues = true;
        }

        // The document number pair is decided last, so its composite result already reflects any
        // registration, identification and date replacements made above.
        if (isNewFieldResultBetter(newVehicleFraData, DOCUMENT_NUMBER, DOCUMENT_NUMBER_CHECK_DIGIT, isCompositeCheckDigitCorrect(), newVehicleFraData.isCompositeCheckDigitCorrect())) {
            setDocumentNumber(newVehicleFraData.getDocumentNumber());
            setScores(newVehicleFraData.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            setDocumentNumberCheckDigit(newVehicleFraData.getDocumentNumberCheckDigit());
            setScores(newVehicleFraData.getScores(DOCUMENT_NUMBER_CHECK_DIGIT), DOCUMENT_NUMBER_CHECK_DIGIT);
            newValues = true;
            windowChanged = true;
        }

        // The zone is replaced only when the composite digit or a checked pair came from the other
        // scan, and only when that scan's zone is an OCRResult. Replacing only free-text fields
        // keeps the current zone.
        if (windowChanged && mrzData.getMachineReadableZone() instanceof OCRResult) {
            replaceMachineReadableZone(mrzData);
        }
        // This is true whenever any field was replaced, whether or not the zone was replaced.
        return newValues;
    }

    /**
     * Brand, category, classification and model pass true as the third setField argument. Every
     * other setter uses the two-argument form. Keep this split when adding a field.
     */
    public void setBrand(final String brand) {
        setField(brand, BRAND, true);
    }

    public void setCategory(final String category) {
        setField(category, CATEGORY, true);
    }

    public void setClassification(final String classification) {
        setField(classification, CLASSIFICATION, true);
    }

    public void setCompositeCheckDigit(final String compositeCheckDigit) {
        // Setting the composite digit does not check it. isCompositeCheckDigitCorrect evaluates it
        // only when asked.
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
    }

    public void setDateOfFirstRegistration(final String dateOfFirstRegistration) {
        setField(dateOfFirstRegistration, DATE_OF_FIRST_REGISTRATION);
    }

    public void setDateOfFirstRegistrationCheckDigit(final String dateOfFirstRegistrationCheckDigit) {
        setField(dateOfFirstRegistrationCheckDigit, DATE_OF_FIRST_REGISTRATION_CHECK_DIGIT);
    }

    public void setDocumentCode(final String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }

    public void setDocumentNumber(final String documentNumber) {
        setField(documentNumber, DOCUMENT_NUMBER);
    }

    public void setDocumentNumberCheckDigit(final String documentNumberCheckDigit) {
        setField(documentNumberCheckDigit, DOCUMENT_NUMBER_CHECK_DIGIT);
    }

    public void setIdentificationNumber(final String identificationNumber) {
        setField(identificationNumber, IDENTIFICATION_NUMBER);
    }

    public void setIdentificationNumberCheckDigit(final String identificationNumberCheckDigit) {
        setField(identificationNumberCheckDigit, IDENTIFICATION_NUMBER_CHECK_DIGIT);
    }

    public void setIssuingCountry(final String issuingCountry) {
        setField(issuingCountry, ISSUING_COUNTRY);
    }

    public void setModel(final String model) {
        setField(model, MODEL, true);
    }

    public void setRegistrationNumber(final String registrationNumber) {
        setField(registrationNumber, REGISTRATION_NUMBER);
    }

    public void setRegistrationNumberCheckDigit(final String registrationNumberCheckDigit) {
        setField(registrationNumberCheckDigit, REGISTRATION_NUMBER_CHECK_DIGIT);
    }

    private String getCompositeInput() {
        // The pairs follow their order on the lines: registration, identification and
        // first-registration date from line 0, then the document number from line 1. The length is
        // 7 + 1 + 17 + 1 + 6 + 1 + 11 + 1 = 45 characters. The code, country, category,
        // classification, brand, model and the composite digit itself are left out.
        return new StringBuilder()
            .append(getRegistrationNumber())
            .append(getRegistrationNumberCheckDigit())
            .append(getIdentificationNumber())
            .append(getIdentificationNumberCheckDigit())
            .append(getDateOfFirstRegistration())
            .append(getDateOfFirstRegistrationCheckDigit())
            .append(getDocumentNumber())
            .append(getDocumentNumberCheckDigit()).toString();
    }
}
