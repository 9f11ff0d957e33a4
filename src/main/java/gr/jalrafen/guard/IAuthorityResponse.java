/*
 * A reply from the authority: whether it succeeded and, if not, the reason.
 */
package gr.jalrafen.guard;

public interface IAuthorityResponse {

    boolean isSuccessful();

    String failureReason();
}
