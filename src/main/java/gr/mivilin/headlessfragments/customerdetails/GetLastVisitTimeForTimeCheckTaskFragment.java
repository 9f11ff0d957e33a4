/*
 * Fetches two timestamps in sequence on a background thread: the latest visit time and the last
 * sync time. Each comes from its own query. Both are read row by row, with the last row winning.
 * The pair is returned as Object[]{lastVisit, lastSync}. If either query or read fails, the result
 * carries an error instead, and the same ErrorMessageFactory is relabelled between the two steps
 * so that the message names the failing query.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class GetLastVisitTimeForTimeCheckTaskFragment extends TaskFragment {

	public static GetLastVisitTimeForTimeCheckTaskFragment newInstance() {
		GetLastVisitTimeForTimeCheckTaskFragment newInstance = new GetLastVisitTimeForTimeCheckTaskFragment();
		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_LAST_VISITTIME_FOR_TIMECHECK_FRAGMENT_ID;

		task = new GetLastVisitTimeForTimeCheckTask();
		task.execute();

	}

	private class GetLastVisitTimeForTimeCheckTask extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... params) {
			DbResult mResult = new DbResult();
			
			// The first query runs before the error factory is built. hasError() is checked only
			// after that.
			Cursor mCursor = executeQuery(DatabaseFunctions.getLastVisitTimeSQL(mAppContext));
			String mLastVisitTime = null;

			ErrorMessageFactory mErrorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext()).setCallingActivity(GetLastVisitTimeForTimeCheckTaskFragment.class)
					.setCallingMethod("GetLastVisitTimeSQL");
			if (hasError()) {
				mResult.setErrorOccured(true);
				mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(getErrorMsg()));
			} else {
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false) {
					try {
						if (mCursor.getColumnIndex("maxvisittime") != -1)
							mLastVisitTime = mCursor.getString(mCursor.getColumnIndex("maxvisittime"));
					} catch (Exception e) {
						e.printStackTrace();
						mResult.setErrorOccured(true);
						mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(e.getMessage()));
						mCursor.close();
						return mResult;
					}
					mCursor.moveToNext();
				}
				// A blank visit time is normalised to null, so the receiver only has to test for
				// null. The sync time gets no such treatment and may come back blank.
				if (StringUtils.isBlank(mLastVisitTime))
					mLastVisitTime = null;
				// The first cursor must be closed before mCursor is reassigned to the second
				// query's cursor.
				mCursor.close();

				mCursor = executeQuery(DatabaseFunctions.getLastSyncTimeSQL(mAppContext));
				String mLastSyncTime = null;
				// The calling-method label is switched here so that errors from the second query
				// are reported under its own name.
				mErrorMessageFactory.setCallingMethod("getLastSyncTimeSQL");
				if (hasError()) {
					mResult.setErrorOccured(true);
					mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(getErrorMsg()));
					// An error in the second query returns at once, and the visit time already
					// read is dropped.
					return mResult;
				}
				mCursor.moveToFirst();
				while (mCursor.isAfterLast() == false) {
					try {
						if (mCursor.getColumnIndex("LastSync") != -1)
							mLastSyncTime = mCursor.getString(mCursor.getColumnIndex("LastSync"));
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
				mResult.setResult(new Object[] { mLastVisitTime, mLastSyncTime });
			}

			return mResult;
		}

	}
}
