package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.merchandize.fragments.CustomerDetailsNotesFragment;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * The note of the notes tab is stored once in tblCUSSLM; a second save edits it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerNotesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void aNoteIsStoredOnceAndEditedOnTheNextSave() throws Exception {
		LocalDbManager db = CustomerTestData.replicatedSalesman(folder.newFolder("server"));
		CustomerDetailsNotesFragment notes = openNotes();
		EditText text = notes.getView().findViewById(R.id.NotesNotesEditText);
		String saved = notes.getString(R.string.NotesSaveOK);

		text.setText("Ask for the new price list");
		notes.getView().findViewById(R.id.NotesSubmitBtn).performClick();
		CustomerTestData.waitFor("the first save", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", CustomerTestData.value(db, "SELECT count(*) FROM tblCUSSLM WHERE cusid = 1 AND slmid = 1"));
		assertEquals("Ask for the new price list", CustomerTestData.value(db, "SELECT comments FROM tblCUSSLM WHERE cusid = 1"));

		ShadowToast.reset();
		text.setText("Price list handed over");
		notes.getView().findViewById(R.id.NotesSubmitBtn).performClick();
		CustomerTestData.waitFor("the second save", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", CustomerTestData.value(db, "SELECT count(*) FROM tblCUSSLM WHERE cusid = 1 AND slmid = 1"));
		assertEquals("Price list handed over", CustomerTestData.value(db, "SELECT comments FROM tblCUSSLM WHERE cusid = 1"));
	}

	@Test
	public void aNoteWhoseLetterCaseIsCorrectedIsSaved() throws Exception {
		LocalDbManager db = CustomerTestData.replicatedSalesman(folder.newFolder("server"));
		CustomerDetailsNotesFragment notes = openNotes();

		save(notes, "call mr smith");
		ShadowToast.reset();
		save(notes, "Call Mr Smith");
		assertEquals("Call Mr Smith", CustomerTestData.value(db, "SELECT comments FROM tblCUSSLM WHERE cusid = 1"));
	}

	private static CustomerDetailsNotesFragment openNotes() throws Exception {
		CustomerDetailsActivity details = CustomerDetailsActivityTest
				.<CustomerDetailsActivity>openDetails(CustomerDetailsActivityTest.dashboardIntent()).get();
		return CustomerDetailsActivityTest.fragment(details, CustomerDetailsNotesFragment.class);
	}

	/** Types the note, touches Save and waits for the screen's answer. */
	private static void save(CustomerDetailsNotesFragment notes, String note) {
		((EditText) notes.getView().findViewById(R.id.NotesNotesEditText)).setText(note);
		notes.getView().findViewById(R.id.NotesSubmitBtn).performClick();
		CustomerTestData.waitFor(note, () -> ShadowToast.getTextOfLatestToast() != null);
	}
}
