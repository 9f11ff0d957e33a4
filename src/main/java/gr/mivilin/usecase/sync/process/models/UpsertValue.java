/*
 * Read-only pair of action and data column strings, with no setters.
 */
package gr.mivilin.usecase.sync.process.models;

public class UpsertValue {

    private String action;
    private String dataColumn;

    public String getAction() {
        return action;
    }

    public String getDataColumn() {
        return dataColumn;
    }
}
