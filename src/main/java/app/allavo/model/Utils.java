/*
 * Gathers helper routines for the model layer: null-tolerant string handling (padding, joining,
 * comparison), strict UTC date parsing, conversion of a Throwable into two kinds of length-limited
 * exception log records, and a character profile of a password built from its code points. Most
 * methods report a missing result through OptionalRef or OptionalBool rather than null. The code
 * point work is delegated to the MrzTextCodec held in helper, and InstanceHolder wires a shared
 * instance to the codec's shared instance. Static constants hold fixed eye colour, gender and code
 * sets.
 */
package app.allavo.model;

import app.document.verification.ExceptionLogItem2;
import app.document.verification.PasswordProfile;
import app.util2.TextUtil;
import org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;

import net.sf.scuba.data.Gender;

import nl.galtatia.mrtd.model.ExceptionLogItem;

public class Utils {
    /**
     * The shared UTC zone that parseCalendar applies to both the Calendar and the formatter.
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * An unmodifiable list that contains a single null; passing it to removeAll strips every null
     * element from a collection.
     */
    public static final Collection<Long> NULL_LIST;

    /**
     * The same single-null list, typed for String collections.
     */
    public static final Collection<String> NULL_STRING_LIST;

    /**
     * An unmodifiable set of the seven EyeColor constants listed below.
     */
    public static final Set<EyeColor> EYE_COLORS;

    /**
     * Holds only MALE and FEMALE; any other Gender constant is absent.
     */
    public static final Set<Gender> GENDERS;

    public static final Set<Integer> SORTED_CODES;

    /**
     * The codec that analyzePassword uses for code point conversion, character validation and
     * Unicode block and script lookup.
     */
    public final MrzTextCodec helper;

    static {
        {
            final List<Long> tmp;
            tmp = new ArrayList<>(1);
            tmp.add(null);
            NULL_LIST = Collections.unmodifiableList(tmp);
        }
        {
            final List<String> tmp;
            tmp = new ArrayList<>(1);
            tmp.add(null);
            NULL_STRING_LIST = Collections.unmodifiableList(tmp);
        }
        {
            final Set<EyeColor> tmp;
            EyeColor.values();
            tmp = new HashSet<>(6); // BLACK, BLUE, BROWN, GRAY, GREEN, MULTI_COLORED, PINK
            Collections.addAll(tmp, EyeColor.BLACK, EyeColor.BLUE, EyeColor.BROWN, EyeColor.GRAY, EyeColor.GREEN, EyeColor.MULTI_COLORED, EyeColor.PINK);
            EYE_COLORS = Collections.unmodifiableSet(tmp);
        }
        {
            final Set<Gender> tmp = new HashSet<>(2);
            Collections.addAll(tmp, Gender.MALE, Gender.FEMALE);
            GENDERS = Collections.unmodifiableSet(tmp);
        }
        {   // total 9
            final Set<Integer> tmp;
            final int[] codes;
            codes = new int[]{1, 2, 3, 9, 4, 5, 8, 7, 6};
            // A TreeSet iterates in ascending order, so SORTED_CODES yields 1 to 9 in order even
            // though the literal array is shuffled.
            tmp = new TreeSet<Integer>();
            for (int i = 0; i < codes.length; i++) {
                tmp.add(codes[i]);
            }
            SORTED_CODES = Collections.unmodifiableSet(tmp);
        }
    }

    /**
     * There is no null check; analyzePassword is the only method here that uses helper, so a null
     * codec fails there.
     */
    public Utils(final MrzTextCodec aHelper) {
        helper = aHelper;
    }

    /**
     * @return string form of aValue, or "&lt;&lt;NULL&gt;&gt;" for null
     */
    public <T> String stringOrNull(final T aValue) {
        return Objects.toString(aValue, "<<NULL>>");
    }

    /**
     * @return trimmed aValue left-padded with aPad to aSize; null if aValue is null or blank or aSize &lt; 1
     */
    public String padLeft(final String aValue, final int aSize, final char aPad) {
        final String retVal;
        if (aValue == null) {
            retVal = null;
        } else {
            final String val;
            val = aValue.trim();
            if (val.isEmpty()) {
                retVal = null;
            } else if (aSize < 1) {
                retVal = null;
            } else {
                final String pfx;
                // With aSize 5 the pattern is "%5s", which right-justifies the value.
                // String.format never truncates, so a longer value comes back whole.
                pfx = String.format("%%%ds", aSize);
                // replace swaps every space, including spaces inside the trimmed value: "a b" with
                // size 5 and pad '0' gives "00a0b".
                retVal = String.format(pfx, val).replace(' ', aPad);
            }
        }
        return retVal;
    }

    /**
     * Builds an ExceptionLogItem2 and keeps the Level object as given. Only a null throwable
     * yields EMPTY, so a null category or level is stored as null.
     */
    public OptionalRef<ExceptionLogItem2> toExceptionEntry(final Throwable aThrowable, final String aCategory, final Level aLevel) {
        final OptionalRef<ExceptionLogItem2> target;
        final Throwable src;
        src = aThrowable;
        if (src == null) {
            target = (OptionalRef<ExceptionLogItem2>) OptionalRef.EMPTY;
        } else {
            {
                final ExceptionLogItem2 tmp;
                tmp = new ExceptionLogItem2();
                // The timestamp is the moment of conversion in epoch milliseconds, not the moment
                // the throwable was created.
                tmp.setTimestamp(System.currentTimeMillis());
                {
                    final String tmpCat;
                    final String category = aCategory;
                    {
                        final int len = 0xFF;
                        final String s1;
                        // Strings of up to 255 characters pass unchanged, and null or empty values
                        // pass through as well. Longer strings keep their first 254 characters
                        // plus an ellipsis, giving exactly 255.
                        if (category == null || category.isEmpty() || (category.length() <= len)) {
                            s1 = category;
                        } else if (len <= 1) {
                            s1 = "…".substring(0, len);
                        } else {
                            s1 = category.substring(0, len - 1) + "…";
                        }
                        tmpCat = s1;
                    }
                    tmp.setCategory(tmpCat);
                }
                {
                    final String tmpMsg;
                    final String msg;
                    msg = src.getMessage();
                    {
                        final int len = 0xFF;
                        final String s1;
                        // The message gets the same 255-character limit; a throwable with no
                        // message stores null.
                        if (msg == null || msg.isEmpty() || (msg.length() <= len)) {
                            s1 = msg;
                        } else if (len <= 1) {
                            s1 = "…".substring(0, len);
                        } else {
                            s1 = msg.substring(0, len - 1) + "…";
                        }
                        tmpMsg = s1;
                    }
                    tmp.setMessage(tmpMsg);
                }
                tmp.setLevel(aLevel);
                // The stack trace text is capped at 8 * 1024 = 8192 by TextUtil.
                tmp.setStackTrace(TextUtil.getTruncatedStackTrace(src, 8 * 0x0400));
                target = OptionalRef.of(tmp);
            }
        }
        return target;
    }

    /**
     * Adds the non-null values of aColl1 to aTemplate and sorts it.
     *
     * @return empty if no value was added
     */
    public OptionalRef<List<Integer>> sortedIntegers(final Collection<Integer> aColl1, final List<Integer> aTemplate) {
        // aTemplate is modified in place and returned inside the result, so the caller's list is
        // the sorted output. A null template throws NullPointerException whenever aColl1 has
        // elements.
        final List<Integer> tmpList;
        {
            final List<Integer> work;
            final Collection<Integer> src;
            src = aColl1;
            if (src == null) {
                work = null;
            } else if (src.isEmpty()) {
                work = null;
            } else {
                for (final Integer value : src) {
                    if (value == null) {
                        continue;
                    }
                    aTemplate.add(value);
                }
                // Once aColl1 has elements, existing template entries count too: all-null input
                // with a template of [5] still returns [5].
                if (aTemplate.isEmpty()) {
                    work = null;
                } else {
                    work = OptionalRef.of(aTemplate).orNull();
                }
            }
            tmpList = work;
        }
        final OptionalRef<List<Integer>> returnValue;
        if (Objects.isNull(tmpList)) {
            returnValue = (OptionalRef<List<Integer>>) OptionalRef.EMPTY;
        } else {
            // Sorts in natural order; for example, template [9] plus [4, null, 2] returns [2, 4,
            // 9].
            Collections.sort(tmpList);
            returnValue = new OptionalRef<>(tmpList);
        }
        return returnValue;
    }

    /**
     * @return empty if either string is null
     */
    public OptionalBool equalsOptional(final String aString1, final String aString2) {
        final OptionalBool result;
        final String s1 = aString1;
        if (Objects.isNull(s1)) {
            result = OptionalBool.EMPTY;
        } else {
            final String s2 = aString2;
            if (Objects.isNull(s2)) {
                result = OptionalBool.EMPTY;
            } else {
                // The comparison is case-sensitive, and a present result is always the shared TRUE
                // or FALSE instance.
                result = OptionalBool.of(s1.equals(s2));
            }
        }
        return result;
    }

    /**
     * Zero passes. A negative value throws IllegalArgumentException with the value formatted into
     * the template, so -3 with "count %d" gives "count -3". A null template yields just the
     * number.
     */
    public void requireNonNegative(final int aValue, final String aMessageTempl) {
        final int val;
        final String tmp;
        val = aValue;
        if (val < 0) {
            final String messageTempl = aMessageTempl;
            if (Objects.isNull(messageTempl)) {
                tmp = "%s";
            } else {
                tmp = messageTempl;
            }
            throw new IllegalArgumentException(String.format(tmp, val));
        }
    }

    /**
     * @return aRest followed by aLong
     */
    public long[] toLongArray(final long aLong, final long... aRest) {
        final long[] longs;
        {
            final List<Long> tmp;
            {
                {
                    final int size;
                    // A null varargs array is allowed and counts as no extra values.
                    if (Objects.isNull(aRest)) {
                        size = 1;
                    } else {
                        size = aRest.length + 1;
                    }
                    tmp = new ArrayList<>(size);
                }
                if (Objects.nonNull(aRest)) {
                    if (aRest.length != 0) {
                        for (final long value : aRest) {
                            tmp.add(Long.valueOf(value));
                        }
                    }
                }
                // aLong is appended last, so toLongArray(5, 1, 2) returns [1, 2, 5].
                tmp.add(Long.valueOf(aLong));
            }
            tmp.removeAll(NULL_LIST);
            {
                if (tmp.isEmpty()) {
                    longs = new long[0];
                } else {
                    longs = new long[tmp.size()];
                    {
                        int i = -1;
                        for (final long value : tmp) {
                            i += 1;
                            longs[i] = value;
                        }
                    }
                }
            }
        }
        return longs;
    }

    /**
     * Parses aValue strictly with aPattern in UTC.
     *
     * @return empty if aValue is null or cannot be parsed
     */
    public OptionalRef<Calendar> parseCalendar(final String aValue, final String aPattern) {
        final OptionalRef<Calendar> result;
        final String src;
        src = aValue;
        if (Objects.isNull(src)) {
            result = (OptionalRef<Calendar>) OptionalRef.EMPTY;
        } else {
            final Calendar tmp;
            {
                final TimeZone timeZone;
                timeZone = UTC;
                tmp = Calendar.getInstance(timeZone);
                tmp.setLenient(false);
                {
                    final SimpleDateFormat formatter;
                    // A null or malformed aPattern throws from the SimpleDateFormat constructor,
                    // which the catch below does not cover.
                    formatter = new SimpleDateFormat(aPattern);
                    formatter.setTimeZone(timeZone);
                    // Leniency is turned off, so out-of-range fields such as month 13 raise
                    // ParseException instead of rolling over.
                    formatter.setLenient(false);
                    OptionalRef<Calendar> parsed;
                    try {
                        // parse(String) reads from the start and ignores characters that follow a
                        // complete match, so input with trailing text can still parse.
                        tmp.setTime(formatter.parse(src));
                        parsed = new OptionalRef<>(tmp);
                    } catch (final ParseException e) {
                        // Only ParseException is caught; unparseable input becomes EMPTY.
                        parsed = (OptionalRef<Calendar>) OptionalRef.EMPTY;
                    }
                    result = parsed;
                }
            }
        }
        return result;
    }

    /**
     * @return empty if aStrings is null, empty or has no non-null element with a non-empty string form;
     * otherwise those string forms joined by aDelimiter
     */
    public <T> OptionalRef<String> joinNonEmpty(final String aDelimiter, final T[] aStrings) {
        final OptionalRef<String> output;
        final String delimiter;
        // A null delimiter throws NullPointerException even when aStrings is null or empty.
        delimiter = Objects.requireNonNull(aDelimiter, "Separator should not be null");
        if (Objects.isNull(aStrings)) {
            output = (OptionalRef<String>) OptionalRef.EMPTY;
        } else if (aStrings.length == 0) {
            output = (OptionalRef<String>) OptionalRef.EMPTY;
        } else {
            final List<String> cache;
            {
                final OptionalRef<List<String>> cache1;
                if (aStrings.length == 0) {
                    cache1 = (OptionalRef<List<String>>) OptionalRef.EMPTY;
                } else {
                    final List<String> work;
                    work = new ArrayList<String>();
                    {
                        for (final T aString : aStrings) {
                            // Null elements and elements whose toString is empty are skipped, so
                            // ["a", null, "", 3] joined by "," gives "a,3".
                            if (aString == null) {
                                continue;
                            }
                            {
                                final String str;
                                str = aString.toString();
                                if ((str == null) || str.isEmpty()) {
                                    continue;
                                }
                                work.add(str);
                            }
                        }
                    }
                    if (work.isEmpty()) {
                        cache1 = (OptionalRef<List<String>>) OptionalRef.EMPTY;
                    } else {
                        cache1 = new OptionalRef<>(work);
                    }
                }
                if (!cache1.isPresent()) {
                    output = (OptionalRef<String>) OptionalRef.EMPTY;
                } else {
                    cache = cache1.get();
                    // A single surviving element is returned as it is, with no delimiter.
                    if (cache.size() == 1) {
                        final String tmp;
                        tmp = cache.get(0);
                        if (tmp == null) {
                            output = (OptionalRef<String>) OptionalRef.EMPTY;
                        } else {
                            output = new OptionalRef<>(tmp);
                        }
                    } else {
                        final StringBuilder sb;
                        sb = new StringBuilder();
                        sb.append(cache.get(0));
                        for (int i1 = 1; i1 < cache.size(); i1++) {
                            sb.append(delimiter);
                            sb.append(cache.get(i1));
                        }
                        output = OptionalRef.<String>of(sb.toString());
                    }
                }
            }
        }
        return output;
    }

    /**
     * Builds an ExceptionLogItem with the same 255-character limits on category and message as
     * toExceptionEntry. The difference is that the level is stored as its toString text under the
     * same limit, and is left unset when aLevel is null.
     */
    public OptionalRef<ExceptionLogItem> toExceptionLogItem(final Throwable aThrowable, final String aCategory, final Level aLevel) {
        final OptionalRef<ExceptionLogItem> target;
        final Throwable src;
        src = aThrowable;
        if (src == null) {
            target = (OptionalRef<ExceptionLogItem>) OptionalRef.EMPTY;
        } else {
            {
                final ExceptionLogItem tmp;
                tmp = new ExceptionLogItem();
                tmp.setTimestamp(System.currentTimeMillis());
                {
                    final String rslt;
                    {
                        final String tmpCat;
                        {
                            final int len = 0xFF;
                            final String category = aCategory;
                            final String s1;
                            if (category == null || category.isEmpty() || (category.length() <= len)) {
                                s1 = category;
                            } else if (len <= 1) {
                                s1 = "…".substring(0, len);
                            } else {
                                s1 = category.substring(0, len - 1) + "…";
                            }
                            tmpCat = s1;
                        }
                        rslt = tmpCat;
                    }
                    tmp.setCategory(rslt);
                }
                {
                    final String rslt;
                    {
                        final String tmpMsg;
                        {
                            final int len = 0xFF;
                            final String msg = src.getMessage();
                            final String s1;
                            if (msg == null || msg.isEmpty() || (msg.length() <= len)) {
                                s1 = msg;
                            } else if (len <= 1) {
                                s1 = "…".substring(0, len);
                            } else {
                                s1 = msg.substring(0, len - 1) + "…";
                            }
                            tmpMsg = s1;
                        }
                        rslt = tmpMsg;
                    }
                    tmp.setMessage(rslt);
                }
                if (aLevel != null) {
                    final String rslt;
                    {
                        final String tmpLvl;
                        {
                            final int len = 0xFF;
                            final String level;
                            level = aLevel.toString();
                            if (level == null || level.isEmpty() || (level.length() <= len)) {
                                tmpLvl = level;
                            } else if (len <= 1) {
                                tmpLvl = "…".substring(0, len);
                            } else {
                                tmpLvl = level.substring(0, len - 1) + "…";
                            }
                        }
                        rslt = tmpLvl;
                    }
                    tmp.setLevel(rslt);
                }
                {
                    final String rslt;
                    {
                        final String tmpStackTrace;
                        {
                            final int len = 8 * 0x0400;
                            // The stack trace has the same 8192 limit as in toExceptionEntry.
                            tmpStackTrace = TextUtil.getTruncatedStackTrace(src, len);
                        }
                        rslt = tmpStackTrace;
                    }
                    tmp.setStackTrace(rslt);
                }
                target = OptionalRef.of(tmp);
            }
        }
        return target;
    }

    /**
     * Profiles aInput without reaching a verdict. nonEmpty is always set, while every other field
     * is filled only when aInput is non-null and the codec returns code points; otherwise those
     * fields keep PasswordProfile's defaults. For an empty code point array most checks give
     * EMPTY, which orNull turns into null.
     */
    public PasswordProfile analyzePassword(final String aInput) {
        final PasswordProfile output;
        {
            final PasswordProfile tmp;
            tmp = new PasswordProfile();
            tmp.setNonEmpty(!isNullOrEmpty(aInput));
            if (Objects.nonNull(aInput)) {
                final OptionalRef<int[]> converted;
                // The codec does the conversion; an empty result skips every remaining field.
                converted = this.helper.toCodePointArray(aInput);
                if (converted.isPresent()) {
                    {
                        final int[] cps = converted.get();
                        { // only letters and digits, white space and filler ignored
                            OptionalBool rslt;
                            if (cps.length == 0) {
                                rslt = OptionalBool.EMPTY;
                            } else {
                                boolean found = false;
                                rslt = null;
                                for (final int cp : cps) {
                                    // White space and filler code points are skipped, and the
                                    // first other character that is not a letter or digit sets
                                    // false. If only skipped points appear, found stays false: "AB
                                    // 12" gives true, "A-1" gives false and "   " gives false.
                                    if (Character.isWhitespace(cp) || cp == MrzTextCodec.FILLER_CODE_POINT) {
                                        continue;
                                    }
                                    if (!Character.isLetterOrDigit(cp)) {
                                        rslt = OptionalBool.of(false);
                                        break;
                                    }
                                    found = true;
                                }
                                if (rslt == null) {
                                    rslt = OptionalBool.of(found);
                                }
                            }
                            tmp.setLettersAndNumbersOnly(rslt.orNull());
                        }
                        { // case of the last letter
                            final OptionalBool rslt;
                            if (cps.length == 0) {
                                rslt = OptionalBool.EMPTY;
                            } else {
                                boolean upper = false;
                                for (final int cp : cps) {
                                    // Only the last letter matters, so "abC" gives true, "ABc"
                                    // gives false, and input with no letters gives false.
                                    if (Character.isLetter(cp)) {
                                        upper = Character.isUpperCase(cp);
                                    }
                                }
                                rslt = OptionalBool.of(upper);
                            }
                            tmp.setUpperCase(rslt.orNull());
                        }
                        // The field-character and letter checks delegate to the codec with its
                        // validFieldChars and mixedCaseLetters sets; the boolean argument differs
                        // between the two calls.
                        tmp.setValidChars(this.helper.validateCodePoints(cps, false, this.helper.validFieldChars).orNull());
                        tmp.setValidLetters(this.helper.validateCodePoints(cps, true, this.helper.mixedCaseLetters).orNull());
                        { // all code points defined
                            OptionalBool rslt;
                            if (cps.length == 0) {
                                rslt = OptionalBool.EMPTY;
                            } else {
                                rslt = OptionalBool.of(true);
                                for (final int cp : cps) {
                                    // Any unassigned code point makes the result false.
                                    if (!Character.isDefined(cp)) {
                                        rslt = OptionalBool.of(false);
                                        break;
                                    }
                                }
                            }
                            tmp.setDefinedCodePoints(rslt.orNull());
                        }
                        { // any filler
                            OptionalBool rslt;
                            if (cps.length == 0) {
                                rslt = OptionalBool.EMPTY;
                            } else {
                                rslt = OptionalBool.of(false);
                                for (final int cp : cps) {
                                    // The result turns true as soon as one filler code point
                                    // appears, and MrzTextCodec.FILLER_CODE_POINT decides which
                                    // code point that is.
                                    if (cp == MrzTextCodec.FILLER_CODE_POINT) {
                                        rslt = OptionalBool.of(true);
                                        break;
                                    }
                                }
                            }
                            tmp.setFillerCodePoints(rslt.orNull());
                        }
                        { // any white space
                            OptionalBool rslt;
                            if (cps.length == 0) {
                                rslt = OptionalBool.EMPTY;
                            } else {
                                rslt = OptionalBool.of(false);
                                for (final int cp : cps) {
                                    // Character.isWhitespace is used, so a no-break space does not
                                    // count.
                                    if (Character.isWhitespace(cp)) {
                                        rslt = OptionalBool.of(true);
                                        break;
                                    }
                                }
                            }
                            tmp.setWhiteSpaceCodePoints(rslt.orNull());
                        }
                        tmp.setCodePoints(cps);
                        // Length is String.length, counted in UTF-16 chars, so a character outside
                        // the Basic Multilingual Plane counts as 2.
                        tmp.setLength(Integer.valueOf(aInput.length()));
                        // Block and script names are joined with commas. The field stays null when
                        // the codec returns null or no name has a non-empty string form.
                        tmp.setUnicodeBlocks(this.joinNonEmpty(",", this.helper.getUnicodeBlocks(cps).orNull()).orNull());
                        tmp.setUnicodeScripts(this.joinNonEmpty(",", this.helper.getUnicodeScripts(cps).orNull()).orNull());
                        // Empty input gives null; otherwise the result is true only when every
                        // char fits US-ASCII.
                        tmp.setAsciiEncodable((aInput.isEmpty() ? OptionalBool.EMPTY : OptionalBool.of(StandardCharsets.US_ASCII.newEncoder().canEncode(aInput))).orNull());
                        // NFD splits precomposed letters, so "é" becomes e plus a combining acute
                        // accent and matches, and (?s) lets .* cross line breaks. Empty input
                        // yields false, not null.
                        tmp.setCombiningDiacriticalMarks(OptionalBool.of(Normalizer.normalize(aInput, Normalizer.Form.NFD)
                                .matches("(?s).*\\p{InCombiningDiacriticalMarks}.*")).orNull());
                    }
                }
            }
            output = tmp;
        }
        return output;
    }

    public boolean isNullOrEmpty(final String aInput) {
        // Only null and zero length count, so "  " is not empty.
        return Objects.isNull(aInput) || (aInput.length() == 0);
    }

    public boolean isNullOrEmptyBytes(final byte[] aInput) {
        // A zero-length array counts as empty, like null.
        return Objects.isNull(aInput) || (aInput.length == 0);
    }

    /**
     * @return the enum constant's name, or null for null
     */
    public <Z extends Enum<Z>> String nameOf(final Z aStringValue) {
        final String returnString;
        final Enum<Z> s1;
        s1 = aStringValue;
        if (s1 == null) {
            returnString = null;
        } else {
            // Uses name() rather than toString, so an overridden toString does not change the
            // result.
            returnString = s1.name();
        }
        return returnString;
    }

    /**
     * Holds the shared Utils, which the JVM initialises on first access and wires to the codec's
     * shared instance.
     */
    public static class InstanceHolder {
        public static final Utils INSTANCE;

        static {
            final MrzTextCodec helper;
            helper = MrzTextCodec.MrzTextCodecHolder.instance;
            INSTANCE = new Utils(helper);
        }
    }
}
