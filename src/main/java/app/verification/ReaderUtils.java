package app.verification;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.data.Country;
import org.jmrtd.lds.icao.ICAOCountry;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import nl.galtatia.mrtd.model.FaceImage;
import nl.galtatia.mrtd.model.Image;

public final class ReaderUtils {
	public static final Logger logger = Logger.getLogger("nl.galtatia");

	/**
	 * Formats a compact ddmmyyyy date value.
	 *
	 * @param compactDate the date to format
	 * @return the reformatted date, or the input if it does not have eight characters
	 */
	public static String formatCompactDate(String compactDate) {
		// Null, or any length other than eight, is logged and returned unchanged, so null yields
		// null. Digits are not checked.
		if (compactDate == null || compactDate.length() != 8) {
			logger.warning("Unexpected date format");
			return compactDate;
		}

		// Convert ddmmyyyy to yyyy-mm-dd
		String dd = compactDate.substring(0, 2);
		String mm = compactDate.substring(2, 4);
		String yyyy = compactDate.substring(4, 8);
		return yyyy + "-" + mm + "-" + dd;
	}

	/**
	 * Converts a YYMMDD date into the given target pattern, placing it no later
	 * than the reference date. Incomplete dates are handed to
	 * {@link #expandIncompleteDate}.
	 *
	 * @param date the date in the format YYMMDD
	 * @param referenceDate the latest allowed date
	 * @param targetDatePattern the pattern of the returned date
	 *
	 * @return the formatted date, or the input date if it could not be converted
	 */
	public static String convertDateFormat(String date, Date referenceDate, String targetDatePattern) {
		// Two-digit years parse into the hundred years starting at referenceDate, and
		// rollBackCenturies then pulls them to at or before it. With reference 2024-06-01,
		// "300115" parses as 2030-01-15 and becomes 1930-01-15.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
			sdf.set2DigitYearStart(referenceDate);
			SimpleDateFormat sdf2 = new SimpleDateFormat(targetDatePattern);
			Date date2;
			try {
				date2 = sdf.parse(date);
			} catch (ParseException e) {
				logger.log(Level.WARNING, "Parse exception in date", e);
				// Only "YY<<<<" and "YYMM<<" are expanded. Other unparseable input throws
				// IllegalArgumentException there, and the outer catch turns that into the
				// unchanged input.
				return expandIncompleteDate(date, referenceDate, sdf, sdf2);
			}

			date2 = rollBackCenturies(date2, referenceDate);
			return sdf2.format(date2);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception", e);
			logger.warning("Returning input date, probably wrong format");
			return date;
		}
	}

	public static String convertBirthDate(String date, Date refDate, String birthDatePrintable,
																																																										String targetDatePattern) {
		try {
			Calendar calendar = Calendar.getInstance();

			SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyMMdd");
			// The two-digit year here uses the formatter's default century window; the loop below
			// corrects it.
			Date outputDate = inputDateFormat.parse(date);

			SimpleDateFormat sdf = new SimpleDateFormat(targetDatePattern);

			calendar.setTime(refDate);
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100);
			sdf.set2DigitYearStart(refDate);
			// Formatting and parsing with the target pattern keeps only the fields that pattern
			// holds.
			outputDate = sdf.parse(sdf.format(outputDate));

			Date lowerBoundBirthDate = new GregorianCalendar(2000, 0, 1).getTime();
			try {
				// A birth date that does not parse in the target pattern leaves the lower bound at
				// 2000-01-01.
				lowerBoundBirthDate = sdf.parse(birthDatePrintable);
			} catch (ParseException e) {
				logger.log(Level.FINEST, "Failed to parse date of birth, falling back to lower bound" +
						" date " + lowerBoundBirthDate, e);
			}
			calendar = Calendar.getInstance();

			// Move the date forward by whole centuries until it is not before the lower bound
			while (outputDate.before(lowerBoundBirthDate)) {
				calendar.setTime(outputDate);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 100);
				outputDate = calendar.getTime();
			}

			return sdf.format(outputDate);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception", e);
			logger.warning("Returning input date, probably wrong format");
			return date;
		}
	}

	/* Moves the date back by whole centuries until it is no longer after the reference date. */
	public static Date rollBackCenturies(final Date date, final Date refDate) {
		final Calendar referenceCalendar = Calendar.getInstance();
		Date outDate = date;
		while (outDate.after(refDate)) {
			referenceCalendar.setTime(outDate);
			referenceCalendar.set(Calendar.YEAR, referenceCalendar.get(Calendar.YEAR) - 100);
			outDate = referenceCalendar.getTime();
		}
		return outDate;
	}

	/**
	 * Expands an incomplete date of the form YY&lt;&lt;&lt;&lt; or YYMM&lt;&lt;
	 * into 00.00.YYYY or 00.MM.YYYY respectively.
	 *
	 * @param date the incomplete date
	 * @param refDate the latest allowed date
	 * @param inputFormat the format used to parse the known parts
	 * @param outputFormat the target format
	 *
	 * @return the expanded date, or the input date if it could not be parsed
	 */
	public static String expandIncompleteDate(final String date, Date refDate, final SimpleDateFormat inputFormat,
																																															final SimpleDateFormat outputFormat) {
		try {
			// A null date reaches the IllegalArgumentException below. Only ParseException is
			// caught here, so that exception goes to the caller.
			if ((date != null && date.matches("[0-9]{2}<<<<"))
					|| (date != null && date.matches("[0-9]{4}<<"))) {
				String yearStr = date.substring(0, 2);
				Calendar calendar = Calendar.getInstance();
				if (date.matches("[0-9]{2}<<<<")) {
					// The year is rolled back like a full date. With inputFormat windowed at
					// refDate 2024-06-01, "85<<<<" gives "00.00.1985" and "8503<<" gives
					// "00.03.1985".
					Date inputDate = inputFormat.parse(yearStr + "0101");
					inputDate = rollBackCenturies(inputDate, refDate);
					calendar.setTime(inputDate);

					int yearInt = calendar.get(Calendar.YEAR);
					return "00.00." + String.format("%04d", yearInt);
				} else if (date.matches("[0-9]{4}<<")) {
					String monthStr = date.substring(2, 4);
					Date inputDate = inputFormat.parse(yearStr + monthStr + "01");
					inputDate = rollBackCenturies(inputDate, refDate);
					calendar.setTime(inputDate);

					// Calendar months are zero-based, hence the increment.
					int monthInt = calendar.get(Calendar.MONTH);
					monthInt = monthInt + 1;

					int yearInt = calendar.get(Calendar.YEAR);
					return "00." + String.format("%02d", monthInt) + "." + String.format("%04d", yearInt);
				} else {
					throw new IllegalArgumentException("Unsupported incomplete date format");
				}
			} else {
				throw new IllegalArgumentException("Unsupported incomplete date format");
			}
		} catch (ParseException pe) {
			logger.log(Level.WARNING, "Returning input date, probably wrong format", pe);
			return date;
		}
	}

	/**
	 * Returns - if possible - the country name for the given country code.
	 * If no name can be found, the input code is returned.
	 *
	 * @param countryCode
	 * @return a string containing name, or as fallback the input code
	 */
	public static String getDocumentName(final String countryCode) {
		// Null gives an empty string, not null. Lookup failures and missing names fall back to the
		// code itself.
		if (countryCode == null) { return ""; }
		
		Country country = null;

		try {
			country = ICAOCountry.getInstance(countryCode);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Unexpected exception", ex);
			return countryCode;
		}

		if (country == null) { return countryCode; }

		String countryName = country.getName();

		if (countryName != null) {
			return countryName;
		} else {
			return countryCode;
		}
	}

	/**
	 * Returns - if possible - the nationality for the given country code,
	 * otherwise the country name, otherwise the input code.
	 *
	 * @param countryCode
	 * @return a string containing nationality or name, or as fallback the input code
	 */
	public static String getNationalityOrName(final String countryCode) {
		// Tried in order: nationality, then name, then the code. Null gives an empty string.
		if (countryCode == null) { return ""; }

		Country country = null;

		try {
			country = ICAOCountry.getInstance(countryCode);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Unexpected exception", ex);
			return countryCode;
		}

		if (country == null) { return countryCode; }

		String countryNationality = country.getNationality();

		if (countryNationality != null) {
			return countryNationality;
		}

		String countryName = country.getName();

		if (countryName != null) {
			return countryName;
		}

		return countryCode;
	}

	public static Map<Integer, byte[]> toByteMap(final Map<Integer, TaggedData<Object>> dataMap) {
		if (dataMap == null) { return null; }

		// TreeMap keeps entries in ascending key order. Null values are dropped, a null map yields
		// null, and the byte arrays are shared, not copied.
		Map<Integer, byte[]> result = new TreeMap<>();
		for (Map.Entry<Integer, TaggedData<Object>> entry : dataMap.entrySet()) {
			int dg = entry.getKey().intValue();
			TaggedData<Object> taggedData = entry.getValue();
			if (taggedData != null) {
				result.put(dg, taggedData.getBytes());
			}
		}

		return result;
	}

	/**
	 * Fillers become spaces, and outer ones are trimmed before the double-space step, so only
	 * inner "<<" turns into a separator. "SMITH<<JOHN<PAUL" gives "SMITH, JOHN PAUL", or "SMITH
	 * JOHN PAUL" when isPrimary. Null yields null.
	 */
	public static String formatName(final String printedName, final boolean isPrimary) {
		if (printedName == null) {
			return null;
		}

		String formattedPrintedName =
				printedName.replace("<", " ")
						.trim()
						.replace("  ", isPrimary ? " " : ", ")
						.replaceAll(" +", " ") // Collapse multiple spaces to a single space
						.trim();
		return formattedPrintedName;
	}

	public static FaceImage readFaceImage(FaceImageInfo faceImageInfo, boolean mustDecode) throws IOException {
		DataInputStream dataIn = null;
		try {
			int imageLength = faceImageInfo.getImageLength();
			// The whole image is buffered before the stream is closed. readFully throws
			// EOFException if the stream holds fewer than imageLength bytes.
			byte[] imageBytes = new byte[imageLength];
			dataIn = new DataInputStream(faceImageInfo.getImageInputStream());
			dataIn.readFully(imageBytes);
			// The stored indexes are used as enum ordinals. An out-of-range index throws
			// ArrayIndexOutOfBoundsException, which readFaceImages does not catch.
			Image.ImageDataType dataType = Image.ImageDataType.values()[faceImageInfo.getImageDataType()];
			Image.ImageColorSpace colorSpace = Image.ImageColorSpace.values()[faceImageInfo.getColorSpace()];
			FaceImage.SourceType sourceType = FaceImage.SourceType.values()[faceImageInfo.getSourceType()];
			return new FaceImage(faceImageInfo.getWidth(), faceImageInfo.getHeight(),
					dataType, colorSpace, sourceType, new ByteArrayInputStream(imageBytes), mustDecode);
		} finally {
			if (dataIn != null) {
				dataIn.close();
			}
		}
	}

	/**
	 * Returns the embedded face images.
	 *
	 * @param faceInfo The {@code FaceInfo} object to extract the face images from.
	 *
	 * @return The embedded face images.
	 */
	public static List<FaceImage> readFaceImages(FaceInfo faceInfo, boolean mustDecode) {
		List<FaceImageInfo> faceImageInfos = faceInfo.getFaceImageInfos();
		List<FaceImage> result = new ArrayList<>(faceImageInfos.size());
		if (faceImageInfos.isEmpty()) {
			logger.info("No face image infos in face info");
			return result;
		}

		if (faceImageInfos.size() != 1) {
			logger.info("Found " + faceImageInfos.size() + " face image infos in face info");
		}

		// A record that fails with IOException is logged and skipped, so the list can be shorter
		// than the record count.
		for (FaceImageInfo faceImageInfo: faceImageInfos) {
			try {
				result.add(readFaceImage(faceImageInfo, mustDecode));
			} catch (IOException ioe) {
				logger.log(Level.WARNING, "Error interpreting face image info", ioe);
			}
		}
		return result;
	}

	/**
	 * Formats the date with the given format, returning the fallback if formatting fails.
	 *
	 * @param date the date to format
	 * @param sdf the format to use
	 * @param fallback the value returned on failure
	 *
	 * @return the formatted date, or the fallback
	 */
	public static String formatDateOrFallback(final Date date, final DateFormat sdf, final String fallback) {
		// Any exception, such as one from a null date, yields the fallback.
		try {
			return sdf.format(date);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception", e);
			logger.warning("Returning input date, probably wrong format");
			return fallback;
		}
	}
}
