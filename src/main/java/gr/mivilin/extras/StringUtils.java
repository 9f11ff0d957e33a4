package gr.mivilin.extras;

import java.util.ArrayList;

/**
 * Null-safe string helpers. A "blank" string is null, empty or whitespace only; an "empty" string is null or empty.
 */
public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/**
	 * @return true when both strings are null or equal ignoring case.
	 */
	public static boolean equalsIgnoreCase(String first, String second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first.equalsIgnoreCase(second);
	}

	/**
	 * @return true when both strings are null or the text starts with the prefix ignoring case.
	 */
	public static boolean startsWithIgnoreCase(String text, String prefix) {
		if (text == null || prefix == null) {
			return text == prefix;
		}
		return text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Replaces every occurrence of searchString in text. A null or empty text or searchString, or a null replacement,
	 * leaves the text as it is.
	 */
	public static String replace(String text, String searchString, String replacement) {
		if (isEmpty(text) || isEmpty(searchString) || replacement == null) {
			return text;
		}
		return text.replace(searchString, replacement);
	}

	/**
	 * Splits the text at any of the separator characters; empty tokens are left out. A null text gives null.
	 */
	public static String[] split(String text, String separatorChars) {
		if (text == null) {
			return null;
		}
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (separatorChars.indexOf(c) >= 0) {
				if (token.length() > 0) {
					tokens.add(token.toString());
					token.setLength(0);
				}
			} else {
				token.append(c);
			}
		}
		if (token.length() > 0) {
			tokens.add(token.toString());
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Pads the text on the left with padChar up to size characters, e.g. ("7", 2, '0') gives "07".
	 */
	public static String leftPad(String text, int size, char padChar) {
		if (text == null) {
			return null;
		}
		StringBuilder padded = new StringBuilder();
		for (int i = text.length(); i < size; i++) {
			padded.append(padChar);
		}
		return padded.append(text).toString();
	}

	public static String retDefaultValueToNullString(String value, String defaultValue) {
		return (value == null) ? defaultValue : value;
	}
}
