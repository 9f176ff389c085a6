package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * OCR effort; same order as OCREngine.Diligence, which it is mapped to by ordinal.
 */
@Keep
public enum Diligence {
    LOW, MEDIUM, HIGH
}
