/*
 * Fetches the report list in a background task while a progress dialog is shown, then unwraps the
 * response and keeps the entries allowed in the current offline/online mode. The kept entries fill
 * a ListView. Tapping one, or launching with an intent that names a report ID, opens a grid, chart
 * or HTML activity chosen by the entry's type code. Back always returns to the dashboard and
 * closes this screen.
 */
package gr.mivilin.merchandize;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandizeAdapters.ReportsAdapter;
import gr.mivilin.merchandizeClasses.ListActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.util.ArrayList;

import org.json.JSONException;

public class ReportListActivity extends ListActivityCallingWebServiceMerch {

    /**
     * Set by parseJSONArrayToGetReports and read directly by the Icepick injector in the same
     * package, which is why it is not private.
     */
    protected ArrayList<Reports> reports;

    private ReportsAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setIcon(new IconicsDrawable(this,
                "faw_bar_chart").sizeDp(34).paddingDp(2).color(getResources().getColor(R.color.DarkBlue)));

        setContentView(R.layout.reports);

        // Runs on every creation; the list is only built once the task finishes with at least one
        // kept report.
        new GetGeneralReportAsyncTask().execute();

        setTitle(getResources().getString(R.string.ReportsGeneralText));
    }

    private void createListView() {
        listAdapter = new ReportsAdapter(myActivityContext, R.layout.report_item, reports);
        getListView().setAdapter(listAdapter);

        // Runs after the adapter is set, so a report named by the intent opens on top of a
        // populated list.
        checkForReportIdToOpen();
    }

    /**
     * Only acts when the intent extra fromDraftInvoiceCheck is true; a missing reportIdToOpen
     * reads as 0. The loop does not stop at the first match, so every report with that ID starts
     * an activity.
     */
    private void checkForReportIdToOpen() {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.getBoolean("fromDraftInvoiceCheck")) {
            final int id = extras.getInt("reportIdToOpen");
            for (Reports rep : reports) {
                if (rep.getReportID() == id) {
                    startSelectedReport(reports.indexOf(rep));
                }
            }
        }
    }

    private void goToMainMenu() {
        Intent menuIntent = new Intent(myActivityContext, DashboardActivity.class);
        // With CLEAR_TOP, an existing dashboard in the task is brought forward and the activities
        // above it are closed, instead of stacking a new dashboard.
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(menuIntent);
        UtilitiesCore.startExitAnimation(myActivityContext);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        goToMainMenu();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startSelectedReport(position);
    }

    /**
     * The report is passed on as a serialized extra. For example type 8 opens StatisticsActivity
     * with startingFrom 2, while type 0 or any other code starts nothing.
     */
    private void startSelectedReport(int position) {
        Reports currentReport = reports.get(position);

        // 4 and 8 are the grid report types, 3 is a chart, 5 is HTML
        if (currentReport.getReportType() == 4 || currentReport.getReportType() == 8) {

            Intent startGridIntent = new Intent(myActivityContext, StatisticsActivity.class);
            startGridIntent.putExtra("startingFrom", 2);
            startGridIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(currentReport));
            startActivity(startGridIntent);

        } else if (currentReport.getReportType() == 3) {

            Intent startChartIntent = new Intent(myActivityContext, ChartActivity.class);
            startChartIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(currentReport));
            startActivity(startChartIntent);

        } else if (currentReport.getReportType() == 5) {

            Intent startHTMLIntent = new Intent(myActivityContext, HTMLReportActivity.class);
            startHTMLIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(currentReport));
            startActivity(startHTMLIntent);
        }
    }

    /**
     * Returns true for an empty array without touching reports. On a JSONException it returns
     * false and reports keeps the entries added before the failure.
     */
    private boolean parseJSONArrayToGetReports(JSONArray jsonArray) {

        if (jsonArray.length() == 0) {
            return true;
        }

        reports = new ArrayList<>();
        // an unrecognised report type gets code 0, which opens nothing
        int reportTypeCode = 0;
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // Reset for each entry so a type not matched below does not inherit the previous
                // entry's code.
                reportTypeCode = 0;
                int reportID;
                String description;
                String reportType;

                // ReportID, Description and ReportType are required: a missing one throws and
                // fails the whole parse, while the other keys are optional and stay null.
                reportID = jsonObj.getInt("ReportID");
                description = jsonObj.getString("Description");
                String sqlQuery = null;
                String reportCode = null;
                String sqlServerQuery = null;
                String gridLayout = null;
                String offlineBehavior = null;
                String onlineBehavior = null;


                if (!jsonObj.isNull("SQLQuery")) {
                    sqlQuery = jsonObj.getString("SQLQuery");
                }

                if (!jsonObj.isNull("ReportCode")) {
                    reportCode = jsonObj.getString("ReportCode");
                }

                if (!jsonObj.isNull("SQLServerQuery")) {
                    sqlServerQuery = jsonObj.getString("SQLServerQuery");
                }

                if (!jsonObj.isNull("ReportOfflineBehavior")) {
                    offlineBehavior = jsonObj.getString("ReportOfflineBehavior");
                }

                if (!jsonObj.isNull("ReportOnlineBehavior")) {
                    onlineBehavior = jsonObj.getString("ReportOnlineBehavior");
                }


                reportType = jsonObj.getString("ReportType");

                if (!jsonObj.isNull("ReportGridLayout")) {
                    gridLayout = jsonObj.getString("ReportGridLayout");
                }

                // Order matters because the checks use contains: "GRID_MULTI" must be tested
                // before "GRID", or it would get 4. For example "GRID_MULTI" gives 8, "GRID" gives
                // 4, and "CHART_GRID" gives 3 because CHART is checked first.
                if (reportType.contains("CHART")) {
                    reportTypeCode = 3;
                } else if (reportType.contains("GRID_MULTI")) {
                    reportTypeCode = 8;
                } else if (reportType.contains("GRID")) {
                    reportTypeCode = 4;
                } else if (reportType.contains("HTML")) {
                    reportTypeCode = 5;
                }

                boolean isAvailable;

                // A missing behaviour counts as not available, since "NOTAVAILABLE" never equals
                // "AVAILABLE".
                if (offlineBehavior == null) {
                    offlineBehavior = "NOTAVAILABLE";
                }
                if (onlineBehavior == null) {
                    onlineBehavior = "NOTAVAILABLE";
                }
                boolean isOfflineAvailable = offlineBehavior.equalsIgnoreCase("AVAILABLE");
                boolean isOnlineAvailable = onlineBehavior.equalsIgnoreCase("AVAILABLE");

                // In online mode only online-available entries are kept, flagged false. In offline
                // mode an offline-available entry is kept as true and an online-only one as false;
                // for example offline NOTAVAILABLE with online AVAILABLE gives false. Any other
                // mode keeps every entry as true.
                if (InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_ONLINE) {

                    if (isOnlineAvailable) {
                        isAvailable = false;
                    } else {
                        // Skips the entry entirely, so it never reaches the list.
                        continue;
                    }
                } else if (InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_OFFLINE) {

                    if (isOfflineAvailable) {
                        isAvailable = true;
                    } else if (isOnlineAvailable) {
                        isAvailable = false;
                    } else {
                        continue;
                    }

                } else {
                    isAvailable = true;
                }

                reports.add(new Reports(reportID, description, reportCode, sqlQuery, sqlServerQuery, gridLayout,
                        reportTypeCode, reportType, isAvailable));
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    private class GetGeneralReportAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            // activityProgressDialog is shared with doInBackground, which passes it to the
            // database call, and is dismissed in onPostExecute.
            activityProgressDialog = new ProgressDialog(myActivityContext);
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activityProgressDialog,
                    myActivityContext.getString(R.string.ReportsGettingReportData)));
            // Not cancelable, so the user cannot dismiss it while the request is running.
            activityProgressDialog.setCancelable(false);
        }

        @Override
        protected JSONArray doInBackground(Void... voids) {
            // Runs off the UI thread; a null result is reported as a retrieval error in
            // onPostExecute.
            return DatabaseFunctions.getReports(myActivityContext, activityProgressDialog, 2,
                    null);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // The dialog is dismissed before any result check, so it closes on failure as well as
            // success.
            dismissActivitysProgressDialog();

            if (jsonArray == null) {
                showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                try {
                    // The response is expected to be an array whose first element wraps the result
                    // with success, description and data keys.
                    JSONObject reportsObject = jsonArray.getJSONObject(0);

                    // On failure the server's own description is shown and no list is built.
                    if (!reportsObject.getBoolean("success")) {
                        showInformativeMessage(reportsObject.getString("description"));
                        return;
                    }

                    jsonArray = reportsObject.getJSONArray("data");
                    if (jsonArray == null) {
                        showInformativeMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                    } else if (jsonArray.length() == 0) {
                        showInformativeMessage(myActivityContext.getString(R.string.ReportsNoReportsAvail));
                    } else {
                        // The list is built only if parsing succeeded and at least one entry
                        // survived the mode filter. If online mode skips every entry, the "no
                        // reports" message is shown instead.
                        if (parseJSONArrayToGetReports(jsonArray) && reports.size() != 0) {
                            createListView();
                        } else {
                            showInformativeMessage(myActivityContext.getString(R.string.ReportsNoReportsAvail));
                        }
                    }
                } catch (JSONException e) {
                    // Any malformed wrapper, such as a missing success key, shows the exception
                    // message to the user.
                    showInformativeMessage(e.getMessage());
                }
            }
        }
    }
}
