/*
 * Receives a shared intent by hosting a HandleSentIntentFragment and acting on the result codes it
 * sends back. FINISH closes the activity and DISPLAY_ERROR shows a toast. SAVE, once a salesman is
 * logged in, adds a headless SaveInDatabaseTaskFragment that performs the save. That fragment
 * reports through the TaskCallBacks methods: they toggle the title-bar spinner, remove the
 * fragment when it finishes, and close the activity if no error occurred.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import gr.mivilin.actionbarlibrary.core.AbstractActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.handleintent.SaveInDatabaseTaskFragment;
import gr.mivilin.merchandize.fragments.HandleSentIntentFragment;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class HandleSendIntentActivity extends AbstractActivity implements TaskCallBacks, HandleSentIntentFragment.HandleSentIntentFragmentInteraction {

    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    private final Configuration mConfiguration = Configuration.newInstance();
    private SaveInDatabaseTaskFragment saveInDatabaseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // theme 0 is the dark theme
        if (mConfiguration.getTheme() == 0) {
            // The theme must be set before super.onCreate so that views are inflated with it.
            setTheme(R.style.PocketBizDarkTheme);
        }
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_handle_intent);

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, HandleSentIntentFragment.newInstance(mConfiguration.getAllowReceive(), mSessionParams.getVisitID(), getIntent())).commit();
        }
    }

    private void displayErrorToastMessage(final String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Resolves the string resource and reuses the String overload.
     */
    private void displayErrorToastMessage(final int resourceId) {
        displayErrorToastMessage(getString(resourceId));
    }

    @Override
    public void showCustomDialog(final ShowDialogListener.ID id, final Object[] objects) {
        //do nothing
    }

    @Override
    public void onHandleSentIntentInteraction(HandleSentIntentFragment.HandleIntentResultCodes resultCodes, Object... extras) {
        if (resultCodes == HandleSentIntentFragment.HandleIntentResultCodes.FINISH) {
            finish();
        } else if (resultCodes == HandleSentIntentFragment.HandleIntentResultCodes.DISPLAY_ERROR) {
            // The first extra is the error, either a string resource id or a literal text. A null
            // first extra, or any other type, shows nothing.
            if (extras[0] == null) return;
            if (extras[0] instanceof Integer) {
                displayErrorToastMessage(((Integer) extras[0]));
            } else if (extras[0] instanceof String) {
                displayErrorToastMessage(((String) extras[0]));
            }
        } else if (resultCodes == HandleSentIntentFragment.HandleIntentResultCodes.SAVE) {
            // nothing is saved before a salesman has logged in
            if (mSessionParams.getCurrentSlm() == null || StringUtils.isBlank(mSessionParams.getCurrentSlm().getSlmid())) {
                displayErrorToastMessage(R.string.HandleIntentErrorHandlingEvent);
                finish();
                return;
            }
            final FragmentManager fm = getSupportFragmentManager();
            // The task fragment is looked up by tag first, so a repeated SAVE or a restored
            // activity reuses the running fragment instead of starting another save.
            saveInDatabaseFragment = (SaveInDatabaseTaskFragment) fm.findFragmentByTag("saveInDatabaseFragment");
            if (saveInDatabaseFragment == null) {
                final String mCusid = mSessionParams.getCurrentCus() != null ? mSessionParams.getCurrentCus().getCusid() : null;
                // SAVE must supply two String extras, which are cast directly. The customer id may
                // be null when no customer is selected.
                saveInDatabaseFragment = SaveInDatabaseTaskFragment.newInstance(mSessionParams.getVisitID(), mCusid, (String) extras[0], (String) extras[1], mSessionParams.getCurrentSlm().getSlmid());
                fm.beginTransaction().add(saveInDatabaseFragment, "saveInDatabaseFragment").commit();
            }
        }
    }

    @Override
    public void onPreExecute(FRAGMENT_ID fragmentId) {
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onProgressUpdate(int percent, FRAGMENT_ID fragmentId) {

    }

    @Override
    public void onCancelled(FRAGMENT_ID fragmentId) {
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onPostExecute(IResult iResult, FRAGMENT_ID fragmentId) {
        setProgressBarIndeterminateVisibility(false);
        Object result;
        // On error the message is shown and result stays null, so the activity remains open after
        // the fragment is removed.
        if (iResult.getErrorOccured()) {
            showInformativeMessage(iResult.getErrorMessage());
            result = null;
        } else {
            result = new Object();
        }

        if (fragmentId == FRAGMENT_ID.HANDLE_INTENT_FRAGMENT_ID) {
            // Relies on saveInDatabaseFragment having been set by the SAVE branch before the task
            // reports back.
            getSupportFragmentManager().beginTransaction().remove(saveInDatabaseFragment).commit();
            if (result != null) {
                finish();
            }
        }
    }
}
