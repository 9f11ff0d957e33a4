package gr.mivilin.Geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import gr.mivilin.locationlibrary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up addresses for coordinates on a background thread. Each call reports onStart, then
 * exactly one of onFinishReverseGeocoding or onError.
 */
public class ReverseGeocodingManager {

    private Geocoder mGeocoder;
    private int mMaxResults = 1;
    private ReverseGeocodingListener mCallback;
    private final String locationNotFoundMessage;

    /**
     * maxResult is passed straight to Geocoder and replaces the default of 1.
     */
    public ReverseGeocodingManager(int maxResult, Context context, ReverseGeocodingListener listener) {
        mGeocoder = new Geocoder(context, Locale.getDefault());
        mMaxResults = maxResult;
        mCallback = listener;
        locationNotFoundMessage = context.getString(R.string.LocationNotFound);
    }

    public void reverseGeocode(Location location) {
        // Only latitude and longitude are used; other Location fields are ignored.
        reverseGeocode(location.getLatitude(), location.getLongitude());
    }

    public void reverseGeocode(Double latitude, Double longitude) {
        // Order matters: doInBackground reads latitude as the first parameter and longitude as the
        // second.
        new ReverseGeocodingAsyncTask().execute(latitude, longitude);
    }

    private class ReverseGeocodingAsyncTask extends AsyncTask<Double, Void, List<Address>> {

        @Override
        protected void onPreExecute() {
            mCallback.onStart();
        }

        @Override
        protected List<Address> doInBackground(Double... params) {
            // A null latitude or longitude throws here, on the background thread.
            double latitude = params[0].doubleValue();
            double longitude = params[1].doubleValue();

            try {
                // An I/O failure is returned as an empty list, so it is reported like coordinates
                // with no address.
                return mGeocoder.getFromLocation(latitude, longitude, mMaxResults);
            } catch (IOException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Address> addressList) {
            // Null or empty means either no address or an I/O failure; all give the same not-found text.
            if (addressList == null || addressList.size() == 0) {
                mCallback.onError(locationNotFoundMessage);
            } else {
                mCallback.onFinishReverseGeocoding(addressList);
            }
        }
    }

    public interface ReverseGeocodingListener {
        /**
         * Is called just before the geocoding process starts.
         */
        void onStart();
        /**
         * Is called after the completion of geocoding.
         * @param results is the list of the geocoding results
         */
        void onFinishReverseGeocoding(List<Address> results);
        /**
         * Is called if provider is not available, or any io problem occurs
         * @param errorMsg is the error message
         */
        void onError(String errorMsg);
    }
}
