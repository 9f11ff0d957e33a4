/*
 * Presets an AlertDialog.Builder with the fatal title and a non-cancelable dialog whose single OK
 * button dismisses it and then finishes the activity the builder was made for. The caller supplies
 * the message and shows it.
 */
package gr.mivilin.errormanager.dialogtypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import gr.mivilin.errormanager.R;

public class AlertFatalErrorDialogBuilder implements IAlertDialogBuilder {
    public static final String ERROR_DIALOG_TAG = "fatal_error_dialog";


    @Override
    public AlertDialog.Builder build(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.FatalErrorDialogTitle).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ErrorDialogOkBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This finish is the only step that separates this builder from the error
                        // builder.
                        activity.finish();
                    }
                });
        return builder;
    }
}
