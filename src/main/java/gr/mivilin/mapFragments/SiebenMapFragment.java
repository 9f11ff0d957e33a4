/*
 * Empty subclass of the location-tracking map fragment.
 */
package gr.mivilin.mapFragments;

public class SiebenMapFragment extends LocationTrackingMapFragment {}
