package gr.mivilin.extras;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Class ConnectionInfo
 */
public class ConnectionInfo {
	/**
	 * Return the type of connection that the device is connected
	 *
	 * @param context Context The application context to be used
	 * @return String Return "-" if no network is available OR then return the type of network
	 */
	public static String getConnectionType(final Context context) {
		ConnectivityManager connectManager;
		String connectionType = "-";
		try {
			connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			connectionType = connectManager.getActiveNetworkInfo().getTypeName();

			if ((connectionType == null)) {
				connectionType = "-";
			}
		} catch (Exception e) {
			connectionType = "-";
		}
		return connectionType;
	}

}
