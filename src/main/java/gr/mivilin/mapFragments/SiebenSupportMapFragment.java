/*
 * Builds on the location-tracking map fragment to show one own-position marker and any number of
 * general markers grouped by a ClusterManager. It can also draw a target overlay with a Done
 * button above the map. The map arrives through getMapAsync. onMapReady then creates the cluster
 * manager and routes marker and info-window clicks either to the own-marker hooks or to the
 * cluster manager. Added positions feed a shared LatLngBounds.Builder, which animateCameraToBounds
 * uses to frame the markers before re-clustering. clearMap resets markers, data objects and bounds
 * together, and the marker-adding methods need onMapReady to have run first.
 */
package gr.mivilin.mapFragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import gr.mivilin.Clustering.SiebenClusterManager;
import gr.mivilin.Models.ClusterableMarker;
import gr.mivilin.locationlibrary.R;

import java.util.HashMap;

public abstract class SiebenSupportMapFragment extends LocationTrackingSupportMapFragment implements OnMapReadyCallback {

    private final static String TAG = SiebenSupportMapFragment.class.getCanonicalName();
    protected GoogleMap mMap; // Null until onMapReady is called.

    /**
     * Icon for the own marker; defaults to target_mylocation and can be swapped with
     * setMyMarkerDrawable before addMyMarker.
     */
    private int mMyMarkerResourceID;
    private Marker mMyMarker;

    private Object mMyMarkerDataObject;


    /**
     * While this is zero, getGeneralMarkerIcon builds a tinted icon per colour; a non-zero
     * resource would be used for every general marker instead.
     */
    private int mGeneralMarkerResourceID;
    private ClusterManager<ClusterableMarker> mClusterManager;
    /**
     * Maps each clustered marker to the caller's data object. Its emptiness also tells
     * getCameraBounds whether there is anything to frame.
     */
    private HashMap<ClusterableMarker, Object> mGeneralMarkers;
    /**
     * Collects every position passed to adjustCameraBounds; clearMap replaces it so cleared
     * markers stop affecting the bounds.
     */
    private LatLngBounds.Builder mCameraBoundsBuilder;
    protected boolean useTarget = false;
    /**
     * Null until the first camera change in target mode, and getPositionOfTarget returns it as is.
     */
    private Location mTargetLocation;

    /**
     * Target mode only, and it runs once. It animates toward the current location over 3000 ms,
     * stores where the camera was pointing as the target location, then unregisters itself so
     * later camera moves are not pulled back.
     */
    private GoogleMap.OnCameraChangeListener cameraListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            LatLng cameraTarget = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLng(cameraTarget), 3000, null);
            /**
             * On the first camera change, move to the current location and remember the target position.
             * TODO: Find a better way to order the camera position changes
             */
            mTargetLocation = new Location("SEE THE COMMENT TOMAS");
            mTargetLocation.setLatitude(cameraPosition.target.latitude);
            mTargetLocation.setLongitude(cameraPosition.target.longitude);
            mMap.setOnCameraChangeListener(null);
        }
    };

    /**
     * Tinted icons keyed by ARGB colour, so each colour's bitmap is built only once.
     */
    private SparseArray<BitmapDescriptor> markerDescriptor = new SparseArray<BitmapDescriptor>();
    private View.OnClickListener mTargetDoneButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onTargetDoneButtonClick();
        }
    };
    /**
     * Returning false lets the click continue to the default handling after the subclass hook
     * runs.
     */
    private ClusterManager.OnClusterItemClickListener<ClusterableMarker> mMarkerClick = new ClusterManager.OnClusterItemClickListener<ClusterableMarker>() {
        @Override
        public boolean onClusterItemClick(ClusterableMarker clusterableMarker) {
            generalMarkerClickListener(clusterableMarker);
            return false;
        }
    };
    private ClusterManager.OnClusterItemInfoWindowClickListener<ClusterableMarker> mInfoWindowClick = new ClusterManager.OnClusterItemInfoWindowClickListener<ClusterableMarker>() {
        @Override
        public void onClusterItemInfoWindowClick(ClusterableMarker clusterableMarker) {
            generalMarkerInfoWindowClickListener(clusterableMarker);
        }
    };
    private GoogleMap.OnMyLocationButtonClickListener myLocationButtonClick = new GoogleMap.OnMyLocationButtonClickListener() {
        @Override
        public boolean onMyLocationButtonClick() {
            return false;
        }
    };

    /**
     * Re-clusters for the new zoom whether the bounds animation finishes or is interrupted.
     */
    private GoogleMap.CancelableCallback mCancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            showClusterableMarkers();
        }

        @Override
        public void onCancel() {
            showClusterableMarkers();
        }
    };

    /**
     * Help variables
     */
    protected boolean refocus = true;

    /**
     * Target mode is decided here through hasTarget(), before any view exists, so onCreateView and
     * onMapReady see the same choice.
     */
    public SiebenSupportMapFragment() {
        super();
        mMyMarkerResourceID = R.drawable.target_mylocation;
        mGeneralMarkers = new HashMap<ClusterableMarker, Object>();
        mCameraBoundsBuilder = new LatLngBounds.Builder();
        useTarget = hasTarget();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hasActionBar()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (useTarget) {
            return addTargerAboveMap(rootView, inflater, container);
        } else {
            return rootView;
        }
    }

    /**
     * Stacks the map and the inflated target layout in one RelativeLayout, both filling the
     * parent. The target is added second so it draws over the map. The wrapper becomes the
     * fragment's root view.
     */
    private View addTargerAboveMap(View mapView, LayoutInflater inflater, ViewGroup container) {
        View target = inflater.inflate(R.layout.target_map_layout, container, false);
        RelativeLayout rl = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rl.addView(mapView, params);
        rl.addView(target, params);
        return rl;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (useTarget) {
            // The Done button exists only in the target layout, so the lookup is skipped when
            // useTarget is false.
            final Button done_btn = (Button) view.findViewById(R.id.location_map_task_done_btn);
            done_btn.setOnClickListener(mTargetDoneButtonListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(this);
    }

    protected void setMyMarkerDrawable(int resource) {
        mMyMarkerResourceID = resource;
    }

    protected void addMyMarker(Double lat, Double lng, String myLocationString, Object object) {
        // Needs mMap from onMapReady. The own marker is added straight to the map rather than to
        // the cluster manager, so it is never grouped, and its position always joins the camera
        // bounds whatever refocus is.
        mMyMarker = mMap.addMarker(getMyMarkerOptions(lat, lng, myLocationString));
        mMyMarkerDataObject = object;
        adjustCameraBounds(mMyMarker.getPosition());

    }

    /**
     * General markers go through the cluster manager, so they appear only after a re-cluster, such
     * as showClusterableMarkers. Their position joins the camera bounds only while refocus is
     * true. A null colour becomes red.
     */
    protected void addGeneralMarker(Double lat, Double lng, String title, String metadataString, Object dataObj, Integer markerColor) {
        ClusterableMarker temp = new ClusterableMarker(lat, lng, title, metadataString);
        temp.setMarkerIcon(getGeneralMarkerIcon(markerColor));
        mGeneralMarkers.put(temp, dataObj);
        mClusterManager.addItem(temp);
        if (refocus) {
            adjustCameraBounds(temp.getPosition());
        }
    }

    protected void addGeneralMarker(Double lat, Double lng, String title, String metadataString, Object dataObj) {
        addGeneralMarker(lat, lng, title, metadataString, dataObj, null);
    }

    abstract protected void onGetLocation();

    /**
     * @param location - The new location.
     */
    abstract protected void onLocationChange(Location location);

    /**
     * @param marker - The marker which was clicked.
     */
    abstract protected void myMarkerClickListener(Marker marker);

    /**
     * @param marker - The marker whose InfoWin was clicked.
     */
    abstract protected void myMarkerInfoWindowClickListener(Marker marker);

    /**
     * @param marker - The marker which was clicked.
     */
    abstract protected void generalMarkerClickListener(ClusterableMarker marker);

    /**
     * @param marker - The marker whose InfoWin was clicked.
     */
    abstract protected void generalMarkerInfoWindowClickListener(ClusterableMarker marker);

    /**
     * Whether this map has an action bar and wants to have an options menu
     */
    abstract protected boolean hasActionBar();

    /**
     * Whether to create a target above the map
     * TODO: Add a setter for this variable on the fly
     */
    abstract protected boolean hasTarget();

    protected Location getPositionOfTarget() {
        return mTargetLocation;
    }

    /**
     * Looks for the title view inside the target overlay. Without the overlay nothing is found, so
     * the method logs and returns.
     */
    protected void updateTargetInfo(String title) {
        View v = getView();
        TextView tv = (TextView) v.findViewById(R.id.info_title);
        if (tv == null) {
            Log.e(TAG, "Target was not enabled during instantiation");
            return;
        }
        tv.setText(title);
    }

    /**
     * The actions to perform after the user hits the "Done" button for the task at hand
     */
    abstract protected void onTargetDoneButtonClick();

    /**
     * Use this to refresh the cluster manager.
     */
    protected void showClusterableMarkers() {
        // Does nothing before onMapReady has created the cluster manager.
        if (mClusterManager != null) {
            mClusterManager.cluster();
        }
    }

    /**
     * This method clean the google maps for the markers, adjusted camera position and such.
     * Remember to re-add your data objects and call mClusterManager.cluster() afterwards.
     */
    protected void clearMap() {
        // The null checks let this run before the map is ready. The new bounds builder makes later
        // framing cover only markers added after the clear.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
        if (mMap != null) {
            mMap.clear();
        }
        mGeneralMarkers.clear();
        mMyMarker = null;
        mMyMarkerDataObject = null;
        mCameraBoundsBuilder = new LatLngBounds.Builder();
    }

    protected void animateCameraToBounds() {
        try {
            // With no markers there is nothing to frame. The bounds get 100 px padding and a 3000
            // ms animation; an IllegalStateException from the map is ignored and leaves the camera
            // where it is.
            if (!mGeneralMarkers.isEmpty() || mMyMarker != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getCameraBounds(), 100), 3000, mCancelableCallback);
            }
        } catch (IllegalStateException ex) {}
    }

    private MarkerOptions getMyMarkerOptions(Double lat, Double lng, String metadata) {
        MarkerOptions markerOptions = new MarkerOptions();
        // The anchor places the point 0.438 across and 0.5 down the icon on the coordinate,
        // instead of the default bottom centre.
        markerOptions.position(new LatLng(lat, lng))
                .title("Me")
                .snippet(metadata)
                .anchor(0.438f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(mMyMarkerResourceID));
        return markerOptions;
    }

    private BitmapDescriptor getGeneralMarkerIcon(Integer markerColor) {
        if (markerColor == null)
            markerColor = Color.RED;
        // With no general resource set, the white place icon is recoloured and cached per colour.
        // For example, a null colour becomes Color.RED, and a second red marker reuses the cached
        // descriptor.
        if (mGeneralMarkerResourceID == 0) {
            if (markerDescriptor.indexOfKey(markerColor) >= 0)
                return markerDescriptor.get(markerColor);
            // Get the Tinted White Icon
            Drawable myIcon = mActivityContext.getResources().getDrawable(R.drawable.ic_place_white);
            //Specify 0,0 as the upper left corner, and the width and height of the image as the lower right corner.
            myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
            final Bitmap bmp = Bitmap.createBitmap(
                    myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            myIcon.draw(c);
            int h = bmp.getHeight();
            int w = bmp.getWidth();

            for(int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int pixel = bmp.getPixel(j, i);
                    // Opaque white pixels take the marker colour exactly. Any other visible pixel
                    // keeps its own alpha with the marker's RGB, so soft edges stay soft: with
                    // red, 0x80FFFFFF becomes 0x80FF0000. Fully transparent pixels are left
                    // untouched.
                    if (pixel == 0xFFFFFFFF) { // White Pixels
                        bmp.setPixel(j, i, markerColor);
                    } else if (Color.alpha(pixel) > 0) {
                        bmp.setPixel(j, i, Color.argb(Color.alpha(pixel), Color.red(markerColor), Color.green(markerColor), Color.blue(markerColor)));
                    }

                }
            }
            BitmapDescriptor temp = BitmapDescriptorFactory.fromBitmap(bmp);
            markerDescriptor.put(markerColor, temp);
            return temp;
        } else
            return BitmapDescriptorFactory.fromResource(mGeneralMarkerResourceID);
    }

    private void adjustCameraBounds(LatLng latlng) {
        mCameraBoundsBuilder.include(latlng);
    }

    /**
     * Use this method to get the bounds of the all the Lat Lng coordinates between the markers
     */
    protected LatLngBounds getCameraBounds() {
        // TODO before returning bounds, check if you need to adjust
        if (mGeneralMarkers.isEmpty() && mMyMarker == null) {
            // With no markers, the bounds span the whole globe. The east edge is the double just
            // below 180 because LatLng wraps 180 to -180, which would collapse the span.
            return new LatLngBounds(new LatLng(-90d, -180d), new LatLng(90d, Math.nextAfter(180d, 0d)));
        }
        return mCameraBoundsBuilder.build();
    }

    protected Object getDataObjectAssociatedWithMarker(ClusterableMarker marker) {
        // Returns null for a marker that was never added or was dropped by clearMap.
        return mGeneralMarkers.get(marker);
    }

    protected Object getMyMarkerDataObject() {
        return mMyMarkerDataObject;
    }

    /* GOOGLE PLAY INITIALIZATION METHODS */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        /**
         * Only set up the map once.
         */
        if (mMap != null) {
            // Later calls keep the existing map and cluster manager instead of building new ones.
            return;
        }
        mMap = googleMap;
        mClusterManager = new ClusterManager<ClusterableMarker>(mActivityContext.getApplicationContext(), mMap);
        mClusterManager.setOnClusterItemClickListener(mMarkerClick);
        mClusterManager.setOnClusterItemInfoWindowClickListener(mInfoWindowClick);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The own marker is outside the cluster manager, so it is checked first; returning
                // false keeps the map's default of showing its info window. Every other marker is
                // left to the cluster manager.
                if (marker.equals(mMyMarker)) {
                    myMarkerClickListener(marker);
                    return false;
                }
                return mClusterManager.onMarkerClick(marker);
            }
        });
        // In target mode the one-shot cameraListener takes this slot instead of the cluster
        // manager. Once it removes itself, camera moves no longer re-cluster on their own, and
        // showClusterableMarkers does it instead.
        if (useTarget) {
            mMap.setOnCameraChangeListener(cameraListener);
        } else {
            mMap.setOnCameraChangeListener(mClusterManager);
        }

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.equals(mMyMarker)) {
                    myMarkerInfoWindowClickListener(marker);
                    return;
                }
                mClusterManager.onInfoWindowClick(marker);
            }
        });
        // SiebenClusterManager draws the items and clusters on this map.
        mClusterManager.setRenderer(new SiebenClusterManager(mActivityContext.getApplicationContext(), mMap, mClusterManager));
    }
}
