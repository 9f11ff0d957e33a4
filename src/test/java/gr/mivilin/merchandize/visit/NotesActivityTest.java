package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import gr.mivilin.merchandize.NotesActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Started by its intent, the notes screen stores the salesman's note of the customer. */
@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void storesTheNoteOfTheCustomer() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class).putExtra("cusid", "2");
		Activity activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
		VisitData.waitFor("the stored note", VisitData::noDialogShowing);
		((EditText) activity.findViewById(R.id.NotesNotesEditText)).setText("Pays on Fridays");
		activity.findViewById(R.id.NotesSubmitBtn).performClick();
		VisitData.waitFor("the save", activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Pays on Fridays", VisitData.value(db, "SELECT comments FROM tblCUSSLM WHERE cusid = 2 AND slmid = 1"));
	}
}
