/*
 * Holds a button's label, click listener and a dismissable flag. Label and listener are fixed at
 * construction, and only the flag can be changed afterwards.
 */
package gr.mivilin.dialogfragments.classes;

import android.view.View;

public class DialogFragmentsButton {

    private String text;
    private View.OnClickListener onClickListener;
    private boolean dismissable;

    public DialogFragmentsButton(String text, View.OnClickListener onClickListener) {
        this.text = text;
        this.onClickListener = onClickListener;
        // The two-argument constructor makes the button dismissable by default; use the
        // three-argument form to start with false.
        this.dismissable = true;
    }

    public DialogFragmentsButton(String text, View.OnClickListener onClickListener, boolean dismissable) {
        this.text = text;
        this.onClickListener = onClickListener;
        this.dismissable = dismissable;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public String getButtonText() {
        return text;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
