/*
 * Supplies list screens with one shared pop-up flow for errors and notices, built on Android's
 * managed dialogs. The show methods store the message in generalResult and then post showDialog to
 * the UI thread, so they can be called from a background thread. onCreateDialog builds the dialog
 * from that stored result. Id 1 closes the screen as cancelled when OK is pressed; id 2 only
 * closes the dialog.
 */
package gr.mivilin.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;

import gr.mivilin.actionbarlibrary.core.ThemeListActivity;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.merchandize.R;

public class ListActivityWithContext extends ThemeListActivity {

	/**
	 * Set to this in onCreate and used as the builder context in onCreateDialog, so dialogs depend
	 * on onCreate having run.
	 */
	protected ListActivity myActivityContext;
	/**
	 * Holds the message that the next dialog displays; each show method replaces or fills it
	 * before the dialog is shown.
	 */
	protected IResult generalResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivityContext = this;
	}


	protected DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Android caches a managed dialog per id, so removing it makes the next showDialog(2)
			// rebuild the dialog with the current message instead of reusing the old one.
			removeDialog(2);
		}
	};

	protected DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			removeDialog(1);
			// The screen is finished with RESULT_CANCELED, so a caller waiting for a result sees a
			// cancellation after a fatal error.
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		android.app.AlertDialog.Builder build = new AlertDialog.Builder(myActivityContext);
		switch(id) {
		case 1: //error
			build.setCancelable(false);
			build.setTitle(R.string.MainAlertDialogTitle);
			build.setMessage(generalResult.getErrorMessage());
			build.setNeutralButton(R.string.OKAlertBtn, OKbtnError_Click);
			dialog = build.create();
			break;
		case 2: //inform
			build.setCancelable(false);
			build.setTitle(R.string.MainAlertDialogTitle);
			build.setMessage(generalResult.getErrorMessage());
			build.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
			dialog = build.create();
			break;
		// Any id other than 1 or 2 gets an empty dialog from the same builder.
		default:
			dialog = build.create();
		}

		return dialog;
	}

	protected void showFatalMessage(String errorMessage) {

		if (generalResult == null) {
			// A new result is created only when none is held; otherwise the existing object is
			// overwritten in place.
			generalResult = new DbResult<Object>();
		}

		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(errorMessage);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(1);
			}
		});
	}

	/**
	 * The caller's result object is kept as it is, and its own error message is shown.
	 */
	protected void showFatalError(IResult errorWithMessage) {
		generalResult = errorWithMessage;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(1);
			}
		});
	}

	protected void showInformativeMessage(String errorMessage) {

		if (generalResult == null) {
			generalResult = new DbResult<Object>();
		}

		// The flag is set even for an informative notice, because both dialog kinds read the
		// message from the same error fields.
		generalResult.setErrorOccured(true);
		generalResult.setErrorMessage(errorMessage);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(2);
			}
		});
	}

	protected void showInformativeError(IResult errorWithMessage) {
		generalResult = errorWithMessage;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showDialog(2);
			}
		});
	}

}
