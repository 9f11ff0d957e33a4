package gr.mivilin.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeClasses.ReplicationObjectData;
import gr.mivilin.merchandizeClasses.ReplicationObjectResult;
import gr.mivilin.merchandizeManagers.ReplicationJSONArrayParser;

/**
 * The rules of the answers of the replication methods: the envelope [{Success, Description, ...}],
 * the replication id (-2 asks for a new initialization), the batches of GetData2 and the rows in them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplicationRulesTest {

	private final ReplicationJSONArrayParser mParser = new ReplicationJSONArrayParser();

	@Test
	public void aFailedAnswerGivesItsDescriptionOrAFixedMessage() throws Exception {
		ConversionResult noSuccess = mParser.startReplication(new JSONArray("[{\"Description\":\"x\"}]"));
		assertEquals("SUCCESS NULL", noSuccess.getErrorMessage());

		ConversionResult refused = mParser.startReplication(new JSONArray("[{\"Success\":false,\"Description\":\"Unknown salesman 9\"}]"));
		assertTrue(refused.getErrorOccured());
		assertEquals("Unknown salesman 9", refused.getErrorMessage());

		ConversionResult silent = mParser.getTables(new JSONArray("[{\"Success\":false}]"));
		assertEquals("UNKNOWN ERROR", silent.getErrorMessage());
	}

	@Test
	public void startReplicationGivesTheIdAndTheMaxUV() throws Exception {
		ConversionResult forcedInit = mParser.startReplication(new JSONArray("[{\"Success\":true,\"Description\":\"\",\"ReplicationID\":-2,\"MaxUV\":1234567890123}]"));
		assertFalse(forcedInit.getErrorOccured());
		assertArrayEquals(new Object[] { -2, 1234567890123L }, (Object[]) forcedInit.getResult());
	}

	@Test
	public void sendDataOfARowReplicationNeedsTheServersVersion() throws Exception {
		assertTrue(mParser.sendData(new JSONArray("[{\"Success\":true,\"Description\":\"\"}]"), true).getErrorOccured());
		assertEquals(57L, mParser.sendData(new JSONArray("[{\"Success\":true,\"Description\":\"\",\"DBTS\":57}]"), true).getResult());
		assertFalse(mParser.sendData(new JSONArray("[{\"Success\":true,\"Description\":\"\"}]"), false).getErrorOccured());
	}

	@Test
	public void aBatchOfDataCarriesItsVersionWhetherMoreFollowAndItsRows() throws Exception {
		ReplicationObjectResult batch = mParser.getData(new JSONArray("[{\"Success\":true,\"Description\":\"\",\"DBVersion\":40,"
				+ "\"HasMoreBatches\":1,\"Step\":40,\"Count\":95,\"JsonResult\":\"[{\\\"TableName\\\":\\\"CUS\\\",\\\"UpsertFields\\\":\\\"cusid,cusname\\\","
				+ "\\\"DataTypes\\\":\\\"integer,nvarchar\\\",\\\"UpsertValues\\\":[[\\\"I\\\",\\\"1,Corner^ Market\\\"],[\\\"D\\\",\\\"cusid=2\\\"]]}]\"}]"));
		assertFalse(batch.getErrorOccured());
		assertEquals(40, batch.getDbVersion());
		assertTrue(batch.getHasMoreBatches());
		ReplicationObjectData table = batch.getResult()[0];
		assertEquals("CUS", table.getTableName());
		assertArrayEquals(new String[] { "cusid", "cusname" }, table.getUpsertFields());
		assertEquals("I", table.getUpsertValues().get(0)[0]);
		assertArrayEquals(new String[] { "1", "Corner^ Market" }, (String[]) table.getUpsertValues().get(0)[1]);
		assertArrayEquals(new String[] { "cusid=2" }, (String[]) table.getUpsertValues().get(1)[1]);
	}

	@Test
	public void aBatchWithoutDataOrVersionIsAnError() throws Exception {
		assertEquals("JSON_RESULT_EMPTY", mParser.getData(new JSONArray("[{\"Success\":true,\"DBVersion\":3,\"HasMoreBatches\":0}]")).getErrorMessage());
		assertEquals("No data", mParser.getData(new JSONArray("[{\"Success\":true,\"Description\":\"No data\",\"JsonResult\":\"\"}]")).getErrorMessage());
		assertEquals("Version lost", mParser.getData(new JSONArray(
				"[{\"Success\":true,\"Description\":\"Version lost\",\"DBVersion\":-1,\"HasMoreBatches\":0,\"JsonResult\":\"[]\"}]")).getErrorMessage());
	}
}
