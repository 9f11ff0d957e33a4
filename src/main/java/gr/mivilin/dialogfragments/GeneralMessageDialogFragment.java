package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.merchandize.R;

/**
 * Message dialog that cannot be cancelled by back or outside taps. With an id: 1 is a fatal error
 * (OK calls the host's onOkBtnErrorClick), 2 is information (OK calls onOkBtnInfoClick), 3 is a
 * warning (OK only closes it), and any other id asks OK/Cancel and passes OK to the host's
 * OnDialogClickListener with that id. Without an id it shows the caller's title and buttons.
 */
public class GeneralMessageDialogFragment extends GeneralDialogFragment {

	private static final String BUNDLE_KEY_ID = "id";
	private static final String BUNDLE_KEY_TITLE = "title";
	private static final String BUNDLE_KEY_MESSAGE = "message";
	private static final int CUSTOM_ID = -1;

	private MessageDialogCallbacks mCallbacks;
	private OnDialogClickListener mDialogClickListener;
	private DialogFragmentsButton positiveButton;
	private DialogFragmentsButton negativeButton;
	private DialogFragmentsButton neutralButton;

	public static GeneralMessageDialogFragment newInstance(int id, String message) {
		GeneralMessageDialogFragment fragment = new GeneralMessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt(BUNDLE_KEY_ID, id);
		args.putString(BUNDLE_KEY_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A warning with the caller's title and a single OK button.
	 */
	public static GeneralMessageDialogFragment newInstance(String title, String message) {
		return newInstance(title, message, null, null, null);
	}

	/**
	 * Buttons live in fields, not in the arguments bundle, so only this instance holds them. A null
	 * button is hidden; with no button at all, OK is shown and only closes the dialog.
	 */
	public static GeneralMessageDialogFragment newInstance(String title, String message,
			DialogFragmentsButton positiveButton, DialogFragmentsButton negativeButton, DialogFragmentsButton neutralButton) {
		GeneralMessageDialogFragment fragment = newInstance(CUSTOM_ID, message);
		fragment.getArguments().putString(BUNDLE_KEY_TITLE, title);
		fragment.positiveButton = positiveButton;
		fragment.negativeButton = negativeButton;
		fragment.neutralButton = neutralButton;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.general_dialog_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Bundle args = getArguments();
		setCancelable(false);

		TextView title = (TextView) view.findViewById(R.id.general_dialog_message_title_textview_id);
		TextView message = (TextView) view.findViewById(R.id.general_dialog_message_textview_id);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button neutral = (Button) view.findViewById(R.id.neutral_btn);

		message.setText(args.getString(BUNDLE_KEY_MESSAGE));
		ok.setText(R.string.OKAlertBtn);
		cancel.setVisibility(View.GONE);
		neutral.setVisibility(View.GONE);

		final int id = args.getInt(BUNDLE_KEY_ID);
		switch (id) {
			case 1:
				title.setText(R.string.MainAlertDialogTitle);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (mCallbacks != null)
							mCallbacks.onOkBtnErrorClick();
					}
				});
				break;
			case 2:
				title.setText(R.string.MainAlertDialogTitle);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (mCallbacks != null)
							mCallbacks.onOkBtnInfoClick();
					}
				});
				break;
			case 3:
				title.setText(R.string.WarningDialogTitle);
				ok.setOnClickListener(dismiss_Click);
				break;
			case CUSTOM_ID:
				title.setText(args.getString(BUNDLE_KEY_TITLE));
				if (positiveButton == null && negativeButton == null && neutralButton == null) {
					ok.setOnClickListener(dismiss_Click);
				} else {
					setUpButton(ok, positiveButton);
					setUpButton(cancel, negativeButton);
					setUpButton(neutral, neutralButton);
				}
				break;
			default:
				// A question: OK goes to the host with this dialog's id, Cancel only closes.
				title.setText(R.string.MainAlertDialogTitle);
				cancel.setVisibility(View.VISIBLE);
				cancel.setText(R.string.CancelAlertBtn);
				cancel.setOnClickListener(dismiss_Click);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						if (mDialogClickListener != null)
							mDialogClickListener.onDialogClick(id, null);
					}
				});
				break;
		}
	}

	private View.OnClickListener dismiss_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private void setUpButton(Button b, final DialogFragmentsButton button) {
		if (button == null) {
			b.setVisibility(View.GONE);
			return;
		}

		b.setVisibility(View.VISIBLE);
		b.setText(button.getButtonText());
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A dismissable button closes the dialog before its listener runs.
				if (button.isDismissable())
					dismiss();
				button.getOnClickListener().onClick(v);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Either callback is optional; a host without it only gets the dialog closed.
		if (activity instanceof MessageDialogCallbacks)
			mCallbacks = (MessageDialogCallbacks) activity;
		if (activity instanceof OnDialogClickListener)
			mDialogClickListener = (OnDialogClickListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
		mDialogClickListener = null;
	}

	/**
	 * Defines the callbacks of the fatal (id 1) and informative (id 2) messages to the host.
	 */
	public interface MessageDialogCallbacks {
		void onOkBtnInfoClick();

		void onOkBtnErrorClick();
	}
}
