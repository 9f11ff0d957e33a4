package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gr.mivilin.actionbarlibrary.core.AbstractFragment;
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
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.DashboardItem;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.List;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * This is the fragment for the customer dashboard. It creates containers
 * dynamically and proceeds to add any fragment to them based on the loaded
 * xml file.
 */
public class CustomerDashboardFragment extends AbstractFragment {

	private static final String DASHBOARD_FRAGMENT_TAG = "DASHBOARD_FRAGMENT_TAG";
	/**
	 * Each item at index i gets three view ids: content 135+3i, title 155+3i and container 199+3i.
	 * Item 3 gets 144, 164 and 208. The offsets differ modulo three, so the ranges never overlap.
	 */
	private static final int DASHBOARD_FRAME_CONTENT_RES_ID_PREFIX = 135;
	private static final int DASHBOARD_FRAME_TITLE_RES_ID_PREFIX = 155;
	private static final int DASHBOARD_FRAME_CONTAINER_RES_ID_PREFIX = 199;
	private Activity currentActivity;
	private ActionsContentView viewActionsContentView;
	private boolean isInViewMode;
	/**
	 * Starts true and becomes false only when onCreate receives no saved state.
	 */
	private boolean hasSavedState = true;
	private boolean hasContainers = false;

	private final ISessionParams mSessionParams = SessionParamsProvider
			.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	
	// -----------------------------------------------------------------------
	// -- CONSTRUCTORS
	// -----------------------------------------------------------------------
	/**
	 * Return the instance of the fragment.
	 * 
	 * @param bundle
	 *            The fragment arguments
	 */
	public static Fragment newInstance(Bundle bundle) {
		CustomerDashboardFragment instance = new CustomerDashboardFragment();
		instance.setArguments(bundle);
		return instance;
	}

	// -----------------------------------------------------------------------
	// -- CLASS LIFECYCLE
	// -----------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must be set, as newInstance does. Without a "viewMode" entry the
		// fragment is editable.
		isInViewMode = getArguments().getBoolean("viewMode", false);

		setHasOptionsMenu(true);

		if (savedInstanceState == null) {
			hasSavedState = false;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//remove all of the dashboard fragments from fragment manager so no fragment will be active on resume
		FragmentManager mgr = getActivity().getSupportFragmentManager();
		List<Fragment> dashFragments = mgr.getFragments();
		FragmentTransaction trans = mgr.beginTransaction();
		// Only fragments tagged by addFragments are removed. onResume re-adds them all through
		// initUI, and without this removal every resume would stack another copy in each frame.
		for (int i = 0; i < dashFragments.size(); i++){			
			if (dashFragments.get(i)!=null && DASHBOARD_FRAGMENT_TAG.equals(dashFragments.get(i).getTag())){
				trans.remove(dashFragments.get(i));
			}
		}	
		trans.commit();	
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		hasContainers = false;
		return inflater.inflate(R.layout.customerdashboard_fragment, container,
				false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept for view lookups until onDetach clears it.
		this.currentActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewActionsContentView = (ActionsContentView) currentActivity
				.findViewById(R.id.actionsContentView);
	}

	@Override
	public void onResume() {
		super.onResume();
		initUI(hasSavedState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.customerdetails_fragment_menu, menu);

		if (isInViewMode) {
			// The edit action is hidden in view mode.
			menu.findItem(R.id.editMenu).setVisible(false);
		}
		// The balance action is shown only when getKartela() returns 1.
		if (mConfiguration.getKartela() != 1){
			menu.findItem(R.id.balanceMenu).setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach() {
		viewActionsContentView = null;
		currentActivity = null;
		// Resetting this lets addChildrenContainers rebuild the grid after the fragment is
		// attached again.
		hasContainers = false;
		super.onDetach();
	}

	// -----------------------------------------------------------------------
	// -- HELPER METHODS
	// -----------------------------------------------------------------------
	/**
	 * UI Initialization
	 */
	private void initUI(boolean hasSavedState) {

		// Set Customer Dashboard view's background
		setGradientBackground();

		DashboardXMLParsing dashboardXMLParsing = mSessionParams
				.getCustomerDashboardXMLParsing();

		if (dashboardXMLParsing != null) {
			if (dashboardXMLParsing.getDashboardItems() != null) {

				initializeDashboardLayout(
						dashboardXMLParsing.getDashboardItems(), hasSavedState,
						dashboardXMLParsing.getLayoutMethodType(),
						dashboardXMLParsing.getHeaderItems());
			}

		} else {
			//xml object is not parsed, probably due to Activity's recreation
			//from the system. Go parse the xml on the Activity lifecycle.
			((CustomerDetailsActivity) getActivity()).parseXmlObj();
		}

	}

	/**
	 * Set Customer Dashboard view's background
	 */
	private void setGradientBackground() {
		// Theme 0 keeps the background defined in the layout.
		if (mConfiguration.getTheme() == 0){
			return;
		}
		View parentViewCustomerDashboardScrollView = currentActivity
				.findViewById(R.id.customer_dashboard_scrollview);

		UtilitiesCore.setPBDashboardBackground(parentViewCustomerDashboardScrollView);
	}


	/**
	 * Initialize the dashboard layout and fragments for the dynamic containers
	 * 
	 * @param dashboardItems
	 *            The list of the dashboard items
	 */
	public void initializeDashboardLayout(
			SparseArray<DashboardItem> dashboardItems, boolean hasSavedState,
			int layoutMethod, SparseArray<DashboardItem> headerItems) {

		// With no header items, the header container and its divider are hidden so no empty band
		// remains.
		if (headerItems == null) {
			removeHeaderFromLayout();
		}

		if (dashboardItems != null) {
			GridLayout gridLayout = (GridLayout) currentActivity
					.findViewById(R.id.customer_grid_dashboard);

			int gridCellLength = 0;
			// Layout method 1 fills the available space
			if (layoutMethod == 1) {
				gridCellLength = initGridColumnsWithFill(gridLayout);
			} else {
				gridCellLength = initGridColumns(gridLayout);
			}
			// Load the containment and title frames.
			LayoutInflater inflater = LayoutInflater
					.from(getActivity().getBaseContext());
			addChildrenContainers(inflater, gridLayout, gridCellLength,
					dashboardItems);
		}

		// Insert the fragments
		addFragments(dashboardItems, headerItems);
	}

	/**
	 * Remove Header container from Customer Dashboard.
	 */
	private void removeHeaderFromLayout() {
		// Remove Header container
		View parentViewCustomerDashboardHeaderContainer = currentActivity
				.findViewById(R.id.customer_dashboard_header_container);
		parentViewCustomerDashboardHeaderContainer.setVisibility(View.GONE);

		// Remove Head Divider
		View parentViewCustomerDashboardDivider = currentActivity
				.findViewById(R.id.customer_dashboard_divider);
		parentViewCustomerDashboardDivider.setVisibility(View.GONE);
	}

	/**
	 * Initialize Grid ViewGroup in Customer Dashboard view and fill remaining
	 * spaces.
	 */
	private int initGridColumnsWithFill(GridLayout gridLayout) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Get status bar height
		int statusBarHeight = Utils.getStatusBarHeight(currentActivity
				.getBaseContext());

		int defaultDisplayWidth = displayMetrics.widthPixels;
		int defaultDisplayHeight = displayMetrics.heightPixels
				- statusBarHeight; // Subtract status bar Height

		int dashboardColumns = getResources().getInteger(
				R.integer.dashboard_col_width);
		int dashboardRows = getResources().getInteger(
				R.integer.customer_dashboard_col_height);

		// Set left and right margins to avoid stretching.
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) gridLayout
				.getLayoutParams();

		// The cell is a square sized to the smaller screen side, divided by the smaller of the row
		// and column counts. Example: a 1280 px width with 80 px spacing and a 775 px usable
		// height gives min(775, 1200) = 775. With 4 rows and 6 columns that is 775 / 4 = 193 px.
		int columnPixelLength = Math.min(defaultDisplayHeight,
				(defaultDisplayWidth - viewActionsContentView.getSpacingWidth()))
				/ Math.min(dashboardRows, dashboardColumns);

		// Define margins to center columns
		int columnMargins = (defaultDisplayWidth - (dashboardColumns * columnPixelLength)) / 2;

		// A zero or negative value means the columns fill or exceed the width, so the existing
		// margins are kept.
		if (columnMargins > 0) {
			margins.setMargins(columnMargins, margins.topMargin, columnMargins,
					margins.bottomMargin);

			// Apply margins to layout
			gridLayout.requestLayout();
		}

		// Explicitly set column's count.
		gridLayout.setColumnCount(dashboardColumns);

		return columnPixelLength;
	}

	/**
	 * Add the children containers to the grid layout
	 * 
	 * @param inflater
	 * 
	 * @param gridLayout
	 *            The grid that will contain the containers
	 */
	private void addChildrenContainers(LayoutInflater inflater,
			GridLayout gridLayout, int gridCellLength,
			SparseArray<DashboardItem> dashboardItems) {

		DashboardItemTitleOnClickListener titleOnClickListener = new DashboardItemTitleOnClickListener(
				getActivity(),DashboardItemTitleOnClickListener.DashboardType.DASHBOARD_TYPE_CUSTOMER);
		// Containers are built once per attachment, because onResume runs initUI again after every
		// pause. onCreateView and onDetach clear the flag so a new view gets fresh containers.
		if (!hasContainers) {
			int dashboardItemsSize = dashboardItems.size();
			View childContainer = null;
			for (int i = 0; i < dashboardItemsSize; i++) {
				// SparseArray.valueAt walks keys in ascending order, so items fill the grid in key
				// order.
				String type = dashboardItems.valueAt(i).getType();
				if (StringUtils.equalsIgnoreCase(type, "space")) {
					// A "space" item only occupies cells. getFragmentFromXML returns null for this
					// type, so no fragment is ever added to it.
					childContainer = new Space(currentActivity.getBaseContext());
				} else {
					// Inflated without a parent. Layout params are therefore set explicitly
					// further down before the view is added to the grid.
					childContainer = inflater.inflate(
							R.layout.dashboard_fragment_generic, null);
					// provide a reference to the main fragment
					childContainer.findViewById(R.id.content).setId(
							i * 3 + DASHBOARD_FRAME_CONTENT_RES_ID_PREFIX);
					
					
					String title = dashboardItems.valueAt(i).getTitle();
					TextView titleView = ((TextView) childContainer.findViewById(R.id.title));
					// A blank title keeps its original id and gets no click listener.
					if (StringUtils.isBlank(title)){
						// hide title
						titleView.setVisibility(View.GONE);
					} else {						
						// initialize and show title
						titleView.setId(i * 3 + DASHBOARD_FRAME_TITLE_RES_ID_PREFIX);
						
						titleView.setTag(dashboardItems.keyAt(i));
						titleView.setOnClickListener(titleOnClickListener);
						titleView.setText(dashboardItems.valueAt(i).getTitle());
		
						if (StringUtils.equalsIgnoreCase(type, "charts")) {
							// show expand image for Bar Charts
							childContainer.findViewById(R.id.expand).setVisibility(View.VISIBLE);
		
							int reportId = DashboardXMLParsing.getReportId(dashboardItems
									.valueAt(i).getSource());
							DashboardItemExpandOnClickListener expandOnClickListener = new DashboardItemExpandOnClickListener(
									getActivity(), reportId, title,i);
							childContainer.findViewById(R.id.expand).setOnClickListener(
									expandOnClickListener);
						}
					}
				}

				int spanX = gridLayout.getColumnCount();
				// If the width desired is bigger than the max, set the column
				// count as the target width.
				if (dashboardItems.valueAt(i).getWidthSpan() <= spanX) {
					spanX = dashboardItems.valueAt(i).getWidthSpan();
				}

				GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
				layoutParams.width = spanX * gridCellLength;
				layoutParams.height = dashboardItems.valueAt(i).getHeightSpan()
						* gridCellLength;
				layoutParams.columnSpec = GridLayout.spec(
						GridLayout.UNDEFINED, spanX);
				layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED,
						dashboardItems.valueAt(i).getHeightSpan());

				childContainer.setLayoutParams(layoutParams);
				childContainer.setId(i * 3 + DASHBOARD_FRAME_CONTAINER_RES_ID_PREFIX);
				gridLayout.addView(childContainer);
			}
			hasContainers = true;
		}
	}

	/**
	 * Initialize Grid ViewGroup in Customer DashBoard view
	 * 
	 * @return The cell size
	 */
	private int initGridColumns(GridLayout gridLayout) {

		// Retrieve Display's Metrics
		DisplayMetrics displayMetrics = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int defaultDisplayWidth = displayMetrics.widthPixels;

		// Retrieve dashboard_columns from Resources
		int dashboardColumns = getResources().getInteger(
				R.integer.dashboard_columns);

		// Set left and right margins to avoid stretching.
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) gridLayout
				.getLayoutParams();
		// Half of the header margin goes on each side, so the two sides together subtract the full
		// dimension below.
		int headerMargin = getResources().getDimensionPixelSize(
				R.dimen.dashboard_header_margin) / 2;

		// Divide header margin to find the left and right margin
		margins.setMargins(headerMargin, margins.topMargin, headerMargin,
				margins.bottomMargin);

		// Apply margins to layout
		gridLayout.requestLayout();

		// Example: a 1080 px width, no spacing, a 32 px header margin dimension and 4 columns give
		// (1080 - 0 - 32) / 4 = 262 px per cell.
		int gridCellWidth = (defaultDisplayWidth
				- viewActionsContentView.getSpacingWidth() - headerMargin * 2)
				/ dashboardColumns;

		// Explicitly set column's count.
		gridLayout.setColumnCount(dashboardColumns);

		return gridCellWidth;
	}

	/**
	 * Add fragment instances to the container of the specific dashboard
	 * 
	 * @param dashboardItems
	 *            List with the fragment descriptions
	 * @param headerItems
	 *            List with the Header fragment descriptions
	 */
	private void addFragments(SparseArray<DashboardItem> dashboardItems,
			SparseArray<DashboardItem> headerItems) {
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		int size = 0;
		if (dashboardItems != null) {
			size = dashboardItems.size();

			for (int i = 0; i < size; i++) {
				Fragment dashboardItemFragment = getFragmentFromXML(dashboardItems
						.valueAt(i));
				if (dashboardItemFragment != null) {
					// Targets the content frame id that addChildrenContainers gave the item at the
					// same index, so both loops must walk the same SparseArray in the same order.
					fragmentTransaction.add(i * 3
							+ DASHBOARD_FRAME_CONTENT_RES_ID_PREFIX,
							dashboardItemFragment, DASHBOARD_FRAGMENT_TAG);
				}
			}
		}

		if (headerItems != null) {
			// Only the first two header items are shown, left then right. Any others are ignored.
			size = Math.min(headerItems.size(), 2);
			for (int i = 0; i < size; i++) {
				Fragment headerItemFragment = getFragmentFromXML(headerItems
						.valueAt(i));
				if (headerItemFragment != null) {
					if (i == 0) {
						fragmentTransaction.add(
								R.id.customer_dashboard_header_left_item,
								headerItemFragment, DASHBOARD_FRAGMENT_TAG);
					} else {
						fragmentTransaction.add(
								R.id.customer_dashboard_header_right_item,
								headerItemFragment, DASHBOARD_FRAGMENT_TAG);
					}
				}
			}
		}
		fragmentTransaction.commit();
	}

	/**
	 * Initialize the fragment for each item
	 * 
	 * @param item
	 *            The specified item to be parsed
	 * @return The instance of the fragment
	 */
	private Fragment getFragmentFromXML(DashboardItem item) {

		// Returns null for an unrecognized type, which makes addFragments skip the item.
		Fragment fragment = null;
		String type = item.getType();

		if (StringUtils.equalsIgnoreCase(type, "text")) {
			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			fragment = DashboardTextFragment.newInstance(reportId);
		} else if (StringUtils
				.equalsIgnoreCase(type, "image")) {
			fragment = DashboardImageFragment.newInstance(item.getSource(),
					item.getTarget(), item.getTitle());
		} else if (StringUtils
				.equalsIgnoreCase(type, "list")) {
			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			fragment = DashboardListFragment.newInstance(reportId);
		} else if (StringUtils.equalsIgnoreCase(type,
				"welcome")) {

			fragment = DashboardWelcomeFragment.newInstance(null, null, null);
		} else if (StringUtils.equalsIgnoreCase(type,
				"shortcuts")) {
			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			fragment = DashboardShortcutsFragment.newInstance(reportId);
		} else if (StringUtils.equalsIgnoreCase(type,
				"charts")) {

			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			// Charts are scoped to the customer currently held in the session.
			String cusId = mSessionParams.getCurrentCus().getCusid();
			// Charts and gauges are skipped when the report id is -1. Text, list, shortcuts and
			// web items pass the id through unchecked.
			if (reportId != -1) {
				fragment = ChartFragment.newInstance(reportId, null, cusId);
			}
		} else if (StringUtils.equalsIgnoreCase(type,
				"gaugebar")) {

			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			if (reportId != -1) {
				fragment = DashboardGaugeBarFragment.newInstance(reportId);
			}
		} else if (StringUtils.equalsIgnoreCase(type,
				"gaugelights")) {

			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			if (reportId != -1) {
				fragment = DashboardGaugeLightsFragment.newInstance(reportId);
			}

		} else if (StringUtils.equalsIgnoreCase(type,
				"gaugespeedometer")) {

			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			if (reportId != -1) {
				fragment = DashboardGaugeSpeedometerFragment
						.newInstance(reportId);
			}
		} else if (StringUtils.equalsIgnoreCase(type,
				"web")) {
			int reportId = DashboardXMLParsing.getReportId(item.getSource());
			fragment = DashboardWebFragment.newInstance(reportId);
		} else if (StringUtils.equalsIgnoreCase(type,
				"yammer")) {
			fragment = DashboardYammerFragment.newInstance();
		}

		return fragment;
	}

}
