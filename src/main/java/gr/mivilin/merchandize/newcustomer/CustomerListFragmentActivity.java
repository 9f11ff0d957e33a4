package gr.mivilin.merchandize.newcustomer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import gr.mivilin.actionbarlibrary.core.ActionBarItems;
import gr.mivilin.actionbarlibrary.core.ActionBarTab;
import gr.mivilin.actionbarlibrary.core.CustomFragmentActivityWithTabs;
import gr.mivilin.actionbarlibrary.core.CustomViewPagerAdapter;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.ApplicationPreferencesActivity;
import gr.mivilin.merchandize.ErrorLogActivity;
import gr.mivilin.merchandize.MainMenuActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.QueryAnalyzerActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandize.fragments.DatePickerFragment;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.supConnectors.SupDBConnector;

import java.util.HashMap;

import org.json.JSONException;

public class CustomerListFragmentActivity extends CustomFragmentActivityWithTabs implements DatePickerFragment.OnDateUpdate {

    private ExistingCustomerListFragment existingCustomerListFragment;
    private HashMap<String, String> newCustomerTypes = new HashMap<String, String>();
    private boolean checkForNonReplicatedVisits = false;
    private boolean isResumeFromSynchronization = false;
    private boolean areListsInitialized = false;

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null config object means the application state was lost, so objects are re-created and
        // no layout or tabs are set up in this call.
        if (((MerchandiseApp) activityContext.getApplication()).getConfigObj() == null) {
            AppHolderUtilities.initializeObjectsAfterCrashing(activityContext);
        } else {
            setContentView(R.layout.newcustactivity);
            setCustomerCreateOrEditCacheObj();
            //initialize the viewPager
            pager = (ViewPager) findViewById(R.id.pager);
            // set title
            setTitle(getString(R.string.CustomerListScreenLabel));

            //read whether the caller asked for a check of non replicated visits
            if (activityContext.getIntent().getExtras() != null) {
                // The flag defaults to false when the extra is absent.
                checkForNonReplicatedVisits = activityContext.getIntent().getExtras().getBoolean("checkForNonReplicatedVisits", false);
            } else {
                checkForNonReplicatedVisits = false;
            }

            //check Non Replicated Visits only if the replication limit is set,
            //the application is in mode 2 and the check was requested
            if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getReplicateIfMoreThan() < 1
                    || (SharedPreferencesManager.getInstance()).getApplicationMode() != SharedPreferencesManager.MODE_OFFLINE
                    || !checkForNonReplicatedVisits) {
                // This path covers a replication limit below 1, an application mode other than 2,
                // or a check that was not requested. Only here are the lists marked initialized;
                // the background-check path leaves the flag false for onResume.
                initializeTabs();
                areListsInitialized = true;
            } else {
                //get Non Replicated Visits
                new getNonReplicatedVisitsAsyncTask().execute();
            }
        }

    }

    /**
     * The shared cache object is created only when none exists, so one already held by the
     * application survives recreation of this activity.
     */
    private void setCustomerCreateOrEditCacheObj() {

        if (((MerchandiseApp)activityContext.getApplication()).getCustomerCreateOrEditXML() == null) {

            CustomerCreateOrEditCacheObj customerCreateOrEditCacheObj = new CustomerCreateOrEditCacheObj();
            ((MerchandiseApp)activityContext.getApplication()).setCustomerCreateOrEditXML(customerCreateOrEditCacheObj);

        }

    }

    /**
     * Initializes, also (re)Creates, tabs for old and new Customers
     */
    private void initializeTabs() {

        // With new customers disallowed, only the existing-customers tab is built and set straight
        // on the pager. Otherwise both tabs go through setTabs.
        if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getAllowNewCustomer() == 0) {
            ActionBarTab[] tabs = new ActionBarTab[1];
            ActionBarTab tabOldCus = new ActionBarTab();

            // Reassigned on every rebuild; onDatePicked forwards to this instance, so it needs the
            // tabs to have been built first.
            existingCustomerListFragment = new ExistingCustomerListFragment();

            tabOldCus.setFragment(existingCustomerListFragment);
            tabOldCus.setTitle(getString(R.string.ExistingCustomersTabTitle));

            tabs[0] = tabOldCus;

            CustomViewPagerAdapter adapter = new CustomViewPagerAdapter((CustomFragmentActivityWithTabs) activityContext, getSupportFragmentManager(), tabs);
            pager.setAdapter(adapter);
            pager.invalidate();

        } else {
            ActionBarTab[] tabs = new ActionBarTab[2];

            //old customer tab
            ActionBarTab tabOldCus = new ActionBarTab();

            existingCustomerListFragment = new ExistingCustomerListFragment();

            tabOldCus.setFragment(existingCustomerListFragment);
            tabOldCus.setTitle(getString(R.string.ExistingCustomersTabTitle));

            tabs[0] = tabOldCus;

            //new Customer tab
            ActionBarTab tabNewCus = new ActionBarTab();
            tabNewCus.setTitle(getString(R.string.NewCustomersTabTitle));
            tabNewCus.setFragment(new NewCustomerListFragment());

            tabs[1] = tabNewCus;

            setTabs(TABS_PRESSED, tabs);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.FragmentActivity#onCreateOptionsMenu(android.view
     * .Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //add items to menu

        //new customers allowed
        if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getAllowNewCustomer() != 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.newcustomer, CreateMenu(menu));
            //ANDROID 3.0-
            if (!isInitialised && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setMenuItems(createMenuItem());
            }
        } else {
            CreateMenu(menu);
        }

        return true;
    }

    /*
    * (non-Javadoc)
    *
    * @see android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.newCustomer: {
                chooseTypeOfNewCustomer();
                break;
            }
            default:
                break;
        }
        // The event is still passed to the superclass after the new-customer handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the action bar item for adding new Customer
     *
     * @return sets,returns the menu item
     */
    public ActionBarItems[] createMenuItem() {

        //create the ActionBarItems[]
        ActionBarItems[] menuItems = new ActionBarItems[1];

        //the menu item
        ActionBarItems newCustomer = new ActionBarItems();
        // ALWAYS keeps the add-customer action visible in the bar.
        newCustomer.setFlags(ActionBarItems.ALWAYS);
        newCustomer.setTitle(getString(R.string.AddNewCustomer));
        newCustomer.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_add));
        newCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //choose the type and start the creation of the Customer
                chooseTypeOfNewCustomer();
            }
        });

        //add the menu item to menuItems
        menuItems[0] = newCustomer;

        return menuItems;
    }

    //Creates and adds new entries to menu
    private Menu CreateMenu(Menu m) {

        // All items share id 0 and are told apart only by their listeners. The query analyzer and
        // error log need a current slm.
        if (((MerchandiseApp) getApplication()).getCurrentSlm() != null) {
            //query analyzer
            MenuItem mI1 = m.add(0, 0, 0, R.string.OptionsMenuQueryAnalyzer);
            mI1.setIcon(R.drawable.database);
            mI1.setAlphabeticShortcut('q');
            mI1.setOnMenuItemClickListener(query_analyzer_Click);

            // The error log is hidden for SUP connections.
            if(DatabaseFunctions.getConnectionType(activityContext) != ConnectionTypes.CONNECTION_TYPE_SUP)
            {
                // error log
                MenuItem mI2 = m.add(0, 0, 0, R.string.OptionsMenuErrorLog);
                mI2.setIcon(R.drawable.errorlog);
                mI2.setAlphabeticShortcut('e');
                mI2.setOnMenuItemClickListener(error_log_Click);
            }

        }

        //settings
        MenuItem mI3 = m.add(0, 0, 0, activityContext.getString(R.string.MenuItemSettings));
        mI3.setAlphabeticShortcut('a');
        mI3.setIcon(R.drawable.settings);
        mI3.setOnMenuItemClickListener(Setting_Click);

        // back option
        MenuItem mI4 = m.add(0, 0, 0, activityContext.getString(R.string.CustomerListBackBtnText));
        mI4.setAlphabeticShortcut('b');
        mI4.setIcon(R.drawable.stop_menu);
        mI4.setOnMenuItemClickListener(Back_Click);

        //refresh option
        MenuItem mI5 = m.add(0, 0, 0, activityContext.getString(R.string.CustomerListRefreshMenuItem));
        mI5.setAlphabeticShortcut('c');
        mI5.setIcon(R.drawable.refresh);
        mI5.setOnMenuItemClickListener(Refresh_Click);

        //synchro option
        MenuItem mI6 = m.add(0, 0, 0, activityContext.getString(R.string.MenuItemSync));
        mI6.setAlphabeticShortcut('d');
        mI6.setIcon(R.drawable.sync);
        mI6.setOnMenuItemClickListener(Sync_Click);

        return m;
    }

    /**
     * Performs action for adding a new Customer
     */
    public void chooseTypeOfNewCustomer()
    {

        //if there are many types of new Customer
        //prompt user to choose one
        new getTypesOfNewCustomer().execute();
    }

    /**
     * Displays a dialog with the types of new Customer
     * @param newCustomerTypes array with the different types
     *                         of new Customer
     */
    private void displayDialogToChooseNewCustomerType(final String[] newCustomerTypes) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);

        alertDialogBuilder.setTitle(getString(R.string.CustomerTypes));
        alertDialogBuilder.setItems(newCustomerTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //get the cusid for the selected type of new Customer
                String cusidOfNewCustomer = CustomerListFragmentActivity.this.newCustomerTypes.get(newCustomerTypes[which]);
                //start the the Activity for creating the Customer
                startActivityToCreateNewCustomer(cusidOfNewCustomer);
                //close the dialog
                dialog.dismiss();
            }
        });
        //show dialog
        alertDialogBuilder.show();
    }

    /**
     * Starts {@link CustomerCreateOrEditActivity} for creating New Customer
     * @param cusid the cusid of the Customer that will created
     */
    private void startActivityToCreateNewCustomer(String cusid) {
        Intent intent = new Intent(activityContext, CustomerCreateOrEditActivity.class);
        intent.putExtra("cusid",cusid);
        startActivity(intent);
    }

    /**
     * OnMenuItemClickListener for opening QueryAnalyzerActivity
     */
    private MenuItem.OnMenuItemClickListener query_analyzer_Click = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent queryAnalyzerIntent = new Intent(activityContext, QueryAnalyzerActivity.class);
            startActivity(queryAnalyzerIntent);
            return true;
        }
    };

    /**
     * OnMenuItemClickListener for opening ErrorLogActivity
     */
    private MenuItem.OnMenuItemClickListener error_log_Click = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            final CharSequence[] errorLogChoiceDialogItems = {activityContext.getString(R.string.LogChoiceDialogErrorLogItem), activityContext.getString(R.string.LogChoiceDialogDataBaseQueriesItem)};
            AlertDialog.Builder erroLogChoice = new AlertDialog.Builder(activityContext);

            erroLogChoice.setTitle(R.string.LogChoiceDialogTitle);
            erroLogChoice.setItems(errorLogChoiceDialogItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Choice 0 opens the error log; any other choice opens the database query log.
                    if (which == 0) {
                        Intent ErrorLogIntent = new Intent(activityContext, ErrorLogActivity.class);
                        ErrorLogIntent.putExtra("databaseQueries", false);
                        startActivity(ErrorLogIntent);
                    } else {
                        Intent ErrorLogIntent = new Intent(activityContext, ErrorLogActivity.class);
                        ErrorLogIntent.putExtra("databaseQueries", true);
                        startActivity(ErrorLogIntent);
                    }

                }}
            );
            AlertDialog errorLogChoiceAlert = erroLogChoice.create();
            errorLogChoiceAlert.show();
            errorLogChoiceAlert.setCancelable(true);

            return true;
        }
    };

    /**
     * OnMenuItemClickListener for opening the sync settings or the application preferences
     */
    private MenuItem.OnMenuItemClickListener Setting_Click = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // SUP connections use their own sync settings instead of the application preferences.
            if(DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP)
            {
                SupDBConnector.goToSyncSettings(activityContext);
            }
            else
            {
                startActivityForResult(new Intent(activityContext, ApplicationPreferencesActivity.class),
                        RequestCodes.PREFS_MENU);
            }
            return true;
        }
    };

    /**
     * OnMenuItemClickListener to navigate back to MainMenuActivity
     */
    private MenuItem.OnMenuItemClickListener Back_Click = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            goToMainMenu();
            return true;
        }
    };

    /**
     * OnMenuItemClickListener for refreshing the existing customers
     */
    private MenuItem.OnMenuItemClickListener Refresh_Click = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Tab 0 is always the existing-customers list. Tab 1 exists only when new customers
            // are allowed, hence the count check.
            CustomViewPagerAdapter tabs = (CustomViewPagerAdapter) pager.getAdapter();
            ExistingCustomerListFragment oldCustomerList = (ExistingCustomerListFragment) tabs.getItem(0);
            // onResume is called directly to reload the list without a lifecycle change.
            oldCustomerList.onResume();

            //refresh the list with new customers too, if it exists
            if (tabs.getCount() > 1) {
                NewCustomerListFragment newCustomerList = (NewCustomerListFragment) tabs.getItem(1);
                newCustomerList.onResume();
            }
            return true;
        }
    };

    /**
     * OnMenuItemClickListener to navigate to SynchronizationActivity
     */
    private MenuItem.OnMenuItemClickListener Sync_Click = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // SUP connections open their own sync screen, so the tab-rebuild flag is not set on
            // this path.
            if (DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP)
            {
                SupDBConnector.goToSyncScreen(activityContext);
            }
            else
            {
                goToSynchronization();
            }
            return true;
        }
    };

    /**
     * Go to {@link SynchronizationActivity}, remembering to rebuild the tabs on return
     */
    private void goToSynchronization() {
        // The flag must be set before leaving so onResume knows the return came from
        // synchronization.
        isResumeFromSynchronization = true;
        startActivity(new Intent(activityContext, SynchronizationActivity.class));
    }

    /**
     * Exit this and go to {@link MainMenuActivity}
     */
    private void goToMainMenu() {
        Intent intent = new Intent(activityContext, MainMenuActivity.class);
        startActivity(intent);
        // Finishing here keeps this activity out of the back stack behind the main menu.
        activityContext.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tabs are rebuilt only when coming back from SynchronizationActivity and onCreate took
        // the background-check path, which leaves areListsInitialized false. The flag is cleared
        // on every resume, so an ordinary resume never rebuilds.
        if (isResumeFromSynchronization && !areListsInitialized) {
            initializeTabs();
        }
        isResumeFromSynchronization = false;
    }

    @Override
    public void onDatePicked(int year, int month, int day) {
        existingCustomerListFragment.datePicked(year, month, day);
    }

    @Override
    public void onBackPressed() {
        // The main menu is started after the default back handling, so back always lands on it.
        super.onBackPressed();
        goToMainMenu();
    }

    private class getNonReplicatedVisitsAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        private ProgressDialog progressDialog;

        /**
         * Runs on the UI thread before execute()
         * <p/>
         * This method won't be invoked if the task was cancelled.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name)
                    , activityContext.getString(R.string.VisitsNonReplicatedRetrieval), false, false);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to execute() by the caller of
         * this task.
         * <p/>
         * This method can call publishProgress to publish updates on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected JSONArray doInBackground(Void... params) {
            return DatabaseFunctions.getNonReplicatedVisits(activityContext, progressDialog);
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(JSONArray result) {

            dismissActivitysProgressDialog();
            progressDialog.dismiss();

            int replicateIfMoreThan = ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getReplicateIfMoreThan();

            // A null result means the database call failed; the tabs are not built in this case.
            if (result == null) {
                // show a message: error retrieving data from database
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {

                try {
                    // Only the first element of the result is read; it carries the success flag
                    // and the data array.
                    JSONObject obj = result.getJSONObject(0);
                    if (obj.getBoolean("success")) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        //if there aren't any non replicated visits
                        if (jsonArray.length() == 0) {
                            initializeTabs();
                            return;
                        }
                        // if ReplicateIfMoreThan settings is 1
                        // go directly to SynchronizationActivity
                        if (replicateIfMoreThan == 1)
                        {
                            // goToSynchronization sets isResumeFromSynchronization, and
                            // areListsInitialized is still false here, so onResume builds the tabs
                            // on return.
                            goToSynchronization();
                        }
                        else if (jsonArray.getJSONObject(0).getInt("nonReplicatedVisits") > replicateIfMoreThan)
                        {
                            goToSynchronization();
                        }
                        else if (jsonArray.getJSONObject(0).getInt("nonReplicatedVisits") <= replicateIfMoreThan)
                        {
                            initializeTabs();
                        }
                    }
                    else
                    {
                        //show a message with the error
                        showInformativeMessage(obj.getString("description"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                }
            }
        }
    }


    private class getTypesOfNewCustomer extends AsyncTask<Void, Void, JSONArray> {

        private ProgressDialog progressDialog;

        /**Runs on the UI thread before {@link #doInBackground}.
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.app_name)
                    , getString(R.string.GettingNewCustomerTypes), false, false);
        }

        /**Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to execute() by the caller of
         * this task.
         * This will normally run on a background thread. But to better
         * support testing frameworks, it is recommended that this also tolerates
         * direct execution on the foreground thread, as part of the execute() call.
         * This method can call publishProgress to publish updates on the UI thread.
         *
         * @param params The parameters of the task.
         *
         * @return the types of new Customer as returned by the database.
         *
         * @see #onPreExecute()
         *
         * @see #onPostExecute
         *
         * @see #publishProgress
         */
        @Override
        protected JSONArray doInBackground(Void... params) {

            // The progress dialog is handed to the query, which runs on a background thread.
            return tempDatabaseFunctions.getNewCustomerTypes(activityContext, progressDialog);
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         *
         * This method won't be invoked if the task was cancelled.
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         *
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(JSONArray result) {

            if (result == null) {
                progressDialog.dismiss();
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            try {
                JSONObject data = (JSONObject) result.get(0);

                // Success is compared as the string "true", so it must come as exactly that text.
                if (data.getString("success").equals("true")) {
                    JSONArray dataArray = data.getJSONArray("data");

                    int size = dataArray.length();

                    for(int i=0; i<size; i++)
                    {
                        JSONObject value = dataArray.getJSONObject(i);

                        // Entries are keyed by cusname, so a later type with the same name
                        // replaces the earlier cusid. The map is never cleared here, so types from
                        // earlier calls remain in it.
                        newCustomerTypes.put(value.optString("cusname"), value.optString("cusid"));
                    }
                } else {
                    progressDialog.dismiss();
                    showInformativeMessage(data.optString("description"));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            progressDialog.dismiss();

            // More than one distinct name means the user must choose; the dialog lists the names
            // and maps the choice back to its cusid.
            if (newCustomerTypes.size() > 1) {
                /*
                This will be true if there are different types of new customers.
                Display a dialog containing the different types and start the activity for creating the checked type.
                */
                displayDialogToChooseNewCustomerType(newCustomerTypes.keySet().toArray(new String[newCustomerTypes.size()]));
            } else if (newCustomerTypes.isEmpty()) {
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                /*
                Else only one type is allowed so start the activity immediately.
                */
                String[] cusidOfUniqueCusid = newCustomerTypes.values().toArray(new String[1]);
                startActivityToCreateNewCustomer(cusidOfUniqueCusid[0]);
            }

            super.onPostExecute(result);
        }
    }
}
