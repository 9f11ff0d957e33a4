/*
 * Loads one customer by ID in the background and turns the first readable row into a Customer
 * model. The work is split in two steps: the background step runs the query and passes the open
 * cursor on as its result. Then onPostExecute walks that cursor, closes it, and replaces the
 * result with a one-element array that holds the Customer, or null if no row converted.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class GetCustomerInfoByCusIdTaskFragment extends TaskFragment {

	private String cusId;
	
	private ISessionParams mSessionParams = SessionParamsProvider.provide();
	
	
	/**
	 * The ID travels through the fragment arguments under the key "cusId", and onCreate reads it
	 * back from there.
	 */
	public static GetCustomerInfoByCusIdTaskFragment newInstance(String cusid) {
		GetCustomerInfoByCusIdTaskFragment newInstance = new GetCustomerInfoByCusIdTaskFragment();

		final Bundle args = new Bundle();
		args.putString("cusId", cusid);
		newInstance.setArguments(args);

		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_CUS_DETAILS_BY_CUSID;
		cusId = getArguments().getString("cusId");
		
		task = new GetCustomerInfoByCusIdAsyncTask();
		task.execute();

	}

	private class GetCustomerInfoByCusIdAsyncTask extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... params) {
			DbResult mResult = new DbResult();

			ErrorMessageFactory mErrorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext()).setCallingActivity(GetCustomerInfoByCusIdTaskFragment.class).setCallingMethod(
					GetCustomerInfoByCusIdAsyncTask.class);
			// When the session holds no customer list XML, it is parsed first. A parse failure
			// ends the task with an error before any query runs.
			if (mSessionParams.getCustomerListXML() == null) {
				try {
					ListViewXMLParsing.parseXMLForListView();
				} catch (Exception e) {
					e.printStackTrace();
					mResult.setErrorOccured(true);
					mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(e));
					return mResult;// exit
				}
			}

			// On success the cursor is left open, because onPostExecute reads and closes it.
			Cursor mCursor = executeQuery(DatabaseFunctions.getCustomersFromDatabaseByCusidSQL(GetCustomerInfoByCusIdTaskFragment.this.cusId, mAppContext));
			if (hasError()) {
				mResult.setErrorOccured(true);
				mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(getErrorMsg()));
			} else
				mResult.setResult(mCursor);

			return mResult;
		}

		@Override
		protected void onPostExecute(IResult result) {
			// Error results go straight to the base handler, and in that case the result contains
			// no cursor to close.
			if(result.getErrorOccured())
				super.onPostExecute(result);
			else
			{
				Customer mCustomerModel = null;
				Cursor mCursor = (Cursor) result.getResult();
				mCursor.moveToFirst();
				// The loop stops at the first row that converts. A row that throws is logged and
				// skipped, so if every row fails, mCustomerModel stays null.
				while (mCursor.isAfterLast() == false) {
					try {
						mCustomerModel = Customer.cursorRowToCustomerObject(mCursor);
						break;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mCursor.moveToNext();
				}
				mCursor.close();
				// This overwrites the cursor in the result, so later handlers see
				// Object[]{Customer}, not the cursor.
				result.setResult(new Object[] { mCustomerModel });
				super.onPostExecute(result);
			}
		}

	}
}
