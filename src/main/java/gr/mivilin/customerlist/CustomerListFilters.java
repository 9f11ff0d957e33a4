/*
 * Builds and drives a filter panel for a customer list, using the parsed list XML and the cached
 * filter state kept in the session object. It configures two fixed checkboxes ("near me" and "in
 * route") and an in-route date field, then adds one table row per dynamic filter. Each row's input
 * control gets the filter's list index as its view id, which is how later code finds it again. On
 * start, a background task loads the selection values for list-type filters from the database and
 * fills them into those controls. Every user change scans the form into the ListFilter objects and
 * passes the checkbox states, the date and the search keyword to the host activity, which must
 * implement the three callback interfaces. An action-bar search view shows and hides the panel,
 * and a measured height drives the slide offsets computed by closeBy.
 */
package gr.mivilin.customerlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.toptoche.searchablespinnerlibrary.SearchableListDialog;

import gr.jalrafen.searchablespinner.MultiSelectSearchableSpinner;
import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CustomerListFilters extends AbstractFragment implements SearchView.OnCloseListener,
		SearchView.OnQueryTextListener {
	/**
	 * Receives the current filter state each time notifyFilterChange runs while notifications are
	 * not suppressed; null cached checkbox states arrive as false.
	 */
	public interface onFilterValueChange {
		public void onFilterChange(boolean nearMeChecked,
				boolean InRouteChecked, Date inRouteDate, String searchKeyword);

	}

	/**
	 * Receives the panel's height each time mLayoutListener handles a layout pass.
	 */
	public interface onInstantiate {
		public void onFiltersHeightCalculated(int height);
	}

	/**
	 * The fragment does not show a date picker itself; the chosen date comes back through the
	 * public datePicked method.
	 */
	public interface onDateButtonClickListener {
		public void OnDateButtonClicked();
	}

	private onFilterValueChange mCallback;

	private onDateButtonClickListener datePickerListener;

	private onInstantiate onInstatiateListener;

	/**
	 * Set to false when the XML has an empty offline-near view. showFilters uses it to decide
	 * whether the panel has anything to show.
	 */
	private boolean hasNearMeCheckbox = true;

	/**
	 * Set to false when the XML has an empty offline-route view. The date field is hidden along
	 * with the checkbox in that case.
	 */
	private boolean hasInRouteCheckbox = true;

	/**
	 * Comes from the parsed XML; element i is edited by the control whose view id is i. It stays
	 * null if parsing fails in createFilters.
	 */
	private ArrayList<ListFilter> filters;

	/**
	 * Starts as "" rather than null, because the query listeners return early when this is null.
	 */
	private String mSearchKeyword = "";

	private MySearchView mSearchView;

	/**
	 * Tracks whether the panel is collapsed. It is saved and restored with the instance state and
	 * exposed through areFiltersHidden().
	 */
	private boolean areFiltersHidden = false;

	/**
	 * While true, notifyFilterChange returns at once. onSaveInstanceState always saves true, so a
	 * fragment rebuilt from saved state stays silent until onResume clears the flag.
	 */
	private boolean stopTriggeringFilter = false;

	private String DATE_TIME_NOW_FORMAT;

	/**
	 * Decides whether mLayoutListener shows or hides the panel after layout, and whether the
	 * search item starts expanded.
	 */
	private boolean lastFilterOpen = false;

	/**
	 * Largest view height measured so far, in pixels. It is 0 until the first layout, and closeBy
	 * does nothing while it is 0.
	 */
	private float mHeight;
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();

	public static CustomerListFilters newInstance() {
		return new CustomerListFilters();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			mCallback = (onFilterValueChange) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CustomerListFilters.onFilterValueChange");
		}

		try {
			onInstatiateListener = (onInstantiate) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CustomerListFilters.onInstatiate");
		}

		try {
			datePickerListener = (onDateButtonClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CustomerListFilters.onDateButtonClickListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mSearchKeyword = savedInstanceState.getString("searchKeyword");
			areFiltersHidden = savedInstanceState.getBoolean("areFiltersHidden");
			// The height is saved as an int and widened back to float here, so any fractional part
			// is lost across recreation.
			mHeight = savedInstanceState.getInt("mHeight");
			stopTriggeringFilter = savedInstanceState
					.getBoolean("stopTriggeringFilter");

			lastFilterOpen = savedInstanceState.getBoolean("lastFilterOpen");
		}

		setHasOptionsMenu(true);

		// Get preferred date format
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
				.getInstance();
		// The same pattern formats the date field both here and in datePicked.
		DATE_TIME_NOW_FORMAT = sharedPreferencesManager.getDateTimeFormat();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.customer_list_filters, container,
				false);

		// Theme 0 gets the primary dark color; any other theme value gets the dark-theme color.
		v.setBackgroundColor(getBackgroundColor());


		createFilters(v);


		// Runs once after the first layout to record the height and apply the saved open/closed
		// state, then removes itself.
		v.getViewTreeObserver().addOnGlobalLayoutListener(
				mLayoutListener);

		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			lastFilterOpen = savedInstanceState.getBoolean("lastFilterOpen");
		}
	}

	private int getBackgroundColor() {
		int theme = mConfiguration.getTheme();
		if (theme == 0)
			return getResources().getColor(R.color.PocketBizPrimaryColorDark);
		return getResources().getColor(R.color.TaskListDarkThemeColor);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables notifications that were suppressed while the fragment was rebuilt from a
		// saved state.
		stopTriggeringFilter = false;
	}


	/**
	 * Parses the list XML only when the session has no parsed copy yet; the result is then read
	 * back from the session. If parsing throws, no rows are built and filters stays null.
	 */
	private void createFilters(View view) {
		// Create filters
		if (mSessionParams.getCustomerListXML() == null
				|| mSessionParams.getCustomerListXML()
						.getListXmlParsing() == null) {

			try {
				ListViewXMLParsing.parseXMLForListView();

			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getActivity(), "Error in creating filters",
						Toast.LENGTH_LONG).show();
				ShowCustomErrorMessage(ex.getMessage());
				// Returns before any checkbox or row is configured, so the panel keeps the bare
				// layout.
				return;
			}
		}

		ListViewXMLParsing listViewXMLParsing = mSessionParams
				.getCustomerListXML()
				.getListXmlParsing();

		// customize near me and in route filters
		customizeDefaultFilters(view, listViewXMLParsing);

		// creating dynamic filters
		createDynamicFilters(view, listViewXMLParsing);

	}

	/**
	 * Shows a single-button dialog whose button listener does nothing, so pressing it only closes
	 * the dialog.
	 */
	private void ShowCustomErrorMessage(String msg) {
		String title = getString(R.string.MainAlertDialogTitle);
		View.OnClickListener tempError = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		DialogFragmentsButton okButton = new DialogFragmentsButton(
				getString(R.string.FixedAssetActivityOkButtonLabel), tempError,
				true);
		GeneralMessageDialogFragment infoDialogFragment = GeneralMessageDialogFragment
				.newInstance(title, msg, okButton, null, null);
		// Show the dialog
		infoDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	private void customizeDefaultFilters(View view,
			ListViewXMLParsing listViewXMLParsing) {

		customizeNearMeCheckbox(view, listViewXMLParsing);
		customizeInRouteCheckbox(view, listViewXMLParsing);
	}

	/**
	 * Customize the "in near me" checkbox: hide it if needed, set its listener
	 * and load its state.
	 * 
	 * @param view
	 * @param listViewXMLParsing
	 */
	private void customizeNearMeCheckbox(View view,
			ListViewXMLParsing listViewXMLParsing) {
		// "customers near me" checkbox

		CheckBox near = (CheckBox) view
				.findViewById(R.id.CustomerListCustomersNearMeCheckBox);

		// Hide check box if no offline view in XML
		if (listViewXMLParsing.getOfflineNear().trim()
				.equalsIgnoreCase("")) {
			near.setVisibility(View.GONE);
			hasNearMeCheckbox = false;
		}

		else {
			// The listener is attached before the saved state is restored. setChecked does not
			// fire click listeners, so restoring the state does not notify the host.
			setNearMeClickListener(near);

			restoreNearMeState(near);
		}
	}

	/**
	 * Writes the new state into the session cache before notifying, because notifyFilterChange
	 * reads the checkbox states from that cache rather than from the view.
	 */
	private void setNearMeClickListener(CheckBox near) {
		near.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean state = ((CheckBox) v).isChecked();

				mSessionParams.getCustomerListXML()
						.setNearMeChecked(state);

				notifyFilterChange();
			}
		});
	}

	/**
	 * Load the "in near me" state. If first it's on.
	 * 
	 * @param near
	 */
	private void restoreNearMeState(CheckBox near) {
		// Get filter condition of customers near me checkbox if any
		CustomerListActivityCachedObj customerListCachedObj = mSessionParams
				.getCustomerListXML();
		// A null state means nothing has been stored this session, so the default (checked) is
		// written to both the view and the cache.
		if (customerListCachedObj.isNearMeChecked() == null) {

			near.setChecked(true);
			customerListCachedObj.setNearMeChecked(true);
		} else {
			near.setChecked(customerListCachedObj.isNearMeChecked());
		}
	}

	/**
	 * Customize the "in route" checkbox: hide it if needed, set its listener and
	 * load its state. Also handle date filter.
	 * 
	 * @param view
	 * @param listViewXMLParsing
	 */
	private void customizeInRouteCheckbox(View view,
			ListViewXMLParsing listViewXMLParsing) {
		// "customers in route" checkbox
		CheckBox inRoute = (CheckBox) view
				.findViewById(R.id.CustomerListCustomersInRouteCheckBox);

		// Hide check box if no offline view in XML
		if (listViewXMLParsing.getOfflineRoute().trim()
				.equalsIgnoreCase("")) {
			inRoute.setVisibility(View.GONE);
			// The date only filters in-route customers, so it is hidden along with the checkbox.
			hideInRouteDatePicker(view);
			hasInRouteCheckbox = false;
		}

		else {

			// Same order as the near-me checkbox: listener first, then the restored state, then
			// the date field.
			setInRouteClickListener(inRoute);

			restoreInRouteState(inRoute);

			customizeInRouteDatetimePicker(view);

		}
	}

	private void hideInRouteDatePicker(View view) {
		EditText date = (EditText) view
				.findViewById(R.id.CustomerListDate);
		date.setVisibility(View.GONE);
	}

	private void setInRouteClickListener(CheckBox inRoute) {
		inRoute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean state = ((CheckBox) v).isChecked();
				mSessionParams.getCustomerListXML()
						.setInRouteChecked(state);
				notifyFilterChange();
			}
		});
	}

	/**
	 * Load the "in route" state. If first it's on.
	 * 
	 * @param inRoute
	 */
	private void restoreInRouteState(CheckBox inRoute) {
		CustomerListActivityCachedObj customerListCachedObj = mSessionParams
				.getCustomerListXML();
		// Null means no stored state, so the box defaults to checked and that default is saved for
		// later notifications.
		if (customerListCachedObj.isInRouteChecked() == null) {

			inRoute.setChecked(true);
			customerListCachedObj.setInRouteChecked(true);
		} else {
			inRoute.setChecked(mSessionParams.getCustomerListXML()
					.isInRouteChecked());
		}
	}

	/**
	 * Customize the "in route" date picker: load the state of the date filter,
	 * set its date and its listener, depending on the "in route" filter's
	 * visibility.
	 * 
	 * @param view
	 */
	private void customizeInRouteDatetimePicker(View view) {

		// Set date filter on in route customers
		CustomerListActivityCachedObj customerListCachedObj = mSessionParams
				.getCustomerListXML();

		// First run, show current date by default
		// All calendar has to be set to 0
		Calendar midNightCalendar = Calendar.getInstance();
		// Zeroes the time fields so the default date is today's midnight and matches dates that
		// carry no time part.
		midNightCalendar.set(Calendar.HOUR_OF_DAY, 0);
		midNightCalendar.set(Calendar.MINUTE, 0);
		midNightCalendar.set(Calendar.SECOND, 0);
		midNightCalendar.set(Calendar.MILLISECOND, 0);

		// Only fills in a date when none is stored, so a date picked earlier in the session
		// survives recreation.
		if (customerListCachedObj.getDateSelected() == null) {
			customerListCachedObj.setDateSelected(midNightCalendar
					.getTime());
		}

		final EditText date = (EditText) view
				.findViewById(R.id.CustomerListDate);

		DateFormatter df = new DateFormatter();
		date.setText(df.formatDateToCustomFormat(
				customerListCachedObj.getDateSelected(),
				DATE_TIME_NOW_FORMAT));

		// Tapping the date field only asks the host to pick a date; the field's text is replaced
		// later by datePicked.
		date.setOnClickListener(datePicker_Click);

	}

	/**
	 * Forwards the tap to the activity-provided listener obtained in onAttach.
	 */
	private View.OnClickListener datePicker_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			datePickerListener.OnDateButtonClicked();
		}

	};

	/**
	 * Create the rest of the filters in view.
	 * 
	 * @param view
	 * @param listViewXMLParsing
	 */
	private void createDynamicFilters(View view,
			ListViewXMLParsing listViewXMLParsing) {
		// Stored even when empty, so later code can tell "no filters" (size 0) apart from "not
		// built" (null).
		filters = listViewXMLParsing.getFilters();

		TableLayout tTable = (TableLayout) view
				.findViewById(R.id.CustomerListFiltersLinearLayout);

		// The second addView argument below is an index, so each row is inserted at position
		// MATCH_PARENT (-1), which appends it to the end of the table.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View tr;

		if (filters.size() == 0) {
			return;
		}

		int filterCount = filters.size();

		for (int i = 0; i < filterCount; i++) {
			ListFilter listFilter = filters.get(i);

			// Filters not marked keep-value (keepValue != 1) are reset every time the panel is
			// built: display text becomes "" and the store value null.
			if (listFilter.getKeepValue() != 1) { // Value is not kept
				listFilter.setDisplayValue("");
				listFilter.setStoreValue(null);
			}

			// Numeric and text fields share the edit-text row; setInputType picks the keyboard
			// from the field type.
			if (listFilter.getFieldType() == ListFilter.INT_FIELD_TYPE
					|| listFilter.getFieldType() == ListFilter.NVARCHAR_FIELD_TYPE
					|| listFilter.getFieldType() == ListFilter.FLOAT_FIELD_TYPE) {

				tr = createEditTextFilter(listFilter, i);
				tTable.addView(tr, LayoutParams.MATCH_PARENT, layoutParams);
			}

			else if (listFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE) {
				tr = createSpinnerFilter(listFilter, i);
				tTable.addView(tr, LayoutParams.MATCH_PARENT,
						layoutParams);

			}

			else if (listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {
				tr = createSearchDialog(listFilter, i);
				tTable.addView(tr, LayoutParams.MATCH_PARENT,
						layoutParams);

			}

			else if (listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
				tr = createMultiSelectDialog(listFilter, i);
				tTable.addView(tr, LayoutParams.MATCH_PARENT,
						layoutParams);

			}

			else if (listFilter.getFieldType() == ListFilter.BOOLEAN) {
				tr = createCheckBox(listFilter, i);
				tTable.addView(tr, LayoutParams.MATCH_PARENT,
						layoutParams);

			}

		}

	}

	/**
	 * Builds a captioned checkbox row. Its state is read only during the form scan, where it
	 * becomes a literal store value.
	 */
	private View createCheckBox(ListFilter listFilter, int id) {
		TableRow tRow = (TableRow) getActivity().getLayoutInflater()
				.inflate(R.layout.customer_list_filter_checkbox_layout, null);
		tRow.setTag(id);

		CheckBox checkBox = (CheckBox) tRow
				.findViewById(R.id.CustomerListCheckBox);

		if (checkBox != null) {
			int theme = mConfiguration.getTheme();
			if (theme == 0)
				checkBox.setTextAppearance(getActivity(), R.style.PocketBizDarkText);
			checkBox.setText(listFilter.getCaption());
		}

		// Every click notifies the host; the scan in notifyFilterChange then converts the checked
		// state into the filter's store value.
		checkBox.setOnClickListener(view -> notifyFilterChange());
		checkBox.setId(id);
		return tRow;
	}

	/**
	 * Builds a multi-select row. Its options come from setMultiSelectOptions, and the text it
	 * shows is later parsed back into store values by the form scan.
	 */
	private View createMultiSelectDialog(final ListFilter listFilter, int id) {
		TableRow tRow = (TableRow) getActivity().getLayoutInflater()
				.inflate(
						R.layout.customer_list_filter_multi_select_dialog_layout,
						null);
		tRow.setTag(id);

		TextView captionTextView = (TextView) tRow
				.findViewById(R.id.CustomerListMultiSelectFilterLayoutTextView);

		MultiSelectSearchableSpinner searchableTextView = (MultiSelectSearchableSpinner) tRow
				.findViewById(R.id.CustomerListMultiSelectFilterLayoutSearchableTextView);

		if (captionTextView != null) {
			int theme = mConfiguration.getTheme();
			if (theme == 0)
				captionTextView.setTextAppearance(getActivity(),
						R.style.PocketBizDarkText);
			captionTextView.setText(listFilter.getCaption());
		}

		if (listFilter.getSelectionValues() == null) {
			// A 1x1 array holds a single null. The option loops stop at that null, and
			// setMultiSelectOptions returns early on it, until the background task supplies real
			// values.
			listFilter.setSelectionValues((String[][]) Array.newInstance(
					String.class, 1, 1));
		}

		searchableTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the displayed selection text notifies the host.
				notifyFilterChange();

			}
		});

		searchableTextView.setId(id);
		setMultiSelectOptions(listFilter, searchableTextView);
		setKeepValue(listFilter, searchableTextView);

		return tRow;
	}

	/**
	 * Opens a searchable list on click. The item list is rebuilt from the current selection values
	 * on every click, so values fetched later appear without rebinding the listener.
	 */
	private void setSearchableOptions(final ListFilter listFilter,
			final TextView searchableTextView) {

		if (searchableTextView == null) {
			return;
		}

		searchableTextView.setOnClickListener(view -> {
			List<String> items = new ArrayList<>();

			// "-" is always the first entry; the form scan treats it as "no selection".
			items.add("-");
			for (int i = 0; i < listFilter.getSelectionValues().length; i++) {
				final String tempVal = listFilter.getSelectionValues()[i][0];

				if (tempVal == null) {
					// Stops at the first null display value, so placeholder arrays yield a list
					// holding only "-".
					break;
				}

				items.add(tempVal);
			}

			SearchableListDialog searchableListDialog = SearchableListDialog
					.newInstance(items);
			searchableListDialog
					.setOnSearchableItemClickListener((positionText, position) -> {
						// Resolves the tapped text back to its entry in items; duplicate captions
						// resolve to the first matching entry.
						String item = items.get(items.indexOf(positionText));

						searchableTextView.setText(item);
						notifyFilterChange();
					});
			searchableListDialog.show(getActivity().getFragmentManager(),
					"searchableDialog");
		});

	}

	/**
	 * Collects the display column of every selection row. If any value is null, as in the 1x1
	 * placeholder, the control is left unconfigured until real values arrive.
	 */
	private void setMultiSelectOptions(ListFilter listFilter,
			MultiSelectSearchableSpinner searchableTextView) {
		ArrayList<String> items = new ArrayList<String>();

		for (int i = 0; i < listFilter.getSelectionValues().length; i++) {
			items.add(listFilter.getSelectionValues()[i][0]);
		}

		if (items.contains(null)) {
			return;
		}

		// Resets the shown text to "-", which the form scan reads as "nothing selected", before
		// installing the items.
		searchableTextView.setText("-");
		searchableTextView.setItems(items);

		searchableTextView.setTitle(listFilter.getCaption());
		searchableTextView.setPositiveBtuttonText(getString(R.string.searchable_ok));
		searchableTextView.setNegativeButtonText(getString(R.string.searchable_cancel));

	}

	/**
	 * Kept values are restored as the display text alone; the form scan later maps that text back
	 * to store values.
	 */
	private void setKeepValue(ListFilter listFilter,
			MultiSelectSearchableSpinner spinner) {
		if (listFilter.getKeepValue() == 1
				&& listFilter.getDisplayValue() != null) {
			spinner.setText(listFilter.getDisplayValue());
		}
	}

	private View createSearchDialog(ListFilter listFilter, int id) {
		TableRow tRow = (TableRow) getActivity().getLayoutInflater()
				.inflate(R.layout.customer_list_filter_search_dialog_layout,
						null);
		tRow.setTag(id);

		TextView captionTextView = tRow
				.findViewById(R.id.CustomerListFilterLayoutTextView);

		TextView searchableTextView = tRow
				.findViewById(R.id.CustomerListFilterLayoutSearchableTextView);

		// Shows "-" by default; a kept display value set by setKeepValue below replaces it.
		searchableTextView.setText("-");
		if (captionTextView != null) {
			int theme = mConfiguration.getTheme();
			if (theme == 0)
				captionTextView.setTextAppearance(getActivity(),
						R.style.PocketBizDarkText);
			captionTextView.setText(listFilter.getCaption());
		}

		if (listFilter.getSelectionValues() == null) {
			listFilter.setSelectionValues((String[][]) Array.newInstance(
					String.class, 1, 1));
		}

		setSearchableOptions(listFilter, searchableTextView);
		setKeepValue(listFilter, searchableTextView);

		searchableTextView.setId(id);

		return tRow;
	}

	/**
	 * Builds a captioned edit-text row. All such rows share mFilterTextWatcher, so every keystroke
	 * notifies the host.
	 */
	private View createEditTextFilter(ListFilter listFilter, int id) {
		TableRow tRow = (TableRow) getActivity().getLayoutInflater()
				.inflate(R.layout.customer_list_filter_edittext_layout, null);
		tRow.setTag(id);
		TextView captionTextView = (TextView) tRow
				.findViewById(R.id.CustomerListFilterLayoutTextView);
		EditText editText = (EditText) tRow
				.findViewById(R.id.CustomerListFilterLayoutEditText);
		editText.setId(id);

		if (captionTextView == null) {
			// Some layouts have no caption view, in which case the caption is shown as a hint
			// inside the field.
			editText.setHint(listFilter.getCaption());
		} else {
			int theme = mConfiguration.getTheme();
			if (theme == 0)
				captionTextView.setTextAppearance(getActivity(),
						R.style.PocketBizDarkText);
			captionTextView.setText(listFilter.getCaption());
		}

		setInputType(editText, listFilter.getFieldType());

		// The kept text is restored before the watcher is attached, so restoring it does not
		// trigger a notification.
		setKeepValue(listFilter, editText);

		editText.addTextChangedListener(mFilterTextWatcher);

		return tRow;
	}

	/**
	 * INT gets a plain number keyboard, FLOAT a number keyboard that allows decimals, and NVARCHAR
	 * a text keyboard. Every field moves to the next input on the IME action.
	 */
	private void setInputType(EditText editText, int fieldType) {
		if (fieldType == ListFilter.INT_FIELD_TYPE) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		if (fieldType == ListFilter.FLOAT_FIELD_TYPE) {
			editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
					| InputType.TYPE_CLASS_NUMBER);
		}

		if (fieldType == ListFilter.NVARCHAR_FIELD_TYPE) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

	}

	/**
	 * Used for edit-text and searchable rows; restores the display text only for keep-value
	 * filters that have one.
	 */
	private void setKeepValue(ListFilter listFilter, TextView textView) {
		if (listFilter.getKeepValue() == 1
				&& listFilter.getDisplayValue() != null) {
			textView.setText(listFilter.getDisplayValue());
		}
	}

	/**
	 * Builds a captioned spinner row. Adapter position 0 is the "-" entry, and position p maps to
	 * selection row p-1.
	 */
	private View createSpinnerFilter(ListFilter listFilter, int id) {
		TableRow tRow = (TableRow) getActivity().getLayoutInflater()
				.inflate(R.layout.customer_list_filter_spinner_layout, null);
		tRow.setTag(id);

		TextView captionTextView = (TextView) tRow
				.findViewById(R.id.CustomerListFilterLayoutTextView);
		Spinner spinner = (Spinner) tRow
				.findViewById(R.id.CustomerListFilterLayoutSpinner);

		if (captionTextView != null) {
			int theme = mConfiguration.getTheme();
			if (theme == 0)
				captionTextView.setTextAppearance(getActivity(),
						R.style.PocketBizDarkText);
			captionTextView.setText(listFilter.getCaption());
		}

		if (listFilter.getSelectionValues() == null) {
			listFilter.setSelectionValues((String[][]) Array.newInstance(
					String.class, 1, 1));
		}

		// Add all entries
		setSpinnerOptions(listFilter, spinner);
		// The kept selection is applied before the listener is attached, so restoring it does not
		// call the listener directly.
		setKeepValue(listFilter, spinner);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long rowId) {
				notifyFilterChange();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spinner.setId(id);

		return tRow;

	}

	/**
	 * Rebinds the options of every list-type control after the background fetch, finding each
	 * control by its index id. It then re-measures the panel, since the rows may have changed
	 * size.
	 */
	private void setSpinnerOptions() {

		int filtersCount = filters.size();

		for (int i = 0; i < filtersCount; i++) {
			ListFilter listFilter = filters.get(i);

			if (listFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE) {

				Spinner spinner = (Spinner) getView().findViewById(i);
				setSpinnerOptions(listFilter, spinner);
			} else if (listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {
				TextView searchableTextView = (TextView) getView()
						.findViewById(i);
				setSearchableOptions(listFilter, searchableTextView);
			} else if (listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
				MultiSelectSearchableSpinner searchableTextView = (MultiSelectSearchableSpinner) getView()
						.findViewById(i);
				setMultiSelectOptions(listFilter, searchableTextView);
			}
		}

		refreshFiltersLayout();

	}

	/**
	 * Puts "-" at position 0 and then display values up to the first null. This offset of one is
	 * what the form scan and the spinner setKeepValue rely on.
	 */
	private void setSpinnerOptions(ListFilter listFilter, Spinner spinner) {
		CustomArrayAdapter<String> adapter = new CustomArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item);

		adapter.add("-");

		for (int j = 0; j < listFilter.getSelectionValues().length; j++) {
			final String tempVal = listFilter.getSelectionValues()[j][0];

			if (tempVal == null) {
				break;
			}

			adapter.add(tempVal);
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);

	}

	/**
	 * Keep respective spinner's value
	 * 
	 * @param listFilter
	 * @param spinner
	 */
	private void setKeepValue(ListFilter listFilter, Spinner spinner) {
		if (listFilter.getKeepValue() == 1
				&& listFilter.getDisplayValue() != null) {
			int selectedIndex = 0;

			// Loop through all values
			for (int i = 0; i < listFilter.getSelectionValues().length; i++) {
				final String tempVal = listFilter.getSelectionValues()[i][1];

				// Found the respective store value
				if (listFilter.getStoreValue().equalsIgnoreCase(tempVal)) {

					selectedIndex = i + 1; // The first value is the "-" value
					break;
				}
			}

			spinner.setSelection(selectedIndex);

		}
	}

	/**
	 * Loads selection values for every list-type filter on a background thread behind a progress
	 * dialog, then updates the views on the UI thread.
	 */
	private class SetSpinnerFilters extends AsyncTask<Void, Void, Boolean> {
		private String errorMessage;
		private String errorLog;
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = ProgressDialog.show(getActivity(),
					getString(R.string.CustomerListProgressDialogTitle),
					getString(R.string.CustomerListFetchingFilterOptions));
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {

				// Add all values
				for (int i = 0; i < filters.size(); i++) {
					final ListFilter listFilter = filters.get(i);

					if (listFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE
							|| listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE
							|| listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {

						getFilterSelection(listFilter);

					}

				}

			}

			catch (Exception e) {
				Throwable t = e;

				// Find out the cause of the exception
				while (t.getCause() != null && t.getCause() != t) {
					t = t.getCause();
				}

				errorMessage = e.getMessage();
				errorLog = t.getStackTrace()[0].getClassName() + " "
						+ t.getStackTrace()[0].getMethodName() + " "
						+ t.getStackTrace()[0].getLineNumber() + " "
						+ t.getStackTrace()[0].toString();
				Log.e(CustomerListFilters.class.getName(), errorLog);

				// A false result makes onPostExecute show errorMessage and leave the parsing
				// unmarked, so the fetch runs again on the next onStart.
				return false;
			}

			return true;
		}

		/**
		 * Fetch the SQL values from the DB
		 * 
		 * @param listFilter
		 * @throws Exception
		 */
		private void getFilterSelection(ListFilter listFilter) throws Exception {

			// Runs the filter's own SQL through the database manager. It expects the first object
			// of the result to carry a success flag, an error description and a data array of
			// records with displayvalue and storevalue fields.
			JSONArray executeQueryJson = null;

			executeQueryJson = InteractingWithDatabaseManager
					.executeQueryWithoutProgressDialog(
							MerchandiseApp.getAppContext(),
							listFilter.getSQL(),
							new CoreDatabaseProperties(MerchandiseApp
									.getAppContext()));

			// An error occurred while retrieving data from the database
			if (executeQueryJson == null) {
				throw new Exception(
						MerchandiseApp
								.getAppString(R.string.ErrorRetrievingDataFromDatabase));
			}

			JSONObject data1 = executeQueryJson.getJSONObject(0);

			if (!data1.getBoolean("success")) {
				throw new Exception(data1.getString("description"));
			}

			final JSONArray data = data1.getJSONArray("data");

			if (data == null) {

				// An error occurred while retrieving data from the database
				throw new Exception(
						String.format(
								MerchandiseApp
										.getAppString(R.string.CustomerListFetchingFilterOptionsProblem),
								listFilter.getCaption()));
			}

			// Builds one row per record: column 0 holds the text shown to the user and column 1
			// the stored value. Zero records give an empty array, so only "-" is offered.
			String[][] selectionValues = (String[][]) Array.newInstance(
					String.class, data.length(), 2);

			String displayValue, internalValue;
			JSONObject tempRecord;

			// Fill values
			for (int i = 0; i < data.length(); i++) {
				tempRecord = (JSONObject) data.getJSONObject(i);
				displayValue = tempRecord.getString("displayvalue");
				internalValue = tempRecord.getString("storevalue");

				selectionValues[i][0] = displayValue;
				selectionValues[i][1] = internalValue;

			}

			listFilter.setSelectionValues(selectionValues);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// On success the filter views are repopulated and the parsing is marked as updated,
			// so onStart does not fetch again for this parsed XML.
			progress.dismiss();

			// The view may have been destroyed while the task ran; returning here leaves the
			// parsing unmarked, so the values are fetched again next time.
			if (getView() == null) {
				return;
			}

			if (!success) {
				ShowCustomErrorMessage(errorMessage);
				return;
			}

			// Re-populate the filter views and redraw
			setSpinnerOptions();
			refreshFiltersLayout();
			
			mSessionParams.getCustomerListXML().getListXmlParsing()
					.beenUpdated(true);
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, but updatingFilterSelectionValues returns early once the values
		// have been fetched for this parsed XML.
		updatingFilterSelectionValues();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * month is zero-based as in GregorianCalendar, so 0 means January; the time fields are zero,
	 * giving midnight like the default date.
	 */
	public void datePicked(int year, int month, int day) {
		EditText text = (EditText) getView().findViewById(
				R.id.CustomerListDate);

		GregorianCalendar gregorianCalendar = new GregorianCalendar(year,
				month, day);

		Date date = gregorianCalendar.getTime();

		text.setText(new SimpleDateFormat(DATE_TIME_NOW_FORMAT).format(date));

		// The date is cached before notifying, because notifyFilterChange reads the in-route date
		// from the cache.
		mSessionParams.getCustomerListXML().setDateSelected(date);

		notifyFilterChange();
	}

	/**
	 * Creates a fresh search view seeded with the current keyword each time the menu is built, and
	 * expands it when the panel was open and is visible.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Place an action bar item for searching.
		mSearchView = new MySearchView(getActivity(), mSearchKeyword);

		MenuItem searchItem = menu.add("Search");

		searchItem.setIcon(R.drawable.search);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
				| MenuItem.SHOW_AS_ACTION_ALWAYS);

		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);

		searchItem.setActionView(mSearchView);

		if (getView() != null) {
			if (getView().getVisibility() == View.VISIBLE
					&& lastFilterOpen == true)
				searchItem.expandActionView();

		}

		searchItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Flips the search view and the panel together. Returning false leaves the
						// click unconsumed, so the item's normal expand/collapse handling still
						// runs.
						mSearchView.setIconified(!mSearchView.isIconified());

						toggleFilters();
						return false;
					}
				});

	}

	/**
	 * Decides by the view's current visibility; requires the view to exist.
	 */
	public void toggleFilters() {
		if (getView().getVisibility() == View.VISIBLE) {

			hideFilters();
		} else {
			showFilters();
		}
	}

	/**
	 * Make the filters visible
	 */
	public void showFilters() {
		// Disabled filters are never shown, whatever the toggle state.
		if (areFiltersDisabled()) {
			return;
		}

		// actually,if there is none of them don't show
		if (!((!hasInRouteCheckbox && !hasNearMeCheckbox) && filters.size() == 0)) {

			areFiltersHidden = false;

			lastFilterOpen = true;
			getView().setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Make the filters invisible
	 */
	public void hideFilters() {

		if (getView() == null) {
			return;
		}
		getView().setVisibility(View.GONE);

		areFiltersHidden = true;
		lastFilterOpen = false;

	}

	private boolean areFiltersDisabled() {
		return mSessionParams.getCustomerListXML().areFiltersDisabled();
	}

	/**
	 * Update filters' values based on form's checks
	 */
	private void checkAndUpdateFiltersInForm() {
		if (filters == null || filters.size() == 0 || getView() == null) {
			return;
		}

		int selectedItemPos = 0;

		// Scan the form and check what each user has selected
		for (int i = 0; i < filters.size(); i++) {
			if (filters.get(i).getFieldType() == ListFilter.SQL_FIELD_TYPE) {

				String tempVal;
				Spinner spinner = (Spinner) getView().findViewById(i);
				selectedItemPos = spinner.getSelectedItemPosition();

				// First entry is reserved for unselected internal
				// value, so when spinner's selected item equals 0, we handle it
				// appropriately
				if (selectedItemPos <= 0) {

					filters.get(i).setStoreValue(null);
					filters.get(i).setDisplayValue(null);
				}

				else {

					tempVal = filters.get(i).getSelectionValues()[selectedItemPos - 1][1];
					filters.get(i).setStoreValue(tempVal);

					tempVal = filters.get(i).getSelectionValues()[selectedItemPos - 1][0];
					filters.get(i).setDisplayValue(tempVal);

				}

			} else { // Edit text

				String editTextVal;

				try {
					EditText editText = (EditText) getView().findViewById(i);
					editTextVal = editText.getText().toString();

					if (editTextVal.trim().equalsIgnoreCase("")) {
						filters.get(i).setStoreValue(null);
						filters.get(i).setDisplayValue("");
					}
					// Valid entry
					else {
						filters.get(i).setDisplayValue(editTextVal);
						filters.get(i).setStoreValue(editTextVal);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (filters.get(i).getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
				MultiSelectSearchableSpinner spinner = (MultiSelectSearchableSpinner) getView()
						.findViewById(i);
				String spinner_text = spinner.getText().toString().trim();
				// The library turns the shown selection text into a '$'-separated string, which is
				// split here into captions.
				String dollarSeparatedText = spinner.convertToDollarSeperatedValues(spinner_text);
				spinner.setItemsCheck(dollarSeparatedText);
				String[][] vals = filters.get(i).getSelectionValues();
				String[] strings = dollarSeparatedText.split("\\$");
				List<String> stringsList = Arrays.asList(strings);
				// A part equal to " " or "-" means "none" or an empty selection, so the store
				// value becomes null.
				if (!stringsList.contains(" ") && !stringsList.contains("-")) {
					StringBuilder builder = new StringBuilder();
					// it is needed a leading space
					builder.append(" ");
					// Maps each caption to its store value and joins them with commas. Example:
					// "North$South" with rows [North,N] and [South,S] builds " N,S,", then " N,S"
					// after dropping the comma, then "N,S" after trimming. Captions with no match
					// are skipped.
					for (String stringCaption : stringsList) {
						stringCaption = stringCaption.trim();
						for (int j = 0, len = vals.length; j < len; j++) {
							if (stringCaption.equals(vals[j][0])) {
								stringCaption = vals[j][1];
								builder.append(stringCaption).append(",");
								break;
							}
						}
					}

					// remove the last comma
					builder.setLength(builder.length() - 1);
					String storeValue = builder.toString();
					storeValue = storeValue.trim();
					filters.get(i).setStoreValue(storeValue);
				} else {
					// user has pressed None or nothing
					filters.get(i).setStoreValue(null);
				}
				filters.get(i).setDisplayValue(spinner_text);

			} else if (filters.get(i).getFieldType() == ListFilter.BOOLEAN) {

				// The store value is a literal condition string: "(1=1)" when checked and "(1=0)"
				// otherwise. The display value is not touched.
				CheckBox checkBox = (CheckBox) getView().findViewById(i);
				boolean isChecked = checkBox.isChecked();

				if (isChecked)
					filters.get(i).setStoreValue("(1=1)");
				else
					filters.get(i).setStoreValue("(1=0)");

			} else if (filters.get(i).getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {

				TextView searchableTextView = (TextView) getView()
						.findViewById(i);
				String textViewText = searchableTextView.getText().toString();
				// "-" clears both values. Otherwise the first row whose display text matches
				// supplies both values; text that matches no row leaves the previous values in
				// place.
				if(textViewText.equals("-"))
				{
					filters.get(i).setStoreValue(null);
					filters.get(i).setDisplayValue(null);
				}
				String[][] vals = filters.get(i).getSelectionValues();

				for (int j = 0, len = vals.length; j < len; j++) {
					if (textViewText.equals(vals[j][0])) {

						String setStoreValue = vals[j][1];
						filters.get(i).setStoreValue(setStoreValue);
						setStoreValue = vals[j][0];
						filters.get(i).setDisplayValue(setStoreValue);
						break;
					}
				}

			}

		}

	}

	/**
	 * Starts the background fetch at most once per parsed XML. Without filters, the parsing is
	 * marked as updated straight away.
	 */
	private void updatingFilterSelectionValues() {

		if (mSessionParams.getCustomerListXML() == null
				|| mSessionParams.getCustomerListXML()
						.getListXmlParsing() == null) {
			return;
		}
		ListViewXMLParsing listViewXMLParsing = mSessionParams
				.getCustomerListXML()
				.getListXmlParsing();
		// There are no filters, no point in using the AsynTask
		if (filters == null || filters.size() == 0) {
			listViewXMLParsing.beenUpdated(true);
			return;
		}

		// Don't update in case we already have fetched the values
		if (listViewXMLParsing.hasUpdated()) {
			listViewXMLParsing.beenUpdated(true);
			return;
		}

		// if one of the filters be a spinner, fill it's options
		for (int i = 0, filtersNumber = filters.size(); i < filtersNumber; i++) {
			if (filters.get(i).getFieldType() == ListFilter.SQL_FIELD_TYPE
					|| filters.get(i).getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE
					|| filters.get(i).getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {

				new SetSpinnerFilters().execute();
				break;
			}
		}

	}

	/**
	 * Re-sends the current state with the unchanged keyword; used by every filter control's
	 * listener.
	 */
	public void notifyFilterChange() {
		notifyFilterChange(mSearchKeyword);
	}

	private void notifyFilterChange(String searchKeyword) {
		if (stopTriggeringFilter) {
			return;
		}

		// The keyword is stored even though the scan below might throw, so the query listeners see
		// it as unchanged afterwards.
		mSearchKeyword = searchKeyword;

		CustomerListActivityCachedObj customerListCachedObj = mSessionParams
				.getCustomerListXML();

		// A null cached checkbox state is sent as false.
		boolean nearMeChecked = customerListCachedObj.isNearMeChecked() == null ? false
				: customerListCachedObj.isNearMeChecked();

		boolean inRouteChecked = customerListCachedObj.isInRouteChecked() == null ? false
				: customerListCachedObj.isInRouteChecked();

		Date inRouteDate = customerListCachedObj.getDateSelected();

		// check and update the UI components
		checkAndUpdateFiltersInForm();

		mCallback.onFilterChange(nearMeChecked, inRouteChecked, inRouteDate,
				searchKeyword);
	}

	/**
	 * Returning false lets the search view apply its default submit handling. An unchanged query
	 * sends nothing.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		if (mSearchKeyword == null || query == null) {
			return false;
		}

		// Nothing to do if the keyword hasn't changed
		if (mSearchKeyword != null && mSearchKeyword.equals(query)) {
			return false;
		}

		notifyFilterChange(query);

		// Keeps the search view's stored keyword in step, so expanding or collapsing it restores
		// this query.
		mSearchView.setSearchKeyword(query);
		return false;
	}

	/**
	 * Sends every keystroke that changes the keyword, so the host re-filters as the user types.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		if (mSearchKeyword == null || newText == null) {
			return false;
		}

		// Nothing to do if the keyword hasn't changed
		if (mSearchKeyword != null && mSearchKeyword.equals(newText)) {
			return false;
		}

		notifyFilterChange(newText);

		mSearchView.setSearchKeyword(newText);
		return false;
	}

	/**
	 * Captures whatever query text is present when the search view closes, without notifying the
	 * host.
	 */
	@Override
	public boolean onClose() {

		mSearchKeyword = mSearchView.getQuery().toString();
		return false;
	}

	/**
	 * Ties the search view to the panel: expanding shows the filters and collapsing hides them.
	 * Both re-apply the stored keyword without submitting it, so the text survives the transition.
	 */
	public class MySearchView extends SearchView {
		private String keyword = null;

		public MySearchView(Context context, String keyword) {
			super(context);
			setSearchKeyword(keyword);
		}

		@Override
		public void onActionViewExpanded() {
			if (getView() != null) {
				showFilters();
			}
			setQuery(keyword, false);

		}

		@Override
		public void onActionViewCollapsed() {
			if (getView() != null) {
				hideFilters();
			}

			setQuery(keyword, false);
		}

		public void setSearchKeyword(String keyword) {
			this.keyword = keyword;
		}
	}

	/**
	 * Changes the keyword without notifying the host; before the menu exists, only the field is
	 * updated.
	 */
	public void setSearchKeyword(String newSearchKeyWord) {
		if (mSearchView != null) {
			mSearchView.setSearchKeyword(newSearchKeyWord);
		}
		mSearchKeyword = newSearchKeyWord;
	}

	public void collapseSearchView() {
		// Check if search view is already collapsed

		if (!mSearchView.isIconified()) {
			mSearchView.setIconified(true);
			mSearchView.clearFocus();
		}
	}

	public void expandSearchView() {
		// Check if search view is already expanded or focused
		if (mSearchView.isIconified()) {
			mSearchView.setIconified(false);
			mSearchView.requestFocus();
		}
	}

	/**
	 * openPercentage is the closed fraction. Example: with mHeight 200 and 0.25, the view height
	 * becomes 150 and the translation is -50, or -200 when closing. The returned offset equals the
	 * translation applied.
	 */
	public float closeBy(final float openPercentage, boolean isClosing) {
		View v = getView();

		if (v == null) {
			return 0;
		}

		// The height is unknown before the first layout, so no offset is applied.
		if (mHeight == 0) {
			return 0;
		}

		float openHeight = mHeight - openPercentage * mHeight;
		LayoutParams lp = v.getLayoutParams();
		lp.height = (int) openHeight;

		v.setTranslationY(-(mHeight - (isClosing ? 0 : openHeight)));
		v.invalidate();

		return -(mHeight - (isClosing ? 0 : openHeight));
	}

	public boolean lastFilterOpen() {
		return lastFilterOpen;
	}

	public boolean areFiltersHidden() {
		return areFiltersHidden;
	}

	/**
	 * Undoes closeBy by clearing the translation and restoring the measured height.
	 */
	private void restoreInitialHeight() {

		if (getView() == null) {
			return;
		}

		View v = getView();

		v.setTranslationY(0);

		LayoutParams lp = v.getLayoutParams();
		lp.height = (int) mHeight;

		getView().setLayoutParams(lp);
	}

	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			View v = getView();
			int height = getView().getHeight();

			// Keeps the largest height seen, so a pass taken while partly closed does not shrink
			// it.
			if (mHeight < height) {
				mHeight = height;
			}

			// Unregisters at once so each registration handles exactly one layout pass;
			// refreshFiltersLayout registers it again.
			v.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			if (lastFilterOpen) {
				showFilters();
			} else {
				hideFilters();
			}

			// Reports the view's current height, which can be below mHeight when the panel is
			// partly closed.
			onInstatiateListener.onFiltersHeightCalculated(getView()
					.getHeight());
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the UI state to the outState bundle
		// Search Keyword
		outState.putString("searchKeyword", mSearchKeyword);

		// Height
		outState.putInt("mHeight", (int) mHeight);

		// Visibility
		outState.putBoolean("areFiltersHidden", areFiltersHidden);

		// Always saved as true so the rebuilt fragment stays silent until onResume.
		outState.putBoolean("stopTriggeringFilter", true);

		outState.putBoolean("lastFilterOpen", lastFilterOpen);
	}

	/**
	 * Invalidates the panel and re-registers the layout listener so the height is measured again
	 * after the rows change.
	 */
	private void refreshFiltersLayout() {

		View v = getView();

		if (v == null) {
			return;
		}

		v.invalidate();

		v.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	/**
	 * Shared by all edit-text filters; notifies after each text change, including typing and
	 * deletions.
	 */
	private TextWatcher mFilterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			notifyFilterChange();

		}
	};

}
