package gr.mivilin.merchandize.newcustomer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandize.CustomerDetailsFragmentActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerDetailsFragment;
import gr.mivilin.merchandizeAdapters.CustomerDetailsListItem;
import gr.mivilin.merchandizeAdapters.CustomerListViewItem;
import gr.mivilin.merchandizeClasses.Reports;
import stubserver.StubServer;

/**
 * The customer screens of the older version, started by their intents, show the customers and
 * the details the current screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyCustomerScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void theOlderListAndDetailsShowTheSameCustomers() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"));

		// the intent of the older main menu's customers entry
		CustomerListFragmentActivity list = Robolectric.buildActivity(CustomerListFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerListFragmentActivity.class)).setup().get();
		ExistingCustomerListFragment customers = fragment(list, ExistingCustomerListFragment.class);

		// near me needs a location, which this device has not; without it, the route of today
		CustomerTestData.waitFor("no location", () -> messageDialog() != null
				&& list.getString(R.string.CustomerListNoLocation).equals(shadowOf(messageDialog()).getMessage().toString()));
		messageDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		customers.getView().findViewById(R.id.CustomerListCustomersNearMeCheckBox).performClick();
		customers.getView().findViewById(R.id.CustomerListRefreshBtn).performClick();
		ListView rows = customers.getListView();
		CustomerTestData.waitFor("the route of today", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals(List.of("Blue Kiosk", "Corner Market"), titles(rows.getAdapter()));

		// the older details of Corner Market
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		shadowOf(rows).performItemClick(titles(rows.getAdapter()).indexOf("Corner Market"));
		CustomerTestData.waitFor("the details", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent detailsIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomerDetailsFragmentActivity.class.getName(), detailsIntent.getComponent().getClassName());
		assertEquals("1", detailsIntent.getStringExtra("cusid"));
		CustomerDetailsFragmentActivity details = Robolectric.buildActivity(CustomerDetailsFragmentActivity.class, detailsIntent)
				.setup().get();
		CustomerDetailsFragment tab = fragment(details, CustomerDetailsFragment.class);
		ListView items = tab.getView().findViewById(android.R.id.list);
		CustomerTestData.waitFor("the details rows", () -> items.getAdapter() != null);
		List<String> values = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i) instanceof CustomerDetailsListItem) {
				values.add(((CustomerDetailsListItem) items.getAdapter().getItem(i)).getValue());
			}
		}
		assertEquals(List.of("Main Street 10", "Athens", "2100000001", "corner@example.com", "Open 8-20"), values);

		// its reports open the customer card with the code that its criteria are found by
		shadowOf(details).clickMenuItem(R.id.reportsMenu);
		CustomerTestData.waitFor("the reports", () -> messageDialog() != null && messageDialog().getListView() != null);
		shadowOf(messageDialog().getListView()).performItemClick(0);
		Reports report = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(
				shadowOf(details).getNextStartedActivity().getStringExtra("selectedReport"));
		assertEquals("CUSCARD", report.getReportCode());
	}

	/** The customer names of the older list's rows (their titles are HTML). */
	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(android.text.Html.fromHtml(((CustomerListViewItem) adapter.getItem(i)).getTitleRow()).toString().trim());
		}
		return titles;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The message dialog shown last (not a progress dialog), or null. */
	private static AlertDialog messageDialog() {
		AlertDialog found = null;
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}
}
