package gr.mivilin.databasecommunication;

public class HttpResponseResult implements IResult {
	/**
	 * Flag to document if error occurred.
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

	
	/**
	 * The http status code returned by the server.
	 */
	private int httpStatusCode = -1;
	
	/**
	 * Get the flag to specify if the call to the web service this result class represents succeeded or not.
	 * 
	 * @return True, if there was an error in calling the service, else False.
	 * 
	 */
	@Override
	public boolean getErrorOccured() {

		return this.errorOccured;
	}

	/**
	 * Get the error message in case that the call of the web service wasn't executed successfully.
	 * 
	 * @return Error message, or empty string in case that there was no error,
	 * 
	 */
	@Override
	public String getErrorMessage() {

		return this.errorMessage;
	}

	/**
	 * Get object that was returned by the executed web service.
	 * 
	 * @return Object that was returned by the executed web service
	 * 
	 */
	@Override
	public Object getResult() {

		return this.result;
	}

	/**
	 * Set the flag that indicates that the web service call wasn't successful.
	 * 
	 * @param errorOccured_
	 *            The flag that indicates that the web service call wasn't successful..
	 * 
	 */
	@Override
	public void setErrorOccured(final boolean errorOccured_) {
		this.errorOccured = errorOccured_;
	}

	/**
	 * Set the message that will be shown on the error.
	 * 
	 * @param errorMessage_
	 *            The message that will be shown on the error.
	 * 
	 */
	@Override
	public void setErrorMessage(final String errorMessage_) {
		this.errorMessage = errorMessage_;
	}

	/**
	 * Set the object that will be returned after the web service call.
	 * 
	 * @param result_
	 *            The object that will be returned after the web service call.
	 * 
	 */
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
	
	/**
	 * Get the Http status code returned by the server, as resolved from the Http response.
	 * 
	 * @return The Http status code returned by the server, as resolved from the Http response.
	 * 
	 */
	public int getHttpStatusCode() {
		return httpStatusCode;
	}
	
	/**
	 * Set the Http status code returned by the server, as resolved from the Http response.
	 * 
	 * @param _statusCode The Http status code returned by the server, as resolved from the Http response.
	 * 
	 */
	public void setHttpStatusCode(final int _statusCode) {
		this.httpStatusCode = _statusCode;
	}
	
	
}
