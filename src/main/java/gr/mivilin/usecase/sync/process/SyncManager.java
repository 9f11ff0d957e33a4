/*
 * Coordinates a sync run. synchronize refuses to start while the scheduler reports a run in
 * progress; otherwise it starts a timer and schedules the step executor. The executor reports back
 * to this object as its ISyncStepsObserver, and each event is passed to the current SyncCallback.
 * On finish, the timer is stopped and the elapsed time is delivered in a SyncInfo.
 */
package gr.mivilin.usecase.sync.process;

import android.util.Log;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.models.SyncInfo;
import gr.mivilin.usecase.sync.process.scheduler.ISyncScheduler;
import gr.mivilin.usecase.sync.process.scheduler.ISyncStepsObserver;
import gr.mivilin.usecase.sync.process.scheduler.JobSyncScheduler;
import gr.mivilin.usecase.sync.process.step.sequence.executor.IStepExecutor;
import gr.mivilin.usecase.sync.process.step.sequence.executor.StepExecutor;

public class SyncManager implements ISyncManager, ISyncStepsObserver {

    private static SyncManager sInstance;

    /**
     * Creates the object on the first call and returns that same instance every time after.
     */
    public static SyncManager newInstance() {
        if (sInstance == null) {
            sInstance = new SyncManager();
        }
        return sInstance;
    }

    private final ISyncScheduler mSyncScheduler;
    private final SyncTimer mSyncTimer;
    private SyncCallback mCallback;
    private final IStepExecutor mStepExecutor;

    private SyncManager() {
        mSyncScheduler = new JobSyncScheduler();
        // Starts with a callback that only logs, so events never reach a null listener before
        // setListener is called.
        mCallback = new SyncCallback() {
        };
        // The executor is given this object as its observer, which is how step events flow back to
        // the callback.
        mStepExecutor = new StepExecutor(this);
        mSyncTimer = new SyncTimer();
    }

    @Override
    public void synchronize(SyncParams params, LoginToken loginToken) {
        // A second request while a run is active only reports a failure; the timer and scheduler
        // are left untouched.
        if(mSyncScheduler.isSyncing()){
            mCallback.onFailure("Already syncing");
        }else {
            mSyncTimer.start();
            mSyncScheduler.schedule(mStepExecutor, params, loginToken);
        }
    }

    @Override
    public void setListener(SyncCallback listener) {
        // A null listener is ignored and the previous callback stays in place.
        if (listener != null) {
            mCallback = listener;
        }
    }

    @Override
    public void onFailed(String message) {
        mCallback.onFailure(message);
    }

    @Override
    public void onFinished() {
        // The duration runs from the last start in synchronize to this stop, so a failed run never
        // stops the timer.
        mSyncTimer.stop();

        SyncInfo.SyncInfoBuilder syncInfoBuilder = new SyncInfo.SyncInfoBuilder();
        syncInfoBuilder.duration(mSyncTimer.getDuration());
        mCallback.onSuccess(syncInfoBuilder.build());
    }

    @Override
    public void onStepStarted(String description) {
        mCallback.onStepStarted(description);
    }

    @Override
    public void onProgress(long current, long target) {
        mCallback.onProgress(current, target);
    }

    @Override
    public void onForcedInitIsNeeded() {
        mCallback.onForcedInitIsNeeded();
    }

    @Override
    public void onAuthenticationNeeded() {
        mCallback.onAuthenticationNeeded();
    }

    @Override
    public void onRollbackSuggested(String reason) {
        mCallback.onRollbackSuggested(reason);
    }

    /**
     * Abstract, yet every method has a logging body, so a subclass overrides only the events it
     * cares about.
     */
    public static abstract class SyncCallback {

        private static final String TAG = SyncCallback.class.getSimpleName();

        public void onFailure(String message) {
            Log.d(TAG, "On Failure Event consumed " + message);
        }

        public void onSuccess(SyncInfo syncInfo) {
            Log.d(TAG, "On Success Event consumed. " + syncInfo.toString());
        }

        public void onStepStarted(String description) {
            Log.d(TAG, "On Step Started Event consumed");
        }

        public void onProgress(long current, long target) {
            Log.d(TAG, "On Progress Event consumed. Current: " + current + " Target: " + target);
        }

        public void onForcedInitIsNeeded() {
            Log.d(TAG, "On Forced Init Is Needed Event consumed");
        }

        public void onAuthenticationNeeded() {
            Log.d(TAG, "On Authentication Needed Event consumed");
        }

        public void onRollbackSuggested(String description) {
            Log.d(TAG, "On Rollback Suggested Event consumed. Reason : " + description);
        }
    }
}
