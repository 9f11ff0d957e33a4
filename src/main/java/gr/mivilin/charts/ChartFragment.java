package gr.mivilin.charts;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.devspark.robototextview.widget.RobotoTextView;
import com.shinobicontrols.charts.SupportChartFragment;

import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Gets its report either serialized in the arguments or by id from the local database. It then
 * loads the chart rows and hands them to ChartViewManager. The flow is REPORT (only when given an
 * id), then CHART_DATA.
 */
public class ChartFragment extends SupportChartFragment implements LoaderManager.LoaderCallbacks<DbResult> {

    /**
     * REPORT reads the report row when only an id was supplied. CHART_DATA reads the rows that are
     * plotted.
     */
    private static final int LOADER_ID_REPORT = 0;
    private static final int LOADER_ID_CHART_DATA = 1;
    private boolean viewCreated = false;
    private String errorMsg = "";
    private Reports mReport;
    private LoaderManager.LoaderCallbacks<DbResult> mCallbacks;
    private Chart mChart;
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    /**
     * A non-blank serialized report takes precedence over reportID. cusid is passed into the chart
     * data query.
     */
    public static ChartFragment newInstance(int reportID, String reportObjectSerialized, String cusid) {

        ChartFragment fragment = new ChartFragment();
        // Supply reportID, cusid and the serialized report as arguments.
        Bundle args = new Bundle();
        args.putInt("reportID", reportID);
        args.putString("cusid", cusid);
        args.putString("reportsObjectSerialized", reportObjectSerialized);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and callbacks are set once per instance, also on one restored from saved state
        // (after the process was killed).
        if (this.mCallbacks == null) {

            // Set a theme on the chart.
            this.getShinobiChart().applyTheme(R.style.Chart, true);
            getShinobiChart().redrawChart();

            //set callback variable
            this.mCallbacks = this;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /** initial setup of the fragment */
        if (!this.viewCreated) {
            // Runs once per instance. viewCreated keeps a recreated view from getting a second
            // progress bar or restarting the loaders. The progress bar must exist before the
            // report is initialized, because showError removes it.
            this.createProgressBar();

            //check if we have already received the REPORT_OBJECT
            this.initializeReportObject();

            this.viewCreated = true;
        }

        // errorMsg outlives the view, so a recreated view shows the same error text again.
        if (StringUtils.isNotBlank(this.errorMsg)) {
            this.showError(this.errorMsg);
        }
    }

    /**
     * Tries to initialize mReport by getting it from {@link ChartFragment#getArguments()}
     * The arguments must contain either the serialized report or a report ID, otherwise an error is shown.
     */
    private void initializeReportObject() {
        /** Initialize the mReport object. It will be filled from one of the two arguments */
        this.mReport = new Reports();

        String reportsObjectSerialized = this.getArguments().getString("reportsObjectSerialized");
        int reportID = this.getArguments().getInt("reportID");

        /** Checks if we have Reports Object */
        if (StringUtils.isNotBlank(reportsObjectSerialized)) {
            // The chart definition is parsed from the report's grid layout XML. If parsing fails,
            // the error is shown and no data loader starts.
            this.mReport = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(reportsObjectSerialized);

            try {
                this.mChart = ChartXMLParser.CreateChartFromXML(this.mReport.getReportGridLayout());

                this.startLoader(LOADER_ID_CHART_DATA, null, this.mCallbacks);
            } catch (Exception e) {
                e.printStackTrace();

                this.showError(e.getMessage());
            }

        } else {
            /** Check if we have report ID */
            if (reportID > 0) {
                this.mReport.setReportID(reportID);

                this.startLoader(LOADER_ID_REPORT, null, this.mCallbacks);
            } else {
                // Reached when the serialized report is blank and reportID is 0 or less. getInt
                // returns 0 when the key is absent.
                this.showError("ReportID or ReportSerialized Object is missing");
            }
        }
    }

    /**
     * Calls the support LoaderManager to start the loader.
     *
     * @param id       The id of the loader
     * @param args     Extras to be passed
     * @param callback The loader callbacks
     */
    private void startLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<DbResult> callback) {
        // initLoader reuses an existing loader with the same id instead of restarting it, so a
        // second call for that id delivers the existing result rather than rerunning the query.
        this.getLoaderManager().initLoader(id, args, callback);
    }

    @Override
    public Loader<DbResult> onCreateLoader(int id, Bundle args) {

        LocalDbManager dbManager = null;

        // Each loader opens its own LocalDbManager for the current slm id. An unknown id returns
        // null.
        switch (id) {
            case LOADER_ID_REPORT:
                dbManager = new LocalDbManager(this.getActivity(), this.mSessionParams.getCurrentSlm().getSlmid());

                return new SiebenSQLiteCursorLoader(this.getActivity(), dbManager.getDbHelper(), this.createQueryToGetReportObject(), null, new CoreDatabaseProperties(MerchandiseApp.getAppContext()));

            case LOADER_ID_CHART_DATA:
                dbManager = new LocalDbManager(this.getActivity(), this.mSessionParams.getCurrentSlm().getSlmid());

                // The query is built from the report's own sqlQuery, so mReport must be filled
                // before this loader starts.
                String sqlQuery = this.getChartDataQuery();
                return new SiebenSQLiteCursorLoader(this.getActivity(), dbManager.getDbHelper(), sqlQuery, null, new CoreDatabaseProperties(MerchandiseApp.getAppContext()));
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<DbResult> loader, DbResult dbResult) {
        // On a loader error, the progress bar is replaced by the error text and nothing else runs.
        if (dbResult.getErrorOccured()) {
            this.showError(dbResult.getErrorMessage());

            /** Exiting as the loader reported an error */
            return;
        }

        /** Get the results */
        Cursor mCursor = (Cursor) dbResult.getResult();

        /** Check if the Cursor has been terminated */
        if (mCursor.isClosed()) {
            // A closed cursor is ignored without any error being shown.
            return;
        }

        switch (loader.getId()) {
            case LOADER_ID_REPORT:
                // The report result chains into the chart data loader. The grid layout must parse
                // first, or the chain stops at the error.
                this.mReport = this.createReportsObject(mCursor);

                try {
                    this.mChart = ChartXMLParser.CreateChartFromXML(this.mReport.getReportGridLayout());

                    this.startLoader(LOADER_ID_CHART_DATA, null, this.mCallbacks);
                } catch (Exception e) {
                    e.printStackTrace();

                    this.showError(e.getMessage());
                }
                break;

            case LOADER_ID_CHART_DATA:
                try {
                    // Data must be in mChart before ChartViewManager builds the chart. The current
                    // orientation is passed so the first layout matches the screen.
                    this.createChartData(mCursor);

                    ChartViewManager chartViewManager = new ChartViewManager(this.getShinobiChart(), this.mChart, MerchandiseApp.getAppContext());
                    int orientation = this.getResources().getConfiguration().orientation;
                    chartViewManager.instantiateChart(orientation);

                    // On success the progress bar is removed here. On failure showError removes
                    // it.
                    this.removeProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();

                    this.showError(e.getMessage());
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<DbResult> loader) {
        loader.reset();
    }

    /**
     * Gets the db query to get {@link Reports} object.
     */
    private String createQueryToGetReportObject() {
        // The report id is an int, so it is concatenated as a bare numeric literal.
        return "SELECT * FROM TBLREPORTS WHERE REPORTID =" + mReport.getReportID();
    }

    private String getChartDataQuery() {
        return DatabaseFunctions.getChartData(MerchandiseApp.getAppContext(), this.mReport.getSqlQuery(), this.mSessionParams.getCurrentSlm().getSlmid(), this.getArguments().getString("cusid"));
    }

    /**
     * Creates a reportObject
     *
     * @param cursor
     * @return
     */
    private Reports createReportsObject(Cursor cursor) {
        Reports report = new Reports();

        // Every row writes into the same report, so with several rows the later rows overwrite
        // earlier fields. The cursor is closed when this finishes.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                //Set reportID
                if (cursor.getColumnIndex("reportID") != -1) {
                    report.setReportID(cursor.getInt(cursor.getColumnIndex("reportID")));
                }

                //Set report description
                if (cursor.getColumnIndex("description") != -1) {
                    report.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                }

                //Set reportCode
                if (cursor.getColumnIndex("reportCode") != -1) {
                    report.setReportCode(cursor.getString(cursor.getColumnIndex("reportCode")));
                }

                //Set Grid Layout
                if (cursor.getColumnIndex("reportGridLayout") != -1) {
                    report.setReportGridLayout(cursor.getString(cursor.getColumnIndex("reportGridLayout")));
                }

                //Set isAvailableOffline
                if (cursor.getColumnIndex("reportType") != -1) {
                    // reportType feeds both the offline flag (true only for AVAILABLE, ignoring
                    // case) and the report type. A null reportType throws here, which skips the
                    // remaining fields of that row.
                    report.setReportIsOffline(cursor.getString(cursor.getColumnIndex("reportType")).equalsIgnoreCase("AVAILABLE"));
                }

                //Set report type
                if (cursor.getColumnIndex("reportType") != -1) {
                    report.setReportTypeChart(cursor.getString(cursor.getColumnIndex("reportType")));
                }

                //Set sql query
                if (cursor.getColumnIndex("sqlQuery") != -1) {
                    report.setSqlQuery(cursor.getString(cursor.getColumnIndex("sqlQuery")));
                }

                //Set Server Query
                if (cursor.getColumnIndex("sqlServerQuery") != -1) {
                    report.setSqlServerQuery(cursor.getString(cursor.getColumnIndex("sqlServerQuery")));
                }

            } catch (Exception e) {
                // A failing row is only logged. The loop continues with the next row.
                e.printStackTrace();
            }

            cursor.moveToNext();
        }
        cursor.close();
        return report;
    }

    /**
     * Populate {@link Chart#getData()}
     *
     * @param cursor
     */
    private void createChartData(Cursor cursor) {
        // LinkedHashMap keeps series in the order they first appear in the cursor.
        LinkedHashMap<String, ArrayList<ChartDataItem>> data = new LinkedHashMap<String, ArrayList<ChartDataItem>>();
        ArrayList<ChartDataItem> treeMapItems = null;

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                //Create Series Collection
                if (cursor.getColumnIndex("series") != -1) {
                    // Rows are grouped by their series value, and each new value starts a new
                    // list.
                    String key = cursor.getString(cursor.getColumnIndex("series"));

                    if (data.containsKey(key)) {
                        treeMapItems = data.get(key);
                    } else {
                        treeMapItems = new ArrayList<ChartDataItem>();

                        data.put(key, treeMapItems);
                    }
                } else {
                    // Without a series column, all rows go into one list under a single fixed key.
                    if (treeMapItems == null) {
                        treeMapItems = new ArrayList<ChartDataItem>();

                        //Create a key and add data
                        data.put("heHaveOnlyOneSeries", treeMapItems);
                    }
                }
                //Create Data Object
                ChartDataItem dataItem = new ChartDataItem();

                //If argument of the value of this data exists set them
                if (cursor.getColumnIndex("argument") != -1) {
                    dataItem.setArgument(cursor.getString(cursor.getColumnIndex("argument")));
                }

                if (cursor.getColumnIndex("value") != -1) {
                    dataItem.setValue(cursor.getString(cursor.getColumnIndex("value")));
                }

                /** Used for Donut/Pie Charts */
                if (this.mChart.isRadial()) {
                    // For pie and donut charts, values are summed as the rows are read.
                    // Non-numeric values are left out of the sum.
                    this.mChart.addValueToSum(dataItem.getValue());
                }

                // A row that throws before this line is dropped, while the other rows are still
                // added.
                treeMapItems.add(dataItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.moveToNext();
        }

        // Replaces any previous data wholesale.
        this.mChart.setData(data);
        cursor.close();
    }

    /**
     * Shows the error message to the user.
     *
     * @param errorMsg The error to be shown
     */
    public void showError(String errorMsg) {
        // Stored so that onViewCreated can show it again after the view is recreated.
        this.errorMsg = errorMsg;

        ViewGroup parentViewGroup = (ViewGroup) this.getView().getParent();

        RobotoTextView errorTextView = new RobotoTextView(MerchandiseApp.getAppContext());
        errorTextView.setText(errorMsg);
        errorTextView.setTextColor(Color.WHITE);
        errorTextView.setGravity(Gravity.CENTER);

        // The error view is added to the fragment view's parent at index 0 and fills it, like the
        // progress bar.
        parentViewGroup.addView(errorTextView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.removeProgressBar();
    }

    /**
     * Builds the progressBar relativeLayout
     * Creates {@link ProgressBar} with centered gravity.
     * Add the {@link ProgressBar} to a relativeLayout.
     * Add relativeLayout to the one we get from getView().getParent()
     */
    private void createProgressBar() {
        ProgressBar progressBar;
        ViewGroup parentViewGroup = (ViewGroup) this.getView().getParent();

        /** Creates relative Layout and centers gravity */
        RelativeLayout relativeLayout = new RelativeLayout(MerchandiseApp.getAppContext());
        relativeLayout.setGravity(Gravity.CENTER);
        // The fixed id lets removeProgressBar find this layout later.
        relativeLayout.setId(R.id.progressBarRelativeLayoutID);

        /** Creates progressBar */
        progressBar = new ProgressBar(MerchandiseApp.getAppContext());

        relativeLayout.addView(progressBar);

        /** Add to parent relative layout */
        parentViewGroup.addView(relativeLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Finds the relative layout that holds the progress bar and removes it.
     */
    private void removeProgressBar() {
        ViewGroup parent = (ViewGroup) this.getView().getParent();
        RelativeLayout mRelativeLayout = (RelativeLayout) parent.findViewById(R.id.progressBarRelativeLayoutID);

        parent.removeView(mRelativeLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-lays out the existing chart for the new orientation without reloading data.
        ChartViewManager.changeLayoutOnOrientationChange(this.getShinobiChart(), this.mChart, newConfig.orientation);
    }
}
