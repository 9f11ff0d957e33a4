/*
 * Always creates a new NonEditableWebServiceUrlManager for callers needing URLs.
 */
package gr.mivilin.usecase.login;

public class WebServiceUrlManagerFactory {

    public IWebServiceUrlManager create() {
        return new NonEditableWebServiceUrlManager();
    }
}
