/*
 * Runs a sync through the android-priority-jobqueue Job API by handing the stored params and login
 * token to an IStepExecutor. Any Throwable from that run cancels the job without a retry, and the
 * cancel path shows the error message to the user.
 */
package gr.mivilin.usecase.sync.process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.usecase.initialization.jobs.Priority;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.step.sequence.executor.IStepExecutor;

public class SyncJob extends Job {

    private final IStepExecutor mStepExecutor;
    private final SyncParams mParams;
    private final LoginToken mLoginToken;

    public SyncJob(IStepExecutor stepExecutor, SyncParams params, LoginToken loginToken) {
        // Only a priority is set on the job parameters.
        super(new Params(Priority.HIGH));
        this.mStepExecutor = stepExecutor;
        this.mParams = params;
        this.mLoginToken = loginToken;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Whatever the executor throws reaches the queue, which then consults
        // shouldReRunOnThrowable.
        mStepExecutor.start(mParams, mLoginToken);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // A cancel without a throwable shows nothing.
        if (throwable != null) {
            ErrorManager.getInstance().showFriendlyErrorMessage(throwable.getMessage());
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Cancels whatever runCount is, so a failed run is never retried and onCancel follows.
        return RetryConstraint.CANCEL;
    }
}
