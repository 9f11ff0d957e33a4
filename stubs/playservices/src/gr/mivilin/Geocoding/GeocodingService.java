/*
 * Stand-in for the geocoding service that a device reaches through android.location.Geocoder (a network
 * service of Google Play services, which Robolectric does not have), a shadow of Geocoder that every run
 * has (src/test/resources/robolectric.properties). It knows the addresses of the stand-in company's
 * customers (stubs/server/sql/data.sql). An address is found by the start of its first line; coordinates
 * find the addresses within about a kilometre.
 */
package gr.mivilin.Geocoding;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocodingService {

	private static final List<Address> sAddresses = new ArrayList<>();

	static {
		add("Main Street 10, Athens", 37.9838, 23.7275);
		add("Harbour Road 5, Piraeus", 37.9420, 23.6465);
		add("Hill Avenue 22, Athens", 38.0150, 23.7400);
		add("Long Road 1, Patras", 38.2466, 21.7346);
	}

	/** An address the service knows: its first line and its position. */
	private static void add(String line, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		sAddresses.add(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Address address : sAddresses) {
			if (found.size() < maxResults && address.getAddressLine(0).toLowerCase(Locale.ROOT).startsWith(locationName.trim().toLowerCase(Locale.ROOT)))
				found.add(address);
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Address address : sAddresses) {
			if (found.size() < maxResults && Math.abs(address.getLatitude() - latitude) < 0.01 && Math.abs(address.getLongitude() - longitude) < 0.01)
				found.add(address);
		}
		return found;
	}
}
