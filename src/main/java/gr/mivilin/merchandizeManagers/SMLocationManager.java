/*
 * Keeps a current device location from Android's LocationManager. startUpdates() first seeds the
 * location from cached fixes through getLocationFast, then registers onLocationChange for the
 * passive provider and for either GPS or network. Incoming fixes replace the stored one only when
 * isBetterLocation approves them. getLocationFast may also start a one-shot request whose listener
 * removes itself after the first fix. The listeners and public methods share location,
 * lastKnownLocation, use_gps and is_searching, so the use_gps setters must run before
 * startUpdates() to affect which provider it picks.
 */
package gr.mivilin.merchandizeManagers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import java.util.List;

public class SMLocationManager {

	private Context context = null;
	private LocationManager locMgr = null;
	private Location location = null;
	private Location lastKnownLocation = null;
	private boolean use_gps = false;
	private boolean vibrate_and_stop_updates = false;
	
	public static final int GPS_MODE = 1;
	public static final int NETWORK_MODE = 2;
	public static final int PASSIVE_MODE = 3;
	private boolean is_searching = false;

	/**
	 * Takes the first fix unconditionally and then unregisters itself, so each request from
	 * getLocationFast yields a single location.
	 */
	protected LocationListener singleLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location _location) {
			Log.d("fast",_location.getLatitude()+"  "+_location.getLongitude());
			location = _location;
			lastKnownLocation = _location;
			locMgr.removeUpdates(singleLocationListener);
			
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * After a fix is accepted, with vibrate_and_stop_updates set, the device vibrates for 500 ms
	 * and stopUpdates ends both listeners, so only one accepted fix is delivered.
	 */
	LocationListener onLocationChange= new LocationListener() {

		public void onLocationChanged(Location _location) {
			Log.d("fix",_location.getLatitude()+"  "+_location.getLongitude()+" "+_location.getProvider());
			if ( isBetterLocation(_location, location) ){
				Log.d("betterLocation","better location : "+_location.getLatitude()+"  "+_location.getLongitude());
				location = _location;
				lastKnownLocation = _location;
				if (vibrate_and_stop_updates){
					Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        			if (v != null){
        				v.vibrate(500);
        			}
        			stopUpdates();
				}
			}
		}

		public void onProviderDisabled(String provider) {
			// Clears is_searching when any provider registered with this listener is disabled,
			// even if other providers are still delivering fixes.
			is_searching = false;
			
		}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {


		}
	};

	public SMLocationManager(Context contextIn) {
		context = contextIn;
		locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		is_searching = false;
		
	}
	
	public void setVibrateAndStopUpdates(boolean _vibrate_and_stop_updates){
		vibrate_and_stop_updates = _vibrate_and_stop_updates;
	}
	
	public boolean isSearching(){
		return is_searching;
	}

	public void startUpdates() {

		// 1000 * 60 * 15 = 900000 ms, so cached fixes from the last 15 minutes count as fresh and
		// 100 m is the accuracy limit. The result is stored even when it is null.
		Location loc = getLocationFast( 100,  System.currentTimeMillis() -  (1000 * 60 * 15));
		location = loc;
		lastKnownLocation = loc;
		
		if (isProviderEnabled(PASSIVE_MODE)){
			// Passive updates arrive at most every 15 minutes or 100 m and carry fixes that other
			// requests produce.
			locMgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000 * 60 * 15,  100, onLocationChange);
			is_searching = true;
		}
		
		// GPS is chosen only if use_gps was set earlier by useGPS, startUpdates(int) or
		// startUpdatesBestProvider. Otherwise network is used, each at a two-minute interval.
		if ( use_gps && isProviderEnabled(GPS_MODE) ) {
			locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2  * 60 * 1000, 50, onLocationChange);
			is_searching = true;
		} else if ( isProviderEnabled(NETWORK_MODE) ) {
			locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000, 100, onLocationChange);
			is_searching = true;
		} 

	}

	/**
	 * Among the last-known fixes of every provider, a fix newer than minTime wins when it is more
	 * accurate. A stale fix is kept, newest first, only while no fresh fix has been picked,
	 * because bestAccuracy stays at MAX_VALUE. For example, with a 20-minute-old GPS fix at 10 m
	 * and a 5-minute-old network fix at 40 m, the network fix wins in either order, and since 40
	 * <= 100 no extra request is made.
	 */
	public Location getLocationFast( int minDistance, long minTime) {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		List<String> matchingProviders = locMgr.getAllProviders();
		for (String provider: matchingProviders) {

			Location location = locMgr.getLastKnownLocation(provider);
			if (location != null) {
				Log.d("cached",location.getProvider()+ location.getLatitude()+"  "+location.getLongitude());
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				if ((time > minTime && accuracy < bestAccuracy)) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;

				}
				else if (time < minTime &&
						bestAccuracy == Float.MAX_VALUE && time > bestTime ){
					bestResult = location;
					bestTime = time;

				}
			}
		}
		if (bestResult != null){
			Log.d("cached",((bestTime > minTime || bestAccuracy > minDistance)  )+""+bestResult.getLatitude()+"  "+bestResult.getLongitude() );
		}
		// If the best result is beyond the allowed time limit, or the accuracy of the
		// best result is wider than the acceptable maximum distance, request a single update.
		if ( bestTime < minTime || bestAccuracy > minDistance) {
			// If only stale fixes exist, bestAccuracy is still MAX_VALUE, so this branch always
			// runs. Only an enabled provider is chosen, with coarse accuracy.
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);

			String provider = locMgr.getBestProvider(criteria, true);
			if(provider != null)
			{
				// Zero interval and distance, with callbacks on the main looper.
				// singleLocationListener stops the request after the first fix.
				locMgr.requestLocationUpdates(provider, 0, 0,singleLocationListener,context.getMainLooper());
			}
		}


		// The cached result, possibly null, is returned at once. A fix from the pending request
		// arrives later in location.
		return bestResult;
	}


	/**
	 * Uses a two-minute window of 120000 ms. For example, a fix 30 s newer at 80 m against 50 m
	 * gives accuracyDelta 30. That is less accurate but not by more than 100, so it is accepted
	 * only from the same provider. The int cast truncates, so a 0.5 m difference counts as equal.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean val= false;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			val= true;
		}
		else{
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
			boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000 ;
			boolean isNewer = timeDelta >0  ;
			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {

				val= true;
				// If the new location is more than two minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				val= false;
			}else{



				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSlightlyLessAccurate = accuracyDelta > 0;

				boolean isSignificantlyLessAccurate = accuracyDelta > 100;


				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					val= true;

				} else if (isNewer  && !isSlightlyLessAccurate) {

					val= true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					val= true;
				}
			}


		}
		return val;

	}
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	public boolean isProviderEnabled(int mode){
		// Any mode other than PASSIVE_MODE or GPS_MODE checks the network provider.
		return (mode==PASSIVE_MODE)?locMgr.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) : (mode==GPS_MODE)? locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) :  locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}


	/**
	 * Requests updates with zero interval and distance and does not check whether the provider is
	 * enabled. Every mode except GPS_MODE means network.
	 */
	public void startUpdates(int mode) {

		if (mode == GPS_MODE){
			use_gps = true;
			locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, onLocationChange);	
		}else{

			use_gps = false;
			locMgr.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, onLocationChange);

		}

		is_searching = true;
	}
	/**
	 * getBestProvider with enabledOnly false may return a disabled provider. use_gps stays
	 * unchanged when the result is neither GPS nor network.
	 */
	public void startUpdatesBestProvider(){
		Criteria cr = new Criteria();
		cr.setAccuracy(Criteria.ACCURACY_COARSE);
		cr.setAltitudeRequired(false);
		cr.setBearingRequired(false); 
		cr.setSpeedRequired(false); 
		cr.setPowerRequirement(Criteria.POWER_MEDIUM); 
		String best = locMgr.getBestProvider(cr, false);

		if ((best != null) && (best.equalsIgnoreCase(LocationManager.GPS_PROVIDER)))
		{
			use_gps = true;
		}
		else if ((best != null) && (best.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)))
		{
			use_gps = false;
		}

		locMgr.requestLocationUpdates(best, 0, 0, onLocationChange);
		is_searching = true;
	}
	

	public void stopUpdates() {
		// Removes the continuous listener and any pending one-shot request from getLocationFast.
		locMgr.removeUpdates(onLocationChange);
		locMgr.removeUpdates(singleLocationListener);
		is_searching = false;
	}

	public Location getLocation() {
		return ((location == null) ? lastKnownLocation : location);
	}
	/**
	 * Unlike getLocation, this returns null when no location is set and does not fall back.
	 */
	public Location getCurrentLocation(){
		return location;
	}

	/**
	 * Affects only a later startUpdates() call; active requests are not changed.
	 */
	public void useGPS() {
		use_gps = true;
	}

	public boolean getUseGPS() {
		return use_gps;
	}

	public void useNetwork() {
		use_gps = false;
	}



}
