package app.verification;

import android.nfc.TagLostException;

/**
 * Tells a lost connection to the chip from other failures.
 */
public final class ExceptionClassifier {

    private ExceptionClassifier() {
    }

    /**
     * True when the exception or one of its causes is Android's TagLostException: the document
     * left the field.
     */
    public static boolean isTagLost(Throwable exception) {
        for (Throwable t = exception; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof TagLostException) {
                return true;
            }
        }
        return false;
    }
}
