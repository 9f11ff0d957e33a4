/*
 * Implements every observer event as a single debug log line and nothing else. This lets it be
 * passed wherever an observer is required but no reaction is wanted. It keeps no state.
 */
package gr.mivilin.usecase.sync.process.scheduler;

import android.util.Log;

/**
 * A null implementation of {@link ISyncStepsObserver}
 */
public class NullSyncStepObserver implements ISyncStepsObserver {

    /**
     * Uses the simple class name, so every log line is tagged NullSyncStepObserver.
     */
    private static final String TAG = NullSyncStepObserver.class.getSimpleName();

    @Override
    public void onFinished() {
        Log.d(TAG, "onFinished() was called");
    }

    @Override
    public void onFailed(final String message) {
        Log.d(TAG, "onFailed() was called. Reason : " + message);
    }

    @Override
    public void onStepStarted(final String stepName) {
        // Only the call is logged, not the step name, unlike onFailed and onRollbackSuggested,
        // which include their message.
        Log.d(TAG, "onStepStarted() was called");
    }

    @Override
    public void onProgress(final long current, final long target) {
        Log.d(TAG, "onProgress() was called. Current: " + current + " Target: " + target);
    }

    @Override
    public void onForcedInitIsNeeded() {
        Log.d(TAG, "onForcedInitIsNeeded() was called");
    }

    @Override
    public void onAuthenticationNeeded() {
        Log.d(TAG, "onAuthenticationNeeded() was called");
    }

    @Override
    public void onRollbackSuggested(final String message) {
        Log.d(TAG, "onRollbackSuggested() was called. Reason : " + message);
    }
}
