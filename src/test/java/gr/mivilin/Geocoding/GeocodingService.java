package gr.mivilin.Geocoding;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the geocoding service a device reaches through android.location.Geocoder (a network
 * service Robolectric does not have): it knows the addresses a test gives it. An address is found by
 * the start of its first line; coordinates find the addresses within about a kilometre.
 */
@Implements(Geocoder.class)
public class GeocodingService {

	private static final List<Address> sAddresses = new ArrayList<>();

	/** An address the service knows: its first line and its position. */
	public static void add(String line, double latitude, double longitude) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		sAddresses.add(address);
	}

	@Resetter
	public static void reset() {
		sAddresses.clear();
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
