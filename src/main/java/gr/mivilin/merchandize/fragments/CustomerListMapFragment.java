/*
 * Shows the current user's position and the nearby customers as markers on a map, and can add
 * Foursquare venue markers on top. onCreateView stacks an overlay layout over the map and loads
 * the saved venue radius and section, which onStop writes back. onGetLocation or refreshMap starts
 * GetCustomersAsyncTask, which geocodes the position and queries DatabaseFunctions in the
 * background, then draws the markers and fits the camera. getVenues reads the location that a
 * customer load stored in cLocation, fills venuesList and hands it to showVenues. The host
 * activity must implement GoToCustomerDetails, which receives the customer whose info window is
 * clicked.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gr.mivilin.Models.ClusterableMarker;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.mapFragments.SiebenSupportMapFragment;
import gr.mivilin.merchandize.FoursquareVenue;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomerListMapFragment extends SiebenSupportMapFragment {

    public interface ShowInformativeMessage {
        void showInformativeMessage(final String message);
    }

    /**
     * The host activity must implement this: onAttach casts the activity to it, and
     * generalMarkerInfoWindowClickListener calls it with the Customer bound to the clicked marker.
     */
    public interface GoToCustomerDetails {
        void goToCustomerDetails(final Customer customer);
    }

    /**
     * Shared preferences object for saving users radious search preference
     */
    private SharedPreferences pref;
    /**
     * Shared preference editor for saving users radious search preference
     */
    private SharedPreferences.Editor editor;

    /**
     * Assigned in onAttach, so it is set before any marker can be clicked.
     */
    private GoToCustomerDetails goToCustomerDetails;
    /**
     * Holds the venues from every Foursquare response so far. exploreVenues appends to it on the
     * background thread, and clearVenues empties it.
     */
    private ArrayList<FoursquareVenue> venuesList;
    private Spinner sectionSpinner;
    private Spinner radiusSpinner;
    /**
     * Maps each drawn venue marker to its venue. showVenues checks its values to avoid drawing a
     * venue twice, and clearVenues uses its keys to remove the markers.
     */
    private HashMap<Marker,FoursquareVenue> venuesMap;
    private LinearLayout foursquareLayout;
    /**
     * Each start of a customer load replaces this reference, so onDestroy can cancel only the most
     * recent task.
     */
    private GetCustomersAsyncTask customersTask;

    private final String CLIENT_ID = "YOUR_CLIENT_ID";
    private final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * section and radius are null until onCreateView loads them from preferences, with the
     * defaults "food" and "500m"; radiusStr is derived from radius in getVenues.
     */
    private String section = null;
    private String radius = null;
    private String radiusStr = null;
    /**
     * Copied from mCurrentLocation in GetCustomersAsyncTask.doInBackground. Until a load with a
     * location has run, getVenues hits null here and its catch turns the request into an empty
     * result.
     */
    private Location cLocation = null;

    /**
     * Set in onViewCreated; GetCustomersAsyncTask takes its context for the Geocoder and its
     * strings, so a load must not start before the view exists.
     */
    private View view = null;

    private boolean cameraMoved = false;
    private CameraPosition cameraPosition = null;
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    private final Configuration mConfiguration = Configuration.newInstance();

    public CustomerListMapFragment() {
        venuesList = new ArrayList<>();
        venuesMap = new HashMap<>();
    }

    /**
     * Saves the last search preferences (radius and section) when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        // pref is only assigned in onCreateView, so this requires that the view was created.
        editor = pref.edit();

        editor.putString("radius", radius);
        editor.putString("section", section);

        // commit writes synchronously, so the values are stored before onStop returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View ret = super.onCreateView(inflater, container, savedInstanceState);

        View foursquareview = inflater.inflate(
                R.layout.customer_list_map_fragment_layout, container, false);
        // The cast requires the root of the inflated layout to be a LinearLayout; any other root
        // throws ClassCastException here.
        foursquareLayout = (LinearLayout) foursquareview;

        // Creates a new relative layout containing the map and the inflated layout on top of it
        RelativeLayout rellayout = new RelativeLayout(mActivityContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // Both children share the same full-size params; the one added later is drawn on top, so
        // the inflated overlay sits above the map.
        rellayout.addView(ret, params);
        rellayout.addView(foursquareview, params);

        // Preference for storing radious distance search
        pref = mActivityContext.getSharedPreferences("CustomerListMapPref", Context.MODE_PRIVATE);

        radius = pref.getString("radius", "500m");
        section = pref.getString("section", "food");

        return rellayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         // Returning true marks every menu item as handled here, without any action.
         return true;
    }

    public void setFoursquareLayoutVisibility (int visibility) {
        // foursquareLayout is null before onCreateView, so calling this earlier throws
        // NullPointerException.
        foursquareLayout.setVisibility(visibility);
    }

    /**
     * Unlike onGetLocation, this starts a load without checking mCurrentLocation; with no
     * location, the task returns a single failure entry and draws nothing.
     */
    public void refreshMap () {
        customersTask = new GetCustomersAsyncTask();
        customersTask.execute();
    }

    public LinearLayout getFoursquareLayout () {
        return foursquareLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasTarget() {
        return false;
    }

    @Override
    protected void onTargetDoneButtonClick() {

    }

    /**
     * Removes the venue markers from the map before clearing both collections, so the next
     * showVenues call redraws every venue from scratch.
     */
    protected void clearVenues() {
        for (Marker tmpMarker : venuesMap.keySet())
            tmpMarker.remove();
        venuesMap.clear();
        venuesList.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            goToCustomerDetails = (GoToCustomerDetails) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GoToCustomerDetails");
        }
    }

    /**
     * Builds a Customer from one row of the customer query. The fields cusid, leename and
     * adriddest are mandatory: if one is missing or JSON null, this throws an Exception with the
     * localized message. In onPostExecute that exception ends the loop, so the customers after
     * that row are not drawn. Missing optional text fields become "", and missing numeric fields
     * are left unset.
     */
    private Customer setToCustomerObject(JSONObject jsonobj) throws Exception {
        Customer cus = new Customer();
        cus.setIsSlm(false);

        if (jsonobj.isNull("cusid")) {
            throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "cusid"));
        }
        cus.setCusid(jsonobj.optString("cusid"));

        if (jsonobj.isNull("leename")) {
            throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "leename"));
        }
        cus.setCustomerName(jsonobj.getString("leename"));

        cus.setRelatedID(!jsonobj.isNull("SCID") ? jsonobj.getString("SCID") : "");

        if (jsonobj.isNull("adriddest")) {
            throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "adriddest"));
        }
        cus.setAdriddest(jsonobj.getString("adriddest"));

        cus.setCoordsX(!jsonobj.isNull("coordsx") ? jsonobj.getString("coordsx") : "");

        cus.setCoordsY(!jsonobj.isNull("coordsy") ? jsonobj.getString("coordsy") : "");

        // The destination address takes precedence over the plain address
        String address = !jsonobj.isNull("address") ? jsonobj.getString("address") : "";
        // If neither field is present, the address becomes "".
        cus.setAddress(!jsonobj.isNull("destaddress") ? jsonobj.getString("destaddress") : address);


        // The customer's own task list id wins over slmtasklistid; if both are null, the id is
        // left unset.
        if (!jsonobj.isNull("cusslmtasklistid")) {
            cus.setSLMTaskListID(jsonobj.getString("cusslmtasklistid"));
        } else if (!jsonobj.isNull("slmtasklistid")) {
            cus.setSLMTaskListID(jsonobj.getString("slmtasklistid"));
        }

        if (!jsonobj.isNull("alreadyVisited")) {
            // Only the value 1 marks the customer as visited; 0 or any other number gives false.
            cus.setIsVisitedOnce(1 == jsonobj.getInt("alreadyVisited"));
        }

        if (!jsonobj.isNull("CategoryID")) {
            cus.setCategoryID(jsonobj.getInt("CategoryID"));
        }

        if (!jsonobj.isNull("SubcategoryID")) {
            cus.setSubcategoryID(jsonobj.getInt("SubcategoryID"));
        }

        return cus;
    }
    /**
     * par becomes the path segment after venues/ in the request. The parser below expects a
     * response.groups[0].items[].venue structure. The request uses cLocation, section and radius
     * as they are when doInBackground runs.
     */
    public void getVenues(final String par) {
        new AsyncTask<Void, Void, String>() {

            private org.json.JSONObject tokenJson = null;
            private org.json.JSONObject jsonResponse = null;

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(mActivityContext, getString(R.string.CustomerListProgressDialogTitle), "Retrieving Venues");
                dialog.show();

            }

            @Override
            protected String doInBackground(Void... params) {
                String explore = "";

                try {
                    // The stored radius reads like "500m"; the request takes the meters alone.
                    radiusStr = radius.replace("m", "");
                    String requestvenues = "https://api.foursquare.com/v2/venues/" + par + "?ll=" + cLocation.getLatitude() + "," +  cLocation.getLongitude() +
                            "&section=" +
                            section +
                            "&radius=" +
                            radiusStr +
                            "&client_id="
                            + CLIENT_ID
                            + "&client_secret="
                            + CLIENT_SECRET;
                    // A blocking network call, allowed here because doInBackground runs off the UI
                    // thread.
                    tokenJson = executeHttpGet(requestvenues);
                    Log.d("getvenues", "?ll=" + cLocation.getLatitude() + "," +  cLocation.getLongitude());
                    // Parsing fills venuesList as a side effect; the returned id is only logged.
                    explore = exploreVenues();
                } catch (Exception e) {
                    // Any failure (network, JSON, or a null cLocation) leaves explore empty, and
                    // venues parsed before the failure stay in venuesList.
                    explore = "";
                }
                Log.d("exlpore", explore);
                return explore;
            }

            @Override
            protected void onPostExecute(final String token) {
                // showVenues runs even after a failure; it draws whatever venuesList already
                // holds.
                dialog.dismiss();
                showVenues();
            }

            private String exploreVenues() throws JSONException {

                String id = "";

                jsonResponse = tokenJson.getJSONObject("response");

                JSONArray groups = jsonResponse.getJSONArray("groups");

                // Only the first group is read; items in other groups are ignored.
                JSONArray items = ((org.json.JSONObject) groups.get(0)).getJSONArray("items");

                for (int i = 0; i<items.length(); i++) {

                    org.json.JSONObject venue = items.getJSONObject(i).getJSONObject("venue");

                    // The id of the first item is the value this method returns.
                    if (i==0)
                        id = venue.getString("id");
                    FoursquareVenue frSqVenue = new FoursquareVenue();
                    frSqVenue.setId(venue.getString("id"));
                    frSqVenue.setName(venue.getString("name"));
                    frSqVenue.setSection(section);

                    org.json.JSONObject loc = venue.getJSONObject("location");

                    if (loc.has("address")) {
                        frSqVenue.setAddress(loc.getString("address"));
                    }

                    Location myLocation = new Location("gps");
                    myLocation.setLatitude(Double.valueOf(loc.getString("lat")));
                    myLocation.setLongitude(Double.valueOf(loc.getString("lng")));
                    frSqVenue.setLocation(myLocation);

                   // canonicalUrl is required: if it is missing, get throws JSONException, and the
                   // items after this one are not parsed.
                   frSqVenue.setUrl(venue.get("canonicalUrl").toString());

                    // Duplicates are detected through FoursquareVenue's equality, so a repeated
                    // request does not add the same venue twice.
                    if (!venuesList.contains(frSqVenue))
                       venuesList.add(frSqVenue);
                }
                Log.d("exlpore", id);
                return id;
            }

        }.execute();
    }

    /**
     * Must run on the UI thread because it adds markers to mMap. A venue that already has a marker
     * is skipped. The icon follows the section: "food", "drinks" and "coffee" get their own
     * drawables, and any other section gets the default azure marker.
     */
    public void showVenues() {

        for (int i=0; i<venuesList.size(); ++i) {
            if (venuesMap.containsValue(venuesList.get(i)))
                continue;
            Marker tmpMark;
            if (venuesList.get(i).getSection().equals("food"))
                tmpMark = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(venuesList.get(i).getLocation().getLatitude(), venuesList.get(i).getLocation().getLongitude()))
                                .title(venuesList.get(i).getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.foursquare_food))
                );
            else if (venuesList.get(i).getSection().equals("drinks"))
                tmpMark =  mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(venuesList.get(i).getLocation().getLatitude(), venuesList.get(i).getLocation().getLongitude()))
                        .title(venuesList.get(i).getName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.foursquare_drink))
                );
            else if (venuesList.get(i).getSection().equals("coffee"))
                tmpMark =  mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(venuesList.get(i).getLocation().getLatitude(), venuesList.get(i).getLocation().getLongitude()))
                                .title(venuesList.get(i).getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.foursquare_coffee))
                );
            else tmpMark =  mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(venuesList.get(i).getLocation().getLatitude(), venuesList.get(i).getLocation().getLongitude()))
                            .title(venuesList.get(i).getName())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            );

            // Recording the pair is what makes the containsValue check skip this venue on later
            // calls.
            venuesMap.put(tmpMark, venuesList.get(i));
        }
    }

    /**
     * Sends one GET request, joins the body lines without separators and parses the result as a
     * JSON object; a body that is not JSON throws JSONException. The finally blocks close the
     * reader and shut down this client's connection manager, so each call uses a fresh client.
     */
    private org.json.JSONObject executeHttpGet(String requestString) throws Exception {
        HttpGet request = new HttpGet(requestString);

        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);

            BufferedReader in = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            try {
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                Log.d("httpget", sb.toString());
                return new org.json.JSONObject(sb.toString());
            } finally {
                in.close();
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onGetLocation() {
        // A customer load starts only once a location is known; with no location, nothing happens.
        if (mCurrentLocation != null) {
            customersTask = new GetCustomersAsyncTask();
            customersTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running would reach the context that onDetach clears; a cancelled task
        // skips onPostExecute.
        if (customersTask != null)
            customersTask.cancel(true);
    }

    @Override
    protected void onLocationChange(Location location) {
    }

    @Override
    protected void myMarkerClickListener(Marker marker) {
    }

    @Override
    protected void myMarkerInfoWindowClickListener(Marker marker) {
    }

    @Override
    protected void generalMarkerInfoWindowClickListener(ClusterableMarker marker) {
        // Access the data object for the marker
        Customer cus = (Customer) getDataObjectAssociatedWithMarker(marker);
        goToCustomerDetails.goToCustomerDetails(cus);
    }

    @Override
    protected void generalMarkerClickListener(ClusterableMarker marker) {

    }

    /**
     * Loads the customers near the current position. lat and lon are set in doInBackground and
     * read again in onPostExecute; they stay 0 when there is no location. The four bounds are kept
     * in microdegrees as ints: for example 37.5 degrees becomes 37500000. The largest value, 180
     * degrees, is 180000000, which fits in an int.
     */
    private class GetCustomersAsyncTask extends
            AsyncTask<Void, Void, gr.mivilin.databasecommunication.JSONArray> {
        private Customer me;
        Geocoder geoCoder;
        double lat, lon;
        int max_lat, max_lon, min_lat, min_lon;

        private Marker mark;

        @Override
        protected void onPreExecute() {
            String message = getString(R.string.CustomerListProgressDialogMessageRetrieving);
            if (mConfiguration.getFieldService() == 1) {
                message = getString(R.string.ServiceCallListProgressDialogMessageRetrieving);
                Log.d("test", "if field service == 1");
            }

            me = new Customer();
            // Built on the UI thread from the view's context, which requires onViewCreated to have
            // run.
            geoCoder = new Geocoder(view.getContext(), Locale.getDefault());
        }

        @Override
        protected gr.mivilin.databasecommunication.JSONArray doInBackground(Void... params) {
            Log.d("test", "currentLocation = " + mCurrentLocation);
            // With no location, this returns a one-element array whose entry has success false and
            // a description; onPostExecute then stops at the success check.
            if (mCurrentLocation == null) {
                gr.mivilin.databasecommunication.JSONArray arr = new gr.mivilin.databasecommunication.JSONArray();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("success", false);
                    obj.put("description", view.getContext().getString(R.string.CustomerListNoLocation));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                arr.put(obj);
                return arr;
            }

            lat = mCurrentLocation.getLatitude();
            lon = mCurrentLocation.getLongitude();
            // Shares the position with getVenues, which builds its request from cLocation.
            cLocation = mCurrentLocation;

            String slmID = mSessionParams.getCurrentSlm().getSlmid();

            CustomerListActivityCachedObj custListXML = mSessionParams.getCustomerListXML();

            try {
                if (mCurrentLocation != null) {
                    // Asks for at most one address. Its lines are joined with a trailing newline
                    // each, so the lines "A" and "B" give "A\nB\n". Any geocoder failure is
                    // swallowed, and the address stays unset.
                    List<Address> addresses = geoCoder.getFromLocation(
                            lat,
                            lon, 1);

                    String add = "";
                    if (addresses.size() > 0) {
                        for (int j = 0; j <= addresses.get(0).getMaxAddressLineIndex(); j++)
                            add += addresses.get(0).getAddressLine(j) + "\n";
                        me.setAddress(add);
                    }
                }
            } catch (Exception e) {

            }

            // The result is expected to hold, at index 0, an object with a boolean success and a
            // data array of customer rows.
            return DatabaseFunctions.getNearCustomersForMap(custListXML, slmID, lat, lon,
                    mActivityContext, null);
        }

        @Override
        protected void onPostExecute(gr.mivilin.databasecommunication.JSONArray result) {

            Slm slm = mSessionParams.getCurrentSlm();

            Customer mySelf = new Customer();
            // Builds the marker object for the current salesman, placed at the device's own
            // position.
            mySelf.setCustomerName(getString(R.string.CusListMapSLM, slm.getSlmname()));
            mySelf.setCoordsX(String.valueOf(lat));
            mySelf.setCoordsY(String.valueOf(lon));
            mySelf.setIsSlm(true);

            // Seeding all four bounds with the own position keeps that position inside the area
            // the loop widens.
            max_lat = (int) (lat*1e6);
            max_lon = (int) (lon*1e6);
            min_lat = (int) (lat*1e6);
            min_lon = (int) (lon*1e6);

            // Both values are exactly 0 only when doInBackground returned without a location, so
            // the own marker is then skipped.
            if (lat != 0 || lon != 0)
                addMyMarker(lat, lon, "", mySelf);

            // A null result means the failure entry could not be built, or that DatabaseFunctions
            // returned null.
            if (result == null) {
                return;
            }
            JSONObject jsonObject1;

            //Parsing customer's details
            try {
                jsonObject1 = result.getJSONObject(0);
                if (!jsonObject1.getBoolean("success")) {
                    return;
                }


                gr.mivilin.databasecommunication.JSONArray customersArray = jsonObject1
                        .getJSONArray("data");


                if (customersArray != null) {

                    // With no customers and a position of exactly 0,0, the camera moves to a fixed
                    // center at zoom 13 instead of fitting bounds.
                    if (customersArray.length() == 0 && lat == 0 && lon == 0) {
                        LatLng center = new LatLng(
                                37.972842, 23.736279);
                        float zoom = 13;
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, zoom);
                        mMap.moveCamera(update);
                        return;
                    }

                    int len = customersArray.length();

                    //Parsing customers details
                    for (int i = 0; i < len; i++) {
                        JSONObject cusObj = customersArray.getJSONObject(i);
                        Customer customr = setToCustomerObject(cusObj);
                        // Rows without both coordinates get no marker and do not widen the bounds.
                        if(customr.getCoordsX().equals("") || customr.getCoordsY().equals(""))
                            continue;
                        // These locals hide the task's lat and lon fields. The cast truncates
                        // toward zero: "37.9" becomes 37900000.
                        int lat = (int) (Double.valueOf(customr.getCoordsX())*1e6);
                        int lon = (int) (Double.valueOf(customr.getCoordsY())*1e6);

                        max_lat = Math.max(lat, max_lat);
                        max_lon = Math.max(lon, max_lon);
                        min_lat = Math.min(lat, min_lat);
                        min_lon = Math.min(lon, min_lon);

                        addGeneralMarker(Double.valueOf(customr.getCoordsX()), Double.valueOf(customr.getCoordsY()), customr.getCustomerName(), mActivityContext.getString(R.string.CusListMapAddress, customr.getAddress()), customr);
                    }
                    // The padding of 50 is in pixels and keeps the outermost markers away from the
                    // map edges.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(getCameraBounds(), 50);
                    mMap.moveCamera(cu);
                }
            } catch (Exception e) {

            }
        }
    }

}
