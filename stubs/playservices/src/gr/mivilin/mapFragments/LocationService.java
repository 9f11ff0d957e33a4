/*
 * Stand-in for Google Play services' location service on the device (the fused location provider),
 * which Robolectric does not have: the service that the location library's GoogleApiClient
 * (LocationServices.API) binds in the Play services package by the action
 * com.google.android.location.internal.GoogleLocationManagerService.START. The bound service is the
 * service broker, which hands the client the location service; its last location is the device's
 * position as Robolectric holds it (the platform LocationManager's newer fix of GPS and network, none
 * when it has none), and each listener of requestLocationUpdates gets that fix at once and then each
 * new fix of those providers, until it is removed. MapEngine.install() installs it.
 */
package gr.mivilin.mapFragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.internal.location.zzad;
import com.google.android.gms.internal.location.zzaj;
import com.google.android.gms.internal.location.zzao;
import com.google.android.gms.internal.location.zzbf;
import com.google.android.gms.location.zzx;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class LocationService extends IGmsServiceBroker.Stub {

	private static final String ACTION = "com.google.android.location.internal.GoogleLocationManagerService.START";
	private static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final Binder mService = new Binder();
	/** The platform listener that passes the fixes on, of each listener of the app (its binder). */
	private final Map<IBinder, LocationListener> mListeners = new HashMap<>();

	private LocationService() {
		mService.attachInterface((IInterface) Proxy.newProxyInstance(zzao.class.getClassLoader(), new Class<?>[]{zzao.class},
				(self, method, args) -> serviceCall(method, args)), DESCRIPTOR);
	}

	/** Puts the location service in the Play services package: binding its action reaches it. */
	static void install() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(ACTION).setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "com.google.android.location.internal.GoogleLocationManagerService"),
				new LocationService());
	}

	/** The broker hands the location service to the client that bound it. */
	@Override
	public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
		callbacks.onPostInitComplete(ConnectionResult.SUCCESS, mService, null);
	}

	private Object serviceCall(Method method, Object[] args) throws Exception {
		if (method.getName().equals("asBinder"))
			return mService;
		if (method.getDeclaringClass() == Object.class)
			return method.invoke(this, args);
		if (method.getReturnType() == Location.class) // getLastLocation, for the app's package
			return lastLocation();
		if (args != null && args.length == 1 && args[0] instanceof zzbf)
			updates((zzbf) args[0]);
		return null;
	}

	/**
	 * The device's location manager, that of the running application: the client library keeps its
	 * binding to the first service it bound for the whole process, across Robolectric's applications.
	 */
	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's newer fix of GPS and network, or null. */
	private Location lastLocation() {
		Location last = null;
		for (String provider : PROVIDERS) {
			Location location = locationManager().getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
				last = location;
		}
		return last;
	}

	/** requestLocationUpdates (operation 1) and removeLocationUpdates (2) of a listener. */
	private void updates(zzbf request) throws Exception {
		int operation = (Integer) field(request, "zzcg");
		zzx listener = (zzx) field(request, "zzdm");
		if (listener != null && operation == 1 && !mListeners.containsKey(listener.asBinder())) {
			LocationListener platform = location -> {
				try {
					listener.onLocationChanged(location);
				} catch (RemoteException e) {
					throw new IllegalStateException(e);
				}
			};
			mListeners.put(listener.asBinder(), platform);
			for (String provider : PROVIDERS)
				locationManager().requestLocationUpdates(provider, 0, 0, platform, Looper.getMainLooper());
			Location last = lastLocation();
			if (last != null)
				listener.onLocationChanged(last);
		} else if (listener != null && operation == 2 && mListeners.containsKey(listener.asBinder())) {
			locationManager().removeUpdates(mListeners.remove(listener.asBinder()));
		}
		zzaj callback = (zzaj) field(request, "zzcj");
		if (callback != null)
			callback.zza(new zzad(Status.RESULT_SUCCESS));
	}

	private static Object field(zzbf request, String name) throws Exception {
		Field field = zzbf.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(request);
	}
}
