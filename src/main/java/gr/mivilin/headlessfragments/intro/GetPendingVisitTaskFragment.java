/*
 * Loads the customer and visit details of one pending visit for a salesman and copies the pending
 * ids into the session. doInBackground builds the query with a DbHelper from a LocalDbManager for
 * slmId and returns the open cursor. onPostExecute reads the first row on the UI thread and
 * returns [inRoute, activityId]. When the visit has no row, it clears the pending preferences and
 * data and reports an error instead.
 */
package gr.mivilin.headlessfragments.intro;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.Utils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragmentFinal;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class GetPendingVisitTaskFragment extends TaskFragment{

	private ISessionParams mSessionParams;
	private String slmId, visitId;
	
	public final static String GetPendingVisitTaskFragmentTag = "getPendingVisitTaskFragment";
	
	public GetPendingVisitTaskFragment(){
		super();
		this.mSessionParams = SessionParamsProvider.provide();
	}
	
	public static GetPendingVisitTaskFragment newInstance(String visitId, String slmId){
		final GetPendingVisitTaskFragment frag = new GetPendingVisitTaskFragment();
		final Bundle args = new Bundle();
		
		args.putString("visitId", visitId);
		args.putString("slmId", slmId);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		slmId = getArguments().getString("slmId");
		visitId = getArguments().getString("visitId");
		
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_PENDING_VISIT_FRAGMENT_ID;	
		
		task = new GetPendingVisitAsyncTask();
		task.execute();
		
	}
	
	/*
	 * Loads the customer and visit info of the pending visit and stores
	 * the pending ids in the session
	 */
	private class GetPendingVisitAsyncTask extends GeneralAsyncTask{

		@Override
		protected IResult doInBackground(Object... params) {
			
			final DbResult result = new DbResult<Object[]>();

			final LocalDbManager manager = 
					new LocalDbManager(mAppContext, slmId);
			final DbHelper dbHelper = manager.getDbHelper();
			
			final Cursor cur = executeQuery(DatabaseFunctions.selectCusAndVisitInfoFromTblVisitsSql(mAppContext,dbHelper, slmId, visitId));
			if(hasError()){
				result.setErrorOccured(true);
				// The raw error text is passed on as it is.
				result.setErrorMessage(getErrorMsg());
				return result;
			}
			
			result.setResult(cur);
			return result;
		}


		@Override
		protected void onPostExecute(IResult result) {
			
			if(result.getErrorOccured()){
				super.onPostExecute(result);
				return;
			}
			
			Cursor cur = (Cursor) result.getResult();
			
			// An empty result means the pending visit no longer exists. Pending state is cleared
			// so it is not offered again, and the message joins the two strings.
			if(cur.getCount()==0){
				cur.close();
				CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
				
				result.setErrorOccured(true);
				result.setErrorMessage(mAppContext.getString(R.string.MainMenuDialogPendingVisitInfo)+
							mAppContext.getString(R.string.MainMenuDialogPendingNotExist));
				
				super.onPostExecute(result);
				return;
			}
			
			cur.moveToFirst();
			
			Boolean inRoute = false;
			String activityId = null;
			
			// Every session update below runs only when Utils.checkStringFromCursorIsNull returns
			// true for the cusid column, and the later fields are read only inside that block.
			if(Utils.checkStringFromCursorIsNull(cur, "cusid")){
				// The cast requires executeQuery to return a CursorCaseInsensitiveWrapper; any
				// other cursor type throws ClassCastException here.
				String cusid = ((CursorCaseInsensitiveWrapper) cur).optString("cusid");
				mSessionParams.setPendingCusID(cusid);
				
				if(Utils.checkStringFromCursorIsNull(cur, "slmtasklistid")){
					String taskListID = cur.getString(cur.getColumnIndex("slmtasklistid"));
					mSessionParams.setPendingVisitTaskListID(taskListID);
				}
				
				// an inRoute value of 2 marks a visit in route
				inRoute = cur.getColumnIndex("inRoute")!=-1 && cur.getInt(cur.getColumnIndex("inRoute"))==2;
				
				if(Utils.checkStringFromCursorIsNull(cur, "activityId")){
					activityId = cur.getString(cur.getColumnIndex("activityId"));
				}
				
				if(Utils.checkStringFromCursorIsNull(cur, "requestId")){
					String requestID = cur.getString(cur.getColumnIndex("requestid"));
					mSessionParams.setPendingRequestID(requestID);
				}		
				
			}
			// The cursor is closed before the result is built, since only plain values leave this
			// method.
			cur.close();
						
			// Index 0 is the Boolean inRoute and index 1 the activity id or null. For example,
			// inRoute 2 gives true, while 1 or a missing column gives false.
			result.setResult(new Object[]{inRoute, activityId});
			
			super.onPostExecute(result);
			
		}
		
	}
}
