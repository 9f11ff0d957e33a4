/*
 * Lists existing customers, or service calls when the config's field-service value is 1, and opens
 * the details screen of the one the user picks. The list is loaded from the database and laid out
 * by a list XML that is parsed once and cached in the application. onViewCreated wires the buttons
 * and calls initForm and createFilters to build the near-me, in-route date and filter widgets. It
 * then either fetches filter options (SUP connections whose connector is XVAN) or starts
 * GetCustomersAsyncTask. A pending customer id with no pending request id goes through
 * GetCustomerByCusIDAsyncTask instead, which opens that customer directly. Each filter widget gets
 * a view id equal to its index in filters, and later code finds the widget by that index.
 */
package gr.mivilin.merchandize.newcustomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import gr.mivilin.actionbarlibrary.core.CustomListFragment;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.extras.Utils;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.customerlist.listxml.RowItem;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.merchandize.CustomerDetailsFragmentActivity;
import gr.mivilin.merchandize.CustomerListMapActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragment;
import gr.mivilin.merchandize.fragments.DatePickerFragment;
import gr.mivilin.merchandizeAdapters.CustomerListAdapter;
import gr.mivilin.merchandizeAdapters.CustomerListViewItem;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.SMLocationManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.scripting.CustomerListScripting;
import gr.mivilin.supConnectors.SupDBConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;

public class ExistingCustomerListFragment extends CustomListFragment  {
	/**
	 * Lock held while showCustomersDetails is assigned and while listViewArrayList and
	 * cusArrayAdapter are rebuilt after a load.
	 */
	private Object locker = new Object();

	/**
	 * Replaced by a new adapter on every successful load; stays null until the first one, and
	 * searchWatch checks for that before filtering.
	 */
	private CustomerListAdapter cusArrayAdapter;
	protected ArrayList<CustomerListViewItem> listViewArrayList;
	/**
	 * Filter definitions taken from the parsed list XML; the widget for entry i gets view id i,
	 * and its chosen values are written back into the entry before each query.
	 */
	private ArrayList<ListFilter> filters;
	private Intent showCustomersDetails;
	
	/**
	 * Preference date format, used to write the route date button's text and to parse that same
	 * text back into a Date for the query.
	 */
	private String DATE_TIME_NOW_FORMAT;

	// XML vars
	private ListViewXMLParsing xml;
	/**
	 * Set true at the start of createFilters and cleared there when the XML for the current mode
	 * has a blank route tag; when false, no date is read or sent.
	 */
	private boolean showInRoute;
	/**
	 * Cleared by createFilters when the near-me tag for the current mode is blank; selectCustomer
	 * and the map button then store -1 in the config.
	 */
	private boolean showNearCustomers;
	/**
	 * Tracks whether the more-options panel is open; applyMoreButton flips it and sets the
	 * visibility to match, whatever the checkbox state is.
	 */
	private boolean is_more_clicked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		this.activityContext = activityContext;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView =  inflater.inflate(R.layout.customerlist, container, false);
		return layoutView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		CheckBox moreBtn= (CheckBox) getView().findViewById(R.id.CustomerListMoreBtn);
		moreBtn.setOnCheckedChangeListener(moreBtn_Click);
		
		ImageView refreshBtn = (ImageView) getView().findViewById(R.id.CustomerListRefreshBtn);	
		refreshBtn.setOnClickListener(RefreshBtn_Click);
				
		Button map_btn= (Button) getView().findViewById(R.id.CustomerListMapButton);
		map_btn.setOnClickListener(MapBtn_Click);
		
		// Must be read before initForm, because createFilters formats the cached route date with
		// it in offline mode.
		DATE_TIME_NOW_FORMAT = spm.getDateTimeFormat();
		Button inroute_date= (Button) getView().findViewById(R.id.CustomerListDate);
		EditText editText = (EditText) getView().findViewById(R.id.CustomerListFilterTxt);
        editText.addTextChangedListener(searchWatch);
		inroute_date.setOnClickListener(datePicker_Click);
		
		// A list XML that fails to parse shows its error message and stops here, so no customers
		// are loaded.
		try {
			initForm();
		} catch (Exception e) {
			showInformativeMessage(e.getMessage());
			return;
		}

		if(((MerchandiseApp)activityContext.getApplication()).getConfigObj().getFieldService()==1) {
			activityContext.setTitle(R.string.ServiceCallListScreenLabel);
			editText.setHint(R.string.ServiceCallListFilterTxtHint);
		}

		AbsListView list = (AbsListView) getView().findViewById(android.R.id.list);
		// Keeps the list from scrolling to the bottom by itself when a new adapter is set.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		
		// The same test getCustomers uses to open the pending customer directly, so the XVAN
		// branch below is skipped when a pending customer must be reopened.
		boolean restartFromCrash = StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID())
												 && StringUtils.isBlank(((MerchandiseApp)activityContext.getApplication()).getPendingRequestID());

		
		// For SUP with an XVAN connector, the screen opens on the filter panel and its options
		// instead of loading customers. Every other case, including a pending customer on SUP,
		// loads straight away.
		if (DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP && !restartFromCrash)
		{
			SupDBConnector connector = new SupDBConnector(activityContext);
			if (connector.isXvanConnector()) {
				updatingFilterSelectionValues();
				
				// If XVAN then keep the keyboard hidden
				activityContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
			else
				getCustomers();
		}
		else {
			getCustomers();
		}
		// Runs after the load has been started; the edit-customer XML is parsed only if it is not
		// already cached in the application.
		setEditXMLforExistingCustomer();
	}
	
	/**
	 * On the first opening of the panel, SQL filter options must be fetched. If any filter is
	 * SQL-typed, one SetSpinnerFilters task loads options for all SQL filters and then marks xml
	 * updated and opens the panel. With no filters, xml is marked updated here. With only non-SQL
	 * filters, xml stays not updated, so each toggle passes through here again.
	 */
	private void updatingFilterSelectionValues() {

		if (filters != null && filters.size() != 0) {

			for (int i = 0; i < filters.size(); i++) {	
				ListFilter aFilter = (ListFilter) filters.get(i);
				if (aFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE) {
					new SetSpinnerFilters().execute();
					return;
				}
			}
			applyMoreButton();
		}
		else {
			xml.beenUpdated(true);
			applyMoreButton();
		}

	}
	
	/**
	 * Showing or hiding the panel above the list moves the list, so the first visible row and its
	 * top offset are saved and restored afterwards.
	 */
	private void applyMoreButton() {
			
		// Save the scroll position
		int index = ((AdapterView<ListAdapter>) getView().findViewById(android.R.id.list)).getFirstVisiblePosition();
		View v = ((ViewGroup) getView().findViewById(android.R.id.list)).getChildAt(0);
		// An empty list has no child at 0; offset 0 is used then.
		int top = (v == null) ? 0 : v.getTop();

		
		if (is_more_clicked)
		{
			is_more_clicked = false;
			LinearLayout more_options = (LinearLayout) getView().findViewById(R.id.CustomerListNearMeLinearLayout);
			more_options.setVisibility(View.GONE);
		}
		else
		{
			is_more_clicked=true;
			LinearLayout more_options = (LinearLayout) getView().findViewById(R.id.CustomerListNearMeLinearLayout);
			more_options.setVisibility(View.VISIBLE);
		}
		
		// Return to last position
		((ListView) getView().findViewById(android.R.id.list)).setSelectionFromTop(index, top);
	}

	/**
	 * Parses the list XML only when the application holds no cached copy, so the parse error path
	 * runs once per cache. Later calls reuse the cached parser and rebuild the filter widgets.
	 */
	private void initForm() throws Exception {
		
		if (((MerchandiseApp)activityContext.getApplication()).getCustomerListXML() == null)
			parseXMLForListView();
		
		xml = ((MerchandiseApp)activityContext.getApplication()).getCustomerListXML().getListXmlParsing();
			
		createFilters(xml);
	
	}
	
	/**
	 * Sets which of near-me, in-route and date are shown for the connection type and app mode, and
	 * adds one row to the panel for each filter. Blank tags hide their widgets and clear the
	 * matching flags. The offline, online and non-SUP branches call trim() on the tags, so they
	 * expect non-null strings.
	 */
	private void createFilters(ListViewXMLParsing xml)
	{
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		showNearCustomers = true;
		showInRoute = true;
		if (DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
			// SUP uses the offline near tag when present, otherwise the online one.
			String nearMeTag = (StringUtils.isNotBlank(xml.getOfflineNear()) ? xml.getOfflineNear() : xml.getOnlineNear());
			if (StringUtils.isNotBlank(nearMeTag)) {
				CheckBox nearMeCB = (CheckBox) getView().findViewById(R.id.CustomerListCustomersNearMeCheckBox);
				nearMeCB.setChecked(true);
				// The checkbox caption is the single-quoted value just before the first TITLE (any
				// case). For a tag a='X' b='Near' TITLE, the text before TITLE ends with 'Near'
				// and its last two apostrophes give Near. If TITLE is not found, indexOf gives -1
				// and substring(0, -1) throws.
				int startSearchFrom = nearMeTag.toUpperCase().indexOf("TITLE",0);
				int positionOfSecondApostrophe = nearMeTag.substring(0, startSearchFrom).lastIndexOf("'");
				String title =
					nearMeTag.substring(nearMeTag.substring(0, positionOfSecondApostrophe).lastIndexOf("'") + 1,
							positionOfSecondApostrophe);
				nearMeCB.setText(title);
				// Under SUP with a near-me tag, the route checkbox, date and map button are
				// hidden, but showInRoute stays true.
				getView().findViewById(R.id.CustomerListCustomersInRouteCheckBox).setVisibility(View.GONE);
				getView().findViewById(R.id.CustomerListDate).setVisibility(View.GONE);
				getView().findViewById(R.id.CustomerListMapButton).setVisibility(View.GONE);
			}
		}
		else if(spm.getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE) { 
			if (xml.getOfflineNear().trim().equalsIgnoreCase(""))
			{
				getView().findViewById(R.id.CustomerListCustomersNearMeLinearLayout).setVisibility(View.GONE);
				showNearCustomers = false;
			}
			else
			{
				((CheckBox) getView().findViewById(R.id.CustomerListCustomersNearMeCheckBox)).setChecked(true);
			}
			if (xml.getOfflineRoute().trim().equalsIgnoreCase(""))
			{
				getView().findViewById(R.id.CustomerListCustomersInRouteCheckBox).setVisibility(View.GONE);
				getView().findViewById(R.id.CustomerListDate).setVisibility(View.GONE);
				showInRoute = false;
			}
			else
			{
				// The selected route date lives in the application cache, so it survives a return
				// to this screen; it defaults to today on first use.
				CustomerListActivityCachedObj cachedObj = ((MerchandiseApp)activityContext.getApplication()).getCustomerListXML();
				CheckBox checkInRoutes = ((CheckBox) getView().findViewById(R.id.CustomerListCustomersInRouteCheckBox));
				checkInRoutes.setChecked(true);
				if (cachedObj.getDateSelected() == null){
					Date currentDate = Calendar.getInstance().getTime();
					cachedObj.setDateSelected(currentDate);
				}
				((Button) getView().findViewById(R.id.CustomerListDate)).setText(new DateFormatter().formatDateToCustomFormat(cachedObj.getDateSelected(), DATE_TIME_NOW_FORMAT));
			}
			
		}
		else {
			if (xml.getOnlineNear().trim().equalsIgnoreCase(""))
			{
				getView().findViewById(R.id.CustomerListCustomersNearMeLinearLayout).setVisibility(View.GONE);
				showNearCustomers = false;
			}
			else
			{
				((CheckBox) getView().findViewById(R.id.CustomerListCustomersNearMeCheckBox)).setChecked(true);
			}
			if (xml.getOnlineRoute().trim().equalsIgnoreCase(""))
			{
				getView().findViewById(R.id.CustomerListCustomersInRouteCheckBox).setVisibility(View.GONE);
				getView().findViewById(R.id.CustomerListDate).setVisibility(View.GONE);
				showInRoute = false;
			}
		}

		// Filters are built the same way for every connection type and mode.
		filters = xml.getFilters();
		// Build filters
		if (filters.size() != 0) {

			// Filter rows share the near-me panel that the more button toggles.
			LinearLayout mainLayout = (LinearLayout) getView().findViewById(R.id.CustomerListNearMeLinearLayout);
			LinearLayout lineLayout = null;
			for (int i = 0; i < filters.size(); i++) {
				ListFilter aFilter = (ListFilter) filters.get(i);
				int an_int_filter_type = aFilter.getFieldType();
				lineLayout = null;
				if (an_int_filter_type == ListFilter.INT_FIELD_TYPE 
					|| an_int_filter_type == ListFilter.NVARCHAR_FIELD_TYPE
					|| an_int_filter_type == ListFilter.FLOAT_FIELD_TYPE) {
					lineLayout = (LinearLayout) activityContext.getLayoutInflater()
																				.inflate(
																						R.layout.customerlist_filter_layout_edittext,
																						null);
					// The row is tagged with its index i in filters.
					lineLayout.setTag(Integer.valueOf(i));

					// Set caption
					TextView criteriaText = (TextView) lineLayout.findViewById(R.id.CustomerListFilterLayoutTextView);
					criteriaText.setText(aFilter.getCaption());

					// Set edittext and other elements
					EditText criteriaValue = (EditText) lineLayout.findViewById(R.id.CustomerListFilterLayoutEditText);

					// The view id equals the filter index, so checkAndUpdateFiltersInForm can find
					// this field again with findViewById(i).
					criteriaValue.setId(i);

					if (an_int_filter_type == ListFilter.INT_FIELD_TYPE)
						criteriaValue.setInputType(InputType.TYPE_CLASS_NUMBER);
					if (an_int_filter_type == ListFilter.FLOAT_FIELD_TYPE)
						criteriaValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					if (an_int_filter_type == ListFilter.NVARCHAR_FIELD_TYPE)
						criteriaValue.setInputType(InputType.TYPE_CLASS_TEXT);
					criteriaValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					
					// A keep-value of 1 refills the field with the value last entered.
					if (aFilter.getKeepValue() == 1) {
						// Set value
						if (aFilter.getDisplayValue() != null)
							criteriaValue.setText(aFilter.getDisplayValue());
					}
				}
				else if (an_int_filter_type == ListFilter.SQL_FIELD_TYPE) {
					lineLayout = (LinearLayout) activityContext.getLayoutInflater()
																				.inflate(
																						R.layout.customerlist_filter_layout_spinner,
																						null);
					lineLayout.setTag(Integer.valueOf(i));

					// Set caption
					TextView criteriaText = (TextView) lineLayout.findViewById(R.id.CustomerListFilterLayoutTextView);
					criteriaText.setText(aFilter.getCaption());

					// Set spinner and other elements
					Spinner criteriaSpinner = (Spinner) lineLayout.findViewById(R.id.CustomerListFilterLayoutSpinner);
					// Options are present only after SetSpinnerFilters has filled them; until then
					// the spinner has no adapter.
					if (aFilter.getSelectionValues() != null)
					{
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityContext,
																				android.R.layout.simple_spinner_item);
						// Position 0 is the "-" entry meaning no filter, which shifts every option
						// by one.
						adapter.add("-");
						for (int j = 0; j < aFilter.getSelectionValues().length; j++) {
							adapter.add(aFilter.getSelectionValues()[j][0]);
						}

						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						criteriaSpinner.setAdapter(adapter);

						if (aFilter.getKeepValue() == 1 && aFilter.getDisplayValue() != null) {
							// Set value
							// Find the position of the value in the
							// spinner
							int selectedPosition = 0;
							// The stored value is matched against column 1 of each option. With
							// options {{"A","1"},{"B","2"}} and store value "2", l is 1, so the
							// selection is 2. With no match, it stays on "-".
							for (int l = 0; l < aFilter.getSelectionValues().length; l++) {
								if (aFilter.getStoreValue().equalsIgnoreCase(aFilter.getSelectionValues()[l][1]))
								{
									selectedPosition = l+1;
									break;
								}
							}
							criteriaSpinner.setSelection(selectedPosition);
						}
					}
					
					// The spinner's view id is also its filter index, for the same lookups as the
					// text fields.
					criteriaSpinner.setId(i);
			
				}
				// Only the filter types this screen has a widget for are shown; the others keep no
				// value, so their tokens match everything.
				if (lineLayout != null)
					mainLayout.addView(lineLayout);
			}

			// The panel starts hidden, which matches is_more_clicked starting false.
			mainLayout.setVisibility(View.GONE);
		}
		else // No Filters to display so hide the more button
		{
			// The more button is hidden only when near-me, in-route and filters are all absent;
			// under SUP both flags stay true, so the button stays.
			if (!showInRoute && !showNearCustomers && filters.size() == 0) 
			{
				getView().findViewById(R.id.CustomerListMoreBtn).setVisibility(View.GONE);
			}
		}


	}
	
	private void setAdapterAndRefreshList()
	{
		setListAdapter(cusArrayAdapter);
		getListView().invalidate();
	}
	
	/**
	 * The edit-customer XML comes from config and is parsed once, then kept on the application's
	 * create-or-edit holder.
	 */
	private void setEditXMLforExistingCustomer(){

		if(((MerchandiseApp)activityContext.getApplication()).getCustomerCreateOrEditXML().getExistingCustomerXMLparsed()==null){
			
			String xml = ((MerchandiseApp)activityContext.getApplication()).getConfigObj().getEditCustomerXML();
			CustomerCreateOrEditXmlParser EditXMLparsed = new CustomerCreateOrEditXmlParser(activityContext, xml);
			((MerchandiseApp)activityContext.getApplication()).getCustomerCreateOrEditXML().setExistingCustomerXMLparsed(EditXMLparsed);
		}
		
	}
	
	/**
	 * The customer comes from the tag on the row's cus view. The before-selection script is run
	 * with the row view as its parameter and this fragment passed along.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);
		
		// Run the script that precedes the customer selection
		Customer cus = (Customer) (v.findViewById(R.id.cus)).getTag();
		CustomerListScripting scripting = new CustomerListScripting(activityContext, cus.getCusid());
		scripting.setJavaMethodParameters(v);
		scripting.executeScript(CustomerListScripting.ScriptingEnum.BEFORE_CUSTOMER_SELECTION, this);
		
	}
	
	/**
	 * Opens the details screen for the given row view. alreadyVisited is 0 when the row's tick
	 * image is invisible or gone, and 1 otherwise. The customer is stored on the application and
	 * in the saved app holder, and the near-me state goes into the config.
	 */
	public void selectCustomer(RelativeLayout v) {
		
		// View of the selected customer
		
		int can_visit=1;
		ImageView img = (ImageView) v.findViewById(R.id.CustomRowImageTick);
		if (img.getVisibility() == ImageView.INVISIBLE ||img.getVisibility() == ImageView.GONE  )
			can_visit=0;
			
		Customer cus = (Customer) (v.findViewById(R.id.cus)).getTag();
		TextView nameView = (TextView) v.findViewById(R.id.headerTextView);
		Intent tempCustomerDetails = new Intent(activityContext, CustomerDetailsFragmentActivity.class );
		tempCustomerDetails.putExtra("cusid", cus.getCusid());
		tempCustomerDetails.putExtra("cusname",  nameView.getText().toString());
		tempCustomerDetails.putExtra("alreadyVisited", can_visit);
	
		((MerchandiseApp)activityContext.getApplication()).setCurrentCus(cus);
		MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
		appHolder.setCurrentCus(cus);
		AppHolderUtilities.saveAppHolder(activityContext, appHolder);
		
		synchronized (locker) {
			String text = nameView.getText().toString();
			showCustomersDetails= tempCustomerDetails;
		}

	
		
		// Pass that Customer was NearMe to next screen
		CheckBox cusNearMe = (CheckBox) getView().findViewById(R.id.CustomerListCustomersNearMeCheckBox);
		// showCustomersDetails refers to this same Intent, so this extra is still sent even though
		// it is added after the assignment.
		tempCustomerDetails.putExtra("isCustomerNearMe", cusNearMe.isChecked());
		
		// Store the near-me state in the config object
		if (!showNearCustomers)
		{
			((MerchandiseApp)activityContext.getApplication()).getConfigObj().setShowNearCustomers(-1);
		}
		else if (cusNearMe.isChecked())
		{
			((MerchandiseApp)activityContext.getApplication()).getConfigObj().setShowNearCustomers(1);
		}
		else
		{
			((MerchandiseApp)activityContext.getApplication()).getConfigObj().setShowNearCustomers(2);
		}
		
		
		// Finishing the host activity after starting the details screen means Back does not return
		// to this list.
		startActivity(showCustomersDetails);
		activityContext.finish();
	}
	
	/**
	 * The date button's text is the query date, and it is only read when the route option is
	 * shown. A pending customer id without a pending request id loads that one customer; otherwise
	 * the search box is cleared and the full list is reloaded.
	 */
	private void getCustomers() {

		String dateAsString = "";
		if (showInRoute) {
			Button dateBtn = (Button) getView().findViewById(R.id.CustomerListDate);
			dateAsString = dateBtn.getText().toString();
		}
		// Check if activity was called from pending functionality
		if (StringUtils.isNotBlank(((MerchandiseApp)activityContext.getApplication()).getPendingCusID())
			&& StringUtils.isBlank(((MerchandiseApp)activityContext.getApplication()).getPendingRequestID())){
			 
			new GetCustomerByCusIDAsyncTask().execute(((MerchandiseApp)activityContext.getApplication()).getPendingCusID());
		}
		else {
			((EditText) getView().findViewById(R.id.CustomerListFilterTxt)).setText("");
			new GetCustomersAsyncTask().execute(dateAsString);
		}
	}
	
	
	/**
	 * Only the first column of the list XML is used. Its row 0 becomes the HTML title, and rows 1
	 * and on are joined into the detail text. Three row definitions give a title <font c> a
	 * </font> and details <font c> b </font><br /><font c> c </font>. Any row field that is null
	 * in a record throws, so no list is shown for that load.
	 */
	private ArrayList<CustomerListViewItem> getCustomersArrayList(JSONArray customerArray) throws Exception 
	{		
		ArrayList<CustomerListViewItem> finalCusArray = new ArrayList<CustomerListViewItem>();
		
		ArrayList<RowItem> rowsInList = xml.getColumns().valueAt(0).getRows();
		
		for(int i = 0; i < customerArray.length();i++ )
		{
			
			String datamember;
			RowItem row = (RowItem) rowsInList.get(0);
		
			CustomerListViewItem sr1 = new CustomerListViewItem();
			JSONObject jObj = customerArray.getJSONObject(i);
			
			
			datamember = row.getDatamember();
			if (jObj.isNull(datamember))
				throw new Exception(String.format(getString(R.string.CustomerListNoValidDatamemberForRow), datamember));
			
			String title = jObj.getString(datamember);
		
			
			// The default title colour is used when the row definition has none. A set colour is
			// masked to its low 24 bits and printed as six hex digits, so 0xFF336699 becomes
			// #336699.
			String color = "color='#FFFF00'";
			if (row.getColor() != null)
				color = "color='" + String.format("#%06X", 0xFFFFFF & row.getColor()) + "'";
			
			// Build the HTML for the color
			title = "<font " + color + "> " + title + " </font>";
	
			sr1.setTitleRow(title);
			
	
			StringBuilder details = new StringBuilder();
			
			int size = rowsInList.size();
			for (int j = 1; j < size; j++)
			{
				row = (RowItem) rowsInList.get(j);
				datamember = row.getDatamember();
				
				if (jObj.isNull(datamember))
					throw new Exception(String.format(getString(R.string.CustomerListNoValidDatamemberForRow), datamember));
				
				String detailsTitle = jObj.getString(datamember);
				
				// Detail rows without a colour of their own use a different default from the
				// title.
				color = "color='#FFFFFF'";
				if (row.getColor() != null)
					color = "color='" + String.format("#%06X", 0xFFFFFF & row.getColor()) + "'";
				
				details.append("<font ");
				details.append(color);
				details.append("> ");
				
				details.append(detailsTitle);
				
				details.append(" </font>");
				
				
				// A break is added only between detail rows, never after the last one.
				if (j + 1 < size)
					details.append("<br />");
			}
			sr1.setRestRows(details.toString());
	
			// Only visited equal to 1 sets the picture flag; a missing or null visited clears it.
			if (!jObj.isNull("visited"))
				sr1.setPicture(jObj.getInt("visited")==1);
			else
				sr1.setPicture(false);
			
	
			Customer cus = SetToCustomerObject(jObj);
			sr1.setCustomer(cus);	
			finalCusArray.add(sr1);
		} // for
	
		return finalCusArray;
	}
	
	/**
	 * Builds a Customer from one record. cusid, leename and adriddest are required and throw a
	 * localized error when null. SCID, coordinates, address and remarks default to an empty
	 * string. The task list id prefers cusslmtasklistid over slmtasklistid and is left unset when
	 * both are null.
	 */
	private Customer SetToCustomerObject(JSONObject jObj) throws Exception {
		
		Customer cus = new Customer();
	
		if (jObj.isNull("cusid"))
			throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "cusid"));
		cus.setCusid(jObj.optString("cusid"));
		
		
		if (jObj.isNull("leename"))
			throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "leename"));
		cus.setCustomerName(jObj.getString("leename"));
		
		String serviceCallId = "";
		if (!jObj.isNull("SCID"))
		{
			serviceCallId =  jObj.getString("SCID") ;
		}
		cus.setRelatedID(serviceCallId);
		
		if (jObj.isNull("adriddest"))
			throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "adriddest"));
		cus.setAdriddest(jObj.getString("adriddest"));
		
		
		String coordsX = "";
		String coordsY = "";
		if (!jObj.isNull("coordsx"))
			coordsX = jObj.getString("coordsx");
		cus.setCoordsX(coordsX);
		
		if (!jObj.isNull("coordsy"))
			coordsY = jObj.getString("coordsy");
		cus.setCoordsY(coordsY);
		
		String address = "";
		if (!jObj.isNull("address"))
			address = jObj.getString("address");
		cus.setAddress(address);
	
		// cusslmtasklistid
		if (!jObj.isNull("cusslmtasklistid"))
		{
			cus.setSLMTaskListID(jObj.getString("cusslmtasklistid"));
		}
		else if (!jObj.isNull("slmtasklistid"))
		{
			cus.setSLMTaskListID(jObj.getString("slmtasklistid"));
		}
		
		// Remarks
		String remarks ="";
		if (!jObj.isNull("remarks"))
			remarks = jObj.getString("remarks");
		cus.setCusRemarks(remarks);
		
		// A CheckServiceMinTime that cannot be read as an int is only printed, and the customer is
		// still returned.
		try {
			// Minimum service time
			if (!jObj.isNull("CheckServiceMinTime"))
				cus.setCheckServiceMinTime(jObj.getInt("CheckServiceMinTime"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cus;
	}
	
	/**
	 * Ignores isChecked and toggles the panel through applyMoreButton. Until xml is marked
	 * updated, each toggle goes through updatingFilterSelectionValues, which may fetch SQL filter
	 * options first.
	 */
	private CompoundButton.OnCheckedChangeListener moreBtn_Click = new CompoundButton.OnCheckedChangeListener() {
		

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (xml == null) {
				try {
					initForm();
				} catch (Exception e) {
					showInformativeMessage(e.getMessage());
					return;
				}
			}

			if (xml.hasUpdated() == false) {
				updatingFilterSelectionValues();
			}
			else
			{	
				applyMoreButton();
			}
		}
	};
	
	private View.OnClickListener datePicker_Click = new View.OnClickListener() {
		
		public void onClick(View v) {

			FragmentManager fm = getFragmentManager();

			Bundle args = new Bundle();
			
			// The picker is seeded with today's date, not with the date shown on the button.
			args.putString("date", new DateFormatter().formatCurrentDateToDefaultTimeZone());
						
			DatePickerFragment dialog = new DatePickerFragment();
			dialog.setArguments(args);

			dialog.show(fm, "fragment_datepicker");			
		}

	};
	
	/**
	 * Writes the picked date to the button in the preference format and reloads the list with it.
	 * month is zero-based, as GregorianCalendar takes it.
	 */
	public void datePicked(int year, int month, int day) {
		if (xml==null)
		{
			try {
				initForm();
			} catch (Exception e) {
				showInformativeMessage(e.getMessage());
				return;
			}
		}
		Button dateBtn = (Button) getView().findViewById(R.id.CustomerListDate);	
		
		GregorianCalendar calendarSet = new GregorianCalendar(year, month, day);
		Date dateSet = calendarSet.getTime();

		dateBtn.setText(new SimpleDateFormat(DATE_TIME_NOW_FORMAT).format(dateSet));
		
		getCustomers();
	}
	
	
	/**
	 * Copies each filter widget's current value into its ListFilter before a query. For a spinner,
	 * position 0 ("-") clears both values; position p takes option p-1, so position 2 stores
	 * option 1's column 1 and displays its column 0. A blank text field clears only the store
	 * value and keeps the display value. Failures reading a field are only printed.
	 */
	private void checkAndUpdateFiltersInForm() {

		if (filters != null && filters.size() != 0) {

			for (int i = 0; i < filters.size(); i++) {
				ListFilter aFilter = (ListFilter) filters.get(i);
				if (aFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE) {
					int selection = ((Spinner) getView().findViewById(i)).getSelectedItemPosition();
					if (selection <= 0) {
						filters.get(i).setStoreValue(null);
						filters.get(i).setDisplayValue(null);
					}
					else {

						String option = filters.get(i).getSelectionValues()[selection - 1][1];
						filters.get(i).setStoreValue(option);
						String visibleOption = filters.get(i).getSelectionValues()[selection - 1][0];
						filters.get(i).setDisplayValue(visibleOption);
					}
				}
				else {

					// Edittext checks
					try {
						String option = ((EditText) getView().findViewById(i)).getText().toString();
						if (option.trim().equalsIgnoreCase(""))
							filters.get(i).setStoreValue(null);
						else {
							filters.get(i).setDisplayValue(option);
							filters.get(i).setStoreValue(option);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Shows the given message, then a fixed second message once OK is pressed; used on every
	 * pending-customer failure.
	 */
	protected void Show2MessagesError(String message1) {

		AlertDialog Message1Dialog = new AlertDialog.Builder(activityContext)
			// Makes sure the dialog is dismissed if back button is pressed
			.setCancelable(false)
			.setTitle(R.string.MainAlertDialogTitle)
			.setMessage(message1)
			.setNeutralButton(R.string.OKAlertBtn,
				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							AlertDialog Message2Dialog = new AlertDialog.Builder(activityContext)
							// Makes sure the dialog is dismissed if back button is pressed
							.setCancelable(false)
							.setTitle(R.string.MainAlertDialogTitle)
							.setMessage("An error occured. The pending visit has not been opened or canceled")
							.setNeutralButton(R.string.OKAlertBtn,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								})
							.create();
							
							Message2Dialog.show();
							
							dialog.cancel();
						}
					})
			.create();
		
		Message1Dialog.show();
	}

	/**
	 * Dismisses the dialog, removes managed dialog 1, sets a cancelled result and finishes the
	 * host activity.
	 */
	protected DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activityContext.removeDialog(1);
			
			activityContext.setResult(Activity.RESULT_CANCELED);
			activityContext.finish();
		}
	};
	
	protected DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activityContext.removeDialog(2);
		}
	};
	
	/**
	 * Builds the form first if it has not been built yet, then reloads with the current date and
	 * filters.
	 */
	private View.OnClickListener RefreshBtn_Click = new View.OnClickListener() {

		public void onClick(View v) {
			if (xml==null)
			{
				try {
					initForm();
				} catch (Exception e) {
					showInformativeMessage(e.getMessage());
					return;
				}
			}
			getCustomers();
		}
	};
	
	private View.OnClickListener MapBtn_Click = new View.OnClickListener() {

		public void onClick(View v) {
			startCusListMapActivity();
		}
	};
	
	/**
	 * Does nothing when Google Play services are not available. Otherwise it stores the near-me
	 * state in the same -1, 1 and 2 encoding, opens the map screen and finishes the host.
	 */
	private void startCusListMapActivity() {
		
		if (Utils.checkGooglePlayServicesAvailability(activityContext) == true)
		{
			Intent customerListMapIntent = new Intent(activityContext , CustomerListMapActivity.class );

	
			CheckBox cusNearMe = (CheckBox) getView().findViewById(R.id.CustomerListCustomersNearMeCheckBox);
			if (!showNearCustomers)
			{
				((MerchandiseApp)activityContext.getApplication()).getConfigObj().setShowNearCustomers(-1);
			}
			else if (cusNearMe.isChecked())
			{
				((MerchandiseApp)activityContext.getApplication()).getConfigObj().setShowNearCustomers(1);
			}
			else
			{
				((MerchandiseApp)activityContext.getApplication()).getConfigObj().setShowNearCustomers(2);
			}
			
			startActivity(customerListMapIntent);
			activityContext.finish();
		}
	}
	
	/**
	 * Parses the list XML from config, turns a reported parse error into an exception, and caches
	 * the parser in a new cached object on the application.
	 */
	private void parseXMLForListView() throws Exception {
		
		String xml = ((MerchandiseApp)activityContext.getApplication()).getConfigObj().getCustomerListXML();

		ListViewXMLParsing xmlParsing = new ListViewXMLParsing(xml);
		if (xmlParsing.isErrorOccured()) {
			throw new Exception(xmlParsing.getErrorMessage());
		}

		// Store xml in (Global) cache
		CustomerListActivityCachedObj activityCachedObj = new CustomerListActivityCachedObj();
		activityCachedObj.setListXmlParsing(xmlParsing);

		((MerchandiseApp)activityContext.getApplication()).setCustomerListXML(activityCachedObj);
		
	}
	
	/**
	 * params[0] is the route date text, which may be empty. Refresh is disabled in onPreExecute
	 * and re-enabled on every onPostExecute path.
	 */
	private class GetCustomersAsyncTask extends AsyncTask<String, Void , JSONArray>
	{
		String message;
		
		@Override
		protected void onPreExecute()
		{
			message = getString(R.string.CustomerListProgressDialogMessageRetrieving);
			if(((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService()==1)
				message=getString(R.string.ServiceCallListProgressDialogMessageRetrieving);

			// Dismisses any progress dialog already showing before a new one is opened.
			dismissActivitysProgressDialog();
			progressDialog =
				ProgressDialog.show(activityContext, getString(R.string.CustomerListProgressDialogTitle), message);
            
            // Disable refresh btn
            ImageView refreshBtn = (ImageView) getView().findViewById(R.id.CustomerListRefreshBtn);
            refreshBtn.setEnabled(false);
           

		};

		@Override
		protected JSONArray doInBackground(String... params) {

			CheckBox cusNearMe = (CheckBox) getView().findViewById(R.id.CustomerListCustomersNearMeCheckBox);
			
			// The filter values are copied into xml's filters before xml is passed to the query.
			checkAndUpdateFiltersInForm();
			
			
			((MerchandiseApp)activityContext.getApplication()).getCustomerListXML().setNearMeChecked(cusNearMe.isChecked());
			
			// Near-me needs a position on non-SUP connections; SUP queries pass 0 for both
			// coordinates.
			if(showNearCustomers && cusNearMe.isChecked())
			{
				double lat=0;
				double lon=0;

				SMLocationManager locationManager = ((MerchandiseApp)activityContext.getApplication()).getLocationManager();
				// The application holds a location manager only once a location search ran.
				Location currentLocation = locationManager == null ? null : locationManager.getLocation();
				
				if (DatabaseFunctions.getConnectionType(activityContext) != ConnectionTypes.CONNECTION_TYPE_SUP)
				{
				
					// With no location, a one-element result with success false is built, and
					// onPostExecute shows its description as for a server error.
					if(currentLocation == null)
					{
						JSONArray array = new JSONArray();
						JSONObject obj = new JSONObject();
						try {
							obj.put("success", false);
							obj.put("description", activityContext.getString(R.string.CustomerListNoLocation));	
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
						array.put(obj);
						return array;
					}
					else
					{
						lat = currentLocation.getLatitude();
						lon = currentLocation.getLongitude();
					}
				}

				// A date is sent only when route is shown and its checkbox is ticked; otherwise
				// null. Both the flag and the date are kept in the application cache.
				Date selectedDate = null;
				if (showInRoute)
				{	
					CheckBox inRouteCheckBox = (CheckBox) getView().findViewById(R.id.CustomerListCustomersInRouteCheckBox);
				
					DateFormatter df = new DateFormatter();
					if(inRouteCheckBox.isChecked())
					{
						
						selectedDate= df.parseDateFromString(params[0], DATE_TIME_NOW_FORMAT);
						
					}
					
					((MerchandiseApp)activityContext.getApplication()).getCustomerListXML().setDateChecked(inRouteCheckBox.isChecked());
					((MerchandiseApp)activityContext.getApplication()).getCustomerListXML().setDateSelected(selectedDate);

				}
				
				
				// The third argument is true for the near-me query and false in the plain query
				// below.
				return DatabaseFunctions.getCustomers(xml,showInRoute,true, lat, lon, selectedDate, activityContext,progressDialog);
			}
			else
			{
				Date selectedDate = null;
				if (showInRoute)
				{	
					CheckBox InRoutecusDateCheckbox = (CheckBox) getView().findViewById(R.id.CustomerListCustomersInRouteCheckBox);
				
					DateFormatter df = new DateFormatter();
					if(InRoutecusDateCheckbox.isChecked())
					{						
						selectedDate= df.parseDateFromString(params[0], DATE_TIME_NOW_FORMAT);					
					}
					
					((MerchandiseApp)activityContext.getApplication()).getCustomerListXML().setDateChecked(InRoutecusDateCheckbox.isChecked());
					((MerchandiseApp)activityContext.getApplication()).getCustomerListXML().setDateSelected(selectedDate);

				}
				
				return DatabaseFunctions.getCustomers(xml,showInRoute,false,0,0, selectedDate, activityContext,progressDialog);

			}
		}	
		/**
		 * A null result shows a generic error. A null first element shows no-results, and success
		 * false shows the server description. Otherwise the data rows are turned into list items,
		 * and any error while building them is shown as its message.
		 */
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				
				ImageView refreshBtn = (ImageView) getView().findViewById(R.id.CustomerListRefreshBtn);
	            refreshBtn.setEnabled(true);
			}
			else
			{	
				try
				{	
					if (result.isNull(0))
					{
						showInformativeMessage(getString(R.string.NoResults));
						((ImageView) getView().findViewById(R.id.CustomerListRefreshBtn)).setEnabled(true);
						return;
					}
					JSONObject obj = result.getJSONObject(0);
					if (obj.getBoolean("success") == false) {
						showInformativeMessage(obj.getString("description"));
						((ImageView) getView().findViewById(R.id.CustomerListRefreshBtn)).setEnabled(true);
						return;
					}
					
					JSONArray jArray = obj.getJSONArray("data");
					if (jArray != null)
					{
	
						synchronized (locker) {
							listViewArrayList = getCustomersArrayList(jArray);
				            
							// Sizes default to 18 and 15. They are taken from the first and second
							// row definitions when set. With a single row definition the subtitle
							// size stays at its default.
							int titleSize = 18;
							int subtitleSize = 15;
							if (xml.getColumns().valueAt(0).getRows().get(0).getTextSize() != null)
							{
								titleSize = xml.getColumns().valueAt(0).getRows().get(0).getTextSize();
								
							}
							if (xml.getColumns().valueAt(0).getRows().size() > 1
								&& xml.getColumns().valueAt(0).getRows().get(1).getTextSize() != null)
							{
								subtitleSize = xml.getColumns().valueAt(0).getRows().get(1).getTextSize();
								
							}
							// A new adapter is built on every load, so any search filter from
							// before is gone.
							cusArrayAdapter = new CustomerListAdapter(activityContext, listViewArrayList, titleSize,subtitleSize);
							setAdapterAndRefreshList();	
						}
	
					}
				}
				catch(Exception e)
				{
					showInformativeMessage(e.getMessage());
				}
				ImageView refreshBtn = (ImageView) getView().findViewById(R.id.CustomerListRefreshBtn);
		        refreshBtn.setEnabled(true);
			}			
            
		}
		
	}
	
	
	private TextWatcher searchWatch =  new TextWatcher() {
		
		// Each keystroke filters the current adapter; before the first load there is no adapter
		// and nothing happens.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
			if (cusArrayAdapter != null)
				cusArrayAdapter.getFilter().filter(s);
			}
			catch (Exception e){
			    e.printStackTrace();
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
        }
        
		public void afterTextChanged(Editable s) {
			
		}
	};
		
    /**
     * Fetches options for every SQL-typed filter and keeps them in the filter's selection values,
     * which checkAndUpdateFiltersInForm indexes later. The first failure stops the loop and shows
     * its message, and xml stays not updated, so the next more-button toggle tries again. On
     * success the panel opens.
     */
    private class SetSpinnerFilters extends AsyncTask<Void, Void, Boolean>
    {
    	private String errorMessage;
    	
		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.CustomerListProgressDialogTitle), getString(R.string.CustomerListFetchingFilterOptions));
		};
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try
			{
				for (int i=0; i<filters.size(); i++) {
					ListFilter aFilter = (ListFilter) filters.get(i);
					if (aFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE) {	
						// The spinner is found by the filter index used as its view id in
						// createFilters.
						Spinner spinner = (Spinner) activityContext.findViewById(i);

						ArrayAdapter<String> adapter = getFilterSelection(aFilter);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						setAdapterToSpinner(spinner, adapter);
					}
				}
			}
			catch(Exception e)
			{
				errorMessage = e.getMessage();
				return false;
			}
			return true;
		}	
		
		@Override
		protected void onPostExecute(Boolean result) {
			dismissActivitysProgressDialog();

			if (result == false)
			{
				showInformativeMessage(errorMessage);
				
			}
			else
			{
				xml.beenUpdated(true);
				applyMoreButton();
			}
		}
		
		private ArrayAdapter<String> getFilterSelection(ListFilter filter) throws Exception {
			
			JSONArray array;
			if (DatabaseFunctions.getConnectionType(activityContext) == ConnectionTypes.CONNECTION_TYPE_SUP) {
				SupDBConnector connector = new SupDBConnector(activityContext);
				// For SUP, every # in the filter SQL is replaced by a double quote before it is
				// sent.
				array = connector.getValuesFromSQLFieldtype(filter.getSQL().replace("#", "\""));
			}
			else {
				array = InteractingWithDatabaseManager.executeQuery(activityContext, filter.getSQL(), progressDialog);
			}
			
			// A null result, success false, or an empty data array each throw; the empty case
			// names the filter caption.
			if (array == null)
				throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			
			JSONObject obj = array.getJSONObject(0);
			if (obj.getBoolean("success") == false)
				throw new Exception(obj.getString("description"));
			
			array = obj.getJSONArray("data");

			
			if (array == null || array.length() == 0) 
				throw new Exception(String.format(activityContext.getString(R.string.CustomerListFetchingFilterOptionsProblem), filter.getCaption()));
			

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityContext, android.R.layout.simple_spinner_item);
			adapter.add("-");
			// Entry i holds {display, store}, in the same order as the adapter entries after "-",
			// so spinner position p maps to entry p-1.
			String[][] arrayValues = new String[array.length()][2];
			for (int i = 0; i < array.length(); i++) {
				obj = array.getJSONObject(i);
				String displayValue = obj.getString("displayvalue");
				String storeValue = obj.getString("storevalue");
				
				adapter.add(displayValue);
				arrayValues[i][0] = displayValue;
				arrayValues[i][1] = storeValue;
				
			}
			filter.setSelectionValues(arrayValues);
			
			return adapter;
		}

		/**
		 * doInBackground runs off the UI thread, so the adapter is set on the spinner through
		 * runOnUiThread.
		 */
		private void setAdapterToSpinner(Spinner spinner, ArrayAdapter<String> adapter) {
			final Spinner tempSpinner = spinner;
			final ArrayAdapter<String> tempAdapter = adapter;
			
			activityContext.runOnUiThread(new Runnable() {
				
				public void run() {
					tempSpinner.setAdapter(tempAdapter);
				}
			});
		}
    }
    
    
    
	/**
	 * Loads the pending customer by id and opens its details directly. Every failure path shows
	 * the two-step error and clears the pending preferences and data.
	 */
	private class GetCustomerByCusIDAsyncTask extends AsyncTask<String, Void , JSONArray>
	{
				
		@Override
		protected void onPreExecute()
		{
			
			String message = getString(R.string.PendingCustomerListProgressDialogMessageRetrieving);
			if(((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService()==1)
				message = getString(R.string.PendingServiceCallListProgressDialogMessageRetrieving);

			progressDialog =
					ProgressDialog.show(activityContext, getString(R.string.CustomerListProgressDialogTitle), message);
		};
		
		@Override
		protected JSONArray doInBackground(String... params) {

			
			// params[0] is the pending customer id passed in by getCustomers.
			String cusid = params[0].toString();

			
			return DatabaseFunctions.getCustomersFromDatabaseByCusid(cusid, activityContext,progressDialog);
		}
	
		
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				Show2MessagesError(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
			}
			else
			{
			
				try {
					JSONObject objOuterObject = result.getJSONObject(0);
					if (objOuterObject.getBoolean("success") == false)
					{
						Show2MessagesError(objOuterObject.getString("description"));
						CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
					}
					else
					{
					
				
						JSONArray jArray = objOuterObject.getJSONArray("data");
					
						if (jArray != null) {
						
							if (jArray.length() == 0) {
								String message = activityContext.getString(R.string.PendingCustomerListCustomerNotFound);
								if(((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService()==1)
									message = activityContext.getString(R.string.PendingServiceCallListServiceCallNotFound);
								Show2MessagesError(message);
								CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
							}	
							else
							{
								// Opens the first object whose cusid matches the pending one
								for(int i = 0; i < jArray.length();i++ )
								{
								
									JSONObject jObj = jArray.getJSONObject(i);
									
									if (!jObj.isNull("cusid") && jObj.optString("cusid").trim().equalsIgnoreCase(((MerchandiseApp)activityContext.getApplication()).getPendingCusID()))
									{
										
										try {
											Customer cus = SetToCustomerObject(jObj);									
												ShowPendingCustomerDetails(cus);
												return;
												
										} catch (Exception e) {
											Show2MessagesError(activityContext.getString(R.string.PendingCustomerListOpenError) + e.getMessage());
											CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
											return;
										}
									}
								
								}
							}
						}
					}
					} catch (JSONException e) {
					
						Show2MessagesError(activityContext.getString(R.string.PendingCustomerListOpenError) + e.getMessage());
						CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
					}
			}	
            
		}
		
		/**
		 * Opens details for the pending customer with alreadyVisited 0 and the pending id as
		 * cusid. A pending related id, when set, replaces the one read from the record. The host
		 * is finished afterwards.
		 */
		private void ShowPendingCustomerDetails(Customer cus) {
			
			Intent tempCustomerDetails = new Intent(activityContext, CustomerDetailsFragmentActivity.class);
			tempCustomerDetails.putExtra("cusid", ((MerchandiseApp)activityContext.getApplication()).getPendingCusID());
			tempCustomerDetails.putExtra("cusname",  cus.getCustomerName());
			tempCustomerDetails.putExtra("alreadyVisited", 0);
			
			((MerchandiseApp)activityContext.getApplication()).setCurrentCus(cus);
			
			if (((MerchandiseApp)activityContext.getApplication()).getPendingRelatedId()!=null){
				((MerchandiseApp)activityContext.getApplication()).getCurrentCus().setRelatedID(((MerchandiseApp)activityContext.getApplication()).getPendingRelatedId());
			}
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			appHolder.setCurrentCus(cus);
			AppHolderUtilities.saveAppHolder(activityContext, appHolder);
			
			synchronized (locker) {
				showCustomersDetails= tempCustomerDetails;
			}
	
		
			startActivity(showCustomersDetails);
			activityContext.finish();

			
		}
		
	}
}
