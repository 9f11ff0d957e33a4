/*
 * Asks the user to confirm leaving the app, with a message chosen by the numeric id and an
 * optional logout notice appended. OK dismisses the dialog and calls exit on the host, passing the
 * logout flag from the arguments; Cancel only dismisses. The host is bound through
 * MainMenuExitWithoutEndDayCallback in onAttach and released in onDetach.
 */
package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

public class MainMenuExitDialogFragment extends GeneralDialogFragment {
	private MainMenuExitWithoutEndDayCallback callbacks;
	private static final String BUNDLE_KEY_ID = "id";
	private static final String BUNDLE_KEY_LOG_OUT = "logOut";
	private boolean logOut = false;
	
	/**
	 * Only pMessage[0] is read, and it must be a Boolean: a null there fails on unboxing and any
	 * other type fails the cast.
	 */
	public static MainMenuExitDialogFragment newInstance(final int pID,final Object[] pMessage) { 
		MainMenuExitDialogFragment fragment = new MainMenuExitDialogFragment();
		Bundle args = new Bundle();
		args.putInt(BUNDLE_KEY_ID,pID);
		args.putBoolean(BUNDLE_KEY_LOG_OUT, (Boolean)pMessage[0]);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.general_dialog_fragment_layout, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView message = (TextView) view.findViewById(R.id.general_dialog_message_textview_id);
		TextView title = (TextView) view.findViewById(R.id.general_dialog_message_title_textview_id);
		Button ok = (Button) view.findViewById(R.id.ok);
		String logOutMessage = "";
		this.logOut = this.getArguments().getBoolean(BUNDLE_KEY_LOG_OUT);
		// The notice is appended only when the logout flag is set; otherwise an empty string is
		// appended.
		if(this.logOut) logOutMessage = this.getString(R.string.logout_dialog_message);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		title.setText(R.string.MainMenuDialogExitAppTitle);
		// Only the buttons close the dialog.
		setCancelable(false);
		ok.setText(R.string.OKAlertBtn);
		cancel.setText(R.string.CancelAlertBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View t) {
				dismiss();
			}
		});
		// Cancel is wired above for every id; the switch wires OK and, for id 47, the neutral
		// button.
		switch (getArguments().getInt(BUNDLE_KEY_ID)) {
		case 34: {
			message.setText(getString(R.string.MainMenuDialogExitApp)+logOutMessage);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.exit(logOut);
				}
			});
			break;
		}
		// Id 47 adds a third button that opens the end-of-day screen instead of exiting.
		case 47: {
			message.setText(getString(R.string.MainMenuDialogExitAppWithoutEndDay)+logOutMessage);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.exit(logOut);
				}
			});
			Button neutral = (Button) view.findViewById(R.id.neutral_btn);
			neutral.setVisibility(View.VISIBLE);
			neutral.setText(R.string.EndDayScreenLabel);
			neutral.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.goToEndDay();
				}
			});
			break;
		}
		// Id 77 shows only the logout notice, which is empty when the flag is false.
		case 77: {
			message.setText(logOutMessage);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.exit(logOut);
				}
			});
			break;
		}
		default:
			break;
		}
	}

	public interface MainMenuExitWithoutEndDayCallback{
		void exit(boolean pIsGoToLoginActivtyPendingIntent);
		
		void goToEndDay();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement MainMenuExitWithoutEndDayCallback, or the cast throws
		// ClassCastException.
		if (callbacks == null)
			callbacks = (MainMenuExitWithoutEndDayCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}


}
