/*
 * Static helper that reports whether a given date lies before the current day, as built by
 * DateFormatter.
 */
package gr.mivilin.merchandizeClasses;

import gr.mivilin.databasecommunication.DateFormatter;

import java.util.Date;

/**
 * Util class for static methods
 *
 */
public class General {

	@SuppressWarnings("deprecation")
	public static boolean CheckPreviousPendingDay(Date date) {

		DateFormatter dateFormatter = new DateFormatter();
		boolean previousPending = false;

		if (date != null) {

			// get date string
			String actualDayString = dateFormatter.formatCurrentDateToDefaultTimeZone();
			Date actualDate = dateFormatter.parseDateFromString(actualDayString, "yyyy-MM-dd");

			// compareTo is negative only for a strictly earlier date. An equal or later date, and
			// a null date, give false.
			int result = date.compareTo(actualDate);
			if (result < 0) {

				previousPending = true;
			}
		}

		return previousPending;
	}
}
