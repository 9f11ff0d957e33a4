/*
 * Type returned by AlertDialogBuilderFactory; implementations return a preset builder that has not
 * yet been shown.
 */
package gr.mivilin.errormanager.dialogtypes;

import android.app.Activity;
import android.app.AlertDialog;

public interface IAlertDialogBuilder {
    AlertDialog.Builder build(final Activity activity);
}
