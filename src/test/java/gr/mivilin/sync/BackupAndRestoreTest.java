package gr.mivilin.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import stubserver.StubServer;

/**
 * The server asks for a new initialization (ReplicationID -2); "Init" sends what the app
 * holds, copies the database aside and deletes it, and initializes; when that fails, "Restore"
 * brings the copy back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		SyncTestSupport.startServerAndLogIn(mFolder.newFolder("server"));
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void forcedInitKeepsACopyThatARestoreBringsBack() throws Exception {
		SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class,
				SyncTestSupport.syncIntent()).setup().get();
		SyncTestSupport.synchronize(activity);
		int customers = SyncTestSupport.localColumn("SELECT cusid FROM CUS").size();

		LocalDbManager db = new LocalDbManager(RuntimeEnvironment.getApplication(), "1");
		db.openDBWritable();
		ContentValues visit = new ContentValues();
		visit.put("visitid", 1000005);
		visit.put("slmid", 1);
		visit.put("cusid", 1);
		visit.put("comments", "Before the new init");
		db.makeInsert("tblVisits", visit);

		// the company asks for a new initialization, which then fails on its side
		StubServer.execute("INSERT INTO srForcedInits (Slmid) VALUES (1)");
		StubServer.execute("ALTER TABLE srSchemaChanges RENAME TO srSchemaChangesOff");

		SyncTestSupport.pressSync(activity);
		SyncTestSupport.waitFor("the forced init dialog", () -> latestDialog().findViewById(R.id.SyncForceInitDialogOkButton) != null);
		Dialog forceInit = latestDialog();
		forceInit.findViewById(R.id.SyncForceInitDialogInitRadioButton).performClick();
		forceInit.findViewById(R.id.SyncForceInitDialogOkButton).performClick();

		String restoreText = activity.getString(R.string.SyncRestoreDBRestoreButton);
		SyncTestSupport.waitFor("the restore dialog", () -> latestDialog() instanceof AlertDialog
				&& hasButton((AlertDialog) latestDialog(), DialogInterface.BUTTON_NEGATIVE, restoreText));
		// the visit was sent before the database was deleted, and the copy was kept
		assertEquals("Before the new init", StubServer.query("SELECT comments FROM tblVisits WHERE visitid = 1000005").get(0).get("comments"));
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
		File backup = new File(prefs.getFullDatabasePath() + "DBBackup/" + prefs.getDatabaseName());
		assertTrue(backup.exists());

		// Restore, confirmed in the warning
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SyncTestSupport.waitFor("the restore", () -> !backup.exists() && !latestDialog().isShowing());

		// the app works on the restored database again
		LocalDbManager restored = new LocalDbManager(RuntimeEnvironment.getApplication(), "1");
		restored.openDBReadable();
		assertEquals(customers, restored.executeQueryInLocalDB("SELECT cusid FROM CUS").getResult().getCount());
		assertEquals(List.of("Before the new init"), SyncTestSupport.localColumn("SELECT comments FROM tblVisits WHERE visitid = 1000005"));
		assertEquals(List.of("1"), SyncTestSupport.localColumn("SELECT InitCompleted FROM srDBVersions"));
		assertTrue(((Button) activity.findViewById(R.id.SyncStartSyncBtn)).isEnabled());
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static boolean hasButton(AlertDialog dialog, int which, String text) {
		Button button = dialog.getButton(which);
		return dialog.isShowing() && button != null && text.contentEquals(button.getText());
	}
}
