/*
 * Collects OCR results into one MRZData and judges how far that data can be trusted. isCorrect
 * parses each result with the factory and either replaces bestMRZData or merges into it. isReady
 * reads that shared state and applies, for the requested CorrectnessState, the assumption,
 * check-digit and field-score tests that the three flags allow. Every method that touches
 * bestMRZData synchronizes on the instance, so one thread can feed results while another asks for
 * readiness. Callers use reset between documents; without it, a later scan of the same data class
 * would merge into the earlier one.
 */
package nl.galtatia.ocr.mrzocrview;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.AllDataFactory;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MRZField;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.TDData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;

/**
 * Merges every OCR result that parses as MRZ data into the best data so far, and tells how far that
 * data can be trusted: the field scores, check digits and assumptions are each judged when enabled.
 */
@Keep
public final class DefaultCorrectnessCriterion implements CorrectnessCriterion {
    /** How much of the MRZ is read correctly, from anything at all to every field. */
    public enum CorrectnessState {
        /**
         * Each later state asks more of isReady. SOMETHING needs only some data and ACCESS_CONTROL
         * the access fields. PASSENGER_NAME_RECORD adds the name scores, and FULL, the default
         * branch, adds the composite digits and a high score on every line.
         */
        SOMETHING, ACCESS_CONTROL, PASSENGER_NAME_RECORD, FULL
    }

    private final boolean checkFieldScores;
    private final boolean checkCheckDigits;
    private final boolean checkAssumptions;
    private final MRZDataFactory<? extends MRZData> dataFactory;
    /**
     * This is null until the first result parses and again after reset. It is replaced, not
     * merged, when a result parses to another data class.
     */
    private MRZData bestMRZData;

    public DefaultCorrectnessCriterion() {
        this(true, true, true, null);
    }

    /**
     * @param dataFactory the factory that parses results; null for all MRZ types
     */
    public DefaultCorrectnessCriterion(boolean checkFieldScores, boolean checkCheckDigits, boolean checkAssumptions, MRZDataFactory<? extends MRZData> dataFactory) {
        this.checkFieldScores = checkFieldScores;
        this.checkCheckDigits = checkCheckDigits;
        this.checkAssumptions = checkAssumptions;
        // The no-argument constructor passes null here, so it accepts every MRZ type and runs all
        // three tests.
        this.dataFactory = dataFactory != null ? dataFactory : new AllDataFactory();
    }

    /**
     * Merges the result into the best data; a result of another MRZ type starts anew.
     *
     * @return true when the result parsed as MRZ data
     */
    @Override
    public synchronized boolean isCorrect(OCRResult ocrResult) {
        if (!dataFactory.canCreate(ocrResult)) {
            return false;
        }
        MRZData data = dataFactory.create(ocrResult);
        // The comparison is on the exact class, so data of a subclass of the held class, or the
        // reverse, also starts anew.
        if (bestMRZData == null || bestMRZData.getClass() != data.getClass()) {
            bestMRZData = data;
        } else {
            // The return value of merge is not used, so any merging happens inside the held
            // object, the same one getBestMRZData hands out.
            bestMRZData.merge(data);
        }
        return true;
    }

    public synchronized MRZData getBestMRZData() {
        return bestMRZData;
    }

    public synchronized void reset() {
        bestMRZData = null;
    }

    public synchronized boolean isReady(CorrectnessState state) {
        MRZData data = bestMRZData;
        if (data == null) {
            return false;
        }
        switch (state) {
            case SOMETHING:
                return true;
            case ACCESS_CONTROL:
                return isAccessControlCorrect(data);
            case PASSENGER_NAME_RECORD:
                return isAccessControlCorrect(data) && (!checkFieldScores || isNameScoreHigh(data));
            default:
                // FULL needs the access-control test, the composite check digits and a high score
                // on every whole line.
                return isAccessControlCorrect(data) && (!checkCheckDigits || isCompositeCorrect(data))
                        && (!checkFieldScores || isAllScoreHigh(data));
        }
    }

    private boolean isAccessControlCorrect(MRZData data) {
        // Assumptions are tested first, so when checkAssumptions is on, a failed assumption fails
        // every state above SOMETHING.
        if (checkAssumptions && !data.assumptionsCorrect()) {
            return false;
        }
        // TD data is judged on document number, date of birth and date of expiry alone. Each needs
        // its check digit and its score when those tests are enabled. Other types fall back to a
        // type-specific key digit and to every line's score.
        if (data instanceof TDData) {
            TDData td = (TDData) data;
            return (!checkCheckDigits || (td.isDocumentNumberCheckDigitCorrect() && td.isDateOfBirthCheckDigitCorrect()
                    && td.isDateOfExpiryCheckDigitCorrect()))
                    && (!checkFieldScores || (td.isDocumentNumberScoreHigh() && td.isDateOfBirthScoreHigh()
                    && td.isDateOfExpiryScoreHigh()));
        }
        return (!checkCheckDigits || isKeyCheckDigitCorrect(data)) && (!checkFieldScores || isAllScoreHigh(data));
    }

    private static boolean isKeyCheckDigitCorrect(MRZData data) {
        if (data instanceof CNISData) {
            CNISData cnis = (CNISData) data;
            return cnis.isDocumentNumberCheckDigitCorrect() && cnis.isDateOfBirthCheckDigitCorrect();
        } else if (data instanceof EDLFraData) {
            return ((EDLFraData) data).isCompositeCheckDigit1Correct();
        } else if (data instanceof EDLData) {
            return ((EDLData) data).isCompositeCheckDigitCorrect();
        } else if (data instanceof VehicleFraData) {
            return ((VehicleFraData) data).isDocumentNumberCheckDigitCorrect();
        }
        // Types not listed here pass the key check-digit test.
        return true;
    }

    private static boolean isCompositeCorrect(MRZData data) {
        if (data instanceof TDData) {
            return ((TDData) data).isCompositeCheckDigitCorrect();
        } else if (data instanceof CNISData) {
            return ((CNISData) data).isCompositeCheckDigitCorrect();
        } else if (data instanceof EDLData) {
            return ((EDLData) data).isCompositeCheckDigitCorrect();
        } else if (data instanceof VehicleFraData) {
            VehicleFraData vehicle = (VehicleFraData) data;
            return vehicle.isCompositeCheckDigitCorrect() && vehicle.isRegistrationNumberCheckDigitCorrect()
                    && vehicle.isIdentificationNumberCheckDigitCorrect()
                    && vehicle.isDateOfFirstRegistrationCheckDigitCorrect();
        }
        // Types not listed here pass, so for them FULL rests on the line scores.
        return true;
    }

    private static boolean isNameScoreHigh(MRZData data) {
        if (data instanceof TDData) {
            TDData td = (TDData) data;
            return td.isNameScoreHigh() && td.isNationalityScoreHigh() && td.isGenderScoreHigh();
        }
        // Data other than TD is not split into name fields here, so every line must score high.
        return isAllScoreHigh(data);
    }

    private static boolean isAllScoreHigh(MRZData data) {
        String[] lines = data.getLines();
        for (int i = 0; i < lines.length; i++) {
            // Each line is scored as one field, from offset 0 over its whole length. Three lines
            // of 30 characters, for example, give the fields (0,0,30), (1,0,30) and (2,0,30). An
            // empty array of lines passes.
            if (!data.isScoreHigh(new MRZField(i, 0, lines[i].length()))) {
                return false;
            }
        }
        return true;
    }
}
