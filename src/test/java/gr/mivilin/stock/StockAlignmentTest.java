package gr.mivilin.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.TestSalesman;
import gr.mivilin.session.SessionParamsProvider;

/**
 * Stock alignment after a visit is deleted (van sales with stock alignment on): the van's stock rows
 * get the sales counted since the last loading document, and the lines of the current visit's
 * invoices are marked as having affected the stock.
 */
@RunWith(RobolectricTestRunner.class)
public class StockAlignmentTest {

	@Before
	public void setUp() throws Exception {
		TestSalesman.logIn();
		SharedPreferencesManager.getInstance().setApplicationMode(2);
		Configuration configuration = Configuration.newInstance();
		configuration.setAlignStock(1);
		configuration.setXvanMode(1);
		configuration.setLoadingXDTID("10");
		configuration.setUnloadingXDTID("11");

		TestSalesman.insert("Vehicles", "wrhid", 1, "slmid", 1, "VehicleDescr", "Van 1");
		// the van was loaded in the morning (document type 10)
		TestSalesman.insert("tblWrhMaster", "wrhid", 1, "wrhdescr", "Van 1 stock", "dockatahorisidate", "2024-05-01 07:00:00", "xdtid", 10);
		TestSalesman.insert("SDT", "sdtid", 1, "sdtdescription", "Invoice", "dosid", 1, "sdtupdqty", 2);
		// an earlier visit's invoice, counted in the stock
		TestSalesman.insert("tblVisits", "visitid", 1000001, "slmid", 1, "cusid", 1);
		TestSalesman.insert("tblInvMaster", "invmasterid", 1, "sdtid", 1, "cusid", 1, "slmid", 1, "visitid", 1000001,
				"dockatahorisidate", "2024-05-01 10:00:00", "wrhid", 1);
		TestSalesman.insert("tblInvDetail", "invdetailid", 1, "invmasterid", 1, "stiid", 501, "stdqtya", 4, "freshqty", 1, "expiredqty", 0, "hasaffectedstock", 1);
		TestSalesman.insert("tblInvDetail", "invdetailid", 2, "invmasterid", 1, "stiid", 502, "stdqtya", 2, "freshqty", 0, "expiredqty", 1, "hasaffectedstock", 1);
		TestSalesman.insert("tblInvDetail", "invdetailid", 4, "invmasterid", 1, "stiid", 503, "stdqtya", 2, "freshqty", 0, "expiredqty", 1, "hasaffectedstock", 1);
		// the current visit's invoice, not yet in the stock
		TestSalesman.insert("tblVisits", "visitid", 1000003, "slmid", 1, "cusid", 2);
		TestSalesman.insert("tblInvMaster", "invmasterid", 3, "sdtid", 1, "cusid", 2, "slmid", 1, "visitid", 1000003,
				"dockatahorisidate", "2024-05-01 12:00:00", "wrhid", 1);
		TestSalesman.insert("tblInvDetail", "invdetailid", 3, "invmasterid", 3, "stiid", 501, "stdqtya", 5, "freshqty", 0, "expiredqty", 0, "hasaffectedstock", 0);
		// the van's stock: item 501 out of line with its sales, item 502 in line, item 503 one sale more and one expired less
		TestSalesman.insert("tblVehicleStock", "VehicleStockID", 1, "LineNumber", 1, "stiid", 501, "wrhid", 1, "slmid", 1,
				"LoadQty", 20, "SalesQty", 9, "FreshQty", 1, "ExpiredQty", 0, "IsUnloaded", 0, "IsDeleted", 0);
		TestSalesman.insert("tblVehicleStock", "VehicleStockID", 2, "LineNumber", 2, "stiid", 502, "wrhid", 1, "slmid", 1,
				"LoadQty", 10, "SalesQty", 2, "FreshQty", 0, "ExpiredQty", 1, "IsUnloaded", 0, "IsDeleted", 0);
		TestSalesman.insert("tblVehicleStock", "VehicleStockID", 3, "LineNumber", 3, "stiid", 503, "wrhid", 1, "slmid", 1,
				"LoadQty", 10, "SalesQty", 3, "FreshQty", 0, "ExpiredQty", 0, "IsUnloaded", 0, "IsDeleted", 0);
		// the visit to delete: nothing recorded in it
		TestSalesman.insert("tblVisits", "visitid", 1000002, "slmid", 1, "cusid", 1);
		SessionParamsProvider.provide().setVisitID("1000003");
	}

	@Test
	public void deletingAVisitAlignsTheVansStockWithItsSales() throws Exception {
		Customer customer = new Customer();
		customer.setCusid("1");
		customer.setCustomerName("Corner Market");
		SessionParamsProvider.provide().setCurrentCus(customer);
		Intent intent = new Intent(MerchandiseApp.getAppContext(), CustomerDetailsActivity.class)
				.putExtra("cusid", "1").putExtra("cusname", "Corner Market").putExtra("alreadyVisited", true);
		ActivityController<CustomerDetailsActivity> controller = Robolectric.buildActivity(CustomerDetailsActivity.class, intent).setup();
		CustomerDetailsActivity details = controller.get();

		// the visit's cancel, after its script
		details.CancelVisitTaskProcedure("1000002");
		TestSalesman.idleUntil(() -> TestSalesman.value("SELECT LastUpdatedOn FROM tblVehicleStock WHERE VehicleStockID = 1") != null);

		assertNull(TestSalesman.value("SELECT visitid FROM tblVisits WHERE visitid = 1000002"));
		// 501: sales 4, fresh 1, expired 0 since the loading → returns 1
		assertEquals(4.0, Double.parseDouble(TestSalesman.value("SELECT SalesQty FROM tblVehicleStock WHERE VehicleStockID = 1")), 0);
		assertEquals(1.0, Double.parseDouble(TestSalesman.value("SELECT FreshQty FROM tblVehicleStock WHERE VehicleStockID = 1")), 0);
		assertEquals(1.0, Double.parseDouble(TestSalesman.value("SELECT ReturnQty FROM tblVehicleStock WHERE VehicleStockID = 1")), 0);
		// 502 already in line: left as it was
		assertNull(TestSalesman.value("SELECT LastUpdatedOn FROM tblVehicleStock WHERE VehicleStockID = 2"));
		// 503: sales 2 and expired 1, though the differences add up to nothing
		assertEquals(2.0, Double.parseDouble(TestSalesman.value("SELECT SalesQty FROM tblVehicleStock WHERE VehicleStockID = 3")), 0);
		// the current visit's lines now count in the stock
		assertEquals("1", TestSalesman.value("SELECT hasaffectedstock FROM tblInvDetail WHERE invdetailid = 3"));
		assertNotNull(TestSalesman.value("SELECT hasaffectedstock FROM tblInvDetail WHERE invdetailid = 1"));
		controller.pause().stop().destroy();
	}
}
