/*
 * Adds swipeable tabs to the action-bar activity: setTabs stores the tab descriptions, marks the
 * activity as tabbed and builds a ViewPager adapter plus a header. In NO_PRESSED mode the header
 * is a custom strip showing the current title between halves of its neighbours' titles, with
 * labels that step the pager. In PRESSED mode, platform action-bar tabs drive the pager. The pager
 * must already be assigned when setTabs runs. The change methods refresh the header for a new
 * page, and the pressed strip tracks the highlighted tab by view tag and tabIndex.
 */
package gr.mivilin.actionbarlibrary.core;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import gr.mivilin.merchandize.R;

public class CustomFragmentActivityWithTabs extends CheckIfCrashedActivity
{
	/**
	 * These are the mode codes for setTabs; any tabMode other than TABS_NO_PRESSED takes the
	 * pressed branch.
	 */
	public static int TABS_NO_PRESSED = 2;
	public static int TABS_PRESSED = 1;
	private int tabMode;
	private ActionBarTab[] tabs;
	protected ViewPager pager;
	private CustomViewPagerAdapter adapter;

	public int getTabMode()
	{
		return tabMode;
	}

	protected void setTabs(int tabMode, ActionBarTab[] tabs)
	{
		this.tabMode = tabMode;
		this.tabs = tabs;
		// Set before the tabs are built, so the parent's content setter skips the single-screen
		// menu items.
		hasTabs = true;
		createTabsWithActionBar();
	}

	// use of NO_PRESSED tabs
	private View createNoPressedHeaderView()
	{
		View headerView = inflater.inflate(R.layout.actionbar_tabs_nopressed_headerview, null);
		TextView mainTV = (TextView) headerView.findViewById(R.id.actionBarTabsNoPressedMainTextView);
		mainTV.setText(tabs[0].getTitle());
		if (tabs.length != 1)
		{
			TextView rightTV = (TextView) headerView.findViewById(R.id.actionBarTabsNoPressedRightTextView);
			// The right label shows the first half of the second title, so "Orders" (length 6,
			// half 3) becomes "Ord".
			rightTV.setText(tabs[1].getTitle().substring(0, tabs[1].getTitle().length() / 2));
		}
		// set headerView ID
		headerView.setId(R.id.headerViewID);
		headerView.findViewById(R.id.actionBarTabsNoPressedLeftTextView).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				int item = pager.getCurrentItem() - 1;
				// The left label steps back one page and does nothing on the first page.
				if (item < 0)
					return;
				pager.setCurrentItem(item);
			}
		});
		headerView.findViewById(R.id.actionBarTabsNoPressedRightTextView).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				int item = pager.getCurrentItem() + 1;
				// The right label steps forward and stops at the adapter's last page.
				if (item >= adapter.getCount())
					return;
				pager.setCurrentItem(item);
			}
		});
		return headerView;
	}

	/**
	 * Updates the NO_PRESSED header for a page. Position 0 clears the left label, the last
	 * position clears the right label, and middle positions fill both. The left label gets the
	 * second half of the previous title and the right label the first half of the next one, so a
	 * previous "Stock" (length 5, split at 2) leaves "ock". A single tab only updates the main
	 * text.
	 */
	public void changeNoPressedHeaderView(int position)
	{
		// set first position
		TextView mainTV = (TextView) findViewById(R.id.actionBarTabsNoPressedMainTextView);
		mainTV.setText(tabs[position].getTitle());
		if (position == 0 && tabs.length != 1)
		{
			// next
			TextView rightTV = (TextView) findViewById(R.id.actionBarTabsNoPressedRightTextView);
			rightTV.setText(tabs[1].getTitle().substring(0, tabs[1].getTitle().length() / 2));
			TextView leftTV = (TextView) findViewById(R.id.actionBarTabsNoPressedLeftTextView);
			leftTV.setText(null);
		} else if (position == tabs.length - 1 && tabs.length != 1)
		{
			// previous
			TextView leftTV = (TextView) findViewById(R.id.actionBarTabsNoPressedLeftTextView);
			leftTV.setText(tabs[position - 1].getTitle().substring(tabs[position - 1].getTitle().length() / 2, tabs[position - 1].getTitle().length()));
			TextView rightTV = (TextView) findViewById(R.id.actionBarTabsNoPressedRightTextView);
			rightTV.setText(null);
		} else if (tabs.length != 1)
		{
			// next and previous
			TextView rightTV = (TextView) findViewById(R.id.actionBarTabsNoPressedRightTextView);
			rightTV.setText(tabs[position + 1].getTitle().substring(0, tabs[position + 1].getTitle().length() / 2));
			TextView leftTV = (TextView) findViewById(R.id.actionBarTabsNoPressedLeftTextView);
			leftTV.setText(tabs[position - 1].getTitle().substring(tabs[position - 1].getTitle().length() / 2, tabs[position - 1].getTitle().length()));
		}
	}

	/**
	 * Puts the header below R.id.actionBarLYT in the root RelativeLayout; the NO_PRESSED header
	 * wraps its content, while the pressed strip fills the width.
	 */
	private void createTabsWithoutActionBar()
	{
		// init adapter
		adapter = new CustomViewPagerAdapter((CustomFragmentActivityWithTabs) activityContext, getSupportFragmentManager(), tabs);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(adapter);

		if (tabMode == TABS_NO_PRESSED)
		{
			RelativeLayout mainRLYT = (RelativeLayout) findViewById(R.id.actionBarRootElement);
			View headerView = createNoPressedHeaderView();
			RelativeLayout.LayoutParams headerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			headerLP.addRule(RelativeLayout.BELOW, R.id.actionBarLYT);
			headerView.setLayoutParams(headerLP);
			mainRLYT.addView(headerView);
		} else
		{
			RelativeLayout mainRLYT = (RelativeLayout) findViewById(R.id.actionBarRootElement);
			View headerView = createPressedHeaderView();
			RelativeLayout.LayoutParams headerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			headerLP.addRule(RelativeLayout.BELOW, R.id.actionBarLYT);
			headerView.setLayoutParams(headerLP);
			mainRLYT.addView(headerView);
		}
	}

	private View createPressedHeaderView()
	{
		LinearLayout tabsBase = new LinearLayout(activityContext);
		LinearLayout.LayoutParams tabHostLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tabsBase.setLayoutParams(tabHostLP);
		tabsBase.setOrientation(LinearLayout.HORIZONTAL);
		tabsBase.setWeightSum(1);
		// Each tab gets an equal share of the weight sum 1 over zero base width: four tabs get
		// 0.25 each.
		float tabWeight = (float) 1 / (float) (tabs.length);
		for (int i = 0; i < tabs.length; i++)
		{
			LinearLayout abTab = (LinearLayout) inflater.inflate(R.layout.actionbar_tab_pressed, null);
			LinearLayout.LayoutParams tabLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, tabWeight);
			abTab.setLayoutParams(tabLP);
			((TextView) abTab.findViewById(R.id.abTabTextView)).setText(tabs[i].getTitle().toUpperCase());
			// The first tab starts highlighted, matching the tabIndex of 0 set below.
			if (i == 0)
				abTab.setSelected(true);
			// The tags actionbartab0, actionbartab1 and so on let the change methods find a tab by
			// position in the decor view.
			abTab.setTag(ACTIONBAR_TAB_TAG + i);
			abTab.setOnClickListener(new TabOnClickListener(i));
			tabsBase.addView(abTab);
		}
		tabIndex = 0;
		return tabsBase;
	}

	private static String ACTIONBAR_TAB_TAG = "actionbartab";

	private class TabOnClickListener implements View.OnClickListener
	{
		private final int position;

		public TabOnClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View arg0)
		{
			pager.setCurrentItem(position);
		}
	}

	public void changePressedHeaderView(int newPosition)
	{
		// Clears the old highlight before setting the new one; reversed, a newPosition equal to
		// tabIndex would end up unhighlighted.
		initTab();
		LinearLayout newSelected = (LinearLayout) getWindow().getDecorView().findViewWithTag(ACTIONBAR_TAB_TAG + newPosition);
		newSelected.setSelected(true);
		tabIndex = newPosition;
	}

	/**
	 * The position of the highlighted tab in the pressed strip; initTab uses it to find the tab to
	 * clear.
	 */
	private int tabIndex;

	private void initTab()
	{
		LinearLayout oldSelected = (LinearLayout) getWindow().getDecorView().findViewWithTag(ACTIONBAR_TAB_TAG + tabIndex);
		oldSelected.setSelected(false);
	}

	private void createTabsWithActionBar()
	{
		// init adapter
		adapter = new CustomViewPagerAdapter((CustomFragmentActivityWithTabs) activityContext, getSupportFragmentManager(), tabs);
		// pager must be assigned by the subclass before setTabs, since it is used here directly.
		pager.setAdapter(adapter);
		// The adapter also receives the pager's page-change events.
		pager.setOnPageChangeListener(adapter);

		// if tabMode is NO_PRESSED
		if (tabMode == TABS_NO_PRESSED)
		{
			{
				View headerView = createNoPressedHeaderView();
				// The pager's parent must be a RelativeLayout holding RelativeLayout params; the
				// header joins that parent, and the pager is placed below it by the ID set in
				// createNoPressedHeaderView.
				headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				((RelativeLayout.LayoutParams) pager.getLayoutParams()).addRule(RelativeLayout.BELOW, headerView.getId());
				((RelativeLayout) pager.getParent()).addView(headerView);
			}
		}
		// tabMode is PRESSED
		else
		{
			ActionBar bar = getActionBar();
			// PRESSED mode uses the platform action bar's tab navigation, with one listener shared
			// by all tabs.
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			final CustomTabListener tabListener = new CustomTabListener();
			for (int i = 0; i < tabs.length; i++)
			{
				ActionBar.Tab tab = bar.newTab().setText(tabs[i].getTitle());
				tab.setTabListener(tabListener);
				bar.addTab(tab);
			}
		}
	}

	private class CustomTabListener implements ActionBar.TabListener
	{

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
		{
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
		{
			// Selecting a tab moves the pager to that tab's position; reselecting or unselecting
			// does nothing.
			pager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
		{
		}
	}

}
