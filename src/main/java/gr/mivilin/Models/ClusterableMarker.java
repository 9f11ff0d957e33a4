/*
 * Map item for clustering that holds a fixed position plus a title, a subtitle and an optional
 * icon, with the standard red marker as the default icon.
 */
package gr.mivilin.Models;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusterableMarker implements ClusterItem {

    private LatLng mLatLng;
    private String mTitle;
    private String mSubtitle;
    private BitmapDescriptor mMarkerIcon;

    public ClusterableMarker(double latitude, double longitude, String title, String subTitle) {
        // The position is built once here and has no setter, so moving the marker takes a new
        // instance.
        mLatLng = new LatLng(latitude, longitude);
        mTitle = title;
        mSubtitle = subTitle;

    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    /**
     *
     * @return the marker's title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     *
     * @return snippet
     */
    public String getSubtitle() {
        return mSubtitle;
    }

    /**
     *
     * @return the marker's icon
     */
    public BitmapDescriptor getMarkerIcon() {
        // The default is created lazily and cached; calling setMarkerIcon(null) later makes the
        // next call produce a fresh red default.
        if (mMarkerIcon == null) {
            // sets the default android marker if none is set
            mMarkerIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        }
        return mMarkerIcon;
    }

    public void setMarkerIcon(BitmapDescriptor pMarkerIcon) {
        this.mMarkerIcon = pMarkerIcon;
    }
}
