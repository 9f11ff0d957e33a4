/*
 * Stand-in for Google Play services on the device, as far as the maps go, which Robolectric does not
 * have: the Play services package (its version and signature, which the availability checks of the app
 * and of the maps library ask for) and the map engine that the maps library loads from that package at
 * run time (com.google.android.gms.maps.internal.CreatorImpl, beside this file). install() puts both on
 * the device; each map fragment's getMapAsync is then answered with a GoogleMap, as on a device. The
 * engine keeps what the app asks of the map: the markers it adds and the camera moves it makes. Camera
 * animations end at once. install() also puts the package's location service on the device
 * (LocationService, beside this file).
 */
package gr.mivilin.mapFragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MapEngine {

	/** The markers added to the map (title, snippet, position). */
	public final List<MarkerOptions> markers = new ArrayList<>();
	/** The camera moves, e.g. "newLatLngZoom 37.97,23.73 13.0" or "newLatLngBounds 37.90,23.70 38.00,23.80 100". */
	public final List<String> cameraMoves = new ArrayList<>();

	private static MapEngine sEngine;

	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private final IGoogleMapDelegate mMap = proxy(IGoogleMapDelegate.class, this::mapCall);
	private Object mCameraChangeListener;
	private Object mInfoWindowClickListener;
	private final List<zzt> mMarkers = new ArrayList<>();

	/**
	 * Installs Google Play services on the device: its package, of a version that the maps library takes
	 * (13400000 at least), and the Play Store that the availability check asks for beside it, both with
	 * Google's signature as the library knows it; its location service; and a new map engine.
	 */
	public static MapEngine install() throws Exception {
		Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
		certificates.setAccessible(true);
		Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
		bytes.setAccessible(true);
		Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.versionCode = 17785000;
			info.signatures = new Signature[]{google};
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.enabled = true;
			packages.installPackage(info);
		}
		// the Play services version of the app's manifest meta-data, as a device reads it (Robolectric
		// reads the resource reference as text)
		ApplicationInfo app = packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
		if (app.metaData == null)
			app.metaData = new Bundle();
		app.metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
		LocationService.install();
		sEngine = new MapEngine();
		return sEngine;
	}

	/** The engine of the installed Play services. */
	public static MapEngine get() {
		return sEngine;
	}

	/** The map fragment's delegate: its view, and its map once getMapAsync asks for it. */
	public IMapFragmentDelegate fragmentDelegate() {
		return proxy(IMapFragmentDelegate.class, (method, args) -> {
			switch (method.getName()) {
				case "onCreateView":
					return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext()));
				case "getMapAsync":
					// the map is ready on the main thread, after the call, as on a device
					zzap callback = (zzap) args[0];
					new Handler(Looper.getMainLooper()).post(() -> invoke(zzap.class, "zza", callback, mMap));
					return null;
				case "getMap":
					return mMap;
				case "isReady":
					return true;
				default:
					return defaultValue(method);
			}
		});
	}

	/** The engine's camera updates: each a move that the map describes and makes. */
	public static ICameraUpdateFactoryDelegate cameraUpdateFactory() {
		return proxy(ICameraUpdateFactoryDelegate.class, (method, args) -> ObjectWrapper.wrap(new CameraMove(method.getName(), args)));
	}

	/** The engine's marker icons, known by the name of the call that made them. */
	public static zze bitmapDescriptorFactory() {
		return proxy(zze.class, (method, args) -> ObjectWrapper.wrap(method.getName()));
	}

	/** The titles of the markers, in the order added. */
	public List<String> markerTitles() {
		List<String> titles = new ArrayList<>();
		for (MarkerOptions marker : markers)
			titles.add(marker.getTitle());
		return titles;
	}

	private Object mapCall(Method method, Object[] args) throws Exception {
		switch (method.getName()) {
			case "addMarker":
				MarkerOptions options = (MarkerOptions) args[0];
				markers.add(options);
				zzt marker = marker(options);
				mMarkers.add(marker);
				return marker;
			case "moveCamera":
			case "animateCamera":
			case "animateCameraWithCallback":
			case "animateCameraWithDurationAndCallback":
				CameraMove move = (CameraMove) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
				cameraMoves.add(move.mText);
				if (move.mTarget != null)
					mCamera = new CameraPosition(move.mTarget, move.mZoom != null ? move.mZoom : mCamera.zoom, 0, 0);
				final Object callback = args.length > 1 ? args[args.length - 1] : null;
				final CameraPosition camera = mCamera;
				// the move ends on the main thread, as on a device: the animation's callback, then
				// the camera change listener
				new Handler(Looper.getMainLooper()).post(() -> {
					if (callback != null)
						invoke(com.google.android.gms.maps.internal.zzc.class, "onFinish", callback);
					if (mCameraChangeListener != null)
						invoke(com.google.android.gms.maps.internal.zzl.class, "onCameraChange", mCameraChangeListener, camera);
				});
				return null;
			case "setOnCameraChangeListener":
				mCameraChangeListener = args[0];
				return null;
			case "setOnInfoWindowClickListener":
				mInfoWindowClickListener = args[0];
				return null;
			case "getCameraPosition":
				return mCamera;
			case "getProjection":
				return proxy(IProjectionDelegate.class, this::projectionCall);
			default:
				return defaultValue(method);
		}
	}

	/** The salesman taps the info window of the marker with the title. */
	public void clickInfoWindow(String title) {
		invoke(com.google.android.gms.maps.internal.zzab.class, "zze", mInfoWindowClickListener, mMarkers.get(markerTitles().indexOf(title)));
	}

	private static void invoke(Class<?> type, String name, Object target, Object... args) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.invoke(target, args);
					return;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalStateException("no " + name);
	}

	/** A camera update the app made: how it is described and where it puts the camera. */
	private static final class CameraMove {
		final String mText;
		LatLng mTarget;
		Float mZoom;

		CameraMove(String name, Object[] args) {
			mText = describe(name, args);
			if (args != null && args.length > 0 && args[0] instanceof LatLng)
				mTarget = (LatLng) args[0];
			if (args != null && args.length > 0 && args[0] instanceof LatLngBounds)
				mTarget = ((LatLngBounds) args[0]).getCenter();
			if (name.equals("newLatLngZoom"))
				mZoom = (Float) args[1];
		}
	}

	private Object projectionCall(Method method, Object[] args) {
		switch (method.getName()) {
			case "toScreenLocation":
				LatLng position = (LatLng) args[0];
				return ObjectWrapper.wrap(new Point((int) (position.longitude * 1000), (int) (-position.latitude * 1000)));
			case "fromScreenLocation":
				Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
				return new LatLng(-point.y / 1000.0, point.x / 1000.0);
			case "getVisibleRegion":
				LatLng sw = new LatLng(-85, -179), ne = new LatLng(85, 179);
				return new VisibleRegion(new LatLng(-85, -179), new LatLng(-85, 179), new LatLng(85, -179), new LatLng(85, 179),
						new LatLngBounds(sw, ne));
			default:
				return defaultValue(method);
		}
	}

	private zzt marker(MarkerOptions options) {
		final int id = markers.size();
		return proxy(zzt.class, (method, args) -> {
			switch (method.getName()) {
				case "getId":
					return "m" + id;
				case "getPosition":
					return options.getPosition();
				case "getTitle":
					return options.getTitle();
				case "getSnippet":
					return options.getSnippet();
				case "zzj":
					return args == null ? id : (Object) (args[0] != null && args[0].toString().equals("marker " + id));
				case "toString":
					return "marker " + id;
				default:
					return defaultValue(method);
			}
		});
	}

	private static String describe(String name, Object[] args) {
		StringBuilder text = new StringBuilder(name);
		if (args != null) {
			for (Object arg : args) {
				text.append(' ');
				if (arg instanceof LatLng) {
					text.append(latLng((LatLng) arg));
				} else if (arg instanceof LatLngBounds) {
					text.append(latLng(((LatLngBounds) arg).southwest)).append(' ').append(latLng(((LatLngBounds) arg).northeast));
				} else {
					text.append(arg);
				}
			}
		}
		return text.toString();
	}

	private static String latLng(LatLng position) {
		return String.format(Locale.ROOT, "%.2f,%.2f", position.latitude, position.longitude);
	}

	private interface Call {
		Object answer(Method method, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Call call) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
			if (method.getName().equals("asBinder"))
				return null;
			if (method.getName().equals("hashCode") && method.getParameterCount() == 0)
				return System.identityHashCode(self);
			if (method.getName().equals("equals") && method.getParameterCount() == 1)
				return self == args[0];
			return call.answer(method, args);
		});
	}

	private static Object defaultValue(Method method) {
		Class<?> type = method.getReturnType();
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		if (type == long.class)
			return 0L;
		if (type == double.class)
			return 0d;
		if (type == String.class && method.getName().equals("toString"))
			return "map";
		return null;
	}
}
