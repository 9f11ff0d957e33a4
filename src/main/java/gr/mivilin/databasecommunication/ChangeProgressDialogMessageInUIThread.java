package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Runnable that changes the message of a progress dialog. It is passed to
 * Activity.runOnUiThread by the workers that run in the background, since only the UI thread may
 * touch the dialog.
 */
public class ChangeProgressDialogMessageInUIThread implements Runnable {

	private final Activity mActivity;

	private final ProgressDialog mProgressDialog;

	private final String mMessage;

	public ChangeProgressDialogMessageInUIThread(Activity activity, ProgressDialog progressDialog, String message,
			DatabaseCommunicationProperties dbProperties) {
		mActivity = activity;
		mProgressDialog = progressDialog;
		// The properties are taken like in every class of the library; the message is already
		// translated by the caller.
		mMessage = message;
	}

	@Override
	public void run() {
		// Nothing to change when no dialog was given, or when the activity is going away and its
		// dialog with it.
		if (mProgressDialog == null || mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mProgressDialog.setMessage(mMessage);
	}
}
