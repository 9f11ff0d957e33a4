package gr.mivilin.merchandize;

import android.location.Location;

/**
 * A venue that the Foursquare explore call returned around the customer map's point: shown as a
 * marker of its section (food, drinks, coffee ...). Two venues with the same id are the same venue.
 */
public class FoursquareVenue {

	private String id;
	private String name;
	private String section;
	private String address;
	private Location location;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FoursquareVenue))
			return false;
		return id != null && id.equals(((FoursquareVenue) o).id);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
