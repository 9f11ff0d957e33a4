package gr.mivilin.databasecommunication;

/**
 * Interface of objects that will be returned from the workers classes that connect with the webservice. 
 * The objects will be set by the return of the webservice and the information will include any multiple information returned from the webservices.
 *
 */
public interface IResult {

	/**
	 * Get the flag to specify if the call to the web service this result class represents succeeded or not.
	 * 
	 * @return True, if there was an error in calling the service, else False.
	 * 
	 */
	boolean getErrorOccured();

	/**
	 * Get the error message in case that the call of the web service wasn't executed successfully.
	 * 
	 * @return Error message, or empty string in case that there was no error,
	 * 
	 */
	String getErrorMessage();

	/**
	 * Get object that was returned by the executed web service.
	 * 
	 * @return Object that was returned by the executed web service
	 * 
	 */
	Object getResult();

	/**
	 * Set the flag that indicates that the web service call wasn't successful.
	 * 
	 * @param errorOccured_
	 *            The flag that indicates that the web service call wasn't successful..
	 * 
	 */
	void setErrorOccured(final boolean errorOccured_);

	/**
	 * Set the message that will be shown on the error.
	 * 
	 * @param errorMessage_
	 *            The message that will be shown on the error.
	 * 
	 */
	void setErrorMessage(final String errorMessage_);

	/**
	 * Set the object that will be returned after the web service call.
	 * 
	 * @param result_
	 *            The object that will be returned after the web service call.
	 * 
	 */
	void setResult(final Object result_);

	/**
	 * Get the message that the call returned besides its result (for example the description of a successful call).
	 * 
	 * @return The message, or null when none was set.
	 * 
	 */
	String getMessage();

	/**
	 * Set the message that the call returned besides its result.
	 * 
	 * @param message_
	 *            The message returned by the call.
	 * 
	 */
	void setMessage(final String message_);

}
