/*
 * Reads the database initialization flag, converts it to a DbInitializationStates value and posts
 * that value as a sticky event. A throwable in onRun cancels the job without retry, and onCancel
 * then posts INITIALIZATION_FAILED, so subscribers get a result either way.
 */
package gr.mivilin.usecase.sync.databaseInitializationCheck;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.usecase.initialization.jobs.Priority;
import gr.mivilin.usecase.sync.process.SyncUtils;

import org.greenrobot.eventbus.EventBus;

public class CheckForInitJob extends Job {

    private EventBus mEventBus = EventBus.getDefault();

    public CheckForInitJob() {
        super(new Params(Priority.HIGH));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Takes the fifth element of the returned array and casts it to int before converting it.
        int initializationCheckFlag = ((int) SyncUtils.getDBVersionAndSchemaVersion()[4]);
        final int dbInitializationState = new DbInitializationStateConverter().convert(initializationCheckFlag);
        mEventBus.postSticky(new OnCheckedDbInitialization(dbInitializationState));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        mEventBus.postSticky(new OnCheckedDbInitialization(DbInitializationStates.INITIALIZATION_FAILED));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
