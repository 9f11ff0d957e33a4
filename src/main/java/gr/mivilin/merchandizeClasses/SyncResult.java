package gr.mivilin.merchandizeClasses;

import gr.mivilin.databasecommunication.IResult;

/**
 * Result of a synchronization step. It starts with no error, an empty error message (callers compare it even on
 * success), no message and a null result.
 */
public class SyncResult implements IResult {

	private boolean errorOccured = false;
	private String errorMessage = "";
	private String message = null;
	private Object result = null;

	public boolean getErrorOccured() {
		return errorOccured;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Object getResult() {
		return result;
	}

	public void setErrorOccured(boolean errorOccured_) {
		errorOccured = errorOccured_;
	}

	public void setErrorMessage(String errorMessage_) {
		errorMessage = errorMessage_;
	}

	public void setResult(Object result_) {
		result = result_;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message_) {
		message = message_;
	}
}
