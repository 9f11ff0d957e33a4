/*
 * Gauge dashboard fragment that gets a report's value in two stages. The inherited loader first
 * fetches the report row. onDataLoadedFromReports then substitutes the customer and passes the row
 * to initPrivateLoader, which picks the local or the server query and starts GAUGE_REPORT_LOADER.
 * That query's result goes to the subclass's extractGaugeResult. ParseXMLColumn lets subclasses
 * parse the report's layout XML off the main thread, reading it from the kept reportData. Errors
 * at any stage replace the container's content with a text message.
 */
package gr.mivilin.dashboard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import gr.mivilin.CursorLoader.online.support.SiebenOnlineCursorLoader;
import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.HashMap;

public abstract class AbstractDashboardGaugeFragment extends AbstractDashboardFragment {

    protected static final String XMLCOLUMN = "ReportGridLayout";
    protected static final String SQLQUERYCOLUMN = "SQLQuery";
    protected static final String SQLSERVERQUERYCOLUMN = "SQLServerQuery";
    protected static final String REPORTONLINEBEHAVIORCOLUMN = "ReportOnlineBehavior";
    protected static final String REPORTOFFLINEBEHAVIORCOLUMN = "ReportOfflineBehavior";
    protected static final int GAUGE_REPORT_LOADER = 20000;
    private static final String REPORT_AVAILABLE = "AVAILABLE";

    private static final String REPORT_ID_KEY = "reportidkey";

    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    protected HashMap<String, String> reportData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps reportData when the activity is recreated, which lets
        // onActivityCreated skip reloading the report row.
        setRetainInstance(true);
    }

    /**
     * Stores the report id that getReportId reads back.
     */
    protected static Bundle createBundle(int reportId){
        Bundle b = new Bundle();
        b.putInt(REPORT_ID_KEY,reportId);
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_fragment_gaugebar,
                container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgress();

        // The report row is fetched only when none is held and an id was given; otherwise the held
        // row's query is run again directly.
        if (reportData == null && getReportId()!=-1 ){
            super.initLoaderForDataFromReports();
        }else {
            initPrivateLoader(reportData);
        }

    }

    protected void initPrivateLoader(HashMap<String, String> reportData) {
        // SOS: Must be called from Main Thread.
        Bundle bundle;
        // A missing query column is thrown as an exception, caught here and shown as its message
        // in the container.
        try{
            bundle = extractLoaderBundle(reportData);
            if (bundle == null)
                return;
        }catch(Exception e){
            showError(e.getMessage());
            return;
        }

        // Keeps a shallow copy, so later changes to the caller's map do not reach the XML parsing
        // that reads reportData.
        this.reportData = (HashMap<String, String>) reportData.clone();

        // initLoader would reuse an existing loader with its old arguments, so a loader already
        // present is restarted to take the new query.
        Loader<DbResult> mLoader = getLoaderManager().getLoader(GAUGE_REPORT_LOADER);
        if(mLoader==null){
            getLoaderManager().initLoader(GAUGE_REPORT_LOADER,bundle,this);
        }else
            getLoaderManager().restartLoader(GAUGE_REPORT_LOADER,bundle,this);

    }

    private Bundle extractLoaderBundle(
            HashMap<String, String> reportData) {

        String sql;

        boolean onlinebehavior = false;

        Bundle b = new Bundle();

        //In case we want offline reports.
        String column = SQLQUERYCOLUMN;

        // ReportOnlineBehavior equal to AVAILABLE, in any letter case, selects SQLServerQuery and
        // the online loader; any other or absent value keeps the local SQLQuery. E.g. "available"
        // gives the server query and "NO" the local one.
        if (reportData.get(REPORTONLINEBEHAVIORCOLUMN) != null && reportData.get(REPORTONLINEBEHAVIORCOLUMN)
                .equalsIgnoreCase(REPORT_AVAILABLE)){
            column = SQLSERVERQUERYCOLUMN;
            onlinebehavior = true;
        }

        sql = reportData.get(column);
        // When the chosen query is missing, this throws, and initPrivateLoader shows the message
        // naming the column and the report id.
        if (sql == null){
            throw new RuntimeException(column + " column is not defined in report " + getReportId());
        }

        b.putBoolean("reportbehaviorkey", onlinebehavior);
        b.putString("reportsqlkey",sql);
        return b;

    }

    @Override
    public String[] getReportColumn() {
        // These five columns are what parseResult copies into reportData, including the layout XML
        // read later by ParseXMLColumn.
        return new String[]{SQLQUERYCOLUMN,XMLCOLUMN,SQLSERVERQUERYCOLUMN,REPORTOFFLINEBEHAVIORCOLUMN,REPORTONLINEBEHAVIORCOLUMN};
    }

    @Override
    public int getReportId() {
        // Returns -1 when the id argument is absent; the arguments Bundle itself must have been
        // set, as createBundle does.
        return getArguments().getInt(REPORT_ID_KEY,-1);
    }

    @Override
    public Loader<DbResult> createLoader(int loaderId, Bundle args) {
        Loader<DbResult> mLoader = null;
        boolean onlineBehavior;
        // Only GAUGE_REPORT_LOADER is handled; any other id returns null. The online flag chooses
        // between the server loader and the local SQLite loader for the current slm id, and both
        // get the same SQL.
        if (loaderId == GAUGE_REPORT_LOADER) {
            onlineBehavior = args.getBoolean("reportbehaviorkey", false);
            if (onlineBehavior) {
                mLoader = new SiebenOnlineCursorLoader(getActivity(),
                        args.getString("reportsqlkey", ""), new CoreDatabaseProperties(getActivity().getApplicationContext()));
            } else {
                mLoader = new SiebenSQLiteCursorLoader(getActivity(), new LocalDbManager(getActivity(),
                        mSessionParams.getCurrentSlm().getSlmid()).getDbHelper(),
                        args.getString("reportsqlkey", ""), null, new CoreDatabaseProperties(getActivity().getApplicationContext()));
            }
        }
        return mLoader;
    }

    @Override
    public void onLoaderResultError(Loader<DbResult> loader, DbResult dbResult) {
        showError(dbResult.getErrorMessage());
    }

    /**
     * Needs a created view. It removes whatever the container holds, including any gauge, and
     * shows the message alone.
     */
    protected void showError(String msg) {

        hideProgress();
        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(msg);
        RelativeLayout container = (RelativeLayout) getView().findViewById(R.id.container);
        container.removeAllViews();
        container.addView(tv);

    }
    protected void showProgress(){
        // The progress view may be absent from the layout, so each lookup is checked for null.
        if(getView().findViewById(R.id.prgGauges)!=null)
            getView().findViewById(R.id.prgGauges).setVisibility(View.VISIBLE);
    }
    protected void hideProgress(){
        if(getView().findViewById(R.id.prgGauges)!=null)
            getView().findViewById(R.id.prgGauges).setVisibility(View.GONE);
    }


    @Override
    public void resetLoader(Loader<DbResult> mLoader) {
        mLoader.reset();
    }

    @Override
    public void onLoaderCorrectResult(Loader<DbResult> cLoader, DbResult result) {
        hideProgress();
        extractGaugeResult(result);
    }

    protected abstract void extractGaugeResult(DbResult result);


    @Override
    public void onDataLoadedFromReports(HashMap<String, String> dashboardValues) {
        super.onDataLoadedFromReports(dashboardValues);//to SQL Query
        initPrivateLoader(dashboardValues);
    }

    @Override
    public void onErrorLoadingDataFromReports(String msg) {
        showError(msg);
    }

    /**
     * Runs parseXML on a background thread with the first parameter stored as value. The result is
     * null on success or the exception's message on failure, for a subclass's onPostExecute to
     * branch on.
     */
    protected abstract class ParseXMLColumn extends AsyncTask<Float, Void, String>{
        protected float value;

        @Override
        protected String doInBackground(Float... params) {
            value = params[0];
            String xmlStr = reportData.get(XMLCOLUMN);
            try {
                parseXML(xmlStr);
            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }

            return null;
        }

        abstract protected void parseXML(String xmlStr) throws Exception;
    }



}
