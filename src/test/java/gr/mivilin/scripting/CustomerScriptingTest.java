package gr.mivilin.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.customerlist.CustomerListFragment;
import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditActivity;
import gr.mivilin.merchandize.newcustomer.NewCustomerRequestsTest;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import stubserver.StubServer;

/**
 * The code units of tblCodeUnits run with Rhino and the SF.* API at the customer hooks: the
 * row selection of the list decides whether the details open, the start of a visit in the details
 * can be refused, the field validator of the new-customer form gets the field and its value and
 * decides whether the form takes it; a script error is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerScriptingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void theRowSelectionScriptDecidesWhetherTheDetailsOpen() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"), codeUnit("andCustomerList",
				"function ActivityOnCustomEvent(event) {"
						+ " if (event == 'BeforeCustomerSelection' && SF.query('SELECT balance FROM CUS WHERE cusid = $CUSID$') > 1000) {"
						+ " var name = SF.query('SELECT cusname FROM CUS WHERE cusid = $CUSID$');"
						+ " SF.showAlert('The balance of ' + name + ' is over 1000', 'OK', null);"
						+ " return false; }"
						+ " return true; }"));
		CustomerListActivity list = allCustomers();
		CustomerListFragment customers = fragment(list, CustomerListFragment.class);

		tap(customers, "Corner Market");
		CustomerTestData.waitFor("the alert", () -> scriptDialog() != null);
		AlertDialog alert = scriptDialog();
		assertEquals("The balance of Corner Market is over 1000", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(list).getNextStartedActivityForResult());

		tap(customers, "Blue Kiosk");
		CustomerTestData.waitFor("the details", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult details = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(CustomerDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
		assertEquals("2", details.intent.getStringExtra("cusid"));
	}

	@Test
	public void aScriptErrorIsShownBeforeTheSelectionGoesOn() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"), codeUnit("andCustomerList",
				"function ActivityOnCustomEvent(event) { return customerIsBlocked(event); }"));
		CustomerListActivity list = allCustomers();

		tap(fragment(list, CustomerListFragment.class), "Green Grocery");
		CustomerTestData.waitFor("the error", () -> scriptDialog() != null);
		AlertDialog error = scriptDialog();
		assertEquals(list.getString(R.string.ScriptingError), shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(error).getMessage().toString().contains("customerIsBlocked"));
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		CustomerTestData.waitFor("the details", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
		assertEquals("3", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("cusid"));
	}

	@Test
	public void theDetailsScriptRefusesTheStartOfTheVisit() throws Exception {
		LocalDbManager db = CustomerTestData.replicatedSalesman(folder.newFolder("server"), codeUnit("andCustomerDetails",
				"function StartVisitOnClick() {"
						+ " if (SF.query('SELECT count(*) FROM tblCUSSLM WHERE cusid = $CUSID$ AND slmid = $SLMID$') == 0) {"
						+ " SF.showAlert('Write a note first', 'OK', null); return false; }"
						+ " return true; }"));
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERDETAILS, dashboard, "cusid:1");
		gr.mivilin.merchandize.CustomerIntroDetailsActivity intro = Robolectric
				.buildActivity(gr.mivilin.merchandize.CustomerIntroDetailsActivity.class, shadowOf(dashboard).getNextStartedActivity())
				.setup().get();
		CustomerTestData.waitFor("the intro screen", () -> shadowOf(intro).peekNextStartedActivity() != null);
		CustomerDetailsActivity details = Robolectric
				.buildActivity(CustomerDetailsActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();

		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		details.findViewById(R.id.start_visit_textview_id).performClick();
		CustomerTestData.waitFor("the alert", () -> "Write a note first".equals(dialogMessage(details)));
		assertEquals("0", CustomerTestData.value(db, "SELECT count(*) FROM tblVisits WHERE ReplID IS NULL"));
	}

	@Test
	public void theFieldValidatorGetsTheFieldAndItsValue() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"), codeUnit("newCustomerValidateField",
				"function FieldValidator(datamember, value) { return !(datamember == 'leename' && value.indexOf('Test') == 0); }"));
		// the form of the list's new customer of type 5
		CustomerCreateOrEditActivity form = Robolectric.buildActivity(CustomerCreateOrEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerCreateOrEditActivity.class).putExtra("cusid", "5")).setup().get();
		ListView fields = form.findViewById(R.id.CustomerAttributesList);
		CustomerTestData.waitFor("the fields", () -> fields.getAdapter() != null);

		NewCustomerRequestsTest.enter(form, "Name", "Test shop");
		NewCustomerRequestsTest.enter(form, "Postal code", "Test 1");
		CustomerTestData.waitFor("the postal code", () -> "Test 1".equals(NewCustomerRequestsTest.field(fields, "Postal code").getDisplayValue()));
		assertEquals("", NewCustomerRequestsTest.field(fields, "Name").getDisplayValue());

		NewCustomerRequestsTest.enter(form, "Name", "Olive Tree");
		CustomerTestData.waitFor("the name", () -> "Olive Tree".equals(NewCustomerRequestsTest.field(fields, "Name").getDisplayValue()));
	}

	/** The dialog a script (or its error) shows: the last alert shown that is no progress dialog. */
	private static AlertDialog scriptDialog() {
		AlertDialog found = null;
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	/** A javascript module of tblCodeUnits, as the company defines it. */
	private static String codeUnit(String name, String code) {
		return "INSERT INTO tblCodeUnits (CodeUnitID, CUName, CUCode, CULanguage, CUType, CUInactive) VALUES (100, '" + name
				+ "', '" + code.replace("'", "''") + "', 'javascript', 'MODULE', 0)";
	}

	/** The customer list of the drawer, with all the customers of the salesman. */
	private static CustomerListActivity allCustomers() {
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERS, dashboard);
		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.CustomerListCustomersNearMeCheckBox).performClick();
		list.findViewById(R.id.CustomerListCustomersInRouteCheckBox).performClick();
		CustomerListFragment customers = fragment(list, CustomerListFragment.class);
		CustomerTestData.waitFor("all customers", () -> customers.getListView().getAdapter() != null
				&& customers.getListView().getAdapter().getCount() == 3);
		while (shadowOf(list).getNextStartedActivityForResult() != null) {
			// only the screens the taps start are looked at
		}
		return list;
	}

	/** Taps the row of the customer. */
	private static void tap(CustomerListFragment customers, String name) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		ListAdapter adapter = customers.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			if (name.equals(row.getString(row.getColumnIndex("leename")))) {
				shadowOf(customers.getListView()).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no customer " + name);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String dialogMessage(androidx.fragment.app.FragmentActivity activity) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (dialog == null || dialog.getView() == null) {
			return dialog == null || dialog.getArguments() == null ? null : dialog.getArguments().getString("message");
		}
		TextView message = dialog.getView().findViewById(android.R.id.message);
		return message != null ? message.getText().toString() : dialog.getArguments().getString("message");
	}

	@Test
	public void aResultOfNoKnownTypeOpensTheDetailsOnceAfterItsMessage() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"), codeUnit("andCustomerList",
				"function ActivityOnCustomEvent(event) { return null; }"));
		CustomerListActivity list = allCustomers();

		tap(fragment(list, CustomerListFragment.class), "Green Grocery");
		CustomerTestData.waitFor("the error", () -> scriptDialog() != null);
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		scriptDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		CustomerTestData.waitFor("the details", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
		assertEquals("3", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("cusid"));
		assertNull(shadowOf(list).getNextStartedActivityForResult());
	}
}
