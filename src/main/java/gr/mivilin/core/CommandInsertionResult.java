package gr.mivilin.core;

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

}
