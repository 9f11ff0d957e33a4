package gr.mivilin.databasecommunication;

/**
 * Simple implementation of the IResult interface.
 */
public class ConversionResult implements IResult {
	
	/**
	 * Flag to document if error occured.
	 */
	protected boolean errorOccured = false;

	/**
	 * Error message if error occurs.
	 */
	private String errorMessage = new String();

	/**
	 * Object that will be returned.
	 */
	private Object result = null;

	/**
	 * Message returned besides the result, null until it is set.
	 */
	private String message = null;

	/**
	 * Defines which type of data is coming. If it will be True, the result should be a xml, else should be a JSON string.
	 */
	private boolean fromXml = true;

	/**
	 * Getter method for the fromXML flag.
	 * 
	 * @return True in case that the data are coming in xml format, else Json string.
	 */
	public boolean getFromXml() {
		return this.fromXml;
	}

	/**
	 * Setter method for the fromXML flag.
	 * 
	 * @param _fromXml
	 *            Boolean value to specify if the data are coming in xml format or in JSON string format.
	 */
	public void setFromXml(final boolean _fromXml) {
		this.fromXml = _fromXml;
	}
	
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
