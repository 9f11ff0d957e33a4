package gr.mivilin.mapFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.customerlist.CustomerTestData;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.extras.Utils;
import gr.mivilin.locationtask.CustomerListMapFragment;
import gr.mivilin.locationtask.MapTaskActivity;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.CustomerDetailsActivityTest;
import gr.mivilin.merchandize.CustomerListMapActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SMMapFragmentActivity;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.TestSalesman;
import stubserver.StubServer;

/**
 * The maps: the customer's map, the customer list's map tab, the near-customers map and the location
 * task of a visit, reached as the app reaches them. Google Play services are stood in for by MapEngine
 * (installed on the device: markers and camera moves, and the fused location, which gives each map's
 * location client the device's position, set in each test before the map opens).
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private MapEngine mEngine;

	@Before
	public void setUp() throws Exception {
		CustomerTestData.replicatedSalesman(mFolder.newFolder("server"));
		mEngine = MapEngine.install();
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** The device's GPS fix: the salesman's position, which the map's location client reads. */
	private static void locate(double latitude, double longitude) {
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(latitude);
		position.setLongitude(longitude);
		position.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) MerchandiseApp.getAppContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment))
				return type.cast(fragment);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void theCustomerDetailsMapMenuShowsTheCustomerAndTheSalesman() throws Exception {
		locate(37.9700, 23.7000);
		CustomerDetailsActivity details = CustomerDetailsActivityTest.<CustomerDetailsActivity>openDetails(
				CustomerDetailsActivityTest.dashboardIntent()).get();
		shadowOf(details).clickMenuItem(R.id.mapMenu);
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(SMMapFragmentActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(SMMapFragmentActivity.class, intent).setup();
		// the salesman's marker, and the customer's once the map clusters it
		TestSalesman.idleUntil(() -> mEngine.markers.size() == 2);

		int me = mEngine.markerTitles().indexOf("Me"); // the two arrive in either order
		assertTrue(me >= 0);
		assertEquals(37.9838, mEngine.markers.get(1 - me).getPosition().latitude, 1e-9);
		assertEquals(23.7275, mEngine.markers.get(1 - me).getPosition().longitude, 1e-9);
		assertEquals("newLatLngZoom 37.98,23.73 13.0", mEngine.cameraMoves.get(0));
		assertEquals("newLatLngBounds 37.97,23.70 37.98,23.73 100", mEngine.cameraMoves.get(mEngine.cameraMoves.size() - 1));
	}

	@Test
	public void theCustomerListsMapButtonShowsTheSalesmansCustomers() throws Exception {
		// the drawer's Customers entry, then the list's Map button
		locate(37.9600, 23.6900);
		Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationUtils.startActivity(OptionsCode.CUSTOMERS, dashboard);
		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		shadowOf(list).clickMenuItem(R.id.show_map);
		CustomerListMapFragment map = fragment(list, CustomerListMapFragment.class);
		// the salesman's position reloads the customers of the list
		TestSalesman.idleUntil(() -> map.mCurrentLocation != null && mEngine.markers.size() == 2);

		// the list's first view: the route of the day, near the salesman
		List<String> titles = mEngine.markerTitles();
		assertTrue(titles.toString(), titles.containsAll(List.of("Corner Market", "Blue Kiosk")));
		assertEquals("newLatLngBounds 37.94,23.65 37.98,23.73 100", mEngine.cameraMoves.get(mEngine.cameraMoves.size() - 1));
	}

	@Test
	public void theNearCustomersMapShowsTheCustomersAroundTheSalesman() throws Exception {
		// the customer list XML, as the new customer's list of existing customers that opens the map parses it
		ListViewXMLParsing.parseXMLForListView();
		locate(37.9800, 23.7300);
		CustomerListMapActivity host = Robolectric.buildActivity(CustomerListMapActivity.class).setup().get();
		TestSalesman.idleUntil(() -> mEngine.cameraMoves.size() > 0 && mEngine.markers.size() == 3);
		// the action bar's nearby places button hides the venue panel over the map
		host.setMenu()[1].getOnClickListener().onClick(null);
		assertEquals(View.GONE, fragment(host, gr.mivilin.merchandize.fragments.CustomerListMapFragment.class)
				.getFoursquareLayout().getVisibility());

		// the salesman's own marker, then the customers within the "near" distance of the list XML
		assertEquals("Me", mEngine.markers.get(0).getTitle());
		List<String> titles = mEngine.markerTitles();
		assertTrue(titles.toString(), titles.containsAll(List.of("Corner Market", "Green Grocery")));
		assertEquals("newLatLngBounds 37.98,23.73 38.02,23.74 50", mEngine.cameraMoves.get(mEngine.cameraMoves.size() - 1));
	}

	@Test
	public void theNearCustomersMapLeftWhileItsCustomersLoadGoesBackToTheList() throws Exception {
		ListViewXMLParsing.parseXMLForListView();
		locate(37.9800, 23.7300);
		PausedExecutorService load = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(load);
		ActivityController<CustomerListMapActivity> host = Robolectric.buildActivity(CustomerListMapActivity.class).setup();
		TestSalesman.idleUntil(load::hasQueuedTasks);
		// back while the customers load: the map closes before their answer comes
		host.get().onBackPressed();
		host.pause().stop().destroy();
		load.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CustomerListActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLocationTaskReturnsTheCurrentLocationToTheVisit() throws Exception {
		// the intent of the visit's location task (CustomerVisitActionsFragmentFinal)
		Intent intent = new Intent(MerchandiseApp.getAppContext(), MapTaskActivity.class)
				.putExtra("visitid", "1000001").putExtra("cusid", "1").putExtra("taskDescription", "Check in at the shop");
		locate(37.9839, 23.7276);
		MapTaskActivity task = Robolectric.buildActivity(MapTaskActivity.class, intent).setup().get();
		assertEquals("Check in at the shop", task.getTitle().toString());
		MapTaskActivity.MapTaskFragment map = fragment(task, MapTaskActivity.MapTaskFragment.class);

		TestSalesman.idleUntil(() -> map.mCurrentLocation != null);
		assertEquals("Me", mEngine.markers.get(0).getTitle());
		assertEquals("newLatLngZoom 37.98,23.73 16.0", mEngine.cameraMoves.get(0));
		TextView title = task.findViewById(R.id.info_title);
		TestSalesman.idleUntil(() -> title.getText().toString().equals("Main Street 10, Athens"));

		task.findViewById(R.id.location_map_task_done_btn).performClick();
		assertTrue(task.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
		Location location = shadowOf(task).getResultIntent().getParcelableExtra("location");
		assertEquals(37.9839, location.getLatitude(), 1e-9);
		assertEquals(23.7276, location.getLongitude(), 1e-9);
	}

	@Test
	public void theNearCustomersMapOnlineShowsTheCompanysCustomers() throws Exception {
		// online mode, as the settings screen stores it: the list XML's online query goes to the company
		ListViewXMLParsing.parseXMLForListView();
		SharedPreferencesManager.getInstance().setApplicationMode(1);
		locate(37.9800, 23.7300);
		Robolectric.buildActivity(CustomerListMapActivity.class).setup();
		// the salesman's customers, Blue Kiosk too: the online list XML has no "near" clause
		TestSalesman.idleUntil(() -> mEngine.markerTitles().containsAll(List.of("Me", "Corner Market", "Blue Kiosk")));
	}

	@Test
	public void setUpMapIfNeededReturnsTheMapOnALaterCallOnceTheFragmentHandedItOver() throws Exception {
		// the Google Maps app on the device, which the method asks for
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(MerchandiseApp.getAppContext().getPackageManager()).installPackage(maps);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SupportMapFragment()).commitNow();

		// the map is not ready yet at the first call; once it is, the next call gets it
		assertNull(Utils.setUpMapIfNeeded(null, android.R.id.content, host, host.getSupportFragmentManager()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Utils.setUpMapIfNeeded(null, android.R.id.content, host, host.getSupportFragmentManager()));
	}
}
