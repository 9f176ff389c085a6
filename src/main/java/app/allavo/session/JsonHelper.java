/*
 * Static helpers for org.json that read a data-group filter and dates and write optional values
 * without storing nulls. Each put helper rejects an empty key with IllegalArgumentException,
 * leaves the object untouched when the value is null and returns the object so calls can be
 * chained. putToString, putArray and putObject add their own null returns. The isEmpty checks feed
 * the putIfNotEmpty variants, which skip empty containers entirely.
 */
package app.allavo.session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.DGsEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static final Logger logger = Logger.getLogger("nl.galtatia");

    /**
     * The key must hold an array, or getJSONArray throws JSONException. Each entry is upper-cased,
     * so "dg2" is looked up as "DG2". Entries that don't start with DG, and names DGsEnum lacks,
     * are logged at FINE and skipped, and repeated entries collapse in the set.
     */
    public static Set<DGsEnum> parseDgFilter(JSONObject parent, String key) throws JSONException {
        JSONArray array = parent.getJSONArray(key);
        Set<DGsEnum> dgFilterSet = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            String s = array.getString(i);
            if (s == null) {
                logger.fine("Ignoring DG filter entry: null");
            } else {
                String upper = s.toUpperCase();
                if (!upper.startsWith("DG")) {
                    logger.fine("Ignoring DG filter entry: " + upper);
                } else {
                    try {
                        dgFilterSet.add(DGsEnum.valueOf(upper));
                    } catch (IllegalArgumentException e) {
                        logger.log(Level.FINE, "Ignoring DG entry: " + upper, e);
                    }
                }
            }
        }
        return dgFilterSet;
    }

    /**
     * Null input gives null rather than an empty array. Null elements are left out, so the array
     * can be shorter than the collection.
     */
    public static <T> JSONArray toJsonArray(Collection<T> collection) {
        if (collection == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (T element : collection) {
            if (element != null) {
                array.put(element);
            }
        }
        return array;
    }

    public static JSONObject putBoolean(JSONObject parent, String name, Boolean value) throws JSONException {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            parent.put(name, value.booleanValue());
        }
        return parent;
    }

    public static JSONObject putInteger(JSONObject parent, String name, Integer value) throws JSONException {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            // The value is stored as a long, so the JSON output is the same as from putLong.
            parent.put(name, value.longValue());
        }
        return parent;
    }

    public static JSONObject putLong(JSONObject parent, String name, Long value) throws JSONException {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            parent.put(name, value.longValue());
        }
        return parent;
    }

    /**
     * Unlike the other put helpers, a null value returns null instead of parent, and the key is
     * checked only for non-null values.
     */
    public static <T> JSONObject putToString(JSONObject parent, String name, T value) throws JSONException {
        if (value == null) {
            return null;
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        return parent.put(name, value.toString());
    }

    public static JSONObject putString(JSONObject parent, String name, String value) throws JSONException {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            parent.put(name, value);
        }
        return parent;
    }

    /**
     * A null parent returns null before the key is checked, and putObject below behaves the same
     * way.
     */
    public static JSONObject putArray(JSONObject parent, String name, JSONArray value) throws JSONException {
        if (parent == null) {
            return null;
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            parent.put(name, value);
        }
        return parent;
    }

    public static JSONObject putObject(JSONObject parent, String name, JSONObject value) throws JSONException {
        if (parent == null) {
            return null;
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        if (value != null) {
            parent.put(name, value);
        }
        return parent;
    }

    public static boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /**
     * An object counts as empty when it is null or when every key maps to JSON null, so {"a":
     * null} is empty.
     */
    public static boolean isEmptyObject(JSONObject obj) {
        if (obj == null) {
            return true;
        }
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            if (!obj.isNull(keys.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing key or a JSON null gives null. Otherwise each 'Z' becomes +0000, and when the text
     * has no '.', ".000" is inserted after the first 19 characters, the length of
     * yyyy-MM-dd'T'HH:mm:ss. A value given to the second that ends in Z therefore ends as
     * ss.000+0000 and matches the pattern with milliseconds.
     */
    public static Date parseDate(JSONObject parent, String name) throws JSONException {
        String dateString;
        if (parent.isNull(name) || (dateString = parent.optString(name)) == null) {
            return null;
        }
        String dateString2 = dateString.replace("Z", "+0000");
        if (!dateString2.contains(".")) {
            try {
                // Text shorter than 19 characters makes substring throw, and this is reported as
                // JSONException.
                dateString2 = dateString2.substring(0, 19) + ".000" + dateString2.substring(19);
            } catch (IndexOutOfBoundsException e) {
                throw new JSONException("Unable to parse date " + dateString2);
            }
        }
        try {
            // The text is parsed with the device's default locale, and any mismatch with the
            // pattern surfaces as JSONException.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            return simpleDateFormat.parse(dateString2);
        } catch (ParseException ex) {
            throw new JSONException("Unable to parse date " + dateString2);
        }
    }

    /**
     * An empty or null array returns jsonObject unchanged, without checking the key.
     */
    public static JSONObject putArrayIfNotEmpty(JSONObject jsonObject, String key, JSONArray value) throws JSONException {
        return isEmptyArray(value) ? jsonObject : putArray(jsonObject, key, value);
    }

    /**
     * Here the key is checked first, so an empty key throws even when value is empty.
     */
    public static JSONObject putObjectIfNotEmpty(JSONObject jsonObject, String key, JSONObject value) throws JSONException {
        if (key.isEmpty()) {
            throw new IllegalArgumentException("Label is empty");
        }
        return isEmptyObject(value) ? jsonObject : putObject(jsonObject, key, value);
    }
}
