package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SimpleVisitFragmentActivity;
import gr.mivilin.merchandize.fragments.SimpleVisitFragment;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * A simple visit starts with the simple-visit task list, its reason is picked
 * from the visit reasons, and ending it writes the reason into the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleVisitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void endsTheSimpleVisitWithTheReasonPicked() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		VisitData.insert(db, "tblSLMTasks", "SLMTaskID", 8, "SLMTaskListID", 2, "TaskDescription", "Reason of the visit",
				"Action", "SimpleVisit", "MerchScenarioID", 0, "MerchCategoryID", 0, "MerchCompanyID", 0, "SurveyID", 0, "Pos", 2,
				"Mandatory", 0, "sdtid", 0);
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");

		details.findViewById(R.id.start_simple_visit_textview_id).performClick();
		VisitData.waitFor("the tasks of the simple visit", () -> VisitData.tasks(details).size() > 0);
		assertEquals(Arrays.asList("Photo", "Reason of the visit", "", "Comments", "End visit"), VisitData.tasks(details));
		assertEquals("2", VisitData.value(db, "SELECT slmtasklistid FROM tblVisits WHERE visitid = 1000000"));

		VisitData.clickTask(details, "Reason of the visit");
		Intent reasons = VisitData.startedForResult(details, SimpleVisitFragmentActivity.class.getName());
		ActivityController<SimpleVisitFragmentActivity> controller = Robolectric.buildActivity(SimpleVisitFragmentActivity.class, reasons).setup();
		SimpleVisitFragmentActivity reasonScreen = controller.get();
		SimpleVisitFragment list = VisitData.fragment(reasonScreen, SimpleVisitFragment.class);
		VisitData.waitFor("the visit reasons", () -> list.getListAdapter() != null);
		ListView rows = list.getListView();
		// Order taken, Store closed, Manager absent, and the free "other" reason
		assertEquals(4, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		shadowOf(reasonScreen).clickMenuItem(R.id.simpleVisitSaveAndExit);
		assertEquals(SimpleVisitFragment.RESULT_SAVE_AND_EXIT, shadowOf(reasonScreen).getResultCode());
		Intent picked = shadowOf(reasonScreen).getResultIntent();
		assertEquals("Store closed", picked.getStringExtra(SimpleVisitFragment.EXTRAS_SELECTED_REASON_DESCRIPTION));

		shadowOf(details).receiveResult(reasons, SimpleVisitFragment.RESULT_SAVE_AND_EXIT, picked);
		VisitData.tapLater();
		details.findViewById(R.id.start_simple_visit_textview_id).performClick();
		VisitData.waitFor("the end of the visit",
				() -> VisitData.value(db, "SELECT EndTime FROM tblVisits WHERE visitid = 1000000") != null);

		assertEquals("Store closed", VisitData.value(db, "SELECT comments FROM tblVisits WHERE visitid = 1000000"));
		assertEquals("0", VisitData.value(db, "SELECT succesfull FROM tblVisits WHERE visitid = 1000000"));
	}
}
