/*
 * Cleans and checks machine-readable-zone text as arrays of Unicode code points rather than chars,
 * so a character outside the Basic Multilingual Plane counts once. Strings go through
 * toCodePointList and then toIntArray. sanitize, validateCodePoints and the Unicode block and
 * script reporters all work on the resulting int arrays. The constructor builds the two fixed
 * code-point sets and looks up the script method once, storing them in final fields that are only
 * read afterwards. Empty inputs or results come back as an empty OptionalRef or OptionalBool
 * rather than an empty value.
 */
package app.allavo.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class MrzTextCodec {
    public static class MrzTextCodecHolder {
        public static final MrzTextCodec instance = new MrzTextCodec();
    }

    public static final int FILLER_CODE_POINT = "<".codePointAt(0); //< Code point of the MRZ filler character '<'

    static {
        " ".codePointAt(0);
    }

    public final Set<Integer> validFieldChars; //< Allowed characters in MRZ fields
    public final Set<Integer> mixedCaseLetters; //< Upper- and lower-case letters

    /**
     * Reflective handle to the static UnicodeScript.of method, or null when the lookup found
     * nothing. getUnicodeScripts checks reflectionAvailable before invoking it.
     */
    public final Method unicodeScriptOf;
    public final boolean reflectionAvailable;

    /**
     * Searches the nested classes of Character for one whose simple name is UnicodeScript, then
     * its public methods for the first one named of. Any step that finds nothing leaves ref empty,
     * so the codec still works and only script reporting is disabled.
     */
    public MrzTextCodec() {
        validFieldChars =
                toCodePointSet("01234567890<ABCDEFGHIJKLMNOPQRSTUVWXYZ").get();
        mixedCaseLetters =
                toCodePointSet("ABCDEFGHIJKLMNOPQRSTUVWXYXZabcdefghijklmnopqrstuvwxyz").get();
        // Look up Character.UnicodeScript.of by reflection, as it may be unavailable
        OptionalRef<Method> ref;
        Class<Character> character = Character.class;
        Class<?>[] classes = character.getClasses();
        // An empty array is treated the same as null, so one branch handles both.
        classes = classes == null ? null : (classes.length == 0 ? null : classes);
        Class<?> type = null;
        if (classes == null) {
            ref = OptionalRef.EMPTY;
        } else {
            for (Class<?> clazz : classes) {
                if (!clazz.getSimpleName().equals("UnicodeScript")) {
                    continue;
                }
                type = clazz;
                break;
            }
            if (type == null) {
                ref = OptionalRef.EMPTY;
            } else {
                Method[] methods = type.getMethods();
                methods = methods == null ? null : (methods.length == 0 ? null : methods);
                Method method = null;
                if (methods == null) {
                    ref = OptionalRef.EMPTY;
                } else {
                    for (Method meth : methods) {
                        if (!meth.getName().equals("of")) {
                            continue;
                        }
                        method = meth;
                        break;
                    }
                    if (method == null) {
                        ref = OptionalRef.EMPTY;
                    } else {
                        ref = new OptionalRef<>(method);
                    }
                }
            }
        }
        reflectionAvailable = ref.isPresent();
        unicodeScriptOf = reflectionAvailable ? ref.get() : null;
    }

    /**
     * Always drops whitespace, drops the '<' filler only when includeFiller is true, and then
     * drops code points that Unicode leaves undefined. For example, "AB< C" gives "ABC" with
     * includeFiller true and "AB<C" with it false. Null input, empty input and input where every
     * character is removed all give an empty result.
     */
    public OptionalRef<String> sanitize(boolean includeFiller, String value) {
        //
        // Convert string into an array of code points.
        // Remove filler characters and whitespace.
        //

        OptionalRef<int[]> codePoints = toCodePointArray(value);
        if (!codePoints.isPresent()) {
            return OptionalRef.EMPTY;
        }
        int[] input = codePoints.get();
        List<Integer> dirty;
        if (input.length == 0) {
            dirty = null;
        } else {
            dirty = new ArrayList<>();
        }
        if (dirty != null) {
            for (int c : input) {
                if ((includeFiller && c == FILLER_CODE_POINT)
                        || Character.isWhitespace(c)) {
                    continue;
                }
                dirty.add(c);
            }
        }
        if (dirty == null) {
            return OptionalRef.EMPTY;
        }
        // toIntArray reports input made only of whitespace or fillers as absent, which ends the
        // method here.
        OptionalRef<int[]> sanitized = toIntArray(dirty);
        if (!sanitized.isPresent()) {
            return OptionalRef.EMPTY;
        }
        int[] sanitizedCodePoints = sanitized.get();
        if (sanitizedCodePoints.length == 0) {
            return OptionalRef.EMPTY;
        }
        //
        // Convert sanitized array of code points to String object,
        // keeping only characters defined by Unicode
        //
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0, len = sanitizedCodePoints.length; i < len; i++) {
            final int cp = sanitizedCodePoints[i];
            // Undefined code points are skipped silently, so the output can be shorter than the
            // sanitized array. toChars emits a surrogate pair for a supplementary code point.
            if (!Character.isDefined(cp)) {
                continue;
            }
            char[] chars = Character.toChars(cp);
            stringBuilder.append(chars);
        }
        String sanitizedText = stringBuilder.toString();
        //
        // Check for empty value
        //
        sanitizedText = sanitizedText.isEmpty() ? null : sanitizedText;
        if (sanitizedText == null) {
            return OptionalRef.EMPTY;
        }
        return new OptionalRef<>(sanitizedText);
    }

    /**
     * Returns an empty OptionalBool for null or zero-length input, and false at the first code
     * point not in validCharMap. Otherwise it returns true only when at least one non-filler code
     * point was counted.
     */
    public OptionalBool validateCodePoints(int[] codePoints, boolean allowFiller,
                                           Set<Integer> validCharMap) {
        if (codePoints == null) {
            return OptionalBool.EMPTY;
        } else if (codePoints.length == 0) {
            return OptionalBool.EMPTY;
        }
        // The accepted set is checked only after the input checks, so a null set with null input
        // returns empty rather than throwing.
        Objects.requireNonNull(validCharMap, "AcceptedCodePoints should not be null");
        if (validCharMap.isEmpty()) {
            throw new IllegalArgumentException("AcceptedCodePoints should not be empty");
        }
        int nonFillerChars = 0;
        for (int cp : codePoints) {
            // With allowFiller true, '<' passes without being looked up or counted. With
            // allowFiller false, '<' must be in validCharMap like any other character. For
            // example, "<<<" with allowFiller true gives false, because the count stays zero.
            if (allowFiller && cp == FILLER_CODE_POINT) {
                continue;
            }
            if (!validCharMap.contains(cp)) {
                return OptionalBool.of(false);
            }
            nonFillerChars += 1;
        }
        return OptionalBool.of(nonFillerChars > 0);
    }

    /**
     * Turns every filler into a space and trims both ends, so only interior fillers survive, as
     * spaces: "ABC<<DEF<<<" becomes "ABC  DEF". Null input and input made only of fillers give an
     * empty result.
     */
    public OptionalRef<String> trimFiller(String value) {
        if (value == null) {
            return OptionalRef.EMPTY;
        } else {
            value = value.replace('<', ' ').trim();
            value = value.isEmpty() ? null : value;
            if (value == null) {
                return OptionalRef.EMPTY;
            }
            return new OptionalRef<>(value);
        }
    }

    /**
     * text must be non-null, since isEmpty is called before any other check. The returned set is
     * sorted and unmodifiable, and repeated characters collapse into one entry.
     */
    public OptionalRef<Set<Integer>> toCodePointSet(String text) {
        if (text.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        TreeSet<Integer> codePointSet = new TreeSet<>();
        codePointSet.addAll(toCodePointList(text).get());
        return OptionalRef.of(Collections.unmodifiableSet(codePointSet));
    }

    /**
     * Splits the text twice through toCodePointList, once to test for presence and once to
     * convert. Null or empty text gives an empty result.
     */
    public OptionalRef<int[]> toCodePointArray(String text) {
        if (!toCodePointList(text).isPresent()) {
            return OptionalRef.EMPTY;
        }
        return toIntArray(toCodePointList(text).get());
    }

    /**
     * The list must be non-null. An empty list gives an empty result rather than a zero-length
     * array, and the iterator fills the array in list order.
     */
    public OptionalRef<int[]> toIntArray(List<Integer> codePointList) {
        if (codePointList.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        final int[] codePointArray = new int[codePointList.size()];
        Iterator<Integer> it = codePointList.iterator();
        for (int i = 0, stop = codePointArray.length; i < stop; i++) {
            codePointArray[i] = it.next();
        }
        return new OptionalRef<>(codePointArray);
    }

    /**
     * Advances by Character.charCount, so a surrogate pair becomes one entry. A supplementary
     * character followed by "A" is three chars long but gives two code points.
     */
    public OptionalRef<List<Integer>> toCodePointList(String text) {
        if (text == null || text.isEmpty()) {
            return OptionalRef.EMPTY;
        }
        final List<Integer> cps = new ArrayList<>();
        for (int idx = 0; idx < text.length(); ) {
            int cp = text.codePointAt(idx);
            cps.add(cp);
            idx += Character.charCount(cp);
        }
        return new OptionalRef<>(cps);
    }

    /**
     * Returns the sorted, de-duplicated names of the Unicode blocks of the defined code points.
     * The array must be non-null, and input with no defined code point gives an empty result.
     */
    public OptionalRef<String[]> getUnicodeBlocks(int[] codepoints) {
        if (codepoints.length == 0) {
            return OptionalRef.EMPTY;
        }
        TreeSet<String> unicodeBlocks = new TreeSet<>();
        for (int cp : codepoints) {
            if (!Character.isDefined(cp)) {
                continue;
            }
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(cp);
            // UnicodeBlock.of returns null for a code point that belongs to no defined block, and
            // such code points are skipped.
            if (unicodeBlock == null) {
                continue;
            }
            unicodeBlocks.add(unicodeBlock.toString());
        }
        return unicodeBlocks.isEmpty() ? OptionalRef.EMPTY :
                OptionalRef.of(unicodeBlocks.toArray(new String[unicodeBlocks.size()]));
    }

    /**
     * Works like getUnicodeBlocks but calls the reflected UnicodeScript.of for each code point. It
     * returns empty at once when that method was not found.
     */
    public OptionalRef<String[]> getUnicodeScripts(int[] codepoints) {
        if (codepoints.length == 0) {
            return OptionalRef.EMPTY;
        }
        if (!reflectionAvailable) {
            return OptionalRef.EMPTY;
        }
        final TreeSet<String> unicodeScripts = new TreeSet<>();
        for (int cp : codepoints) {
            if (!Character.isDefined(cp)) {
                continue;
            }
            Object unicodeScript;
            try {
                unicodeScript = unicodeScriptOf.invoke(null, cp);
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException ignore) {
                // An invocation failure stops the whole scan rather than skipping one code point.
                // The result then holds only the scripts gathered before the failure, or is empty.
                break;
            }
            if (unicodeScript == null) {
                continue;
            }
            unicodeScripts.add(unicodeScript.toString());
        }
        return unicodeScripts.isEmpty() ? OptionalRef.EMPTY :
                OptionalRef.of(unicodeScripts.toArray(new String[unicodeScripts.size()]));
    }
}
