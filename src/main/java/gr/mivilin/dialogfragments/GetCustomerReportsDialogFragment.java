/*
 * Fetches reports in the background as soon as the fragment is created, then fills the list once
 * the view exists. The task's result is an array whose first object carries a success flag, an
 * error description and a data array. The data rows are parsed into reports and shown by
 * description. The reports list and the descriptions list run in parallel, index for index, and
 * both are saved in the instance state, so a recreated dialog can show its rows before the new
 * fetch ends. Rows are kept or dropped according to the online or offline mode currently set.
 */
package gr.mivilin.dialogfragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandize.ChartActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.StatisticsActivity;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Lists one customer's reports by description. Clicking a row opens StatisticsActivity or
 * ChartActivity for that report and closes the dialog. The host activity (a customer details
 * screen) must be a ShowDialogListener, because the async task shows its errors through it.
 */
public class GetCustomerReportsDialogFragment extends GeneralDialogListFragment 
{
	//==============================================================
	//------------------STATIC DECLARATIONS-------------------------
	//=============================================================
	private static final String REPORTS_ITEMS = "reports_items";
	private static final String REPORTS = "reports";
	//=============================================================
	//------------------STATIC DECLARATIONS-------------------------
	//=============================================================
	
	//=============================================================
	//------------------PRIVATE VAR DECLARATIONS--------------------
	//=============================================================
	
	private String cusidSelected;
	/**
	 * Parsed reports, filled only by parseJSONArrayToGetReports; a clicked row position is used
	 * directly as an index into this list.
	 */
	private ArrayList<Reports> reports;
	/**
	 * Descriptions shown in the list, one per entry of reports and in the same order; it backs
	 * both the adapter and the saved state.
	 */
	private ArrayList<String> reportsItems;
	
	/**
	 * Click handler wired in onViewCreated; it hands the tapped report, serialized with
	 * ObjectSerializeDeserialize, to the chosen activity.
	 */
	private AdapterView.OnItemClickListener onReportItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Reports reportSelected  = reports.get(position);
			
			// Report type 3 is a chart, every other type is shown as statistics.
			if(reportSelected.getReportType() != 3){

				Intent statsIntent = new Intent(getActivity(), StatisticsActivity.class);
				// StatisticsActivity gets the customer id under "cusid", while ChartActivity below
				// gets it under "CustomerID"; each key must match what its activity reads.
				statsIntent.putExtra("cusid", cusidSelected);
				statsIntent.putExtra("startingFrom", 1);
				statsIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(reportSelected));
				startActivity(statsIntent);
			} 
			else {
				
				Intent chartIntent = new Intent(getActivity(), ChartActivity.class);
				chartIntent.putExtra("CustomerID", cusidSelected);
				chartIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(reportSelected));
				startActivity( chartIntent);
			}
			
			// The dialog closes on both branches, after the activity has been started.
			dismiss();
		}
		
	};
	
	//=============================================================
	//------------------PRIVATE VAR DECLARATIONS--------------------
	//=============================================================

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// The descriptions and the reports they stand for are saved across recreation.
		outState.putStringArrayList(REPORTS_ITEMS, reportsItems);
		outState.putSerializable(REPORTS, reports);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// On a fresh start the list begins empty, for onPostExecute to fill. On recreation the
		// saved rows go into the adapter made in onViewCreated, which has already run by now; the
		// task started again in onCreate later replaces them.
		if(savedInstanceState == null)
			reportsItems = new ArrayList<String>();
		else
		{
			if(savedInstanceState.getStringArrayList(REPORTS_ITEMS) != null)
			{
				reportsItems = savedInstanceState.getStringArrayList(REPORTS_ITEMS);
				reports = (ArrayList<Reports>) savedInstanceState.getSerializable(REPORTS);
				((ArrayAdapter<String>)adapter).addAll(reportsItems);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Stores the customer id under "cusId", the key onCreate reads back; without these arguments
	 * getArguments() is null and onCreate throws a NullPointerException.
	 */
	public static GetCustomerReportsDialogFragment newInstance(String cusid)
	{
		GetCustomerReportsDialogFragment f = new GetCustomerReportsDialogFragment();
		Bundle args = new Bundle();
		args.putString("cusId", cusid);
		f.setArguments(args);
		return f;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		cusidSelected = this.getArguments().getString("cusId");
		
		// The fetch starts before any view exists; its results are only shown in onPostExecute,
		// which uses the adapter set in onViewCreated.
		new GetCustomerReportsAsyncTask().execute();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.general_dialog_listfragment_dialog_title_textview)).setText(R.string.ReportsGeneralText);
		listView = (ListView)view.findViewById(R.id.listview);
		// The adapter starts empty; rows come from onActivityCreated on restore or from
		// onPostExecute.
		adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.general_dialog_listfragment_item, R.id.general_dialog_listfragment_item_textview_id);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onReportItemClick);
	}


	//=============================================================================================
	//------------------------------------PRIVATE FUNCTIONS-------------------------------------------
	//===========================================================================================
	
	//Method: parseJSONArrayToGetReports()
	//Params: JSONArray jsonArray.
	//Description: Parses the JSONArray and if there are any available reports in the correct form, populates the appropriate arrays.
	//Return value: false if there were error or the data is not correct. True if populated succesfully the arrays
	private boolean parseJSONArrayToGetReports(JSONArray jsonArray ){
		// A new list every call, so a second fetch never appends to earlier reports. An empty
		// array returns true with no reports, which onPostExecute still turns into the no-reports
		// toast.
		reports = new ArrayList<Reports>(); 
		
		if( jsonArray.length() == 0 ) return true; //The query returned zero results, so. get out of function.
		
		int reportType = 0;
		// A JSON error in any row ends the loop: rows added earlier stay in reports, but false is
		// returned and the caller treats it as no reports.
		try{
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				int reportID = jsonObject.getInt("ReportID");
				String description = jsonObject.getString("Description");
				// Each nullable column is read only when it is not JSON null, so otherwise its
				// local stays null.
				String mpdQuery = null;
				
				if( jsonObject.isNull("SQLQuery") ) 
				{ 

				}else{
					mpdQuery = jsonObject.getString("SQLQuery");
				}

				String sqlserverquery = null;
				if( jsonObject.isNull("SQLServerQuery") ) {

				}else{
					sqlserverquery = jsonObject.getString("SQLServerQuery");
				}

				String reportOfflineBehavior = null;
				if( jsonObject.isNull("ReportOfflineBehavior") ) {

				}else{
					reportOfflineBehavior = jsonObject.getString("ReportOfflineBehavior");
				}

				String reportOnlineBehavior = null;
				if( jsonObject.isNull("ReportOnlineBehavior") ) {

				}else{
					reportOnlineBehavior = jsonObject.getString("ReportOnlineBehavior");
				}
				
				String reportGridLayout = null;
				if( jsonObject.isNull("ReportGridLayout") ) {

				}else{
					reportGridLayout = jsonObject.getString("ReportGridLayout");
				}

				String internalReportType = jsonObject.getString("ReportType");

				// The order of the checks matters because contains is a substring test:
				// "GRID_MULTI" also contains "GRID", so it must be tested first. For example,
				// "GRID_MULTI" gives 8, "GRID" gives 4, "HTML" gives 5 and anything containing
				// "CHART" gives 3.
				if( internalReportType.contains("CHART")) {

					reportType = 3;
				}else{

					if( internalReportType.contains("GRID_MULTI")) {

						reportType = 8;
					}else{
						if( internalReportType.contains("GRID")) {

							reportType = 4;

						}else{
							if( internalReportType.contains("HTML") ) {

								reportType = 5;
							}
						}
					}
				}

				String isMpdOrOnline;
				boolean isAppropriate = false;

				// A missing offline behaviour becomes "NOTAVAILABLE". Both branches set
				// isMpdOrOnline the same way, to ReportOnlineBehavior or else "NOTAVAILABLE".
				if (reportOfflineBehavior == null) {
					isMpdOrOnline = "NOTAVAILABLE";
					reportOfflineBehavior = isMpdOrOnline;
					if (reportOnlineBehavior != null) {
						isMpdOrOnline = reportOnlineBehavior;
					}
				} else {
					isMpdOrOnline = "NOTAVAILABLE";
					if (reportOnlineBehavior != null) {
						isMpdOrOnline = reportOnlineBehavior;
					}
				}

				// A flag is set only for the text "AVAILABLE" in any letter case; any other text
				// counts as unavailable.
				boolean canShowMPDReport = reportOfflineBehavior
						.equalsIgnoreCase("AVAILABLE");
				boolean canShowOnlineReport = isMpdOrOnline
						.equalsIgnoreCase("AVAILABLE");

				// Online mode keeps only reports available online, flagged false. Offline mode
				// keeps reports available offline, flagged true; failing that, reports available
				// online, flagged false; otherwise the row is dropped. Any other mode keeps the
				// row, flagged true. Example: in offline mode, an offline behaviour of null with
				// an online behaviour of "Available" gives a kept row with the flag false.
				if (InteractingWithDatabaseManager
						.getOfflineOnlineCode(applicationContext) == SharedPreferencesManager.MODE_ONLINE) {
					if (canShowOnlineReport) {
						isAppropriate = false;
					} else {
						continue;
					}
				} else if (InteractingWithDatabaseManager
						.getOfflineOnlineCode(applicationContext) == SharedPreferencesManager.MODE_OFFLINE) {
					if (canShowMPDReport) {
						isAppropriate = true;
					} else {
						if (canShowOnlineReport) {
							isAppropriate = false;
						} else {
							continue;
						}
					}

				}else{
					isAppropriate = true;
				}
				
				String reportCode = null;
				if( jsonObject.isNull("ReportCode") ) {

				}else{
					reportCode = jsonObject.getString("ReportCode");
				}
				// Reached only after the filter, so reports holds just the kept rows, in JSON
				// order.
				reports.add(new Reports(reportID, description, reportCode, mpdQuery, sqlserverquery, reportGridLayout, reportType, internalReportType, isAppropriate));			
			}	
			
		}catch(JSONException jE){
			//There was an error in JSONException.
			return false;
		}
		
		return true;
	}
	
	
	
	//=============================================================================================
		//------------------------------------PRIVATE FUNCTIONS-------------------------------------------
		//===========================================================================================
	
	private class GetCustomerReportsAsyncTask extends AsyncTask< Integer , Void , JSONArray >
	{

		@Override
		protected JSONArray doInBackground(Integer... arg0) {
			// Runs off the main thread; onPostExecute treats a null result as a retrieval failure.
			return DatabaseFunctions.getReports(applicationContext, null, 1, null);
		}
		
		@Override
		protected void onPostExecute(JSONArray result) 
		{
			// The dialog may have been closed, or its screen left, while the data was fetched.
			if(!isAdded())
				return;
			
			// A null result, a false success flag or a null data array each leave the dialog open
			// and show a message through the host; an empty report list instead closes it with a
			// toast.
			if(result == null)
			{
				((ShowDialogListener)getActivity()).showInformativeMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			
			JSONObject jsonObj;
			try 
			{
				// Only the first element is read: the envelope holding success, description and
				// data.
				jsonObj = result.getJSONObject(0);
				
				if(!jsonObj.getBoolean("success"))
				{
					((ShowDialogListener)getActivity()).showInformativeMessage(jsonObj.getString("description"));
					return;
				}
				
				JSONArray reportsJSONArray = jsonObj.getJSONArray("data");
			
				if (reportsJSONArray == null) 
				{
					((ShowDialogListener)getActivity()).showInformativeMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				}
				
				// A parse failure and an empty result are handled alike: a toast, then the dialog
				// closes.
				if(!parseJSONArrayToGetReports(reportsJSONArray)||reports.size() == 0)
				{
					Toast.makeText(getActivity(), getString(R.string.ReportsNoReportsAvail), Toast.LENGTH_LONG).show();
					dismiss();
					return;
				}
				
				// Descriptions are appended in the order of reports, so a clicked position maps
				// back to the same report. Rows restored after a recreation are replaced.
				reportsItems.clear();
				for(int i = 0; i < reports.size(); i++)
					reportsItems.add(reports.get(i).getDescription());
				
				((ArrayAdapter<String>)adapter).clear();
				((ArrayAdapter<String>)adapter).addAll(reportsItems);
				adapter.notifyDataSetChanged();
				
			} 
			catch (JSONException e) 
			{
				((ShowDialogListener)getActivity()).showInformativeMessage(e.getMessage());
				return;
			}

		}
	}
}
