package gr.mivilin.customerlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.google.android.gms.common.ConnectionResult;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.actionbarlibrary.core.LoaderCallBacks;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.errormanager.dialogtypes.AlertInfoDialogBuilder;
import gr.mivilin.extras.OnItemClickListenerWrapper;
import gr.mivilin.locationTracking.EasyLocationManager;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.DraftInvoicesManager;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditCacheObj;
import gr.mivilin.merchandize.newcustomer.NewCustomer;
import gr.mivilin.merchandizeAdapters.CustomerListColumnCursorAdapter;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.scripting.CustomerListScripting;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Date;

import org.json.JSONException;

public class CustomerListFragment extends AbstractListFragment {

	/**
	 * The same loader id is used for every init and restart, so each new query replaces the
	 * previous one.
	 */
	private static final int CUSTOMER_LIST_LOADER = 2;

	private CustomerListColumnCursorAdapter adapter;

	private ListViewXMLParsing xml;

	private LoaderCallBacks callbackListener;
	/**
	 * Parcelable object to store the listview's instance state
	 */
	private Parcelable mListviewState;
	/**
	 * Constant String Representation, for the state of the list view
	 */
	private final String customerListViewState = "customerListViewState";
	/**
	 * The last query sent to the loader. It is saved across recreation and reused to requery after
	 * returning from details.
	 */
	private String mLastExecutedSelect = null;
	/**
	 * The current date selected
	 */
	private Date currentDate;

	private SiebenSQLiteCursorLoader loader = null;

	/**
	 * Object responsible for the communication of the fragment, with the caller acitivity of the fragment,
	 * when a map button of the activity is pressed
	 */
	private onMapButtonClickListener mMapButtonListener;
    private locationRetrievingAnimationCallbacks mLocationNotFoundIndicatorCallbacks;

	// Filters
	/**
	 * The information from the last time the selection filter was used
	 */
	private String mCurFilter;
	/**
	 * Boolean which defines if the list will show only customers are in an equal distance from the current location
	 */
	private boolean showNearCustomers = true;
	/**
	 * Boolean which defines if the list will show only customers that are included in today's route
	 */
	private boolean showInRoute = true;

    private boolean validRes = true;

	private Intent showCustomersDetails;

    private static boolean watermarkIsVisible;

    private EasyLocationManager locationManager;

    private ListView listview;

	private Context applicationContext;

	private final Configuration mConfiguration;
	private final ISessionParams mSessionParams;


	public CustomerListFragment()
	{
        this.mConfiguration = Configuration.newInstance();
        // Configuration and session params are fixed for the fragment's lifetime. The session
        // holds the cached list XML, the filter state and the current customer.
        this.mSessionParams = SessionParamsProvider.provide();
	}

    /**
     * Forces the start of location tracking
     */
    private void startLocationTracking()
    {
        // Created in onCreate, started in onStart and stopped in onStop, so it is active only
        // while the fragment is started.
        this.locationManager = new EasyLocationManager(true);
    }
	/*
	 * CONTAINER ACTIVITY SHOULD ALWAYS USE THIS METHOD TO ADD FRAGMENT TO ITS
	 * LAYOUT
	 */
	public static Fragment newInstance()
	{
		CustomerListFragment f = new CustomerListFragment();
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the list view instance state, if the list variable is assigned . Usually it is not
		// assigned if the view is not creates, but the erase has not been completed.
		if(this.listview != null) {
            outState.putParcelable(this.customerListViewState, this.listview.onSaveInstanceState());
            outState.putString("mLastExecutedSelect", this.mLastExecutedSelect);
        }
		super.onSaveInstanceState(outState);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.startLocationTracking();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.customer_list_fragment_layout, container, false);
	}

	@Override
	public void onResume() {
		//Reparsing XML if cached should be ignored
		if(this.mSessionParams.getCustomerListXML() == null ||
				mSessionParams.getCustomerListXML().getListXmlParsing() == null) {
            //Cached obj does not exists, or list xml is null.
            //So need to Parse the list XML again
            try {
                if (CustomerListFragment.watermarkIsVisible) {
                    Toast.makeText(this.getActivity(),
                                    this.getString(R.string.CustomerListNoXmlValidationToast), Toast.LENGTH_SHORT).
                            show();
                }

                // Parsing fills the session cache that the next statement reads the list XML from.
                ListViewXMLParsing.parseXMLForListView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.xml = this.mSessionParams.getCustomerListXML().getListXmlParsing();

        // The create/edit cache object must exist before the edit XML for existing customers is
        // set on it.
        setCustomerCreateOrEditCacheObj();
        CustomerCreateOrEditCacheObj.setEditXMLforExistingCustomer(this.applicationContext);
		super.onResume();
	}

    /**
     * Auxiliary onStart method called, when the underlying activity is scheduled to be started
     */
    @Override
    public void onStart() {
        this.enableLocationManager();
        // Called from onStart because it may show a dialog.
        this.checkForAsDraftFromReportCrash();

        super.onStart();
    }

    /**
     * Auxiliary Method used to enable the location manager.
     */
    private void enableLocationManager()
    {
        this.locationManager.onStart(this.applicationContext, new EasyLocationManager.LocationManagerInterface() {
            @Override
            public void onSuccess(Bundle connectionHint) {
                // With near-me on, the retrieving indicator is shown on connection until the first
                // location produces a query.
                if(showNearCustomers)
                    showLocationRetrievingIndicator();
            }

            @Override
            public void onError(EasyLocationManager.ErrorCode errorCode, ConnectionResult connectionResult) {

            }

            @Override
            public void onLocationChanged(Location newLocation) {
                // Location changes matter only for the near-me filter.
                if(showNearCustomers)
                {
                    Bundle extras = new Bundle();

                    String newQuery = createCustomerListQueryIfNeeded();
                    if(newQuery != null) {
						extras.putString("select", newQuery);
                        callbackListener.restartLoader(CUSTOMER_LIST_LOADER, extras);
					}
                }
            }
        });
    }

    /**
     * Checks if there is any draft invoice as a result of crash of the report sending procedure.
     * If yes, a dialog lets the user go to the statistics screen or back to the dashboard.
     * This should be called by the onStart method of the fragment, because of the creation of the dialog to
     * show.
     */
    private void checkForAsDraftFromReportCrash()
    {
        boolean needToGoToInvoicesList = false;
        // A JSON failure is treated as no draft invoice.
        try {
            needToGoToInvoicesList = DraftInvoicesManager.draftInvoiceWithClosedVisitExists(this.getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(needToGoToInvoicesList == true) {
            AlertDialog.Builder notificationDialog = new AlertInfoDialogBuilder().build(this.getActivity());
            // Not cancelable, so the user has to choose statistics or dashboard.
            notificationDialog.setCancelable(false);
            notificationDialog.setTitle(R.string.WarningDialogTitle);
            notificationDialog.setMessage(getActivity().getString(R.string.DraftInvoicesFromReport));

            notificationDialog.setPositiveButton(getActivity().getString(R.string.OKAlertBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NavigationUtils.goToStatistics(getActivity(), mConfiguration.getReportIdToOpen());
                    dialog.dismiss();
                }
            });
            notificationDialog.setNegativeButton(getActivity().getString(R.string.CancelAlertBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NavigationUtils.goToDashboard(CustomerListFragment.this.getActivity());
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = notificationDialog.create();
            dialog.show();

        }
    }

    @Override
    public void onStop()
    {
        this.locationManager.onStop();
        super.onStop();
    }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement LoaderCallBacks, onMapButtonClickListener and
		// locationRetrievingAnimationCallbacks. If it does not, attaching throws
		// ClassCastException.
		callbackListener = (LoaderCallBacks) activity;
		// The application context is kept because it outlives the activity. The location manager
		// and the query builder use it.
		this.applicationContext = activity.getApplicationContext();

        // Register map button events Listener
        if (activity instanceof onMapButtonClickListener)
            this.mMapButtonListener = (onMapButtonClickListener) activity;
        else
            throw new ClassCastException(activity.toString() + " must implement CustomerListFragment.onMapButtonClickListener");

        if (activity instanceof locationRetrievingAnimationCallbacks)
            this.mLocationNotFoundIndicatorCallbacks = (locationRetrievingAnimationCallbacks) activity;
        else
            throw new ClassCastException(activity.toString() + " must implement CustomerListFragment.locationRetrievingAnimationCallbacks");
	}

	private void prepareAdapter(Activity activity) {
		// One view slot is added for customerListRowPhoto beyond the XML rows. getNumberOfRowItems
		// must equal the total row count across all columns. For example, columns with 3 and 2
		// rows give 6 slots: indices 0-4 are filled by the loops and index 5 holds the photo.
		int numberOfItemViews = this.xml.getNumberOfRowItems() + 1; // Including customerListRowPhoto

		int[] viewIds = new int[numberOfItemViews];
		String[] fromHistogram;

		int count = 0;
		for (int i = 0; i < this.xml.getColumns().size(); i++){

			int numberOfRows = this.xml.getColumns().valueAt(i).getRows().size();

			for (int j = 0; j < numberOfRows; j++) {
				viewIds[count] = CustomerListColumnCursorAdapter.getViewId(j, i);
				count += 1;
			}
		}
		fromHistogram = this.xml.getRowsDatamembersInArray();

		// Adding the _id field for cursor
		String[] temp = fromHistogram;
		// _id is appended as the last "from" column, so it lines up with the last view id (the
		// photo slot). The adapter therefore binds the photo view to _id.
		fromHistogram = new String[temp.length + 1];
		System.arraycopy(temp, 0, fromHistogram, 0, temp.length);
		fromHistogram[fromHistogram.length - 1] = "_id";

		// Adding the photo field for cursor
		viewIds[numberOfItemViews - 1] = CustomerListColumnCursorAdapter.getViewId(-1, 99);

        this.adapter = new CustomerListColumnCursorAdapter(activity,
                R.layout.customer_list_row_item,
                null,
                fromHistogram,
                viewIds, this.xml.getColumns(), this.xml.getColumnWidths());

	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
		this.callbackListener = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		///
		// Parsing list xml if needed
		///
        //Reparsing XML if cached should be ignored
        if(this.mSessionParams.getCustomerListXML() == null ||
                mSessionParams.getCustomerListXML().getListXmlParsing() == null) {
            //Cached obj does not exists, or list xml is null.
            //So need to Parse the list XML again
            try {
                if (CustomerListFragment.watermarkIsVisible) {
                    Toast.makeText(this.getActivity(),
                            this.getString(R.string.CustomerListNoXmlValidationToast), Toast.LENGTH_SHORT).
                            show();
                }

                ListViewXMLParsing.parseXMLForListView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.xml = this.mSessionParams.getCustomerListXML().getListXmlParsing();

        setCustomerCreateOrEditCacheObj();
        CustomerCreateOrEditCacheObj.setEditXMLforExistingCustomer(this.applicationContext);

		prepareAdapter(this.getActivity());
		this.listview = (ListView) this.getView().findViewById(android.R.id.list);
		this.listview.setAdapter(this.adapter);

		// Register an OnItemClickListeners, so that listener methods can be notified when an item in the
		// listView has been clicked
		getListView().setOnItemClickListener(new OnItemClickListenerWrapper(getListView().getOnItemClickListener()));

		createFiltersForInitialization();

		// After recreation, the last executed select is rerun instead of rebuilding the query. The
		// list then shows the same results without waiting for a new location. If no select had
		// run yet, no loader is started here.
		if (savedInstanceState != null) {
			// Grab ListView state
			this.mListviewState = savedInstanceState.getParcelable(this.customerListViewState);
			//Get the last executed select from the savedInstanceState Bundle
			this.mLastExecutedSelect = savedInstanceState.getString("mLastExecutedSelect");
			Bundle extras = new Bundle();
			if(this.mLastExecutedSelect != null) {
				extras.putString("select", this.mLastExecutedSelect);
				this.callbackListener.restartLoader(CUSTOMER_LIST_LOADER, extras);
			} else {
				// No load will restore the saved position, so location changes must build a query
				this.mListviewState = null;
			}
		} else {
            //First onViewCreated, after constructor
			this.mLastExecutedSelect = this.createCustomerListQuery();
			if(this.loader == null) { //Just in case. This is first pass
				Bundle extras = new Bundle();
				if(this.mLastExecutedSelect != null) {
					extras.putString("select", this.mLastExecutedSelect);
					this.callbackListener.initLoader(CUSTOMER_LIST_LOADER, extras);
				}
			}
		}
	}

	/**
	 * Creates filters to initialize checkbox from the stored cache object
	 * that contains the customer list xml settings
	 */
	private void createFiltersForInitialization()
	{
		CustomerListActivityCachedObj mCacheObject = this.mSessionParams.getCustomerListXML();

		// Without a cached object, the field defaults (both filters on) are kept.
		if(mCacheObject == null)
		{
			return;
		}

		// A null cached flag is treated as unchecked. When not in route, currentDate keeps its
		// previous value.
		if(mCacheObject.isNearMeChecked() != null && mCacheObject.isNearMeChecked() == true)
		{
			this.showNearCustomers = true;
		}
		else
		{
			this.showNearCustomers = false;
		}

		if(mCacheObject.isInRouteChecked() != null && mCacheObject.isInRouteChecked() == true)
		{
			// The route date is taken from the cache only when the in-route filter is checked.
			this.currentDate = mCacheObject.getDateSelected();
			this.showInRoute = true;
		}
		else
		{
			this.showInRoute = false;
		}

	}

	public void selectCustomer(LinearLayout item) {
		Customer currentCustomerObj = ((Customer) item.getTag());
		this.openCustomerDetails(currentCustomerObj);
	}

	/**
	 * Create new intent with the selected customer to open CustomerDetailsActivity
	 * @param currentCustomerObj
	 */
	private void openCustomerDetails(Customer currentCustomerObj)
	{
		this.showCustomersDetails = new Intent(this.getActivity(),CustomerDetailsActivity.class);

		this.showCustomersDetails.putExtra("cusid", currentCustomerObj.getCusid());
		this.showCustomersDetails.putExtra("leeid", currentCustomerObj.getLeeid());
		this.showCustomersDetails.putExtra("cusname",currentCustomerObj.getCustomerName());
		this.showCustomersDetails.putExtra("adriddest",currentCustomerObj.getAdriddest());

		this.showCustomersDetails.putExtra("isOldCustomer", true);

		mSessionParams.setCurrentCus(currentCustomerObj);

		CustomerListActivityCachedObj mCacheObject = this.mSessionParams.getCustomerListXML();
		//Parsing customer near me bool from cache object
		this.showNearCustomers = mCacheObject.isNearMeChecked() != null && mCacheObject.isNearMeChecked();

		// The configuration value is 1 when near-me is checked and 2 when unchecked. It is -1 when
		// the cached filter state is null, and in that case the intent extra defaults to false.
		if(mCacheObject.isNearMeChecked() != null)
		{
			if(this.showNearCustomers == true) //Showing customers near me
			{
				this.mConfiguration.setShowNearCustomers(1);
			}
			else
			{
				this.mConfiguration.setShowNearCustomers(2);
			}

			this.showCustomersDetails.putExtra("isCustomerNearMe", this.showNearCustomers);
		}
		else
		{
			this.mConfiguration.setShowNearCustomers(-1);
			this.showCustomersDetails.putExtra("isCustomerNearMe",false);
		}

		// Request code 301 must match the check in onActivityResult, which reruns the list query
		// when details finish with RESULT_OK.
		this.startActivityForResult(this.showCustomersDetails, 301);
	}

	public Loader<DbResult> onCreateLoader(Bundle args) {
		// The select travels in the loader args under the key "select". Every init and restart
		// call uses that key.
		this.mLastExecutedSelect = args.getString("select");
		this.loader = new SiebenSQLiteCursorLoader(getActivity(),
				new LocalDbManager(getActivity(), this.mSessionParams.getCurrentSlm().getSlmid()).getDbHelper(),
				this.mLastExecutedSelect, null, new CoreDatabaseProperties(this.getActivity().getApplicationContext()));

		return this.loader;
	}

	public void onLoadFinished(Loader<DbResult> loader, Cursor data) {
		// This field is set here when the loader was not created through onCreateLoader on this
		// instance.
		if(this.loader == null) {
			this.loader = (SiebenSQLiteCursorLoader) loader;
		}
		// The saved scroll position is applied once and then cleared. This keeps later requeries
		// from jumping back to it and re-enables createCustomerListQueryIfNeeded.
		if(this.mListviewState != null) {
			//Restoring state of the listview (position) to delete caused by requery
			this.listview.onRestoreInstanceState(this.mListviewState);
			//Cleaning state
			this.mListviewState = null;
		}
		// The cursor is wrapped before it is handed to the adapter. A reset swaps in null.
		this.adapter.swapCursor(new CursorCaseInsensitiveWrapper(data));

		//Getting dashboardId of the first that has one, and putting in the session global static field
		this.getDashboardIdFromCursor(data);

		//Call customer details if needed
		String currentCustomerVisitID = DatabaseFunctions.getCurrentVisitCustomerId(this.mSessionParams.getCurrentSlm().getSlmid());
		Customer storedCustomer = this.mSessionParams.getCurrentCus();
		// Reopens the details screen automatically when the stored customer has the currently open
		// visit. Customers still being created (NewCustomer) are excluded.
		boolean callCustomerDetails = currentCustomerVisitID != null && !currentCustomerVisitID.isEmpty() && storedCustomer != null &&
										storedCustomer.getCusid().equals(currentCustomerVisitID) && !(storedCustomer instanceof NewCustomer);
		if(callCustomerDetails)
        {
			this.openCustomerDetails(storedCustomer);
        }
	}

	public void onLoaderReset(Loader<DbResult> loader) {
		if(this.adapter != null) {
			this.adapter.swapCursor(null);
		}
	}

	/**
	 * Stores the new filters and then requeries. If no query can be built (near-me with no
	 * location yet), the loader is not restarted and the indicator stays shown.
	 */
	public void filterList(boolean showCustomersNearMe,boolean showInRoute, Date date, String queryFilter)
	{
		//Adding filters to corresponding fields
		this.showNearCustomers = showCustomersNearMe;
		this.showInRoute = showInRoute;
		this.currentDate = date;
		this.mCurFilter = queryFilter;

		//Creating query
		String select = this.createCustomerListQuery();

		Bundle extras = new Bundle();
		if(select != null) {
			extras.putString("select", select);
			this.callbackListener.restartLoader(CUSTOMER_LIST_LOADER, extras);
		}
	}

	private String createCustomerListQueryIfNeeded() {
    	// Returns null while a saved list position is still waiting to be restored, so location
    	// updates cannot restart the loader and lose that position. Once onLoadFinished has
    	// applied and cleared mListviewState, every location change builds a new query again.
    	return this.mListviewState == null? this.createCustomerListQuery() : null;
	}

	private String createCustomerListQuery() {
		//First re-parse the xml to be up to date
		this.xml = this.mSessionParams.getCustomerListXML().getListXmlParsing();

		double currentLatitude;
		double currentLongitude;

		// The indicator is hidden first so that it stays visible only when a location is required
		// and not yet known.
		this.hideLocationRetrievingIndicator();
		if(this.showNearCustomers)
		{
			Location currentLocation = this.locationManager.getCurrentLocation();
			if(currentLocation != null) {
				currentLatitude = currentLocation.getLatitude();
				currentLongitude = currentLocation.getLongitude();
			}
            else {
                // A null return means no query can be built yet. Every caller then skips starting
                // the loader, and the next onLocationChanged tries again.
                this.showLocationRetrievingIndicator();
				return null;
			}
		}
		else
		{
			// When the near-me filter is off, these fixed coordinates are passed so the query
			// builder always gets a latitude and longitude. The location manager is not consulted
			// on this path.
			currentLatitude = 37.9747944;
			currentLongitude = 23.7354797;
		}

		return DatabaseFunctions.getCustomersQuery(this.xml, this.showInRoute, this.showNearCustomers , currentLatitude,
				currentLongitude, this.currentDate, this.mCurFilter, this.applicationContext);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.customer_list_menu,menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		switch(item.getItemId()) {
			case R.id.show_map:
				this.mMapButtonListener.OnMapButtonClicked();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Interface for this fragment to communicate with the underlying activity
	 * when the user click on the "map" button
	 */
	public interface onMapButtonClickListener {
		/**
		 * Method called by the underlying activity when the button "map" is clicked
		 */
		void OnMapButtonClicked();
	}

	/**
	 * CustomerCreateOrEditCacheObj is needed for the separation of the Logic
	 * between Edit and Create XML mode. If not exist Create it.
	 * <p>
	 * Returns : void
	 * <p>
	 */
	private void setCustomerCreateOrEditCacheObj() {
		if(this.mSessionParams.getCustomerCreateOrEditXML() == null)
		{
			CustomerCreateOrEditCacheObj newCachedobj = new CustomerCreateOrEditCacheObj();
			this.mSessionParams.setCustomerCreateOrEditXML(newCachedobj);
		}
	}

	private void getDashboardIdFromCursor(Cursor cursor) {
		if(cursor == null) {
			return;
		}

		// The dashboard id is looked up only while the session value is still -1. The first row
		// whose dashboardId is not -1 wins. If every row has -1, 0 is stored, which stops any
		// later search in this session.
		if( this.mSessionParams.getCusDashboardId() == -1 && cursor.getColumnIndex("dashboardId") != -1 ) {
			int cusDashboardId = 0;
			if (cursor.moveToFirst()) do {
				if(cursor.getInt(cursor.getColumnIndex("dashboardId")) != -1) {
					cusDashboardId = cursor.getInt(cursor.getColumnIndex("dashboardId"));
					break;
				}
			} while(cursor.moveToNext());

			// Rewinds the cursor because the adapter shares it and expects to start from the first
			// row.
			cursor.moveToFirst();

			this.mSessionParams.setCusDashboardId(cusDashboardId);
		}
	}

	@Override
	public void onListItemClick(ListView listView, final View v, final int position, long id) {
		super.onListItemClick(listView, v, position, id);

		Customer customerObjectOfSelectedListViewRow = null;


		// Walks the cursor from the first row to the clicked position to build that row's
		// Customer. The cursor is left positioned on that row. A row that fails to convert is
		// skipped, and the walk continues.
		Cursor cursor = this.adapter.getCursor();
		cursor.moveToFirst();

		while(!cursor.isAfterLast()) {
			try {
				if (cursor.getPosition() == position) {
					customerObjectOfSelectedListViewRow = Customer.cursorRowToCustomerObject(cursor);
					break;
				}
			} 	catch(Exception ex) {
				ex.printStackTrace();
			}
			cursor.moveToNext();
		}

		// The Customer is stored as the row view's tag. selectCustomer reads it back from the same
		// tag.
		v.setTag(customerObjectOfSelectedListViewRow);

		CustomerListScripting mScripting = new CustomerListScripting(this.getActivity(), customerObjectOfSelectedListViewRow.getCusid());
		mScripting.setJavaMethodParameters(v);
		// The script runs before selection and receives the row view as its parameter.
		mScripting.executeScript(CustomerListScripting.ScriptingEnum.BEFORE_CUSTOMER_SELECTION,this);
	}

    //#region Location retrieving indicator
    /**
     * Interface for this fragment to communicate with the underlying activity for the location retrieving
     * progress. When this screen wants reload the customer list it will stop to show the list view on
     * screen and will start the location retrieving animation
     */
    public interface locationRetrievingAnimationCallbacks
    {
        /**
         * Method called whenever the location retrieving indicator changes its visibility state
         * @param visibility the new visibility state
         */
        void onVisibilityChange(boolean visibility);
    }

    /**
     * Auxiliary method used to show the location retrieving indicator and hide the list view
     */
    private void showLocationRetrievingIndicator()
	{
        this.hideListview();
        this.startLocationRetrievingAnimation();

        this.mLocationNotFoundIndicatorCallbacks.onVisibilityChange(true);
	}

    /**
     * Auxiliary method used to hide the location retrieving indicator and show the list view
     */
    private void hideLocationRetrievingIndicator()
	{
        this.stopLocationRetrievingAnimation();
        this.showListView();

        this.mLocationNotFoundIndicatorCallbacks.onVisibilityChange(false);
	}

    /**
     * Auxiliary method used to show the list view
     */
    private void showListView()
	{
        this.getListView().setVisibility(View.VISIBLE);
	}
    /**
     * Auxiliary method used to hide the list view
     */
    private void hideListview()
	{
        this.getListView().setVisibility(View.GONE);
	}
    /**
     * Auxiliary method used to start the location retrieving animation
     */
    private void startLocationRetrievingAnimation()
    {
        //Initializing the location retrieving animation
        this.getView().findViewById(R.id.customerListRetrievingLocation).setVisibility(View.VISIBLE);
        // The frame animation drawable is set as a background before it is started. Stopping the
        // animation only hides its container.
        ImageView img = (ImageView) this.getView().findViewById(R.id.ivCustomerListRetrievingLocation);
        img.setBackgroundResource(R.drawable.customer_list_retrieving_location);

        AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();

        frameAnimation.start();
    }
    /**
     * Auxiliary method used to stop the location retrieving animation
     */
    private void stopLocationRetrievingAnimation()
	{
        this.getView().findViewById(R.id.customerListRetrievingLocation).setVisibility(View.GONE);
	}
    //#endregion Location retrieving indicator

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reruns the last executed select, not a newly built one, so the current filters and
        // location snapshot are kept.
        if ((requestCode == 301) && (resultCode == Activity.RESULT_OK)) {
            //Start requery
            Bundle extras = new Bundle();
            if(this.mLastExecutedSelect != null) {
                extras.putString("select", this.mLastExecutedSelect);
                this.callbackListener.restartLoader(CUSTOMER_LIST_LOADER, extras);
            }
        }
    }

}
