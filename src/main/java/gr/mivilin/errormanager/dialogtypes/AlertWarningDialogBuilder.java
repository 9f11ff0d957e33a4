/*
 * Presets an AlertDialog.Builder for the given activity with the warning title and one OK button
 * that only dismisses the dialog. setCancelable(false) blocks back-press and outside-touch
 * cancelling, so that button is the way out. The caller adds the message and shows it.
 */
package gr.mivilin.errormanager.dialogtypes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import gr.mivilin.errormanager.R;

public class AlertWarningDialogBuilder implements IAlertDialogBuilder {
    public static final String ERROR_DIALOG_TAG = "warning_dialog";


    @Override
    public AlertDialog.Builder build(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.WarningDialogTitle).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ErrorDialogOkBtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }

}
