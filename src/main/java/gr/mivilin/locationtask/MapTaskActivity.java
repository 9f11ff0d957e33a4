package gr.mivilin.locationtask;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.Marker;

import gr.mivilin.Models.ClusterableMarker;
import gr.mivilin.actionbarlibrary.core.CheckIfCrashedActivity;
import gr.mivilin.mapFragments.SiebenSupportMapFragment;
import gr.mivilin.merchandize.R;

/**
 * Location task of a visit on a map (request 26 of the visit actions). A target is laid over the
 * map; Done returns RESULT_OK with the target position as Parcelable extra "location", which the
 * visit actions store in tblGPSPosition. Extras: visitid, cusid, taskDescription and the host's.
 */
public class MapTaskActivity extends CheckIfCrashedActivity {

	public static final String LOCATION_KEY_RESULT = "location";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_map_activity);

		if (getIntent().getExtras() != null) {
			setTitle(getIntent().getExtras().getString("taskDescription"));
		}

		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.MapContainer, new MapTaskFragment());
			transaction.commit();
		}
	}

	/**
	 * Ends the task with the picked position; without a position the screen stays open.
	 */
	private void returnLocation(Location location) {
		if (location == null) {
			return;
		}
		Intent data = new Intent();
		data.putExtra(LOCATION_KEY_RESULT, location);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * The map with the target: the position under the target is the answer, or the last fix
	 * while the camera has not moved yet.
	 */
	public static class MapTaskFragment extends SiebenSupportMapFragment {

		@Override
		protected void onGetLocation() {
			if (getActivity() != null) {
				updateTargetInfo(getActivity().getIntent().getStringExtra("taskDescription"));
			}
		}

		@Override
		protected void onLocationChange(Location location) {
			mCurrentLocation = location;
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

		@Override
		protected boolean hasActionBar() {
			return false;
		}

		@Override
		protected boolean hasTarget() {
			return true;
		}

		@Override
		protected void onTargetDoneButtonClick() {
			Location location = getPositionOfTarget() != null ? getPositionOfTarget() : mCurrentLocation;
			((MapTaskActivity) getActivity()).returnLocation(location);
		}
	}
}
