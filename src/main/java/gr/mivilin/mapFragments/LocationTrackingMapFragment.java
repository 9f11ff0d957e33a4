/*
 * Plain map fragment that adds no behaviour of its own.
 */
package gr.mivilin.mapFragments;

import com.google.android.gms.maps.MapFragment;

public class LocationTrackingMapFragment extends MapFragment {}
