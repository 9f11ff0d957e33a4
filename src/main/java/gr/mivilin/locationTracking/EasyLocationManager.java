package gr.mivilin.locationTracking;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import gr.mivilin.extras.MapUtilities;

public class EasyLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * These match the LocationRequest priority codes and are passed straight to setPriority.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    private GoogleApiClient mClient;
    private boolean inProgress;
    private boolean servicesAvailable;
    private Context mContext;
    private LocationRequest mRequest;
    private int priorityCode;
    private boolean requestUpdates;
    /**
     * Never null: it starts as, and is reset to, the no-op callbacks, so callbacks arriving after
     * onStop go nowhere.
     */
    private LocationManagerInterface mListener = sDummyCallbacks;
    private static LocationManagerInterface sDummyCallbacks = new LocationManagerInterface() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onError(ErrorCode code, ConnectionResult result) {
        }

        @Override
        public void onSuccess(Bundle bundle) {
        }

    };
    private static int INTERVAL_REQUEST = 30000;
    private static int INTERVAL_REQUEST_FAST = 10000;

    /**
     * Initiate a new Location Manager with default values. You also need to call onStart() and onStop() in the appropriate activities attachState.
     */
    public EasyLocationManager(boolean mRequestUpdates) {
        requestUpdates = mRequestUpdates;
        priorityCode = PRIORITY_HIGH_ACCURACY;
    }

    /**
     * Set the priority code of GPS
     *
     * @param pri The new code. Must be from below:
     *            PRIORITY_HIGH_ACCURACY
     *            PRIORITY_BALANCED_POWER_ACCURACY
     *            PRIORITY_LOW_POWER
     */
    public void setPriorityRequest(int pri) {
        // Any other value throws; the stored code is used only when onStart next builds the
        // request.
        if (pri != PRIORITY_BALANCED_POWER_ACCURACY && pri != PRIORITY_HIGH_ACCURACY && pri != PRIORITY_LOW_POWER) {
            throw new RuntimeException("Accuracy must have a valid integer. Check EasyLocationManager.PRIORITY_* for availability");
        }
        priorityCode = pri;
    }

    /**
     * Must be called on activity onStart(). Wraps around the GooglePlay check and client setup
     *
     * @param mCtx The activity that requested the manager.
     * @param li   The interface to call backs
     */
    public void onStart(Context mCtx, LocationManagerInterface li) {
        if (mCtx == null || li == null) {
            throw new RuntimeException("Parameters in EasyLocationManager can not be null");
        }
        mContext = mCtx;
        mListener = li;

        // The request is rebuilt on every onStart, so a new priority applies from the next
        // onStart.
        mRequest = LocationRequest.create();
        mRequest.setPriority(priorityCode);
        // Milliseconds: updates about every 30 s, but never faster than every 10 s.
        mRequest.setInterval(INTERVAL_REQUEST);
        mRequest.setFastestInterval(INTERVAL_REQUEST_FAST);

        // mContext must already be set, because setupLocationClient builds the client from it.
        servicesAvailable = MapUtilities.checkGooglePlayServicesAvailability(mContext);
        setupLocationClient();

        // Connect the client.
        if (servicesAvailable && !mClient.isConnected() && !inProgress) {
            if ((!mClient.isConnected() || !mClient.isConnecting()) && !inProgress) {
                // Set before connect() so a repeated onStart does not connect twice; it is cleared
                // only in onStop.
                inProgress = true;
                mClient.connect();
            }
        }
    }

    /**
     * Should be called when Activity's onStop() is called. Cleans up the interfaces and the client.
     */
    public void onStop() {
        // Updates are removed only while connected; the client is then dropped so the next onStart
        // builds a new one.
        if (mClient != null && mClient.isConnected() && servicesAvailable) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
        }
        if (mClient != null) {
            mClient.disconnect();
            mClient = null;
        }
        mContext = null;
        mRequest = null;
        mListener = sDummyCallbacks;
        inProgress = false;
    }

    /**
     * Sets up the GoogleAPI Client if it does not exist yet.
     */
    private void setupLocationClient() {
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
    }

    /**
     * Returns the last known location. Returns null if the client is not connected.
     */
    public synchronized Location getCurrentLocation() {
        if (mClient != null && mClient.isConnected()) {
            return LocationServices.FusedLocationApi.getLastLocation(mClient);
        } else {
            return null;
        }

    }

    public enum ErrorCode {
        DISCONNECTED, CONNECTION_FAILED
    }

    public interface LocationManagerInterface {
        /**
         * Called every time a new location is retrieved (if the managers setting is turned on)
         *
         * @param l The new location given from LocationManager
         */
        void onLocationChanged(Location l);

        /**
         * Called when something went wrong.
         *
         * @param code   The respective error code found in ErrorCode
         * @param result The connection result.
         */
        void onError(ErrorCode code, ConnectionResult result);


		/**
		 * On connected to GooglePlayServices. Here current point can be retrived safely
		 */
        void onSuccess(Bundle bundle);
    }

    // GooglePlay Interfaces
    @Override
    public void onLocationChanged(Location location) {
        if (requestUpdates) {
            // Forwards the client's last known location, not the callback argument, so the
            // listener gets null once the client is gone or disconnected.
            mListener.onLocationChanged(getCurrentLocation());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mListener.onError(ErrorCode.CONNECTION_FAILED, result);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (mClient != null && mClient.isConnected()) {
            // Updates are registered whenever the client connects, so the requestUpdates flag only
            // decides whether they reach the listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(mClient, mRequest, this);
            mListener.onSuccess(bundle);
        } else {
            // Disconnection is reported with a fixed code and no pending intent, so the result has
            // no resolution to start.
            ConnectionResult result = new ConnectionResult(ConnectionResult.INTERRUPTED, null);
            mListener.onError(ErrorCode.DISCONNECTED, result);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        ConnectionResult result = new ConnectionResult(ConnectionResult.INTERRUPTED, null);
        mListener.onError(ErrorCode.DISCONNECTED, result);
    }
}
