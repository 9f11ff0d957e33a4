/*
 * Renders each single ClusterableMarker on the map, filling the marker's title, snippet and icon
 * from the item.
 */
package gr.mivilin.Clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import gr.mivilin.Models.ClusterableMarker;

public class SiebenClusterManager extends DefaultClusterRenderer<ClusterableMarker> {
    public SiebenClusterManager(Context context, GoogleMap map, ClusterManager<ClusterableMarker> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterableMarker item, MarkerOptions markerOptions) {
        // The superclass runs first, so the values set below override any defaults it placed on
        // the options; getMarkerIcon never returns null because it falls back to a red pin.
        super.onBeforeClusterItemRendered(item, markerOptions);

        markerOptions.title(item.getTitle())
                .snippet(item.getSubtitle())
                .icon(item.getMarkerIcon());
    }
}
