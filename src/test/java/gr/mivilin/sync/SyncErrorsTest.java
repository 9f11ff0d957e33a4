package gr.mivilin.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SyncErrorDialogActivity;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * Photos and signatures the server refuses are listed after the synchronization in
 * SyncErrorDialogActivity, where one is sent again and the rest deleted; a signature it takes goes up.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncErrorsTest {

	private static final String SIGNED = "5d0c8f3e-2b1a-4c7d-9e6f-0a1b2c3d4e5f";
	private static final String REFUSED = "9a8b7c6d-5e4f-4a3b-8c2d-1e0f9a8b7c6d";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		SyncTestSupport.startServerAndLogIn(mFolder.newFolder("server"));
		StubServer.execute("INSERT INTO Configuration (configid, configcode, configvalue) VALUES (92, 'ALLOWDELETEOFUNSYNCEDIMAGES', '1')");
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void refusedRowsAreSentAgainOrDeleted() throws Exception {
		SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class,
				SyncTestSupport.syncIntent()).setup().get();
		SyncTestSupport.synchronize(activity);

		LocalDbManager db = new LocalDbManager(RuntimeEnvironment.getApplication(), "1");
		db.openDBWritable();
		File first = insertPhoto(db, 1);
		File second = insertPhoto(db, 2);
		for (String id : new String[] { SIGNED, REFUSED }) {
			ContentValues signature = new ContentValues();
			signature.put("signatureID", id);
			signature.put("slmid", 1);
			signature.put("SignatureImage", "iVBORw0KGgo=");
			assertNotNull(db.makeInsert("tblSignature", signature));
		}
		StubServer.execute("CREATE TRIGGER refusePhotos BEFORE INSERT ON tblDocImages BEGIN SELECT RAISE(ABORT, 'Photo refused'); END");
		StubServer.execute("CREATE TRIGGER refuseSignature BEFORE INSERT ON tblSignature WHEN NEW.signatureID = '" + REFUSED + "' BEGIN SELECT RAISE(ABORT, 'Refused'); END");

		if (!((android.widget.CheckBox) activity.findViewById(R.id.SendBlobDataCheckBox)).isChecked()) {
			activity.findViewById(R.id.SendBlobDataRelativelayout).performClick();
		}
		SyncTestSupport.synchronize(activity);
		// the configuration reloads in the background after the batch size, up to the deleting of unsent photos
		SyncTestSupport.waitFor("the configuration", () -> Configuration.newInstance().getAllowDeleteOutOfSyncImages());
		long replicationId = ((Number) StubServer.query("SELECT MAX(ReplicationID) AS r FROM srReplications").get(0).get("r")).longValue();
		assertEquals(1, StubServer.query("SELECT signatureID FROM tblSignature WHERE signatureID = ?", SIGNED).size());

		// the refused photos are listed
		Intent[] started = new Intent[1];
		SyncTestSupport.waitFor("the list of sync errors", () -> {
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null) {
				started[0] = next.intent;
			}
			return started[0] != null;
		});
		Intent errorsIntent = started[0];
		assertEquals(SyncErrorDialogActivity.class.getName(), errorsIntent.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) errorsIntent.getSerializableExtra("sync_errors")).size());
		SyncErrorDialogActivity errors = Robolectric.buildActivity(SyncErrorDialogActivity.class, errorsIntent).setup().get();
		ListView list = errors.findViewById(R.id.SyncErrorListView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());

		// the server takes photos again: the first is sent again, with the replication it failed in
		StubServer.execute("DROP TRIGGER refusePhotos");
		list.getChildAt(0).findViewById(R.id.SyncErrorListItemShareBtn).performClick();
		SyncTestSupport.waitFor("the photo to be sent", () -> list.getAdapter().getCount() == 2);
		List<Map<String, Object>> sent = StubServer.query("SELECT DocImage, ReplID FROM tblDocImages WHERE DocImageID = 1");
		assertEquals(1000, ((byte[]) sent.get(0).get("DocImage")).length);
		assertEquals(replicationId, ((Number) sent.get(0).get("ReplID")).longValue());
		assertEquals(List.of(String.valueOf(replicationId)), SyncTestSupport.localColumn("SELECT ReplID FROM tblDocImages WHERE DocImageID = 1"));
		assertFalse(first.exists());

		// the others are deleted, the photo with its file
		errors.findViewById(R.id.SyncErrorDeleteAllBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SyncTestSupport.waitFor("the photos to be deleted", errors::isFinishing);
		assertTrue(SyncTestSupport.localColumn("SELECT DocImageID FROM tblDocImages WHERE DocImageID = 2").isEmpty());
		assertFalse(second.exists());
		assertTrue(StubServer.query("SELECT DocImageID FROM tblDocImages WHERE DocImageID = 2").isEmpty());
		assertTrue(SyncTestSupport.localColumn("SELECT signatureID FROM tblSignature WHERE signatureID = ?", REFUSED).isEmpty());
	}

	private static File insertPhoto(LocalDbManager db, int id) throws Exception {
		File folder = new File(Utils.getWorkingFolderAbsolutePath(), "Media");
		folder.mkdirs();
		File photo = new File(folder, "refused" + id + ".jpg");
		Files.write(photo.toPath(), new byte[1000]);
		ContentValues row = new ContentValues();
		row.put("DocImageID", id);
		row.put("slmid", 1);
		row.put("cusid", 1);
		row.put("CreatedOn", "2024-02-01 10:05:00");
		row.put("DocImageFilePath", photo.getAbsolutePath());
		assertNotNull(db.makeInsert("tblDocImages", row));
		return photo;
	}
}
