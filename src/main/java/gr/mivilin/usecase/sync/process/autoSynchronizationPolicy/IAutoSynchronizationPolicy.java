package gr.mivilin.usecase.sync.process.autoSynchronizationPolicy;

/**
 * Interface for the AutoSynchronizationPolicy and NoAutoSynchronizationPolicy classes
 */
public interface IAutoSynchronizationPolicy {

    // ============================================================================================
    // Methods
    // ============================================================================================

    /**
     * Returns true when auto sync is allowed by the policy.
     * Return false otherwise.
     *
     * @return True if auto sync is allowed, false otherwise.
     */
    boolean isAutoSyncAllowed();
}
