/*
 * Guards an action behind a password dialog. protect asks the protection process for permission,
 * and its callback either shows the dialog or toasts an error; each is a job that
 * ActivityJobExecutor runs against the current Activity. When the typed text passes the process's
 * isAuthorized check, the guard reports onPermit with the action and params, tears the process
 * down and closes the dialog. Otherwise it toasts an invalid-password message and leaves the
 * dialog open. install must run first, since it initializes the executor, ProtectionProcess and
 * StringManager used here.
 */
package gr.jalrafen.guard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlavio.activityjobexecutor.ActivityJobExecutor;

class AlertDialogGuard implements IGuard {

    private final IProtectionProcess mProcess;
    private final String mAction;
    private final ActionParams mParams;
    /**
     * Starts as the base callback, which only logs, until setCallback replaces it.
     */
    private ProtectionCallback mCallback = new ProtectionCallback();

    AlertDialogGuard(String action, ActionParams params, AuthorityConfig authorityConfiguration) {
        this.mAction = action;
        this.mParams = params;
        this.mProcess = new ProtectionProcess(action, params, authorityConfiguration);
    }

    /**
     * Called from GuardProvider.install before any guard is built; the jobs below depend on
     * ActivityJobExecutor, and the error path depends on StringManager.
     */
    static void install(Application application) {
        ActivityJobExecutor.init(application);
        ProtectionProcess.init(application);
        StringManager.init(application);
    }

    @Override
    public void protect() {
        mProcess.requestPermission(new ProcessCallback());
    }

    @Override
    public void setCallback(ProtectionCallback callback) {
        // A null callback is ignored, and the current one is kept.
        if (callback != null) {
            mCallback = callback;
        }
    }

    private class ShowDialog implements ActivityJobExecutor.ActivityJob {

        @Override
        public void run(final Activity currentActivity) {
            EditText passwordEditText = new EditText(currentActivity);
            passwordEditText.setHint(R.string.guardMessage);
            // The id lets the click handler find this field again through the dialog.
            passwordEditText.setId(R.id.passwordEditText);

            // Not cancelable, so back presses and outside taps do not close it. Both buttons get
            // null listeners here; the negative one still closes the dialog by default, with no
            // callback.
            final AlertDialog dialog = new AlertDialog.Builder(currentActivity)
                    .setCancelable(false)
                    .setTitle(R.string.guardTitle)
                    .setView(passwordEditText)
                    .setNegativeButton(R.string.guardNegativeButtonTitle, null)
                    .setPositiveButton(R.string.guardPositiveButtonTitle, null)
                    .create();

            // The positive button exists only after show, so its listener is set in onShow.
            // Replacing it removes the default auto-dismiss, which lets a wrong password keep the
            // dialog up.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button okButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EditText editText = ((AlertDialog) dialog).findViewById(R.id.passwordEditText);
                            String password = editText.getText().toString();

                            // On success the permit callback fires first, then the process is torn
                            // down and the dialog closed; a failed check never closes it.
                            if (mProcess.isAuthorized(password)) {
                                mCallback.onPermit(mAction, mParams);

                                mProcess.tearDown();
                                dialog.dismiss();
                            } else {
                                // The error toast is posted as a separate executor job, not shown
                                // directly from the click handler.
                                ActivityJobExecutor.execute(new DisplayError(StringManager.getInstance().get(R.string.invalidPassword)));
                            }
                        }
                    });

                }
            });

            dialog.show();
        }
    }

    private class DisplayError implements ActivityJobExecutor.ActivityJob {

        private final String mError;

        public DisplayError(String error) {

            mError = error;
        }

        @Override
        public void run(Activity currentActivity) {
            Toast.makeText(currentActivity, mError, Toast.LENGTH_LONG).show();
        }
    }

    private class ProcessCallback extends IProtectionProcess.ProcessCallback {

        @Override
        public void onStart() {
            // The dialog is shown only once the process reports a start; an error only toasts.
            ActivityJobExecutor.execute(new ShowDialog());
        }

        @Override
        public void onError(String error) {
            ActivityJobExecutor.execute(new DisplayError(error));
        }
    }
}
