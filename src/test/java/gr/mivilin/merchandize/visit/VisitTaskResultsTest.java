package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import gr.mivilin.merchandize.CameraActivity;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.MerchandizeActivity;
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

import stubserver.StubServer;

/**
 * The bookkeeping of the tasks' results: which result marks a task done, which one goes on with
 * the next task.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitTaskResultsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void resultsMarkTasksAndGoOn() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		VisitData.insert(db, "tblSLMTasks", "SLMTaskID", 10, "SLMTaskListID", 1, "TaskDescription", "Shelf in the merchandise app",
				"Action", "MERCHANDISEPLUS", "MerchScenarioID", 1, "MerchCategoryID", 0, "MerchCompanyID", 0, "SurveyID", 0, "Pos", 6,
				"Mandatory", 0, "sdtid", 0);
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		VisitData.startVisit(details);

		// merchandising left without saving (104): not done, the next task (the photo) opens
		CustomerActionListItems shelf = VisitData.clickTask(details, "Shelf check");
		Intent merchandise = VisitData.startedForResult(details, MerchandizeActivity.class.getName());
		shadowOf(details).receiveResult(merchandise, 104, null);
		Intent camera = VisitData.startedForResult(details, CameraActivity.class.getName());
		assertFalse(shelf.getActionDone());

		// the photo saved with "save and next" (6): done, the next task opens (the survey of the
		// surveys application, unknown to this screen)
		shadowOf(details).receiveResult(camera, 6, new Intent());
		VisitData.waitFor("the next task", () -> details.getString(R.string.VisitUnknownActionError).equals(VisitData.shownMessage(details)));
		assertTrue(((CustomerActionListItems) VisitData.visitActions(details).getListAdapter().getItem(1)).getActionDone());

		// the merchandise application's document saved (request 34): done
		CustomerActionListItems plus = VisitData.clickTask(details, "Shelf in the merchandise app");
		Intent issued = VisitData.startedForResult(details, "gr.mivilin.presentation.ui.IssuedDocumentsActivity");
		assertEquals("1", issued.getStringExtra("documenttypeid"));
		shadowOf(details).receiveResult(issued, Activity.RESULT_OK, new Intent());
		VisitData.waitFor("the merchandise task done", plus::getActionDone);
		assertEquals("2,10", SharedPreferencesManager.getInstance().getPendingVisitTasksCompleted());
	}
}
