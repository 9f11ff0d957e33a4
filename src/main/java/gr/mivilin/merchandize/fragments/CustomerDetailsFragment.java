/*
 * Shows the current customer's details as a sectioned list and records phone-call and e-mail
 * activities started from that list. A loader built from the session salesman, the session
 * customer and configuration returns a JSON result. onLoadFinished checks its success flag and
 * turns the "data" array into a merge adapter with one section per category. On each resume, call
 * and mail flags held by that adapter decide whether a RegisterActivityAsyncTask inserts a
 * PHONECALL or EMAIL row into tblActivities, after which the flags are reset. The mail end time
 * survives instance-state saves so the background insert can still compute the mail duration.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;

import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.loaders.SQLiteCustomerDetailsLoaderJSonArray;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.CustomerDetailsAdapter;
import gr.mivilin.merchandizeAdapters.CustomerDetailsListItem;
import gr.mivilin.merchandizeAdapters.CustomerDetailsMergeAdapter;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;

public class CustomerDetailsFragment extends AbstractListFragment {

    /**
     * Passed to initLoader and checked in both loader callbacks, so only results from this loader
     * are turned into the list.
     */
    private static final int CustomerDetailsLoaderId = 1 ;

    /**
     * Set from SystemClock.uptimeMillis() on the resume after a mail. The mail task subtracts the
     * adapter's mail start time from it, and it is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private long endSendingMailTimeMillisec ;
    /**
     * Set in onActivityCreated before the loader starts, and used both by the loader and for error
     * strings; onDetach sets it back to null.
     */
    private Context currentApplicationContext ;
    /**
     * Read from the "viewMode" argument, default false; when true, the edit menu item is hidden.
     */
    private boolean isInViewMode ;
    private ListView mListView;
    /**
     * Holds the e-mail registration task, and the next field holds the call task, so onDestroy can
     * cancel each one that exists.
     */
    private RegisterActivityAsyncTask registerActivityAsyncTask;
    private RegisterActivityAsyncTask registerCallAsyncTask;

    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    private final Configuration mConfiguration = Configuration.newInstance();

    /**
     * onCreate reads getArguments() without a null check, so instances should come from here,
     * where the bundle (optionally holding "viewMode") is attached.
     */
    public static Fragment newInstance(Bundle bundle) {
        CustomerDetailsFragment customerDetailsFragment = new CustomerDetailsFragment();
        customerDetailsFragment.setArguments(bundle);
        return customerDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.isInViewMode = this.getArguments() .getBoolean( "viewMode" , false ) ;

        // Only a recreated fragment has the saved end time; a new one keeps the default of zero.
        if ( savedInstanceState != null ) {
	        endSendingMailTimeMillisec = savedInstanceState.getLong("endSendingMailTimeMillisec");
	    }

        // Without this, onCreateOptionsMenu is not called for the fragment.
        this.setHasOptionsMenu( true ) ;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout has to contain a ListView with android.R.id.list, which onViewCreated looks
        // up and all later adapter access goes through.
        return inflater.inflate( R.layout. customerdetails_fragment_details , container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	    // Keeps the mail end time so a fragment rebuilt after a configuration change still has it.
	    outState.putLong("endSendingMailTimeMillisec", endSendingMailTimeMillisec);
	    super.onSaveInstanceState(outState);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(android.R.id.list);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach( activity ) ;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    	super.onActivityCreated(savedInstanceState);

        // This must come before initLoader, because onCreateLoader hands this context to the
        // loader.
        this.currentApplicationContext = this.getActivity().getApplicationContext() ;

        LoaderManager loaderManager = getLoaderManager() ;

        // On a configuration change, initLoader reuses the existing loader with this id rather
        // than creating a new one.
        loaderManager.initLoader( CustomerDetailsLoaderId , null , this.getCustomerDetailsCallBacks ) ;

    }

    @Override
    public void onResume() {

    	this.onResumeLogic();

    	super.onResume();
    }

    /**
     * Registers a phone call or e-mail activity when returning from one
     * started through the details list.
     */
    private void onResumeLogic(){

        // The adapter is set only after the loader delivers valid data, so before that no activity
        // can be registered.
        if ( mListView.getAdapter() != null ) {
        	
			CustomerDetailsMergeAdapter customerDetailsMergeAdapter = (CustomerDetailsMergeAdapter) mListView
					.getAdapter();
        	if (customerDetailsMergeAdapter.didMadeCall()) {

				// Passing true selects the PHONECALL branch, which stores the adapter's call
				// duration.
				this.registerCallAsyncTask = new RegisterActivityAsyncTask();
				this.registerCallAsyncTask.execute(true) ;
        	}

			if (customerDetailsMergeAdapter.didSendMail()) {

				long difference = 0;
				// Overwrites any restored value; the mail task later reads this field for the
				// EMAIL duration.
				endSendingMailTimeMillisec = SystemClock.uptimeMillis();
				difference = endSendingMailTimeMillisec
						- ((CustomerDetailsMergeAdapter) mListView.getAdapter())
								.getSendingMailStartMillisec();
				// The difference is turned into whole seconds first. For example, 19,999 ms gives
				// 19 and passes false, while 20,000 ms gives 20 and passes true.
				if (difference / 1000 >= 20) {
					customerDetailsMergeAdapter.sendMailGeneral(true);
				} else {
					customerDetailsMergeAdapter.sendMailGeneral(false);
				}
				// If a call and a mail are both flagged, two tasks start. Each is kept in its own
				// field, and onDestroy cancels both.
				registerActivityAsyncTask = new RegisterActivityAsyncTask();
				// Passing false selects the EMAIL branch, whose duration uses the end time set
				// above.
				registerActivityAsyncTask.execute(false);
			}

		}
    }

	@Override
	public void onDestroy() {

		// cancel(true) may interrupt an insert that is running; any exception is only printed, so
		// super.onDestroy still runs.
		try{
			if ( this.registerActivityAsyncTask != null ) {
				this.registerActivityAsyncTask.cancel( true );
			}
			if ( this.registerCallAsyncTask != null ) {
				this.registerCallAsyncTask.cancel( true );
			}
		}catch ( IllegalStateException e ) {
			e.printStackTrace();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate( R.menu.customerdetails_fragment_menu , menu);

		if ( this.isInViewMode ) {
			menu.findItem( R.id.editMenu ).setVisible( false ) ;
		}

		// The balance item stays visible only when getKartela() returns exactly 1.
		if ( this.mConfiguration.getKartela() != 1 ) {
			menu.findItem( R.id.balanceMenu ).setVisible( false ) ;
		}
        super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public void onDetach() {

        currentApplicationContext = null ;
        
        super.onDetach() ;
        
    }

    /**
     * Each "data" row becomes one item, and items are grouped by their Group value, compared
     * ignoring case, in order of first appearance. For example, rows with groups A, B, A give two
     * sections: A holding rows 1 and 3, and B holding row 2. When there is more than one group,
     * each section gets a header and a divider.
     */
    private MergeAdapter getCustomerDetailsAdapter(JSONArray array, String cusId) {

        Vector<Vector<CustomerDetailsListItem>> allItems = new Vector<>() ;
        CustomerDetailsMergeAdapter customerDetailsMergeAdapter = new CustomerDetailsMergeAdapter();
        int size = array.length();
        JSONObject jsonObj;
        CustomerDetailsListItem customerDetailsListItem;
        for (int i = 0; i < size; i++) {

            // This placeholder is replaced by getJSONObject; a row that throws JSONException is
            // printed and left out of the list.
            jsonObj = new JSONObject();
            try {
                jsonObj = array.getJSONObject(i);
                customerDetailsListItem = new CustomerDetailsListItem();

                // A JSON null, or the text "null" in any case, leaves that field of the item
                // unset; the same test is used for the other three fields.
                if (jsonObj.isNull("title") != true && jsonObj.getString("title").equalsIgnoreCase("null") != true) {
                    customerDetailsListItem.setLabel(jsonObj.getString("title"));
                }
                if (jsonObj.isNull("value") != true && jsonObj.getString("value").equalsIgnoreCase("null") != true) {
                    customerDetailsListItem.setValue(jsonObj.getString("value"));
                    // This is an exact, case-sensitive match against the customer id of the loaded
                    // data, which flags the row that shows the id.
                    if (customerDetailsListItem.getValue().equals(cusId ) ) {
                        customerDetailsListItem.setIsCusIdItem(true);
                    }
                }
                if (jsonObj.isNull("Group") != true && jsonObj.getString("Group").equalsIgnoreCase("null") != true) {
                    customerDetailsListItem.setCategory(jsonObj.getString("Group"));
                }
                if (jsonObj.isNull("BusinessType")!= true && jsonObj.getString("BusinessType").equalsIgnoreCase("null") != true){
                	customerDetailsListItem.setBusinessType(jsonObj.getString("BusinessType"));
                }

                // Group items by category
                boolean foundCategory = false;

                for (int k = 0; k < allItems.size(); k++) {

                    // Comparing with the first item of each group is enough, because every item in
                    // a group was added under a category equal to it ignoring case.
                    if ( customerDetailsListItem.getCategory().equalsIgnoreCase(allItems.get(k).firstElement().getCategory())) {

                            foundCategory = true;
                            allItems.get(k).add(customerDetailsListItem);
                            break;
                        }
                }

                if (foundCategory == false) {

                    Vector<CustomerDetailsListItem> categoryItems = new Vector<>() ;
                    categoryItems.add(customerDetailsListItem);
                    allItems.add(categoryItems);

                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        // Headers and dividers are added only when there are several groups; a single group is
        // shown as a plain list.
        if (allItems.size() > 1) {

            for (int i = 0; i < allItems.size(); i++) {

                customerDetailsMergeAdapter.addView(addTextView( allItems.get(i).firstElement().getCategory())) ;
                customerDetailsMergeAdapter.addView(addLine()) ;
                customerDetailsMergeAdapter.addAdapter(addListAdapter( allItems.get(i) , customerDetailsMergeAdapter)) ;
            }
        } else {

            Vector<CustomerDetailsListItem> customerDetailsListItems = allItems.firstElement();
            customerDetailsMergeAdapter.addAdapter( this.addListAdapter( customerDetailsListItems , customerDetailsMergeAdapter) ) ;

        }

        return customerDetailsMergeAdapter;
    }

    private ListAdapter addListAdapter(Vector<CustomerDetailsListItem> allLabels, CustomerDetailsMergeAdapter customerDetailsMergeAdapter) {
        // Each section adapter is built with the activity and also receives the shared merge
        // adapter.
        CustomerDetailsAdapter customerDetailsAdapter = new CustomerDetailsAdapter( this.getActivity() , customerDetailsMergeAdapter);
        customerDetailsAdapter.setCustomerItems(allLabels);
        return customerDetailsAdapter;
    }

    private View addLine() {

        View line = new View(this.getActivity());
        // AbsListView.LayoutParams are used because the divider is a list row, sized to full width
        // and 5 pixels high.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 5);
        line.setLayoutParams(lp);
        line.setBackgroundColor(Color.parseColor("#eeeeee"));
        return line;
    }

    private TextView addTextView(String label) {

        TextView textView = new TextView(this.getActivity());
        textView.setText(label);
        textView.setTextSize(14);
        textView.setTextColor(this.getResources().getColor(R.color.DarkBlue));
        // The padding order is left, top, right, bottom in pixels, which puts more space above the
        // header than below it.
        textView.setPadding(5, 20, 5, 10);
        return textView;

    }

    private LoaderManager.LoaderCallbacks<JSONArray> getCustomerDetailsCallBacks =
            new LoaderManager.LoaderCallbacks<JSONArray>() {

                @Override
                public Loader<JSONArray> onCreateLoader(int id, Bundle args) {

                    Loader<JSONArray> loader = null ;

                    if ( id == CustomerDetailsLoaderId ) {

                        // The salesman, customer, field-service setting and SQL setting are read
                        // once, when the loader is created, and passed into it.
                        Slm slm = mSessionParams.getCurrentSlm() ;
                        int field = mConfiguration.getFieldService() ;
                        String executeXmlOrOff = mConfiguration.getSqlOffGetCustomersDetails() ;
                        Customer currentCustomer = mSessionParams.getCurrentCus() ;

                        loader = new SQLiteCustomerDetailsLoaderJSonArray(currentApplicationContext, slm.getSlmid() ,
                                currentCustomer , field , executeXmlOrOff) ;
                    }

                    return loader  ;
                }

                @Override
                public void onLoadFinished(Loader<JSONArray> loader, JSONArray jsonArray) {

                    if ( loader.getId() == CustomerDetailsLoaderId ) {

                        // A null result means retrieval failed and is shown as a fatal message.
                        if ( jsonArray == null ) {
                            showFatalMessage(currentApplicationContext.getString( R.string.ErrorRetrievingDataFromDatabase));
                            return ;
                        }

                        try {
                            // The loader result is expected to hold, at index 0, an object with
                            // "success", with "description" on failure, and with "data" on
                            // success.
                            JSONObject jsonObject = jsonArray.getJSONObject(0) ;
                            if ( !jsonObject.getBoolean( "success" )) {
                                showFatalMessage(jsonObject.getString("description"));
                                return ;
                            }

                            JSONArray jsonData = jsonObject.getJSONArray( "data" ) ;

                            if ( jsonData == null ) {
                                showFatalMessage(currentApplicationContext.getString( R.string.ErrorRetrievingDataFromDatabase));
                                return ;
                            }

                            // The id comes from the loader's own customer, so the marked row
                            // matches the customer whose data was actually loaded.
                            String customerId = ( ( SQLiteCustomerDetailsLoaderJSonArray ) loader ).getCustomer().getCusid() ;
                            mListView.setAdapter(getCustomerDetailsAdapter(jsonData , customerId ));

                        } catch ( Exception e ) {
                            showFatalMessage( e.getMessage() ) ;
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<JSONArray> loader) {

                }
            };

    /**
     * Inserts one completed activity row into tblActivities; its single parameter is true for a
     * phone call and false for an e-mail. Adapter state is copied on the UI thread in
     * onPreExecute, the insert runs in the background, and onPostExecute resets the flags and
     * reports the outcome.
     */
    private class RegisterActivityAsyncTask extends AsyncTask<Boolean, Void, JSONArray> {

        /**
         * Stays true unless neither flag was set when the task started, in which case no insert is
         * attempted.
         */
        private boolean success = true;
        private boolean madeCall;
        private boolean sentMail;
        private String callDuration;
        private long mailStartMillisec;
        private String actualStart;
        private String actualEnd;

        @Override
        protected JSONArray doInBackground(Boolean... params) {

            // Runs off the UI thread and uses the adapter's flags read in onPreExecute. If neither
            // is set, nothing is inserted and onPostExecute shows the failure toast.
            if (!madeCall
                    && !sentMail) {
                success = false;
                return null;
            }

            DateFormatter dateFormatter = new DateFormatter() ;

            // Holds ten name/value pairs; the value at index 6 is filled in the branch below, and
            // its name is set afterwards.
            String[][] columns = new String [10][2] ;
            columns[0][0] = "ActivityID";
            // A new random UUID is used as the ActivityID of every inserted row.
            columns[0][1] = UUID.randomUUID().toString();
            columns[1][0] = "ActivityTypeCode";
            columns[9][0] = "Subject";

            if (params[0]) {

                columns[1][1] = "PHONECALL" ;
                columns[9][1] = "PHONECALL" ;

                columns[6][1] = callDuration;
            } else {
                columns[1][1] = "EMAIL" ;
                columns[9][1] = "EMAIL" ;
                // The duration is rounded down to whole minutes. For example, 150,000 ms gives 150
                // s and then 2 minutes, and anything under 60 s gives 0.
                columns[6][1] = String.valueOf((( endSendingMailTimeMillisec
                        - mailStartMillisec ) / 1000)/60 ) ;
            }

            columns[2][0] = "RegardingCUSID";
            // Both hosts (details and view-only details) keep the customer of the intent.
            columns[2][1] = String.valueOf(getActivity().getIntent().getStringExtra("cusid"));
            columns[3][0] = "FromSLMID";
            columns[3][1] = String.valueOf( mSessionParams.getCurrentSlm().getSlmid()) ;
            columns[4][0] = "ActualStart";
            columns[4][1] = actualStart;
            columns[5][0] = "ActualEnd";
            columns[5][1] = actualEnd;
            columns[6][0] = "ActualDurationMinutes";
            columns[7][0] = "CreatedOn";
            // CreatedOn is the current date and time, formatted for the default time zone.
            columns[7][1] =  dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
            columns[8][0] = "Completed";
            columns[8][1] = "1";

            InsertCommand insertCommand = new InsertCommand( "tblActivities" , columns ) ;
            // The insert is built without asking for a scope identity.
            insertCommand.setScopeIdentity(false);

            return DatabaseFunctions.insertDataToTblActivities( getActivity() , insertCommand , null ) ;

        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {

            if (!success) {
                // This toast is shown when neither flag was set at start, and the flags are left
                // unchanged.
                getActivity().runOnUiThread(new DisplayToastMessage(getActivity(), getActivity().getString(R.string.CustomerDetailsInsertActivityNotSuccessful), Toast.LENGTH_SHORT));
                return;
            } else {
                ((CustomerDetailsMergeAdapter) mListView.getAdapter()).madeCallDefault();
                ((CustomerDetailsMergeAdapter) mListView.getAdapter()).sendMailDefault();
                // Both flags are already reset by this point, so an insert that failed is not
                // retried on the next resume.
                if ( jsonArray == null ) {
                    showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
                    return ;
                }

                try {

                    JSONObject jsonObject = jsonArray.getJSONObject(0) ;
                    // The insert result uses the same success and description format as the loader
                    // result, but failures here are shown as informative rather than fatal
                    // messages.
                    if ( !jsonObject.getBoolean( "success" )) {
                        showInformativeMessage(jsonObject.getString("description"));
                        return ;
                    }
                    getActivity().runOnUiThread(new DisplayToastMessage(getActivity(), getActivity().getString(R.string.CustomerDetailsInsertActivitySuccessful),Toast.LENGTH_SHORT));

                } catch ( JSONException e ) {
                    showInformativeMessage(e.getMessage()) ;
                }
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and copies every value the background
            // step needs, so that step never touches the adapter. The call duration is stored as a
            // string.
            CustomerDetailsMergeAdapter adapter = (CustomerDetailsMergeAdapter) mListView.getAdapter();
            madeCall = adapter.didMadeCall();
            sentMail = adapter.didSendMail();
            callDuration = String.valueOf(adapter.getCallDuration());
            mailStartMillisec = adapter.getSendingMailStartMillisec();
            actualStart = adapter.getActualStartTime();
            actualEnd = adapter.getActualEndTime();
        }

    }

}
