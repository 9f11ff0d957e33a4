/*
 * Stand-in for com.lanlavio.mvp.Mvp (the lanlavio MVP library, not served by any registry): installed once
 * by the application; gives presenters the main thread to act on their UI and keeps the presenters of
 * dialogs across a configuration change.
 */
package com.lanlavio.mvp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class Mvp {
    private static Handler sMainHandler;
    private static final Map<String, Presenter<?>> KEPT_PRESENTERS = new HashMap<>();

    private Mvp() {
    }

    public static synchronized void install(Application application) {
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    static synchronized void keepPresenter(String key, Presenter<?> presenter) {
        KEPT_PRESENTERS.put(key, presenter);
    }

    static synchronized Presenter<?> takePresenter(String key) {
        return KEPT_PRESENTERS.remove(key);
    }
}
