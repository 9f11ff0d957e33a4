/*
 * Decides whether automatic synchronization may run by asking the application Configuration, in
 * contrast to the policy the factory returns for other request types, which always refuses.
 */
package gr.mivilin.usecase.sync.process.autoSynchronizationPolicy;

import gr.mivilin.configuration.Configuration;

/**
 * Class responsible for determining whether automatic synchronization is allowed by the Configuration.
 */
public class AutoSynchronizationPolicy implements IAutoSynchronizationPolicy {

    // ============================================================================================
    // Fields
    // ============================================================================================

    /**
     * Current application Configuration.
     */
    private final Configuration mConfiguration;

    // ============================================================================================
    // Constructors
    // ============================================================================================

    /**
     * AutoSynchronizationPolicy constructor.
     */
    public AutoSynchronizationPolicy() {
        // The Configuration is fetched once here and kept, so every later isAutoSyncAllowed call
        // on this policy asks the same object.
        mConfiguration = Configuration.newInstance();
    }

    // ============================================================================================
    // IAutoSynchronizationPolicy interface implementation
    // ============================================================================================

    /**
     * @see IAutoSynchronizationPolicy#isAutoSyncAllowed()
     */
    @Override
    public boolean isAutoSyncAllowed() {
        // The answer comes straight from the Configuration; AutoSynchronizationPolicyFactory
        // returns this policy only for request type 1.
        return mConfiguration.isAutoSyncAllowed();
    }
}
