package gr.mivilin.usecase.login;

/** Retrieves / stores the web service url */
public interface IWebServiceUrlManager {

    String getWebServiceUrl();

    /**
     * False means stored urls are ignored, as in NonEditableWebServiceUrlManager.
     */
    boolean isEditable();

    void storeWebServiceUrl(final String url);

}
