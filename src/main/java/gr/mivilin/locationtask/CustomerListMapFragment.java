/*
 * Shows customers from the local database as map markers. onResume builds a query from the list
 * settings cached in the session and asks the host activity to start or restart a loader.
 * onLoadFinished keeps the resulting cursor and posts a runnable that adds markers in batches of
 * up to 50 rows, reposting itself until the cursor runs out. The runnable signals the handler to
 * show the markers and, at the end, to fit the camera to them. Filter calls and location updates
 * rebuild the query and restart the same loader, and tapping a marker's info window opens that
 * customer's details.
 */
package gr.mivilin.locationtask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.Marker;

import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.Models.ClusterableMarker;
import gr.mivilin.actionbarlibrary.core.LoaderCallBacks;
import gr.mivilin.customerlist.CustomerListFragment;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.mapFragments.SiebenSupportMapFragment;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Date;

public class CustomerListMapFragment extends SiebenSupportMapFragment {

    /**
     * Host activity, cast in onAttach; every loader start and restart goes through it.
     */
    private LoaderCallBacks callbackListener;
    /**
     * Init and restart share this id, so a restart replaces the results of the previous query.
     */
    private final static int CUSTOMER_MAP_LOADER = 4;
    /**
     * Set only in onCreateLoader; while it is still null, onResume and filterMap call initLoader
     * instead of restartLoader.
     */
    private SiebenSQLiteCursorLoader loader = null;
    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    private CustomerListFragment.onMapButtonClickListener mMapButtonListener;
    //datamembers
    private String badgeColorDatamember;
    private String markerSubtitleDatamember;
    /**
     * Maps 1-based keys to color strings from R.array.ColorForBadges; with three entries the keys
     * are 1, 2 and 3, and a row value of 0 or 4 finds nothing and keeps red.
     */
    private SparseArray<String> colors;
    //holds the cursor the markers are read from
    private Cursor mCursor;


    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment; message 1
     * shows the markers added so far and message 2 fits the camera, handled in the order sent.
     */
    private Handler mUiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                showClusterableMarkers();
            }
            if (msg.what == 2) {
                animateCameraToBounds();
            }
        }
    };


    /**
     * Example with 120 rows: passes add 50, 50 and 20 rows; the first two end with i at 50 and
     * repost after 50 ms; the third breaks on isAfterLast with i at 20, posts no further pass and
     * sends the camera message.
     */
    private Runnable addMarkersPeriodically = new Runnable() {
        @Override
        public void run() {
            boolean hasExceptionOccureed = false;
            int i = 0;
            try {
                for (; i < 50; i++) {
                    if(mCursor.isAfterLast()) break;
                        // Rows lacking either coordinate get no marker, but the cursor still moves
                        // on below.
                        if (StringUtils.isNotBlank(mCursor.getString(mCursor.getColumnIndex("coordsx")))
                                && StringUtils.isNotBlank(mCursor.getString(mCursor.getColumnIndex("coordsy")))) {
                            //get badge color
                            int badgeBackgroundColor = Color.RED;
                            // getColumnIndex returns -1 when the configured column is not in the
                            // query result, so the badge stays red.
                            if (StringUtils.isNotBlank(badgeColorDatamember) && mCursor.getColumnIndex(badgeColorDatamember) != -1) {
                                int colorKey = mCursor.getInt(mCursor.getColumnIndex(badgeColorDatamember));
                                String colorFromResource = colors.get(colorKey);
                                if (colorFromResource != null) {
                                    // Color.parseColor throws on an unrecognised color string; the
                                    // outer catch then ends the whole pass.
                                    badgeBackgroundColor = Color.parseColor(colorFromResource);
                                }
                            }
                            String markerSubtitle = "";
                            if (StringUtils.isNotBlank(markerSubtitleDatamember) && mCursor.getColumnIndex(markerSubtitleDatamember) != -1) {
                                // A failed subtitle read only blanks the subtitle; other errors in
                                // the row end the pass.
                                try {
                                    markerSubtitle = mCursor.getString(mCursor.getColumnIndex(markerSubtitleDatamember));
                                } catch (Exception ex) {
                                    markerSubtitle = "";
                                    ex.printStackTrace();
                                }
                            }

                            Customer cust = Customer.cursorRowToCustomerObject(mCursor);//get the customer from cursor
                            // parseDouble throws on non-numeric text, which the outer catch turns
                            // into a stopped pass.
                            double coordsx = Double.parseDouble(cust.getCoordsX());
                            double coordsy = Double.parseDouble(cust.getCoordsY());
                            addGeneralMarker(coordsx, coordsy, cust.getCustomerName(), markerSubtitle, cust, badgeBackgroundColor);
                        }
                        // The cursor advances even for skipped rows, so each pass always makes
                        // progress.
                        mCursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasExceptionOccureed = true;
            }


            // after a failed row nothing is shown and no further batch is scheduled
            if (!hasExceptionOccureed) {
                // Sent after each successful pass, so markers appear batch by batch instead of
                // only at the end.
                mUiHandler.obtainMessage(1, 0, 0).sendToTarget();
                // i reaches 50 only when the loop ran to its limit without a break, so rows may
                // remain for another pass.
                if (i == 50) {
                    mUiHandler.postDelayed(addMarkersPeriodically, 50);
                }
            }

            // Checked even after a failed pass; resets the inherited refocus flag once the camera
            // has been asked to fit all markers.
            if (mCursor != null && mCursor.isAfterLast()) {
                mUiHandler.obtainMessage(2, 0, 0).sendToTarget();
                refocus=false;
            }
        }
    };


    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected boolean hasTarget() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflated after super, so this menu's items are added to whatever the base class put in
        // the menu.
        inflater.inflate(R.menu.customer_list_map_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // show_list hands control to the host through the map-button listener; all other items go
        // to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.show_list:
                mMapButtonListener.OnMapButtonClicked();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    public static CustomerListMapFragment newInstance() {
        return new CustomerListMapFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast is not caught, so a host lacking LoaderCallBacks fails with a plain
        // ClassCastException, unlike the listener cast below.
        callbackListener = (LoaderCallBacks) activity;
        // This makes sure that the container activity has implemented
        // the map button interface. If not, it throws an exception
        try {
            mMapButtonListener = (CustomerListFragment.onMapButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CustomerListFragment.onMapButtonClickListener");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        // Runs on every resume, so returning to the map re-queries with the latest cached list
        // settings.
        super.onResume();
        //XML PARSING
        CustomerListActivityCachedObj cachedObj = mSessionParams.getCustomerListXML();
        if (cachedObj != null) {
            ListViewXMLParsing listViewXMLParsing = cachedObj.getListXmlParsing();
            badgeColorDatamember = listViewXMLParsing.getMapBadgeField();
            markerSubtitleDatamember = listViewXMLParsing.getMapMarkerSubtitle();
        }


        //prepare query for the loader initialization
        String cusQuery = createQueryForInitialization();

        // Colors are rebuilt before any loader is started, so they exist when the marker passes
        // read them.
        getColorsForBadges(this.getActivity());
        // Without cached list settings there is no query, so no loader is started.
        if (cusQuery == null) return;

        //Initializing loader.
        //send the query as a bundle
        Bundle bundle = new Bundle();
        if(cusQuery != null) bundle.putString("select", cusQuery);
        if (loader == null) {
            callbackListener.initLoader(CUSTOMER_MAP_LOADER, bundle);
        } else {
            callbackListener.restartLoader(CUSTOMER_MAP_LOADER, bundle);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMapButtonListener = null;
    }

    /**
     * Returns null when nothing is cached, which callers use to skip loading; a null near-me or
     * in-route flag counts as false, and in-route enables date filtering with the cached date.
     */
    private String createQueryForInitialization() {
        CustomerListActivityCachedObj cachedObj = mSessionParams.getCustomerListXML();
        if (cachedObj == null) return null;
        boolean sortByNearMe = cachedObj.isNearMeChecked() != null ? (cachedObj.isNearMeChecked() ? true : false) : false;
        boolean sortByDate = false;
        Date dateSelected = null;
        if (cachedObj.isInRouteChecked() != null ? (cachedObj.isInRouteChecked() ? true : false) : false) {
            sortByDate = true;
            dateSelected = cachedObj.getDateSelected();
        }
        return createCustomerListQuery(sortByNearMe, sortByDate, dateSelected, cachedObj.getOldCustomerListSearchKeyword());
    }

    /**
     * Reads the query from the "select" key of args, so args must not be null; builds a cursor
     * loader over the local database of the current session's slm id and keeps it in loader.
     */
    public Loader<DbResult> onCreateLoader(Bundle args) {
        String cusQuery = args.getString("select");
        LocalDbManager dbManager = new LocalDbManager(getActivity(), mSessionParams.getCurrentSlm().getSlmid());
        return loader = new SiebenSQLiteCursorLoader(getActivity(), dbManager.getDbHelper(), cusQuery,
                null, new CoreDatabaseProperties(getActivity().getApplicationContext()));
    }

    public void onLoadFinished(Loader<DbResult> dbResultLoader, Cursor data) {
        // Clearing first removes markers from earlier results. With an empty cursor, moveToFirst
        // leaves isAfterLast true, so the first pass adds nothing and sends both messages.
        clearMap();
        mCursor = data;
        mCursor.moveToFirst();
        mUiHandler.post(addMarkersPeriodically);
    }

    public void onLoaderReset(Loader<DbResult> dbResultLoader) {
        // A pass that is already queued then throws inside its try; the exception is caught and no
        // further pass is scheduled.
        mCursor = null;
        clearMap();
    }


    @Override
    protected void onTargetDoneButtonClick() {

    }

    @Override
    protected void generalMarkerClickListener(ClusterableMarker clusterableMarker) {

    }

    @Override
    protected void generalMarkerInfoWindowClickListener(ClusterableMarker clusterableMarker) {
        // Markers added by this fragment carry the Customer passed to addGeneralMarker, which this
        // cast relies on.
        Object objAssociatedWithMarker = getDataObjectAssociatedWithMarker(clusterableMarker);
        goToCustomerDetails((Customer)objAssociatedWithMarker);
    }

    @Override
    protected void myMarkerClickListener(Marker marker) {

    }

    @Override
    protected void myMarkerInfoWindowClickListener(Marker marker) {

    }

    @Override
    protected void onGetLocation() {
        // Reloads once a location is available, so a near-me query can use it.
        loadCustomers();
    }


    @Override
    protected void onLocationChange(Location location) {
        // Reloads only when near-me is on, because otherwise the query uses fixed coordinates and
        // would not change.
        if (location == null) return;
        CustomerListActivityCachedObj cachedObj = mSessionParams.getCustomerListXML();
        if (cachedObj == null) return;
        boolean sortByNearMe = cachedObj.isNearMeChecked() != null ? (cachedObj.isNearMeChecked() ? true : false) : false;
        if (sortByNearMe) {
            loadCustomers();
        }
    }

    private void loadCustomers() {
        //SORTING THE LIST
        String cusQuery = createQueryForInitialization();
        if (cusQuery == null) return;
        Bundle bundle = new Bundle();
        if(cusQuery != null) bundle.putString("select", cusQuery);
        // Always restarts the loader; unlike onResume, it never calls initLoader.
        callbackListener.restartLoader(CUSTOMER_MAP_LOADER, bundle);
    }


    private void goToCustomerDetails(Customer customer) {
        Intent intent = new Intent(getActivity(),CustomerDetailsActivity.class);
        intent.putExtra("cusid", customer.getCusid());//sent the id of the selected customer.
        intent.putExtra("cusname", customer.getCustomerName());
        intent.putExtra("alreadyVisited", customer.getIsVisitedOnce());
        // The customer is also stored in the session params before the details screen starts.
        mSessionParams.setCurrentCus(customer);
        startActivity(intent);
    }


    private void getColorsForBadges(Context context) {
        colors = new SparseArray<>();
        String[] colorsFromResource = context.getResources().getStringArray(R.array.ColorForBadges);
        for (int i = 0; i < colorsFromResource.length; i++) {
            // Keys start at 1, so array index 0 is stored under key 1.
            colors.put(i + 1, colorsFromResource[i]);
        }
    }

    //FILTERING FUNCTIONS :
    public void filterMap(boolean nearMeBln, boolean dateBln, Date date, String customerName) {
        // Builds the query from the arguments rather than from cached settings; nothing is loaded
        // when the query is null.
        String cusQuery = createCustomerListQuery(nearMeBln, dateBln, date, customerName);

        Bundle bundle = new Bundle();
        if (cusQuery != null) {
            bundle.putString("select", cusQuery);

            if(loader == null){
                callbackListener.initLoader(CUSTOMER_MAP_LOADER, bundle);
            }
            else {
                callbackListener.restartLoader(CUSTOMER_MAP_LOADER, bundle);
            }
        }
    }

    private String createCustomerListQuery(boolean nearMeBln, boolean datePickerBln, Date date, String customerName) {


        // Requires cached list settings in the session, because getCustomerListXML() is
        // dereferenced directly.
        ListViewXMLParsing listViewXMLParsing = mSessionParams.getCustomerListXML().getListXmlParsing();
        double lat;
        double lng;
        // CASE 1 = ΠΑΝΤΑ ΔΙΑΛΕΓΜΕΝΟ ΤΟ ΚΟΥΜΠΙ NEAR_ME//
        if (nearMeBln) {
            // If near-me is requested but no location is known yet, the query is built without
            // near-me, using 0, 0.
            if (mCurrentLocation == null) {
                nearMeBln = false;
                lat = 0;
                lng = 0;
            } else {
                nearMeBln = true;
                lat = mCurrentLocation.getLatitude();
                lng = mCurrentLocation.getLongitude();
            }
        } else {
            // default position when near me is off
            lat = 37.9747944;
            lng = 23.7354797;
        }

        // The near-me flag and coordinates are passed together with the settings and filters;
        // mActivityContext comes from the base class.
        return DatabaseFunctions.getCustomersQuery(listViewXMLParsing, datePickerBln, nearMeBln,
                lat, lng, date, customerName, mActivityContext);

    }
}
