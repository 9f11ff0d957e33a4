package gr.mivilin.usecase.sync.process.autoSynchronizationPolicy;

/**
 * Factory class for IAutoSynchronizationPolicy instances.
 */
public class AutoSynchronizationPolicyFactory {

    // ============================================================================================
    // Methods
    // ============================================================================================

    /**
     * Creates an IAutoSynchronizationPolicy instance depending on the request type.
     *
     * @param requestType Autosync rules request type.
     * @return IAutoSynchronizationPolicy instance.
     */
    public static IAutoSynchronizationPolicy create(int requestType) {
        // Only request type 1 consults the Configuration. Every other value, including 0 and
        // negatives, yields a policy that always refuses auto sync.
        switch (requestType) {
            // 1: respect the auto sync setting of the Configuration
            case 1:
                return new AutoSynchronizationPolicy();
            default:
                return new NoAutoSynchronizationPolicy();
        }
    }
}
