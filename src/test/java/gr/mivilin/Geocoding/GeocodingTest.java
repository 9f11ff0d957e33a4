package gr.mivilin.Geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.mapFragments.MapEngine;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SMMapFragmentActivity;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.service.TestSalesman;
import gr.mivilin.session.SessionParamsProvider;

/**
 * Geocoding of an address: the customer's map of a customer without coordinates finds its address
 * through the geocoder and marks it; an address the geocoder does not know is told to the salesman.
 * (Reverse geocoding: MapsTest, the location task.)
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {

	private MapEngine mEngine;

	@Before
	public void setUp() throws Exception {
		TestSalesman.logIn();
		mEngine = MapEngine.install();
	}

	private SMMapFragmentActivity customerMap(String address) {
		Customer customer = new Customer();
		customer.setCusid("5");
		customer.setCustomerName("New Shop");
		customer.setCoordsX("");
		customer.setCoordsY("");
		customer.setAddress(address);
		SessionParamsProvider.provide().setCurrentCus(customer);
		SMMapFragmentActivity activity = Robolectric.buildActivity(SMMapFragmentActivity.class,
				new Intent(MerchandiseApp.getAppContext(), SMMapFragmentActivity.class)).setup().get();
		return activity;
	}

	@Test
	public void theAddressOfACustomerWithoutCoordinatesIsGeocodedAndMarked() throws Exception {
		customerMap("Main Street 10");
		TestSalesman.idleUntil(() -> !mEngine.markers.isEmpty());

		assertEquals("Main Street 10, Athens", mEngine.markers.get(0).getTitle());
		assertEquals(37.9838, mEngine.markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(23.7275, mEngine.markers.get(0).getPosition().longitude, 1e-9);
		assertTrue(mEngine.cameraMoves.contains("newLatLngZoom 37.98,23.73 13.0"));
	}

	@Test
	public void anAddressTheGeocoderDoesNotKnowIsToldToTheSalesman() throws Exception {
		SMMapFragmentActivity activity = customerMap("Nowhere Street 1");
		TestSalesman.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);

		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(activity.getString(R.string.LocationNotFound), dialog.getArguments().getString("message"));
		assertTrue(mEngine.markers.isEmpty());
	}
}
