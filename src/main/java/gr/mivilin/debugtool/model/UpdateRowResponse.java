/*
 * Result holder for a row update, carrying only whether it succeeded.
 */
package gr.mivilin.debugtool.model;

public class UpdateRowResponse {
    public boolean isSuccessful;
}
