package gr.mivilin.extras;

public class NumberUtils {

	/**
	 * @return true when the text is a plain decimal number (sign, digits, decimal point, exponent), one that
	 *         Double.parseDouble reads.
	 */
	public static boolean isNumber(String text) {
		return text != null && text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}
}
