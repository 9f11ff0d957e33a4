/*
 * Collects, on a background task, the counts and row identifiers that deleting a visit depends on,
 * and returns them as one VisitItemForDelete inside a DbResult. Either newInstance stores the
 * visit id, and optionally a soid, in the arguments. onCreate reads them and starts the inner
 * task. The task runs one count query first and runs each detail query only when the matching
 * count is positive. A query error, or an exception while reading rows, ends the task with an
 * error result instead of a partly filled item; the detail arrays are also kept in this fragment's
 * fields.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeClasses.VisitItemForDelete;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

public class GetVisitActionsForDeleteTaskFragment extends TaskFragment{

	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance() ;
	
   /**
    * One MerchDataHeaderID per row of the header query, in cursor order; it stays null unless the
    * new-merch count is positive.
    */
   private String []merchDataHeaderToDelete;
   /**
    * Three parallel rows indexed by cursor position: [0] invmasterid, [1] dosid, [2] docnumber,
    * each "0" when its column is absent from the cursor.
    */
   private String [][]InvMasterToDelete;
   /**
    * Same three-row layout as InvMasterToDelete, with fidid in row [0], filled from the collection
    * document query.
    */
   private String [][]FidToDelete;
   
   /**
    * Count columns are looked up by name, and a name missing from the cursor leaves that count on
    * the item untouched.
    */
   private static final String NUM_OF_MERCH_COLUMN_NAME = "numOfMerch";
   private static final String NUM_OF_NEW_MERCH_COLUMN_NAME = "numOfNewMerch";
   private static final String NUM_OF_SURVEYS_COLUMN_NAME = "numOfSurveys";
   private static final String NUM_OF_IMAGES_COLUMN_NAME = "numOfImages";
   private static final String NUM_OF_DOCUMENTS_COLUMN_NAME = "numOfDocuments";
   private static final String NUM_OF_XVNDOCUMENTS_COLUMN_NAME = "numOfXVNDocuments";
   private static final String NUM_OF_COLLECTIONDOCUMENTS_COLUMN_NAME = "numOfCollections";
   
   private static final String NUM_OF_MUSICUSEDOCUMENTS_COLUMN_NAME = "numOfMusicUseDocuments";
   private static final String NUM_OF_NEWMUSICUSES_COLUMN_NAME = "numOfNewMusicUses";
   
   private static final String NUM_OF_LOCATION_TASKS_COLUMN_NAME = "numOfLocationTasks";
   private static final String SURVEYDATAID_COLUMN_NAME = "SurveyData_ID";
   private static final String MERCHDATAHEADERID_COLUMN_NAME = "MerchDataHeaderID";
   private static final String INVDETAIL_COLUMN_NAME = "invmasterid";
   private static final String FID_COLUMN_NAME = "fidid";
   
	/**
	 * Creates a new instance of this fragment.
	 */
	public static GetVisitActionsForDeleteTaskFragment newInstance(  String visitid) {
		// No "soid" is stored, so onCreate reads null for it and the task receives null as its
		// second parameter.
		final  GetVisitActionsForDeleteTaskFragment fragment = new GetVisitActionsForDeleteTaskFragment();
		final Bundle args = new Bundle();
        args.putString("visitId", visitid);
        fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new instance of this fragment.
	 */
	public static GetVisitActionsForDeleteTaskFragment newInstance(  String visitid,String soid) {
		// The soid is only used by the task when field service is configured as 1 and the session
		// visit is not simple.
		final  GetVisitActionsForDeleteTaskFragment fragment = new GetVisitActionsForDeleteTaskFragment();
		final Bundle args = new Bundle();
		args.putString("soid", soid);
        args.putString("visitId", visitid);
        fragment.setArguments(args);
		return fragment;
	}
		
	/*
	 * Do not interact here with the UI. Use onPostExecute() instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_VISIT_ACTIONS_FOR_DELETE_FRAGMENT_ID;
		
		final String visitid =  getArguments().getString("visitId");
		final String soid = getArguments().getString("soid");
		
		// The argument order matches the task's params: visit id at index 0, soid at index 1.
		task = new GetVisitActionsForDeleleteTask();
		task.execute(visitid,soid);
	}
	
	
	
	private class GetVisitActionsForDeleleteTask extends GeneralAsyncTask{
		
		@Override
		protected IResult doInBackground(Object... params) {
			// Despite its name, this holds the soid taken from params[1], not a visit id.
			String xVisitid = null;
			
			// Create and populate DbResult object.
			final DbResult<Object> result = new DbResult<Object>();
			
			// Access local database.
			final LocalDbManager localDbManager = new LocalDbManager(mAppContext,mSessionParams.getCurrentSlm().getSlmid());
			localDbManager.openDBReadable();
			DbHelper helper = localDbManager.getDbHelper();
			
			// The calling method is set again before each query's error check, so the error
			// message reflects the step that was running.
			final ErrorMessageFactory errorMessageFactory = new ErrorMessageFactoryCore(mAppContext)
			.setCallingActivity(GetVisitActionsForDeleteTaskFragment.class);
	
		    
		    // Fetch cursor from local database.
		    String visitId = params[0].toString();
		
		    
		    
		    
		    final VisitItemForDelete visitItemForDelete = new VisitItemForDelete();
		    visitItemForDelete.setVisitId(visitId);
		    
		   
		   
		   // String.valueOf on a null params[1] gives the text "null", which would then be stored
		   // as the soid.
		   if(mConfiguration.getFieldService()==1)
		   {
			   if(!mSessionParams.isSimpleVisit())
			   {
			   xVisitid = String.valueOf(params[1]);
			   visitItemForDelete.setSoid(xVisitid);
		       
			   }
		   }
		   
		    // executeQuery and hasError come from the base task; the error check must come before
		    // the cursor is touched.
		    final Cursor cursor1 = executeQuery(DatabaseFunctions.getVisitActionsForDeleteSQL(mAppContext,helper,visitId));
    	    errorMessageFactory.setCallingMethod("getVisitActionsForDeleteSQL");
    	    
    	    if (hasError()) {
                result.setErrorOccured(true);
                result.setErrorMessage(errorMessageFactory.createErrorMessage(getErrorMsg()));
                return result ;
            }
    	    
    	    // Every row is read and each present column overwrites the count, so with several rows
    	    // the last row's values are kept.
    	    cursor1.moveToFirst();
    	   
    	    try { 
				while(!cursor1.isAfterLast()) { 
				
					
					if(cursor1.getColumnIndex(NUM_OF_MERCH_COLUMN_NAME)!=-1){
					  visitItemForDelete.setNumOfMerch(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_MERCH_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_NEW_MERCH_COLUMN_NAME)!=-1){
					  visitItemForDelete.setNumOfNewMerch(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_NEW_MERCH_COLUMN_NAME)));}
					
					
					if(cursor1.getColumnIndex(NUM_OF_SURVEYS_COLUMN_NAME)!=-1){
					 visitItemForDelete.setNumOfSurveys(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_SURVEYS_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_IMAGES_COLUMN_NAME)!=-1){
					visitItemForDelete.setNumOfImages(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_IMAGES_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_DOCUMENTS_COLUMN_NAME)!=-1){
					visitItemForDelete.setNumOfDocuments(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_DOCUMENTS_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_LOCATION_TASKS_COLUMN_NAME)!=-1){
					 visitItemForDelete.setNumOfLocationTasks(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_LOCATION_TASKS_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_XVNDOCUMENTS_COLUMN_NAME)!=-1){
					  visitItemForDelete.setNumOfXVNDocuments(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_XVNDOCUMENTS_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_COLLECTIONDOCUMENTS_COLUMN_NAME)!=-1){
						  visitItemForDelete.setNumOfCollectionDocuments(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_COLLECTIONDOCUMENTS_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_MUSICUSEDOCUMENTS_COLUMN_NAME)!=-1){
						visitItemForDelete.setNumOfMusicUseDocuments(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_MUSICUSEDOCUMENTS_COLUMN_NAME)));}
					
					if(cursor1.getColumnIndex(NUM_OF_NEWMUSICUSES_COLUMN_NAME)!=-1){
						  visitItemForDelete.setNumOfNewMusicUses(cursor1.getInt(cursor1.getColumnIndex(NUM_OF_NEWMUSICUSES_COLUMN_NAME)));}
					
					cursor1.moveToNext(); 
				} 
			} catch (Exception e4) { 
				e4.printStackTrace(); 
				result.setErrorOccured(true);
                result.setErrorMessage(errorMessageFactory.createErrorMessage(e4.getMessage()));
                cursor1.close();
                return result ;
			}
    	    cursor1.close();
			  
    	    // Survey ids are fetched only when the count query reported surveys; rows lacking
    	    // SurveyData_ID are skipped, so the list can be shorter than the row count.
    	    if(visitItemForDelete.getNumOfSurveys()>0){
    	    
    	    final Cursor cursor2 = executeQuery(DatabaseFunctions.getVisitSurveyDataDetailsForDeleteSQL(visitId));
    	    errorMessageFactory.setCallingMethod("getVisitSurveyDataDetailsForDeleteSQL");
    	    
    	    if (hasError()) {
                result.setErrorOccured(true);
                result.setErrorMessage(errorMessageFactory.createErrorMessage(getErrorMsg()));
                return result ;
            }
    	    
    	    cursor2.moveToFirst();
    	   
    	    ArrayList<String> stringsList = new ArrayList<String>();
    	    try { 
				while(!cursor2.isAfterLast()) { 
					if(cursor2.getColumnIndex(SURVEYDATAID_COLUMN_NAME)!=-1){
				    stringsList.add(cursor2.getString(cursor2.getColumnIndex(SURVEYDATAID_COLUMN_NAME)));}
					
					cursor2.moveToNext(); 
				} 
			} catch (Exception e4) { 
				e4.printStackTrace(); 
				result.setErrorOccured(true);
                result.setErrorMessage(errorMessageFactory.createErrorMessage(e4.getMessage()));
                cursor2.close();
                return result ;
			}
    	    
    	    visitItemForDelete.setSurveysDataIDVtr(stringsList);
	
    	    cursor2.close();
			}
    	    
    	    // Collection document identifiers are needed only when the count query reported any.
    	    if(visitItemForDelete.getNumOfCollectionDocuments()>0){
        	    
        	    final Cursor cursor5 = executeQuery(DatabaseFunctions.getCollectionDocumentDataDetailsForDeleteSQL(visitId));
        	    errorMessageFactory.setCallingMethod("getCollectionDocumentDataDetailsForDeleteSQL");
        	    
        	    if (hasError()) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(errorMessageFactory.createErrorMessage(getErrorMsg()));
                    return result ;
                }
        	    
        	    cursor5.moveToFirst();
        	   // Sized from the row count; for example two rows give FidToDelete[0] = {fid1,
        	   // fid2}, and rows [1] and [2] hold each row's dosid and docnumber.
        	   FidToDelete = new String[3][cursor5.getCount()];
        	   int counter = 0;
	           try { 
					while(!cursor5.isAfterLast()) { 
						
						// Each cell starts as "0" so a missing column still leaves a value at that
						// position.
						FidToDelete[0][counter] = "0";
						FidToDelete[1][counter] = "0";
						FidToDelete[2][counter] = "0";
						
						if(cursor5.getColumnIndex(FID_COLUMN_NAME)!=-1){	
							 FidToDelete[0][counter] = cursor5.getString(cursor5.getColumnIndex(FID_COLUMN_NAME));}
						
						if(cursor5.getColumnIndex("dosid")!=-1){	
							 // dosid and docnumber are read as ints and stored as their decimal
							 // text.
							 FidToDelete[1][counter] = String.valueOf(cursor5.getInt(cursor5.getColumnIndex("dosid")));}
					    
						if(cursor5.getColumnIndex("docnumber")!=-1){	
							 FidToDelete[2][counter] = String.valueOf(cursor5.getInt(cursor5.getColumnIndex("docnumber")));}
						
						counter++;
						cursor5.moveToNext(); 
					} 
				} catch (Exception e4) { 
					e4.printStackTrace(); 
					result.setErrorOccured(true);
	                result.setErrorMessage(errorMessageFactory.createErrorMessage(e4.getMessage()));
	                cursor5.close();
	                return result ;
				}
        	    
	           visitItemForDelete.setFidToDelete(FidToDelete);
        	    cursor5.close();
   			}
    	    
    	    
    	    
		    // Merch data header ids are fetched only when the count query reported new merch.
		    if(visitItemForDelete.getNumOfNewMerch()>0){
	    	    
	    	    final Cursor cursor3 = executeQuery(DatabaseFunctions.getMerchDataHeadersForDelete(visitId));
	    	    errorMessageFactory.setCallingMethod("getDocumentDataDetailsForDeleteSQL");
	    	    
	    	    if (hasError()) {
	                result.setErrorOccured(true);
	                result.setErrorMessage(errorMessageFactory.createErrorMessage(getErrorMsg()));
	                return result ;
	            }
	    	    // The array is sized from getCount before reading, so counter never passes its
	    	    // end.
	    	    merchDataHeaderToDelete = new String[cursor3.getCount()];
	    	    cursor3.moveToFirst();
	    	   int counter = 0;
		           try { 
						while(!cursor3.isAfterLast()) { 
							
							// Unlike the other loops, this read does not check that the column
							// exists first.
							merchDataHeaderToDelete[counter] = cursor3.getString(cursor3.getColumnIndex(MERCHDATAHEADERID_COLUMN_NAME));
							
							counter++;
							cursor3.moveToNext(); 
						} 
					} catch (Exception e4) { 
						e4.printStackTrace(); 
						result.setErrorOccured(true);
		                result.setErrorMessage(errorMessageFactory.createErrorMessage(e4.getMessage()));
		                cursor3.close();
		                return result ;
					}
	    	    
		           visitItemForDelete.setMerchDataHeaderToDelete(merchDataHeaderToDelete);
	    	    cursor3.close();
			}
    	    
    	    
    	   
    	    // Both document kinds share one detail query, so either count being positive triggers
    	    // it.
    	    if(visitItemForDelete.getNumOfDocuments()>0 || visitItemForDelete.getNumOfXVNDocuments()>0){
        	    
        	    final Cursor cursor4 = executeQuery(DatabaseFunctions.getDocumentDataDetailsForDeleteSQL(visitId));
        	    errorMessageFactory.setCallingMethod("getDocumentDataDetailsForDeleteSQL");
        	    
        	    if (hasError()) {
                    result.setErrorOccured(true);
                    result.setErrorMessage(errorMessageFactory.createErrorMessage(getErrorMsg()));
                    return result ;
                }
        	    // Same layout as FidToDelete: row [0] invmasterid, row [1] dosid, row [2]
        	    // docnumber, each defaulting to "0".
        	    InvMasterToDelete = new String[3][cursor4.getCount()];
        	    cursor4.moveToFirst();
        	   int counter = 0;
	           try { 
					while(!cursor4.isAfterLast()) { 
						
						InvMasterToDelete[0][counter] = "0";
						InvMasterToDelete[1][counter] = "0";
						InvMasterToDelete[2][counter] = "0";
						
						if(cursor4.getColumnIndex(INVDETAIL_COLUMN_NAME)!=-1){	
							 InvMasterToDelete[0][counter] = cursor4.getString(cursor4.getColumnIndex(INVDETAIL_COLUMN_NAME));}
						
						if(cursor4.getColumnIndex("dosid")!=-1){	
							 InvMasterToDelete[1][counter] = String.valueOf(cursor4.getInt(cursor4.getColumnIndex("dosid")));}
						
						if(cursor4.getColumnIndex("docnumber")!=-1){	
							 InvMasterToDelete[2][counter] = String.valueOf(cursor4.getInt(cursor4.getColumnIndex("docnumber")));}
						
						counter++;
						cursor4.moveToNext(); 
					} 
				} catch (Exception e4) { 
					e4.printStackTrace(); 
					result.setErrorOccured(true);
	                result.setErrorMessage(errorMessageFactory.createErrorMessage(e4.getMessage()));
	                cursor4.close();
	                return result ;
				}
        	    
	           visitItemForDelete.setInvMasterToDelete(InvMasterToDelete);
        	    cursor4.close();
       			}
    	
	          // Side effect on the shared session: with field service set to 1, any stored start
	          // visit date is cleared, and this happens only when every query succeeded.
	          if(mConfiguration.getFieldService()==1)
	     	   {
	     		  if(mSessionParams.getStartVisitDate()!=null) 
	     		  {mSessionParams.setStartVisitDate(null);}
	     	  }
	          
                // The result carries a one-element array holding the filled item, with no error
                // flag set.
                result.setResult(new Object[] {visitItemForDelete});
				return result;
		}
	}
}
