/*
 * Background job that checks that the local database for an identifier is present and marked
 * initialized before initialization continues. Any failure is thrown and never retried. Unlike the
 * later steps, its cancel handler does not show an error: it resets the initialization state and
 * posts a synchronization-required event. On success the state moves to DB_EXISTS.
 */
package gr.mivilin.usecase.initialization.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.initialization.database.IInitializationDatabaseFunctions;
import gr.mivilin.usecase.initialization.database.InitializationDatabaseFunctions;
import gr.mivilin.usecase.initialization.events.SynchronizationRequiredEvent;
import gr.mivilin.usecase.initialization.states.InitializationState;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class CheckDbExistenceJob extends Job {

    private final String mDbIdentifier;
    private final IInitializationDatabaseFunctions mDatabaseFunctions;

    public CheckDbExistenceJob(String dbIdentifier) {
        super(new Params(Priority.HIGH));
        mDbIdentifier = dbIdentifier;
        // Creating the helper opens the database at once, on the thread that constructs the job
        // rather than in onRun.
        mDatabaseFunctions = new InitializationDatabaseFunctions(dbIdentifier);
    }

    @Override
    public void onAdded() {
        //no op
    }

    @Override
    public void onRun() throws Throwable {
        if(StringUtils.isBlank(mDbIdentifier))
            throw new DbExistenceException("Empty database name");


        SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
        Context ctx = MerchandiseApp.getAppContext();

        LocalDbManager ldb = new LocalDbManager(ctx, mDbIdentifier);
        // The stored path prefix is joined as-is, so it must already end with a separator.
        String fullPath = spm.getFullDatabasePath() + ldb.getDatabaseName();

        File file = new File(fullPath);
        if (!file.exists()) {
            throw new DbExistenceException("Could not locate db");
        }

        // A file that exists but whose InitCompleted flag is not 1 is handled the same way as a
        // missing file.
        if(!mDatabaseFunctions.isDatabaseInitialized()) {
            throw new DbExistenceException("Database is not initialized");
        }

        MerchandiseApp.getInstance().getInitializationStateManager().changeState(InitializationState.DB_EXISTS);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Reached for every failure above, because shouldReRunOnThrowable always returns CANCEL.
        MerchandiseApp.getInstance().getInitializationStateManager().reset();
        EventBus.getDefault().postSticky(new SynchronizationRequiredEvent());
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
