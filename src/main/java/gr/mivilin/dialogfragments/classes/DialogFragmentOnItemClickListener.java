package gr.mivilin.dialogfragments.classes;

import android.widget.AdapterView;

/**
 * Carries the item click listener of a list dialog, the way DialogFragmentsButton carries a
 * button's listener.
 */
public class DialogFragmentOnItemClickListener {

    private AdapterView.OnItemClickListener onItemClickListener;

    public DialogFragmentOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
