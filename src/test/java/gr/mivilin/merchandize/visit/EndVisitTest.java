package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.SessionParamsProvider;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Ending the visit closes it in tblVisits, tells the salesman monitor of the company
 * (SlmMonitor2) and aligns the van's stock with its sales (van sales).
 */
@RunWith(RobolectricTestRunner.class)
public class EndVisitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void endsTheVisitTellsTheMonitorAndAlignsTheStock() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"));
		Configuration configuration = Configuration.newInstance();
		configuration.setSlmMonitor(1);
		configuration.setAlignStock(1);
		configuration.setXvanMode(1);
		configuration.setLoadingXDTID("10");
		configuration.setUnloadingXDTID("11");
		// the van (replicated), loaded at the start of the day with item 501; an earlier visit sold 4 of it
		VisitData.execute(db, "UPDATE tblWrhMaster SET dockatahorisidate = ?, xdtid = 10 WHERE wrhid = 1",
				new DateFormatter().formatCurrentDateToDefaultTimeZone() + " 00:00:00");
		VisitData.insert(db, "SDT", "sdtid", 3, "sdtdescription", "Van sale", "dosid", 2, "sdtupdqty", 2, "sdtupdvalue", 1);
		VisitData.insert(db, "tblVehicleStock", "VehicleStockID", 1, "LineNumber", 1, "stiid", 501, "wrhid", 1, "slmid", 1,
				"LoadQty", 20, "SalesQty", 0, "FreshQty", 0, "ExpiredQty", 0, "IsUnloaded", 0, "IsDeleted", 0);
		VisitData.insert(db, "tblInvMaster", "invmasterid", 1, "sdtid", 3, "cusid", 2, "slmid", 1, "visitid", 999,
				"dockatahorisidate", new DateFormatter().formatCurrentDateTimeToDefaultTimeZone(), "wrhid", 1);
		VisitData.insert(db, "tblInvDetail", "invdetailid", 1, "invmasterid", 1, "stiid", 501, "stdqtya", 4, "freshqty", 0,
				"expiredqty", 0, "hasaffectedstock", 1);

		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		VisitData.startVisit(details);
		// the van sale of this visit, not yet in the stock
		VisitData.insert(db, "tblInvMaster", "invmasterid", 2, "sdtid", 3, "cusid", 1, "slmid", 1, "visitid", 1000000,
				"dockatahorisidate", new DateFormatter().formatCurrentDateTimeToDefaultTimeZone(), "wrhid", 1);
		VisitData.insert(db, "tblInvDetail", "invdetailid", 2, "invmasterid", 2, "stiid", 501, "stdqtya", 3, "freshqty", 0,
				"expiredqty", 0, "hasaffectedstock", 0);

		VisitData.tapLater();
		details.findViewById(R.id.start_visit_textview_id).performClick();
		VisitData.waitFor("the monitor's call", () -> !StubServer.query("SELECT VisitId FROM srSlmMonitor").isEmpty());

		List<Map<String, Object>> monitor = StubServer.query("SELECT SlmId, Action, VisitId FROM srSlmMonitor");
		assertEquals("1000000", String.valueOf(monitor.get(0).get("VisitId")));
		assertEquals("SAVED VISIT", monitor.get(0).get("Action"));
		assertEquals("1", VisitData.value(db, "SELECT count(*) FROM tblVisits WHERE visitid = 1000000 AND EndTime IS NOT NULL"));
		// the stock counts the sales since the loading
		assertEquals(4.0, Double.parseDouble(VisitData.value(db, "SELECT SalesQty FROM tblVehicleStock WHERE VehicleStockID = 1")), 0);
		assertNotNull(VisitData.value(db, "SELECT LastUpdatedOn FROM tblVehicleStock WHERE VehicleStockID = 1"));
		assertNull(SessionParamsProvider.provide().getVisitID());
	}
}
