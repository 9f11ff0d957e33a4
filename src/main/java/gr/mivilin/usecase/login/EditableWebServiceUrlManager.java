package gr.mivilin.usecase.login;

/** Uses the shared preference storage in order to store or get the web service url string */
public class EditableWebServiceUrlManager implements IWebServiceUrlManager {

    /**
     * Every read and write goes through a PrefsWebServiceUrlCache, so a stored url is the one
     * later returned.
     */
    private IWebServiceUrlCache mWebServiceCache = new PrefsWebServiceUrlCache();

    @Override
    public String getWebServiceUrl() {
        return mWebServiceCache.getWebServiceUrl();
    }

    @Override
    public void storeWebServiceUrl(String url) {
        mWebServiceCache.storeWebServiceUrl(url);
    }

    @Override
    public boolean isEditable() {
        // Always true, since a stored url is kept and read back.
        return true;
    }
}
