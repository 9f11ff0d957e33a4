/*
 * Shows a grid of navigation shortcuts whose codes, icons, extras, scroll axis and mirroring come
 * from a shortcuts XML layout stored in a report. DatabaseFunctions turns the report id into a
 * select of the "ReportGridLayout" column, run through loader id 8 on the current slm's local
 * database. The first row's text is parsed by DashboardShortcutsXMLParsing into parallel lists of
 * option codes, extras and icons. Shortcuts that Configuration switches off are then removed and
 * the adapter is refreshed. A missing report id or an empty shortcut list gives a fixed default
 * set, and each tap starts its option with the extras split on commas.
 */
package gr.mivilin.dashboard;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jess.ui.TwoWayAdapterView;

import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.MainFragmentGridViewAdapter;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

public class DashboardShortcutsFragment extends Fragment implements LoaderManager.LoaderCallbacks<DbResult> {

    private MainFragmentGridViewAdapter mAdapter;
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    private final Configuration mConfiguration = Configuration.newInstance();
    /**
     * optionsCodes, extras and icons are parallel lists indexed by grid position, so any removal
     * must touch all three at the same index to keep positions aligned.
     */
    private ArrayList<NavigationUtils.OptionsCode> optionsCodes;
    /**
     * Derived from whether optionsCodes survived in the retained instance; true means the
     * shortcuts were loaded before, and the loader is not started again.
     */
    private boolean hasLoaded;
    private ArrayList<String> icons;
    private ArrayList<String> extras;
    /**
     * A value of 0 selects the first scroll direction set in setGridView, and any other value
     * selects the alternate direction.
     */
    private int scrollingAxis;
    private boolean isInverted;
    private TwoWayAdapterView.OnItemClickListener onClickListener;

	/**
	 * Degrees for setRotationY: 180 mirrors the grid around its vertical axis, and 0 leaves it
	 * unrotated.
	 */
	private static final float INVERTED = 180f;
	private static final float NORMAL = 0f;
    private static final String REPORTTYPE = "shortcuts";
    private static final String REPORTCOLUMN = "ReportGridLayout";
    private static final String TAG = "DashboardShorcutsFragment";

    private static final int DASHBOARD_SHORTCUTS_FRAGMENT_LOADER = 8;
    private static final int LIST_PROGRESS_BUSY = 1;
    private static final int LIST_PROGRESS_EMPTY = 2;
    private static final int LIST_PROGRESS_ERROR = 3;

    public static DashboardShortcutsFragment newInstance(int reportId) {
        DashboardShortcutsFragment f = new DashboardShortcutsFragment();

        Bundle args = new Bundle();
        // The report id is stored under the "sql" key, which onActivityCreated reads back with -1
        // as the default.
        args.putInt("sql", reportId);
        f.setArguments(args);

        return f;
    }

    /**
     * The instance is retained across configuration changes, so the adapter and listener bound to
     * the old view are released here.
     */
    private void destroyViews() {
    	onClickListener = null;
    	mAdapter = null;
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
		return inflater.inflate(R.layout.dashboard_fragment_shortcuts, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Because of setRetainInstance(true), fields outlive view recreation, and a non-null
		// optionsCodes means an earlier load or default set is reused as is. A first creation
		// starts from axis 0, inverted, with empty lists.
		hasLoaded = optionsCodes != null;
		if (!hasLoaded){
			optionsCodes = new ArrayList<>();
			extras = new ArrayList<>();
            icons = new ArrayList<>();
			scrollingAxis = 0;
			isInverted = true;
		}
		
		// The adapter is always rebuilt for the new view, using the lists already held, so a
		// recreated view shows the earlier shortcuts at once.
		prepareAdapter(optionsCodes, icons);

		int sqlId = getArguments().getInt("sql", -1);

		if (!hasLoaded) {
			prepareAndInitLoader(sqlId);
		}
	}

    private void addItems() {
        if (optionsCodes != null && !optionsCodes.isEmpty()){
            setGridView(scrollingAxis, isInverted);

            // A configuration flag other than 1 removes the matching shortcut, and a code that is
            // not in the list is ignored by removeShortcuts.
            if (mConfiguration.getXvanMode() != 1){
                removeShortcuts(NavigationUtils.OptionsCode.XVAN);
            }
            if (mConfiguration.getStatistics() != 1){
                removeShortcuts(NavigationUtils.OptionsCode.REPORTS);
            }
            if (mConfiguration.getAgenda() != 1){
                removeShortcuts(NavigationUtils.OptionsCode.AGENDA);
            }

            mAdapter.updateContentList(optionsCodes, icons, isInverted);
        }else{
            // A null or empty list from the XML falls back to the default shortcuts.
            Log.d("DashboardShortcuts", "Error in getting shortcuts from xml, adding default shortcuts");
            addDefaultShortcuts();
        }
    }

    private void removeShortcuts(NavigationUtils.OptionsCode optionsCode){
        // indexOf finds only the first occurrence, so a code that appears twice loses one entry
        // per call.
        int pos = optionsCodes.indexOf(optionsCode);
        if (pos != -1) {
            optionsCodes.remove(pos);
            extras.remove(pos);
            icons.remove(pos);
        }
    }


    private void prepareAdapter(ArrayList<NavigationUtils.OptionsCode> optionsCodes, ArrayList<String> icons){
        mAdapter = new MainFragmentGridViewAdapter(getActivity(), optionsCodes, icons);
        mAdapter.setInverted(isInverted);
        DashboardFragmentShortcutsGridView grid = (DashboardFragmentShortcutsGridView) getView().findViewById(R.id.dashboardShortcutsGridview);
        grid.setAdapter(mAdapter);
        onClickListener = new DashboardShortcutClickListener();
        grid.setOnItemClickListener(onClickListener);
        grid.setEmptyView(getView().findViewById(android.R.id.empty));
        setGridView(scrollingAxis, isInverted);
	}
	
	private void prepareAndInitLoader(int reportId) {
        // A value of -1, the default for a missing argument, skips the database and shows the
        // default shortcuts.
        if (reportId == -1){
            addDefaultShortcuts();
        }else{
            Bundle args = new Bundle();
            String selectQuery = prepareLoader(reportId);
            // A null query leaves the fragment with no loader started and no shortcuts added.
            if (selectQuery != null){
                args.putString("select", selectQuery);
                getLoaderManager().initLoader(DASHBOARD_SHORTCUTS_FRAGMENT_LOADER, args, this);
            }
        }
	}
	
    private String prepareLoader(int reportId){
        if (reportId == -1) return "select";
        // DatabaseFunctions builds the select from the report id, the "ReportGridLayout" column
        // and the "shortcuts" report type.
        return DatabaseFunctions.getDashboardColumnFromReports(getActivity().getApplicationContext(), reportId, new String[]{REPORTCOLUMN}, REPORTTYPE);
    }

    @Override
    public Loader<DbResult> onCreateLoader(int id, Bundle args) {
        Loader<DbResult> loader = null;
        if (id == DASHBOARD_SHORTCUTS_FRAGMENT_LOADER){
            String selectText = args.getString("select");
            LocalDbManager dbHelper = new LocalDbManager(getActivity(), mSessionParams.getCurrentSlm().getSlmid());
            loader = new SiebenSQLiteCursorLoader(getActivity(), dbHelper.getDbHelper(), selectText, null,
            		new CoreDatabaseProperties(getActivity().getApplicationContext()));
        }
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<DbResult> loader, DbResult resultContainer) {
    	// A database error shows the error indicator with the result's message and returns before
    	// the cursor is read.
    	if (resultContainer.getErrorOccured()){
    		initiateListProgressViews(LIST_PROGRESS_ERROR, resultContainer.getErrorMessage());
    		return;
    	}
    	Cursor data = (Cursor) resultContainer.getResult();
        initiateListProgressViews(LIST_PROGRESS_BUSY, null);

        if (loader.getId() == DASHBOARD_SHORTCUTS_FRAGMENT_LOADER){
        	// A null adapter, as between onDestroyView and the next onActivityCreated, skips
        	// parsing.
        	if (mAdapter != null){
	            parseResult(data);
        	}
        }
    }

    @Override
    public void onLoaderReset(Loader<DbResult> loader) {        
    	if (loader.getId() == DASHBOARD_SHORTCUTS_FRAGMENT_LOADER){
            loader.reset();
        }
    }

    private void parseResult(Cursor data){
        String gridLayoutText = null;
        // Only the first row is read, and the cursor is closed on both the exception path and the
        // normal path.
        data.moveToFirst();
        if (!data.isAfterLast()){
            try{
                // A result without this column leaves the text null, which the blank check below
                // reports as the missing-XML error.
                if (data.getColumnIndex(REPORTCOLUMN) != -1){
                    gridLayoutText = data.getString(data.getColumnIndex(REPORTCOLUMN));
                }
            }catch(Exception exc){
                exc.printStackTrace();
                String errorMessage = UtilitiesCore.getErrorFormatedMessage(getActivity().getApplicationContext(), "ParseResult", "DashboardShortcutsFragment", exc.getMessage());
                initiateListProgressViews(LIST_PROGRESS_ERROR, errorMessage);
                data.close();
                return;
            }
        }
        data.close();
        if (StringUtils.isBlank(gridLayoutText)){
            String errorMessage = getActivity().getApplicationContext().getString(R.string.DashboardShortcutsXMLMissing);
            initiateListProgressViews(LIST_PROGRESS_ERROR, errorMessage);
            return;
        }
        DashboardShortcutsXMLParsing shortcutsParsing = new DashboardShortcutsXMLParsing(getActivity().getApplicationContext(), gridLayoutText);
        if (shortcutsParsing.hasErrorOccured()){
            String error = "Dashboard XML Parsing error : " + shortcutsParsing.getErrorMessage();
            initiateListProgressViews(LIST_PROGRESS_ERROR, error);
        }else{
            // On success the parsed values replace the fields, so anything loaded earlier is
            // discarded before addItems filters by configuration.
            optionsCodes = shortcutsParsing.getShortcuts();
            scrollingAxis = shortcutsParsing.getScrollAxis();
            isInverted = shortcutsParsing.isInverted();

            extras = shortcutsParsing.getShortcutExtras();
            icons = shortcutsParsing.getShortcutIcons();
            addItems();
        }
    }

    private void addDefaultShortcuts(){
        // The lists are created only if absent, so a call after items already exist appends the
        // five defaults to those items.
        if (optionsCodes == null) {
            optionsCodes = new ArrayList<>();
        }
        if (extras == null) {
            extras = new ArrayList<>();
        }
    	optionsCodes.add(NavigationUtils.OptionsCode.CUSTOMERS);
    	optionsCodes.add(NavigationUtils.OptionsCode.REPORTS);
    	optionsCodes.add(NavigationUtils.OptionsCode.MESSAGES);
    	optionsCodes.add(NavigationUtils.OptionsCode.SYNC);
    	optionsCodes.add(NavigationUtils.OptionsCode.AGENDA);
    	// Adds one null extra per entry in optionsCodes; starting from two empty lists, that gives
    	// five codes and five nulls.
    	for(int index=0; index<optionsCodes.size(); index++){
    		extras.add(null);
    	}
    	scrollingAxis = 0;
    	isInverted = true;
    	setGridView(scrollingAxis, isInverted);

        mAdapter.updateContentList(optionsCodes, icons, isInverted);
    }

    private void setGridView(int scrollingAxis, boolean isInverted) {
        DashboardFragmentShortcutsGridView testGrid = (DashboardFragmentShortcutsGridView) getView().findViewById(R.id.dashboardShortcutsGridview);
        // scroll direction: 1 for axis 0, otherwise 0
        if (scrollingAxis == 0) {
        	testGrid.setScrollDirectionPortrait(1);
        	testGrid.setScrollDirectionLandscape(1);
            // This rotation is overwritten just below by the isInverted branch, so isInverted
            // alone decides the final mirroring.
            testGrid.setRotationY(INVERTED);
        }else{
        	testGrid.setScrollDirectionPortrait(0);
        	testGrid.setScrollDirectionLandscape(0);
        }
        if (isInverted) {
            testGrid.setRotationY(INVERTED);
        }else {
        	testGrid.setRotationY(NORMAL);
        }
    }

    /**
     * Switches the three indicators by state; in the error state the error view, which must be a
     * TextView, also shows errorMsg.
     */
    private void initiateListProgressViews(int progressState, final String errorMsg){
        final View rootView = getView();
        if (rootView != null){
        	View busyIndicatorView = rootView.findViewById(R.id.busy_BusyIndicator);
        	View emptyIndicatorView = rootView.findViewById(R.id.busy_EmptyIndicator);
        	View errorIndicatorView = rootView.findViewById(R.id.busy_ErrorIndicator);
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
                        // A blank message keeps the text the error view already shows.
                        if (StringUtils.isNotBlank(errorMsg)){
                            TextView errorTextView = (TextView)errorIndicatorView;
                            errorTextView.setText(errorMsg);
                        }
                        break;
                    default:
                        busyIndicatorView.setVisibility(TextView.VISIBLE);
                        emptyIndicatorView.setVisibility(TextView.INVISIBLE);
                        errorIndicatorView.setVisibility(TextView.INVISIBLE);
                        break;
                }
        	}

        }
    }

    /**
     * Reads the fields at tap time, so it follows list replacements made by parseResult or
     * addDefaultShortcuts.
     */
    private class DashboardShortcutClickListener implements TwoWayAdapterView.OnItemClickListener {
        public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
        	NavigationUtils.OptionsCode op = optionsCodes.get(position);
        	String[] extraParams = null;
        	// The bounds check lets extras be shorter than optionsCodes, and a missing or null
        	// extra passes null params. Example: the extra "12,north" at position 2 passes
        	// ["12","north"].
        	if (position < extras.size()) {
	        	if (extras.get(position) != null) {
	        		extraParams = extras.get(position).split(",");
	        	}
        	}
        	
        	NavigationUtils.startActivity(op, getActivity(), extraParams);
        			
        }

    }
}
