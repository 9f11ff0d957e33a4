/*
 * Runs the binary-size calculation as a high-priority background job and posts the kilobyte total
 * as a sticky event, so a subscriber that registers later still receives the last result.
 */
package gr.mivilin.usecase.sync.calculateBinaryData;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.usecase.initialization.jobs.Priority;

import org.greenrobot.eventbus.EventBus;

public class CalculateBinaryDataJob extends Job {

    private static final String TAG = CalculateBinaryDataJob.class.getName();
    private final BinaryDataCalculationProcess mCalculationProcess;
    private EventBus mEventBus = EventBus.getDefault();

    public CalculateBinaryDataJob() {
        super(new Params(Priority.HIGH));
        mCalculationProcess = new BinaryDataCalculationProcess();
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        int binaryDataSize = mCalculationProcess.calculate();
        mEventBus.postSticky(new OnBinaryDataCalculatedEvent(binaryDataSize));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Log.e(TAG, "Job cancelled, reason " + cancelReason, throwable);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable cancels the job with no rerun; onCancel then logs it, and that run posts
        // no size event.
        return RetryConstraint.CANCEL;
    }
}
