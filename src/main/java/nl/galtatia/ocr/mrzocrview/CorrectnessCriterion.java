package nl.galtatia.ocr.mrzocrview;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;

/**
 * Decides whether an OCR result is handed on to the {@link MRZOCRView.OCRListener}.
 */
@Keep
public interface CorrectnessCriterion {
    boolean isCorrect(OCRResult ocrResult);
}
