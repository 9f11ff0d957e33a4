package gr.mivilin.databasecommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Formats and parses the dates that the application writes in the databases: "yyyy-MM-dd" for a
 * date and "yyyy-MM-dd HH:mm:ss" for a date with time, both in the default time zone of the
 * device.
 */
public class DateFormatter {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Patterns of the date texts that determineDateFormat recognises, in the order they are tried.
	 */
	private static final Map<String, String> DATE_FORMAT_REGEXPS = new LinkedHashMap<String, String>();

	static {
		DATE_FORMAT_REGEXPS.put("^\\d{8}$", "yyyyMMdd");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}-\\d{1,2}-\\d{4}$", "dd-MM-yyyy");
		DATE_FORMAT_REGEXPS.put("^\\d{4}-\\d{1,2}-\\d{1,2}$", "yyyy-MM-dd");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}/\\d{1,2}/\\d{4}$", "dd/MM/yyyy");
		DATE_FORMAT_REGEXPS.put("^\\d{4}/\\d{1,2}/\\d{1,2}$", "yyyy/MM/dd");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}\\.\\d{1,2}\\.\\d{4}$", "dd.MM.yyyy");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}\\s[a-z]{3}\\s\\d{4}$", "dd MMM yyyy");
		DATE_FORMAT_REGEXPS.put("^\\d{12}$", "yyyyMMddHHmm");
		DATE_FORMAT_REGEXPS.put("^\\d{8}\\s\\d{4}$", "yyyyMMdd HHmm");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}-\\d{1,2}-\\d{4}\\s\\d{1,2}:\\d{2}$", "dd-MM-yyyy HH:mm");
		DATE_FORMAT_REGEXPS.put("^\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{1,2}:\\d{2}$", "yyyy-MM-dd HH:mm");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}/\\d{1,2}/\\d{4}\\s\\d{1,2}:\\d{2}$", "dd/MM/yyyy HH:mm");
		DATE_FORMAT_REGEXPS.put("^\\d{4}/\\d{1,2}/\\d{1,2}\\s\\d{1,2}:\\d{2}$", "yyyy/MM/dd HH:mm");
		DATE_FORMAT_REGEXPS.put("^\\d{14}$", "yyyyMMddHHmmss");
		DATE_FORMAT_REGEXPS.put("^\\d{8}\\s\\d{6}$", "yyyyMMdd HHmmss");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}-\\d{1,2}-\\d{4}\\s\\d{1,2}:\\d{2}:\\d{2}$", "dd-MM-yyyy HH:mm:ss");
		DATE_FORMAT_REGEXPS.put("^\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{1,2}:\\d{2}:\\d{2}$", "yyyy-MM-dd HH:mm:ss");
		DATE_FORMAT_REGEXPS.put("^\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{1,2}:\\d{2}:\\d{2}\\.\\d{1,3}$", "yyyy-MM-dd HH:mm:ss.SSS");
		DATE_FORMAT_REGEXPS.put("^\\d{4}-\\d{1,2}-\\d{1,2}t\\d{1,2}:\\d{2}:\\d{2}$", "yyyy-MM-dd'T'HH:mm:ss");
		DATE_FORMAT_REGEXPS.put("^\\d{4}-\\d{1,2}-\\d{1,2}t\\d{1,2}:\\d{2}:\\d{2}\\.\\d{1,3}$", "yyyy-MM-dd'T'HH:mm:ss.SSS");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}/\\d{1,2}/\\d{4}\\s\\d{1,2}:\\d{2}:\\d{2}$", "dd/MM/yyyy HH:mm:ss");
		DATE_FORMAT_REGEXPS.put("^\\d{4}/\\d{1,2}/\\d{1,2}\\s\\d{1,2}:\\d{2}:\\d{2}$", "yyyy/MM/dd HH:mm:ss");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}\\.\\d{1,2}\\.\\d{4}\\s\\d{1,2}:\\d{2}:\\d{2}$", "dd.MM.yyyy HH:mm:ss");
		DATE_FORMAT_REGEXPS.put("^\\d{1,2}\\s[a-z]{3}\\s\\d{4}\\s\\d{1,2}:\\d{2}:\\d{2}$", "dd MMM yyyy HH:mm:ss");
	}

	public DateFormatter() {
	}

	/**
	 * @return The current date as "yyyy-MM-dd".
	 */
	public String formatCurrentDateToDefaultTimeZone() {
		return formatDateToDefaultTimeZone(new Date());
	}

	/**
	 * @return The date as "yyyy-MM-dd".
	 */
	public String formatDateToDefaultTimeZone(Date date) {
		return formatDateToCustomFormat(date, DATE_FORMAT);
	}

	/**
	 * @return The current date and time as "yyyy-MM-dd HH:mm:ss".
	 */
	public String formatCurrentDateTimeToDefaultTimeZone() {
		return formatDateTimeToDefaultTimeZone(new Date());
	}

	/**
	 * @return The date and time as "yyyy-MM-dd HH:mm:ss".
	 */
	public String formatDateTimeToDefaultTimeZone(Date date) {
		return formatDateToCustomFormat(date, DATE_TIME_FORMAT);
	}

	/**
	 * @return The date in the given SimpleDateFormat pattern.
	 */
	public String formatDateToCustomFormat(Date date, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(date);
	}

	/**
	 * @return The current date in the given SimpleDateFormat pattern.
	 */
	public String formatCurrentDateToCustomFormat(String pattern) {
		return formatDateToCustomFormat(new Date(), pattern);
	}

	/**
	 * @return The current date and time in UTC as "yyyy-MM-dd HH:mm:ss".
	 */
	public String formatCurrentDateTimeToUTC() {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date());
	}

	/**
	 * @return The date that the text gives in the pattern, or null when the text does not follow
	 *         it.
	 */
	public Date parseDateFromString(String text, String pattern) {
		SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.ENGLISH);
		parser.setTimeZone(TimeZone.getDefault());
		try {
			return parser.parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return The time of day that the text gives in the pattern (e.g. "HH:mm:ss"), on 1 January
	 *         1970, or null when the text does not follow it.
	 */
	public Date parseTimeFromString(String text, String pattern) {
		return parseDateFromString(text, pattern);
	}

	/**
	 * Guesses the SimpleDateFormat pattern of a date text (e.g. "2018-01-12 10:05:00" gives
	 * "yyyy-MM-dd HH:mm:ss", "12/01/2018" gives "dd/MM/yyyy").
	 * 
	 * @return The pattern, or null when the text is no known form of a date.
	 */
	public static String determineDateFormat(String dateString) {
		String text = dateString.trim().toLowerCase(Locale.ENGLISH);
		for (Map.Entry<String, String> entry : DATE_FORMAT_REGEXPS.entrySet()) {
			if (text.matches(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}
}
