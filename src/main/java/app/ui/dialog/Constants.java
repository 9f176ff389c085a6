/*
 * Holds one boxed Integer constant, LIMIT, set to 6.
 */
package app.ui.dialog;

public class Constants {
    public static final Integer LIMIT = 6;
}
