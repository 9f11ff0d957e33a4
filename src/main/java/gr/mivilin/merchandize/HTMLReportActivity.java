/*
 * Loads one HTML report and shows it in a WebView. The report is passed in serialized form in the
 * intent extras. onCreate picks the query arguments from the `startingFrom` extra and starts
 * FetchSpecificReportAsyncTask. On a background thread, that task chooses the local or server SQL
 * text and substitutes `$...$` placeholders from the extras and session. It then runs the query on
 * the local database or through the web service, depending on the report's offline flag.
 * onPostExecute checks the returned envelope and renders the page only when exactly one row comes
 * back. Every other outcome ends in a message.
 */
package gr.mivilin.merchandize;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.HTMLReportObj;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

public class HTMLReportActivity extends ThemeActivity {
    public static final String SELECTED_REPORT = "selectedReport";
    private Reports selectedReport;
    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    /**
     * Holds the parsed row of the displayed report. showSingleWebView replaces it with a
     * one-element list, and element 0 supplies the HTML and its placeholder pairs.
     */
    private ArrayList<HTMLReportObj> reports = new ArrayList<>();
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window progress feature must be requested before any content view is set.
        // ChromeClient later drives this progress bar.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        final Bundle extras = this.getIntent().getExtras();
        // The report arrives as a serialized string under SELECTED_REPORT and is cast back to
        // Reports. Every later step reads it.
        selectedReport = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(extras.getString(SELECTED_REPORT));

        // `startingFrom` decides the task arguments. A value of 1 passes only the customer id, 9
        // passes the customer id and the request id, and any other value passes a single null
        // element.
        if (extras.getInt("startingFrom") == 1) {

            final String cusId = Utils.returnDefaultValueToNullString(extras.getString("cusid"), "");
            new FetchSpecificReportAsyncTask().execute(cusId);
        } else if (extras.getInt("startingFrom") == 9) {
            final String cusId = Utils.returnDefaultValueToNullString(extras.getString("cusid"), "");
            final String requestId = Utils.returnDefaultValueToNullString(extras.getString("requestid"), "");
            new FetchSpecificReportAsyncTask().execute(cusId, requestId);
        } else {
            // A one-element array whose only entry is null, so params[0] is null and
            // doInBackground takes the branch without a substitution table.
            new FetchSpecificReportAsyncTask().execute(new String[1]);
        }
    }

    private class FetchSpecificReportAsyncTask extends AsyncTask<String, Void, JSONArray> {


        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ReportsGetCurrentReport));
        }

        protected JSONArray doInBackground(String... params) {
            String sqlQuery;

            // Offline reports use the local SQL text. Online reports prefer the server query and
            // fall back to the local text when the server query is null.
            if (selectedReport.getReportIsOffline()) {
                sqlQuery = selectedReport.getSqlQuery();
            } else {
                sqlQuery = selectedReport.getSqlServerQuery();
                if (sqlQuery == null) {
                    sqlQuery = selectedReport.getSqlQuery();
                }
            }

            // A null query, or one that reads "null" in any case, skips the query and returns
            // null, which onPostExecute reports as a retrieval error.
            if (sqlQuery != null && !sqlQuery.equalsIgnoreCase("null")) {
                String[][] parameters;
                if (params[0] != null) {
                    String relatedId = mSessionParams.getCurrentCus() == null ? null : mSessionParams.getCurrentCus().getRelatedID();
                    // The table starts with three rows. It grows to four when the current customer
                    // has a related id, and that value is wrapped in single quotes while the other
                    // values are inserted as they are.
                    parameters = new String[3][2];
                    if (relatedId != null) {
                        parameters = new String[4][2];
                        parameters[3][0] = "$SCID$";
                        parameters[3][1] = "'" + relatedId + "'";
                    }
                    parameters[0][0] = "$CUSID$";
                    parameters[0][1] = String.valueOf(params[0]);

                    parameters[1][0] = "$REQUESTID$";
                    // With only a customer id passed, params[1] does not exist and String.valueOf
                    // turns the null into the text "null", which then replaces $REQUESTID$.
                    parameters[1][1] = String.valueOf(params.length > 1 ? params[1] : null);

                    parameters[2][0] = "$VISITID$";
                    parameters[2][1] = mSessionParams.getVisitID();

                    sqlQuery = SqlUtilities.replaceParameters(myActivityContext, sqlQuery, parameters);
                } else {
                    parameters = null;
                    // Even with no table, the query still goes through replaceParameters before it
                    // is run.
                    sqlQuery = SqlUtilities.replaceParameters(myActivityContext, sqlQuery, parameters);
                }

                // The same offline flag that chose the SQL text also chooses where it runs. Both
                // paths receive the progress dialog.
                if (selectedReport.getReportIsOffline()) {
                    return InteractingWithDatabaseManager.communicationWithLocalDB(myActivityContext, sqlQuery, activitysProgressDialog);
                } else {
                    return InteractingWithDatabaseManager.communicationWithWebService(myActivityContext, sqlQuery, activitysProgressDialog);
                }
            }
            return null;
        }


        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            JSONObject arrayResultCode, dataArrayRow;
            JSONArray dataArray;
            if (result == null) {
                showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                try {

                    // Element 0 of the result carries the `success` flag, the `description` and
                    // the `data` rows.
                    arrayResultCode = result.getJSONObject(0);
                    if (!arrayResultCode.getBoolean("success")) {
                        // Two specific failure descriptions are mapped to the no-online message.
                        // Any other description is shown verbatim.
                        if (arrayResultCode.getString("description").equalsIgnoreCase("www.service-host.example") || arrayResultCode.getString("description").equalsIgnoreCase("Network unreachable")) {
                            showFatalMessage(myActivityContext.getString(R.string.ChartNoOnline));
                        } else {
                            showFatalMessage(arrayResultCode.getString("description"));
                        }
                    } else {
                        dataArray = arrayResultCode.getJSONArray("data");
                        if (dataArray == null) {
                            showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {

                            // Only a single row is rendered. Zero rows shows "no results", and
                            // more than one row shows an informative message without rendering
                            // anything.
                            if (dataArray.length() == 0) {
                                showFatalMessage(getString(R.string.ReportsNoResultsAvail));
                            } else {
                                if (dataArray.length() == 1) {
                                    dataArrayRow = dataArray.getJSONObject(0);

                                    showSingleWebView(dataArrayRow);


                                } else {
                                    showInformativeMessage(getString(R.string.ReportsHTMLMoreRows));
                                }


                            }
                        }


                    }
                } catch (Exception ex) {
                    // This also catches the exception thrown by getReportFromJSONObj when
                    // HTMLContent is missing, so its message is what the user sees.
                    ex.printStackTrace();
                    showFatalMessage(ex.getMessage());
                }
            }

        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showSingleWebView(@NonNull JSONObject dataArrayRow) throws Exception{
        // The layout is set only here. Until a single row has been rendered, findViewById finds no
        // WebView, which onBackPressed relies on.
        setContentView(R.layout.reports_html);

        // The title view stays in its layout state unless the report has a description.
        if (selectedReport.getDescription() != null) {
            TextView HTMLReportsTitleTextView = (TextView) findViewById(R.id.HTMLReportsTitleTextView);
            HTMLReportsTitleTextView.setVisibility(View.VISIBLE);
            HTMLReportsTitleTextView.setText(selectedReport.getDescription());

        }

        reports = new ArrayList<>(1); // we have only one row
        reports.add(getReportFromJSONObj(dataArrayRow));

        WebView HTMLReportsWebView = (WebView) findViewById(R.id.HTMLReportsWebView);
        WebSettings webSettings = HTMLReportsWebView.getSettings();
        // JavaScript is allowed, the cache is bypassed so each load fetches fresh resources, and
        // built-in zoom is on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(true);

        HTMLReportsWebView.setWebChromeClient(new ChromeClient());
        HTMLReportsWebView.setWebViewClient(new SimpleClient());

        String HTMLContent = reports.get(0).getHtmlContent();
        // Names and values share indexes. For example, a row with Parameter1 = "42" turns
        // "$Parameter1$" in the HTML into "42".
        for (int i = 0; i < reports.get(0).getNames().size(); i++) {
            HTMLContent = HTMLContent.replace("$" + reports.get(0).getNames().get(i) + "$",
                    reports.get(0).getValues().get(i));
        }

        // set the webview
        HTMLReportsWebView.loadDataWithBaseURL(null, HTMLContent, "text/html", "utf-8", null);

    }

    @NonNull
    private HTMLReportObj getReportFromJSONObj(@NonNull JSONObject jsonObj) throws Exception{
        HTMLReportObj report;
        // A missing or null HTMLContent column makes the row unusable, so an exception carrying
        // the localized message is thrown.
        if (jsonObj.isNull("HTMLContent")) {
            throw new Exception(getString(R.string.ReportsHTMLNoContentSpecified));
        } else {
            report = new HTMLReportObj();
            report.setHtmlContent(jsonObj.getString("HTMLContent"));
        }

        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Only keys starting with "Parameter" are kept. They are added to names and values
        // together, so index i of each list stays paired.
        for (int j = 0; j < jsonObj.length(); j++) {
            if (jsonObj.names().getString(j).startsWith("Parameter")) {
                String keyName = jsonObj.names().getString(j);
                names.add(keyName);
                values.add(jsonObj.getString(keyName));
            }
        }
        report.setNames(names);
        report.setValues(values);
        return report;
    }

    @Override
    public void onBackPressed() {
        final WebView webView = (WebView) findViewById(R.id.HTMLReportsWebView);
        // Back first walks the WebView history. If no page was rendered, or there is no history,
        // it closes the activity normally.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class ChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int progress) {
            // WebView reports progress from 0 to 100, while the window progress bar counts to
            // 10000, so 50 becomes 5000.
            myActivityContext.setProgress(progress * 100);
        }
    }

    private class SimpleClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load errors are shown as an informative message with the WebView's description. The
            // activity stays open.
            showInformativeMessage(getString(R.string.ReportsHTMLError, description));

        }
    }


}
