package gr.mivilin.extras;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MapUtilities {

	/**
	 * @return true when Google Play services are available. From an activity the user also gets the dialog to
	 *         install or update them (Utils.checkGooglePlayServicesAvailability).
	 */
	public static boolean checkGooglePlayServicesAvailability(Context context) {
		if (context instanceof Activity) {
			return Utils.checkGooglePlayServicesAvailability((Activity) context);
		}
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}
}
