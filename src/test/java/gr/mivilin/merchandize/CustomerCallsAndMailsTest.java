package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.merchandize.fragments.CustomerDetailsFragment;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * A call and an e-mail from the details tab hand the number and the address to the phone and
 * mail apps, and are logged in tblActivities when the salesman comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerCallsAndMailsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void callsAndMailsGoToTheirAppsAndAreLogged() throws Exception {
		LocalDbManager db = CustomerTestData.replicatedSalesman(folder.newFolder("server"));
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		ActivityController<CustomerDetailsActivity> controller = CustomerDetailsActivityTest
				.openDetails(CustomerDetailsActivityTest.dashboardIntent());
		CustomerDetailsActivity details = controller.get();
		CustomerDetailsFragment tab = CustomerDetailsActivityTest.fragment(details, CustomerDetailsFragment.class);
		CustomerTestData.waitFor("the details rows", () -> CustomerDetailsActivityTest.rows(tab).size() == 5);
		ListView list = tab.getView().findViewById(android.R.id.list);

		// the call: the phone app gets the number; the call lasts half a minute
		row(list, "2100000001").performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2100000001", call.getDataString());
		TelephonyManager telephony = details.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		controller.pause().resume();
		// the logging task has ended (it clears the call and mail marks) before the mail is sent
		CustomerTestData.waitFor("the call in tblActivities", () -> details
				.getString(R.string.CustomerDetailsInsertActivitySuccessful).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", CustomerTestData.value(db, "SELECT count(*) FROM tblActivities WHERE ActivityTypeCode = 'PHONECALL'"));
		assertEquals("1", CustomerTestData.value(db, "SELECT RegardingCusID FROM tblActivities WHERE ActivityTypeCode = 'PHONECALL'"));
		assertEquals("1", CustomerTestData.value(db, "SELECT FromSlmID FROM tblActivities WHERE ActivityTypeCode = 'PHONECALL'"));

		// the e-mail: the mail app (through the chooser) gets the address; the salesman comes back later
		row(list, "corner@example.com").performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("corner@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		controller.pause().resume();
		CustomerTestData.waitFor("the mail in tblActivities", () -> "1".equals(
				CustomerTestData.value(db, "SELECT count(*) FROM tblActivities WHERE ActivityTypeCode = 'EMAIL'")));
		assertTrue(Integer.parseInt(CustomerTestData.value(db,
				"SELECT ActualDurationMinutes FROM tblActivities WHERE ActivityTypeCode = 'EMAIL'")) >= 1);
	}

	/** The row of the details list that shows the value. */
	private static View row(ListView list, String value) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = row.findViewById(R.id.CustomerDetailsListItemText);
			if (text != null && value.equals(text.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + value);
	}
}
