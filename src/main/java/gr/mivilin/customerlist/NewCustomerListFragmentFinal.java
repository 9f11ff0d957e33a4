/*
 * Shows the new customers from the local SQLite database in a list whose columns and base query
 * come from a parsed list XML cached in the session parameters. The hosting activity, cast to
 * LoaderCallBacks in onAttach, starts or restarts loader 1 with a select string built by
 * prepareSql. That string is the XML's offline SQL with $TODAY$ replaced, a search filter
 * inserted, and the result wrapped so rowid becomes _id. onCreateLoader opens that query per
 * salesman, and onLoadFinished swaps the cursor into the column adapter. Tapping a row opens a
 * details screen picked by the allow-new-customer setting, and a successful return re-runs the
 * last query.
 */
package gr.mivilin.customerlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.mikepenz.iconics.view.IconicsButton;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.actionbarlibrary.core.LoaderCallBacks;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.CustomerDetailsViewModeActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditCacheObj;
import gr.mivilin.merchandize.newcustomer.NewCustomer;
import gr.mivilin.merchandizeAdapters.CustomerListColumnCursorAdapter;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.xmlparsing.ValidationResult;

import java.util.Date;

public class NewCustomerListFragmentFinal extends AbstractListFragment {

	/**
	 * Built in onViewCreated with a null cursor, so it stays null until the view exists, which is
	 * why onLoaderReset checks it.
	 */
	private SimpleCursorAdapter adapter;
	/**
	 * The hosting activity itself; the cast in onAttach throws ClassCastException if the activity
	 * does not implement LoaderCallBacks.
	 */
	private LoaderCallBacks callBacksListener;
	public static final int NEW_CUSTOMER_LIST_LOADER = 1;
	private Context applicationContext;
	/**
	 * Parsed list definition read by prepareAdapter and prepareSql, so it must be set before the
	 * view and loader are created.
	 */
	private ListViewXMLParsing xml;
	private final String newCustomerListFragmentState = "newCustomerListFragmentState";
	/**
	 * Scroll and selection state from a saved bundle; it is applied once on the next finished load
	 * and then cleared.
	 */
	private Parcelable mListviewState;
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();


	/**
	 * Static, so one value is shared by all instances of this fragment; when true, each onResume
	 * shows a short toast.
	 */
	private static boolean watermarkIsVisible;


	/**
	 * This variable keeps the query executed by the loader.
	 */
	private String mLastExecutedSelect = null;

	// If non-null, this is the current filter the user has provided.
	private String mCurFilter = "";

	/**
	 * When set and marked invalid, onResume shows its error message instead of preparing the XML
	 * cache.
	 */
	ValidationResult validRes;

	public NewCustomerListFragmentFinal() {
		super();
	}

	public static Fragment newInstance() {
		return new NewCustomerListFragmentFinal();
	}

	/**
	 * Both values are saved only when a list view exists; a restore without the select falls back
	 * to prepareSql.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ListView listview = getListView();
		if (listview != null) {
			outState.putParcelable(newCustomerListFragmentState,
					listview.onSaveInstanceState());

			outState.putString("mLastExecutedSelect",mLastExecutedSelect);

		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * applicationContext is already set here because onAttach runs before onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CustomerCreateOrEditCacheObj.setXMLforCreatingNewCustomer(applicationContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.new_customers_list,
				container, false);
		return view;

	}

	/**
	 * On first creation the loader is started with fresh SQL; on recreation the saved select,
	 * including any filter that was applied, is re-run through restartLoader.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState == null) {
			prepareLoader();
		} else {
			mListviewState = savedInstanceState
					.getParcelable(newCustomerListFragmentState);
			mLastExecutedSelect = savedInstanceState.getString("mLastExecutedSelect");

			// The select is absent when it was never saved, so it is rebuilt from the XML and the
			// current filter.
			if (mLastExecutedSelect == null) {
				mLastExecutedSelect = prepareSql();
			}
			final Bundle args = new Bundle();
			args.putString("select", mLastExecutedSelect);
			callBacksListener.restartLoader(NEW_CUSTOMER_LIST_LOADER, args);
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// onViewCreated runs before onActivityCreated, so the adapter exists before any loader
		// result can arrive.
		prepareAdapter(getActivity());

		// Bind the adapter to the ListView
		setListAdapter(adapter);
		// The floating button opens the same choose-new-customer-type dialog as the menu item.
		IconicsButton button= (IconicsButton) getView().findViewById(R.id.FabNewCus);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.showCustomDialog(ShowDialogListener.ID.CHOOSE_TYPE_OF_NEW_CUSTOMER,null);
			}
		});
	}



	@Override
	public void onResume() {
		super.onResume();
		// May parse and cache the list XML if an earlier parse failed or the cache was cleared.
		initCustomerXML();

		setCustomerCreateOrEditCacheObj();



		CustomerCreateOrEditCacheObj.setXMLforCreatingNewCustomer(applicationContext);
	}

	@Override
	public void onAttach(final Activity activity) {
		// Set first because setXMLforCreatingNewCustomer below receives it.
		applicationContext = activity.getApplicationContext();

		callBacksListener = (LoaderCallBacks) activity;

		ListViewXMLParsing.initCustomersXML();



		// The list definition is taken from the session cache.
		xml = mSessionParams.getCustomerListXML().getNewCustomerXmlParsing();
		
		CustomerCreateOrEditCacheObj.setXMLforCreatingNewCustomer(applicationContext);

		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.newcustomer, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu's new customer starts a creation as the button does.
		if (item.getItemId() != R.id.newCustomer) return super.onOptionsItemSelected(item);
		listener.showCustomDialog(ShowDialogListener.ID.CHOOSE_TYPE_OF_NEW_CUSTOMER, null);
		return true;
	}


	/**
	 * Walks the adapter's cursor from the first row until its position equals the clicked
	 * position; a row that fails conversion is logged and the walk moves on.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		Cursor c = adapter.getCursor();
		c.moveToFirst();
		NewCustomer newCustomer = null;
		while (!c.isAfterLast()) {
			try {

				if (c.getPosition() == position) {

					newCustomer = NewCustomer
							.cursorRowToNewCustomerObject(c);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			c.moveToNext();

		}

		// If no row matched, the tag is null and no details screen opens.
		v.setTag(newCustomer);

		if (newCustomer != null) {
			openCustomerDetails(newCustomer);
		}


	}

	/**
	 * A setting of 2 opens the editable details screen and also passes the address id; 1 opens the
	 * view-mode screen without it; any other value opens nothing. Both branches store the customer
	 * in the session first and use request code 302.
	 */
	private void openCustomerDetails(NewCustomer newCustomer){



		if ((mConfiguration.getAllowNewCustomer() == 2)) {
			mSessionParams.setCurrentCus(newCustomer);

			Intent details_Activity = null;
			details_Activity = new Intent(getActivity(),
					CustomerDetailsActivity.class);


			details_Activity.putExtra("cusid", newCustomer.getCusid());
			details_Activity.putExtra("requestid", newCustomer.getRequestid());
			details_Activity.putExtra(
					"cusname", newCustomer.getCustomerName());
			details_Activity.putExtra("adrid",
					newCustomer.getAdriddest());
			details_Activity.putExtra("replid",
					newCustomer.getReplid());
			details_Activity.putExtra("isOldCustomer", false);
			details_Activity.putExtra("isEdit",true);
			this.startActivityForResult(details_Activity, 302);
		}else if ((mConfiguration.getAllowNewCustomer() == 1)) {
			mSessionParams.setCurrentCus(newCustomer);

			Intent details_Activity = null;
			details_Activity = new Intent(getActivity(),
					CustomerDetailsViewModeActivity.class);


			details_Activity.putExtra("cusid", newCustomer.getCusid());
			details_Activity.putExtra("requestid", newCustomer.getRequestid());
			details_Activity.putExtra(
					"cusname", newCustomer.getCustomerName());
			details_Activity.putExtra("replid",
					newCustomer.getReplid());
			details_Activity.putExtra("isOldCustomer", false);
			details_Activity.putExtra("isEdit",true);
			this.startActivityForResult(details_Activity, 302);
		}


	}

	/**
	 * Reloads only for request 302 with RESULT_OK, and only if a query has already run, reusing it
	 * so the current filter stays applied.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 302) && (resultCode == Activity.RESULT_OK)) {

			final Bundle args = new Bundle();
			if (mLastExecutedSelect != null) {
				args.putString("select", mLastExecutedSelect);
				callBacksListener.restartLoader(
						NEW_CUSTOMER_LIST_LOADER, args);
			}

		}
	}

	// ////////////////////////////////////////////////////Configuration - XMl
	// section.................

	// take width rows and their int ids
	private void prepareAdapter(final Activity activity) {

		// One extra slot is kept at the end for the hidden _id view; the sum of rows across
		// columns is expected to equal getNumberOfRowItems.
		int[] to = new int[xml.getNumberOfRowItems() + 1];

		int hids = to.length;

		int offsetColumn = 0;


		// Columns are laid out one after another: with two columns of 2 and 3 rows, column 0 fills
		// slots 0–1, column 1 fills slots 2–4, and slot 5 is left for _id.
		for (int hidCol = 0; hidCol < xml.getColumns().size(); hidCol++) {

			int rowsOfcolumn = xml.getColumns().valueAt(hidCol)
					.getRows().size();

			for (int hidRow = 0; hidRow < rowsOfcolumn; hidRow++) {
				to[hidRow + offsetColumn] = CustomerListColumnCursorAdapter
						.getViewId(hidRow, hidCol);

			}

			offsetColumn += rowsOfcolumn;

		}

		final String[] oldCusDatamembers = xml
				.getRowsDatamembersInArray();

		// Kept parallel to to: each data member maps to the view id at the same index, and _id
		// goes last to match the last slot of to.
		final String[] from = new String[oldCusDatamembers.length + 1];
		System.arraycopy(oldCusDatamembers, 0, from, 0,
				oldCusDatamembers.length);

		from[oldCusDatamembers.length] = BaseColumns._ID;

		to[hids - 1] = CustomerListColumnCursorAdapter.getViewId(-1, 99);

		// Created without a cursor; data arrives through swapCursor in onLoadFinished.
		adapter = new CustomerListColumnCursorAdapter(activity,
				R.layout.customer_list_row_item, null, from, to,
				xml.getColumns(), xml.getColumnWidths());
	}

	/**
	 * Starts the loader through the activity with the freshly built select under the "select" key
	 * that onCreateLoader reads.
	 */
	private void prepareLoader() {


		Bundle bundleForNewLoader = new Bundle();

		String sql = prepareSql();

		if (sql == null) {
			return;
		}

		bundleForNewLoader.putString("select", sql);

		callBacksListener.initLoader(NEW_CUSTOMER_LIST_LOADER,
				bundleForNewLoader);

	}

	/**
	 * Handles three cases in order: an invalid validation result shows an error; a missing cache
	 * is parsed and stored; a cache without the new-customer part is parsed into it. Only the last
	 * case also refreshes the xml field. Parse failures are only logged.
	 */
	private void initCustomerXML() {
		try {
			if (watermarkIsVisible == true) {
				Toast.makeText(getActivity(),
						getString(R.string.CustomerListNoXmlValidationToast),
						Toast.LENGTH_SHORT).show();
			}


			if (validRes != null && validRes.getValid() == false) {
				ShowCustomErrorMessage(validRes.getVError());
			} else if (mSessionParams.getCustomerListXML() == null) {
				try {

					createCacheCustomerListObj();

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (mSessionParams.getCustomerListXML().getNewCustomerXmlParsing() == null) {

				try {
					mSessionParams.getCustomerListXML().setNewCustomerListXmlParsing(
							parseXML());
				} catch (Exception e) {

					e.printStackTrace();
				}

				xml = mSessionParams.getCustomerListXML().getNewCustomerXmlParsing();

			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}


	/**
	 * Method ShowCustomErrorMessage.<br>
	 * Δημιουργεί και εμφάνίζει popup για σφαλμάτα που προυκύπτουν .
	 *
	 * */
	private void ShowCustomErrorMessage(String pMessage) {

		String title = getString(R.string.MainAlertDialogTitle);
		String positiveButtonText = getString(R.string.FixedAssetActivityOkButtonLabel);
		// The button's click handler does nothing itself.
		DialogFragmentsButton positiveButton = new DialogFragmentsButton(
				positiveButtonText, new View.OnClickListener(){

			@Override
			public void onClick(View view) {

			}
		},true);
		GeneralMessageDialogFragment.newInstance(title, pMessage, positiveButton, null, null).show(getActivity().getSupportFragmentManager(), "dialog");
	}

	/**
	 * Creates the create-or-edit cache only once per session; later calls leave the existing
	 * object in place.
	 */
	private void setCustomerCreateOrEditCacheObj(){
		if (mSessionParams.getCustomerCreateOrEditXML() == null) {
			CustomerCreateOrEditCacheObj customerCreateOrEditCacheObj= new CustomerCreateOrEditCacheObj();
			mSessionParams.setCustomerCreateOrEditXML(customerCreateOrEditCacheObj);

		}
	}

	private void createCacheCustomerListObj() throws Exception {

		// A parse failure throws before the session is updated, so the cache stays null and the
		// next onResume tries again.
		ListViewXMLParsing newCustomerListXMLparsed = parseXML();


		CustomerListActivityCachedObj customerListActivity = new CustomerListActivityCachedObj();

		customerListActivity.setNewCustomerListXmlParsing(newCustomerListXMLparsed);

		mSessionParams.setCustomerListXML(customerListActivity);


	}


	private ListViewXMLParsing parseXML() throws Exception {

		String xmlFile = "";


		
		xmlFile = mConfiguration.getNewCustomersListXML(); 

		ListViewXMLParsing xml = new ListViewXMLParsing(xmlFile);

		// Turns a parser-reported error into an exception carrying its message, so callers never
		// get an object that flagged an error.
		if (xml.isErrorOccured() == true) {
			throw new Exception(xml.getErrorMessage());
		}

		return xml;

	}

	/**
	 * Stores the search text so later rebuilds, such as the fallback in onCreateLoader, keep the
	 * same filter, then restarts the loader with the new SQL.
	 */
	public void filterList(boolean workingPerson, boolean customerId,
			Date toSearchDate, String stringToSearch) {
		this.mCurFilter = stringToSearch;

		final Bundle args = new Bundle();

		String sql = prepareSql();

		if (sql != null) {
			args.putString("select", sql);
			callBacksListener.restartLoader(NEW_CUSTOMER_LIST_LOADER, args);
		}

	}
	

	/**
	 * Records the select it runs as mLastExecutedSelect, which onSaveInstanceState and
	 * onActivityResult reuse. The database is opened for the current salesman id.
	 */
	public Loader<DbResult> onCreateLoader(Bundle args) {

		mLastExecutedSelect = args.getString("select");
		if (mLastExecutedSelect == null) {
			mLastExecutedSelect = prepareSql();

		}
		final String currentSLMid = mSessionParams.getCurrentSlm().getSlmid();
		final DbHelper database = new LocalDbManager(getActivity(), currentSLMid).getDbHelper();
		return new SiebenSQLiteCursorLoader(getActivity(), database,
				mLastExecutedSelect, null,
				new CoreDatabaseProperties(getActivity().getApplicationContext()));
	}

	/**
	 * After each load, if the current visit's customer is the session's current customer and is a
	 * NewCustomer, its details screen opens automatically.
	 */
	public void onLoadFinished(Loader<DbResult> loader, Cursor data) {

		// Restore previous state (including selected item index and
		// scroll position)
		if (mListviewState != null) {
			getListView().onRestoreInstanceState(mListviewState);
			mListviewState = null;
		}


		adapter.swapCursor(new CursorCaseInsensitiveWrapper(data));

		final String customerId = DatabaseFunctions.getCurrentVisitCustomerId(mSessionParams.getCurrentSlm().getSlmid());
		final Customer oldCustomer = mSessionParams.getCurrentCus();

		// The null check on oldCustomer comes before getCusid, so a missing session customer
		// yields false instead of a NullPointerException.
		boolean isNewCustomer = customerId != null && !customerId.isEmpty() && oldCustomer != null &&
				oldCustomer.getCusid().equals(customerId) && oldCustomer instanceof NewCustomer;


		if (isNewCustomer)
			openCustomerDetails((NewCustomer) oldCustomer);
	}

	public void onLoaderReset(Loader<DbResult> loader) {


		if (adapter != null) {
			// Releases the old cursor from the adapter.
			adapter.swapCursor(null);
		}
	}

	private String prepareSql() {

		String fullSql = "";
		
		fullSql = xml.getOfflineSql();

		
		
		String today_pattern[][] = new String[1][2];
		DateFormatter signatureFormat = new DateFormatter();
		// $TODAY$ in the XML SQL becomes the current date as a quoted string literal.
		today_pattern[0][0] = "$TODAY$";
		today_pattern[0][1] = "'"
				+ signatureFormat.formatCurrentDateToDefaultTimeZone() + "'";

		fullSql=SqlUtilities.replaceParameters(applicationContext,fullSql,today_pattern);
		StringBuilder builder = new StringBuilder(fullSql);
		String alphabetReplacements[] = mConfiguration.getAlphabetReplacements();
		
		
		if (mCurFilter != null) {

			// The filter goes before the first lowercase "order by", else at the end; the match is
			// case-sensitive, and a match at index 0 is ignored.
			int whereIndexToStart = builder.length();

			if (builder.indexOf("order by") > 0) {
				whereIndexToStart = builder.indexOf("order by");
			}

			StringBuilder toFilterBuilder = new StringBuilder();
			// The clause starts with AND, so the offline SQL is expected to have a WHERE condition
			// just before the insertion point.
			toFilterBuilder.append(" AND ");
			boolean glob = false;
			if (alphabetReplacements != null) {
				glob = true;
			}



			// Configured alphabet replacements switch matching from LIKE with % to GLOB with *.
			// GLOB is case-sensitive, and LIKE is not for ASCII letters.
			// The value to put in the SQL is kept apart from mCurFilter, so that a rebuild does not
			// double the quotes again.
			String filterValue;
			if (glob) {
				filterValue = ListFilter.findAndReplaceValuesWithBuilder(alphabetReplacements, mCurFilter).replace("'", "''");
			}
			else {
				filterValue = mCurFilter.replace("'", "''");
			}

			// Example without replacements: fields code and name with filter O'K give " AND (code
			// LIKE '%O''K%' OR name LIKE '%O''K%') ".
			if (xml.getUseInSearchFields().size() == 0) {
				// No search fields configured: filter on the name column
				if (glob) {
					toFilterBuilder.append("leename glob '*");
				}
				else {
					toFilterBuilder.append("leename LIKE '%");
				}
				toFilterBuilder.append(filterValue);

				if (glob) {
					toFilterBuilder.append("*' ");
				}
				else {
					toFilterBuilder.append("%' ");
				}
			} else {
				toFilterBuilder.append("(");

				for (int i = 0; i < xml.getUseInSearchFields()
						.size(); i++) {
					toFilterBuilder.append(xml
							.getUseInSearchFields()
							.get(i));
					if (glob) {
						toFilterBuilder.append(" glob '*");
					}
					else {
						toFilterBuilder.append(" LIKE '%");
					}
					toFilterBuilder.append(filterValue);

					if (glob) {
						toFilterBuilder.append("*' OR ");
					}
					else {
						toFilterBuilder.append("%' OR ");
					}

				}

				// Replace the trailing " OR " with the closing parenthesis
				toFilterBuilder.replace(toFilterBuilder.length() - 4,
						toFilterBuilder.length(), ") ");
			}

			builder.insert(whereIndexToStart, toFilterBuilder);

		}

		
		// The subquery lets rowid be exposed as _id, which the adapter mapping and cursor adapters
		// need.
		String sql = "SELECT rowid as _id,* FROM ( " + builder.toString() + ")";

		return sql;
	}
	
	
}
