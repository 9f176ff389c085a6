package nl.galtatia.ocr.engine.mrz;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * Interface for classes that contain OCR results and a Machine-Readable Zone.
 */
@Keep
public interface MachineReadableZone {
    /**
     * Returns an Bitmap of the image for the requested field of the machine readable zone.
     *
     * @param lineNumber requested line number within the MRZ (zero-based)
     * @param offset starting position within the line of the field (zero-based)
     * @param length number of characters of the field
     * @param margin margin around the field
     * @return bitmap of the field (and possibly some surroundings)
     */
    Bitmap getCrop(int lineNumber, int offset, int length, int margin);

    /**
     * Returns the number of lines as recognized in the machine readable zone.
     *
     * @return number of lines
     */
    int getLineCount();

    /**
     * Returns the number of characters per line as recognized of a machine readable zone.
     *
     * @return width of the machine readable zone
     */
    int getLineWidth();

    /**
     * Returns an array of Strings. Each string is one line of the recognized machine-readable zone.
     *
     * @return array of Strings that contains the lines of the machine-readable zone
     */
    String[] getLines();

    /**
     * Returns the image of the machine readable zone.
     *
     * @return image of a machine readable zone
     */
    Bitmap getMRZBitmap();

    /**
     * Returns a score for each of the characters in the recognized lines. See the LineWidth
     * attribute for the number of scores in each line.
     *
     * @return an float array of scores. One score for each recognized character in the machine
     *          readable zone
     */
    @Deprecated
    float[][] getScores();

    /**
     * Returns the image of the visual inspection zone.
     *
     * @return image of a visual inspection zone
     */
    Bitmap getVIZImage();
}
