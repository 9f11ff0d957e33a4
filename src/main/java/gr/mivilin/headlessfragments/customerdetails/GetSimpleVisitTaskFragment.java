/*
 * Looks up the list name of a task list from the ID given to newInstance. The ID is stored in the
 * fragment arguments, and onCreate passes it to the background task as params[0]. The task reads
 * the "ListName" column into the taskListName field and returns it as a one-element array. If the
 * query or the read fails, it returns an error result.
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

public class GetSimpleVisitTaskFragment extends TaskFragment {

	private final String SQLSIMPLEVISITLISTNAME = "ListName";
	public static final int GET_SIMPLE_VISIT_TASK_FRAGMENT_ID = 2;

	/**
	 * This is a field, so without a matching row or column it keeps its previous value, which is
	 * null on a new instance.
	 */
	private String taskListName;
	
	public static GetSimpleVisitTaskFragment newInstance(String slmTaskListID) {
		GetSimpleVisitTaskFragment newInstance = new GetSimpleVisitTaskFragment();

		final Bundle args = new Bundle();
		args.putString("slmTaskListId", slmTaskListID);
		newInstance.setArguments(args);
		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_SIMPLE_VISIT_FRAGMENT_ID;
		// A null argument would fail later, at params[0].toString() in the background step, not
		// here.
		String slmTaskListId = getArguments().getString("slmTaskListId");
		
		task = new GetSimpleVisitAsyncTask();
		task.execute(slmTaskListId);
	}

	private class GetSimpleVisitAsyncTask extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... params) {
			DbResult mResult = new DbResult();
			
			Cursor mCursor = executeQuery(DatabaseFunctions.getSimpleVisitSQL(params[0].toString()));
			ErrorMessageFactory mErrorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext()).setCallingActivity(GetSimpleVisitTaskFragment.class).setCallingMethod(GetSimpleVisitAsyncTask.class);
			if(hasError()){
				mResult.setErrorOccured(true);
				mResult.setErrorMessage(mErrorMessageFactory.createErrorMessage(getErrorMsg()));
			}
			else{
					mCursor.moveToFirst();
					// Each row overwrites taskListName, so the name from the last row is the one
					// returned.
					while (mCursor.isAfterLast() == false) {
						try {
							if (mCursor.getColumnIndex(SQLSIMPLEVISITLISTNAME) != -1)
								taskListName = mCursor.getString(mCursor.getColumnIndex(SQLSIMPLEVISITLISTNAME));
	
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
					// The receiver reads the name at index 0. It may be null if no row held a
					// ListName column.
					mResult.setResult(new Object[]{taskListName});
				}
			return mResult;
		}

	}

	
}
