/*
 * Asks the database whether a visit can be started for a customer, and gets the message text that
 * goes with that answer. A customer ID and an SQL string are passed in as fragment arguments.
 * onCreate hands both to the background task. The task builds the statement through
 * DatabaseFunctions and reads the "Result" and "MessageText" columns into fragment fields. It then
 * returns them as a two-element array.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class GetCustomerStartVisitParamsTaskFragment extends TaskFragment {

	private final String RESULT_COLUMN_NAME = "Result";
	private final String MESSAGE_COLUMN_NAME = "MessageText";
	
	/**
	 * These are fields, not locals. If no row or column supplies them, they keep their current
	 * values: 0 and null on a new instance.
	 */
	private int can_visit;
	private String message;
	
	public GetCustomerStartVisitParamsTaskFragment() {
	}
	/**
	 * Both strings are stored under the keys "cusid" and "sql". onCreate reads them back in that
	 * order, as params[0] and params[1].
	 */
	public static GetCustomerStartVisitParamsTaskFragment newInstance(String cusid, String customerstartvisitparamssql) {
		Log.d("task", "new instance");
		GetCustomerStartVisitParamsTaskFragment newInstance = new GetCustomerStartVisitParamsTaskFragment();

		final Bundle args = new Bundle();
		args.putString("cusid", cusid);
		args.putString("sql", customerstartvisitparamssql);
		newInstance.setArguments(args);

		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_CUSTOMER_STARTVISIT_FRAGMENT_ID;

		task = new GetCustomerStartVisitParamsTask();
		task.execute(getArguments().getString("cusid"),getArguments().getString("sql"));

	}

	private class GetCustomerStartVisitParamsTask extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... params) {

			DbResult mResult = new DbResult();
			
			// params[1] is passed through to DatabaseFunctions together with the customer ID, so
			// both arguments must be non-null, because toString() is called on each.
			Cursor mCursor = executeQuery(DatabaseFunctions.getCustomerStartVisitParamsSql(mAppContext,params[0].toString(),params[1].toString()));
			ErrorMessageFactory mErrorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext()).setCallingActivity(GetCustomerStartVisitParamsTaskFragment.class).setCallingMethod(GetCustomerStartVisitParamsTask.class);
			if (hasError()) {
				mResult.setErrorOccured(true);
				mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(getErrorMsg()));
			} else {

				mCursor.moveToFirst();
				// Rows are read in order and each one overwrites the fields, so the values from
				// the last row are returned.
				while (mCursor.isAfterLast() == false) {
					try {
						if (mCursor.getColumnIndex(RESULT_COLUMN_NAME) != -1)
							can_visit = mCursor.getInt(mCursor.getColumnIndex(RESULT_COLUMN_NAME));
						if (mCursor.getColumnIndex(MESSAGE_COLUMN_NAME) != -1)
							message = mCursor.getString(mCursor.getColumnIndex(MESSAGE_COLUMN_NAME));

					} catch (Exception e) {
						e.printStackTrace();
						mResult.setErrorOccured(true);
						mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(e.getMessage()));
						mCursor.close();
						return mResult;
					}

					mCursor.moveToNext();
				}
				mCursor.close();
				// Order matters to the receiver. The int result comes first, then the message
				// text.
				mResult.setResult(new Object[] { can_visit, message });
			}
			return mResult;
		}

	}
}
