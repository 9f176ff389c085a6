package com.pelmelin.core.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import textutil.LogText;

import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.configuration.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cover utility class to format date in ReadID Mobile SDK.
 */
@Keep
public class FormatUtils {
    private static final String TAG = "FormatUtils";

    /**
     * Reorders a yyMMdd or yyyyMMdd date, otherwise returns the original date.
     * Reorder the date according to the applications configuration.
     *
     * @param configuration Application configuration
     * @param date          String date yyyyMMdd or yyMMdd
     * @return The formatted date in the configured format
     */
    public static String formatDate(Configuration configuration, String date) {
        // A null date becomes an empty string, so callers never receive null from this method.
        if (date == null) {
            return "";
        }

        // Reorder the date according to the passed date format
        String dateFormat = configuration.getDateFormat().toString();
        String dateSeparator = configuration.getDateSeparator().toString();
        // Letters are assumed to sit two characters apart, so dividing by 2 gives slots 0 to 2.
        // For example, "D-M-Y" gives day 0, month 1 and year 2. A missing letter yields -1 / 2 = 0
        // and shares slot 0.
        int dateYearPosition = dateFormat.indexOf('Y') / 2;
        int dateMonthPosition = dateFormat.indexOf('M') / 2;
        int dateDayPosition = dateFormat.indexOf('D') / 2;
        String[] dateParts = new String[3];

        // Six digits are read as yyMMdd. With "D-M-Y" and separator ".", "850317" becomes
        // "17.03.85".
        if (date.length() == 6) {
            dateParts[dateYearPosition] = date.substring(0, 2);
            dateParts[dateMonthPosition] = date.substring(2, 4);
            dateParts[dateDayPosition] = date.substring(4, 6);

            return TextUtils.join(dateSeparator, dateParts);
        } else if (date.length() == 8) {
            // Eight digits are read as yyyyMMdd. Under the same settings, "19850317" becomes
            // "17.03.1985".
            dateParts[dateYearPosition] = date.substring(0, 4);
            dateParts[dateMonthPosition] = date.substring(4, 6);
            dateParts[dateDayPosition] = date.substring(6, 8);

            return TextUtils.join(dateSeparator, dateParts);
        }

        // Any other length, including empty, is returned unchanged.
        return date;
    }

    /**
     * Extracts year, month and day from a date in the given format and joins them as YYMMDD.
     *
     * @param dateFormat expected dateFormat
     * @param date       String date in the given format
     * @return the formatted date
     */
    public static String formatDateToYYMMDD(DateFormat dateFormat, String date) {
        String dateFormatString = dateFormat.name();
        // Positions here are raw offsets in the enum name, and each field is taken as two
        // characters. A name of "DDMMYY" reads day 0-1, month 2-3 and year 4-5. A shorter date
        // throws StringIndexOutOfBoundsException.
        int dateYearPosition = dateFormatString.indexOf('Y');
        int dateMonthPosition = dateFormatString.indexOf('M');
        int dateDayPosition = dateFormatString.indexOf('D');

        String dateYear = date.substring(dateYearPosition, dateYearPosition + 2);
        String dateMonth = date.substring(dateMonthPosition, dateMonthPosition + 2);
        String dateDay = date.substring(dateDayPosition, dateDayPosition + 2);

        return LogText.joinParts(dateYear, dateMonth, dateDay);
    }

    /**
     * Formats string date to Date object
     * Note that the date is always parsed in dd.MM.yyyy format.
     *
     * @param date string date to parse
     * @return parsed date, or null if it could not be parsed
     */
    public static Date formatStringToDate(String date) {
        // Only strings of exactly ten characters are tried. A parse failure falls through to the
        // error log and returns null.
        if (date != null && date.length() == 10) {
            try {
                // A new SimpleDateFormat is built per call, because instances are not thread-safe.
                return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(date);
            } catch (ParseException e) {
            }
        }

        LogUtils.e(TAG, "formatStringToDate: Unknown date format \"" + date + "\"!");
        return null;
    }
}
