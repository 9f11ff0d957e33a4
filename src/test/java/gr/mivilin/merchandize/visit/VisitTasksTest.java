package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import gr.mivilin.merchandize.CameraActivity;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.MerchandizeIntroActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.CustomerActionListItems;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * A task of the visit opens its screen (the camera, the merchandising) or the other
 * application (the sales order) with the extras the visit builds, or does its work in place (the
 * location); a task whose result comes back OK is done.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitTasksTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void runsTheTasksAndMarksTheDoneOnes() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		VisitData.insert(db, "tblSLMTasks", "SLMTaskID", 7, "SLMTaskListID", 1, "TaskDescription", "Order", "Action", "SALES",
				"MerchScenarioID", 0, "MerchCategoryID", 0, "MerchCompanyID", 0, "SurveyID", 0, "Pos", 6, "Mandatory", 0, "sdtid", 3);
		VisitData.insert(db, "tblSLMTasks", "SLMTaskID", 11, "SLMTaskListID", 1, "TaskDescription", "Juices shelf", "Action",
				"Merchandise", "MerchScenarioID", -1, "MerchCategoryID", 2, "MerchCompanyID", 0, "SurveyID", 0, "Pos", 7, "Mandatory", 0,
				"sdtid", 0);
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		VisitData.startVisit(details);
		ShadowActivity screen = shadowOf(details);

		CustomerActionListItems photo = VisitData.clickTask(details, "Photo of the shelf");
		Intent camera = VisitData.startedForResult(details, CameraActivity.class.getName());
		assertEquals(2, camera.getIntExtra("slmtaskid", 0));
		assertEquals("1", camera.getStringExtra("cusid"));
		screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
		VisitData.waitFor("the photo task done", photo::getActionDone);
		assertTrue(SharedPreferencesManager.getInstance().getPendingVisitTasksCompleted().contains("2"));

		VisitData.clickTask(details, "Order");
		Intent sales = VisitData.startedForResult(details, "gr.mivilin.merchandize.salesorder.SalesOrderActivity");
		assertEquals("1", sales.getStringExtra("customerid"));
		assertEquals("1", sales.getStringExtra("slmid"));
		assertEquals("1000000", sales.getStringExtra("visitid"));
		assertEquals(7, sales.getIntExtra("taskid", 0));
		assertEquals(3, sales.getIntExtra("sdtid", 0));

		// merchandising of a category without a scenario: the intro screen, the category saved
		VisitData.clickTask(details, "Juices shelf");
		Intent intro = VisitData.startedForResult(details, MerchandizeIntroActivity.class.getName());
		assertEquals(2, intro.getIntExtra("SavedCategory", 0));

		// the location task on a device without mock locations (API 23 on): it asks for a fix
		VisitData.clickTask(details, "Record location");
		VisitData.waitFor("the location", () -> details.getString(R.string.CustomerDetailsToastNoLocation).equals(ShadowToast.getTextOfLatestToast()));
	}
}
