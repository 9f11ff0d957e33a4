package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gr.mivilin.merchandize.CameraActivity;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.R;
import stubserver.StubServer;

/**
 * A task of the visit that the company's code unit protects (SF.protect()): the guard sends a nonce
 * with the customer and task to the server's GetExtraPin and asks for the PIN the back office gives;
 * a refused request keeps nothing, a wrong PIN is refused, a cancelled PIN request is asked again
 * without a new request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"gr.jalrafen.guard"})
public class GuardedTaskTest {

	private static String sVmName;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void androidPlatform() {
		// Retrofit answers on the main thread when its platform is Android (java.vm.name Dalvik), as on
		// a device; it decides once per sandbox, hence a sandbox of its own (@Config above)
		sVmName = System.setProperty("java.vm.name", "Dalvik");
	}

	@AfterClass
	public static void jvmPlatform() {
		System.setProperty("java.vm.name", sVmName);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void theProtectedTaskWaitsForThePinOfTheBackOffice() throws Exception {
		VisitData.replicatedSalesman(folder.newFolder("server"),
				"INSERT INTO tblCodeUnits (CodeUnitID, CUName, CUCode, CULanguage, CUType, CUInactive) VALUES (100,"
						+ " 'andCustomerActions', 'function ActivityOnCustomEvent(event, task) {"
						+ " if (event == ''StartAction'') { SF.protect(); return false; } return true; }', 'javascript', 'MODULE', 0)");
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		VisitData.startVisit(details);

		// the server refuses the request: the error is shown, nothing is kept
		StubServer.execute("UPDATE srCompanies SET Password = 'changed' WHERE CompanyID = 1");
		VisitData.clickTask(details, "Photo of the shelf");
		VisitData.waitFor("the refusal", () -> "Invalid company credentials".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(pinDialog());
		assertEquals(0, requests().size());

		// the server records the request (a new one: the refused one kept nothing) and the PIN is asked
		StubServer.execute("UPDATE srCompanies SET Password = 'sync' WHERE CompanyID = 1");
		VisitData.clickTask(details, "Photo of the shelf");
		VisitData.waitFor("the PIN dialog", () -> pinDialog() != null);
		List<Map<String, Object>> requests = requests();
		assertEquals(1, requests.size());
		Map<String, Object> request = requests.get(0);
		assertEquals("1", request.get("CompanyID"));
		assertEquals("sync", request.get("UserName"));
		assertEquals("1", request.get("SlmID"));
		assertTrue(String.valueOf(request.get("DeviceData")).contains("\"LastKnownOSVersion\":\"Android "));
		JsonObject unlock = JsonParser.parseString((String) request.get("UnlockRequest")).getAsJsonObject();
		assertTrue(unlock.get("Nonce").getAsString().matches("\\d{6}"));
		assertEquals(unlock.get("Nonce").getAsString(), request.get("Nonce"));
		assertEquals("1", unlock.get("CusID").getAsString());
		assertEquals("2", unlock.get("SLMTaskID").getAsString());
		assertEquals("Customer's Action", unlock.get("Reason").getAsString());

		// a wrong PIN is refused and the dialog stays; the task does not start
		AlertDialog dialog = pinDialog();
		((EditText) dialog.findViewById(R.id.passwordEditText)).setText("wrong");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		VisitData.waitFor("the refusal of the PIN",
				() -> details.getString(R.string.invalidPassword).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(details).getNextStartedActivityForResult()) != null) {
			assertNotEquals(CameraActivity.class.getName(), String.valueOf(started.intent.getComponent() == null ? null : started.intent.getComponent().getClassName()));
		}

		// cancelled, then asked again at once with the same nonce: no new request
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		VisitData.waitFor("the dialog closed", () -> pinDialog() == null);
		VisitData.clickTask(details, "Photo of the shelf");
		VisitData.waitFor("the PIN dialog again", () -> pinDialog() != null);
		assertEquals(1, requests().size());
	}

	/** The guard's PIN dialog on the screen, or null. */
	private static AlertDialog pinDialog() {
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.passwordEditText) != null) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> requests() {
		return StubServer.query("SELECT CompanyID, UserName, SlmID, DeviceData, UnlockRequest, Nonce FROM srExtraPinRequests");
	}
}
