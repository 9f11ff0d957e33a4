/*
 * Stand-in for pl.tajchert.nammu.Nammu (Nammu runtime-permission library, not served by any registry):
 * checks and requests runtime permissions over ActivityCompat/ContextCompat and hands each request's
 * result to its PermissionCallback.
 */
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Nammu {
    private static Context sContext;
    private static final Map<Integer, PermissionCallback> sPendingRequests = new HashMap<>();
    private static int sLastRequestCode = 0x4E00;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermission(activity, permissions)) {
            if (callback != null) {
                callback.permissionGranted();
            }
            return;
        }
        int requestCode;
        synchronized (sPendingRequests) {
            // request codes must fit the lower 16 bits for FragmentActivity
            sLastRequestCode = (sLastRequestCode + 1) & 0xFFFF;
            requestCode = sLastRequestCode;
            sPendingRequests.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * To be called from the activity's onRequestPermissionsResult; answers the request with the same code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (sPendingRequests) {
            callback = sPendingRequests.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        if (allGranted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }

    /**
     * The permissions the manifest asks for that are granted now.
     */
    public static ArrayList<String> getGrantedPermissions() {
        ArrayList<String> granted = new ArrayList<>();
        if (sContext == null) {
            return granted;
        }
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(sContext, permission) == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return granted;
    }
}
