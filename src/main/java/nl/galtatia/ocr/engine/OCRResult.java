/*
 * Stores one OCR reading as equal-width text lines, with optional per-character scores,
 * per-character positions and two bitmaps, and implements MachineReadableZone over them. The
 * constructor checks the line grid and works out the score summary once. getCrop maps a rectangle
 * of character cells, indexed row by row through positionedCharacters, to pixel bounds in the
 * binary bitmap. The bitmap getters return mutable copies. Both bitmaps are transient, so a
 * deserialized instance has none and its getCrop returns null.
 */
package nl.galtatia.ocr.engine;

import android.graphics.Bitmap;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public final class OCRResult implements MachineReadableZone, Serializable {
    /**
     * The threshold is inclusive: a score of exactly 0.75 still counts as high.
     */
    public static final float DEFAULT_MIN_HIGH_SCORE = 0.75f;
    private final String[] lines;
    private final float[][] scores;
    private final boolean isScoreHigh;
    private final float averageScore;

    private final List<PositionedCharacter> positionedCharacters;
    private transient Bitmap binaryBitmap;
    private transient Bitmap vizImage;

    public OCRResult(@NonNull final String[] lines, @Nullable final float[][] scores, @Nullable final List<PositionedCharacter> positionedCharacters, @Nullable Bitmap binaryBitmap, @Nullable Bitmap vizImage) {
        // Rejects an empty lines array, using one message for lines and scores, and also a scores
        // array whose row count differs from the line count.
        if (lines.length == 0) {
            throw new IllegalArgumentException("lines and scores may not be empty!");
        } else if (scores != null && lines.length != scores.length) {
            throw new IllegalArgumentException("lines and scores may not have different lengths!");
        }

        // Validate lines and scores
        final int lineWidth = lines[0].length();
        // Every line and every score row must match the first line's length; for example, lines of
        // 44, 44 and 43 characters fail on the third.
        for (int i = 0; i < lines.length; i++) {
            final String line = lines[i];
            if (line.length() != lineWidth || (scores != null && scores[i].length != lineWidth)) {
                throw new IllegalArgumentException("All strings in lines and arrays in scores must have the same length!");
            }
        }

        // Lines and scores are OK
        this.lines = lines;
        this.scores = scores;

        // Without scores the result is treated as fully confident: an average of 1.0 and a high
        // flag.
        if (scores != null) {
            this.isScoreHigh = isScoreHigh(scores);
            this.averageScore = getAverageScore(scores);
        } else {
            this.isScoreHigh = true;
            this.averageScore = 1.0f;
        }

        this.positionedCharacters = positionedCharacters;

        this.binaryBitmap = binaryBitmap;
        this.vizImage = vizImage;
    }

    public float getAverageScore() {
        return averageScore;
    }

    public Bitmap getBinaryBitmap() {
        if (binaryBitmap != null) {
            // Returns a mutable copy, so changes a caller makes to it leave the stored bitmap
            // untouched.
            return binaryBitmap.copy(binaryBitmap.getConfig(), true);
        } else {
            return null;
        }
    }

    @Override
    public Bitmap getCrop(int x, int y, int w, int h) throws IllegalArgumentException {
        if (binaryBitmap == null || positionedCharacters == null) {
            return null;
        }
        final String firstLine = lines[0];
        final int lineLength = firstLine.length();

        final List<PositionedCharacter> characters = positionedCharacters;
        if (characters.isEmpty()) {
            throw new IllegalArgumentException("Empty character list");
        }

        // Compares the last cell index plus one with the list size. With a line length of 44, x=2,
        // w=3, y=1 and h=1, the check value is 5+44 = 49, and the loop reads indices 46 to 48.
        if ((x + w) + (y + h - 1) * lineLength > positionedCharacters.size()) {
            throw new IllegalArgumentException("Out of bounds of the bitmap");
        }

        /*
         * Determine the position of the 'origin' of the MRZ: the smallest
         * left and top coordinates over all characters.
         */
        int mrzOriginX = Integer.MAX_VALUE;
        int mrzOriginY = Integer.MAX_VALUE;
        for (final PositionedCharacter character : characters) {
            if (character != null) {
                mrzOriginX = Math.min(mrzOriginX, character.getX0());
                mrzOriginY = Math.min(mrzOriginY, character.getY0());
            }
        }

        // The value is still MAX_VALUE only if every entry in the list was null.
        if (mrzOriginX == Integer.MAX_VALUE) {
            throw new IllegalStateException("Positioned character list only contains null objects");
        }

        // Find the origin of the crop
        int cropX = Integer.MAX_VALUE;
        int cropY = Integer.MAX_VALUE;
        int cropX1 = 0;
        int cropY1 = 0;

        // Null cells are skipped, and the crop box becomes the union of the remaining cells'
        // edges.
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                final PositionedCharacter character = characters.get(j * lineLength + i);

                if (character != null) {
                    cropX = Math.min(cropX, character.getX0());
                    cropY = Math.min(cropY, character.getY0());
                    cropX1 = StrictMath.max(cropX1, character.getX1());
                    cropY1 = StrictMath.max(cropY1, character.getY1());
                }
            }
        }

        // If every cell in the rectangle is null, a blank 1x1 bitmap is returned instead of null.
        if (cropX == Integer.MAX_VALUE) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            // Subtracts the origin because pixel (0,0) of the binary bitmap is taken to be that
            // origin. Width and height come from the right and bottom edges; for example, cells
            // spanning x 120 to 150 with origin 100 give a crop starting at x 20 with width 30.
            return Bitmap.createBitmap(binaryBitmap, cropX - mrzOriginX, cropY - mrzOriginY, cropX1 - cropX, cropY1 - cropY);
        }
    }

    @Override
    public int getLineCount() {
        return lines.length;
    }

    @Override
    public int getLineWidth() {
        return lines[0].length();
    }

    @Override
    public String[] getLines() {
        // Returns the stored array itself, so writes by the caller change this result.
        return lines;
    }

    @Override
    public Bitmap getMRZBitmap() {
        // Goes through getBinaryBitmap, so callers get a copy here too.
        return getBinaryBitmap();
    }

    public List<PositionedCharacter> getPositionedCharacters() {
        return positionedCharacters;
    }

    @Override
    @Deprecated
    public float[][] getScores() { return scores; }

    @Override
    public Bitmap getVIZImage() {
        if (vizImage != null) {
            return vizImage.copy(vizImage.getConfig(), true);
        } else {
            return null;
        }
    }

    @Deprecated
    public boolean isScoreHigh() {
        return isScoreHigh;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(lines[i]);
        }

        return sb.toString();
    }

    @Deprecated
    private float getAverageScore(float[][] scores) {
        float total = 0.0f;
        int count = 0;
        for (float[] scoresArray : scores) {
            for (float score : scoresArray) {
                total += score;

                count++;
            }
        }

        // Returns the mean over all cells; when every line is empty, count stays 0 and the float
        // division gives NaN.
        return total / count;
    }

    @Deprecated
    private boolean isScoreHigh(float[][] scores) {
        for (float[] scoresArray : scores) {
            for (float score : scoresArray) {
                if (score < DEFAULT_MIN_HIGH_SCORE) {
                    return false;
                }
            }
        }

        return true;
    }
}
