/*
 * Base activity that shows message dialogs one at a time, a reference-counted progress dialog and
 * a database-error warning that survives state saving. All message dialogs share the tag "dialog",
 * and each show first dismisses the one currently under that tag. Progress requests raise
 * numberOfDialogs, which is saved and restored with the instance state, and the dialog goes away
 * only when matching hides bring the count back to zero. Database errors pass through mHandler.
 * When the fragment manager has already saved state, the error is parked in pendingErrorMessage
 * and resent from onResumeFragments.
 */
package gr.mivilin.actionbarlibrary.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import gr.mivilin.customviews.SiebenLayoutInflater;
import gr.mivilin.dialogfragments.GeneralDialogListFragment;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.GeneralProgressDialogFragment;
import gr.mivilin.dialogfragments.OnDialogClickListener;
import gr.mivilin.dialogfragments.classes.DialogFragmentOnItemClickListener;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.extras.OverlayMessage;
import gr.mivilin.merchandize.ErrorLogActivity;
import gr.mivilin.merchandize.LocaleHelper;
import gr.mivilin.merchandize.R;

import icepick.Icepick;

public abstract class AbstractActivity extends FragmentActivity
        implements ShowDialogListener,
        GeneralMessageDialogFragment.MessageDialogCallbacks,
        OnDialogClickListener {

    private final String NUMBER_OF_DIALOGS = "numberOfDialogs";
    private final String DIALOG = "dialog";
    private int numberOfDialogs;
    private final static int ERROR_WITH_DB_MSG_SHOW_DIALOG = 1009;
    /**
     * Built while the activity is constructed, so its callback runs on the looper of that thread,
     * where the dialogs are then shown.
     */
    private final Handler mHandler = new Handler(new ErrorHandlerCallback());
    private OverlayMessage Watermark;
    private GeneralProgressDialogFragment progressDialogFragment;
    /**
     * Holds at most one deferred error; a second error arriving while state is saved replaces the
     * first.
     */
    private Message pendingErrorMessage;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with LocaleHelper.onAttach before the framework stores it, so
        // resources resolve through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // The progress count is saved so that a recreated activity keeps pairing hides with the
        // shows made before recreation.
        outstate.putInt(NUMBER_OF_DIALOGS, numberOfDialogs);
        super.onSaveInstanceState(outstate);
        Icepick.saveInstanceState(this, outstate);
    }

    public Handler getActivitysHandler() {
        return mHandler;
    }

    @Override
    public void showErrorWithDBMessage(String moreInfo) {
        //Posted to the activity's handler, which shows the warning dialog
        Message m = Message.obtain();
        m.obj = moreInfo;
        m.what = ERROR_WITH_DB_MSG_SHOW_DIALOG;
        // Goes through the handler instead of showing the dialog directly, so ErrorHandlerCallback
        // can defer it while state is saved.
        mHandler.sendMessage(m);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SiebenLayoutInflater.init(this);
        if (savedInstanceState != null) {
            // Restored before super.onCreate, so the count is in place when restored fragments
            // come back.
            numberOfDialogs = savedInstanceState.getInt(NUMBER_OF_DIALOGS);
        }

        super.onCreate(savedInstanceState);
        // After super.onCreate has restored fragments, a progress dialog left from before
        // recreation is found by its tag and kept, so showProgress will not add a second one.
        progressDialogFragment = (GeneralProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialog");

        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Watermark != null)
            Watermark.dispose();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Resends the error parked while state was saved; the field is cleared first so the same
        // message is not sent again on a later resume.
        if (pendingErrorMessage != null) {
            Message m = pendingErrorMessage;
            pendingErrorMessage = null;
            mHandler.sendMessage(m);
        }
    }


    @Override
    public void showFatalMessage(String message) {
        // Dismissing the current "dialog" fragment keeps at most one message dialog under that
        // tag; the same step comes before every dialog shown below.
        if (getSupportFragmentManager().findFragmentByTag(DIALOG) != null)
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG)).dismiss();

        GeneralMessageDialogFragment.newInstance(1, message).show(getSupportFragmentManager(), DIALOG);
    }

    @Override
    public void showInformativeMessage(String message) {
        if (getSupportFragmentManager().findFragmentByTag(DIALOG) != null)
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG)).dismiss();

        GeneralMessageDialogFragment.newInstance(2, message).show(getSupportFragmentManager(), DIALOG);
    }

    @Override
    public void showWarning(String message) {
        if (getSupportFragmentManager().findFragmentByTag(DIALOG) != null)
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG)).dismiss();
        GeneralMessageDialogFragment.newInstance(3, message).show(getSupportFragmentManager(), DIALOG);
    }

    @Override
    public void showProgress(String title, String message) {
        // Example: two showProgress calls give a count of 2 and one dialog; the first hideProgress
        // leaves 1 and the dialog stays, and the second reaches 0 and dismisses it. A new dialog
        // is created only when none is held and the count is zero.
        if (progressDialogFragment == null && numberOfDialogs == 0) {
            progressDialogFragment = GeneralProgressDialogFragment.newInstance(title, message);
            progressDialogFragment.show(getSupportFragmentManager(), "progressDialog");
        }
        numberOfDialogs++;
    }

    @Override
    public void showProgress(String message) {
        showProgress(null, message);
    }

    @Override
    public void hideProgress() {
        // Each showProgress must be paired with one hideProgress. The count never drops below 0,
        // and the last hide dismisses the dialog even when its show has not been committed yet.
        if (numberOfDialogs > 0)
            numberOfDialogs--;
        if (numberOfDialogs == 0 && progressDialogFragment != null) {
            progressDialogFragment.dismiss();
            progressDialogFragment = null;
        }
    }

    @Override
    public void onOkBtnInfoClick() {
    }

    @Override
    public void onOkBtnErrorClick() {
        // Acknowledging an error dialog closes this activity.
        finish();
    }

    @Override
    public void onDialogClick(int ID, Object[] args) {

    }

    @Override
    public void onDialogClick(ShowDialogListener.ID dialogID, Object[] Entities) {
    }

    /*Shows the dialog containing the choice for the one to view
    the error log or the database queries log*/
    protected void showErrorLogOptions() {
        if (getSupportFragmentManager().findFragmentByTag(DIALOG) != null) {
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG)).dismiss();
        }
        GeneralDialogListFragment.newInstance(4,
                new String[]{getString(R.string.LogChoiceDialogErrorLogItem), getString(R.string.LogChoiceDialogDataBaseQueriesItem)},
                new DialogFragmentOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 opens the error log; any other position opens the same
                        // activity with databaseQueries set to true.
                        if (position == 0) {
                            Intent logIntent = new Intent(AbstractActivity.this, ErrorLogActivity.class);
                            logIntent.putExtra("databaseQueries", false);
                            AbstractActivity.this.startActivity(logIntent);
                        } else {
                            Intent logIntent = new Intent(AbstractActivity.this, ErrorLogActivity.class);
                            logIntent.putExtra("databaseQueries", true);
                            AbstractActivity.this.startActivity(logIntent);
                        }
                    }
                })).show(getSupportFragmentManager(), DIALOG);
    }

    @Override
    public void showCustomWarningDialog(String title, String message) {
        if (getSupportFragmentManager().findFragmentByTag(DIALOG) != null)
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG)).dismiss();
        GeneralMessageDialogFragment.newInstance(title, message).show(getSupportFragmentManager(), DIALOG);
    }

    @Override
    public void showCustomDialog(String title, String message, DialogFragmentsButton btnPositive, DialogFragmentsButton btnNegative, DialogFragmentsButton btnNeutral) {
        if (getSupportFragmentManager().findFragmentByTag(DIALOG) != null) {
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG)).dismiss();
        }
        GeneralMessageDialogFragment.newInstance(title, message, btnPositive, btnNegative, btnNeutral).show(getSupportFragmentManager(), DIALOG);
    }

    private class ErrorHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_WITH_DB_MSG_SHOW_DIALOG:
                    // Showing a DialogFragment after state is saved would commit a fragment
                    // transaction that throws IllegalStateException, so the message is kept for
                    // later instead.
                    if (getSupportFragmentManager().isStateSaved()) {
                        // A copy is taken because the handler recycles msg after handleMessage
                        // returns.
                        pendingErrorMessage = Message.obtain(msg);
                        return true;
                    }
                    // Null extra info picks the plain text; otherwise the info is formatted into
                    // the longer message with String.valueOf.
                    if (msg.obj == null)
                        showWarning(getString(R.string.ErrorInCommunicatingWithDBMsg));
                    else
                        showWarning(getString(R.string.ErrorInCommunicatingWithDBMsgPlusInfo,
                                String.valueOf(msg.obj)));
                    return true;
                default:
                    // Returning false lets the Handler fall back to its own handleMessage for any
                    // other code.
                    return false;
            }

        }

    }


}
