/*
 * Shows the forced-init dialog and relays the user's choice to a callback. The dialog posts sticky
 * events on the default EventBus; this class subscribes only while a non-null callback is set,
 * removes each event it receives and calls the matching callback method.
 */
package gr.mivilin.usecase.sync.ui.forceInit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForcedInitDialogDelegation implements ForcedInitView {

    private EventBus        mEventBus        = EventBus.getDefault();
    private FragmentManager mFragmentManager = null;

    private ForcedInitViewCallback mCallback = sNullCallback;

    public ForcedInitDialogDelegation(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public void show() {
        // A dialog already shown under the same tag is removed in the same transaction, so only
        // one stays on screen.
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        Fragment previous = mFragmentManager.findFragmentByTag(ForcedInitDialogImp.TAG);
        if (previous != null) {
            ft.remove(previous);
        }

        ft.addToBackStack(null);
        ForcedInitDialogImp.newInstance().show(ft, ForcedInitDialogImp.TAG);
        // Runs the pending transaction now, so the dialog is attached when show returns.
        mFragmentManager.executePendingTransactions();
    }

    @Override
    public void setForcedInitViewCallback(ForcedInitViewCallback forcedInitViewCallback) {
        // A null callback becomes the no-op one, so the event handlers never need a null check.
        mCallback = forcedInitViewCallback != null ? forcedInitViewCallback : sNullCallback;
        // Registers on the default bus once a real callback is set. Sticky events that were already
        // posted are delivered right away.
        if (forcedInitViewCallback != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        } else if (forcedInitViewCallback == null && mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onUploadOnly(OnForceInitUploadOnlyEvent e) {
        // Removing the sticky event first keeps it from being delivered again on a later
        // registration.
        mEventBus.removeStickyEvent(e);
        mCallback.onUploadOnlySelected();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void oUploadAndThenInit(OnForceInitUploadAndThenInitEvent e) {
        mEventBus.removeStickyEvent(e);
        mCallback.onUploadAndThenInitSelected();
    }
}
