package gr.mivilin.locationtask;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gr.mivilin.Geocoding.ReverseGeocodingManager;
import gr.mivilin.Models.ClusterableMarker;
import gr.mivilin.actionbarlibrary.core.CheckIfCrashedActivity;
import gr.mivilin.mapFragments.SiebenSupportMapFragment;
import gr.mivilin.merchandize.R;

import java.util.List;

/**
 * The location task of a visit: a map with a target over the salesman's current position and the
 * address found for it. "Done" returns that position to the visit as the "location" extra
 * (RESULT_OK); Back returns nothing. The task's description (extra "taskDescription") is the title.
 */
public class MapTaskActivity extends CheckIfCrashedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_map_activity);
		setTitle(getIntent().getStringExtra("taskDescription"));

		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.MapContainer, new MapTaskFragment());
			transaction.commit();
		}
	}

	private void returnLocation(Location location) {
		Intent data = new Intent();
		data.putExtra("location", location);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The map of the task: the current position as "my" marker under the target, its address in
	 * the target's title.
	 */
	public static class MapTaskFragment extends SiebenSupportMapFragment {

		private ReverseGeocodingManager.ReverseGeocodingListener mReverseGeocodingListener = new ReverseGeocodingManager.ReverseGeocodingListener() {

			@Override
			public void onStart() {
				updateTargetInfo(getString(R.string.MapGeocoding));
			}

			@Override
			public void onFinishReverseGeocoding(List<Address> results) {
				updateTargetInfo(results.get(0).getAddressLine(0));
			}

			@Override
			public void onError(String errorMsg) {
				updateTargetInfo(errorMsg);
			}
		};

		@Override
		protected void onGetLocation() {
			addMyMarker(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), "", null);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 16));
			new ReverseGeocodingManager(1, getActivity().getApplicationContext(), mReverseGeocodingListener).reverseGeocode(mCurrentLocation);
		}

		@Override
		protected void onLocationChange(Location location) {
			if (location != null)
				mCurrentLocation = location;
		}

		@Override
		protected void onTargetDoneButtonClick() {
			if (mCurrentLocation == null) {
				Toast.makeText(getActivity(), gr.mivilin.locationlibrary.R.string.LocationNotFound, Toast.LENGTH_SHORT).show();
				return;
			}
			((MapTaskActivity) getActivity()).returnLocation(mCurrentLocation);
		}

		@Override
		protected boolean hasActionBar() {
			return false;
		}

		@Override
		protected boolean hasTarget() {
			return true;
		}

		@Override
		protected void myMarkerClickListener(Marker marker) {
		}

		@Override
		protected void myMarkerInfoWindowClickListener(Marker marker) {
		}

		@Override
		protected void generalMarkerClickListener(ClusterableMarker marker) {
		}

		@Override
		protected void generalMarkerInfoWindowClickListener(ClusterableMarker marker) {
		}
	}
}
