package gr.mivilin.merchandizeClasses;

import gr.mivilin.databasecommunication.IResult;

/**
 * Result of one replication request. Batching is tracked through hasMoreBatches, dataStep and
 * dataCounter.
 */
public class ReplicationObjectResult implements IResult {
	
	/*If error occured*/
	private boolean errorOccured;
	
	/*The error Message if there is one*/
	private String errorMessage;
	
	/*The message that has returned*/
	private String message;
	
	/*The result object*/
	private ReplicationObjectData[] result;
	
	/*The version of the database*/
	private long dbVersion;
	
	/*If there are more batches of data to replicate*/
	private boolean hasMoreBatches;
	
	/*The replication data step for the response*/
	private int dataStep;
	
	/*The replication data counter for the response*/
	private int dataCounter;
	
	/**
	 * @param message the message to set
	 */
	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the message
	 */
	@Override
	public String getMessage() {
		return message;
	}
	
	/**
	 * @return the errorOccured
	 */
	@Override
	public boolean getErrorOccured() {
		return errorOccured;
	}

	/**
	 * @param errorOccured the errorOccured to set
	 */
	@Override
	public void setErrorOccured(boolean errorOccured) {
		this.errorOccured = errorOccured;
	}

	/**
	 * @return the errorMessage
	 */
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @param errorMessage the errorMessage to set
	 */
	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the result
	 */
	@Override
	public ReplicationObjectData[] getResult() {
		// Narrows the interface's return type to the replication array.
		return result;
	}

	/**
	 * @param result the result to set
	 */
	@Override
	public void setResult(Object result) {
		// Anything other than a ReplicationObjectData array, or null, throws ClassCastException.
		this.result = (ReplicationObjectData[]) result;
	}


	public long getDbVersion() {
		return dbVersion;
	}


	public void setDbVersion(long dbVersion) {
		this.dbVersion = dbVersion;
	}


	public boolean getHasMoreBatches() {
		return hasMoreBatches;
	}

	/**
	 * Only 1 means more batches. 0 and any other value, including negatives, mean none.
	 */
	public void setHasMoreBatches(int hasMoreBatches) {

		if(hasMoreBatches == 0)
			setHasMoreBatches(false);
		else if(hasMoreBatches == 1)
			setHasMoreBatches(true);
		else
			setHasMoreBatches(false);
	}

	public void setHasMoreBatches(boolean hasMoreBatches) {
		this.hasMoreBatches = hasMoreBatches;
	}

	public int getDataStep() {
		return dataStep;
	}

	/**
	 * The argument is stored unchanged as the step sent back with the response.
	 */
	public void setDataStep(int lastDataStamp) {
		this.dataStep = lastDataStamp;
	}

	public int getDataCounter() {
		return dataCounter;
	}

	/**
	 * Stored unchanged. Paired with dataStep to describe where the next batch starts.
	 */
	public void setDataCounter(int lastDataCounter) {
		this.dataCounter = lastDataCounter;
	}



}
