package gr.mivilin.merchandize.newcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.customerlist.NewCustomerListFragmentFinal;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.CustomerDetailsActivityTest;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;
import stubtaxis.TaxisStubServer;

/**
 * The new-customer requests of the customer list; a request made with the form of the
 * configuration (tblSLMRequest), its VAT number checked and looked up at the tax registry (stand-in),
 * and edited again from its details.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCustomerRequestsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LocalDbManager db;

	@Before
	public void replicate() throws Exception {
		db = CustomerTestData.replicatedSalesman(folder.newFolder("server"));
		TaxisStubServer.start();
		Map<String, String> firm = new LinkedHashMap<>();
		firm.put("onomasia", "OLIVE TREE LTD");
		firm.put("postalAddress", "OLIVE STREET");
		firm.put("postalAddressNo", "7");
		firm.put("parDescription", "LARISSA");
		firm.put("postalZipCode", "41222");
		TaxisStubServer.addFirm("800000002", firm, List.<String[]>of(new String[] { "47111000", "RETAIL SALE OF FOOD" }));
		// the form's taxis tag points at the stand-in of the registry
		Configuration configuration = Configuration.newInstance();
		configuration.setNewCustomerXML(configuration.getNewCustomerXML().replace("$TAXISURL$", TaxisStubServer.getUrl()));
	}

	@After
	public void stopServers() {
		TaxisStubServer.stop();
		StubServer.stop();
	}

	@Test
	public void aRequestIsMadeWithTheFormAndTheRegistry() throws Exception {
		CustomerListActivity list = customerList();
		NewCustomerListFragmentFinal requests = requestsPage(list);
		CustomerTestData.waitFor("the requests", () -> names(requests).equals(List.of("Sunrise Bakery")));

		// new customer: the only type is chosen at once and the form opens
		requests.getView().findViewById(R.id.FabNewCus).performClick();
		CustomerTestData.waitFor("the form", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult formIntent = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(300, formIntent.requestCode);
		assertEquals("5", formIntent.intent.getStringExtra("cusid"));
		CustomerCreateOrEditActivity form = Robolectric.buildActivity(CustomerCreateOrEditActivity.class, formIntent.intent)
				.setup().get();
		ListView fields = form.findViewById(R.id.CustomerAttributesList);
		CustomerTestData.waitFor("the fields", () -> fields.getAdapter() != null);

		// a VAT number with a wrong check digit, and a blank one, are refused
		enter(form, "VAT number", "800000003");
		CustomerTestData.waitFor("the refusal", () -> form.getString(R.string.InvalidValue).equals(dialogMessage(form)));
		((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("dialog")).dismissNow();
		enter(form, "VAT number", "");
		CustomerTestData.waitFor("the refusal", () -> form.getString(R.string.InvalidValue).equals(dialogMessage(form)));
		assertEquals("", field(fields, "VAT number").getDisplayValue());
		enter(form, "VAT number", "800000002");
		CustomerTestData.waitFor("the VAT number", () -> "800000002".equals(field(fields, "VAT number").getDisplayValue()));

		// the registry fills the firm's name and address
		shadowOf(form).clickMenuItem(R.id.getAFMDataMenu);
		CustomerTestData.waitFor("the registry", () -> "OLIVE TREE LTD".equals(field(fields, "Name").getDisplayValue()));
		assertEquals("LARISSA", field(fields, "City").getDisplayValue());
		String request = TaxisStubServer.getRequests().get(0);
		assertTrue(request.contains("<ns:afmCalledFor>800000002</ns:afmCalledFor>"));
		assertTrue(request.contains("<ns1:Username>taxisuser</ns1:Username>"));

		// the address from the position: this device has no location
		shadowOf(form).getOptionsMenu().findItem(R.id.geolocationMenu).getActionView().performClick();
		CustomerTestData.waitFor("no location", () -> dialogMessage(form) != null
				&& dialogMessage(form).contains(form.getString(R.string.CustomerCreateOrEditNoLocation)));

		shadowOf(form).getOptionsMenu().findItem(R.id.saveMenu).getActionView().performClick();
		CustomerTestData.waitFor("the save", form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("OLIVE TREE LTD|LARISSA|OLIVE STREET|2|1|5", CustomerTestData.value(db,
				"SELECT leename || '|' || adrcity || '|' || adrstreet || '|' || requesttype || '|' || slmid || '|' || cusid"
						+ " FROM tblSLMRequest WHERE leeafm = '800000002'"));

		// back in the list, the new request is there
		shadowOf(list).receiveResult(formIntent.intent, Activity.RESULT_OK, null);
		CustomerTestData.waitFor("the new request", () -> names(requests).equals(List.of("OLIVE TREE LTD", "Sunrise Bakery")));

		// the page's menu item starts a creation too
		shadowOf(list).clickMenuItem(R.id.newCustomer);
		CustomerTestData.waitFor("the form again", () -> shadowOf(list).peekNextStartedActivityForResult().requestCode == 300);
	}

	@Test
	public void aRequestIsEditedFromItsDetails() throws Exception {
		db.getSQLiteDatabase().execSQL("INSERT INTO tblSLMRequest (requestid, requesttype, slmid, leename, leeafm, adrcity,"
				+ " cusid) VALUES (1000000, 2, 1, 'Olive Tree', '800000002', 'Larissa', 5)");
		CustomerListActivity list = customerList();
		NewCustomerListFragmentFinal requests = requestsPage(list);
		CustomerTestData.waitFor("the requests", () -> names(requests).equals(List.of("Olive Tree", "Sunrise Bakery")));

		shadowOf(requests.getListView()).performItemClick(row(requests, "Olive Tree"));
		Intent detailsIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, detailsIntent).setup().get();
		shadowOf(details).clickMenuItem(R.id.editMenu);
		Intent editIntent = shadowOf(details).getNextStartedActivity();
		assertEquals("1000000", editIntent.getStringExtra("requestid"));

		CustomerCreateOrEditActivity form = Robolectric.buildActivity(CustomerCreateOrEditActivity.class, editIntent).setup().get();
		ListView fields = form.findViewById(R.id.CustomerAttributesList);
		CustomerTestData.waitFor("the values of the request", () -> fields.getAdapter() != null
				&& "Olive Tree".equals(field(fields, "Name").getDisplayValue()));
		enter(form, "Name", "Olive Tree S.A.");
		CustomerTestData.waitFor("the new name", () -> "Olive Tree S.A.".equals(field(fields, "Name").getDisplayValue()));
		shadowOf(form).getOptionsMenu().findItem(R.id.saveMenu).getActionView().performClick();
		CustomerTestData.waitFor("the save", form::isFinishing);

		assertEquals("1", CustomerTestData.value(db, "SELECT count(*) FROM tblSLMRequest WHERE leeafm = '800000002'"));
		assertEquals("Olive Tree S.A.|Larissa", CustomerTestData.value(db,
				"SELECT leename || '|' || adrcity FROM tblSLMRequest WHERE requestid = 1000000"));
	}

	@Test
	public void theDetailsOfARequestShowEveryFieldWhenAnOptionListFails() throws Exception {
		// the tax offices are not on this device, so the request's tax office keeps its code
		db.getSQLiteDatabase().execSQL("DROP TABLE TXO");
		db.getSQLiteDatabase().execSQL("INSERT INTO tblSLMRequest (requestid, requesttype, slmid, leename, leeafm, txoID,"
				+ " adrcity, cusid) VALUES (1000000, 2, 1, 'Olive Tree', '800000002', 1, 'Larissa', 5)");
		CustomerListActivity list = customerList();
		NewCustomerListFragmentFinal requests = requestsPage(list);
		CustomerTestData.waitFor("the requests", () -> names(requests).equals(List.of("Olive Tree", "Sunrise Bakery")));
		shadowOf(requests.getListView()).performItemClick(row(requests, "Olive Tree"));
		CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		NewCustomerDetailsFragment fragment = (NewCustomerDetailsFragment) details.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NewCustomerDetailsFragment).findFirst().get();
		CustomerTestData.waitFor("the fields", () -> fragment.getListView().getAdapter() != null);
		assertEquals("1", field(fragment.getListView(), "Tax office").getDisplayValue());
		assertEquals("Larissa", field(fragment.getListView(), "City").getDisplayValue());
	}

	/** The drawer's Customers entry. */
	private static CustomerListActivity customerList() {
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERS, dashboard);
		return Robolectric.buildActivity(CustomerListActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
	}

	/** The second page of the list: the new customers. */
	private static NewCustomerListFragmentFinal requestsPage(CustomerListActivity list) {
		((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
		for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NewCustomerListFragmentFinal) {
				return (NewCustomerListFragmentFinal) fragment;
			}
		}
		throw new AssertionError("no new customers page");
	}

	private static List<String> names(NewCustomerListFragmentFinal requests) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = requests.getListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			names.add(row.getString(row.getColumnIndex("leename")));
		}
		names.sort(null);
		return names;
	}

	/** The position of the request in the list. */
	private static int row(NewCustomerListFragmentFinal requests, String name) {
		ListAdapter adapter = requests.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			if (name.equals(row.getString(row.getColumnIndex("leename")))) {
				return i;
			}
		}
		throw new AssertionError("no request " + name);
	}

	/** The field of the form with the title. */
	public static NewCustomerAttribute field(ListView fields, String title) {
		for (int i = 0; i < fields.getAdapter().getCount(); i++) {
			Object item = fields.getAdapter().getItem(i);
			if (item instanceof NewCustomerAttribute && title.equals(((NewCustomerAttribute) item).getTitle())) {
				return (NewCustomerAttribute) item;
			}
		}
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < fields.getAdapter().getCount(); i++) {
			Object item = fields.getAdapter().getItem(i);
			titles.add(item instanceof NewCustomerAttribute ? ((NewCustomerAttribute) item).getTitle() + "="
					+ ((NewCustomerAttribute) item).getDisplayValue() + "/" + ((NewCustomerAttribute) item).getPosition() : "-");
		}
		throw new AssertionError("no field " + title + " in " + titles);
	}

	/** Taps the field, types the value in its dialog and presses OK. */
	public static void enter(CustomerCreateOrEditActivity form, String title, String value) {
		ListView fields = form.findViewById(R.id.CustomerAttributesList);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		for (int i = 0; i < fields.getAdapter().getCount(); i++) {
			Object item = fields.getAdapter().getItem(i);
			if (item instanceof NewCustomerAttribute && title.equals(((NewCustomerAttribute) item).getTitle())) {
				shadowOf(fields).performItemClick(i);
				break;
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CustomerCreateOrEditDialogFragment dialog = (CustomerCreateOrEditDialogFragment) form.getSupportFragmentManager()
				.findFragmentByTag("fragment_edit_name");
		((EditText) dialog.getView().findViewById(R.id.setCustomerAttribute)).setText(value);
		dialog.getView().findViewById(R.id.setAttributeOK).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The message of the dialog the screen shows (warnings and informative messages), or null. */
	private static String dialogMessage(FragmentActivity activity) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		return dialog == null || dialog.getArguments() == null ? null : dialog.getArguments().getString("message");
	}

	@Test
	public void theEditFormOfACustomerShowsItsOwnName() throws Exception {
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERDETAILS, dashboard, "cusid:2");
		CustomerDetailsActivity details = CustomerDetailsActivityTest.<CustomerDetailsActivity>openDetails(
				shadowOf(dashboard).getNextStartedActivity()).get();
		shadowOf(details).clickMenuItem(R.id.editMenu);
		CustomerCreateOrEditActivity form = Robolectric.buildActivity(CustomerCreateOrEditActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ListView fields = form.findViewById(R.id.CustomerAttributesList);
		CustomerTestData.waitFor("the fields", () -> fields.getAdapter() != null && fields.getAdapter().getCount() > 0);
		assertEquals("Blue Kiosk", field(fields, "ΟΝΟΜΑ").getDisplayValue());
    }

    @Test
	public void theVatNumberOfAnEarlierRequestIsRefused() throws Exception {
		CustomerListActivity list = customerList();
		NewCustomerListFragmentFinal requests = requestsPage(list);
		CustomerTestData.waitFor("the requests", () -> names(requests).equals(List.of("Sunrise Bakery")));
		requests.getView().findViewById(R.id.FabNewCus).performClick();
		CustomerTestData.waitFor("the form", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
		CustomerCreateOrEditActivity form = Robolectric.buildActivity(CustomerCreateOrEditActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		ListView fields = form.findViewById(R.id.CustomerAttributesList);
		CustomerTestData.waitFor("the fields", () -> fields.getAdapter() != null);

		// Sunrise Bakery's VAT number
		enter(form, "VAT number", "094019245");
		CustomerTestData.waitFor("the refusal", () -> form.getString(R.string.InvalidValue).equals(dialogMessage(form)));
		assertEquals("", field(fields, "VAT number").getDisplayValue());
	}
}
