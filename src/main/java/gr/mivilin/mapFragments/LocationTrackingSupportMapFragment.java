/*
 * Wraps a support map fragment with a location client whose lifetime follows the fragment: onStart
 * builds and starts an EasyLocationManager with balanced power priority, and onStop stops it. When
 * the client connects, the last known location is stored in mCurrentLocation and handed to the
 * subclass through onGetLocation if it is non-null. Later position changes reach onLocationChange.
 * Connection errors show a Google Play services error dialog on the attached activity.
 */
package gr.mivilin.mapFragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import gr.mivilin.locationTracking.EasyLocationManager;

public abstract class LocationTrackingSupportMapFragment extends SupportMapFragment {

    /**
     * Help variables
     */
    public Activity mActivityContext;


    /**
     * Location stuff
     */
    protected Location mCurrentLocation;
    protected boolean requestUpdates = true;
    private EasyLocationManager mLocationHandler;
    /**
     * These callbacks read mLocationHandler, so they only work after onStart has created it.
     */
    private EasyLocationManager.LocationManagerInterface mLocationManagerInterface = new EasyLocationManager.LocationManagerInterface() {
        @Override
        public void onSuccess(Bundle connectionHint) {

            mCurrentLocation = mLocationHandler.getCurrentLocation();
            if (mCurrentLocation != null)
                onGetLocation();
            // When requestUpdates is false, the single location read at connection is all the
            // fragment asks for, so the client is stopped straight away.
            if (!requestUpdates)
                mLocationHandler.onStop();

        }

        @Override
        public void onLocationChanged(Location location) {
            onLocationChange(location);
        }

        @Override
        public void onError(EasyLocationManager.ErrorCode ec, ConnectionResult result) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivityContext, 69).show();
        }
    };

    private GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener = new OnMyLocationButtonClick();
    /**
     * Fragment lifecycle management
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivityContext = activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mActivityContext = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new manager is built on every start, so a changed requestUpdates value takes effect at
        // the next onStart.
        mLocationHandler = new EasyLocationManager(requestUpdates);
        mLocationHandler.setPriorityRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationHandler.onStart(getActivity().getApplicationContext(), mLocationManagerInterface);

    }

    @Override
    public void onStop() {
        mLocationHandler.onStop();
        super.onStop();
    }

    private class OnMyLocationButtonClick implements GoogleMap.OnMyLocationButtonClickListener {

        @Override
        public boolean onMyLocationButtonClick() {
            return false;
        }



    }

    /**
     * Use these method to do whatever you wish to happen after getting
     * your location.
     */
    abstract protected void onGetLocation();

    /**
     * This gives you the location everytime the user's position changes
     * @param location returns the new location object
     */
    abstract protected void onLocationChange(Location location);

}
