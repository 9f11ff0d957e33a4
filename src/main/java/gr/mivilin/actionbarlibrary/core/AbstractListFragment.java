/*
 * Gives a ListFragment the same forwarding as AbstractFragment: the host activity captured in
 * onAttach receives dialog and progress requests, and the null checks make every helper do nothing
 * once onDetach has cleared it.
 */
package gr.mivilin.actionbarlibrary.core;

import android.app.Activity;

import androidx.fragment.app.ListFragment;

public abstract class AbstractListFragment extends ListFragment {
    protected ShowDialogListener listener;

    protected void showFatalMessage(String message) {
        if (listener != null)
            listener.showFatalMessage(message);
    }

    protected void showInformativeMessage(String message) {
        if (listener != null)
            listener.showInformativeMessage(message);
    }

    protected void showWarning(String message) {
        if (listener != null) {
            listener.showWarning(message);
        }
    }

    protected void showErrorWithDBMessage(String message) {
        if (listener != null)
            listener.showErrorWithDBMessage(message);
    }

    protected void showCustomDialog(ShowDialogListener.ID id, Object[] obj) {
        if (listener != null) {
            listener.showCustomDialog(id, obj);
        }
    }

    protected void showProgress(String title, String message) {
        if (listener != null)
            listener.showProgress(title, message);
    }

    /**
     * When the host is AbstractActivity, each showProgress must be paired with a hideProgress,
     * because that host counts them.
     */
    protected void showProgress(String message) {
        if (listener != null)
            listener.showProgress(message);
    }

    protected void hideProgress() {
        if (listener != null)
            listener.hideProgress();
    }

    @Override
    public void onAttach(Activity a) {
        // A host activity that does not implement ShowDialogListener fails here with
        // ClassCastException when the fragment attaches.
        listener = (ShowDialogListener) a;
        super.onAttach(a);
    }

    @Override
    public void onDetach() {
        // Clearing the reference stops the fragment from calling into an activity it has left.
        listener = null;
        super.onDetach();
    }

}
