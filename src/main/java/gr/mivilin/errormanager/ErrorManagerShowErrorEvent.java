package gr.mivilin.errormanager;

/**
 * A message waiting to be shown by ErrorManager. Events sort by severity, least severe first
 * (info, warning, error, fatal); events of the same type keep their order.
 */
public class ErrorManagerShowErrorEvent implements Comparable<ErrorManagerShowErrorEvent> {

    @ErrorMessageTypes.ErrorMessageType
    private final int mErrorType;
    private final String mMessage;

    public ErrorManagerShowErrorEvent(@ErrorMessageTypes.ErrorMessageType int errorType, String message) {
        mErrorType = errorType;
        mMessage = message;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public int compareTo(ErrorManagerShowErrorEvent other) {
        // The types rise with severity, so the more severe event sorts after the other.
        return mErrorType - other.mErrorType;
    }
}
