/*
 * Contract for remembering and recalling the last identity server a login used.
 */
package gr.mivilin.usecase.login.cache;

public interface IIdentityCache {

    void storeLastUsedIdentityServer(String identityServer);

    String getLastUsedIdentityServer();
}
