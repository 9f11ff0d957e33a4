package gr.mivilin.Geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import gr.mivilin.locationlibrary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up addresses for a place name on a background thread. Each call reports onStart, then
 * exactly one of onFinishGeocoding or onError.
 */
public class GeocodingManager {

    private Geocoder mGeocoder;
    private int mMaxResults = 1;
    private GeocodingListener mCallback;
    private final String mLocationNotFoundText;

    /**
     * maxResults is passed straight to Geocoder and replaces the default of 1.
     */
    public GeocodingManager(int maxResults, Context context, GeocodingListener listener) {
        mGeocoder = new Geocoder(context, Locale.getDefault());
        mMaxResults = maxResults;
        mCallback = listener;
        // Resolved once here, in the locale in effect at construction.
        mLocationNotFoundText = context.getString(R.string.LocationNotFound);
    }

    public void geocode(String location) {
        // Every call starts its own task; calls are not merged or cancelled.
        new GeocodingAsyncTask().execute(location);
    }

    private class GeocodingAsyncTask extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected void onPreExecute() {
            mCallback.onStart();
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            try {
                // An I/O failure is returned as an empty list, so it is reported like a place that
                // was not found.
                return mGeocoder.getFromLocationName(params[0], mMaxResults);
            } catch (IOException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Address> addressList) {
            // Empty means either no match or an I/O failure; both give the same not-found text.
            if (addressList == null || addressList.size() == 0) {
                mCallback.onError(mLocationNotFoundText);
            } else {
                mCallback.onFinishGeocoding(addressList);
            }
        }
    }

    public interface GeocodingListener {
        /**
         * Is called just before the geocoding process starts.
         */
        void onStart();
        /**
         * Is called after the completion of geocoding.
         * @param results is the list of the geocoding results
         */
        void onFinishGeocoding(List<Address> results);
        /**
         * Is called if provider is not available, or any io problem occurs
         * @param errorMsg is the error message
         */
        void onError(String errorMsg);
    }
}
