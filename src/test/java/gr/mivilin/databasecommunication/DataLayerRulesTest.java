package gr.mivilin.databasecommunication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.GregorianCalendar;

import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import stubserver.StubServer;

/**
 * The rules the jobs rest on, through the entry points the screens use: queries, commands and
 * transactions on the salesman's local database file (offline) or on the web service (online), the
 * web service's reply read with keys of either case, ids from srPDARange, and the date formats.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity mActivity;

	private CoreDatabaseProperties mProperties;

	private LocalDbManager mDb;

	/** Offline mode, salesman 1, his database made by the stand-in's schema script. */
	@Before
	public void salesmansDatabase() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).get();
		SharedPreferencesManager settings = SharedPreferencesManager.getInstance();
		settings.setApplicationMode(2);
		settings.setPreviousLoggedInSLMID("1");
		settings.setDatabaseName("");
		settings.setFullDatabasePath(mActivity.getDatabasePath("x").getParent() + "/");
		mProperties = new CoreDatabaseProperties(mActivity);
		DbHelper.clearInstance();
		mDb = new LocalDbManager(mActivity, "1");
		mDb.openDBWritable();
		String schema = new String(Files.readAllBytes(Paths.get("stubs/server/sql/local-schema.sql")), StandardCharsets.UTF_8);
		assertFalse(mDb.executeCommand(schema, 2).getErrorOccured());
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void offlineAQueryAndTheCommandsRunOnTheSalesmansDatabaseFile() throws Exception {
		assertTrue(new File(SharedPreferencesManager.getInstance().getFullDatabasePath(), "PocketBizEnterprise1.sqlite").isFile());
		InsertCommand note = insert(0, "Bring the price list");
		note.setScopeIdentity(true);
		JSONObject inserted = InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(mActivity, note, null).getJSONObject(0);
		assertTrue(inserted.getBoolean("success"));
		long id = new JSONArray(inserted.getString("jsonresult")).getJSONObject(0).getLong("tempid");

		UpdateCommand edit = new UpdateCommand("tblCUSSLM", new String[][] { { "comments", "Price list handed over" } }, "cusslmid = " + id);
		assertTrue(InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(mActivity, edit, null).getJSONObject(0).getBoolean("success"));
		JSONObject row = rows("SELECT cusslmid, Comments FROM tblCUSSLM").getJSONObject(0);
		assertEquals(id, row.getLong("CUSSLMID"));
		assertEquals("Price list handed over", row.getString("comments"));

		DeleteCommand delete = new DeleteCommand("tblCUSSLM", "cusslmid = " + id);
		assertTrue(InteractingWithDatabaseManager.executeGeneralSingleDeleteCommand(mActivity, delete, null).getJSONObject(0).getBoolean("success"));
		assertEquals(0, rows("SELECT * FROM tblCUSSLM").length());

		JSONObject failed = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(mActivity, "SELECT * FROM tblNothing").getJSONObject(0);
		assertFalse(failed.getBoolean("success"));
		assertTrue(failed.getString("description").startsWith(mProperties.getErrorMessageFromLocalDatabase()));
		assertTrue(failed.getString("description").endsWith("Error Code: 1"));
	}

	@Test
	public void aTransactionTakesEffectWholeOrNotAtAll() throws Exception {
		JSONObject saved = transaction(insert(1, "first"), insert(2, "second"), update(1, "first, edited"),
				new DeleteCommand("tblCUSSLM", "cusslmid = 2")).getJSONObject(0);
		assertTrue(saved.getBoolean("success"));

		JSONObject failed = transaction(insert(3, "third"), update(1, "lost"), insert(1, "same key")).getJSONObject(0);
		assertFalse(failed.getBoolean("success"));
		assertTrue(failed.getString("description").startsWith("Error when executing the insert"));
		JSONArray left = rows("SELECT cusslmid, comments FROM tblCUSSLM");
		assertEquals(1, left.length());
		assertEquals("first, edited", left.getJSONObject(0).getString("comments"));
	}

	@Test
	public void theWebServicesReplyGivesRowsWithKeysOfEitherCase() throws Exception {
		HttpResponseResult response = new HttpResponseResult();
		response.setHttpStatusCode(200);
		response.setResult("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://www.vendor.example/\">"
				+ "[{\"Success\":true,\"Description\":\"\",\"JsonResult\":\"[{\\\"CusID\\\":1,\\\"cusname\\\":\\\"Corner &amp; Market\\\"}]\"}]</string>");
		IResult converted = new HttpResponseProcessor(mProperties).processHttpResponseResultReturnResultWithoutDialog(response);
		JSONObject envelope = ((JSONArray) converted.getResult()).getJSONObject(0);
		assertTrue(envelope.getBoolean("success"));
		JSONObject row = new JSONArray(envelope.getString("JSONRESULT")).getJSONObject(0);
		assertEquals(1, row.getInt("cusid"));
		assertEquals("Corner & Market", row.getString("CusName"));
		row.put("Balance", 12.5);
		assertEquals(12.5, row.getDouble("BALANCE"), 0);

		response.setResult("<?xml version=\"1.0\" encoding=\"utf-8\"?><html>Service unavailable</html>");
		IResult notAReply = new HttpResponseProcessor(mProperties).processHttpResponseResultReturnResultWithoutDialog(response);
		assertTrue(notAReply.getErrorOccured());
		assertEquals(mProperties.getErrorMessageFromWebService(), notAReply.getErrorMessage());
	}

	@Test
	public void newIdsComeFromThePrimeRangeThenTheSecondary() throws Exception {
		mDb.executeCommand("CREATE TABLE srPDARange ( TableName TEXT COLLATE NOCASE, IdentityColumn TEXT COLLATE NOCASE, "
				+ "PrimeFrom INTEGER, PrimeTo INTEGER, SecondaryFrom INTEGER, SecondaryTo INTEGER, CurrentToGive INTEGER );", 2);
		mDb.executeCommand("INSERT INTO srPDARange VALUES ('tblVisits', 'visitid', 1, 5, 11, 13, 3)", 0);

		assertArrayEquals(new long[] { 3 }, (long[]) DatabaseFunctions.getNewIDAndUpdateDB(mDb, "tblVisits", 1).getResult());
		assertArrayEquals(new long[] { 4, 5, 11, 12, 13 }, (long[]) DatabaseFunctions.getNewIDAndUpdateDB(mDb, "tblVisits", 5).getResult());
		JSONObject range = rows("SELECT * FROM srPDARange").getJSONObject(0);
		assertEquals("11 13 14", range.getLong("PrimeFrom") + " " + range.getLong("PrimeTo") + " " + range.getLong("CurrentToGive"));
		assertTrue(range.isNull("SecondaryFrom") && range.isNull("SecondaryTo"));

		DbResult exhausted = InteractingWithDatabaseManager.getIdsFromSrPDARange("tblVisits", new StringBuffer(), mDb, 1, mProperties);
		assertTrue(exhausted.getErrorOccured());
		assertTrue(exhausted.getErrorMessage().contains("currently exhausted"));
	}

	@Test
	public void datesAreWrittenAndReadInTheDatabaseFormats() {
		DateFormatter formatter = new DateFormatter();
		Date visit = new GregorianCalendar(2018, 0, 12, 10, 5, 0).getTime();
		assertEquals("2018-01-12", formatter.formatDateToDefaultTimeZone(visit));
		assertEquals("2018-01-12 10:05:00", formatter.formatDateTimeToDefaultTimeZone(visit));
		assertEquals(visit, formatter.parseDateFromString("2018-01-12 10:05:00", "yyyy-MM-dd HH:mm:ss"));
		assertNull(formatter.parseDateFromString("12/01/2018", "yyyy-MM-dd"));
		assertEquals("dd/MM/yyyy", DateFormatter.determineDateFormat("12/01/2018"));
		assertEquals("yyyy-MM-dd HH:mm:ss", DateFormatter.determineDateFormat("2018-01-12 10:05:00"));
		assertEquals("yyyy-MM-dd'T'HH:mm:ss", DateFormatter.determineDateFormat("2018-01-12T10:05:00"));
		assertNull(DateFormatter.determineDateFormat("tomorrow"));
	}

	@Test
	public void onlineTheQueriesAndCommandsGoToTheWebService() throws Exception {
		StubServer.start(0, folder.newFolder("server"));
		SharedPreferencesManager settings = SharedPreferencesManager.getInstance();
		settings.setURL(StubServer.getUrl());
		settings.setSyncCompanyID(StubServer.COMPANY_ID);
		settings.setSyncUsername(StubServer.SYNC_USERNAME);
		settings.setSyncPassword(StubServer.SYNC_PASSWORD);
		settings.setApplicationMode(1);

		JSONObject customer = rows("SELECT TOP 1 cusid, cusname FROM CUS WHERE cusid = 1").getJSONObject(0);
		assertEquals("Corner Market", customer.getString("CUSNAME"));

		InsertCommand note = insert(0, "Call on Monday");
		note.changeSingleUnicodeField(2);
		note.setScopeIdentity(true);
		JSONObject inserted = InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(mActivity, note, null).getJSONObject(0);
		assertTrue(inserted.getBoolean("success"));
		Object id = new JSONArray(inserted.getString("jsonresult")).getJSONObject(0).get("tempid");
		assertEquals("Call on Monday", StubServer.query("SELECT comments FROM tblCUSSLM WHERE cusslmid = ?", id).get(0).get("comments"));

		int key = ((Number) id).intValue();
		JSONObject failed = transaction(update(key, "lost"), insert(key, "same key")).getJSONObject(0);
		assertFalse(failed.getBoolean("success"));
		assertTrue(failed.getString("description").contains("UNIQUE constraint failed"));
		assertEquals("Call on Monday", StubServer.query("SELECT comments FROM tblCUSSLM WHERE cusslmid = ?", id).get(0).get("comments"));
	}

	/** The rows of a query the way the screens run it, in the mode of the settings. */
	private JSONArray rows(String sql) throws Exception {
		JSONObject reply = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(mActivity, sql).getJSONObject(0);
		assertTrue(reply.optString("description"), reply.getBoolean("success"));
		return reply.getJSONArray("data");
	}

	/** A note of customer 7 (a new key when cusslmid is 0). */
	private static InsertCommand insert(int cusslmid, String comments) {
		return new InsertCommand("tblCUSSLM", cusslmid == 0
				? new String[][] { { "cusid", "7" }, { "slmid", "1" }, { "comments", comments } }
				: new String[][] { { "cusslmid", String.valueOf(cusslmid) }, { "cusid", "7" }, { "slmid", "1" }, { "comments", comments } });
	}

	private static UpdateCommand update(int cusslmid, String comments) {
		return new UpdateCommand("tblCUSSLM", new String[][] { { "comments", comments } }, "cusslmid = " + cusslmid);
	}

	/** The commands in one transaction, as the visit screens save: offline or online by the mode. */
	private JSONArray transaction(Command... commands) {
		DatabaseTransaction transaction = new DatabaseTransaction(mActivity, null, mProperties);
		transaction.beginTransaction(mProperties);
		transaction.setCommands(commands);
		return transaction.executeTransaction();
	}
}
