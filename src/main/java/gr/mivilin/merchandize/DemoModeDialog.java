package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shown in place of the synchronization screen in demo mode: the demo data is not synchronized
 * with the company's server.
 */
public class DemoModeDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.DemoModeSyncMessage)
				.setPositiveButton(R.string.OKAlertBtn, null)
				.create();
	}
}
