/*
 * Shows a customer read-only in a paged view and picks one of two setups from the requestid extra.
 * Without requestid, the existing-customer adapter gets a list of tab ids that includes id 3 when
 * the files menu is enabled, and a SlidingTabLayout draws the tabs. With requestid, a single-tab
 * adapter is used and the request id is kept for editing. Menu items open the balance screen, the
 * map, the reports picker or the create-or-edit screen, whose extras depend on whether requestId
 * is set. Fragments reach the media-file viewer through SendCommand.
 */
package gr.mivilin.merchandize;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.android.common.view.SlidingTabLayout;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.dialogfragments.GetCustomerReportsDialogFragment;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.merchandize.fragments.CustomerDetailsFilesViewerFragment;
import gr.mivilin.merchandize.fragments.OnCustomerDetailsListener;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditActivity;
import gr.mivilin.merchandize.newcustomer.tempDatabaseFunctions;
import gr.mivilin.merchandizeAdapters.NewCustomerDetailsFragmentPagerAdapter;
import gr.mivilin.merchandizeAdapters.OldCustomerDetailsFragmentPagerAdapter;
import gr.mivilin.merchandizeClasses.CustomerMediaFile;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

public class CustomerDetailsViewModeActivity extends AbstractCheckIfCrashedActivity
		implements TaskCallBacks, OnCustomerDetailsListener {
	private FragmentPagerAdapter mAdapter;
	private ViewPager pager;
	/**
	 * True only on the path without requestid, and it decides whether the tab strip is attached.
	 */
	private boolean isOldCustomer;

	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	/**
	 * Null for existing customers; the edit menu uses it to choose between its two paths.
	 */
	private String requestId;
	private String cusidSelected;

	public String getCusidSelected() {
		return cusidSelected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_details_activity_view_mode_layout);
		cusidSelected = getIntent().getStringExtra("cusid");
		setTitle(getIntent().getStringExtra("cusname"));

		if (StringUtils.isBlank(getIntent().getStringExtra("requestid"))) {
			// Tab ids passed to the pager adapter
			int[] defaultTabs = { 0, 1, 2 };
			int[] tabs = mConfiguration.getShowFilesMenu() ?
					new int[]{ 0, 1, 3, 2 } : defaultTabs;
			mAdapter = new OldCustomerDetailsFragmentPagerAdapter(this.getSupportFragmentManager(), tabs,
					getIntent().getExtras());
			pager = (ViewPager) findViewById(R.id.myPager);
			// A limit of 4 keeps every page of the longest list (four tab ids) alive while
			// switching, so no tab is rebuilt.
			pager.setOffscreenPageLimit(4);
			pager.setAdapter(mAdapter);
			isOldCustomer = true;
		}
		else
		{
			
			String[] TabNames = { getString(R.string.CustomerDetailsFragmentTitle) };

			mAdapter = new NewCustomerDetailsFragmentPagerAdapter(this.getSupportFragmentManager(), TabNames,getIntent().getExtras());

			pager = (ViewPager) findViewById(R.id.myPager);
			pager.setAdapter(mAdapter);
			requestId = getIntent().getStringExtra("requestid");
			
		}

		if (isOldCustomer) {
			SlidingTabLayout tab = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
			tab.setViewPager(pager);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.balanceMenu:
			startBalanceActivity();
			break;
		case R.id.mapMenu: {
			NavigationUtils.startMapActivity(this);
			break;
		}
		case R.id.editMenu:
			// For an existing customer, edit opens only when the tblSLMRequest table exists,
			// passing the current customer's adriddest; otherwise nothing happens.
			if (StringUtils .isBlank(requestId)) {
				
				if (tempDatabaseFunctions.tableExists(this, "tblSLMRequest")) {
					Intent intent = new Intent(this, CustomerCreateOrEditActivity.class);
					intent.putExtra("cusid", getCusidSelected());
					intent.putExtra("adriddest", mSessionParams.getCurrentCus().getAdriddest());
					intent.putExtra("isEdit", true);
					startActivity(intent);
				}
			} else {
				// A request that has a replid is not opened for editing, and only a toast is
				// shown.
				if (StringUtils.isBlank(getIntent().getExtras().getString("replid"))) {
					Intent intent2 = new Intent(this, CustomerCreateOrEditActivity.class);
					intent2.putExtra("cusid", getCusidSelected());
					intent2.putExtra("requestid", requestId);
					intent2.putExtra("isEdit", true);
					startActivity(intent2);
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(this, "You can not edit this customer. (Replid is not null)", Toast.LENGTH_LONG).show();
				}

			}
			break;
		case R.id.reportsMenu:
			startReportsLogic();
			break;

		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}

	@Override
	public void onBackPressed() {
		// The flags are checked in the order agenda, list, dashboard, and the first true one picks
		// the screen to reopen; with none set, the exit animation runs.
		boolean fromList = getIntent().getBooleanExtra("fromCustomerList", false);
		boolean fromDashboard = getIntent().getBooleanExtra("fromDashboard", false);
		boolean fromAgendaDetails = getIntent().getBooleanExtra("fromAgenda", false);
		if (fromAgendaDetails) {
			Intent intent = new Intent();
			// The agenda screen class is chosen by configuration and addressed by name in package
			// gr.mivilin.agenda.
			if (mConfiguration.isAlternativeAgendaLayout()) intent.setComponent(
					new ComponentName("gr.mivilin.agenda", "gr.mivilin.agenda.activities.AgendaNewMainActivity"));
			else intent.setComponent(
					new ComponentName("gr.mivilin.agenda", "gr.mivilin.agenda.activities.AgendaMainActivity"));
			intent.putExtra("slmid", mSessionParams.getCurrentSlm().getSlmid());
			startActivity(intent);
		} else {
			if (fromList) startActivity(new Intent(this, CustomerListActivity.class));
			else if (fromDashboard) startActivity(new Intent(this, DashboardActivity.class));
			else UtilitiesCore.startExitAnimation(this);
		}
		// This screen closes in every case, after any new screen has been started.
		super.onBackPressed();
	}

	protected void startBalanceActivity() {
		Intent in = new Intent(this, CustomerBalanceFragmentActivity.class);
		// Forwards all of this intent's extras, so cusid, leeid and cusname reach the balance
		// screen when present.
		in.putExtras(getIntent());
		startActivity(in);
	}

	protected void startReportsLogic() {
		showReportsPickerDialogFragment();
	}

	@Override
	public void onPreExecute(TaskCallBacks.FRAGMENT_ID requestCode) {

	}

	@Override
	public void onProgressUpdate(int percent, TaskCallBacks.FRAGMENT_ID requestCode) {

	}

	@Override
	public void onCancelled(TaskCallBacks.FRAGMENT_ID requestCode) {

	}

	@Override
	public void onPostExecute(IResult result, TaskCallBacks.FRAGMENT_ID requestCode) {
	}

	@Override
	public void showCustomDialog(ShowDialogListener.ID id, Object[] args) {

	}

	private void showReportsPickerDialogFragment() {
		final GetCustomerReportsDialogFragment fragment = GetCustomerReportsDialogFragment.newInstance(cusidSelected);
		fragment.show(getSupportFragmentManager(), "dialog");
	}

	public void showSalesOrderMediaFileViewerAsDialog(ArrayList<CustomerMediaFile> alMedia, int selectedFile) {

		// The list is stored as a Serializable under mediaFiles, and the index under
		// selectedFilePosition.
		Bundle b = new Bundle();
		b.putSerializable("mediaFiles", alMedia);
		b.putInt("selectedFilePosition", selectedFile);
		DialogFragment newFragment = new CustomerDetailsFilesViewerFragment();
		newFragment.setArguments(b);
		newFragment.show(this.getSupportFragmentManager(), "MediaFileViewerFragment");
	}

	@Override
	public void SendCommand(OnCustomerDetailsListener.COMMAND command, Object... param) {

		switch (command) {
		case SHOW_SALES_ORDER_MEDIA_FILE_VIEWER_AS_DIALOG:
			// Expects param[0] to be the media list and param[1] the selected index; other types
			// throw ClassCastException.
			showSalesOrderMediaFileViewerAsDialog((ArrayList<CustomerMediaFile>) param[0], (Integer) param[1]);
			break;

		}

	}

}
