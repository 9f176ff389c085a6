/*
 * Declares an empty class with no fields or methods; ChipReadLogger holds one.
 */
package app.nfc.reader;

public class LogBuffer {
}
