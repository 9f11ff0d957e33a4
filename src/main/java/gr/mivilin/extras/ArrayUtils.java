package gr.mivilin.extras;

import java.util.Arrays;

public class ArrayUtils {

	/**
	 * @return a new array with the items of first followed by the items of second.
	 */
	public static <T> T[] JoinArrays(T[] first, T[] second) {
		T[] joined = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		return joined;
	}
}
