package nl.galtatia.ocr.engine.mrz;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;

/**
 * Base of the parsed MRZ layouts. It keeps its own copy of the zone's lines and per-character
 * scores, so fields can be read, corrected (assumptions) and merged over frames without touching
 * the OCR result they came from.
 */
@Keep
public abstract class MRZData {
    private static final String NUMERIC_LOOKALIKES = "OQDUILJZSGTBA";
    private static final String NUMERIC_VALUES = "0000111256784";
    private static final String ALPHA_LOOKALIKES = "01245678";
    private static final String ALPHA_VALUES = "OIZASGTB";

    protected MachineReadableZone machineReadableZone;
    private final String[] lines;
    private final float[][] scores;

    public MRZData(MachineReadableZone machineReadableZone, boolean makeAssumptions) {
        this.machineReadableZone = machineReadableZone;
        this.lines = machineReadableZone.getLines().clone();
        float[][] mrzScores = machineReadableZone.getScores();
        if (mrzScores != null) {
            this.scores = new float[mrzScores.length][];
            for (int i = 0; i < mrzScores.length; i++) {
                this.scores[i] = mrzScores[i].clone();
            }
        } else {
            this.scores = null;
        }
        if (makeAssumptions) {
            doAssumptions();
        }
    }

    /** @return true when every field holds the kind of characters its format asks for */
    public abstract boolean assumptionsCorrect();

    /** Replaces characters OCR is known to confuse by the kind each field asks for. */
    public abstract void doAssumptions();

    /**
     * Takes over the fields of the given data that are more likely right than this object's.
     *
     * @return true if a field was taken over
     */
    public abstract boolean merge(MRZData data);

    public String getField(MRZField field) {
        return lines[field.getLine()].substring(field.getOffset(), field.getOffset() + field.getLength());
    }

    public void setField(String value, MRZField field) {
        setField(value, field, false);
    }

    /**
     * Writes value over the field. With pad, a shorter value is filled up with '<'. A longer value
     * is cut to the field's length.
     */
    public void setField(String value, MRZField field, boolean pad) {
        StringBuilder text = new StringBuilder(value);
        while (pad && text.length() < field.getLength()) {
            text.append('<');
        }
        String line = lines[field.getLine()];
        int end = field.getOffset() + Math.min(text.length(), field.getLength());
        lines[field.getLine()] = line.substring(0, field.getOffset())
                + text.substring(0, end - field.getOffset()) + line.substring(end);
    }

    public Bitmap getBitmapFromField(MRZField field) {
        return machineReadableZone.getCrop(field.getOffset(), field.getLine(), field.getLength(), 1);
    }

    public float[][] getScores() {
        return scores;
    }

    /** @return the scores of the field's characters, or null when the zone has no scores */
    public float[] getScores(MRZField field) {
        if (scores == null) {
            return null;
        }
        float[] fieldScores = new float[field.getLength()];
        System.arraycopy(scores[field.getLine()], field.getOffset(), fieldScores, 0, field.getLength());
        return fieldScores;
    }

    public void setScores(float[] fieldScores, MRZField field) {
        if (scores != null && fieldScores != null) {
            System.arraycopy(fieldScores, 0, scores[field.getLine()], field.getOffset(), field.getLength());
        }
    }

    /** @return true when no character of the field scores below the high-score threshold */
    public boolean isScoreHigh(MRZField field) {
        float[] fieldScores = getScores(field);
        if (fieldScores != null) {
            for (float score : fieldScores) {
                if (score < OCRResult.DEFAULT_MIN_HIGH_SCORE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * ICAO 9303 check digit: digits count as their value, A to Z as 10 to 35 and '<' as 0, weighted
     * 7, 3, 1 in turn; the sum modulo 10 must equal the check digit ('<' standing for 0).
     */
    public static boolean isCorrectCheckDigit(String input, String checkDigit) {
        if (input == null || checkDigit == null || checkDigit.length() != 1) {
            return false;
        }
        int[] weights = {7, 3, 1};
        int sum = 0;
        for (int i = 0; i < input.length(); i++) {
            int value = characterValue(input.charAt(i));
            if (value < 0) {
                return false;
            }
            sum += value * weights[i % 3];
        }
        return characterValue(checkDigit.charAt(0)) == sum % 10;
    }

    private static int characterValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'Z') {
            return c - 'A' + 10;
        } else if (c == '<') {
            return 0;
        }
        return -1;
    }

    public static boolean isNumeric(String value, boolean fillerAllowed) {
        return value.matches(fillerAllowed ? "[0-9<]*" : "[0-9]*");
    }

    public static boolean isAlpha(String value, boolean fillerAllowed) {
        return value.matches(fillerAllowed ? "[A-Z<]*" : "[A-Z]*");
    }

    public static boolean isGender(String value, boolean fillerAllowed) {
        return value.matches(fillerAllowed ? "[MF<]*" : "[MF]*");
    }

    /** Reads letters that look like digits as those digits, and a 'K' as '<' where filler may stand. */
    public static String interpretAsNumeric(String value, boolean fillerAllowed) {
        return interpret(value, NUMERIC_LOOKALIKES, NUMERIC_VALUES, fillerAllowed);
    }

    /** Reads digits that look like letters as those letters. */
    public static String interpretAsAlpha(String value, boolean fillerAllowed) {
        return interpret(value, ALPHA_LOOKALIKES, ALPHA_VALUES, false);
    }

    /** Reads 'H', 'N' and 'W' as 'M', 'E' and 'P' as 'F', and a 'K' as '<' where filler may stand. */
    public static String interpretAsGender(String value, boolean fillerAllowed) {
        return interpret(value, "HNWEP", "MMMFF", fillerAllowed);
    }

    private static String interpret(String value, String lookalikes, String values, boolean kAsFiller) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            int index = lookalikes.indexOf(c);
            if (kAsFiller && c == 'K') {
                result.append('<');
            } else {
                result.append(index >= 0 ? values.charAt(index) : c);
            }
        }
        return result.toString();
    }

    /** @return true when the other data read the field with a higher average score */
    public boolean isNewFieldResultBetter(MRZData data, MRZField field) {
        return data.getAverageScore(field) > getAverageScore(field);
    }

    /** The field whose check digit is right wins; if both or neither are, the higher score wins. */
    public boolean isNewFieldResultBetter(MRZData data, MRZField field, MRZField checkDigit) {
        boolean correct = isCorrectCheckDigit(getField(field), getField(checkDigit));
        boolean newCorrect = isCorrectCheckDigit(data.getField(field), data.getField(checkDigit));
        if (correct != newCorrect) {
            return newCorrect;
        }
        return data.getAverageScore(field) + data.getAverageScore(checkDigit) > getAverageScore(field) + getAverageScore(checkDigit);
    }

    /** The side whose composite check digit is right wins; if both or neither are, the higher score wins. */
    public boolean isNewFieldResultBetter(MRZData data, MRZField field, boolean compositeCorrect, boolean newCompositeCorrect) {
        if (compositeCorrect != newCompositeCorrect) {
            return newCompositeCorrect;
        }
        return isNewFieldResultBetter(data, field);
    }

    /** The field's own check digit decides first, then the composite check digit, then the score. */
    public boolean isNewFieldResultBetter(MRZData data, MRZField field, MRZField checkDigit, boolean compositeCorrect, boolean newCompositeCorrect) {
        boolean correct = isCorrectCheckDigit(getField(field), getField(checkDigit));
        boolean newCorrect = isCorrectCheckDigit(data.getField(field), data.getField(checkDigit));
        if (correct != newCorrect) {
            return newCorrect;
        }
        if (compositeCorrect != newCompositeCorrect) {
            return newCompositeCorrect;
        }
        return isNewFieldResultBetter(data, field, checkDigit);
    }

    private float getAverageScore(MRZField field) {
        float[] fieldScores = getScores(field);
        if (fieldScores == null || fieldScores.length == 0) {
            return 1.0f;
        }
        float total = 0.0f;
        for (float score : fieldScores) {
            total += score;
        }
        return total / fieldScores.length;
    }

    public MachineReadableZone getMachineReadableZone() {
        return machineReadableZone;
    }

    /** Takes over the other data's zone, for the images of the fields taken over from it. */
    public void replaceMachineReadableZone(MRZData data) {
        this.machineReadableZone = data.getMachineReadableZone();
    }

    public String[] getLines() {
        return lines;
    }

    public Bitmap getBitmap() {
        return machineReadableZone.getMRZBitmap();
    }

    public Bitmap getVIZImage() {
        return machineReadableZone.getVIZImage();
    }

    @Override
    public String toString() {
        return String.join("\n", lines);
    }
}
