/*
 * Shows one of several start-up prompts, chosen by the numeric id in its arguments. Each prompt is
 * a non-cancellable dialog whose buttons first dismiss it and then call into the host activity
 * through IntroActivityCallback. The host is bound in onAttach and released in onDetach. Ids 64,
 * 65 and 66 show the message passed in; the other ids show fixed texts.
 */
package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.R;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class IntroMessageDialogFragment extends GeneralDialogFragment {
	/**
	 * Read only in the id 74 case, to decide whether the extra dismiss button appears.
	 */
	private final Configuration mConfiguration =
			Configuration.newInstance();
	private final ISessionParams mSessionParams =
			SessionParamsProvider.provide();

	private IntroActivityCallback callbacks;

	/**
	 * The id selects the branch in onViewCreated; the message is used only by ids 64, 65 and 66.
	 */
	public static IntroMessageDialogFragment newInstance(final int id, final String message) {
		IntroMessageDialogFragment fragment = new IntroMessageDialogFragment();

		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("message", message);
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
		final Bundle pArgs = getArguments();
		// Back presses and outside taps do not close the dialog, so one of the buttons must be
		// used.
		setCancelable(false);
		TextView message = (TextView) view.findViewById(R.id.general_dialog_message_textview_id);
		TextView title = (TextView) view.findViewById(R.id.general_dialog_message_title_textview_id);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);

		switch (pArgs.getInt("id")) {
		// Id 74 asks about position recording: agreeing or dismissing both go on to the
		// pending-data checks, while disagreeing exits the application.
		case 74: {
			title.setText(com.lanlavio.mvp.R.string.app_name);
			message.setText(getResources().getText(R.string.MainMenuDialogGpsRecordPositionMessage));
			Button neutral = (Button) view.findViewById(R.id.neutral_btn);
			int promptGPS = mConfiguration.getPromptPositionRecording();
			// 2 means a dismiss button is offered next to agree/disagree
			if (promptGPS == 2) {
				neutral.setVisibility(View.VISIBLE);
				neutral.setText(R.string.Dismiss);
				neutral.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						callbacks.execInitLogicForCheckingPendingData();
					}
				});
			} else {
				// With any other setting the neutral button stays hidden, leaving only agree and
				// disagree.
				neutral.setVisibility(View.GONE);
			}
			ok.setText(R.string.Agree);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.execInitLogicForCheckingPendingData();
				}
			});
			cancel.setText(R.string.Disagree);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.ExitApplication();
				}
			});
			break;
		}
		// Ids 64 and 65 behave the same: the passed message with a single OK button that leads to
		// the pending-visit check.
		case 64: {
			title.setText(com.lanlavio.mvp.R.string.app_name);
			message.setText(pArgs.getString("message"));
			ok.setText(R.string.OKAlertBtn);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.CheckForPendingVisit();
				}
			});
			cancel.setVisibility(View.GONE);
			break;
		}
		case 65: {
			title.setText(com.lanlavio.mvp.R.string.app_name);
			message.setText(pArgs.getString("message"));
			ok.setText(R.string.OKAlertBtn);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.CheckForPendingVisit();
				}
			});
			cancel.setVisibility(View.GONE);
			break;
		}
		// Id 66 is like 64, but OK leads to showPendingLaterDialog instead.
		case 66: {
			title.setText(com.lanlavio.mvp.R.string.app_name);
			message.setText(pArgs.getString("message"));
			ok.setText(R.string.OKAlertBtn);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.showPendingLaterDialog();
				}
			});
			cancel.setVisibility(View.GONE);
			break;
		}
		// Id 67 keeps both buttons: continue calls getPendingVisit(false) and cancel calls
		// getPendingVisit(true).
		case 67: {
			title.setText(com.lanlavio.mvp.R.string.app_name);
			message.setText(R.string.VisitPendingWarningMessage);
			ok.setText(R.string.MainMenuDialogContinueVisitText);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.getPendingVisit(false);
				}
			});
			cancel.setText(R.string.MainMenuDialogCancelVisitText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.getPendingVisit(true);
				}
			});
			break;
		}
		// Id 68 reports a pending day; OK starts the working date checks.
		case 68: {
			title.setText(com.lanlavio.mvp.R.string.app_name);
			message.setText(R.string.MainMenuDialogPendingDayFound);
			ok.setText(R.string.OKAlertBtn);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					callbacks.startWorkingDateChecks();
				}
			});
			cancel.setVisibility(View.GONE);
			break;
		}
		// Unknown ids set no texts or listeners, so the buttons keep the layout's defaults and do
		// nothing here.
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Binds only once; the host must implement IntroActivityCallback or the cast throws
		// ClassCastException.
		if (callbacks == null)
			callbacks = (IntroActivityCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the activity it has left.
		callbacks = null;
	}

	/**
	 * Host actions the dialog triggers; each button handler calls exactly one of them, after
	 * dismiss().
	 */
	public interface IntroActivityCallback {
		void startWorkingDateChecks();

		void execInitLogicForCheckingPendingData();

		void ExitApplication();

		void showPendingLaterDialog();

		void getPendingVisit(boolean cancelled);

		void CheckForPendingVisit();
	}


}
