package gr.mivilin.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * A synchronization after the first one (replication type 1) sends the rows the app wrote,
 * a visit and two photos (one small, one above the configuration's media batch size), and takes
 * the rows changed on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SendAndReceiveTest {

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
	public void rowsOfTheAppReachTheServerAndChangesOfTheServerArrive() throws Exception {
		SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class,
				SyncTestSupport.syncIntent()).setup().get();
		SyncTestSupport.synchronize(activity);
		long firstVersion = Long.parseLong(SyncTestSupport.localColumn("SELECT DBVersion FROM srDBVersions").get(0));
		long visitId = Long.parseLong(SyncTestSupport.localColumn("SELECT PrimeFrom FROM srPDARange WHERE TableName = 'tblVisits'").get(0));

		// the app writes a visit and two photos of it
		LocalDbManager db = new LocalDbManager(RuntimeEnvironment.getApplication(), "1");
		db.openDBWritable();
		ContentValues visit = new ContentValues();
		visit.put("visitid", visitId);
		visit.put("slmid", 1);
		visit.put("cusid", 1);
		visit.put("StartTime", "2024-02-01 10:00:00");
		visit.put("comments", "Shelf, refilled");
		assertFalse(db.makeInsert("tblVisits", visit).getErrorOccured());
		byte[] smallPhoto = randomBytes(3000);
		byte[] bigPhoto = randomBytes(700 * 1024);
		insertPhoto(db, 1, visitId, smallPhoto);
		insertPhoto(db, 2, visitId, bigPhoto);
		// and the company renames a customer and removes another
		StubServer.execute("UPDATE CUS SET cusname = 'Corner Market, renovated' WHERE cusid = 1");
		StubServer.execute("DELETE FROM CUS WHERE cusid = 2");
		int rangeCalls = StubServer.query("SELECT RequestID FROM srRequests WHERE Method = 'GetNewRangeForTable2'").size();

		CheckBox sendBlobData = activity.findViewById(R.id.SendBlobDataCheckBox);
		if (!sendBlobData.isChecked()) {
			activity.findViewById(R.id.SendBlobDataRelativelayout).performClick();
		}
		SyncTestSupport.synchronize(activity);

		Map<String, Object> replication = StubServer.query("SELECT ReplicationID, ReplicationType FROM srReplications ORDER BY ReplicationID DESC").get(0);
		assertEquals("1", String.valueOf(replication.get("ReplicationType")));
		long replicationId = ((Number) replication.get("ReplicationID")).longValue();
		// the visit arrived with the replication's id, and is marked as sent in the app
		List<Map<String, Object>> visits = StubServer.query("SELECT comments, ReplID FROM tblVisits WHERE visitid = ?", visitId);
		assertEquals("Shelf, refilled", visits.get(0).get("comments"));
		assertEquals(replicationId, ((Number) visits.get(0).get("ReplID")).longValue());
		assertEquals(List.of(String.valueOf(replicationId)), SyncTestSupport.localColumn("SELECT ReplID FROM tblVisits WHERE visitid = ?", String.valueOf(visitId)));
		// both photos arrived whole: the big one in offline batches
		assertArrayEquals(smallPhoto, (byte[]) StubServer.query("SELECT DocImage FROM tblDocImages WHERE DocImageID = 1").get(0).get("DocImage"));
		assertArrayEquals(bigPhoto, (byte[]) StubServer.query("SELECT DocImage FROM tblDocImages WHERE DocImageID = 2").get(0).get("DocImage"));
		assertTrue(StubServer.query("SELECT RequestID FROM srRequests WHERE Method = 'SendBlobDataOfflineBatch2'").size() > 1);
		assertTrue(SyncTestSupport.localColumn("SELECT DocImageID FROM tblDocImages WHERE ReplID IS NULL").isEmpty());
		// the changes of the server arrived and the version moved on
		assertEquals(List.of("Corner Market, renovated"), SyncTestSupport.localColumn("SELECT cusname FROM CUS WHERE cusid = 1"));
		assertTrue(SyncTestSupport.localColumn("SELECT cusid FROM CUS WHERE cusid = 2").isEmpty());
		assertTrue(Long.parseLong(SyncTestSupport.localColumn("SELECT DBVersion FROM srDBVersions").get(0)) > firstVersion);
		// the id ranges the app holds were not used up, so none was asked for
		assertEquals(rangeCalls, StubServer.query("SELECT RequestID FROM srRequests WHERE Method = 'GetNewRangeForTable2'").size());
	}

	private static void insertPhoto(LocalDbManager db, int id, long visitId, byte[] content) throws Exception {
		File folder = new File(Utils.getWorkingFolderAbsolutePath(), "Media");
		folder.mkdirs();
		File photo = new File(folder, "photo" + id + ".jpg");
		Files.write(photo.toPath(), content);
		ContentValues row = new ContentValues();
		row.put("DocImageID", id);
		row.put("slmid", 1);
		row.put("cusid", 1);
		row.put("visitid", visitId);
		row.put("CreatedOn", "2024-02-01 10:05:00");
		row.put("DocImageFilePath", photo.getAbsolutePath());
		assertFalse(db.makeInsert("tblDocImages", row).getErrorOccured());
	}

	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		new Random(length).nextBytes(bytes);
		return bytes;
	}
}
