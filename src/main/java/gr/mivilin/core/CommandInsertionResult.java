package gr.mivilin.core;

import gr.mivilin.databasecommunication.IResult;

/**
 * Simple implementation of the IResult interface.
 */
public class CommandInsertionResult implements IResult {
	/**
	 * Flag to document if error occured.
	 */
	private boolean errorOccured = false;

	/**
	 * Error message if error occurs.
	 */
	private String errorMessage = "";

	/**
	 * Object that will be returned.
	 */
	private Object result = null;

	/**
	 * Message returned besides the result, null until it is set.
	 */
	private String message = null;

	@Override
	public boolean getErrorOccured() {

		return this.errorOccured;
	}

	@Override
	public String getErrorMessage() {

		return this.errorMessage;
	}

	@Override
	public Object getResult() {

		return this.result;
	}

	@Override
	public void setErrorOccured(final boolean errorOccured_) {
		this.errorOccured = errorOccured_;
	}

	@Override
	public void setErrorMessage(final String errorMessage_) {
		this.errorMessage = errorMessage_;
	}

	@Override
	public void setResult(final Object result_) {
		this.result = result_;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(final String message_) {
		this.message = message_;
	}

}
