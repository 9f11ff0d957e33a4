/*
 * Looks up the km start of a user on a background task and stores the outcome in the shared
 * session parameters rather than in the returned result. newInstance puts slmId into the
 * arguments, and onCreate copies it into a field before starting the task, which reads the field
 * directly instead of taking execute parameters. When a row is found, the current Slm gets the km
 * start value and the start day check is set to 1. With no rows, the check is set to 0 and the Slm
 * is left unchanged.
 */
package gr.mivilin.headlessfragments.intro;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

/**
 * 
 * Checks if the km start field exists for the current user
 *
 */
public class CheckIfKmsStartExist extends TaskFragment{

	private String slmId;
	private ISessionParams mSessionParams;
	
	public final static String CheckIfKmsStartExistTag = "checkIfKmsStartExist";
	
	public CheckIfKmsStartExist(){
		super();
		// Session parameters are fetched once at construction, and the task writes to this same
		// instance.
		this.mSessionParams = SessionParamsProvider.provide();
	}
	
	public static CheckIfKmsStartExist newInstance(String slmId){
		final CheckIfKmsStartExist frag = new CheckIfKmsStartExist();
		final Bundle args = new Bundle();
		
		args.putString("slmId",slmId);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slmId = getArguments().getString("slmId");
		mFragmentId = TaskCallBacks.FRAGMENT_ID.CHECK_IF_KMS_START_EXISTS;
		
		task = new CheckIfKmsStartExistTask();
		task.execute();
	}
	
	/*
	 * Reads the km start of the current user and updates the session:
	 * start day check is 1 when a record exists, otherwise 0
	 */
	private class CheckIfKmsStartExistTask extends GeneralAsyncTask{

		
		@Override
		protected IResult doInBackground(Object... params) {
			final DbResult result = new DbResult<String>();
			int kmsStart = 0;
			
			// hasError is checked after the query and before the cursor is touched, so a failed
			// query returns without using the cursor.
			final Cursor cur = executeQuery(DatabaseFunctions.checkIfKmsStartExistString(slmId, mAppContext));
			
			final ErrorMessageFactory errorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext())
											.setCallingActivity(CheckIfKmsStartExist.class)
											.setCallingMethod(CheckIfKmsStartExistTask.class);
			if(hasError()){
				result.setErrorOccured(true);
				result.setErrorMessage(errorMessageFactory.createErrorMessage(getErrorMsg()));
				return result;
			}
			
			// Zero rows means no km start exists for the user. Any row count above zero takes the
			// else branch and reads only the first row.
			if(cur.getCount()<=0)
				mSessionParams.setStartDayCheck(0);
			else {
				cur.moveToFirst();
				if(!cur.isAfterLast()){
					try {
						int col = cur.getColumnIndex("kmstart");
						// getColumnIndex gives -1 for a missing column, in which case kmsStart
						// stays 0. A stored value of 150 becomes the Slm's km start.
						kmsStart = (col!=-1) ? cur.getInt(col) : 0;
					} catch (Exception e) {
						e.printStackTrace();
						result.setErrorOccured(true);
						result.setErrorMessage(errorMessageFactory.createErrorMessage(e.getMessage()));
						// The cursor is closed on this early return too, because the normal close
						// below is skipped.
						cur.close();
						return result;
					}
					
				}
				// The Slm is read, changed and written back so the session holds the updated km
				// start.
				final Slm slm = mSessionParams.getCurrentSlm();
				slm.setKmsStart(kmsStart);
				mSessionParams.setSlm(slm);
				mSessionParams.setStartDayCheck(1);
			}
			
			cur.close();
			
			// The value carries nothing; callers find the outcome in the session's start day check
			// and Slm.
			result.setResult(new Object[]{""});
			return result;
		}
		
	
	}
}
