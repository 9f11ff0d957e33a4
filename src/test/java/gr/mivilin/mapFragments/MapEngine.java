package gr.mivilin.mapFragments;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the map engine of Google Play services, which a device loads at run time and which
 * Robolectric does not have (so getMapAsync never answers there). It hands the app's map fragment a
 * GoogleMap (onMapReady, as the engine does) and keeps what the app asks of the map: the markers it
 * adds and the camera moves it makes. Camera animations end at once.
 */
public final class MapEngine {

	/** The markers added to the map (title, snippet, position). */
	public final List<MarkerOptions> markers = new ArrayList<>();
	/** The camera moves, e.g. "newLatLngZoom 37.97,23.73 13.0" or "newLatLngBounds 37.90,23.70 38.00,23.80 100". */
	public final List<String> cameraMoves = new ArrayList<>();

	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private final GoogleMap mMap;
	private Object mCameraChangeListener;
	private Object mInfoWindowClickListener;
	private final List<zzt> mMarkers = new ArrayList<>();

	public MapEngine() {
		BitmapDescriptorFactory.zza(proxy(zze.class, (method, args) -> ObjectWrapper.wrap(method.getName())));
		CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (method, args) -> ObjectWrapper.wrap(new CameraMove(method.getName(), args))));
		mMap = new GoogleMap(proxy(IGoogleMapDelegate.class, this::mapCall));
	}

	/** The map is ready: what the engine does once the fragment's getMapAsync has asked for it. */
	public void ready(OnMapReadyCallback fragment) {
		fragment.onMapReady(mMap);
	}

	public GoogleMap getMap() {
		return mMap;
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
