package gr.mivilin.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentManager {

	/**
	 * @return true when an activity of the device answers the action.
	 */
	public boolean isIntentAvailable(Context context, String action) {
		Intent intent = new Intent(action);
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
