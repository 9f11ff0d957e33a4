/*
 * Checked exception the SLM jobs throw when the SLM lookup fails.
 */
package gr.mivilin.usecase.initialization.jobs;

public class SlmRetrievalException extends Exception {

    public SlmRetrievalException(String detailedMessage) {
        super(detailedMessage);
    }
}
