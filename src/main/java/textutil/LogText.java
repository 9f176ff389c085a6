/*
 * Static helpers that join any number of values into a StringBuilder or a String. Every method
 * that returns a builder goes through builder(), every one that returns a String goes through
 * concat() or toString() on the builder it is given, and appendAll is the loop they all share.
 */
package textutil;

import java.util.Arrays;

/**
 * String building for log and toString texts: every part is appended with
 * {@link StringBuilder#append(Object)}, so null parts read "null".
 */
public final class LogText {

    private LogText() {
    }

    public static StringBuilder builder(Object... parts) {
        return appendAll(new StringBuilder(), parts);
    }

    public static StringBuilder builderOf(Object... parts) {
        return builder(parts);
    }

    public static StringBuilder concatBuilder(Object... parts) {
        return builder(parts);
    }

    public static StringBuilder of(Object... parts) {
        return builder(parts);
    }

    public static StringBuilder openBuilder(Object... parts) {
        return builder(parts);
    }

    public static StringBuilder startBuilder(Object... parts) {
        return builder(parts);
    }

    public static StringBuilder startMessage(Object... parts) {
        return builder(parts);
    }

    public static String concat(Object... parts) {
        return builder(parts).toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    public static String joinParts(Object... parts) {
        return concat(parts);
    }

    /**
     * Appends into the caller's builder and returns that same builder, so calls can be chained. An
     * empty parts array leaves the builder unchanged, while a null parts array, as opposed to null
     * elements, throws on the loop.
     */
    public static StringBuilder appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String concatTo(StringBuilder sb, Object... parts) {
        return appendAll(sb, parts).toString();
    }

    public static String appendAndFinish(StringBuilder sb, Object... parts) {
        return concatTo(sb, parts);
    }

    /**
     * Appends the bytes as {@link Arrays#toString(byte[])} gives them, then the parts.
     */
    public static StringBuilder appendBytes(byte[] bytes, StringBuilder sb, Object... parts) {
        // The array text, such as [1, -2] for two bytes, comes before the parts. A null array
        // appends "null".
        sb.append(Arrays.toString(bytes));
        return appendAll(sb, parts);
    }
}
