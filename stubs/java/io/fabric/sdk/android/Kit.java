/*
 * Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry): a service that
 * Fabric.with starts with the application context.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
