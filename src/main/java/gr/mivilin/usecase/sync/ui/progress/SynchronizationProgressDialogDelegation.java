/*
 * Keeps the latest step name and progress and forwards them to the progress dialog fragment
 * registered under SynchronizationProgressDialogImp.TAG, creating and showing that dialog first
 * when it is not visible. Each setter stores its values in the fields before calling display(), so
 * a newly created dialog receives them as arguments. The values are then pushed to whatever
 * getFragmentDelegation() returns, which is the no-op sNullView when no fragment is attached.
 * hide() clears the step and target and forwards hide to the fragment.
 */
package gr.mivilin.usecase.sync.ui.progress;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SynchronizationProgressDialogDelegation implements SynchronizationProgressView {
    private FragmentManager mFragmentManager;
    private String mSyncStep = "";
    private long mCurrentProgress = 0;
    private long mTargetProgress = 0;


    public SynchronizationProgressDialogDelegation(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public void hide() {
        mSyncStep = "";
        mTargetProgress = 0;

        SynchronizationProgressView delegation = getFragmentDelegation();
        delegation.hide();
    }

    @Override
    public void setStepName(String syncStep) {
        // A new step always starts at 0 of 0; the dialog shows a target of 0 with empty percentage
        // text until setProgress supplies real numbers.
        mCurrentProgress = 0;
        mTargetProgress = 0;

        mSyncStep = syncStep;

        boolean isVisible = isVisible();

        if (!isVisible) {
            display();
        }

        // display() has run its transaction already, so this lookup finds the newly shown
        // fragment.
        SynchronizationProgressView delegation = getFragmentDelegation();
        delegation.setStepName(mSyncStep);
        delegation.setProgress(mCurrentProgress, mTargetProgress);
    }

    @Override
    public void setProgress(long current, long target) {

        mCurrentProgress = current;
        mTargetProgress = target;

        // The dialog is recreated only when no visible fragment with the tag exists; otherwise the
        // existing one is updated in place.
        boolean isVisible = isVisible();

        if (!isVisible) {
            display();
        }

        SynchronizationProgressView delegation = getFragmentDelegation();
        delegation.setProgress(mCurrentProgress, mTargetProgress);
    }


    /**
     * Any older fragment with the same tag is removed in the same transaction that shows the new
     * one, so at most one dialog with this tag is left by it. executePendingTransactions runs the
     * transaction immediately, which the callers need because they look the fragment up right
     * after this returns.
     */
    private void display() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment prev = mFragmentManager.findFragmentByTag(SynchronizationProgressDialogImp.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        final DialogFragment fragment = SynchronizationProgressDialogImp.newInstance(
                mSyncStep, mCurrentProgress, mTargetProgress);
        fragment.show(ft, SynchronizationProgressDialogImp.TAG);
        mFragmentManager.executePendingTransactions();
    }

    private boolean isVisible() {
        Fragment fragment = mFragmentManager.findFragmentByTag(SynchronizationProgressDialogImp.TAG);
        // Visible here means the fragment is attached under the tag and its user-visible hint is
        // set.
        return fragment != null && fragment.getUserVisibleHint();
    }

    @NonNull
    private SynchronizationProgressView getFragmentDelegation() {
        Fragment fragment = mFragmentManager.findFragmentByTag(SynchronizationProgressDialogImp.TAG);
        // The cast assumes whatever is registered under the tag implements
        // SynchronizationProgressView; the sNullView fallback lets callers skip null checks.
        return fragment != null ? (SynchronizationProgressView) fragment : SynchronizationProgressView.sNullView;
    }

}
