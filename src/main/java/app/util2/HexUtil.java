/*
 * Formats byte arrays as uppercase hex text.
 */
package app.util2;

public class HexUtil
{
  public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Writes two digits per byte, high nibble first; the 0xff mask maps -1 to 255, giving FF. A null
   * array yields the text null.
   */
  public static String toHex(byte[] in)
  {
    if (in == null) {
      return "null";
    }
    char[] chars = new char[2 * in.length];

    for (int i = 0; i < in.length; i++) {
      int number = in[i] & 0xff;

      chars[i * 2] = HEX_DIGITS[number >>> 4];
      chars[i * 2 + 1] = HEX_DIGITS[number & 0b00001111];
    }
    return new String(chars);
  }
}
