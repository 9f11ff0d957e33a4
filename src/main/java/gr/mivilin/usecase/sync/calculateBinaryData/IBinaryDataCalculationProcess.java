/*
 * Produces a binary data size in kilobytes, or throws on failure.
 */
package gr.mivilin.usecase.sync.calculateBinaryData;

public interface IBinaryDataCalculationProcess {
    int calculate() throws Exception;
}
