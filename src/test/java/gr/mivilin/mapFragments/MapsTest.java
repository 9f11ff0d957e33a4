package gr.mivilin.mapFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import gr.mivilin.Geocoding.GeocodingService;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.locationtask.CustomerListMapFragment;
import gr.mivilin.locationtask.MapTaskActivity;
import gr.mivilin.merchandize.CustomerListMapActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SMMapFragmentActivity;
import gr.mivilin.merchandize.fragments.SMMapFragmentFinal;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.TestSalesman;
import gr.mivilin.session.SessionParamsProvider;
import stubserver.StubServer;

/**
 * The maps: the customer's map, the customer list's map tab, the near-customers map and the location
 * task of a visit. The Play services map engine is stood in for by MapEngine (markers and camera
 * moves) and the fused location by setting the fragment's current location, as its location client
 * does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingService.class)
public class MapsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private MapEngine mEngine;

	@Before
	public void setUp() throws Exception {
		StubServer.start(0, mFolder.newFolder("server"));
		TestSalesman.storeSyncSettings();
		TestSalesman.logIn();
		SharedPreferencesManager.getInstance().setApplicationMode(2);
		mEngine = new MapEngine();
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location("fused");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** The salesman's position arrives from the location client. */
	private static void locate(LocationTrackingSupportMapFragment map, Location location) {
		map.mCurrentLocation = location;
		map.onGetLocation();
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment))
				return type.cast(fragment);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The customers of the stand-in's data and its customer list XML, as replication leaves them. */
	private static void replicateCustomers() throws Exception {
		TestSalesman.replicate("LEE", "ADR", "CUS");
		Configuration.newInstance().setCustomerListXML(TestSalesman.serverConfiguration("CustomerListXML"));
		ListViewXMLParsing.parseXMLForListView();
	}

	@Test
	public void theCustomersMapShowsTheCustomerAndTheSalesman() throws Exception {
		Customer customer = new Customer();
		customer.setCusid("1");
		customer.setCustomerName("Corner Market");
		customer.setCoordsX("37.9838");
		customer.setCoordsY("23.7275");
		customer.setAddress("Main Street 10");
		SessionParamsProvider.provide().setCurrentCus(customer);

		// the intent of the customer details' map menu (NavigationUtils.startMapActivity)
		SMMapFragmentActivity activity = Robolectric.buildActivity(SMMapFragmentActivity.class,
				new Intent(MerchandiseApp.getAppContext(), SMMapFragmentActivity.class)).setup().get();
		SMMapFragmentFinal map = fragment(activity, SMMapFragmentFinal.class);
		mEngine.ready(map);
		TestSalesman.idleUntil(() -> !mEngine.markers.isEmpty());

		assertEquals(1, mEngine.markers.size());
		assertEquals(37.9838, mEngine.markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(23.7275, mEngine.markers.get(0).getPosition().longitude, 1e-9);
		assertEquals("newLatLngZoom 37.98,23.73 13.0", mEngine.cameraMoves.get(0));

		locate(map, fix(37.9700, 23.7000));
		assertEquals("Me", mEngine.markers.get(1).getTitle());
		assertEquals("newLatLngBounds 37.97,23.70 37.98,23.73 100", mEngine.cameraMoves.get(mEngine.cameraMoves.size() - 1));
	}

	@Test
	public void theCustomerListsMapTabShowsTheSalesmansCustomers() throws Exception {
		replicateCustomers();
		TestSalesman.replicate("tblRoute");
		// the map was the list's view at its last visit
		SessionParamsProvider.provide().getCustomerListXML().hasMapVisible(true);

		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		CustomerListMapFragment map = fragment(list, CustomerListMapFragment.class);
		mEngine.ready(map);
		// the salesman's position reloads the customers of the list
		locate(map, fix(37.9600, 23.6900));
		TestSalesman.idleUntil(() -> mEngine.markers.size() == 2);

		// the list's first view: the route of the day, near the salesman
		List<String> titles = mEngine.markerTitles();
		assertTrue(titles.toString(), titles.containsAll(List.of("Corner Market", "Blue Kiosk")));
		assertEquals("newLatLngBounds 37.94,23.65 37.98,23.73 100", mEngine.cameraMoves.get(mEngine.cameraMoves.size() - 1));
	}

	@Test
	public void theNearCustomersMapShowsTheCustomersAroundTheSalesman() throws Exception {
		replicateCustomers();

		CustomerListMapActivity activity = Robolectric.buildActivity(CustomerListMapActivity.class).setup().get();
		gr.mivilin.merchandize.fragments.CustomerListMapFragment map = fragment(activity,
				gr.mivilin.merchandize.fragments.CustomerListMapFragment.class);
		mEngine.ready(map);
		locate(map, fix(37.9800, 23.7300));
		TestSalesman.idleUntil(() -> mEngine.cameraMoves.size() > 0 && mEngine.markers.size() == 3);

		// the salesman's own marker, then the customers within the "near" distance of the list XML
		assertEquals("Me", mEngine.markers.get(0).getTitle());
		List<String> titles = mEngine.markerTitles();
		assertTrue(titles.toString(), titles.containsAll(List.of("Corner Market", "Green Grocery")));
		assertEquals("newLatLngBounds 37.98,23.73 38.02,23.74 50", mEngine.cameraMoves.get(mEngine.cameraMoves.size() - 1));
	}

	@Test
	public void theLocationTaskReturnsTheCurrentLocationToTheVisit() throws Exception {
		GeocodingService.add("Main Street 10, Athens", 37.9838, 23.7275);
		// the intent of the visit's location task (CustomerVisitActionsFragmentFinal)
		Intent intent = new Intent(MerchandiseApp.getAppContext(), MapTaskActivity.class)
				.putExtra("visitid", "1000001").putExtra("cusid", "1").putExtra("taskDescription", "Check in at the shop");
		MapTaskActivity task = Robolectric.buildActivity(MapTaskActivity.class, intent).setup().get();
		assertEquals("Check in at the shop", task.getTitle().toString());
		MapTaskActivity.MapTaskFragment map = fragment(task, MapTaskActivity.MapTaskFragment.class);
		mEngine.ready(map);

		locate(map, fix(37.9839, 23.7276));
		assertEquals("Me", mEngine.markers.get(0).getTitle());
		assertEquals("newLatLngZoom 37.98,23.73 16.0", mEngine.cameraMoves.get(mEngine.cameraMoves.size() - 1));
		TextView title = task.findViewById(R.id.info_title);
		TestSalesman.idleUntil(() -> title.getText().toString().equals("Main Street 10, Athens"));

		task.findViewById(R.id.location_map_task_done_btn).performClick();
		assertTrue(task.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
		Location location = shadowOf(task).getResultIntent().getParcelableExtra("location");
		assertEquals(37.9839, location.getLatitude(), 1e-9);
		assertEquals(23.7276, location.getLongitude(), 1e-9);
	}
}
