package gr.mivilin.customerlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gr.jalrafen.searchablespinner.MultiSelectSearchableSpinner;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.merchandize.R;
import stubserver.StubServer;

/**
 * The customer list of the drawer's Customers entry shows the rows the configured list XML
 * selects from the replicated tables; the route of the day, the search, the multi-select city filter
 * and the map toggle change what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		StubServer.stop();
	}

	@Test
	public void listsTheRouteAndFiltersTheCustomers() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"));

		// the drawer's Customers entry
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERS, dashboard);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		CustomerListActivity activity = Robolectric.buildActivity(CustomerListActivity.class, intent).setup().get();
		CustomerListFragment list = fragment(activity, CustomerListFragment.class);

		// near me waits for a location; without it, the route of today (in route is on at first)
		activity.findViewById(R.id.CustomerListCustomersNearMeCheckBox).performClick();
		CustomerTestData.waitFor("the route of today", () -> names(list).equals(Arrays.asList("Blue Kiosk", "Corner Market")));

		// all the customers of the salesman (also the one he shares as second salesman)
		activity.findViewById(R.id.CustomerListCustomersInRouteCheckBox).performClick();
		CustomerTestData.waitFor("all customers",
				() -> names(list).equals(Arrays.asList("Blue Kiosk", "Corner Market", "Green Grocery")));

		// the search of the action bar (useInSearch field leename)
		SearchView search = searchView(shadowOf(activity).getOptionsMenu());
		search.setQuery("Green", false);
		CustomerTestData.waitFor("the search", () -> names(list).equals(Arrays.asList("Green Grocery")));
		search.setQuery("", false);
		CustomerTestData.waitFor("no search", () -> names(list).size() == 3);

		// the city filter: a multi-select searchable spinner filled from its SQL
		MultiSelectSearchableSpinner city = fragment(activity, CustomerListFilters.class).getView().findViewById(0);
		city.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView cities = dialog.findViewById(android.R.id.list) != null ? dialog.findViewById(android.R.id.list)
				: findListView(dialog.getWindow().getDecorView());
		clickRow(cities, "Piraeus");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CustomerTestData.waitFor("the city filter", () -> names(list).equals(Arrays.asList("Blue Kiosk")));

		// the map tab needs Google Play services, which this device lacks
		shadowOf(activity).clickMenuItem(R.id.show_map);
		assertEquals("Google play services are not available in this device!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onboardingHintReadsOnItsDisc() throws Exception {
		CustomerTestData.replicatedSalesman(folder.newFolder("server"));

		// the drawer's Customers entry, in the configuration's theme (0, the dark theme); the list's hint shows once
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERS, dashboard);
		CustomerListActivity activity = Robolectric.buildActivity(CustomerListActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
		CustomerTestData.waitFor("the hint", () -> window.getChildAt(window.getChildCount() - 1) instanceof TapTargetView);

		View hint = window.getChildAt(window.getChildCount() - 1);
		double contrast = ColorUtils.calculateContrast(opaqueColor(hint, "titlePaint"), opaqueColor(hint, "outerCirclePaint"));
		assertTrue("title on the disc: " + contrast, contrast >= 4.5);
	}

	/** The colour the hint paints with, leaving out the alpha of its animation. */
	private static int opaqueColor(View hint, String paint) throws Exception {
		Field field = TapTargetView.class.getDeclaredField(paint);
		field.setAccessible(true);
		return ColorUtils.setAlphaComponent(((Paint) field.get(hint)).getColor(), 255);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The leename of each row of the list, in its order. */
	static List<String> names(CustomerListFragment list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getListView().getAdapter();
		if (adapter == null || list.getListView().getVisibility() != View.VISIBLE) {
			return names;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			names.add(row.getString(row.getColumnIndex("leename")));
		}
		return names;
	}

	private static SearchView searchView(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getActionView() instanceof SearchView) {
				return (SearchView) menu.getItem(i).getActionView();
			}
		}
		throw new AssertionError("no search item");
	}

	private static ListView findListView(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findListView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void clickRow(ListView listView, String text) {
		shadowOf(listView).populateItems();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			android.widget.TextView label = row.findViewById(R.id.textView);
			if (label != null && text.equals(label.getText().toString())) {
				row.findViewById(R.id.row_item).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void filterValuesThatCannotBeFetchedShowTheError() throws Exception {
		// the city filter reads a table that the device does not have
		CustomerTestData.replicatedSalesman(folder.newFolder("server"), "UPDATE Configuration SET configvalue ="
				+ " REPLACE(configvalue, 'FROM ADR ORDER', 'FROM CITY ORDER') WHERE configcode = 'CustomerListXML'");

		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERS, dashboard);
		CustomerListActivity activity = Robolectric.buildActivity(CustomerListActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		GeneralMessageDialogFragment[] error = new GeneralMessageDialogFragment[1];
		CustomerTestData.waitFor("the error", () -> (error[0] = (GeneralMessageDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("dialog")) != null);
		String message = error[0].getArguments().getString("message");
		assertTrue(message, message.contains("no such table: CITY"));
	}
}
