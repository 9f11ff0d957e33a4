package gr.mivilin.usecase.sync.process.autoSynchronizationPolicy;

/**
 * Class responsible for determining whether automatic synchronization is not allowed. Can be used when
 * automatic synchronization is prohibited.
 */
public class NoAutoSynchronizationPolicy implements IAutoSynchronizationPolicy {

    // ============================================================================================
    // IAutoSynchronizationPolicy interface implementation
    // ============================================================================================

    /**
     * @see IAutoSynchronizationPolicy#isAutoSyncAllowed()
     */
    @Override
    public boolean isAutoSyncAllowed() {
        // The answer is constant and ignores the Configuration, so auto sync never runs under this
        // policy.
        return false;
    }
}
