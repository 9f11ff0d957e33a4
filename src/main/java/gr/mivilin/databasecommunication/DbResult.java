package gr.mivilin.databasecommunication;

/**
 * Outcome of a database call. It starts with no error, an empty error message, no message, a null
 * result and a rows-affected count of 0. T is the type of the result the caller expects back.
 */
public class DbResult<T> implements IResult {

    private boolean errorOccured = false;
    private String  errorMessage = "";
    private String  message = null;
    private T  result = null;
    /**
     * Typed as Object, so the default is a boxed Integer 0 and callers must cast whatever was set.
     */
    private Object  rowsAffectedAfterCommand=0;
    
    
    
    /**
     * @return true if error occurred.
     */
    public boolean getErrorOccured()
    {
        return errorOccured;
    }

    /**
     * @return String with error message.
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * @return the result object.
     */
    public T getResult()
    {
        return result;
    }

    /**
     * @param errorOccured_ true if error has occurred.
     */
    public void setErrorOccured(boolean errorOccured_)
    {
        errorOccured = errorOccured_;
    }

    /**
     * @param errorMessage_ the error message
     */
    public void setErrorMessage(String errorMessage_)
    {
        errorMessage = errorMessage_;
    }

    /**
     * @param result_ the result object; it must be a T.
     */
    @SuppressWarnings("unchecked")
    public void setResult(Object result_)
    {
        result = (T) result_;
    }

    /**
     * @return the message of the call, or null when none was set.
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @param message_ the message of the call
     */
    public void setMessage(String message_)
    {
        message = message_;
    }
    
    /**
     * Accepts any object, so the stored type is up to the caller.
     */
    public void setRowsAffected (Object _rowsAffectedAfterCommand) {
    	
    	rowsAffectedAfterCommand= _rowsAffectedAfterCommand;
    	
    }
    
    public Object getRowsAffected () {
    	
    	return this.rowsAffectedAfterCommand;
    	
    }

    
    
}
