package app.util2;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TextUtil
{
  /**
   * Truncate input string at length characters.
   *
   * @param input    input string
   * @param length   length at which to truncate input
   * @param ellipsis string to append when input has been truncated
   * @return truncated input
   */
  public static String truncate(String input, int length, String ellipsis)
  {
    final int maxLength = Math.max(0, length);

    // null input should return null
    if (input == null) {
      return input;
    }

    // empty input should pass through
    if (input.isEmpty()) {
      return input;
    }

    // if input <= length, no truncation is needed
    if (input.length() <= maxLength) {
      return input;
    }

    // if ellipsis is empty, simply cut off input at length
    if (ellipsis.isEmpty()) {
      return input.substring(0, maxLength);
    }

    // length could be shorter than ellipsis
    if (maxLength <= ellipsis.length()) {
      return ellipsis.substring(0, maxLength);
    }

    // input is now longer than length, we have an ellipsis at our disposal, so cut off at
    // length - ellipsis.length() and append ellipsis
    return input.substring(0, maxLength - ellipsis.length()) + ellipsis;
  }

  /**
   * Renders the full stack trace, then cuts it to length characters, ending with a one-character
   * ellipsis when it is cut.
   */
  public static String getTruncatedStackTrace(Throwable throwable, int length)
  {
    StringWriter writer = new StringWriter();
    PrintWriter stackPrinter = null;

    try {
      stackPrinter = new PrintWriter(writer);
      throwable.printStackTrace(stackPrinter);
      stackPrinter.flush();

      return truncate(writer.toString(), length, "\u2026");
    } finally {
      try {
        stackPrinter.close();
      } catch (Exception ignored) {

      }
    }
  }
}
