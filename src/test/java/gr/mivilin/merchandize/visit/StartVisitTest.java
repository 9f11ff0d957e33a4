package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import gr.mivilin.configuration.Configuration;
import static org.junit.Assert.assertNull;

import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starting a visit from the customer's details writes the visit and shows its tasks. */
@RunWith(RobolectricTestRunner.class)
public class StartVisitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void startsTheVisitOfTheCustomer() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");

		details.findViewById(R.id.start_visit_textview_id).performClick();
		VisitData.waitFor("the tasks of the visit", () -> VisitData.tasks(details).size() > 0);

		// the first id of the visits' range, the customer's task list
		assertEquals("1000000", SessionParamsProvider.provide().getVisitID());
		assertEquals("1", VisitData.value(db, "SELECT cusid FROM tblVisits WHERE visitid = 1000000 AND slmid = 1 AND slmtasklistid = 1"));
		assertNull(VisitData.value(db, "SELECT EndTime FROM tblVisits WHERE visitid = 1000000"));
		assertEquals(Arrays.asList("Shelf check", "Photo of the shelf", "Store survey", "Signature", "Record location", "", "Comments"),
				VisitData.tasks(details));
	}

	/**
	 * With the time check on, a clock before the salesman's last visit refuses the start; the
	 * override asks for the answer of a shown number, and a wrong answer starts no visit.
	 */
	@Test
	public void refusesAWrongOverrideOfTheTimeCheck() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		Configuration.newInstance().setTimeCheck(1);
		// the salesman's last visit ended tomorrow: the device's clock went back
		VisitData.insert(db, "tblVisits", "visitid", 999, "slmid", 1, "cusid", 2, "StartTime", "2099-01-01 10:00:00",
				"EndTime", "2099-01-01 10:30:00");
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");

		details.findViewById(R.id.start_visit_textview_id).performClick();
		VisitData.waitFor("the time check", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& details.getString(R.string.CustomersDetailsTimeCheckErrorDialogTitle).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog override = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(override).getView()).setText("1");
		override.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(details.getString(R.string.CustomersDetailsContinueAnywayDialogWrongInput), ShadowToast.getTextOfLatestToast());
		assertFalse(SessionParamsProvider.provide().getBypassTimeCheck());
		assertEquals("0", VisitData.value(db, "SELECT count(*) FROM tblVisits WHERE visitid >= 1000000"));
	}
}
