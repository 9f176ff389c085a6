/*
 * Exposes one public static AppHolder reference, which stays null until some caller assigns it.
 */
package app.core;

public class AppHolder {
    public static AppHolder instance;
}
