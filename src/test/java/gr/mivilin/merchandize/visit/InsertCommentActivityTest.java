package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.merchandize.InsertCommentActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The comment of the open visit, written to tblVisits. */
@RunWith(RobolectricTestRunner.class)
public class InsertCommentActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void storesTheCommentOfTheOpenVisit() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		VisitData.insert(db, "tblVisits", "visitid", 1000000, "slmid", 1, "cusid", 7, "StartTime",
				new DateFormatter().formatCurrentDateTimeToDefaultTimeZone(), "comments", "old");

		// the visit screen hands its own extras on (CustomerVisitActionsFragmentFinal, COMMENTS)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsertCommentActivity.class).putExtra("cusid", "7");
		Activity activity = Robolectric.buildActivity(InsertCommentActivity.class, intent).setup().get();
		EditText text = activity.findViewById(R.id.InsertCommentEditText);
		VisitData.waitFor("the stored comment", () -> "old".equals(text.getText().toString()));

		text.setText("Owner's shelf is full");
		activity.findViewById(R.id.InsertCommentSubmitBtn).performClick();
		VisitData.waitFor("the save", activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Owner's shelf is full", VisitData.value(db, "SELECT comments FROM tblVisits WHERE visitid = 1000000"));
	}
}
