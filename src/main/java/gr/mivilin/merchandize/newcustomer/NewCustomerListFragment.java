/*
 * Lists new-customer requests and opens the details screen for one of them. On resume, unless a
 * pending customer id is set, GetCustomersAsyncTask runs initForm to get the list-layout XML,
 * which is parsed once and cached on the MerchandiseApp application object. It then runs that
 * XML's offline SQL and turns each returned record into a list row with HTML font markup. When a
 * pending request id is set at view creation, GetCustomerByCusIDAsyncTask fetches that request and
 * jumps straight to CustomerDetailsActivity. Both paths share state through the application
 * object: the cached parsers, the current customer and the pending ids.
 */
package gr.mivilin.merchandize.newcustomer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import gr.mivilin.actionbarlibrary.core.CustomListFragment;
import gr.mivilin.extras.AppHolderUtilities;
import gr.mivilin.extras.Utils;
import gr.mivilin.customerlist.listxml.RowItem;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragment;
import gr.mivilin.merchandizeAdapters.CustomerListAdapter;
import gr.mivilin.merchandizeAdapters.CustomerListViewItem;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class NewCustomerListFragment extends CustomListFragment {

	/**
	 * Parsed list layout, assigned only by initForm on the background thread;
	 * getCustomersArrayList and the list task's onPostExecute read it afterwards, so neither may
	 * run before initForm.
	 */
	private ListViewXMLParsing xml;
	protected ArrayList<CustomerListViewItem> listViewArrayList;
	private CustomerListAdapter cusArrayAdapter;

	/**
	 * Intent for the pending request's details screen, assigned under locker just before it is
	 * started.
	 */
	private Intent showCustomersDetails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.new_customers_list, container, false);
		return layoutView;
	}

	/**
	 * The pending-request lookup starts here, before the new-customer form XML is cached; the task
	 * runs asynchronously, so the caching below still completes first on this thread.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (StringUtils.isNotBlank(((MerchandiseApp) activityContext.getApplication()).getPendingRequestID())) {
			new GetCustomerByCusIDAsyncTask().execute(((MerchandiseApp) activityContext.getApplication()).getPendingRequestID());
		}

		setXMLforCreatingNewCustomer();
	}

	/**
	 * Parses the new-customer form XML only when the application object holds no parsed copy yet,
	 * so later fragments reuse the same parser instance.
	 */
	private void setXMLforCreatingNewCustomer() {
		if (((MerchandiseApp) activityContext.getApplication()).getCustomerCreateOrEditXML().getNewCustomerXMLparsed() == null) {
			String xml = ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getNewCustomerXML();
			CustomerCreateOrEditXmlParser newXMLparsed = new CustomerCreateOrEditXmlParser(activityContext, xml);
			((MerchandiseApp) activityContext.getApplication()).getCustomerCreateOrEditXML().setNewCustomerXMLparsed(newXMLparsed);
		}
	}

	/**
	 * Builds one list item per JSON record, using row 0 of the first column as the title and every
	 * later row as detail lines. Any record missing a configured datamember aborts the whole list
	 * with an exception, so a single bad record leaves the list unbuilt. An empty array gives an
	 * empty list.
	 */
	private ArrayList<CustomerListViewItem> getCustomersArrayList(JSONArray customerArray) throws Exception {

		ArrayList<CustomerListViewItem> finalCusArray = new ArrayList<CustomerListViewItem>();
		ArrayList<RowItem> rowsInList = this.xml.getColumns().valueAt(0).getRows();

		String color;
		int length = customerArray.length();
		for (int i = 0; i < length; i++) {
			// The title row definition is fetched again on each record because the inner loop
			// reassigns row.
			RowItem row = rowsInList.get(0);
			CustomerListViewItem listViewItem = new CustomerListViewItem();
			JSONObject jObj = customerArray.getJSONObject(i);
			String datamember = row.getDatamember();
			if (jObj.isNull(datamember)) {
				throw new Exception(String.format(getString(R.string.CustomerListNoValidDatamemberForRow), datamember));
			} else {
				String title = jObj.getString(datamember);
				// The mask drops the alpha byte, so a colour of 0xFF0000FF becomes "#0000FF"; with
				// no colour the title falls back to yellow and details to white.
				if (row.getColor() != null) {
					color = "color='" + String.format("#%06X", 0xFFFFFF & row.getColor()) + "'";
				} else {
					color = "color='#FFFF00'";
				}
				title = "<font " + color + "> " + title + " </font>";
				listViewItem.setTitleRow(title);

				StringBuilder details = new StringBuilder();
				int size = rowsInList.size();
				String detailsTitle;
				// Detail rows are joined with a line break between them but not after the last;
				// with three row definitions the result is "row1<br />row2".
				for (int l = 1; l < size; l++) {
					row = rowsInList.get(l);
					datamember = row.getDatamember();
					if (jObj.isNull(datamember)) {
						throw new Exception(String.format(getString(R.string.CustomerListNoValidDatamemberForRow), datamember));
					} else {
						detailsTitle = jObj.getString(datamember);
						if (row.getColor() != null) {
							color = "color='" + String.format("#%06X", 0xFFFFFF & row.getColor()) + "'";
						} else {
							color = "color='#FFFFFF'";
						}
						details.append("<font ");
						details.append(color);
						details.append("> ");
						details.append(detailsTitle);
						details.append(" </font>");
						if (l + 1 < size) {
							details.append("<br />");
						}
					}
				}

				listViewItem.setRestRows(details.toString());

				// Only a visited value of exactly 1 marks the picture; a missing value or any
				// other number leaves it off.
				if (!jObj.isNull("visited")) {
					listViewItem.setPicture(jObj.getInt("visited") == 1);
				} else {
					listViewItem.setPicture(false);
				}

				// The parsed customer travels with the list item so that onListItemClick can
				// recover it from the row's tag.
				NewCustomer cus = SetToCustomerObject(jObj);
				listViewItem.setCustomer(cus);

				finalCusArray.add(listViewItem);
			}
		}

		return finalCusArray;
	}

	/**
	 * Copies a JSON record into a NewCustomer. Only requestid and leename are mandatory and throw
	 * when null; optional text fields default to an empty string, while adrid, cusslmtasklistid
	 * and a blank replid leave the setter uncalled.
	 */
	private NewCustomer SetToCustomerObject(JSONObject jObj) throws Exception {
		NewCustomer cus = new NewCustomer();
		if (jObj.isNull("requestid")) {
			throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "requestid"));
		} else {
			cus.setRequestid(jObj.optString("requestid"));
		}
		// optString is used here, so a null or missing cusid gives an empty value rather than an
		// exception.
		cus.setCusid(jObj.optString("cusid"));
		if (jObj.isNull("leename")) {
			throw new Exception(String.format(getString(R.string.CustomerListMandatoryField), "leename"));
		} else {
			cus.setCustomerName(jObj.getString("leename"));
		}

		String serviceCallId = "";
		if (!jObj.isNull("SCID")) {
			serviceCallId = jObj.getString("SCID");
		}
		cus.setRelatedID(serviceCallId);

		if (!jObj.isNull("adrid")) {
			cus.setAdriddest(jObj.getString("adrid"));
		}

		String coordsX = "";
		String coordsY = "";
		if (!jObj.isNull("coordsx")) {
			coordsX = jObj.getString("coordsx");
		}
		cus.setCoordsX(coordsX);

		if (!jObj.isNull("coordsy")) {
			coordsY = jObj.getString("coordsy");
		}
		cus.setCoordsY(coordsY);

		String address = "";
		if (!jObj.isNull("address")) {
			address = jObj.getString("address");
		}
		cus.setAddress(address);

		if (!jObj.isNull("cusslmtasklistid")) {
			cus.setSLMTaskListID(jObj.getString("cusslmtasklistid"));
		}

		String remarks = "";
		if (!jObj.isNull("remarks")) {
			remarks = jObj.getString("remarks");
		}
		cus.setCusRemarks(remarks);

		if (!jObj.isNull("replid") && StringUtils.isNotBlank(jObj.getString("replid"))) {
			cus.setReplid(jObj.getString("replid"));
		}

		// A CheckServiceMinTime that cannot be read as an int is only logged, so the customer is
		// still returned without that value.
		try {
			if (!jObj.isNull("CheckServiceMinTime")) {
				cus.setCheckServiceMinTime(jObj.getInt("CheckServiceMinTime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cus;
	}

	/**
	 * Binds the adapter built in onPostExecute and forces a redraw of the list.
	 */
	private void setAdapterAndRefresh() {
		setListAdapter(cusArrayAdapter);
		cusArrayAdapter.notifyDataSetChanged();

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Rows open only when the allow-new-customer setting is 2; for any other value a click
		// does nothing beyond the superclass handling.
		if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getAllowNewCustomer() == 2) {
			
			// The customer is read from the tag of the row's cus view, as set by
			// CustomerListAdapter; the activity is finished after the start call, so back
			// navigation does not return to this list.
			NewCustomer cus = (NewCustomer) v.findViewById(R.id.cus).getTag();
			((MerchandiseApp) activityContext.getApplication()).setCurrentCus(cus);
			// The details of a request are the customer details screen of a new customer.
			Intent intent = new Intent(activityContext, CustomerDetailsActivity.class);
			intent.putExtra("isOldCustomer", false);
			intent.putExtra("cusid", cus.getCusid());
			intent.putExtra("requestid", cus.getRequestid());
			intent.putExtra("cusname", cus.getCustomerName());
			intent.putExtra("replid", cus.getReplid());
			intent.putExtra("isEdit", true);
			startActivity(intent);
			activityContext.finish();
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, but only when no pending customer id is stored.
		if (StringUtils.isBlank(((MerchandiseApp) activityContext.getApplication()).getPendingCusID())) {
			new GetCustomersAsyncTask().execute();
		}
	}

	/**
	 * Ensures the cached list-layout parser exists and copies it into xml. Three cases: no cache
	 * object, so one is created; a cache object with no new-customer parser, so it is parsed and
	 * stored; or both present, so the cache is reused. A parse error propagates as an exception.
	 */
	private void initForm() throws Exception {
		if (((MerchandiseApp) activityContext.getApplication()).getCustomerListXML() == null) {
			createCacheCustomerListObj();
		} else {
			if (((MerchandiseApp) activityContext.getApplication()).getCustomerListXML().getNewCustomerXmlParsing() == null) {
				((MerchandiseApp) activityContext.getApplication()).getCustomerListXML().setNewCustomerListXmlParsing(parseXML());
			}
		}
		this.xml = ((MerchandiseApp) activityContext.getApplication()).getCustomerListXML().getNewCustomerXmlParsing();
	}

	private void createCacheCustomerListObj() throws Exception {
		ListViewXMLParsing xml = parseXML();
		CustomerListActivityCachedObj activityCachedObj = new CustomerListActivityCachedObj();
		activityCachedObj.setNewCustomerListXmlParsing(xml);
		((MerchandiseApp) activityContext.getApplication()).setCustomerListXML(activityCachedObj);
	}

	/**
	 * Parses the new-customers list XML from the configuration and turns a parser-reported error
	 * into an exception carrying its message.
	 */
	private ListViewXMLParsing parseXML() throws Exception {
		String xml = ((MerchandiseApp) activityContext.getApplication()).getConfigObj().getNewCustomersListXML();
		ListViewXMLParsing parser = new ListViewXMLParsing(xml);
		if (parser.isErrorOccured())
			throw new Exception(parser.getErrorMessage());

		return parser;
	}

	/**
	 * Shows two chained, non-cancelable alerts: the given message first, then a fixed notice about
	 * the pending visit once OK is pressed on the first.
	 */
	protected void Show2MessagesError(String message1) {
		AlertDialog Message1Dialog = new AlertDialog.Builder(activityContext).setCancelable(false).setTitle(R.string.MainAlertDialogTitle).setMessage(message1)
				.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog Message2Dialog = new AlertDialog.Builder(activityContext).setCancelable(false).setTitle(R.string.MainAlertDialogTitle)
								.setMessage("An error occured. The pending visit has not been opened or canceled").setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create();
						Message2Dialog.show();
						dialog.cancel();
					}
				}).create();

		Message1Dialog.show();
	}

	/**
	 * Loads the single pending request named by the id passed to execute and opens its details
	 * screen. Every failure path shows the error dialogs and clears the pending preferences and
	 * data, so the lookup is not retried on the next start.
	 */
	private class GetCustomerByCusIDAsyncTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			String message = getString(R.string.PendingCustomerListProgressDialogMessageRetrieving);
			// A field-service value of 1 switches the progress text to the service-call wording.
			if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService() == 1) {
				message = getString(R.string.PendingServiceCallListProgressDialogMessageRetrieving);
			}
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.CustomerListProgressDialogTitle), message);
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			String requestid = params[0].toString();
			// The progress dialog is passed through so the database call can use it while it runs.
			return tempDatabaseFunctions.getNewCustomerByRequestID(requestid, activityContext, progressDialog);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			if (result == null) {
				Show2MessagesError(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
			} else {

				try {
					// The response is expected as an array whose first object carries success,
					// description and data.
					JSONObject objOuterObject = result.getJSONObject(0);
					boolean isSuccessfull = objOuterObject.getBoolean("success");

					if (!isSuccessfull) {
						Show2MessagesError(objOuterObject.getString("description"));
						CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
					} else {
						JSONArray jArray = objOuterObject.getJSONArray("data");

						if (jArray != null) {
							if (jArray.length() == 0) {
								String message = activityContext.getString(R.string.PendingCustomerListCustomerNotFound);
								if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService() == 1) {
									message = activityContext.getString(R.string.PendingServiceCallListServiceCallNotFound);
								}
								Show2MessagesError(message);
								CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
							} else {

								// Only records whose trimmed requestid matches the pending request
								// id, ignoring case, are opened; if no record matches, no dialog
								// is shown and the pending data is left as it was.
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject jObj = jArray.getJSONObject(i);
									if (!jObj.isNull("requestid") && jObj.optString("requestid").trim().equalsIgnoreCase(((MerchandiseApp) activityContext.getApplication()).getPendingRequestID())) {
										try {
											Customer cus = SetToCustomerObject(jObj);
											ShowPendingCustomerDetails(cus);
										} catch (Exception e) {
											Show2MessagesError(activityContext.getString(R.string.PendingCustomerListOpenError) + e.getMessage());
											CustomerVisitActionsFragment.ClearPendingPreferencesAndData(activityContext);
											// A record that fails to convert stops the scan after
											// reporting the error.
											break;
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
		 * Opens CustomerDetailsActivity for the pending request. The cusid and requestid extras
		 * come from the application's pending values rather than the record, and a non-null
		 * pending related id replaces the record's related id on the current customer.
		 */
		private void ShowPendingCustomerDetails(Customer cus) {
			Intent tempCustomerDetails = new Intent(activityContext, CustomerDetailsActivity.class);
			tempCustomerDetails.putExtra("isOldCustomer", false);
			tempCustomerDetails.putExtra("cusid", ((MerchandiseApp) activityContext.getApplication()).getPendingCusID());
			tempCustomerDetails.putExtra("cusname", cus.getCustomerName());
			tempCustomerDetails.putExtra("alreadyVisited", 0);

			tempCustomerDetails.putExtra("requestid", ((MerchandiseApp) activityContext.getApplication()).getPendingRequestID());

			((MerchandiseApp) activityContext.getApplication()).setCurrentCus(cus);
			if (((MerchandiseApp) activityContext.getApplication()).getPendingRelatedId() != null) {
				((MerchandiseApp) activityContext.getApplication()).getCurrentCus().setRelatedID(((MerchandiseApp) activityContext.getApplication()).getPendingRelatedId());
			}

			// The current customer is also written to the persisted application holder, so it is
			// available beyond this application object.
			MerchandizeAppHolder appHolder = AppHolderUtilities.checkApplicationHolder(activityContext);
			appHolder.setCurrentCus(cus);
			AppHolderUtilities.saveAppHolder(activityContext, appHolder);

			synchronized (locker) {
				showCustomersDetails = tempCustomerDetails;
			}
			startActivity(showCustomersDetails);
			activityContext.finish();
		}
	}

	/**
	 * Loads all new-customer requests with the configured offline SQL and fills the list.
	 */
	private class GetCustomersAsyncTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			String message = getString(R.string.CustomerListProgressDialogMessageRetrieving);
			if (((MerchandiseApp) activityContext.getApplication()).getConfigObj().getFieldService() == 1) {
				message = getString(R.string.ServiceCallListProgressDialogMessageRetrieving);
			}
			// Any dialog still open from an earlier load is dismissed before a new one is shown,
			// so repeated resumes do not stack dialogs.
			dismissActivitysProgressDialog();
			progressDialog = ProgressDialog.show(activityContext, getString(R.string.CustomerListProgressDialogTitle), message);
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			try {
				// initForm must run first because it sets xml, which the query below reads. Its
				// errors are logged and end the task with no result.
				initForm();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The SQL comes from the same XML whose row definitions later shape the list items.
			String sql = xml.getOfflineSql();
			return tempDatabaseFunctions.getNewCustomers(activityContext, progressDialog, sql);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			dismissActivitysProgressDialog();
			// A null result covers both a failed initForm and a failed query, and both show the
			// same retrieval error.
			if (result == null) {
				showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject obj = result.getJSONObject(0);
					boolean isSuccessfull = obj.getBoolean("success");
					if (!isSuccessfull) {
						showInformativeMessage(obj.getString("description"));
					} else {
						JSONArray jArray = obj.getJSONArray("data");
						if (jArray != null) {
							// The list and adapter are replaced under locker, the lock also used
							// when the details intent is assigned.
							synchronized (locker) {
								listViewArrayList = getCustomersArrayList(jArray);

								// Default sizes, used when the first two row definitions give no
								// text size.
								int titleSize = 18;
								int subtitleSize = 15;

								if (xml.getColumns().valueAt(0).getRows().get(0).getTextSize() != null) {
									titleSize = xml.getColumns().valueAt(0).getRows().get(0).getTextSize();
								}
								// With a single row definition the subtitle size stays at its default.
								if (xml.getColumns().valueAt(0).getRows().size() > 1
										&& xml.getColumns().valueAt(0).getRows().get(1).getTextSize() != null) {
									subtitleSize = xml.getColumns().valueAt(0).getRows().get(1).getTextSize();
								}
								cusArrayAdapter = new CustomerListAdapter(activityContext, listViewArrayList, titleSize, subtitleSize);
								setAdapterAndRefresh();
							}
						}
					}
				} catch (Exception e) {
					// Errors from building the items, such as a missing datamember or a mandatory
					// field, end up here and leave the previous adapter in place.
					showInformativeMessage(e.getMessage());
				}
			}
		}
	}
}
