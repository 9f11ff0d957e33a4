/*
 * Stand-in for com.lanlavio.mvp.Presenter (the lanlavio MVP library, not served by any registry): holds
 * the logic of one view. The view is reached only through posted UiActions, which run on the main thread
 * while a view is attached and wait in order until one is.
 */
package com.lanlavio.mvp;

import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Presenter<V extends UiElement> implements Serializable {
    private transient V mUi;
    private transient List<UiAction<V>> mPendingActions;

    public Presenter() {
    }

    /** The attached view; null while none is attached. */
    protected V getUi() {
        return mUi;
    }

    protected void post(final UiAction<V> action) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Mvp.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    post(action);
                }
            });
            return;
        }
        if (mUi != null) {
            action.act();
        } else {
            pendingActions().add(action);
        }
    }

    void attachUi(V ui) {
        mUi = ui;
        List<UiAction<V>> pending = pendingActions();
        while (mUi != null && !pending.isEmpty()) {
            pending.remove(0).act();
        }
    }

    void detachUi() {
        mUi = null;
    }

    private List<UiAction<V>> pendingActions() {
        if (mPendingActions == null) {
            mPendingActions = new ArrayList<>();
        }
        return mPendingActions;
    }

    /** Work on the view; the presenter runs it once a view is attached. */
    public abstract static class UiAction<U extends UiElement> {
        public UiAction() {
        }

        public abstract void act();
    }
}
