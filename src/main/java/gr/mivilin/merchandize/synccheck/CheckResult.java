/*
 * Carries the outcome of a check or an update. A new instance has the flag false and the message
 * null, which CheckEngine treats as success.
 */
package gr.mivilin.merchandize.synccheck;

public class CheckResult {

    private boolean mErrorOccured;
    private String mErrorMessage;

    public boolean getErrorOccured() {
        return mErrorOccured;
    }

    public void setErrorOccured(boolean errorOccured) {
        this.mErrorOccured = errorOccured;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }
}
