/*
 * Finds the pending customer in two stages. doInBackground picks a query: by the session's pending
 * request id when one is set, after preparing the new-customer XML, or otherwise by the cusId
 * argument, after the customer list XML is parsed if not cached. The open cursor goes to
 * onPostExecute, which scans it on the UI thread for the row whose cusid equals the session's
 * pending customer id. It converts that row to a NewCustomer or a Customer and hands it, or null,
 * to the base onPostExecute.
 */
package gr.mivilin.headlessfragments.intro;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditCacheObj;
import gr.mivilin.merchandize.newcustomer.NewCustomer;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class GetPendingCustomerTaskFragment extends TaskFragment{

	private ISessionParams mSessionParams;
	private String cusId;
	
	public final static String GetPendingCustomerTaskFragmentTag = "getPendingCustomerTaskFragment";
	
	public GetPendingCustomerTaskFragment() {
		super();
		this.mSessionParams = SessionParamsProvider.provide();
	}

	public static GetPendingCustomerTaskFragment newInstance(String cusId){
		final GetPendingCustomerTaskFragment frag = new GetPendingCustomerTaskFragment();
		final Bundle args = new Bundle();
		
		args.putString("cusId", cusId);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		cusId = getArguments().getString("cusId");
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_PENDING_CUSTOMER_FRAGMENT_ID;
		
		task = new GetPendingCustomerAsyncTask();
		task.execute();
		
	}
	
	/*
	 * Loads the pending customer: a new customer when a pending request id exists,
	 * otherwise the existing customer with the given cusId
	 */
	private class GetPendingCustomerAsyncTask extends GeneralAsyncTask{
	
		/**
		 * Set to true only on the request-id branch and false otherwise, and it later picks which
		 * row converter is used.
		 */
		boolean hasResult;

		@Override
		protected IResult doInBackground(Object... params) {
			
			final DbResult result = new DbResult<Customer>();
			// Ensures the session has a create-or-edit cache object before either branch runs.
			setCustomerCreateOrEditCacheObj();
			Cursor cur = null;
			
			String pendingRequestID = mSessionParams.getPendingRequestID();
						
			final ErrorMessageFactory errorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext())
										.setCallingActivity(GetPendingCustomerTaskFragment.class)
										.setCallingMethod(GetPendingCustomerAsyncTask.class);
			// A null, empty or whitespace-only request id falls through to the lookup by cusId.
			if(StringUtils.isNotBlank(pendingRequestID)){ 
				hasResult = true;
				ListViewXMLParsing.initCustomersXML();
				CustomerCreateOrEditCacheObj.setXMLforCreatingNewCustomer(getApplicationContext());		
				cur = executeQuery(DatabaseFunctions.getNewCustomerFromDatabaseByRequestIdSQL(pendingRequestID, mAppContext));
				
			}else{	
				if (mSessionParams.getCustomerListXML()==null){
					try {
						ListViewXMLParsing.parseXMLForListView();
					} catch (Exception e) {
						e.printStackTrace();
						result.setErrorOccured(true);
						// A parse failure returns before any query runs, so no cursor is opened.
						result.setErrorMessage(errorMessageFactory.createErrorMessage(e));
						return result;
					}
				}
						
				cur = executeQuery(DatabaseFunctions.getCustomersFromDatabaseByCusidSQL(cusId, mAppContext));
				
			}
			
			// One check covers whichever of the two queries ran.
			if(hasError()){
				result.setErrorOccured(true);
				result.setErrorMessage(errorMessageFactory.createErrorMessage(getErrorMsg()));
				return result;
			}
			
			// The cursor stays open here and is closed in onPostExecute once scanned.
			result.setResult(cur);
			
			return result;
		}


		@Override
		protected void onPostExecute(IResult result) {
		
			// Errors are passed straight to the base handler without touching a cursor.
			if(result.getErrorOccured()){
				super.onPostExecute(result);
				return;
			}
			
			Cursor cur = (Cursor) result.getResult();
			
			Customer cus = null;
			
			cur.moveToFirst();
			
			while(!cur.isAfterLast()){
				try{
					boolean proceed;
					String custId = cur.getString(cur.getColumnIndex("cusid"));
					// Matching uses the session's pending customer id, not the cusId argument,
					// which only chooses the query.
					boolean checkCusID = custId.equals(mSessionParams.getPendingCusID());
					
					// The SCID must also match when the column exists and a pending related id is
					// set. For example, cusid "C1" with SCID "S2" is rejected when the related id
					// is "S1".
					if(cur.getColumnIndex("SCID")!=-1 && mSessionParams.getPendingRelatedId()!=null){
						boolean checkRelatedID = cur.getString(cur.getColumnIndex("SCID")).equals(mSessionParams.getPendingRelatedId());
						proceed = checkCusID && checkRelatedID;
					}else{
						proceed = checkCusID;
					}
										
				
					if(proceed){//we have found the customer
						cus = (hasResult)? NewCustomer.cursorRowToNewCustomerObject(cur) 
											: Customer.cursorRowToCustomerObject(cur);
						break;
					}
					
				}catch(Exception e){
					// A failing row, for example one whose cusid is null, is logged and skipped,
					// and the scan moves on.
					e.printStackTrace();
				}
				cur.moveToNext();
			}
			
			cur.close();
			
			// cus stays null when no row matched, and the result is still passed on with no error
			// flag.
			result.setResult(cus);
			super.onPostExecute(result);
			
		}
		
	}
	
	/**
	 * Creates the cache object only when absent, so an existing one is kept.
	 */
	private void setCustomerCreateOrEditCacheObj(){
		if(mSessionParams.getCustomerCreateOrEditXML()==null){
			CustomerCreateOrEditCacheObj obj = new CustomerCreateOrEditCacheObj();
			mSessionParams.setCustomerCreateOrEditXML(obj);
		}
	}
	

}
