/*
 * Builds the main dashboard screen: a grid of report fragments plus up to two header fragments,
 * laid out from a parsed dashboard definition kept in the session parameters. On first entry a
 * headless task fragment parses the definition. Its result arrives in onPostExecute, is stored in
 * the session and then drives initializeDashboardLayout; later entries reuse the stored definition
 * directly. Each grid item gets container views whose ids are computed from its index, so
 * fragments can be added into them. showSelectedReport runs a second headless task whose result
 * opens a report. Between resume and pause the activity listens on the event bus for requests to
 * swap the fragment in the main container.
 */
package gr.mivilin.merchandize;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import gr.mivilin.charts.ChartFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.DashboardGaugeBarFragment;
import gr.mivilin.dashboard.DashboardGaugeLightsFragment;
import gr.mivilin.dashboard.DashboardGaugeSpeedometerFragment;
import gr.mivilin.dashboard.DashboardImageFragment;
import gr.mivilin.dashboard.DashboardItemExpandOnClickListener;
import gr.mivilin.dashboard.DashboardItemTitleOnClickListener;
import gr.mivilin.dashboard.DashboardListFragment;
import gr.mivilin.dashboard.DashboardShortcutsFragment;
import gr.mivilin.dashboard.DashboardTextFragment;
import gr.mivilin.dashboard.DashboardWebFragment;
import gr.mivilin.dashboard.DashboardWelcomeFragment;
import gr.mivilin.dashboard.DashboardXMLParsing;
import gr.mivilin.dashboard.DashboardYammerFragment;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.extras.Utils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.dashboard.GetReportTaskFragment;
import gr.mivilin.headlessfragments.dashboard.ParseDashboardXMLTaskFragment;
import gr.mivilin.mainmenu.MainMenuAbstractActivity;
import gr.mivilin.managers.TapTarget.TapTargetManager;
import gr.mivilin.merchandize.communication.SupportAndCommunication;
import gr.mivilin.merchandizeClasses.DashboardItem;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.login.authorization.AuthorizationManagerFactory;
import gr.mivilin.usecase.login.models.User;
import gr.mivilin.yammer.events.BusProvider;
import gr.mivilin.yammer.events.ChangeFragmentEvent;

public class DashboardActivity extends MainMenuAbstractActivity {

    /**
     * Content, title and container ids are the item index times three plus these offsets; the
     * offsets differ modulo three, so the three ranges never overlap however many items the grid
     * holds.
     */
    private final static int DASHBOARD_FRAME_CONTENT_RES_ID_PREFIX = 35;
    private final static int DASHBOARD_FRAME_TITLE_RES_ID_PREFIX = 55;
    private final static int DASHBOARD_FRAME_CONTAINER_RES_ID_PREFIX = 99;
    private final static int DEFAULT_MARGIN_DP = 10;
    /**
     * Headless task fragments, also found by tag in the fragment manager; each is set to null once
     * its onPostExecute branch has removed it.
     */
    private ParseDashboardXMLTaskFragment parseDashboardXMLTaskFragment;
    private GetReportTaskFragment getReportTaskFragment;
    /**
     * True only when onCreate received a saved state bundle; the fragment manager then restores
     * the fragments itself, so addFragments and the automatic drawer opening are skipped.
     */
    private boolean hasSavedState = false;
    /**
     * First item title made visible in the grid; the onboarding sequence uses it as its second
     * target, and it stays null when every item is a space or has a blank title.
     */
    private View firstFragmentTitle = null;
    private ISessionParams mSessionParams;
    private Configuration mConfiguration;

    /**
     * Session parameters and configuration are fetched at construction, before onCreate, because
     * initUI and the start-day check read them during onCreate.
     */
    public DashboardActivity() {
        this.mSessionParams = SessionParamsProvider.provide();
        this.mConfiguration = Configuration.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        String appName = MerchandiseApp.getAppNameForDashboardAndWatermark(this);
        setTitle(String.format("%1s - Dashboard", appName));
        BusProvider.defaultBus().register(this);
        initDrawerList();
        // A non-null bundle means the activity is being recreated.
        if (savedInstanceState != null) {
            hasSavedState = true;
        }
        initUI(hasSavedState);
        boolean startAppStartDay = mConfiguration.isStartAppStartDay();
        //check if we have a start day.
        if (mSessionParams.getStartDayCheck() == 0) {
            // The dialog appears only when startDayCheck is 0 and the configuration flag is also
            // set; otherwise nothing is shown.
            dayStartDialogFragment(startAppStartDay);
        }
        // Runs after the UI is built and touches no views.
        updateIntercom();
    }

    /**
     * Acts only when a user has been authorized: the user's name and id go in as the company and
     * the current slm's getSlmname value goes in as the name.
     */
    private void updateIntercom() {
        User lastAuthorizedUser = AuthorizationManagerFactory.getManager().getLastAuthorizedUser();
        if (lastAuthorizedUser != null) {
            SupportAndCommunication communication = new SupportAndCommunication();
            communication.updateCompany(lastAuthorizedUser.getName(), lastAuthorizedUser.getId());
            communication.updateName(mSessionParams.getCurrentSlm().getSlmname());

        }


    }

    /**
     * The positive button starts StartDayActivity through dayStart.
     */
    private void dayStartDialogFragment(boolean startAppStartDay) {
        if (startAppStartDay) {
            String title = getString(R.string.ForceStartDayFragmentTitle);
            String message = getString(R.string.ForceStartDayFragmentMessage);

            View.OnClickListener possitiveOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayStart();
                }
            };
            DialogFragmentsButton possitiveButton = new DialogFragmentsButton(getString(R.string.ForceStartDayFragmentPossitiveButton),
                    possitiveOnClickListener, true);


            // The negative listener is empty, so choosing it starts nothing.
            View.OnClickListener negativeOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            DialogFragmentsButton negativeButton = new DialogFragmentsButton(getString(R.string.ForceStartDayFragmentNegativeButton),
                    negativeOnClickListener, true);


            GeneralMessageDialogFragment fragment = GeneralMessageDialogFragment.newInstance(title, message, possitiveButton, negativeButton, null);
            fragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Opens StartDayActivity with startorendday set to 1 and startFromCustomerDetails set to
     * false.
     */
    private void dayStart() {
        Bundle bundle = new Bundle();
        bundle.putInt("startorendday", 1);
        bundle.putBoolean("startFromCustomerDetails", false);

        Intent myIntent = new Intent(this, StartDayActivity.class);
        myIntent.putExtras(bundle);
        this.startActivity(myIntent);
    }

    /**
     * Either builds the grid at once from the definition cached in the session, or starts the
     * parse task and leaves building to onPostExecute.
     */
    private void initUI(boolean hasSavedState) {
        setGradientBackground();
        DashboardXMLParsing dashboardXMLPasing = this.mSessionParams.getDashboardXMLParsing();
        if (dashboardXMLPasing != null) {
            // there are set. reuse it
            if (dashboardXMLPasing.getDashboardItems() != null) {
                // When the cached definition has no items, nothing is built and showBoarding is
                // not reached either.
                initializeDashboardLayout(dashboardXMLPasing.getDashboardItems(),
                        hasSavedState,
                        dashboardXMLPasing.getLayoutMethodType(),
                        dashboardXMLPasing.getHeaderItems(),
                        dashboardXMLPasing.isShowDrawerEnabled());
            }
        } else {
            // The task's result arrives in onPostExecute under PARSE_DASHBOARD_XML.
            parseXmlObj();
        }
    }

    /**
     * Hides both the header container and the divider beneath it, so a dashboard without header
     * items shows no empty band.
     */
    private void removeHeaderFromLayout() {
        View headerContainer = findViewById(R.id.dashboard_header_container);
        headerContainer.setVisibility(View.GONE);
        View divider = findViewById(R.id.dashboard_divider);
        divider.setVisibility(View.GONE);

    }

    /**
     * Builds the container views first and then adds fragments into them, because each fragment is
     * added to a container id that must already exist in the grid.
     */
    private void initializeDashboardLayout(SparseArray<DashboardItem> items,
                                           boolean hasSavedState, int layoutMethodType,
                                           SparseArray<DashboardItem> headerItems, boolean showDrawerEnabled) {
        if (headerItems == null) {
            removeHeaderFromLayout();
        }
        // Stays 0 only when items is null, in which case no containers are built and it is not
        // used.
        int cellSize = 0;

        if (items != null) {

            LayoutInflater inflater = LayoutInflater.from(this);
            // get GridLayout
            GridLayout grid = findViewById(R.id.grid_dashboard);

            // initialize number of columns in GridLayout view and get the size
            // of the cell for scalling
            if (layoutMethodType == 1) {
                cellSize = initGridColumnsWithFill(grid);
            } else {
                cellSize = initGridColumns(grid);
            }

            // add fragments views to the grid
            addChildrenContainers(inflater, grid, cellSize, items);
        }
        // if we do not have save state we add Fragments
        if (!hasSavedState) {
            // With a saved state the restored fragments reattach to the containers, since their
            // ids are recomputed from the same indexes.
            addFragments(items, headerItems);
        }
        if (showDrawerEnabled && !hasSavedState) {
            // The drawer opens automatically only on a fresh build when the definition enables it.
            openDrawer();
        }
        // Runs on every layout build, including after recreation.
        showBoarding();
    }

    /**
     * Adds every fragment in a single transaction committed once at the end.
     */
    private void addFragments(SparseArray<DashboardItem> items, SparseArray<DashboardItem> headerItems) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                currentFragment = getFragmentFromXML(items.valueAt(i));
                if (currentFragment != null) {
                    // Uses the same index formula as addChildrenContainers; for example item 2
                    // goes into container id 2 * 3 + 35 = 41.
                    fragmentTransaction.add(i * 3 + DASHBOARD_FRAME_CONTENT_RES_ID_PREFIX, currentFragment);
                }
            }
        }

        if (headerItems != null) {
            int length = headerItems.size();
            // Only the first two header items are used: index 0 fills the left slot and index 1
            // the right one.
            if (length > 2) {
                length = 2;
            }
            for (int i = 0; i < length; i++) {
                currentFragment = getFragmentFromXML(headerItems.valueAt(i));
                if (currentFragment != null) {
                    if (i == 0) {
                        fragmentTransaction.add(R.id.dashboard_header_left_item, currentFragment);
                    } else {
                        fragmentTransaction.add(R.id.dashboard_header_right_item, currentFragment);
                    }


                }
            }

        }
        fragmentTransaction.commit();
    }

    /**
     * @param dashboardItem
     * @return Fragment
     */
    private Fragment getFragmentFromXML(DashboardItem dashboardItem) {

        Fragment currentFragment = null;
        String type = dashboardItem.getType();
        if (StringUtils.equalsIgnoreCase(type, "text")) {
            // source in reports text
            currentFragment = DashboardTextFragment.newInstance(DashboardXMLParsing.getReportId(dashboardItem.getSource()));
        } else if (StringUtils.equalsIgnoreCase(type, "image")) {
            currentFragment = DashboardImageFragment.newInstance(dashboardItem.getSource(), dashboardItem.getTarget(),dashboardItem.getTitle());
        } else if (StringUtils.equalsIgnoreCase(type, "list")) {
            // source in reports list
            currentFragment = DashboardListFragment.newInstance(DashboardXMLParsing.getReportId(dashboardItem.getSource()));
        } else if (StringUtils.equalsIgnoreCase(type, "welcome")) {
            // The welcome fragment takes no data from the item.
            currentFragment = DashboardWelcomeFragment.newInstance(null, null, null);
        } else if (StringUtils.equalsIgnoreCase(type, "shortcuts")) {
            // source in reports list
            currentFragment = DashboardShortcutsFragment.newInstance(DashboardXMLParsing.getReportId(dashboardItem.getSource()));
        } else if (StringUtils.equalsIgnoreCase(type, "charts")) {
            int reportId = DashboardXMLParsing.getReportId(dashboardItem.getSource());
            // For charts and the three gauge types, a report id of -1 yields no fragment.
            if (reportId != -1) {
                currentFragment = ChartFragment.newInstance(reportId, null, null);
            }
        } else if (StringUtils.equalsIgnoreCase(type, "gaugebar")) {
            int reportId = DashboardXMLParsing.getReportId(dashboardItem.getSource());
            if (reportId != -1) {
                currentFragment = DashboardGaugeBarFragment.newInstance(reportId);
            }
        } else if (StringUtils.equalsIgnoreCase(type, "gaugelights")) {
            int reportId = DashboardXMLParsing.getReportId(dashboardItem.getSource());
            if (reportId != -1) {
                currentFragment = DashboardGaugeLightsFragment.newInstance(reportId);
            }
        } else if (StringUtils.equalsIgnoreCase(type, "gaugespeedometer")) {
            int reportId = DashboardXMLParsing.getReportId(dashboardItem.getSource());
            if (reportId != -1) {
                currentFragment = DashboardGaugeSpeedometerFragment.newInstance(reportId);
            }
        } else if (StringUtils.equalsIgnoreCase(type, "web")) {
            int reportId = DashboardXMLParsing.getReportId(dashboardItem.getSource());
            // The web fragment is created with whatever id getReportId returns, with no -1 check.
            currentFragment = DashboardWebFragment.newInstance(reportId);
        } else if (StringUtils.equalsIgnoreCase(type, "yammer")) {
            DashboardXMLParsing.getReportId(dashboardItem.getSource());
            currentFragment = DashboardYammerFragment.newInstance();
        }

        // Types with no branch, including "space", return null.
        return currentFragment;
    }

    private void setGradientBackground() {
        // Theme 0 keeps the layout's own background.
        if (mConfiguration.getTheme() == 0) {
            return;
        }
        UtilitiesCore.setPBDashboardBackground(findViewById(R.id.dashboard_scrollview));
    }

    /**
     * Calculate size of each cell in grid
     *
     * @param grid
     * @return
     */
    private int initGridColumns(GridLayout grid) {
        // Works from the full display width, not from the grid's measured width, because the grid
        // has not been laid out yet.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int columns = getResources().getInteger(R.integer.dashboard_columns);
        ViewGroup.MarginLayoutParams gridMargin = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
        // Half the header margin is used on each side of the grid.
        int dashboardMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_header_margin) / 2;
        gridMargin.setMargins(dashboardMargin, gridMargin.topMargin, dashboardMargin, gridMargin.bottomMargin);

        grid.requestLayout();
        widthPixels = widthPixels - (dashboardMargin * 2);
        // Example: width 1080, header margin 40 gives side margins of 20, so 1080 - 40 = 1040 and
        // with 4 columns each cell is 260 pixels.
        int size = widthPixels / columns;
        grid.setColumnCount(columns);
        return size;
    }

    /**
     * Calculate size of each cell in grid
     *
     * @param grid
     * @return
     */
    private int initGridColumnsWithFill(GridLayout grid) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The status bar is subtracted so cells are sized from the height actually available.
        int statusBarHeight = Utils.getStatusBarHeight(this);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels - statusBarHeight;
        //xml columns desired
        final int WIDTH = getResources().getInteger(R.integer.dashboard_col_width);
        final int HEIGHT = getResources().getInteger(R.integer.dashboard_col_height);
        ViewGroup.MarginLayoutParams gridMargin = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
        // Square cells are sized by dividing the shorter screen side by the smaller of the two
        // configured counts. Example: 1080 by 1848 with width 4 and height 6 gives 1080 / 4 = 270.
        int cellSize = Math.min(heightPixels, widthPixels) / Math.min(HEIGHT, WIDTH);

        // Remaining width split on both sides centers the grid. With 270-pixel cells and 4 columns
        // on 1080 pixels, the margin is 0 and the margins are left unchanged; a negative value
        // also leaves them as they are.
        int leftMargin = widthPixels - WIDTH * cellSize;
        leftMargin = leftMargin / 2;
        if (leftMargin > 0) {
            gridMargin.setMargins(leftMargin, gridMargin.topMargin, leftMargin, gridMargin.bottomMargin);
            grid.requestLayout();
        }

        // The column count is set from the width in cells.
        grid.setColumnCount(WIDTH);

        return cellSize;
    }

    /**
     * @param inflater
     * @param grid
     * @param cellSize
     * @param dashboardItem create a initial layout with different id's for on each
     *                      container
     */
    private void addChildrenContainers(LayoutInflater inflater, GridLayout grid, int cellSize, SparseArray<DashboardItem> dashboardItem) {

        // One listener serves every title; each title carries its item key as a tag.
        View.OnClickListener titleOnClickListener = new DashboardItemTitleOnClickListener(this, DashboardItemTitleOnClickListener.DashboardType.DASHBOARD_TYPE_NORMAL);
        // insert inflate container for each fragment created
        for (int i = 0; i < dashboardItem.size(); i++) {
            View containerChild;
            String type = dashboardItem.valueAt(i).getType();
            // Space items get a bare Space with no content id, which matches getFragmentFromXML
            // returning null for them.
            if (StringUtils.equalsIgnoreCase(type, "space")) {
                containerChild = new Space(this);
            } else {
                containerChild = inflater.inflate(R.layout.dashboard_fragment_generic, null);
                // Replaces the layout's generic content id with a per-item one, so several
                // inflated copies do not share ids.
                containerChild.findViewById(R.id.content).setId(i * 3 + DASHBOARD_FRAME_CONTENT_RES_ID_PREFIX);

                String title = dashboardItem.valueAt(i).getTitle();

                TextView frameTitle = (TextView) containerChild.findViewById(R.id.title);
                // A blank title is hidden and gets no id, tag or listener, and cannot become the
                // onboarding target.
                if (StringUtils.isBlank(title)) {
                    frameTitle.setVisibility(View.GONE);
                } else {
                    frameTitle.setId(i * 3 + DASHBOARD_FRAME_TITLE_RES_ID_PREFIX);
                    // The tag is the SparseArray key, while every id is built from the index i.
                    frameTitle.setTag(dashboardItem.keyAt(i));
                    frameTitle.setOnClickListener(titleOnClickListener);
                    frameTitle.setText(dashboardItem.valueAt(i).getTitle());
                    if (firstFragmentTitle == null) {
                        firstFragmentTitle = frameTitle;
                    }

                    //add an expand on-click listener to get a full screen view of the fragment.
                    if (StringUtils.equalsIgnoreCase(type, "charts")) {
                        (containerChild.findViewById(R.id.expand)).setVisibility(View.VISIBLE);
                        // Only titled charts items get the expand control; its listener receives
                        // the report id, title and grid index.
                        int reportId = DashboardXMLParsing.getReportId(dashboardItem.valueAt(i).getSource());
                        (containerChild.findViewById(R.id.expand)).setOnClickListener(new DashboardItemExpandOnClickListener(this, reportId, title, i));
                    }
                }

            }

            // limit the size of children views to grid layout columns
            int columnsCount = grid.getColumnCount();
            // Width spans wider than the grid are clamped: span 5 on a 4-column grid becomes 4, so
            // the item is 4 * cellSize wide.
            int widthSpan = dashboardItem.valueAt(i).getWidthSpan();
            if (widthSpan > columnsCount) {
                widthSpan = columnsCount;
            }
            GridLayout.LayoutParams childParam = new GridLayout.LayoutParams();
            childParam.width = widthSpan * cellSize;
            // The height span is not clamped, since rows grow as needed.
            childParam.height = dashboardItem.valueAt(i).getHeightSpan() * cellSize;
            childParam.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, widthSpan);
            childParam.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, dashboardItem.valueAt(i).getHeightSpan());
            containerChild.setLayoutParams(childParam);
            // just for convention but fragment container shoud start from 99
            // value
            containerChild.setId(i * 3 + DASHBOARD_FRAME_CONTAINER_RES_ID_PREFIX);
            // Children are placed in insertion order, so the order of the item array decides the
            // grid order.
            grid.addView(containerChild);

        }
    }


    @Override
    public void onPreExecute(TaskCallBacks.FRAGMENT_ID id) {
        // Progress is shown while any headless task runs and hidden on cancel or completion.
        setProgressBarIndeterminateVisibility(true);

    }

    @Override
    public void onProgressUpdate(int percent, TaskCallBacks.FRAGMENT_ID id) {
    }

    @Override
    public void onCancelled(TaskCallBacks.FRAGMENT_ID id) {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Dispatches on which headless task finished. Each branch first tries to remove its task
     * fragment, then either reports the error or uses the result.
     */
    @Override
    public void onPostExecute(IResult result, TaskCallBacks.FRAGMENT_ID id) {
        setProgressBarIndeterminateVisibility(false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        DashboardXMLParsing dashboardXmLPasing;
        if (id == TaskCallBacks.FRAGMENT_ID.PARSE_DASHBOARD_XML) {
            // When this helper returns false, the result is ignored and the field keeps its
            // fragment.
            if (!UtilitiesCore.checkToRemoveFragment(transaction, fm,
                    parseDashboardXMLTaskFragment, "parseDashboardXMLTaskFragment")) {
                return;
            }
            parseDashboardXMLTaskFragment = null;
            if (result.getErrorOccured()) {
                showFatalMessage(result.getErrorMessage());
            } else {
                dashboardXmLPasing = (DashboardXMLParsing) result.getResult();
                // Storing the parsed definition in the session lets later visits skip parsing in
                // initUI, including when the value is null.
                mSessionParams.setDashboardXMLParsing(dashboardXmLPasing);
                if (dashboardXmLPasing != null) {
                    // Always a fresh build here, so fragments are added even if the activity had
                    // been recreated.
                    initializeDashboardLayout(dashboardXmLPasing.getDashboardItems(), false,
                            dashboardXmLPasing.getLayoutMethodType(), dashboardXmLPasing.getHeaderItems(), dashboardXmLPasing.isShowDrawerEnabled());
                }
            }
        } else if (id == TaskCallBacks.FRAGMENT_ID.GET_REPORT_FROM_DASHBOARD_ONCLICK) {
            if (!UtilitiesCore.checkToRemoveFragment(transaction, fm, getReportTaskFragment, "getReportTaskFragment")) {
                return;
            }
            getReportTaskFragment = null;
            if (result.getErrorOccured()) {
                // A report error is shown as a warning, while a parse error is shown as fatal.
                showWarning(result.getErrorMessage());
            } else {
                startSelectedReport((Reports) result.getResult());
            }
        }
    }

    /**
     * Looks the task up by tag first, so a retained task is reused and its result is still
     * delivered to onPostExecute.
     */
    private void parseXmlObj() {
        FragmentManager fm = getSupportFragmentManager();
        parseDashboardXMLTaskFragment = (ParseDashboardXMLTaskFragment) fm.findFragmentByTag("parseDashboardXMLTaskFragment");

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (parseDashboardXMLTaskFragment == null) {
            parseDashboardXMLTaskFragment = ParseDashboardXMLTaskFragment.newInstance();
            fm.beginTransaction().add(parseDashboardXMLTaskFragment, "parseDashboardXMLTaskFragment").commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * While a report task with this tag is still present, a new request is dropped and the running
     * task keeps its original arguments.
     */
    public void showSelectedReport(int selectedItemId, int drillDownReport) {
        FragmentManager fm = getSupportFragmentManager();
        getReportTaskFragment = (GetReportTaskFragment) fm.findFragmentByTag("getReportTaskFragment");
        if (getReportTaskFragment == null) {
            getReportTaskFragment = GetReportTaskFragment.newInstance(selectedItemId, drillDownReport);
            fm.beginTransaction().add(getReportTaskFragment, "getReportTaskFragment").commit();
        }
    }

    /**
     * Walks through the onboarding targets: the drawer button first, then, after it is tapped, the
     * first visible item title.
     */
    private void showBoarding() {

        // The action bar is a Toolbar whose home (drawer) button has no id: it is found by its description.
        Toolbar actionBar = getWindow().getDecorView().findViewById(getResources().getIdentifier("action_bar", "id", "android"));
        ArrayList<View> up = new ArrayList<>();
        // The navigation button is found by its content description; up stays empty if nothing
        // matches.
        actionBar.findViewsWithText(up, actionBar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();

        final TapTargetManager tapTargetManager = new TapTargetManager(this, 100, sharedPreferencesManager);

        // The drawer is opened so the menu target is visible while the walkthrough has not yet
        // run.
        if (!tapTargetManager.getHasRun()) {
            openDrawer();
        }

        // A null target is passed when the navigation button was not found.
        tapTargetManager.showSingleTapTarget(up.isEmpty() ? null : up.get(0), getString(R.string.onboading_menu_title), getString(R.string.onboarding_menu_description),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        closeDrawer();
                        if ((firstFragmentTitle != null)) {

                            // Scrolls the first title into view before it is added as the next
                            // target.
                            firstFragmentTitle.getParent().requestChildFocus(firstFragmentTitle, firstFragmentTitle);
                            tapTargetManager.addTapTargetToSequence(firstFragmentTitle, getString(R.string.onboarding_drilldown_title),
                                    getString(R.string.onboarding_drilldown_description));
                        }
                        // The sequence starts only after the optional title target has been added.
                        tapTargetManager.startTapTargetSequence();
                    }
                }

        );

    }

    /**
     * popBackStack only queues a pop, so the count read in the loop condition does not change
     * during the loop and one pop is queued per entry; a further pop is queued after the loop.
     */
    private void discardBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int z = 0; z < fm.getBackStackEntryCount(); z++) {
            fm.popBackStack();
        }
        fm.popBackStack();
    }

    /**
     * Replaces the fragment in the main container; events arrive only while the activity is
     * registered on the bus.
     */
    @Subscribe
    public void onChangeMainFragmentEvent(ChangeFragmentEvent changeFragmentEvent) {
        if (changeFragmentEvent.shouldDiscardBackStack()) {
            discardBackStack();
            // With the back stack discarded, the new fragment is not added to it, so back does not
            // return to earlier fragments.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, changeFragmentEvent.getFragment()).commit();
        } else {
            // Otherwise the replacement is pushed onto the back stack, named by the fragment's
            // class.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, changeFragmentEvent.getFragment()).
                    addToBackStack(changeFragmentEvent.getFragment().getClass().toString()).commit();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // onCreate has already registered, so the first resume registers again; any exception
            // from register is swallowed so that resume still continues.
            BusProvider.defaultBus().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause stops fragment change events while the activity is not in the
        // foreground.
        BusProvider.defaultBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Adds nothing beyond the base class behaviour.
        super.onBackPressed();
    }

}
