package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import gr.mivilin.merchandize.BarcodeScanningActivity;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.FixedAssetActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Before a service visit the fixed asset of the
 * service call is checked by its barcode; a match starts the visit with its service order, and an
 * asset that is not the customer's is picked from the fixed-asset catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldServiceVisitTest {

	/** Field service on; the list's rows carry their service call (SCID); the service call of Corner Market. */
	private static final String[] FIELD_SERVICE = {
			"INSERT INTO Configuration (configid, configcode, configvalue) VALUES (200, 'FIELDSERVICE', '1')",
			"UPDATE Configuration SET configvalue = replace(configvalue, 'AS cusslmtasklistid FROM', "
					+ "'AS cusslmtasklistid, (SELECT SCid FROM tblServiceCalls WHERE tblServiceCalls.cusid = CUS.cusid) AS SCID FROM') "
					+ "WHERE configcode = 'CustomerListXML'",
			"INSERT INTO tblFixedAssets (FAID, cusid, FABarcode, AssetTag, FACategoryID) VALUES (1, 1, 'FA1001', 'AT1', 1)",
			"INSERT INTO tblFixedAssetsCategories (FACategoryID, FACategoryDescription) VALUES (1, 'Fridges')",
			"INSERT INTO tblFixedAssetsSubCategories (FASubcategoryID, FACategoryID) VALUES (1, 1)",
			"INSERT INTO tblFixedAssetsModels (FAModelID, FAModelDescr, FACategoryID, FASubcategoryID) VALUES (1, 'Fridge 300L', 1, 1)",
			"INSERT INTO tblFixedAssetsProducts (FAProductID, FAProductDescr, FAModelID) VALUES (1, 'Fridge 300L white', 1)",
			"INSERT INTO tblFixedAssetsCatalogs (FACatalogID, leeid, IsActive) VALUES (1, 1, 1)",
			"INSERT INTO tblFixedAssetsProductsPerCatalogue (FAProductPerCatalogueID, FACatalogID, FAProductID) VALUES (1, 1, 1)" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void aMatchingBarcodeStartsTheServiceVisit() throws Exception {
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"), with(FIELD_SERVICE,
				"INSERT INTO tblServiceCalls (SCid, cusid, FAID, BarcodeScanningType, AllowOtherFixedAsset, CheckOneBarcode) "
						+ "VALUES ('SC-1', 1, 1, 1, 0, 1)"));
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");

		details.findViewById(R.id.start_visit_textview_id).performClick();
		Intent check = VisitData.startedForResult(details, BarcodeScanningActivity.class.getName());
		BarcodeScanningActivity scanner = Robolectric.buildActivity(BarcodeScanningActivity.class, check).setup().get();
		type(scanner, "FA1001");
		assertEquals(BarcodeScanningActivity.RESULT_OK_FOR_1, shadowOf(scanner).getResultCode());

		shadowOf(details).receiveResult(check, BarcodeScanningActivity.RESULT_OK_FOR_1, null);
		VisitData.waitFor("the service order", () -> VisitData.value(db, "SELECT SOID FROM tblServiceOrders") != null);
		assertEquals("SC-1", VisitData.value(db, "SELECT relatedid FROM tblVisits WHERE visitid = 1000000"));
		assertEquals("1000000", VisitData.value(db, "SELECT visitid FROM tblServiceOrders WHERE SCid = 'SC-1' AND cusid = 1 AND SOStatus = 1"));
	}

	/** Type 2 compares asset tag and serial number; an asset the customer lacks comes from the catalogue. */
	@Test
	public void anUnknownAssetIsPickedFromTheCatalogue() throws Exception {
		VisitData.replicatedSalesman(folder.newFolder("server"), with(FIELD_SERVICE,
				"INSERT INTO tblServiceCalls (SCid, cusid, FAID, BarcodeScanningType, AllowOtherFixedAsset, CheckOneBarcode) "
						+ "VALUES ('SC-1', 1, 1, 2, 1, 0)"));
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");

		details.findViewById(R.id.start_visit_textview_id).performClick();
		Intent check = VisitData.startedForResult(details, BarcodeScanningActivity.class.getName());
		BarcodeScanningActivity scanner = Robolectric.buildActivity(BarcodeScanningActivity.class, check).setup().get();
		type(scanner, "AT9");
		type(scanner, "SN9");
		scanner.findViewById(R.id.BarcodeScanningActivityOkBtn).performClick();

		Intent pick = VisitData.startedForResult(scanner, FixedAssetActivity.class.getName());
		assertEquals("AT9", pick.getStringExtra("AssetTag"));
		FixedAssetActivity catalogue = Robolectric.buildActivity(FixedAssetActivity.class, pick).setup().get();
		select(catalogue, R.id.FixedAssetCategorySpinner, "Fridges");
		select(catalogue, R.id.FixedAssetModelSpinner, "Fridge 300L");
		select(catalogue, R.id.FixedAssetProductSpinner, "Fridge 300L white");
		catalogue.findViewById(R.id.FixedAssetOkBtn).performClick();
		Intent picked = shadowOf(catalogue).getResultIntent();
		assertEquals("1", picked.getStringExtra("SOFAProductID"));

		shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK, picked);
		assertEquals(BarcodeScanningActivity.RESULT_OK_FOR_4, shadowOf(scanner).getResultCode());
		Intent withdrawal = shadowOf(scanner).getResultIntent();
		assertEquals("AT9", withdrawal.getStringExtra("SOAssetTag"));
		assertEquals("SN9", withdrawal.getStringExtra("SOSerialNo"));
		assertEquals("1", withdrawal.getStringExtra("SOFAModelID"));
	}

	private static String[] with(String[] changes, String change) {
		String[] all = java.util.Arrays.copyOf(changes, changes.length + 1);
		all[changes.length] = change;
		return all;
	}

	/** A code typed in the scanner screen's entry dialog instead of a scan. */
	private static void type(BarcodeScanningActivity scanner, String code) {
		scanner.findViewById(R.id.BarcodeScanningActivityTypeBtn).performClick();
		AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(entry).getView()).setText(code);
		entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		VisitData.waitFor("the code", VisitData::noDialogShowing);
	}

	private static void select(FixedAssetActivity screen, int spinnerId, String text) {
		Spinner spinner = screen.findViewById(spinnerId);
		VisitData.waitFor(text, () -> position(spinner, text) >= 0);
		spinner.setSelection(position(spinner, text));
		VisitData.waitFor(text + " selected", () -> text.equals(String.valueOf(spinner.getSelectedItem())));
		VisitData.waitFor("the next list", VisitData::noDialogShowing);
	}

	private static int position(Spinner spinner, String text) {
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}
}
