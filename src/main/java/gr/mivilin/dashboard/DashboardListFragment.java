/*
 * Shows a dashboard list whose rows come from an SQL query stored in a report. On first creation
 * the fragment starts the inherited reports loading for the report's "SQLQuery" column, using the
 * "reportId" argument. When that loading finishes, the query is turned into a list query and run
 * on the local database of the session's current slm id through loader id 9. Each row's "header"
 * and "details" columns are rendered as HTML, while busy, empty and error indicators follow each
 * stage. The retained instance keeps the loaded query, so a rebuilt view reruns it without reading
 * the report again.
 */
package gr.mivilin.dashboard;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.content.Loader;

import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.HashMap;

public class DashboardListFragment extends AbstractDashboardFragment{
	private SimpleCursorAdapter mAdapter;
    private ListView mListView;
    /**
     * Stays null until the report's query column is loaded; because the instance is retained, the
     * value survives view recreation and onActivityCreated reuses it.
     */
    private String sqlQuery;
    private static final String REPORTTYPE = "list";
    private static final String REPORTCOLUMN = "SQLQuery";
    /**
     * Loader id that marks this fragment's database loader in the loader callbacks.
     */
    private static final int DASHBOARD_LIST_FRAGMENT_LOADER = 9;
    private static final int LIST_PROGRESS_BUSY = 1;
    private static final int LIST_PROGRESS_EMPTY = 2;
    private static final int LIST_PROGRESS_ERROR = 3;
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    public static DashboardListFragment newInstance(int reportId){
    	DashboardListFragment f = new DashboardListFragment();

        Bundle args = new Bundle();
        args.putInt("reportId", reportId);
        f.setArguments(args);

        return f;
    }

    /**
     * The fragment is retained across configuration changes, so references to the old view's
     * adapter and list are dropped here and rebuilt in onActivityCreated.
     */
    private void destroyViews() {
    	mAdapter = null;
    	mListView = null;
    }
    
    @Override
    public void onDestroyView() {
    	destroyViews();
    	super.onDestroyView();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRetainInstance(true);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dashboard_fragment_list, container, false);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        prepareAdapter();
        mListView = (ListView)getView().findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        // The ListView shows the android.R.id.empty view whenever the adapter has no rows,
        // including while its cursor is still null.
        mListView.setEmptyView(getView().findViewById(android.R.id.empty));
        // A null query means the report has not been read yet; otherwise the retained query runs
        // again directly.
        if (sqlQuery == null) {
        	initGetDataFromReportsLoader();
        }else {
        	prepareAndInitLoader(sqlQuery);
        }
	}

	private void initGetDataFromReportsLoader() {
		int reportId = getReportId();
		// A value of -1 is the default when no reportId argument was given, and it shows the error
		// state instead of reading reports.
		if (reportId != -1) {
			initLoaderForDataFromReports();
		}else {
			initiateListProgressViews(LIST_PROGRESS_ERROR);
		}
	}

    private void prepareAdapter(){
        String[] from = new String[]{"header", "details"};
        int[] to = new int[]{R.id.headerTextView, R.id.detailsTextView};
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.dashboard_fragment_list_row,
				null,from,to, 0);

        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                String text = cursor.getString(columnIndex);
                // Null column values become empty strings so Html.fromHtml always gets text;
                // returning true tells SimpleCursorAdapter that the view is already bound.
                if (text == null)text="";
                ((TextView)view).setText(Html.fromHtml(text));
                return true;
            }
        });
	}
	
	private void prepareAndInitLoader(String selectQuery) {
		Bundle args = new Bundle();
        selectQuery = prepareLoader(selectQuery);
        // If the query builder returns null, no loader starts. A blank query has already shown
        // the empty state.
        if (selectQuery != null){
            args.putString("select", selectQuery);
            getLoaderManager().initLoader(DASHBOARD_LIST_FRAGMENT_LOADER, args, this);
        }
	}
	
    /**
     * Blank input shows the empty indicator here and yields null; non-blank text goes to
     * DatabaseFunctions, whose returned query decides whether a loader starts.
     */
    private String prepareLoader(String selectQuery){
    	if (StringUtils.isBlank(selectQuery)) {
    		initiateListProgressViews(LIST_PROGRESS_EMPTY);
    		return null;
    	}
        return DatabaseFunctions.getDashboardFragmentListQuery(getActivity().getApplicationContext(), selectQuery);
    }
    

    private void initiateListProgressViews(int progressState){
        View rootView = getView();
        if (rootView != null){
        	View busyIndicatorView = rootView.findViewById(R.id.busy_BusyIndicator);
        	View emptyIndicatorView = rootView.findViewById(R.id.busy_EmptyIndicator);
        	View errorIndicatorView = rootView.findViewById(R.id.busy_ErrorIndicator);
        	// If any of the three indicators is missing from the layout, no visibility changes at
        	// all.
        	if (busyIndicatorView != null && emptyIndicatorView != null && errorIndicatorView != null){
                switch (progressState) {
                    case LIST_PROGRESS_EMPTY:
                        busyIndicatorView.setVisibility(TextView.INVISIBLE);
                        emptyIndicatorView.setVisibility(TextView.VISIBLE);
                        errorIndicatorView.setVisibility(TextView.INVISIBLE);
                        break;
                    case LIST_PROGRESS_ERROR:
                        busyIndicatorView.setVisibility(TextView.INVISIBLE);
                        emptyIndicatorView.setVisibility(TextView.INVISIBLE);
                        errorIndicatorView.setVisibility(TextView.VISIBLE);
                        break;
                    // Any state other than EMPTY or ERROR, including BUSY, shows only the busy
                    // indicator.
                    default:
                        busyIndicatorView.setVisibility(TextView.VISIBLE);
                        emptyIndicatorView.setVisibility(TextView.INVISIBLE);
                        errorIndicatorView.setVisibility(TextView.INVISIBLE);
                        break;
                }
        	}
        	
        }
    }

	@Override
	public Loader<DbResult> createLoader(int id, Bundle args) {
		Loader<DbResult> loader = null;
        if (id == DASHBOARD_LIST_FRAGMENT_LOADER){
            String selectText = args.getString("select");
            // The query runs against the local database opened for the session's current slm id.
            LocalDbManager dbHelper = new LocalDbManager(getActivity(), mSessionParams.getCurrentSlm().getSlmid());	
            loader = new SiebenSQLiteCursorLoader(getActivity(), dbHelper.getDbHelper(), selectText, null,
            		new CoreDatabaseProperties(getActivity().getApplicationContext()));
        }
       
        return loader;
	}


	@Override
	public void resetLoader(Loader<DbResult> bufferLoader) {
    	if (bufferLoader.getId() == DASHBOARD_LIST_FRAGMENT_LOADER){
    		// Clearing the adapter's cursor drops its reference to the data that the loader is
    		// resetting.
    		if (mAdapter != null) mAdapter.swapCursor(null);
        }
		
	}

	@Override
	public void onLoaderResultError(Loader<DbResult> dbResultLoader, DbResult result) {
		initiateListProgressViews(LIST_PROGRESS_ERROR);
	}

	@Override
	public void onLoaderCorrectResult(Loader<DbResult> loader, DbResult result) {
		Cursor data = (Cursor) result.getResult();
		// The indicator state is set before the id check, so it changes for any loader result
		// routed here.
		if (data.getCount() == 0){
            initiateListProgressViews(LIST_PROGRESS_EMPTY);
		}else{
            initiateListProgressViews(LIST_PROGRESS_BUSY);
        }
		if (loader.getId() == DASHBOARD_LIST_FRAGMENT_LOADER){
			// swapCursor hands the new cursor to the adapter and returns the old one without
			// closing it.
			if (mAdapter != null) mAdapter.swapCursor(data);
        }
	}

	@Override
	public void onDataLoadedFromReports(HashMap<String, String> reportsData) {
		super.onDataLoadedFromReports(reportsData);
		// Storing the query lets a retained instance rerun it after its view is rebuilt. A missing
		// column shows the empty state, and a blank one reaches the same state through
		// prepareLoader.
		sqlQuery = reportsData.get(REPORTCOLUMN);
		if (sqlQuery != null) {
			prepareAndInitLoader(sqlQuery);
		}else {
			initiateListProgressViews(LIST_PROGRESS_EMPTY);
		}
	}

	@Override
	public void onErrorLoadingDataFromReports(String errorMessage) {
		initiateListProgressViews(LIST_PROGRESS_ERROR);
	}

	@Override
	public String getReportType() {
		return REPORTTYPE;
	}

	@Override
	public String[] getReportColumn() {
		// The single requested column is the one that onDataLoadedFromReports reads back.
		String[] columns = new String[1];
		columns[0] = REPORTCOLUMN;
		return columns;
	}
	
	@Override
	public int getReportId() {
		// Falls back to -1 when the argument is absent, which initGetDataFromReportsLoader treats
		// as an error.
		return getArguments().getInt("reportId", -1);
	}

}
