package gr.mivilin.usecase.initialization;

/**
 * Interface defining methods for handling the initialization process. Any class that wants to run initialization job steps must implement this interface and
 * it's functions.
 *
 */
public interface InitializationStepsExecutor{

    /**
     * Initialization starts. Initial jobs begin.
     */
    void onInitializationStarted();

    /**
     * Database exists.
     */
    void onDbExistence();

    /**
     * SLM is retrieved.
     */
    void onSlmRetrieved();

    /**
     * Configuration is retrieved.
     */
    void onConfigurationRetrieved();

    /**
     * XML parsed.
     */
    void onXmlParsed();

    /**
     *  Initialization is completed.
     */
    void onInitializationFinished();

}
