package gr.mivilin.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gr.mivilin.merchandize.MerchandiseApp;

public class NetworkUtils {

	/**
	 * @return true when the device is connected to a network.
	 */
	public static boolean checkNetworkConnectivity(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * checkNetworkConnectivity with the application context.
	 */
	public static boolean isInternetAvailable() {
		return checkNetworkConnectivity(MerchandiseApp.getAppContext());
	}
}
