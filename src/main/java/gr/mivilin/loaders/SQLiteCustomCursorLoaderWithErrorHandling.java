/*
 * Abstract background loader that also carries an outcome record: an error flag, an error message,
 * a general message and a result object, all read and written through the IResult getters and
 * setters. Subclasses supply loadInBackground. The fields start as no error, an empty error
 * message, a null message and a null result.
 */
package gr.mivilin.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.databasecommunication.IResult;

public abstract class SQLiteCustomCursorLoaderWithErrorHandling<D> extends AsyncTaskLoader<D> implements IResult {

	private boolean mErrorOccured = false;
	private String mErrorMsg = "";
	private Object mResult = null;
	private String mMessage;
	
	@Override
	public String getErrorMessage() {
		return mErrorMsg;
	}

	@Override
	public boolean getErrorOccured() {
		return mErrorOccured;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}

	@Override
	public Object getResult() {
		return mResult;
	}

	@Override
	public void setErrorMessage(final String message) {
		mErrorMsg = message;
	}

	@Override
	public void setErrorOccured(final boolean errorOccured) {
		mErrorOccured = errorOccured;
	}

	@Override
	public void setMessage(final String message) {
		mMessage = message;
	}

	@Override
	public void setResult(final Object result) {
		mResult = result;
	}
	
	//constructor method
	public SQLiteCustomCursorLoaderWithErrorHandling(final Context context) {
		super(context);
	}

}
