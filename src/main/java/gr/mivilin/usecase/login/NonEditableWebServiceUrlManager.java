/*
 * Returns one fixed web service URL, reports itself as not editable, and ignores store requests.
 */
package gr.mivilin.usecase.login;

public class NonEditableWebServiceUrlManager implements IWebServiceUrlManager {
    @Override
    public String getWebServiceUrl() {
        return "https://backend.example";
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void storeWebServiceUrl(String url) {
        // Not editable, nothing to store
    }
}
