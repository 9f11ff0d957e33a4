package gr.mivilin.temp.login.parsing;

import gr.mivilin.merchandizeClasses.Slm;

/**
 * What a login parser read from the server's answer: the logged-in salesman, or the error to show.
 * A call that only reported the device state carries neither.
 */
public class LoginParsingResult {

    private boolean mErrorOccured = false;
    private String mErrorMessage = "";
    private Slm mResult;

    public boolean getErrorOccured() {
        return mErrorOccured;
    }

    public void setErrorOccured(boolean errorOccured) {
        mErrorOccured = errorOccured;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public Slm getResult() {
        return mResult;
    }

    public void setResult(Slm result) {
        mResult = result;
    }
}
