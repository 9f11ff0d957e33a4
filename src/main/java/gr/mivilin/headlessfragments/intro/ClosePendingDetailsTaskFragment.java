/*
 * Closes pending visits, pending days and pending service orders listed in a WorkingDateTaskData
 * passed through the arguments. The task handles the three groups in that order and skips any
 * empty group. A failure in one group does not stop the later ones. Each outcome appends either a
 * success string or the error text to one shared message. The result carries
 * data.hasLaterDayOrVisit() and that message, and its error flag is never set here.
 */
package gr.mivilin.headlessfragments.intro;

import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.WorkingDateTaskData;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class ClosePendingDetailsTaskFragment extends TaskFragment{

	private WorkingDateTaskData data;
	private ISessionParams mSessionParams; 
	private String slmId;
	/**
	 * The message is built up across the three steps. It starts as "" so that += does not begin
	 * the text with "null".
	 */
	private String pendingCloseMessage;
	
	public final static String ClosePendingDetailsTaskFragmentTag = "closePendingDetailsTaskFragment";
	
	public ClosePendingDetailsTaskFragment() {
		super();
		this.mSessionParams = SessionParamsProvider.provide();
		pendingCloseMessage="";
	}
	
	public static ClosePendingDetailsTaskFragment newInstance(String slmId,WorkingDateTaskData data){
		final ClosePendingDetailsTaskFragment frag = new ClosePendingDetailsTaskFragment();
		final Bundle args = new Bundle();
		
		// WorkingDateTaskData travels as a Parcelable, so it is rebuilt from the Bundle rather
		// than shared by reference.
		args.putParcelable("pendingData", data);
		args.putString("slmId",slmId);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		slmId = getArguments().getString("slmId");
		
		// data is dereferenced by the task without a null check, so newInstance must be given
		// non-null data.
		data = getArguments().getParcelable("pendingData");
		mFragmentId = TaskCallBacks.FRAGMENT_ID.CLOSE_PENDING_DETAILS_FRAGMENT_ID;
		task = new ClosePendingDayAsyncTask();
		task.execute();
		
	}
	
	private class ClosePendingDayAsyncTask extends GeneralAsyncTask{

		@Override
		protected IResult doInBackground(Object... params) {
			final DbResult result = new DbResult<Boolean>();
			
			//close visits that are pending
			if(data.getPendingVisits().size()>0){
				DbResult closeResult = DatabaseFunctions.ClosePendingVisitOfflineWithStatement(
						mAppContext, slmId, data.getPendingVisits());
				
				//clear pending visit preferences
				if(!closeResult.getErrorOccured()){
					// Session state is cleared only on success. After a failure the pending visit
					// date stays, so the visit still shows as pending.
					mSessionParams.setStartVisitDate(null);
					pendingCloseMessage += mAppContext.getString(R.string.MainMenuDialogEndedPendingVisit);
				}else{
					pendingCloseMessage+=closeResult.getErrorMessage();
				}
			}
			
			//close days that are pending
			if(data.getPendingDays().size()>0){
				DbResult closeResult = DatabaseFunctions.ClosePendingDayOfflineWithStatement(
						mAppContext, slmId, data.getPendingDays());
				
				//clear pending day preferences
				if(!closeResult.getErrorOccured()){
					// Resets the same start day flag that CheckIfKmsStartExist sets to 1, marking
					// no day as started.
					mSessionParams.setStartDayCheck(0);
					pendingCloseMessage += mAppContext.getString(R.string.MainMenuDialogEndedPendingDay);
				}else{
					pendingCloseMessage+=closeResult.getErrorMessage();
				}
			}
			
			//close service orders that are pending
			if(data.getPendingServiceOrders().size()>0){
				DbResult obj = DatabaseFunctions.ClosePendingFieldServiceVisitWithStatement(mAppContext, slmId, 
								data.getPendingServiceOrders());
				// Service orders change no session state; only the message records the outcome.
				if(!obj.getErrorOccured()){
					pendingCloseMessage += mAppContext.getString(R.string.PendingServiceCall);
				}else{
					pendingCloseMessage += obj.getErrorMessage();
				}
			}
			
			// Example: visits closed and the day close failed gives the ended-visit string
			// followed by the day error text, and the flag still comes from hasLaterDayOrVisit
			// whatever failed.
			result.setResult(data.hasLaterDayOrVisit());
			result.setMessage(pendingCloseMessage);
			
			return result;
		}
		
		
	}

}
