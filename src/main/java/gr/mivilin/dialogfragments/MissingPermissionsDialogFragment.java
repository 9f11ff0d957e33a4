package gr.mivilin.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

import gr.mivilin.merchandize.R;

/**
 * Tells the user which permissions are missing. Code 73 only informs; any other code (72 for the
 * mandatory permissions, 75 for the phone) offers the application's system settings, where a
 * permission refused for good can still be granted. When it closes, a host that is a
 * DialogInterface.OnDismissListener is told, so it can ask for the permissions again.
 */
public class MissingPermissionsDialogFragment extends DialogFragment {

	private static final String BUNDLE_KEY_MESSAGE = "message";
	private static final String BUNDLE_KEY_CODE = "code";
	private static final int CODE_INFORM = 73;

	/**
	 * The message is HTML (the callers use <br> and <b>).
	 */
	public static MissingPermissionsDialogFragment newInstance(String message, int code) {
		MissingPermissionsDialogFragment fragment = new MissingPermissionsDialogFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_MESSAGE, message);
		args.putInt(BUNDLE_KEY_CODE, code);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.WarningDialogTitle);
		builder.setMessage(Html.fromHtml(getArguments().getString(BUNDLE_KEY_MESSAGE)));

		if (getArguments().getInt(BUNDLE_KEY_CODE) == CODE_INFORM) {
			builder.setNeutralButton(R.string.OKAlertBtn, null);
		} else {
			builder.setPositiveButton(R.string.MenuItemSettings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
					startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.CancelAlertBtn, null);
		}

		setCancelable(false);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() instanceof DialogInterface.OnDismissListener)
			((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
	}
}
