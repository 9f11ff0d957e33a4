package gr.mivilin.usecase.sync.process.scheduler;

/**
 * Callbacks raised during a sync run. onProgress passes raw counts and target may be zero, so
 * callers computing a percentage must guard the division.
 */
public interface ISyncStepsObserver {

    /**
     * Indicates the sync process has finished
     */
    void onFinished();

    /**
     * Indicates the sync process has failed
     *
     * @param message reason of sync failed
     */
    void onFailed(String message);

    /**
     * Indicates a new sync step has started
     *
     * @param stepName current step name
     */
    void onStepStarted(final String stepName);

    /**
     * Indicates progress of the current sync step
     *
     * @param current progress value
     * @param target  total value
     */
    void onProgress(long current, long target);

    /**
     * Indicates that the local DB has to be cleaned up (forced init)
     * in order to be able to sync again.
     */
    void onForcedInitIsNeeded();

    /**
     * Indicates a user that he has to login
     */
    void onAuthenticationNeeded();

    /**
     * Indicates that a rollback is suggested
     *
     * @param message reason of the suggestion
     */
    void onRollbackSuggested(String message);
}
