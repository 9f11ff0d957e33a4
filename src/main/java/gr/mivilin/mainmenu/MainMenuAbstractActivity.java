/*
 * Builds and manages the navigation drawer shared by the main menu screens, whose rows come from
 * option items chosen by configuration flags. Subclasses must call initDrawerList after setting
 * their layout, because onPostCreate, onResume and the click listener all use the toggle, list and
 * adapter it creates. On each resume the top row switches between a start-day and an end-day entry
 * according to the session's start-day check, and an earlier pending working day sends the user to
 * the intro screen. Back and log out both end in an exit confirmation dialog, and reports are
 * routed to a viewer by type.
 */
package gr.mivilin.mainmenu;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener.ID;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.dialogfragments.MainMenuExitDialogFragment;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.merchandize.ChartActivity;
import gr.mivilin.merchandize.HTMLReportActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.StatisticsActivity;
import gr.mivilin.merchandizeClasses.General;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

/**
 * Base activity that sets up the main menu drawer.
 */
public abstract class MainMenuAbstractActivity extends AbstractCheckIfCrashedActivity implements
        MainMenuExitDialogFragment.MainMenuExitWithoutEndDayCallback,
        TaskCallBacks,
        LogOutCallback {

    public static final int SYNCHRONIZATION_REQUEST_CODE = 10;

    protected DrawerLayout mDrawerLayout;

    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Session state: a start-day check of 0 puts the start-day row on top, and 1 puts the end-day
     * row on top and selects the exit-without-end-day dialog.
     */
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();

    protected MainMenuAdapter menuAdapter;
    /**
     * Drawer rows in display order; the click listener indexes it by position and the day-row
     * methods insert and remove entries at runtime, so it and menuAdapter must change together.
     */
    protected ArrayList<MainMenuListItem> optionsCodes;

    private final Configuration mConfiguration = Configuration.newInstance();

    /**
     * Milliseconds openDrawer waits before opening the drawer.
     */
    protected static final int DRAWER_DELAY = 1500;

    /**
     * With getTrackTrace() equal to 1 only the three TNT entries lead; otherwise customers,
     * optional xvan and reports, messages and optional agenda do. Profile, sync, log out and about
     * always end the list. Example: track-trace 0, xvan 0, statistics 1, agenda 0 gives CUSTOMERS,
     * REPORTS, MESSAGES, PROFILE, SYNC, LOG_OUT, ABOUT.
     */
    protected void initDrawerList() {
        optionsCodes = new ArrayList<MainMenuListItem>();
        if (mConfiguration.getTrackTrace() == 1) {
            optionsCodes.add(new MainMenuListItem(OptionsCode.TNT_MASSPICKUP, MainMenuAbstractActivity.this));
            optionsCodes.add(new MainMenuListItem(OptionsCode.TNT_DELIVERIES, MainMenuAbstractActivity.this));
            optionsCodes.add(new MainMenuListItem(OptionsCode.TNT_RECEIPT, MainMenuAbstractActivity.this));
        } else {
            optionsCodes.add(new MainMenuListItem(OptionsCode.CUSTOMERS, MainMenuAbstractActivity.this));
            if (mConfiguration.getXvanMode() == 1) {
                optionsCodes.add(new MainMenuListItem(OptionsCode.XVAN, MainMenuAbstractActivity.this));
            }
            if (mConfiguration.getStatistics() == 1) {
                optionsCodes.add(new MainMenuListItem(OptionsCode.REPORTS, MainMenuAbstractActivity.this));
            }
            optionsCodes.add(new MainMenuListItem(OptionsCode.MESSAGES, MainMenuAbstractActivity.this));
            if(mConfiguration.getAgenda() == 1)
            optionsCodes.add(new MainMenuListItem(OptionsCode.AGENDA, MainMenuAbstractActivity.this));
        }
        optionsCodes.add(new MainMenuListItem(OptionsCode.PROFILE, MainMenuAbstractActivity.this));
        optionsCodes.add(new MainMenuListItem(OptionsCode.SYNC, MainMenuAbstractActivity.this));
        optionsCodes.add(new MainMenuListItem(OptionsCode.LOG_OUT, MainMenuAbstractActivity.this));
        optionsCodes.add(new MainMenuListItem(OptionsCode.ABOUT, MainMenuAbstractActivity.this));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the action bar home button to the drawer and swaps the title: the dashboard title
        // when the drawer closes, the main menu title when it opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, com.lanlavio.mvp.R.string.app_name, com.lanlavio.mvp.R.string.app_name) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(MerchandiseApp.getAppNameForDashboardAndWatermark(getApplicationContext()) +
                        " - " + getResources().getString(R.string.DashboardTitle));
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(R.string.MainMenuTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set up the drawer's list view with items and click listener

        menuAdapter = new MainMenuAdapter(this, optionsCodes);
        mDrawerList.setAdapter(menuAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        //Enable Up Navigation
        ActionBar actionBar = getActionBar();
        // getActionBar must be non-null here, so the activity theme needs an action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle action buttons
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the option of the clicked drawer item.
     *
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * The position indexes optionsCodes, so the adapter rows must stay in that list's order;
         * the row is checked, the drawer closed, then NavigationUtils starts the screen for that
         * row's code.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            mDrawerList.setItemChecked(position, true);

            mDrawerLayout.closeDrawer(mDrawerList);
            NavigationUtils.startActivity(optionsCodes.get(position).getCode(), MainMenuAbstractActivity.this);

        }
    }

    /**
     * With getTrackTrace() 1 it returns right after super, skipping both the day rows and the
     * pending-day check. A getStartDay() of 0 turns the day rows off; any start-day check other
     * than 0 or 1 leaves the list unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (mConfiguration.getTrackTrace()    == 1) return;


        if (mConfiguration.getStartDay() != 0) {
            if (mSessionParams.getStartDayCheck() == 0)
                showStartDayButton();
            else if (mSessionParams.getStartDayCheck() == 1)
                showEndDayButton();
        }


        if (General.CheckPreviousPendingDay(mSessionParams.getWorkingDate())) {
            NavigationUtils.goToIntroActivity(this);

        }
    }

    /**
     * Removes only the first START_DAY row, if any, and always notifies the adapter, which also
     * publishes the insertion showEndDayButton made just before.
     */
    private void hideStartDay() {
        for (int i = 0; i < optionsCodes.size(); i++) {
            if (optionsCodes.get(i).getCode() == NavigationUtils.OptionsCode.START_DAY) {
                optionsCodes.remove(i);
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early when END_DAY is already first, so repeated resumes add no duplicates. Example:
     * [START_DAY, CUSTOMERS, ...] becomes [END_DAY, START_DAY, CUSTOMERS, ...] and hideStartDay
     * drops index 1. The list is never empty since four closing entries are always added.
     */
    private void showEndDayButton() {
        if (optionsCodes.get(0).getCode() == OptionsCode.END_DAY) return;
        optionsCodes.add(0, new MainMenuListItem(OptionsCode.END_DAY, MainMenuAbstractActivity.this));
        hideStartDay();
    }

    private void hideEndDay() {
        for (int i = 0; i < optionsCodes.size(); i++) {
            if (optionsCodes.get(i).getCode() == OptionsCode.END_DAY) {
                optionsCodes.remove(i);
                break;
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of showEndDayButton: inserts START_DAY at index 0 unless already there, then removes
     * any END_DAY row.
     */
    private void showStartDayButton() {
        if (optionsCodes.get(0).getCode() == NavigationUtils.OptionsCode.START_DAY) return;
        optionsCodes.add(0, new MainMenuListItem(OptionsCode.START_DAY, MainMenuAbstractActivity.this));
        hideEndDay();
    }

    /**
     * A fragment tagged "dialog" is first removed synchronously with commitNow, so the lookups
     * below see the state after that removal. Both exit IDs show a MainMenuExitDialogFragment with
     * the caller's args and differ only in the number given to newInstance; other IDs show
     * nothing.
     */
    @Override
    public void showCustomDialog(ID id, Object[] args) {
        // Create an instance of the dialog fragment and show it
        if (getSupportFragmentManager().findFragmentByTag("dialog") != null)
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("dialog")).commitNow();

        if (id == ID.MAIN_MENU_EXIT_WITHOUT_END_DAY) {
            MainMenuExitDialogFragment dialog;
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null && !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof MainMenuExitDialogFragment))
                dialog = MainMenuExitDialogFragment.newInstance(47, args);
            else
                dialog = (MainMenuExitDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            dialog.show(getSupportFragmentManager(), "dialog");

        } else if (id == ID.MAIN_MENU_EXIT) {
            MainMenuExitDialogFragment dialog;
            if (getSupportFragmentManager().findFragmentByTag("dialog") == null && !(getSupportFragmentManager().findFragmentByTag("dialog") instanceof MainMenuExitDialogFragment))
                dialog = MainMenuExitDialogFragment.newInstance(34, args);
            else
                dialog = (MainMenuExitDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override

    public void onBackPressed() {
        showExitConfirmationDialog(false);
    }

    /**
     * args[0] carries isLogOut as a Boolean; a start-day check of 1 picks the exit-without-end-day
     * dialog, any other value the plain exit dialog.
     */
    private void showExitConfirmationDialog(boolean isLogOut) {
        Object[] args = new Object[1];
        args[0] = isLogOut;

        if (mSessionParams.getStartDayCheck() == 1)
            showCustomDialog(ID.MAIN_MENU_EXIT_WITHOUT_END_DAY, args);
        else
            showCustomDialog(ID.MAIN_MENU_EXIT, args);
    }

    /**
     * Report types 4 and 8 open StatisticsActivity with startingFrom 2, type 3 opens ChartActivity
     * and type 5 HTMLReportActivity, each with the report serialized into "selectedReport"; any
     * other type starts nothing.
     */
    protected void startSelectedReport(Reports selRep ) {
        if (selRep.getReportType() == 4 || selRep.getReportType() == 8) {
            Intent reportHomeIntent = new Intent(this, StatisticsActivity.class);
            reportHomeIntent.putExtra("startingFrom", 2);
            reportHomeIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(selRep));
            startActivity(reportHomeIntent);
        } else if (selRep.getReportType() == 3) {
            Intent ChartIntent = new Intent(this, ChartActivity.class);
            ChartIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(selRep));
            startActivity(ChartIntent);
        } else if (selRep.getReportType() == 5) {
            Intent htmlIntent = new Intent(this, HTMLReportActivity.class);
            htmlIntent.putExtra("selectedReport", ObjectSerializeDeserialize.ObjectSerialization(selRep));
            startActivity(htmlIntent);
        }
    }

    @Override
    public void goToEndDay() {
        NavigationUtils.goToEndDay(this);
    }

    /**
     * The open state is tested when called, not when the delayed runnable runs DRAWER_DELAY ms
     * later.
     */
    public void openDrawer()
    {
        if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
            }, DRAWER_DELAY);

        }

    }

    public void closeDrawer()
    {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {

            mDrawerLayout.closeDrawer(mDrawerList);
        }

    }

    /**
     * Uses the same confirmation as back, but with isLogOut true in the dialog args.
     */
    @Override
    public void logOut() {
        showExitConfirmationDialog(true);
    }
}
