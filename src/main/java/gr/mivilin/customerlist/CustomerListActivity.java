package gr.mivilin.customerlist;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.android.datetimepicker.date.DatePickerDialog;
import com.example.android.common.view.SlidingTabLayout;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.LoaderCallBacks;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.dialogfragments.ChooseTypeOfNewCustomer;
import gr.mivilin.extras.MapUtilities;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.locationtask.CustomerListMapFragment;
import gr.mivilin.managers.TapTarget.TapTargetManager;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditActivity;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditCacheObj;
import gr.mivilin.merchandizeAdapters.CustomerListViewPagerAdapter;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Calendar;
import java.util.Date;

/**
 * This hosts the customer list pager and the filters fragment. It routes loader callbacks and
 * filter changes to the fragment currently on each page.
 */
public class CustomerListActivity extends AbstractCheckIfCrashedActivity
        implements LoaderManager.LoaderCallbacks<DbResult>, DatePickerDialog.OnDateSetListener, LoaderCallBacks, CustomerListFilters.onDateButtonClickListener, CustomerListFilters.onFilterValueChange, CustomerListFilters.onInstantiate, CustomerListFragment.locationRetrievingAnimationCallbacks, CustomerListFragment.onMapButtonClickListener, ChooseTypeOfNewCustomer.OnDialogItemClickListener {

    // Loader ids
    private static final int NEW_CUSTOMER_LIST_LOADER = 1;
    private static final int CUSTOMER_LIST_LOADER = 2;
    /**
     * This is public so code outside this class can refer to the new-customer-type loader id.
     */
    public static final int TYPES_OF_NEW_CUSTOMERS = 3;
    /**
     * Loader ids must stay distinct, because callbacks are dispatched on them.
     */
    private static final int CUSTOMER_MAP_LOADER = 4;


    private CustomerListViewPagerAdapter adapter;

    private ViewPager pager;
    private boolean goToSynchronization;

    // Variables that regulate the expansion of child fragments (here filters).
    int mHeight = 0;
    /**
     * This is only the starting state. After onCreate, adapter.isMapDisplayed() is what the code
     * checks.
     */
    private boolean isMapVisible = false;
    private boolean isLocationRetrievingIndicatorVisible = false;

    private int filtersHeight = 0;
    private boolean isActivitySizeIncreased = false;
    private static final String DATEPICKER_TAG = "fragment_datepicker";
    /**
     * Keeps the state of the configuration.
     */
    private final Configuration mConfiguration = Configuration.newInstance();
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the soft keyboard hidden.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (savedInstanceState != null) {
            // A restored true flag blocks a second navigation to synchronization at 157.
            this.goToSynchronization = savedInstanceState.getBoolean("Synchronization");
            // The date picker lives in the platform fragment manager and is restored with the
            // activity. This rebinds its date callback to the new instance.
            retainListenerForDatePickerDialog();

            // Retains values used in data querying between Old & New Customer List
            restoreCachedValues(
                    savedInstanceState.getString("oldListSearchKeyword", ""),
                    savedInstanceState.getString("newListSearchKeyword", "")
            );

        }

        setCustomerCreateOrEditCacheObj();

        // Get if map was visible in last visit
        CustomerListActivityCachedObj customerListActivityCachedObj = mSessionParams.getCustomerListXML();
        // This is the value stored by onDestroy on the previous visit. With no cached object, the
        // list view is the default.
        if (customerListActivityCachedObj != null) this.isMapVisible = customerListActivityCachedObj.isMapVisible();

        setContentView(R.layout.customer_list_activity_layout);

        // Set the title to Customer list
        setTitle(getResources().getText(R.string.CustomerListScreenLabel));

        SlidingTabLayout mSlidingTabLayout = findViewById(R.id.sliding_tabs);

        // Check if new customers are allowed, otherwise the tabs are not visible
        if (mConfiguration.getAllowNewCustomer() > 0) {

            String[] tabHeaders = {
                    getResources().getString(R.string.CustomerListOldCustomersTabLabel),
                    getResources().getString(R.string.CustomerListNewCustomers)
            };

            // Create the adapter which is responsible for retrieving the different fragments that will be places inside the view pager.
            adapter = new CustomerListViewPagerAdapter(getSupportFragmentManager(), tabHeaders,findViewById(R.id.pager).getId());
            // The adapter must know the map state before setAdapter, so that the first pages it
            // creates are correct.
            adapter.hasMapDisplayed(isMapVisible);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // Two pages stay resident, so both list fragments remain findable by tag when their
            // loader callbacks arrive.
            pager.setOffscreenPageLimit(2);
            mSlidingTabLayout.setViewPager(pager);
            mSlidingTabLayout.setOnPageChangeListener(mPageChangeListener);
        }else{

            // Configured to handle only 1 tab
            String[] tabHeaders = {
                    getResources().getString(R.string.CustomerListScreenLabel)
            };

            mSlidingTabLayout.setVisibility(View.GONE);

            // Get if FieldService running and set the title of the activity
            if( mConfiguration.getFieldService() == 1)
                setTitle(getResources().getString(R.string.ServiceCallListScreenLabel));
            else
                setTitle(getResources().getString(R.string.CustomerListScreenLabel));

            // Create the adapter which is responsible for retrieving the different fragments that will be places inside the view pager.
            adapter = new CustomerListViewPagerAdapter(getSupportFragmentManager(), tabHeaders,findViewById(R.id.pager).getId());
            adapter.hasMapDisplayed(isMapVisible);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            // The single-tab layout keeps only one page resident.
            pager.setOffscreenPageLimit(1);

        }

        /*
         * Check if map was active in last visit and hide tabs, as only one tab is displayed with the map.
         */
        if (isMapVisible) {
            // With the map shown only one page exists, so the tabs stay hidden even when new
            // customers are allowed.
            mSlidingTabLayout.setVisibility(View.GONE);
        }

        // Go to synchronization if requested by the starting intent
        if (getIntent().hasExtra("Synchronization") && !goToSynchronization) {

            // The assignment stores the flag so onSaveInstanceState persists it. After recreation
            // the restored true skips this navigation.
            if ((goToSynchronization = getIntent().getBooleanExtra("Synchronization", false))) {
                NavigationUtils.goToSynchronizationFromCustomerList(this);
            }

        }

        // Record the height of the pager's parent.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        // Add the filters fragment
        addFiltersFragment();

        // Instantiate tap target manager
        SharedPreferencesManager mPreferenceManager = SharedPreferencesManager.getInstance();

        TapTargetManager tapTargetManager = new TapTargetManager(this, 101, mPreferenceManager);
        tapTargetManager.addTapTargetToSequence(pager, getString(R.string.onboarding_customer_list_title),getString(R.string.onboarding_customer_list_description));

        tapTargetManager.startTapTargetSequence();


    }

    private void addFiltersFragment(){

        // check if fragment is found
        if( getSupportFragmentManager().findFragmentByTag("filters") != null ) return;

        // create instance, if not found
        CustomerListFilters customerListFilters = CustomerListFilters.newInstance();

        // add fragment to back stack
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.filtersContainer, customerListFilters, "filters");
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }


    /**
     * Custom On Page Change listener to add behaviours to Page Change Navigation.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // Position 1 refers to non-registered customers list, which refers to new customers
            mSessionParams.getCustomerListXML().hasFiltersDisabled((position == 1));

            // Current cached keyword is list depended.
            String currentCachedKeyword = position == 0 ? getOldCustomerListCachedKeyword() : position == 1 ? getNewCustomerListCachedKeyword() : "";
            CustomerListFilters customerListFilters = (CustomerListFilters) getSupportFragmentManager().findFragmentByTag("filters");
            customerListFilters.setSearchKeyword(currentCachedKeyword);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            boolean hasNewCustomerListSelected = position == 1;
            CustomerListFilters customerListFilters = (CustomerListFilters) getSupportFragmentManager().findFragmentByTag("filters");

            // Hidden filters have nothing to collapse, so the pager is not moved.
            if (customerListFilters.areFiltersHidden()) return;

            // closeBy converts the scroll offset into the pager's vertical shift while the filters
            // collapse.
            float translationY = customerListFilters.closeBy(positionOffset, hasNewCustomerListSelected);

            // Animate position of view
            pager.setTranslationY(translationY);

            // redraw
            pager.invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            int currentPage = pager.getCurrentItem();

            // Increase Activity size, as filters will be collapsed
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // The parent grows before the pager moves up, so the space vacated by the filters
                // stays covered.
                increaseActivitySize();
            }

            if ((state == ViewPager.SCROLL_STATE_IDLE)) {
                // Once idle, the parent returns to its height and the pager to its resting
                // position.
                decreaseActivitySize();
                pager.setTranslationY(0);
                pager.invalidate();
            }

            /*
             * Hide the filters when settling while the new customers list is the current page.
             */
            if (state == ViewPager.SCROLL_STATE_SETTLING && currentPage == 1) {
                CustomerListFilters customerListFilters = (CustomerListFilters) getSupportFragmentManager().findFragmentByTag("filters");
                customerListFilters.hideFilters();
                pager.setTranslationY(0);
                pager.invalidate();
            }
        }
    };

    /**
     * Layout Listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {

            // Height of the pager's parent view.
            int availableHeight = ( (View) pager.getParent()).getHeight();

            // mHeight starts at 0, so the first layout pass sets it. The listener is removed right
            // after, so later height changes, including those made by increaseActivitySize, never
            // feed back into mHeight.
            if (mHeight < availableHeight) {
                mHeight = availableHeight;
            }

            // Remove listener - listener is called repeatedly.
            pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean("Synchronization", goToSynchronization);
        // onCreate reads map visibility from the session cache, not from this key.
        outState.putBoolean("isMapVisible", adapter.isMapDisplayed() );

        // Keep search keywords for the recreated instance
        outState.putString("oldListSearchKeyword", getOldCustomerListCachedKeyword());
        outState.putString("newListSearchKeyword", getNewCustomerListCachedKeyword());

        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * This method called to create the CustomerCreate Cache Object
     */
    private void setCustomerCreateOrEditCacheObj() {

        // Check if CustomerCreateOrEditCacheObj is not instantiate to instantiate
        if (mSessionParams.getCustomerCreateOrEditXML() == null) {
            // An existing cache object is kept, so only the first visit creates one.
            CustomerCreateOrEditCacheObj customerCreateOrEditCacheObj = new CustomerCreateOrEditCacheObj();
            mSessionParams.setCustomerCreateOrEditXML(customerCreateOrEditCacheObj);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the result comes from the CustomerCreateOrEditActivity and the result is okay
        if (requestCode == 300 && resultCode == RESULT_OK) {

            // Force reload of the new customer list
            Bundle args = new Bundle();
            // restartLoader drops the previous result and queries again with empty args.
            getSupportLoaderManager().restartLoader(NEW_CUSTOMER_LIST_LOADER, args, this);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the dashboard. super is not called, so the back stack entry added
        // with the filters is never popped by the back key.
        NavigationUtils.goToDashboard(this, true);
    }

    /***********************************************************************************************
     * #################################### DP FRAGMENT LISTS ####################################
     **********************************************************************************************/

    /**
     * Shows the fragment that contains the datePickerDialog.
     */
    public void showDatePickerDialogFragment() {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        // create an  instance of the dialog fragment and show it
        DatePickerDialog dialog =
                DatePickerDialog.newInstance(CustomerListActivity.this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The tag and the platform fragment manager must match the lookup in
        // retainListenerForDatePickerDialog.
        dialog.show(getFragmentManager(), DATEPICKER_TAG);
    }

    /*
     * In the case of an orientation change set again the onDateSetListener for the DatePickerDialog.
     */
    private void retainListenerForDatePickerDialog() {
        final DatePickerDialog datePickerDialog =
                (DatePickerDialog) getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
        if (datePickerDialog != null) datePickerDialog.setOnDateSetListener(this);

    }

    /**
     * This method is called when the OnDateButton is clicked.
     */
    @Override
    public void OnDateButtonClicked() {
        showDatePickerDialogFragment();
    }

    @Override
    public Loader<DbResult> onCreateLoader(int id, Bundle args) {

        // Loaders are routed by id and by map state. When the map is shown it occupies position 0,
        // so the map fragment is found under the page-0 tag. Tags come from makeFragmentName(pager
        // id, position).
        if (id == NEW_CUSTOMER_LIST_LOADER && !adapter.isMapDisplayed() ) {

            // Delegate to the new customer list fragment
            NewCustomerListFragmentFinal fragment = (NewCustomerListFragmentFinal) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 1));
            return fragment.onCreateLoader(args);

        } else if (id == CUSTOMER_LIST_LOADER && !adapter.isMapDisplayed() ) {

            // Delegate to the customer list fragment
            CustomerListFragment fragment = (CustomerListFragment) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 0));
            return fragment.onCreateLoader(args);

        } else if(id == CUSTOMER_MAP_LOADER && adapter.isMapDisplayed()) {

            // Handle map loader
            CustomerListMapFragment mapFragment = (CustomerListMapFragment) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 0));
            return mapFragment.onCreateLoader(args);

        } else {

            // Handle Unreachable.
            destroyLoader(id);

            return null;

        }
    }

    @Override
    public void onLoadFinished(Loader<DbResult> loader, DbResult data) {

        // On a database error the result is not forwarded to any fragment; only the message is
        // shown.
        if (data.getErrorOccured()) {
            showErrorWithDBMessage(UtilitiesCore.getErrorFormatedMessage(this, "CustomerListActivity", "onLoadFinished", data.getErrorMessage()));
            return;
        }

        Cursor cur = (Cursor) data.getResult();

        if (loader.getId() == NEW_CUSTOMER_LIST_LOADER && !adapter.isMapDisplayed() ) {
            NewCustomerListFragmentFinal newCustomersFragment = (NewCustomerListFragmentFinal) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 1));
            // A fragment that is not attached yet gets no cursor; the result is dropped.
            if (newCustomersFragment != null) {
                newCustomersFragment.onLoadFinished(loader, cur);
            }
        } else if (loader.getId() == CUSTOMER_LIST_LOADER && !adapter.isMapDisplayed() ) {
            CustomerListFragment customerListFragment = (CustomerListFragment) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 0));
            if (customerListFragment != null) {
                customerListFragment.onLoadFinished(loader, cur);
            }
        }else if(loader.getId() == CUSTOMER_MAP_LOADER && adapter.isMapDisplayed()){

            // Handle map loader

            CustomerListMapFragment mapFragment = (CustomerListMapFragment) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 0));
            if(mapFragment != null){
                mapFragment.onLoadFinished(loader, cur);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<DbResult> loader) {

        if (loader.getId() == NEW_CUSTOMER_LIST_LOADER && !adapter.isMapDisplayed() ) {
            NewCustomerListFragmentFinal newCustomersFragment = (NewCustomerListFragmentFinal) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 1));
            if (newCustomersFragment != null) {
                newCustomersFragment.onLoaderReset(loader);
            }
        } else if (loader.getId() == CUSTOMER_LIST_LOADER && !adapter.isMapDisplayed() ) {
            CustomerListFragment customerListFragment = (CustomerListFragment) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 0));
            if (customerListFragment != null) {
                customerListFragment.onLoaderReset(loader);
            }

            // If Loader that calls this method is of the ChooseTypeOfNewCustomer Dialog, call the respective method for the Loader reset
        } else if (loader.getId() == TYPES_OF_NEW_CUSTOMERS) {

            // Check if the dialog fragment exists
            if (getSupportFragmentManager().findFragmentByTag("dialog") != null && getSupportFragmentManager().findFragmentByTag("dialog") instanceof ChooseTypeOfNewCustomer) {
                ChooseTypeOfNewCustomer chooseTypeOfNewCustomer = (ChooseTypeOfNewCustomer) getSupportFragmentManager().findFragmentByTag("dialog");
                chooseTypeOfNewCustomer.onLoaderReset(loader);
            }

        } else if(loader.getId() == CUSTOMER_MAP_LOADER && adapter.isMapDisplayed()){
            // Handle Map loader

            CustomerListMapFragment mapFragment = (CustomerListMapFragment) getSupportFragmentManager().findFragmentByTag(adapter.makeFragmentName(pager.getId(), 0));
            if(mapFragment != null){
                mapFragment.onLoaderReset(loader);
            }

        }else {

            // Unreachable.
            destroyLoader(loader.getId());
        }

    }

    @Override
    public void initLoader(int loaderID, Bundle args) {
        getSupportLoaderManager().initLoader(loaderID, args, this);
    }

    @Override
    public void restartLoader(int loaderID, Bundle args) {
        getSupportLoaderManager().restartLoader(loaderID, args, this);
    }

    @Override
    public void destroyLoader(int loaderID) {
        getSupportLoaderManager().destroyLoader(loaderID);
    }

    /**
     * Implementation of ChooseTypeOfNewCustomer.OnDialogItemClickListener interface method for when a type of new customer is chosen.
     *
     * @param chosenTypeId String object indicating the value of the chosen new customer type.
     */
    @Override
    public void chooseItem(String chosenTypeId) {

        // Destroy the loaders that was used to populate the list of types of new customers
        getLoaderManager().destroyLoader(TYPES_OF_NEW_CUSTOMERS);

        // Start the activity to create the new customer of the chosen type
        startActivityToCreateNewCustomer(chosenTypeId);

    }

    /**
     * Method that starts the activity to create a new customer of the chosen target type.
     *
     * @param chosenTypeId String object indicating the identification of the chosen target type.
     */
    private void startActivityToCreateNewCustomer(String chosenTypeId) {

        Intent intentToCreateNewCustomer = new Intent(this, CustomerCreateOrEditActivity.class);
        intentToCreateNewCustomer.putExtra("cusid",chosenTypeId);
        // The result returns to onActivityResult under request code 300.
        startActivityForResult(intentToCreateNewCustomer, 300);

    }

    @Override
    public void showCustomDialog(ShowDialogListener.ID id, Object[] params) {

        if (getSupportFragmentManager().findFragmentByTag("dialog") != null) {

            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("dialog")).commit();
        }

        if (id == ShowDialogListener.ID.CHOOSE_TYPE_OF_NEW_CUSTOMER) {

            // The removal committed at 519 is asynchronous, so this lookup may still find a
            // fragment under "dialog". A new instance is created only when none is found.
            ChooseTypeOfNewCustomer dialog = (getSupportFragmentManager().findFragmentByTag("dialog") == null && !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof ChooseTypeOfNewCustomer)) ? ChooseTypeOfNewCustomer.newInstance() : (ChooseTypeOfNewCustomer) getSupportFragmentManager().findFragmentByTag("dialog");
            dialog.show(getSupportFragmentManager(), "dialog");

        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        final CustomerListFilters filters = (CustomerListFilters) getSupportFragmentManager().findFragmentByTag("filters");
        // Picked dates are ignored if the filters fragment is not present.
        if (filters != null)
            filters.datePicked(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void OnMapButtonClicked() {
        toggleMapView();
    }

    /**
     * Hides / Shows map by removing / adding fragment to - from viewpager.
     */
    private void toggleMapView() {

        // Hide keyboard
        UtilitiesCore.hideKeyboard(this);


        // The map requires google play services to be available
        if (!MapUtilities.checkGooglePlayServicesAvailability(this)) {
            // The map is never toggled without Google Play services; the current view stays as it
            // is.
            Toast.makeText(this, "Google play services are not available in this device!", Toast.LENGTH_LONG).show();
            return;
        }

        // Toggle view and keep current visible fragment
        ViewGroup viewPager = (ViewGroup) findViewById(R.id.pager);

        // Update adapter elements
        adapter.toggleMapView(viewPager);

        /*
         * Handle By Removing or Adding fragment.
         */
        pager.setOffscreenPageLimit(adapter.getCount());
        adapter.finishUpdate(viewPager); // Commit instruction to get view updated, mandatory!

        // Handle View Pager Tabs visibility
        SlidingTabLayout tabs = findViewById(R.id.sliding_tabs);

        if (adapter.isMapDisplayed()) {
            /*
             * Only one view is displayed with the map, so the tabs are hidden.
             */
            tabs.setVisibility(View.GONE);

        } else if( adapter.getCount() > 1 ){

            tabs.setVisibility(View.VISIBLE);
            tabs.setViewPager(pager);
        }

        // filter list
        String searchKeyword = getOldCustomerListCachedKeyword();

        CustomerListFilters filters = (CustomerListFilters) getSupportFragmentManager().findFragmentByTag("filters");
        filters.setSearchKeyword(searchKeyword);
        // This causes onFilterChange, which refilters whichever fragment is now visible.
        filters.notifyFilterChange();

    }

    /**
     * Called when the any filter value is changed.
     *
     * @param flag1  Boolean value indicating the state of the first checkbox option.
     * @param flag2  Boolean value indicating the state of the second checkbox option.
     * @param date   Date object indicating the date selected.
     * @param search String object indicating the search string entered.
     */
    @Override
    public void onFilterChange(boolean flag1, boolean flag2, Date date, String search) {

        // Get current view pager index, to catch which is visible!
        int currentIndex = pager.getCurrentItem();
        ViewGroup pagerView = (ViewGroup) findViewById(R.id.pager);

        // Get reference to cached object for customer list activity.
        CustomerListActivityCachedObj customerListActivityCachedObj = mSessionParams.getCustomerListXML();

        // Get current visible fragment
        final Fragment fragment = adapter.getVisibleFragment(pagerView, currentIndex);

        // The keyword is cached per list so a page switch can restore it. The map fragment writes
        // to the old list's slot.
        if (fragment instanceof CustomerListFragment) {
            ((CustomerListFragment) fragment).filterList(flag1, flag2, date, search);
            customerListActivityCachedObj.setOldCustomerListSearchKeyword(search);

        } else if (fragment instanceof NewCustomerListFragmentFinal) {
            ((NewCustomerListFragmentFinal) fragment).filterList(flag1, flag2, date, search);
            customerListActivityCachedObj.setNewCustomerListSearchKeyword(search);
        } else if( fragment instanceof CustomerListMapFragment  ){
            ((CustomerListMapFragment) fragment).filterMap(flag1, flag2, date, search);
            customerListActivityCachedObj.setOldCustomerListSearchKeyword(search);
        }

    }

    private String getOldCustomerListCachedKeyword() {
        return mSessionParams.getCustomerListXML().getOldCustomerListSearchKeyword();
    }

    private String getNewCustomerListCachedKeyword() {
        return mSessionParams.getCustomerListXML().getNewCustomerListSearchKeyword();
    }

    @Override
    protected void onDestroy() {
        // onSaveInstanceState has already run by the time this resets the cache, so the keywords
        // cleared here survive rotation through the bundle (saved at 288, restored at 88). Map
        // visibility is kept on purpose and is read back at 99 on the next visit.
        super.onDestroy();

        // Reset cached object parameters
        CustomerListActivityCachedObj customerListActivityCachedObj = mSessionParams.getCustomerListXML();
        customerListActivityCachedObj.hasFiltersDisabled(false);
        customerListActivityCachedObj.setOldCustomerListSearchKeyword("");
        customerListActivityCachedObj.setNewCustomerListSearchKeyword("");
        customerListActivityCachedObj.hasMapVisible(adapter.isMapDisplayed());

    }

    /**
     * Method that is responsible to restore cached values used in data querying between Old & New Customer List
     *
     * @param searchVarOldCustomerList search keyword of the old customer list
     * @param searchVarNewCustomerList search keyword of the new customer list
     */
    public void restoreCachedValues(String searchVarOldCustomerList, String searchVarNewCustomerList) {

        // retrieve cached object
        CustomerListActivityCachedObj customerListActivityCachedObj = mSessionParams.getCustomerListXML();
        // Without a cached object, the restored keywords are discarded.
        if (customerListActivityCachedObj == null) return;

        // set values to object
        customerListActivityCachedObj.setOldCustomerListSearchKeyword(searchVarOldCustomerList);
        customerListActivityCachedObj.setNewCustomerListSearchKeyword(searchVarNewCustomerList);

    }

    /**
     * Callback method that retrieves the filters layout's height, used to set the sizes of the view that contains the view pager.
     */
    @Override
    public void onFiltersHeightCalculated(int filtersHeight) {

        // This stays 0 until the filters report their height, so resizing before that adds
        // nothing.
        this.filtersHeight = filtersHeight;

    }

    private void increaseActivitySize() {
        // While the location indicator is visible, neither resize runs. isActivitySizeIncreased
        // then keeps its value until a later call runs with the indicator hidden.
        if (isLocationRetrievingIndicatorVisible) return;

        // The flag makes repeated DRAGGING states enlarge the parent only once.
        if (isActivitySizeIncreased) return;

        View parent = (View) pager.getParent();
        ViewGroup.LayoutParams parentLayoutParams = parent.getLayoutParams();
        // The parent grows by the filters height while dragging. For example, mHeight 1200 and
        // filtersHeight 300 give 1500, and decreaseActivitySize takes off 300 again. If
        // filtersHeight is still 0, the parent is just pinned to mHeight.
        parentLayoutParams.height = mHeight + filtersHeight;
        parent.setLayoutParams(parentLayoutParams);
        parent.invalidate();
        isActivitySizeIncreased = true;
    }

    private void decreaseActivitySize() {
        if (isLocationRetrievingIndicatorVisible) return;

        if (!isActivitySizeIncreased) return;

        View parent = (View) pager.getParent();
        ViewGroup.LayoutParams parentLayoutParams = parent.getLayoutParams();
        // This subtracts from the current height instead of resetting to mHeight. It returns to
        // the pre-drag height only if nothing else changed the height in between.
        parentLayoutParams.height -= filtersHeight;
        parent.setLayoutParams(parentLayoutParams);
        parent.invalidate();
        isActivitySizeIncreased = false;
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // The location indicator's visibility blocks both resize methods.
        isLocationRetrievingIndicatorVisible = isVisible;
    }
}
