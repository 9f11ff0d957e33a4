/*
 * Stand-in for io.github.pau1adam.currentactivitysample.CurrentActivity (a sample library, not served by
 * any registry): tracks the resumed activity of the application through its activity lifecycle callbacks.
 */
package io.github.pau1adam.currentactivitysample;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class CurrentActivity {
    private static WeakReference<Activity> sCurrent = new WeakReference<>(null);
    private static Application sApplication;

    private CurrentActivity() {
    }

    public static synchronized void init(Application application) {
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                set(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                clear(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                clear(activity);
            }
        });
    }

    /** The resumed activity, or null while none is. */
    public static synchronized Activity get() {
        return sCurrent.get();
    }

    private static synchronized void set(Activity activity) {
        sCurrent = new WeakReference<>(activity);
    }

    private static synchronized void clear(Activity activity) {
        if (sCurrent.get() == activity) {
            sCurrent = new WeakReference<>(null);
        }
    }
}
