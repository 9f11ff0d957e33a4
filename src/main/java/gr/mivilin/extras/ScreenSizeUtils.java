package gr.mivilin.extras;

import android.content.Context;

/**
 * Conversions between dp and px with the screen density; the results are cut to whole pixels.
 */
public class ScreenSizeUtils {

	public static int dpToPxNotExact(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public static int pxToDpNotExact(int px, Context context) {
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}
}
