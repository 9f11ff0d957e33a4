package gr.mivilin.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SynchronizationActivity;
import stubserver.StubServer;

/**
 * The first synchronization of a salesman who has no local database yet (replication type 4).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstSynchronizationTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		SyncTestSupport.startServerAndLogIn(mFolder.newFolder("server"));
		StubServer.setBatchSize(40);
	}

	@After
	public void tearDown() {
		StubServer.setBatchSize(500);
		StubServer.stop();
	}

	@Test
	public void firstSynchronizationFillsTheLocalDatabase() {
		SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class,
				SyncTestSupport.syncIntent()).setup().get();

		activity.findViewById(R.id.SyncStartSyncBtn).performClick();
		SyncTestSupport.waitFor("the end of the synchronization", SyncTestSupport::isTimerDialogShowing);

		// the server saw a whole replication of type 4 (init) that ended well
		List<Map<String, Object>> replications = StubServer.query("SELECT ReplicationType, ReplicationSuccessful FROM srReplications");
		assertEquals(1, replications.size());
		assertEquals("4", String.valueOf(replications.get(0).get("ReplicationType")));
		assertEquals(1, ((Number) replications.get(0).get("ReplicationSuccessful")).intValue());
		// the data came in more than one batch
		assertTrue(StubServer.query("SELECT RequestID FROM srRequests WHERE Method = 'GetData2'").size() > 1);

		// the local database holds the server's rows of the salesman
		assertEquals(StubServer.query("SELECT cusid FROM CUS WHERE slmid = 1 OR slmid2 = 1 OR slmid3 = 1").size(),
				SyncTestSupport.localColumn("SELECT cusid FROM CUS").size());
		assertEquals(List.of("Demo Salesman"), SyncTestSupport.localColumn("SELECT slmname FROM SLM"));
		// values the server has not are NULL here too, not the text null
		assertEquals(List.of("1"), SyncTestSupport.localColumn("SELECT slmid2 IS NULL FROM CUS WHERE cusid = 1"));
		assertEquals(List.of("First visit"), SyncTestSupport.localColumn("SELECT comments FROM tblVisits"));
		assertEquals("1", SyncTestSupport.localColumn("SELECT InitCompleted FROM srDBVersions").get(0));
		assertFalse(SyncTestSupport.localColumn("SELECT LastSync FROM srDBVersions").get(0) == null);
		// the tables the app adds rows to got a prime and a secondary id range of the server, ids start at the prime one
		List<Map<String, Object>> ranges = StubServer.query("SELECT RequestID FROM srRequests WHERE Method = 'GetNewRangeForTable2' AND Parameters LIKE '%\"tblVisits\"%'");
		assertEquals(2, ranges.size());
		assertEquals(List.of("1000000 1000999 1001000 1001999 1000000"), SyncTestSupport.localColumn(
				"SELECT PrimeFrom || ' ' || PrimeTo || ' ' || SecondaryFrom || ' ' || SecondaryTo || ' ' || CurrentToGive FROM srPDARange WHERE TableName = 'tblVisits'"));

		// OK on the time dialog reloads the configuration from the new database
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		SyncTestSupport.waitFor("the configuration", () -> Configuration.newInstance().getUploadBatchSize() == 50);
	}
}
