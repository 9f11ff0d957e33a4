package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.fragments.CustomerDetailsFilesFragment;
import gr.mivilin.merchandize.fragments.CustomerDetailsFragment;
import gr.mivilin.merchandizeAdapters.CustomerDetailsListItem;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * The customer details of the dashboard's customer option (intro screen), with the tabs the
 * configuration enables and the rows of the configured details query; the view-only details; the
 * customer's reports dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailsActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void introFromTheDashboardOpensTheDetailsTabs() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"));

		CustomerDetailsActivity details = CustomerDetailsActivityTest.<CustomerDetailsActivity>openDetails(dashboardIntent()).get();

		assertEquals("Corner Market", details.getTitle().toString());
		assertEquals(Arrays.asList("Details", "Financial", "Notes", "Files"), tabs(details));
		CustomerDetailsFragment detailsTab = fragment(details, CustomerDetailsFragment.class);
		CustomerTestData.waitFor("the details rows", () -> rows(detailsTab).size() == 5);
		assertEquals(Arrays.asList("Address: Main Street 10", "City: Athens", "Phone: 2100000001",
				"E-mail: corner@example.com", "Remarks: Open 8-20"), rows(detailsTab));
		assertTrue(shadowOf(details).getOptionsMenu().findItem(R.id.editMenu).isVisible());
	}

	@Test
	public void viewModeShowsTheDetailsWithoutEditing() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"));

		// the agenda app opens the intro screen of a customer to be viewed only
		Intent agenda = new Intent(RuntimeEnvironment.getApplication(), CustomerIntroDetailsActivity.class)
				.putExtra("cusid", "1").putExtra("viewMode", true);
		CustomerDetailsViewModeActivity details = CustomerDetailsActivityTest.<CustomerDetailsViewModeActivity>openDetails(agenda).get();

		assertEquals(Arrays.asList("Details", "Financial", "Files", "Notes"), tabs(details));
		CustomerDetailsFragment detailsTab = fragment(details, CustomerDetailsFragment.class);
		CustomerTestData.waitFor("the details rows", () -> rows(detailsTab).size() == 5);
		Menu menu = shadowOf(details).getOptionsMenu();
		assertFalse(menu.findItem(R.id.editMenu).isVisible());
	}

	/** The files tab: OK on "Download this file?" writes the file out and marks it, so the next tap opens it. */
	@Test
	public void aDownloadedFileOpensWithoutAsking() throws Exception {
		LocalDbManager db = CustomerTestData.replicatedSalesman(folder.newFolder("server"), "INSERT INTO Configuration (configid,"
				+ " configcode, configvalue) VALUES (900, 'CustomersMediaSQL', 'SELECT MediaID, IsLocalFile, FileName, URI,"
				+ " NULL AS DocImageID, ''txt'' AS Filetype, DateModified, Description FROM tblMedia WHERE cusid = $CUSID$')");
		CustomerTestData.replicate(db, "tblMediaFiles", null); // the files' article (BLOB) of the replication
		CustomerDetailsActivity details = CustomerDetailsActivityTest.<CustomerDetailsActivity>openDetails(dashboardIntent()).get();
		((ViewPager) details.findViewById(R.id.myPager)).setCurrentItem(tabs(details).indexOf("Files"));
		CustomerDetailsFilesFragment filesTab = fragment(details, CustomerDetailsFilesFragment.class);
		CustomerTestData.waitFor("the price list", () -> filesTab.getListAdapter() != null && filesTab.getListView().getChildCount() == 1);

		ListView list = filesTab.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File priceList = new File(Utils.getWorkingFolderAbsolutePath() + "/Media/2-price-list.txt");
		CustomerTestData.waitFor("the file written", () -> priceList.length() > 0
				&& filesTab.getView().findViewById(R.id.MediaFilesFragmentProgressBar).getVisibility() == View.GONE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(details.getSupportFragmentManager().findFragmentByTag("MediaFileViewerFragment"));
	}

	/** The intent of the dashboard's customer details option for customer 1. */
	public static Intent dashboardIntent() {
		return dashboardIntent("1");
	}

	/** The intent of the dashboard's customer details option for the customer. */
	static Intent dashboardIntent(String cusid) {
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERDETAILS, dashboard, "cusid:" + cusid);
		return shadowOf(dashboard).getNextStartedActivity();
	}

	/** The intro screen finds the customer and opens the details screen it names. */
	@SuppressWarnings("unchecked")
	public static <T extends FragmentActivity> ActivityController<T> openDetails(Intent introIntent) {
		CustomerIntroDetailsActivity intro = Robolectric.buildActivity(CustomerIntroDetailsActivity.class, introIntent).setup().get();
		CustomerTestData.waitFor("the intro screen", () -> shadowOf(intro).peekNextStartedActivity() != null);
		Intent detailsIntent = shadowOf(intro).getNextStartedActivity();
		assertEquals(introIntent.getStringExtra("cusid"), detailsIntent.getStringExtra("cusid"));
		Class<T> screen = (Class<T>) (detailsIntent.getComponent().getClassName().endsWith("ViewModeActivity")
				? CustomerDetailsViewModeActivity.class : CustomerDetailsActivity.class);
		return Robolectric.buildActivity(screen, detailsIntent).setup();
	}

	static List<String> tabs(Activity activity) {
		PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.myPager)).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(adapter.getPageTitle(i).toString());
		}
		return titles;
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** "label: value" of each details row of the tab. */
	static List<String> rows(CustomerDetailsFragment detailsTab) {
		List<String> rows = new ArrayList<>();
		ListView list = detailsTab.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return rows;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CustomerDetailsListItem) {
				CustomerDetailsListItem item = (CustomerDetailsListItem) adapter.getItem(i);
				rows.add(item.getLabel() + ": " + item.getValue());
			}
		}
		return rows;
	}

	/** The customer's details with its reports dialog open and listed; later fetches wait in fetches. */
	private ActivityController<CustomerDetailsActivity> listedReportsDialog(PausedExecutorService fetches) throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"));
		ActivityController<CustomerDetailsActivity> details = openDetails(dashboardIntent());
		ShadowPausedAsyncTask.overrideExecutor(fetches);
		shadowOf(details.get()).clickMenuItem(R.id.reportsMenu);
		shadowOf(Looper.getMainLooper()).idle();
		fetches.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	/** The customer's reports dialog, turned with the screen, lists each report once. */
	@Test
	public void customerReportsAreListedOnceAfterTheScreenTurns() throws Exception {
		PausedExecutorService fetches = new PausedExecutorService();
		ActivityController<CustomerDetailsActivity> details = listedReportsDialog(fetches);

		details.recreate();
		fetches.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		ListAdapter rows = reportsList(details.get()).getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("Customer card", rows.getItem(0));
	}

	/** A restored row of the reports dialog opens its report before the dialog's new fetch ends. */
	@Test
	public void aRestoredCustomerReportOpensBeforeTheListIsFetchedAgain() throws Exception {
		PausedExecutorService fetches = new PausedExecutorService();
		ActivityController<CustomerDetailsActivity> details = listedReportsDialog(fetches);

		details.recreate();
		shadowOf(reportsList(details.get())).performItemClick(0);

		assertEquals(StatisticsActivity.class.getName(),
				shadowOf(details.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The reports dialog, closed before its fetch ends, leaves the screen as it is. */
	@Test
	public void theReportsDialogClosedBeforeItsFetchEndsLeavesTheScreen() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"), "DELETE FROM tblReports WHERE Entity = 'CUS'");
		ActivityController<CustomerDetailsActivity> details = openDetails(dashboardIntent());
		PausedExecutorService fetches = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fetches);
		shadowOf(details.get()).clickMenuItem(R.id.reportsMenu);
		shadowOf(Looper.getMainLooper()).idle();

		((DialogFragment) details.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		fetches.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(details.get().getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** The list of the customer's reports dialog. */
	static ListView reportsList(FragmentActivity activity) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		return dialog.requireView().findViewById(R.id.listview);
	}
}
