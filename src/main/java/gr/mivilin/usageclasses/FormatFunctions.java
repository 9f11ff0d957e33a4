/*
 * Static helpers that build DecimalFormat patterns, format and round numbers with them, parse
 * numbers in the default locale and check patterns.
 */
package gr.mivilin.usageclasses;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class FormatFunctions {

	/**
	 * The decimal format used when none, or no valid one, is configured.
	 */
	public static final String DEFAULT_SIEBEN_DECIMALFORMAT = "#,##0.00";

	//(3, "#0.###");
	
	public static String GetDecimalFormat(int decimalNumber){
		// One "#" per decimal place: 3 gives "#0.###", and 0 or a negative count gives "#0".
		StringBuilder temp = new StringBuilder();
		temp.append("#0.");
		String decimalFormat;
		int j;
		if (decimalNumber<=0){
			decimalFormat = "#0";
		}else{
			
			for(j = 1; j<=decimalNumber; j++){
				temp.append("#");
			}
			decimalFormat = temp.toString();
		}
		return decimalFormat;
	}
	
	public static String FormatDecimal (double Number, String decimalFormat){
		DecimalFormat decformat = new DecimalFormat(decimalFormat);
		String result;
			// Uses the default locale's symbols: 1234.5 with "#,##0.00" gives "1,234.50" where the
			// grouping is a comma. An invalid pattern throws IllegalArgumentException.
			result = decformat.format(Number).toString();
		return result;
	}
	
	public static Float FormatDecimalToFloat (float Number, String decimalFormat){
		DecimalFormat decformat = new DecimalFormat(decimalFormat);
		Float result;
		try {
			// Rounds by formatting and parsing back with the same format: 1.5f with "#0" becomes 2
			// under DecimalFormat's half-even rounding. A parse failure returns null.
			result = decformat.parse(decformat.format(Number).toString()).floatValue();
		} catch (ParseException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}	
	
	public static Float FixDecimalSeparator (String Number){
		// Parses with the default locale, so "3,5" gives 3.5 where the comma is the decimal
		// separator; unparsable text gives null.
		NumberFormat format = NumberFormat.getInstance();
		Float result;
		try {
			result = format.parse(Number).floatValue();
		} catch (ParseException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}	
	
	/**
	 * @return true when the pattern is a DecimalFormat pattern.
	 */
	public static boolean isValidDecimalFormat(String decimalFormat) {
		// Null and empty patterns are rejected before the constructor runs, which throws
		// IllegalArgumentException for any other bad pattern.
		if (decimalFormat == null || decimalFormat.length() == 0) {
			return false;
		}
		try {
			new DecimalFormat(decimalFormat);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
