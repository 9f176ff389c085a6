/*
 * Extends the generic EDL line with the French fields. The issuing country sits at 2–4 and the
 * document number at 5–13, both covered by check digit 1 at position 14. The date of expiry sits
 * at 15–20 and the last name at 21–28, still under the full-line digit at 29. doAssumptions forces
 * the country and name to letters and the expiry and check digit 1 to digits, and
 * assumptionsCorrect tests the same four fields. merge does not call EDLData.merge: it merges the
 * shared and French fields itself, judging each field by one of the two check digits, and replaces
 * the zone when either digit is taken.
 */
package nl.galtatia.ocr.engine.mrz.edl;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * French EDL data.
 */
@Keep
public final class EDLFraData extends EDLData {
    public static final MRZField ISSUING_COUNTRY = new MRZField(0, 2, 3);
    public static final MRZField DOCUMENT_NUMBER = new MRZField(0, 5, 9);
    /**
     * Covers positions 0–13, that is the document code, issuing country and document number,
     * checked by the digit at 14. The full-line COMPOSITE_INPUT (0–28) also includes this digit.
     */
    public static final MRZField COMPOSITE_INPUT_1 = new MRZField(0, 0, 14);
    public static final MRZField COMPOSITE_CHECK_DIGIT_1 = new MRZField(0, 14, 1);
    public static final MRZField DATE_OF_EXPIRY = new MRZField(0, 15, 6);
    public static final MRZField LAST_NAME = new MRZField(0, 21, 8);

    /**
     * Constructor.
     *
     * @param mrz          Machine readable zone
     * @param doAssumption {@code true} when you want some (reasonable) assumptions to be made
     */
    public EDLFraData(final MachineReadableZone mrz, final boolean doAssumption) {
        super(mrz, doAssumption);
    }

    /**
     * Private because it only feeds isCompositeCheckDigit1Correct.
     */
    private String getCompositeInput1() {
        return getField(COMPOSITE_INPUT_1);
    }

    @Override
    public boolean assumptionsCorrect() {
        // The document number is not tested, so any characters there pass. The generic part always
        // returns true, so only these four checks decide the result.
        return super.assumptionsCorrect() &&
                isAlpha(getIssuingCountry(), true) &&
                isNumeric(getDateOfExpiry(), true) &&
                isAlpha(getLastName(), true) &&
                isNumeric(getCompositeCheckDigit1(), true);
    }

    @Override
    public void doAssumptions() {
        // super forces the full-line check digit to numeric. The four lines below then coerce the
        // same fields that assumptionsCorrect tests, in the same alpha or numeric way.
        super.doAssumptions();
        setIssuingCountry(interpretAsAlpha(getIssuingCountry(), true));
        setDateOfExpiry(interpretAsNumeric(getDateOfExpiry(), true));
        setLastName(interpretAsAlpha(getLastName(), true));
        setCompositeCheckDigit1(interpretAsNumeric(getCompositeCheckDigit1(), true));
    }

    public String getCompositeCheckDigit1() {
        return getField(COMPOSITE_CHECK_DIGIT_1);
    }

    public Bitmap getCompositeCheckDigit1Bitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT_1);
    }

    public String getDateOfExpiry() {
        return getField(DATE_OF_EXPIRY);
    }

    public Bitmap getDateOfExpiryBitmap() {
        return getBitmapFromField(DATE_OF_EXPIRY);
    }

    public String getDocumentNumber() {
        return getField(DOCUMENT_NUMBER);
    }

    public Bitmap getDocumentNumberBitmap() {
        return getBitmapFromField(DOCUMENT_NUMBER);
    }

    public String getIssuingCountry() {
        return getField(ISSUING_COUNTRY);
    }

    public Bitmap getIssuingCountryBitmap() {
        return getBitmapFromField(ISSUING_COUNTRY);
    }

    public String getLastName() {
        return getField(LAST_NAME);
    }

    public Bitmap getLastNameBitmap() {
        return getBitmapFromField(LAST_NAME);
    }

    public boolean isCompositeCheckDigit1Correct() {
        // Recomputed from the current 14-character input on every call. After merge replaces check
        // digit 1, this result can turn from false to true with no change to the input.
        return isCorrectCheckDigit(getCompositeInput1(), getCompositeCheckDigit1());
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #COMPOSITE_CHECK_DIGIT_1}
     */
    @Deprecated
    public boolean isCompositeCheckDigit1ScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT_1);
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #DATE_OF_EXPIRY}
     */
    @Deprecated
    public boolean isDateOfExpiryScoreHigh() {
        return isScoreHigh(DATE_OF_EXPIRY);
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #DOCUMENT_NUMBER}
     */
    @Deprecated
    public boolean isDocumentNumberScoreHigh() {
        return isScoreHigh(DOCUMENT_NUMBER);
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #ISSUING_COUNTRY}
     */
    @Deprecated
    public boolean isIssuingCountryScoreHigh() {
        return isScoreHigh(ISSUING_COUNTRY);
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #LAST_NAME}
     */
    @Deprecated
    public boolean isLastNameScoreHigh() {
        return isScoreHigh(LAST_NAME);
    }

    @Override
    public boolean merge(MRZData other) {
        // Only another French read is merged. A plain EDLData returns false and leaves everything
        // unchanged.
        if (!(other instanceof EDLFraData)) {
            return false;
        }

        final EDLFraData otherFraData = (EDLFraData) other;
        boolean mrzUpdated = false;
        boolean atLeastOneFieldUpdated = false;

        // Merge composite check digit
        if (isNewFieldResultBetter(otherFraData, COMPOSITE_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                otherFraData.isCompositeCheckDigitCorrect())) {
            // Both check digits are merged before the fields they guard, because every later
            // comparison recomputes this side's check and so sees a replaced digit.
            setCompositeCheckDigit(otherFraData.getCompositeCheckDigit());
            setScores(otherFraData.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);
            mrzUpdated = true;
            atLeastOneFieldUpdated = true;
        }

        // Merge composite check digit 1
        if (isNewFieldResultBetter(otherFraData, COMPOSITE_CHECK_DIGIT_1,
                isCompositeCheckDigit1Correct(),
                otherFraData.isCompositeCheckDigit1Correct())) {
            setCompositeCheckDigit1(otherFraData.getCompositeCheckDigit1());
            setScores(otherFraData.getScores(COMPOSITE_CHECK_DIGIT_1), COMPOSITE_CHECK_DIGIT_1);
            // Taking check digit 1 also marks the zone for replacement, like the full-line digit.
            mrzUpdated = true;
            atLeastOneFieldUpdated = true;
        }

        // Merge configuration
        if (isNewFieldResultBetter(otherFraData, CONFIGURATION,
                isCompositeCheckDigitCorrect(),
                otherFraData.isCompositeCheckDigitCorrect())) {
            // Configuration, date of expiry and last name are judged by the full-line digit.
            // Document code, issuing country and document number are judged by check digit 1,
            // whose input spans 0–13.
            setConfiguration(otherFraData.getConfiguration());
            setScores(otherFraData.getScores(CONFIGURATION), CONFIGURATION);
            atLeastOneFieldUpdated = true;
        }

        // Merge document code
        if (isNewFieldResultBetter(otherFraData, DOCUMENT_CODE,
                isCompositeCheckDigit1Correct(),
                otherFraData.isCompositeCheckDigit1Correct())) {
            setDocumentCode(otherFraData.getDocumentCode());
            setScores(otherFraData.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            atLeastOneFieldUpdated = true;
        }

        // Merge issuing country
        if (isNewFieldResultBetter(otherFraData, ISSUING_COUNTRY,
                isCompositeCheckDigit1Correct(),
                otherFraData.isCompositeCheckDigit1Correct())) {
            setIssuingCountry(otherFraData.getIssuingCountry());
            setScores(otherFraData.getScores(ISSUING_COUNTRY), ISSUING_COUNTRY);
            atLeastOneFieldUpdated = true;
        }

        // Merge document number
        if (isNewFieldResultBetter(otherFraData, DOCUMENT_NUMBER,
                isCompositeCheckDigit1Correct(),
                otherFraData.isCompositeCheckDigit1Correct())) {
            setDocumentNumber(otherFraData.getDocumentNumber());
            setScores(otherFraData.getScores(DOCUMENT_NUMBER), DOCUMENT_NUMBER);
            atLeastOneFieldUpdated = true;
        }

        // Merge date of expiry
        if (isNewFieldResultBetter(otherFraData, DATE_OF_EXPIRY,
                isCompositeCheckDigitCorrect(),
                otherFraData.isCompositeCheckDigitCorrect())) {
            setDateOfExpiry(otherFraData.getDateOfExpiry());
            setScores(otherFraData.getScores(DATE_OF_EXPIRY), DATE_OF_EXPIRY);
            atLeastOneFieldUpdated = true;
        }

        // Merge last name
        if (isNewFieldResultBetter(otherFraData, LAST_NAME,
                isCompositeCheckDigitCorrect(),
                otherFraData.isCompositeCheckDigitCorrect())) {
            setLastName(otherFraData.getLastName());
            setScores(otherFraData.getScores(LAST_NAME), LAST_NAME);
            atLeastOneFieldUpdated = true;
        }

        // Update MRZ
        if (mrzUpdated && other.getMachineReadableZone() instanceof OCRResult) {
            // Same rule as EDLData: only an OCRResult zone from other replaces this one, and only
            // after a check digit was taken. Discretionary data and the two composite inputs are
            // not copied field by field here.
            super.replaceMachineReadableZone(other);
        }

        return atLeastOneFieldUpdated;
    }

    public void setCompositeCheckDigit1(final String compositeCheckDigit1) {
        setField(compositeCheckDigit1, COMPOSITE_CHECK_DIGIT_1);
    }

    public void setDateOfExpiry(final String dateOfExpiry) {
        setField(dateOfExpiry, DATE_OF_EXPIRY);
    }

    public void setDocumentNumber(final String documentNumber) {
        setField(documentNumber, DOCUMENT_NUMBER);
    }

    public void setIssuingCountry(final String issuingCountry) {
        setField(issuingCountry, ISSUING_COUNTRY);
    }

    public void setLastName(final String lastName) {
        setField(lastName, LAST_NAME, true);
    }
}
