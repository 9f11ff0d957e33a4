package gr.mivilin.core;

import gr.mivilin.databasecommunication.IResult;

public class LocationResult implements IResult {
	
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
	 * The latitude of the location.
	 */
	private float latitude = 0.0f;
	
	/**
	 * The longtitude of the location.
	 */
	private float longtitude = 0.0f;
	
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
	 * Get the latitude of the location.
	 * 
	 * @return 	The latitude of the location.
	 */
	public float getLatitude() {
		return this.latitude;
	}
	
	/**
	 * Get the longtitude of the location.
	 * 
	 * @return 	The longtitude of the location.
	 */
	public float getLongtitude() {
		return this.longtitude;
	}
	
	/**
	 * Set the latitude of the location.
	 * 
	 * @param 	lat		The latitude of the location.
	 */
	public void setLatitude(final float lat) {
		this.latitude = lat;
	}
	
	/**
	 * Sets the longtitude of the location.
	 * 
	 * @param 	lon		The longtitude of the location.
	 */
	public void setLongtitude(final float lon) {
		this.longtitude = lon;
	}
}
