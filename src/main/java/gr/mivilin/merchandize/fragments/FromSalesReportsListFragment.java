/*
 * Loads the report list for a customer and opens whichever report the user picks. After the view
 * is created, an AsyncTask fetches report definitions through DatabaseFunctions on a background
 * thread. It then parses them into the reports field, dropping entries the current online or
 * offline mode cannot show, and fills the list. A click, or a list of exactly one entry, starts a
 * chart, HTML or statistics activity with the serialized report. The setters for customer,
 * invoice, report id and salesman must be called before the view is created, because the load and
 * the intents read those fields.
 */
package gr.mivilin.merchandize.fragments;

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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.CustomListFragment;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandize.ChartActivity;
import gr.mivilin.merchandize.HTMLReportActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.StatisticsActivity;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Relies on activityContext and progressDialog from CustomListFragment. Those must be ready by
 * onViewCreated, because the load task uses both as soon as it starts.
 */
public class FromSalesReportsListFragment extends CustomListFragment {

    /**
     * Forwarded only to the statistics activity, under the key INVMASTERID. The chart and HTML
     * paths ignore it.
     */
    private String invMasterId;
    /**
     * Stays null unless setCusIdSelected is called. Whatever it holds is copied into every intent
     * this fragment starts.
     */
    private String cusidSelected = null;
    /**
     * Replaced with a new list on each parse. The indexes of its entries match the list rows one
     * to one, so a row position can be used directly as an index here.
     */
    private ArrayList<Reports> reports;
    /**
     * A non-null, non-zero value narrows the loaded list to the single report with this id. Null
     * or 0 shows every report.
     */
    private Integer mReportID;

    /**
     * Used twice: it builds a session salesman when the session has none, and it is forwarded to
     * the statistics activity.
     */
    String slmid;
    int slmtype;
    public String getInvMaster() {
        return invMasterId;
    }

    public void setInvMaster(String mInvMaster) {
        this.invMasterId = mInvMaster;
    }


    public void setCusIdSelected(String cusidselected)
    {
        this.cusidSelected = cusidselected;
    }

    public Integer getReportID() {
        return mReportID;
    }

    public void setReportID(Integer mReportID) {
        this.mReportID = mReportID;
    }


    /**
     * Taken once, when the fragment is constructed. The load task reads it and may set a salesman
     * on it.
     */
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    public String getSlmid() {
        return slmid;
    }

    public void setSlmid(String slmid) {
        this.slmid = slmid;
    }

    public int getSlmtype() {
        return slmtype;
    }

    public void setSlmtype(int slmtype) {
        this.slmtype = slmtype;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.from_sales_reports_list_fragment_layout, container, false);

        return view;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the load only after the view exists, because onPostExecute sets the list adapter
        // and may open a report at once.
        new GetCustomerReportsAsyncTask().execute();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The adapter rows are built from the reports list in the same order, so the clicked
        // position is the index into reports.
        showReportByPosition(position);
    }


    /**
     * Picks the target from the numeric type set during parsing. Type 3 (CHART) goes to
     * ChartActivity and type 5 (HTML) goes to HTMLReportActivity. Every other value, such as 4 for
     * GRID, 8 for GRID_MULTI or 0, goes to StatisticsActivity.
     */
    private void showReportByPosition(int position){

        Reports report = reports.get(position);

        // chart reports open in the chart activity
        if (report.getReportType() == 3)
        {
            Intent i_chartactivity = new Intent(activityContext, ChartActivity.class);
            i_chartactivity.putExtra("CustomerID", cusidSelected);
            i_chartactivity.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
            startActivity(i_chartactivity);
        }
        else if (report.getReportType() == 5)
        {
            Intent i_htmlactivity = new Intent(activityContext, HTMLReportActivity.class);
            i_htmlactivity.putExtra("startingFrom", 1);
            i_htmlactivity.putExtra("cusid", cusidSelected);
            i_htmlactivity.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
            startActivity(i_htmlactivity);
        }
        else
        {
            // Only this branch passes startingFrom 6 together with the invoice id and salesman
            // data. The HTML branch passes startingFrom 1.
            Intent i_StatisticsActivity = new Intent(activityContext, StatisticsActivity.class);
            i_StatisticsActivity.putExtra("cusid", cusidSelected);
            i_StatisticsActivity.putExtra("startingFrom", 6);
            i_StatisticsActivity.putExtra("INVMASTERID", invMasterId);
            i_StatisticsActivity.putExtra("slmid", slmid);
            i_StatisticsActivity.putExtra("slmtype", slmtype);
            i_StatisticsActivity.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
            startActivity(i_StatisticsActivity);

        }
    }


    private class GetCustomerReportsAsyncTask extends AsyncTask<Integer, Void, JSONArray> {

        @Override
        protected void onPreExecute() {

            // The dialog is kept in the shared progressDialog field because it is also handed to
            // getReports. onPostExecute dismisses it before handling the result.
            progressDialog = ProgressDialog.show(activityContext, activityContext.getString(R.string.ReportsGeneralText), activityContext.getString(R.string.ReportsGettingReportData));

            // A salesman already in the session is left as it is. A new one is built from slmid
            // and slmtype only when the session has none.
            if (mSessionParams.getCurrentSlm() == null)
            {
                Slm slm = new Slm();
                slm.setSlmid(slmid);
                slm.setSlmType(slmtype);
                mSessionParams.setSlm(slm);
            }

        }


        @Override
        protected JSONArray doInBackground(Integer... params) {

            // The params argument is ignored. A null return is the only failure signal that
            // onPostExecute checks before reading the array.
            return DatabaseFunctions.getReports(activityContext, progressDialog, 6, null);
        }


        @Override
        protected void onPostExecute(JSONArray result) {

            dismissActivitysProgressDialog();


            // A null result shows a generic retrieval error and leaves the list empty.
            if (result == null)
            {
                showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                return;
            }

            JSONObject success = null;

            try {
                // The first element is read as an envelope with a success flag, a description used
                // as the failure message, and a data array holding the reports.
                success = result.getJSONObject(0);

                if (!success.getBoolean("success")) {
                    showInformativeMessage(success.getString("description"));

                    return;
                }

                JSONArray jsonobject = success.getJSONArray("data");

                if (jsonobject != null){

                    // A false return, meaning a parse error, falls through to the no-reports toast
                    // rather than an error dialog.
                    Boolean reportsparsed = parseJSONArrayToGetReports(jsonobject);

                    if (reportsparsed && reports.size()!=0){

                        CharSequence[] listAdapter = new CharSequence[reports.size()];

                        List<HashMap<String, String>> fillMaps = new ArrayList<>();
                        Reports reportToShow = null;

                        // Example: loaded ids are 10, 12 and 15 and mReportID is 12. The loop
                        // finds 12, clears the list and re-adds only that report, so the list
                        // shows one row and the single-row check below opens it straight away.
                        if (mReportID != null && mReportID != 0) {

                            for (int i = 0; i < reports.size(); i++) {

                                reportToShow = reports.get(i);

                                if (reportToShow != null && reportToShow.getReportID() == mReportID ) {
                                    reports.clear();
                                    reports.add(reportToShow);
                                    break;
                                }
                                else
                                {
                                    reportToShow = null;
                                }

                            }

                            // reportToShow is reset to null on every miss. It is therefore still
                            // null here only when no loaded report had the requested id.
                            if (reportToShow == null)
                            {
                                showInformativeMessage(String.format(activityContext.getString(R.string.ReportNotFound), mReportID));
                                return;
                            }

                        }

                        for (int i = 0; i < reports.size(); i++) {
                            listAdapter[i] = reports.get(i).getDescription();

                            HashMap<String, String> map = new HashMap<>();
                            map.put("description", reports.get(i).getDescription());
                            fillMaps.add(map);

                        }

                        // SimpleAdapter binds each map's description value to the row's text view.
                        // The map list has the same order as reports.
                        setListAdapter(new SimpleAdapter(activityContext, fillMaps, R.layout.reports_list_row_item, new String[]{"description"}, new int[]{R.id.report_description_textview_id}));

                        // With exactly one row, either from the server or after narrowing to
                        // mReportID, the report opens without waiting for a tap.
                        if (getListAdapter().getCount() == 1 )
                        {
                            showReportByPosition(0);
                        }
                    }
                    else {
                        // Reached when parsing failed or when every report was filtered out or
                        // none came back.
                        Toast.makeText(activityContext, activityContext.getString(R.string.ReportsNoReportsAvail), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    showInformativeMessage(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                }

            } catch (JSONException e) {
                // A malformed envelope, such as a missing success or data key, shows the exception
                // message and leaves the list empty.
                showInformativeMessage(e.getMessage());
                return;
            }
        }

    }

    /**
     * Returns true on success, including an empty input. Returns false when any entry is
     * malformed, in which case reports holds only the entries added before the failure.
     */
    private boolean parseJSONArrayToGetReports(JSONArray array){

        // Resetting first means a reload never keeps entries from an earlier response.
        reports = new ArrayList<>();

        if (array.length() == 0){
            // no reports is still a successful parse
            return true;
        }

        try {

            // a report of unknown type keeps the type of the previous one
            int typeOfReport = 0;

            for (int i = 0; i < array.length(); i++) {

                JSONObject json = array.getJSONObject(i);

                int ReportID = json.getInt("ReportID");
                String Description = json.getString("Description");
                // Optional fields become null when absent or JSON null. ReportID, Description and
                // ReportType are required, and a missing one ends the parse through the catch.
                String ReportCode = json.isNull("ReportCode") ? null : json.getString("ReportCode");
                String SQLQuery = json.isNull("SQLQuery") ? null : json.getString("SQLQuery");
                String SQLServerQuery = json.isNull("SQLServerQuery") ? null : json.getString("SQLServerQuery");
                String ReportOfflineBehavior = json.isNull("ReportOfflineBehavior") ? null : json.getString("ReportOfflineBehavior");
                String ReportOnlineBehavior = json.isNull("ReportOnlineBehavior") ? null : json.getString("ReportOnlineBehavior");
                String ReportGridLayout = json.isNull("ReportGridLayout") ? null : json.getString("ReportGridLayout");

                String ReportType = json.getString("ReportType");


                // The order of these checks matters. "GRID_MULTI" contains "GRID", so it must be
                // tested first: "GRID_MULTI" gives 8, while a plain "GRID" gives 4.
                if (ReportType.contains("CHART"))
                {
                    typeOfReport = 3;
                }
                else if (ReportType.contains("GRID_MULTI"))
                {
                    typeOfReport = 8;
                }
                else if (ReportType.contains("GRID"))
                {
                    typeOfReport = 4;
                }
                else if (ReportType.contains("HTML"))
                {
                    typeOfReport = 5;
                }


                // missing behaviours count as not available

                if (ReportOfflineBehavior == null)
                    ReportOfflineBehavior = "NOTAVAILABLE";

                if (ReportOnlineBehavior == null)
                    ReportOnlineBehavior = "NOTAVAILABLE";

                // True only when both behaviours equal "AVAILABLE", ignoring case. A missing
                // behaviour counts as "NOTAVAILABLE", so it makes this false.
                boolean fullAvailability =  ReportOfflineBehavior.equalsIgnoreCase("AVAILABLE") && ReportOnlineBehavior.equalsIgnoreCase("AVAILABLE");
                boolean offlineAvailability = ReportOfflineBehavior.equalsIgnoreCase("AVAILABLE") ? true : false;
                boolean onlineAvailability = ReportOnlineBehavior.equalsIgnoreCase("AVAILABLE") ? true : false;


                boolean canShowReport;

                // online mode (1) and offline mode (2) without offline availability need online availability

                if (InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext) == SharedPreferencesManager.MODE_ONLINE)
                {
                    if (onlineAvailability)
                        canShowReport = false;
                    else
                        continue;
                }
                else if (InteractingWithDatabaseManager.getOfflineOnlineCode(activityContext) == SharedPreferencesManager.MODE_OFFLINE && !offlineAvailability)
                {
                    if (onlineAvailability)
                        canShowReport = false;
                    else
                        continue;
                }
                else
                {
                    // Reached in any mode other than the two tested, or in offline mode when the
                    // report is available offline. Only here is the report kept without any online
                    // check.
                    canShowReport = true;
                }



                // typeOfReport becomes the numeric type that showReportByPosition switches on. The
                // raw ReportType string is stored alongside it.
                reports.add( new Reports(ReportID, Description, ReportCode, SQLQuery, SQLServerQuery, ReportGridLayout, typeOfReport , ReportType, canShowReport, fullAvailability));

            }

            // Reports skipped by continue leave no trace. An input where every entry was skipped
            // still returns true with an empty list.
            return true;

        } catch (JSONException e) {
            // the error message is not shown here, unlike in other cases
            return false;
        }

    }


    private void showPickerDialog(){

        CharSequence[] listAdapter = new CharSequence[reports.size()];

        for (int i = 0; i < reports.size(); i++) {

            listAdapter[i] = reports.get(i).getDescription();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(getResources().getString(R.string.ReportsDialogMessage));

        builder.setItems(listAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Reports report = reports.get(which);

                if (report.getReportType() == 3)
                {
                    Intent i_chartactivity = new Intent(activityContext, ChartActivity.class);
                    i_chartactivity.putExtra("CustomerID", cusidSelected);
                    i_chartactivity.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
                    startActivity(i_chartactivity);
                }
                else if (report.getReportType() == 5)
                {
                    Intent i_htmlactivity = new Intent(activityContext, HTMLReportActivity.class);
                    i_htmlactivity.putExtra("startingFrom", 1);
                    i_htmlactivity.putExtra("cusid", cusidSelected);
                    i_htmlactivity.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
                    startActivity(i_htmlactivity);
                }
                else
                {
                    Intent i_StatisticsActivity = new Intent(activityContext, StatisticsActivity.class);
                    i_StatisticsActivity.putExtra("cusid", cusidSelected);
                    i_StatisticsActivity.putExtra("startingFrom", 1);
                    i_StatisticsActivity.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(report));
                    startActivity(i_StatisticsActivity);
                }
            }

        });

        AlertDialog alert = builder.create();
        alert.show();

    }

}
