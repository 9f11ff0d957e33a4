/*
 * Stores and reads back the web service URL string.
 */
package gr.mivilin.usecase.login;

public interface IWebServiceUrlCache {

    void storeWebServiceUrl(final String url);

    String getWebServiceUrl();
}
