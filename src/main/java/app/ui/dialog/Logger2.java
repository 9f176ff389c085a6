/*
 * Logging helpers that return at once whenever Constants.LIMIT is non-null, which holds for its
 * value 6.
 */
package app.ui.dialog;

public class Logger2 {

    public static void logWarning(String s, String s1) {
        if (Constants.LIMIT != null) {
            return;
        }
    }

    public static void logInfo(String s, String s1) {
        if (Constants.LIMIT != null) {
            return;
        }
    }
}
