package gr.mivilin.merchandize.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.MerchandizeActivity;
import gr.mivilin.merchandize.MerchandizeIntroActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.CustomerActionListItems;
import gr.mivilin.merchandizeClasses.MerchandizingCategories;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.toolbox.CustomToolbox;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The merchandising task opens the scenario and its category tree, the chosen category's
 * products in a grid, and the values typed in it are saved in tblMerchData for the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchandisingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void savesTheValuesOfTheGrid() throws Exception {
		// the shelf check task has a scenario and no category (-1)
		LocalDbManager db = VisitData.replicatedSalesman(folder.newFolder("server"),
				"UPDATE tblSLMTasks SET MerchCategoryID = -1 WHERE SLMTaskID = 1");
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		VisitData.startVisit(details);

		CustomerActionListItems task = VisitData.clickTask(details, "Shelf check");
		Intent introIntent = VisitData.startedForResult(details, MerchandizeIntroActivity.class.getName());
		assertEquals(1, introIntent.getIntExtra("MerchScenarioID", 0));
		MerchandizeIntroActivity intro = Robolectric.buildActivity(MerchandizeIntroActivity.class, introIntent).setup().get();
		ListView tree = intro.findViewById(R.id.CategoriesList);
		clickCategory(tree, "Beverages");
		clickCategory(tree, "Juices");
		shadowOf(intro).clickMenuItem(R.id.action_continue);

		Intent gridIntent = VisitData.startedForResult(intro, MerchandizeActivity.class.getName());
		MerchandizeActivity grid = Robolectric.buildActivity(MerchandizeActivity.class, gridIntent).setup().get();
		VisitData.waitFor("the products", () -> MerchandizeActivity.productValues.size() > 0 && VisitData.noDialogShowing());
		// the first cell of the first product (Orange 1L)
		MerchandizeActivity.productValues.get(0).getTextView().performClick();
		Dialog cell = ShadowDialog.getLatestDialog();
		((EditText) cell.findViewById(R.id.editProductValue)).setText("2.5");
		cell.findViewById(R.id.productDialogOKButton).performClick();
		button(grid, "Save&Exit").performClick();
		VisitData.waitFor("the save", grid::isFinishing);

		assertEquals(100, shadowOf(grid).getResultCode());
		// visit, customer, salesman, scenario, the task's category (it has none: 0), product, price
		assertEquals("1000000|1|1|1|0|1|2.5", VisitData.value(db, "SELECT visitid || '|' || CusID || '|' || SlmID || '|' || MerchScenarioID"
				+ " || '|' || MerchCategoryID || '|' || MerchProductID || '|' || Price FROM tblMerchData"));
	}

	private static void clickCategory(ListView tree, String name) {
		VisitData.waitFor(name, () -> position(tree, name) >= 0);
		int position = position(tree, name);
		tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, tree.getItemIdAtPosition(position));
	}

	private static int position(ListView tree, String name) {
		for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++) {
			if (name.equals(((MerchandizingCategories) tree.getAdapter().getItem(i)).getText())) {
				return i;
			}
		}
		return -1;
	}

	private static Button button(MerchandizeActivity grid, String text) {
		for (Button button : ((CustomToolbox) grid.findViewById(R.id.MerchandisingToolbar)).getButtons()) {
			if (text.equals(button.getText().toString())) {
				return button;
			}
		}
		throw new AssertionError("no " + text);
	}

	@Test
	public void aTaskWithoutScenarioShowsTheCategoriesOfTheFirstScenario() throws Exception {
		VisitData.replicatedSalesman(folder.newFolder("server"),
				"UPDATE tblSLMTasks SET MerchScenarioID = -1, MerchCategoryID = -1 WHERE SLMTaskID = 1");
		CustomerDetailsActivity details = VisitData.openCustomer("Corner Market");
		VisitData.startVisit(details);
		VisitData.clickTask(details, "Shelf check");
		Intent introIntent = VisitData.startedForResult(details, MerchandizeIntroActivity.class.getName());
		MerchandizeIntroActivity intro = Robolectric.buildActivity(MerchandizeIntroActivity.class, introIntent).setup().get();
		clickCategory(intro.findViewById(R.id.CategoriesList), "Beverages");
		clickCategory(intro.findViewById(R.id.CategoriesList), "Juices");
		shadowOf(intro).clickMenuItem(R.id.action_continue);
		VisitData.startedForResult(intro, MerchandizeActivity.class.getName());
	}
}
