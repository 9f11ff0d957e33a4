/*
 * Shows the session's current customer on a map once the map is ready. The customer is placed
 * straight from its stored coordinate strings, or by geocoding its address when the coordinate
 * pair is incomplete. A geocoding listener shows a progress dialog, drops a marker for every
 * returned address and reports errors in a message dialog. mMap and mCurrentLocation are inherited
 * from the base map fragment. mGeocodingManager exists only after onMapReady has run, so geocoding
 * can start only after that call.
 */
package gr.mivilin.merchandize.fragments;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gr.mivilin.Geocoding.GeocodingManager;
import gr.mivilin.Models.ClusterableMarker;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.mapFragments.SiebenSupportMapFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.List;

public class SMMapFragmentFinal extends SiebenSupportMapFragment {

	private GeocodingManager mGeocodingManager; 	
	protected ProgressDialog pd;

	private ISessionParams mSessionParams = SessionParamsProvider.provide();

	/**
	 * Written by getByCoords with the last coordinate pair it parsed.
	 */
	double longitude = Double.MIN_VALUE;
	double latitude = Double.MIN_VALUE;

	public SMMapFragmentFinal() {

	}

	// Create MapFragmentView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView (inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Parses x as latitude and y as longitude, so coordsX must carry the latitude. A non-numeric
	 * string throws NumberFormatException. The marker gets empty text arguments.
	 */
	private void getByCoords(String x, String y) {
		latitude = Double.parseDouble(x);
		longitude = Double.parseDouble(y);
		addGeneralMarker(latitude, longitude, "","",null);
	}

	/**
	 * Only starts geocoding; the result arrives later through mGeocodingLisener. mGeocodingManager
	 * stays null until onMapReady builds it.
	 */
	private void getByAddress(String address) {
		mGeocodingManager.geocode(address);

	}

	// draw markers for the geocoded addresses (all of them, or only the first one)
	protected void drawMap(int zoom, List<Address> addresslist , Boolean all) {

		// With all false only the first address is drawn, so the list must then hold at least one
		// entry. The camera zoom comes from the fixed 13 in addMarker.
		if (all) {
			for(int i=0;i<addresslist.size();i++) {
				addMarker(addresslist.get(i));
			}
		} else {
			addMarker(addresslist.get(0));
		}

	}

	/**
	 * Each call moves the camera to its own address over 3000 ms. When several addresses are drawn
	 * in a row, the camera ends on the last one.
	 */
	private void addMarker(Address address) {
		
		addGeneralMarker(address.getLatitude(), address.getLongitude(), address.getAddressLine(0), "" , null);
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(), address.getLongitude()), 13), 3000,	null);

	}


	/**
	 * Any dialog already registered under the "dialog" tag is dismissed first, so message dialogs
	 * from this method do not stack.
	 */
	private void showDialog(String message) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		DialogFragment prev = (DialogFragment) fm.findFragmentByTag("dialog");
		if (prev != null) {
			prev.dismiss();
		}
		GeneralMessageDialogFragment newFragment = GeneralMessageDialogFragment.newInstance(3, message);
		newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	/**
	 * onStart creates pd, and both end callbacks dismiss it only if it exists and is still
	 * showing. An end callback with no preceding start therefore leaves pd alone.
	 */
	private GeocodingManager.GeocodingListener mGeocodingLisener = new GeocodingManager.GeocodingListener() {

		@Override
		public void onStart() {
			pd = ProgressDialog.show(getActivity(), 
					getActivity().getString(R.string.app_name), 
					getActivity().getString(R.string.MapGeocoding)
					);
		}

		@Override
		public void onFinishGeocoding(List<Address> addresses) {
			if (pd!=null && pd.isShowing() ) {
				pd.dismiss();
			}

			drawMap(13, addresses, true);
		}

		@Override
		public void onError(String errorMessage) {
			if (pd!=null && pd.isShowing() ) {
				pd.dismiss();
			}
			showDialog(errorMessage);
		}
	};

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);
		
		// initialize geoCoding
		mGeocodingManager = new GeocodingManager(5, getActivity().getApplicationContext(), mGeocodingLisener);

		// the map shows the current customer: its coordinates (x,y) if available,
		// else if only the address is available, that one will be used instead.

		Customer customer = mSessionParams.getCurrentCus();

		// Nothing can be placed when there is no customer, or when the coordinate pair is
		// incomplete and the address is also blank. Example: coordsX "38.0", coordsY "" and
		// address "" ends here with the toast only.
		if (customer == null || ( ( StringUtils.isBlank(customer.getCoordsX()) || StringUtils.isBlank(customer.getCoordsY()) ) && StringUtils.isBlank(customer.getAddress())) ) {
			Log.d("customer", "1");
			// if coordinates or address is missing, we cannot show anything. So inform the user...
			Toast.makeText(getActivity(), getActivity().getString(R.string.MapInvalidLongLatValues), Toast.LENGTH_SHORT).show();
		} else {
			// The address is geocoded whenever the coordinate pair is incomplete. Every literal
			// "null" substring is removed from the address before geocoding.
			if ((StringUtils.isBlank(customer.getCoordsX()) || StringUtils.isBlank(customer.getCoordsY())) && !customer.getAddress().equals("")) {
				// Reached when either coordinate is blank and the address is non-blank. Example:
				// "Main St 5 null" is geocoded as "Main St 5 ".
				Log.d("customer", "2");			
				getByAddress(customer.getAddress().replace("null",""));
			} else if (StringUtils.isNotBlank(customer.getCoordsX()) && StringUtils.isNotBlank(customer.getCoordsY())) {
				// Both coordinates are present, so no geocoding is needed. The marker is added and
				// the camera moves to the same point at zoom 13, parsing the strings a second
				// time.
				Log.d("customer", "3");		
				getByCoords(customer.getCoordsX(),customer.getCoordsY());
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(customer.getCoordsX()), Double.parseDouble(customer.getCoordsY())), 13), 3000,	null);
			}
		}
	}
	
	
	/**
	 * Called by the base class once mCurrentLocation is known. It adds the user's own marker, then
	 * leaves camera framing to animateCameraToBounds.
	 */
	@Override
	protected void onGetLocation() {
		addMyMarker(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),"", null);
		animateCameraToBounds();
	}

	@Override
	protected void generalMarkerClickListener(ClusterableMarker clusterableMarker) {
		
	}

	@Override
	protected void generalMarkerInfoWindowClickListener(ClusterableMarker clusterableMarker) {
		
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected boolean hasTarget() {
		return false;
	}

	@Override
	protected void myMarkerClickListener(Marker marker) {
		
	}

	@Override
	protected void myMarkerInfoWindowClickListener(Marker marker) {
		
	}

	@Override
	protected void onLocationChange(Location location) {
		
	}

	@Override
	protected void onTargetDoneButtonClick() {
		
	}


}
