package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.merchandize.fragments.CustomerDetailsFinancialFragment;
import stubserver.StubServer;

/**
 * The financial tab shows the customer's turnover and credit limit, and the open items of his
 * card aged into the configured periods (30, 30, 30 days), the payment taken off the oldest.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerFinancialTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void showsTheFinancialDataAndTheAgeingOfTheCard() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"));
		CustomerDetailsActivity details = CustomerDetailsActivityTest
				.<CustomerDetailsActivity>openDetails(CustomerDetailsActivityTest.dashboardIntent("2")).get();
		CustomerDetailsFinancialFragment financial = CustomerDetailsActivityTest.fragment(details,
				CustomerDetailsFinancialFragment.class);
		ListView list = financial.getView().findViewById(android.R.id.list);
		CustomerTestData.waitFor("the financial rows", () -> list.getAdapter() != null);

		assertEquals(List.of(
				details.getString(R.string.CustomerFinancialTziros) + " = 3,000.00",
				details.getString(R.string.CustomerFinancialCreditLimit) + " = 1,000.00",
				details.getString(R.string.CustomerFinancialRemainderDaysText, "1-30") + " = 100.00",
				details.getString(R.string.CustomerFinancialRemainderDaysText, "31-60") + " = 200.00",
				details.getString(R.string.CustomerFinancialRemainderDaysText, "61-90") + " = 300.00",
				details.getString(R.string.CustomerFinancialRemainderDaysText,
						details.getString(R.string.CustomerFinancialMoreThan) + " 90") + " = 150.00",
				details.getString(R.string.CustomerFinancialRemainderSumText) + " = 750.00"), rows(list));
	}

	@SuppressWarnings("unchecked")
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<String, String> row = (Map<String, String>) adapter.getItem(i);
			rows.add(row.get("title") + " = " + row.get("displayvalue"));
		}
		return rows;
	}

	@Test
	public void aPaymentWithoutAChargeIsTakenOffTheOldestInvoices() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"), "INSERT INTO tblKarteles (KartelaID, CusID, leeid,"
				+ " TRNDate, TRNReason, DosCode, DOCNumber, Charge, Credit, OpenValue, FiyID)"
				+ " VALUES (9, 2, 2, date('now', '-3 days'), 'Payment', 'PAY', '2003', NULL, 50.0, 0, 1)");
		CustomerDetailsActivity details = CustomerDetailsActivityTest
				.<CustomerDetailsActivity>openDetails(CustomerDetailsActivityTest.dashboardIntent("2")).get();
		ListView list = CustomerDetailsActivityTest.fragment(details, CustomerDetailsFinancialFragment.class)
				.getView().findViewById(android.R.id.list);
		CustomerTestData.waitFor("the financial rows", () -> list.getAdapter() != null);

		assertEquals(List.of(
				details.getString(R.string.CustomerFinancialRemainderDaysText,
						details.getString(R.string.CustomerFinancialMoreThan) + " 90") + " = 100.00",
				details.getString(R.string.CustomerFinancialRemainderSumText) + " = 700.00"), rows(list).subList(5, 7));
	}
}
