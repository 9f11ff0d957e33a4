/*
 * Carries the authorization server URL returned by the discovery request.
 */
package gr.mivilin.usecase.login.models;

public class DiscoveryIdentityResponse {
    String authorizationServerUrl;

    public String getAuthorizationServerUrl() {
        return authorizationServerUrl;
    }

}
