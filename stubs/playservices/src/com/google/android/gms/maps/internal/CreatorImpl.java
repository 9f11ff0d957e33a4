/*
 * Stand-in for the map engine's entry point in the Google Play services package: the maps library loads
 * this class by name from that package's context (MapsInitializer, SupportMapFragment) and asks it for
 * the camera updates, the marker icons and each map fragment's delegate. It hands out those of the
 * installed gr.mivilin.mapFragments.MapEngine.
 */
package com.google.android.gms.maps.internal;

import android.os.Binder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;

import gr.mivilin.mapFragments.MapEngine;

public class CreatorImpl extends Binder implements zze {

	public CreatorImpl() {
		attachInterface(this, "com.google.android.gms.maps.internal.ICreator");
	}

	@Override
	public Binder asBinder() {
		return this;
	}

	@Override
	public void zza(IObjectWrapper resources, int version) {
	}

	@Override
	public IMapFragmentDelegate zzc(IObjectWrapper activity) {
		return MapEngine.get().fragmentDelegate();
	}

	@Override
	public ICameraUpdateFactoryDelegate zze() {
		return MapEngine.cameraUpdateFactory();
	}

	@Override
	public com.google.android.gms.internal.maps.zze zzf() {
		return MapEngine.bitmapDescriptorFactory();
	}

	/** Map views and street views: the app has none. */
	@Override
	public IMapViewDelegate zza(IObjectWrapper context, GoogleMapOptions options) {
		return null;
	}

	@Override
	public IStreetViewPanoramaViewDelegate zza(IObjectWrapper context, StreetViewPanoramaOptions options) {
		return null;
	}

	@Override
	public IStreetViewPanoramaFragmentDelegate zzd(IObjectWrapper activity) {
		return null;
	}
}
