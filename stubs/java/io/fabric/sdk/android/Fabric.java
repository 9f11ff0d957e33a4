/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry): starts the given
 * kits once each. Nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<?>, Kit> KITS = new LinkedHashMap<>();

    public static void with(Context context, Kit... kits) {
        synchronized (KITS) {
            for (Kit kit : kits) {
                if (!KITS.containsKey(kit.getClass())) {
                    KITS.put(kit.getClass(), kit);
                    kit.onStart(context.getApplicationContext());
                }
            }
        }
    }
}
