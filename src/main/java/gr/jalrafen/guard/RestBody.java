/*
 * Authority response whose success flag gives the result and whose description is the failure
 * reason.
 */
package gr.jalrafen.guard;

public class RestBody implements IAuthorityResponse {

    private boolean success;
    private String description;

    @Override
    public boolean isSuccessful() {
        return success;
    }

    @Override
    public String failureReason() {
        return description;
    }
}
