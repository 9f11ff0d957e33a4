/*
 * Converts density-independent pixels to pixels using the system display density; 12 dp at density
 * 2.0 gives 24.0.
 */
package gr.mivilin.labeledviews;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class MetricsConverter {

	public static float convertDpToPixel(float dp) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * metrics.density;
		return px;
	}

}
