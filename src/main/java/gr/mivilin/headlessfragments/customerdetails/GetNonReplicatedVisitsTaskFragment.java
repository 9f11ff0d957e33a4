/*
 * Counts the visits not yet replicated, using a background task that starts when the fragment is
 * created. One query supplies a "nonReplicatedVisits" column. Its value, from the last row read,
 * is returned as a one-element Object array. An error result is returned if the query or the read
 * fails.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class GetNonReplicatedVisitsTaskFragment extends TaskFragment {
	
	public static GetNonReplicatedVisitsTaskFragment newInstance() {
		GetNonReplicatedVisitsTaskFragment newInstance = new GetNonReplicatedVisitsTaskFragment();

		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ID is set before the task starts, so the result can be matched to this fragment.
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_NON_REPLICATED_VISIT_FRAGMENT_ID;
		task = new GetNonReplicatedVisitsAsyncTask();
		task.execute();
	}

	private class GetNonReplicatedVisitsAsyncTask extends GeneralAsyncTask {

	    @Override
	    protected IResult doInBackground(Object... params) {
	    	
	    	DbResult mResult = new DbResult();
	    	
	    	Cursor mCursor = executeQuery(DatabaseFunctions.getNonReplicatedVisitsSQL());
			ErrorMessageFactory mErrorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext()).setCallingActivity(GetNonReplicatedVisitsTaskFragment.class).setCallingMethod(GetNonReplicatedVisitsAsyncTask.class);
			if(hasError()){
				mResult.setErrorOccured(true);
				mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(getErrorMsg()));
			}
			else{
		    	// With no rows, or when the column is missing, the count stays at 0. That is
		    	// indistinguishable from a real count of zero.
		    	mCursor.moveToFirst();
		    	
		    	int nonReplicatedVisits = 0;
				while (mCursor.isAfterLast() == false) {
					try {
						if (mCursor.getColumnIndex("nonReplicatedVisits") != -1)
							nonReplicatedVisits = mCursor.getInt(mCursor.getColumnIndex("nonReplicatedVisits"));
					} catch (Exception e) {
						e.printStackTrace();
						
						mResult.setErrorOccured(true);
						mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(e.getMessage()));
						// The cursor is closed here because the early return skips the close after
						// the loop.
						mCursor.close();
						
						return mResult;// exit
					}
					mCursor.moveToNext();
				}
				mCursor.close();
				// The count is wrapped in an array, so the receiver reads it at index 0 as an
				// Integer.
				mResult.setResult(new Object[]{nonReplicatedVisits});
			}
			return mResult;
	    }
	}
}
