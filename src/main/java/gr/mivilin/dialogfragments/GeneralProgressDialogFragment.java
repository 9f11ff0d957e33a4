package gr.mivilin.dialogfragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Indeterminate progress dialog that the user cannot cancel; the host dismisses it when its work
 * ends (AbstractActivity.hideProgress).
 */
public class GeneralProgressDialogFragment extends DialogFragment {

	private static final String BUNDLE_KEY_TITLE = "title";
	private static final String BUNDLE_KEY_MESSAGE = "message";

	/**
	 * A null title shows no title.
	 */
	public static GeneralProgressDialogFragment newInstance(String title, String message) {
		GeneralProgressDialogFragment fragment = new GeneralProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_TITLE, title);
		args.putString(BUNDLE_KEY_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getArguments().getString(BUNDLE_KEY_TITLE));
		progressDialog.setMessage(getArguments().getString(BUNDLE_KEY_MESSAGE));
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		return progressDialog;
	}
}
