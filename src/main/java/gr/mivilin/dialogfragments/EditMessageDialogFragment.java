/*
 * Non-cancelable dialog with a title, an editable text field whose view the caller reads through
 * getMessageText, and up to two buttons. The three-argument newInstance stores the title and id 6
 * in the arguments. onViewCreated fills and wires the views only when that id is present, so the
 * no-argument newInstance gets a bare layout. Caller buttons are wrapped by setPositiveButton and
 * setNegativeButton in onDialogButtonClickListener. The positive one leaves the dialog open, and
 * the negative one dismisses before running its own listener. The buttons live in fields, not in
 * the arguments.
 */
package gr.mivilin.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.merchandize.R;

public class EditMessageDialogFragment extends GeneralDialogFragment {

    private MessageDialogCallbacks mCallbacks;
    private DialogFragmentsButton positiveButton;
    private DialogFragmentsButton negativeButton;
    private EditText mMessageText;

    public static EditMessageDialogFragment newInstance() {
        return new EditMessageDialogFragment();
    }

    public static EditMessageDialogFragment newInstance(String alertTitle,
                                                        DialogFragmentsButton positiveButton, DialogFragmentsButton negativeButton) {

        Bundle bundle = new Bundle();
        bundle.putString("title", alertTitle);
        // Id 6 marks arguments that onViewCreated will use to set up title and buttons.
        bundle.putInt("id", 6);
        EditMessageDialogFragment f = new EditMessageDialogFragment();
        // Setters ignore null, so a missing button leaves its field null and the view hidden or
        // defaulted later.
        f.setPositiveButton(positiveButton);
        f.setNegativeButton(negativeButton);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_message_dialog_fragment_layout, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // Asks for the soft keyboard to be shown when the dialog window gets focus, ready for
        // typing.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        Bundle bundle = getArguments();
        // Back press and outside touches no longer close the dialog; only its buttons can.
        this.setCancelable(false);


        mMessageText = (EditText) view.findViewById(R.id.edit_dialog_message_editText);
        TextView title = (TextView) view.findViewById(R.id.edit_dialog_message_title_textview);
        Button okbtn = (Button) view.findViewById(R.id.edit_ok);
        Button cancelbtn = (Button) view.findViewById(R.id.edit_cancel);

        if (bundle != null && bundle.getInt("id") == 6) {

            title.setText(bundle.getString("title"));
            mMessageText.setText(bundle.getString("message"));

            // Without a positive button, OK gets default text and OKbtn_Click, which dismisses and
            // then notifies mCallbacks if set.
            if (positiveButton == null) {
                okbtn.setText(R.string.DoneAlertBtn);
                okbtn.setOnClickListener(OKbtn_Click);
            } else {
                setUpButton(okbtn, positiveButton);
            }
            // A null negative button hides the cancel view through setUpButton.
            setUpButton(cancelbtn, negativeButton);
        }


    }


    /**
     * Dismisses the dialog and notifies MessageDialogCallbacks that the
     * OK button was clicked.
     */
    protected View.OnClickListener OKbtn_Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            if (mCallbacks != null) {
                mCallbacks.onOkBtnInfoClick();
            }
        }
    };

    private void setUpButton(Button b, DialogFragmentsButton button) {
        if (button == null) {
            // GONE removes the button from layout so it takes no space.
            b.setVisibility(View.GONE);
            return;
        }

        b.setVisibility(View.VISIBLE);
        b.setText(button.getButtonText());
        b.setOnClickListener(button.getOnClickListener());

    }

    public void setPositiveButton(DialogFragmentsButton positiveButton) {
        if (positiveButton == null) return;

        // Wrapped with dismissable false, so clicking it leaves the dialog open and the caller's
        // listener decides whether to dismiss.
        this.positiveButton = new DialogFragmentsButton(
                positiveButton.getButtonText(), new onDialogButtonClickListener(positiveButton.getOnClickListener(), false)); //use true for auto dismiss
    }

    public void setNegativeButton(DialogFragmentsButton negativeButton) {
        if (negativeButton == null) return;

        // The one-argument wrapper sets dismissable to true: the dialog is dismissed, then the
        // caller's listener runs.
        this.negativeButton = new DialogFragmentsButton(
                negativeButton.getButtonText(),
                new onDialogButtonClickListener(
                        negativeButton.getOnClickListener()));
    }

    /**
     * Defines every Callback needed between parent and EditMessageDialogFragment.
     */
    public interface MessageDialogCallbacks {
        public void onOkBtnInfoClick();

        public void onOkBtnErrorClick();

    }

    /**
     * Returns null until onViewCreated has run; after that, callers read the entered text from
     * this view.
     */
    public EditText getMessageText() {
        return mMessageText;
    }

    /**
     * Wraps a click listener, optionally dismissing this dialog before passing the click on.
     */
    private class onDialogButtonClickListener implements View.OnClickListener {
        private View.OnClickListener listener;
        private boolean dismissable;

        public onDialogButtonClickListener(View.OnClickListener listener,
                                           boolean dismissable) {
            this.listener = listener;
            this.dismissable = dismissable;
        }

        public onDialogButtonClickListener(View.OnClickListener listener) {
            this.listener = listener;
            this.dismissable = true;
        }

        @Override
        public void onClick(View v) {

            // Dismissal comes first, so the wrapped listener runs with the dialog already closing.
            if (dismissable) {
                EditMessageDialogFragment.this.dismiss();
            }

            listener.onClick(v);

        }

    }

}
