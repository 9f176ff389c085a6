/*
 * Holds the fields of a single 30-character EDL line and merges repeated reads of the same
 * document. The MRZField constants line up as line, start and length, so characters 0–28 form the
 * composite input checked by the digit at 29. Getters, bitmap getters and setters all go through
 * the MRZData helpers, keyed by these constants. merge compares this read with another one field
 * by field and replaces the stored zone when the check digit or the composite input is taken.
 */
package nl.galtatia.ocr.engine.mrz.edl;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A generic EDL data class.
 */
@Keep
public class EDLData extends MRZData {
    public static final MRZField DOCUMENT_CODE = new MRZField(0, 0, 2);
    /**
     * CONFIGURATION overlaps the second character of DOCUMENT_CODE, and DISCRETIONARY_DATA spans
     * 2–28, so these fields overlap rather than split the line.
     */
    public static final MRZField CONFIGURATION = new MRZField(0, 1, 1);
    public static final MRZField DISCRETIONARY_DATA = new MRZField(0, 2, 27);
    public static final MRZField COMPOSITE_INPUT = new MRZField(0, 0, 29);
    public static final MRZField COMPOSITE_CHECK_DIGIT = new MRZField(0, 29, 1);

    public EDLData(final MachineReadableZone mrz, final boolean doAssumptions) {
        super(mrz, doAssumptions);
    }

    @Override
    public void doAssumptions() {
        // Only the check digit is forced to numeric at this level; EDLFraData adds its own fields
        // after calling super.
        setCompositeCheckDigit(interpretAsNumeric(getCompositeCheckDigit(), true));
    }

    @Override
    public boolean assumptionsCorrect() {
        // The generic type validates nothing, so EDLFraData's own checks decide its result.
        return true;
    }

    public String getCompositeCheckDigit() {
        return getField(COMPOSITE_CHECK_DIGIT);
    }

    public Bitmap getCompositeCheckDigitBitmap() {
        return getBitmapFromField(COMPOSITE_CHECK_DIGIT);
    }

    public String getCompositeInput() {
        return getField(COMPOSITE_INPUT);
    }

    public String getConfiguration() {
        return getField(CONFIGURATION);
    }

    public Bitmap getConfigurationBitmap() {
        return getBitmapFromField(CONFIGURATION);
    }

    public String getDiscretionaryData() {
        return getField(DISCRETIONARY_DATA);
    }

    public Bitmap getDiscretionaryDataBitmap() {
        return getBitmapFromField(DISCRETIONARY_DATA);
    }

    public String getDocumentCode() {
        return getField(DOCUMENT_CODE);
    }

    public Bitmap getDocumentCodeBitmap() {
        return getBitmapFromField(DOCUMENT_CODE);
    }

    public boolean isCompositeCheckDigitCorrect() {
        // The check is recomputed on every call from the current input and digit, so it reflects
        // any setter or merge already applied.
        return isCorrectCheckDigit(getCompositeInput(), getCompositeCheckDigit());
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #COMPOSITE_CHECK_DIGIT}
     */
    @Deprecated
    public boolean isCompositeCheckDigitScoreHigh() {
        return isScoreHigh(COMPOSITE_CHECK_DIGIT);
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #CONFIGURATION}
     */
    @Deprecated
    public boolean isConfigurationScoreHigh() {
        return isScoreHigh(CONFIGURATION);
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #DISCRETIONARY_DATA}
     */
    @Deprecated
    public boolean isDiscretionaryDataScoreHigh() {
        return isScoreHigh(DISCRETIONARY_DATA);
    }

    /**
     * @deprecated use {@link #isScoreHigh(MRZField)} with {@link #DOCUMENT_CODE}
     */
    @Deprecated
    public boolean isDocumentCodeScoreHigh() {
        return isScoreHigh(DOCUMENT_CODE);
    }

    @Override
    public boolean merge(MRZData other) {
        if (!(other instanceof EDLData)) {
            return false;
        }

        final EDLData otherEdlData = (EDLData) other;
        boolean atLeastOneFieldUpdated = false;
        // mrzUpdated is raised only when the check digit or the composite input is taken from
        // other, and it alone gates the zone swap at the end.
        boolean mrzUpdated = false;

        // Merge composite check digit
        if (isNewFieldResultBetter(otherEdlData, COMPOSITE_CHECK_DIGIT,
                isCompositeCheckDigitCorrect(),
                otherEdlData.isCompositeCheckDigitCorrect())) {
            // The digit is merged first, and isCompositeCheckDigitCorrect() is evaluated again for
            // every later field. If this read failed its check and took a passing digit from
            // other, it can pass for configuration onward.
            setCompositeCheckDigit(otherEdlData.getCompositeCheckDigit());
            setScores(otherEdlData.getScores(COMPOSITE_CHECK_DIGIT), COMPOSITE_CHECK_DIGIT);
            atLeastOneFieldUpdated = true;
            mrzUpdated = true;
        }

        // Merge configuration
        if (isNewFieldResultBetter(otherEdlData, CONFIGURATION,
                isCompositeCheckDigitCorrect(),
                otherEdlData.isCompositeCheckDigitCorrect())) {
            setConfiguration(otherEdlData.getConfiguration());
            setScores(otherEdlData.getScores(CONFIGURATION), CONFIGURATION);
            atLeastOneFieldUpdated = true;
        }

        // Merge document code
        if (isNewFieldResultBetter(otherEdlData, DOCUMENT_CODE,
                isCompositeCheckDigitCorrect(),
                otherEdlData.isCompositeCheckDigitCorrect())) {
            setDocumentCode(otherEdlData.getDocumentCode());
            setScores(otherEdlData.getScores(DOCUMENT_CODE), DOCUMENT_CODE);
            atLeastOneFieldUpdated = true;
        }

        // Merge composite input
        if (isNewFieldResultBetter(otherEdlData, COMPOSITE_INPUT,
                isCompositeCheckDigitCorrect(),
                otherEdlData.isCompositeCheckDigitCorrect())) {
            // Written with setField because EDLData has no public setter for the composite input.
            setField(otherEdlData.getCompositeInput(), COMPOSITE_INPUT);
            atLeastOneFieldUpdated = true;
            mrzUpdated = true;
        }

        // Update MRZ
        if (mrzUpdated && other.getMachineReadableZone() instanceof OCRResult) {
            // Only an OCRResult zone from other replaces this one. A zone of another type is kept
            // even when the digit or input was taken.
            super.replaceMachineReadableZone(other);
        }

        // True when any field was taken, even if the zone itself was not replaced.
        return atLeastOneFieldUpdated;
    }

    public void setCompositeCheckDigit(final String compositeCheckDigit) {
        setField(compositeCheckDigit, COMPOSITE_CHECK_DIGIT);
    }

    public void setConfiguration(final String configuration) {
        setField(configuration, CONFIGURATION);
    }

    public void setDiscretionaryData(final String discretionaryData) {
        setField(discretionaryData, DISCRETIONARY_DATA);
    }

    public void setDocumentCode(final String documentCode) {
        setField(documentCode, DOCUMENT_CODE);
    }
}
