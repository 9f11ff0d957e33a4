package gr.mivilin.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.SynchronizationActivity;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * The checks of the configuration run before a synchronization; they mend the visits they
 * find, write the day's .check log, and a check that fails stops the synchronization with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PreSyncChecksTest {

	private static final String CHECKS = "{\"checks\":["
			+ "{\"checkType\":1,\"actionType\":1,"
			+ "\"checkQuery\":\"select visitid, case when cusid is null then 1 else 0 end as DayAction from tblVisits where slmtasklistid = ''\","
			+ "\"actionQuery\":\"update tblVisits set slmtasklistid = %1s where visitid in (%2s)\"},"
			+ "{\"checkType\":1,\"actionType\":1,"
			+ "\"checkQuery\":\"select visitid, 0 as DayAction from tblVisitChecks\","
			+ "\"actionQuery\":\"update tblVisits set slmtasklistid = %1s where visitid in (%2s)\"}]}";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		SyncTestSupport.startServerAndLogIn(mFolder.newFolder("server"));
		StubServer.execute("INSERT INTO Configuration (configid, configcode, configvalue, extraconfigvalue) VALUES (90, 'CHECKS_BEFORE_SYNC', NULL, ?)", CHECKS);
		StubServer.execute("INSERT INTO Configuration (configid, configcode, configvalue) VALUES (91, 'DEFAULT_SLMTASKLISTID', '2')");
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void aFailingCheckStopsTheSynchronization() throws Exception {
		SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class,
				SyncTestSupport.syncIntent()).setup().get();
		SyncTestSupport.synchronize(activity);
		// the configuration reloads in the background after the batch size, up to the checks and default task list
		SyncTestSupport.waitFor("the checks of the configuration", () -> "2".equals(Configuration.newInstance().getDefaultSlmtasklistId())
				&& !Configuration.newInstance().getChecksBeforeSync().isEmpty());

		// two visits of the day were saved without a task list: a day action and a customer visit
		LocalDbManager db = new LocalDbManager(RuntimeEnvironment.getApplication(), "1");
		db.openDBWritable();
		db.makeInsert("tblVisits", visit(1000001, null));
		db.makeInsert("tblVisits", visit(1000002, 1));

		SyncTestSupport.pressSync(activity);
		SyncTestSupport.waitFor("the message of the failed check", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("tblVisitChecks"));

		// the synchronization did not start
		assertEquals(1, StubServer.query("SELECT ReplicationID FROM srReplications").size());
		// the first check set the day action's task list to null and the customer visit's to the default
		assertEquals(Arrays.asList(null, "2"), SyncTestSupport.localColumn("SELECT slmtasklistid FROM tblVisits WHERE visitid > 1000000 ORDER BY visitid"));
		// and wrote what it did in the day's log
		File log = new File(Utils.getWorkingFolderAbsolutePath(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".check");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("1000001") && text.contains("1000002"));
	}

	private static ContentValues visit(long visitId, Integer cusId) {
		ContentValues visit = new ContentValues();
		visit.put("visitid", visitId);
		visit.put("slmid", 1);
		visit.put("cusid", cusId);
		visit.put("slmtasklistid", "");
		visit.put("StartTime", "2024-02-01 10:00:00");
		return visit;
	}
}
