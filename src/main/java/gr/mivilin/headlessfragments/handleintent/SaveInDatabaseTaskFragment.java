/*
 * Inserts one row into tblShareReceive from a headless fragment. newInstance packs the five values
 * into the argument Bundle, and onCreate reads them back and starts SaveInDatabaseAsyncTask. Its
 * doInBackground builds column/value pairs with constructInsertedValues, runs an offline single
 * insert, and turns the returned JSONArray into a DbResult through parseJsonArrayResult. Each row
 * also gets a fresh random UUID as shrid and the current date formatted for the default time zone.
 */
package gr.mivilin.headlessfragments.handleintent;

import android.os.Bundle;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;

import java.util.UUID;

/**
 * 
 * Saves a record in the database in the tblShareReceive table
 *
 */
public class SaveInDatabaseTaskFragment extends TaskFragment{

	/**
	 * These five keys are also the column names written by constructInsertedValues, so changing a
	 * key changes the inserted column as well.
	 */
	private static final String VISITID_KEY = "visitid";
	private static final String CUSID_KEY = "cusid";
	private static final String SHARETEXT_KEY = "sharetext";
	private static final String SHARESUBJECT_KEY = "sharesubject";
	private static final String SLMID_KEY = "slmid";
	
	
	/**
	 * Only slmId is required. A null slmId throws before any fragment exists, while a null
	 * visitId, cusId, text or subject is stored as null.
	 */
	public static SaveInDatabaseTaskFragment newInstance(String visitId, String cusId, 
			String shareText, String shareSubject, String slmId){
		
		if(slmId==null)
			throw new RuntimeException("Slmid can not be null in SaveInDatabaseTaskFragment");
		
		final SaveInDatabaseTaskFragment frag = new SaveInDatabaseTaskFragment();
		final Bundle b = new Bundle();
		b.putString(VISITID_KEY, visitId);
		b.putString(CUSID_KEY, cusId);
		b.putString(SHARETEXT_KEY, shareText);
		b.putString(SHARESUBJECT_KEY, shareSubject);
		b.putString(SLMID_KEY,slmId);
		frag.setArguments(b);
		
		return frag;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFragmentId = TaskCallBacks.FRAGMENT_ID.HANDLE_INTENT_FRAGMENT_ID;
		
		// getArguments is only set when the fragment comes from newInstance; a fragment built any
		// other way has null arguments and fails here.
		String cusId = getArguments().getString(CUSID_KEY, null);
		String visitId = getArguments().getString(VISITID_KEY, null);
		String shareText = getArguments().getString(SHARETEXT_KEY, null);
		String shareSubject = getArguments().getString(SHARESUBJECT_KEY,null);
		String slmId = getArguments().getString(SLMID_KEY,null);
		
		task = new SaveInDatabaseAsyncTask();
		// The order passed here fixes the params indices read in doInBackground: 0 visitId, 1
		// cusId, 2 shareText, 3 shareSubject, 4 slmId.
		task.execute(visitId,cusId,shareText,shareSubject,slmId);
		
	}
	
	private class SaveInDatabaseAsyncTask extends GeneralAsyncTask{

		@Override
		protected IResult doInBackground(Object... params) {
			/*
			 * construct query and insert values in the database
			 */
			
			String visitId = params[0]==null ? null : (String) params[0];
			// the customer is only stored together with a visit
			String cusId = visitId==null || params[1]==null ? null : (String) params[1];
			// Text, subject and slmId are cast as they come, so a null entry stays null.
			String shareText = (String) params[2];
			String shareSubject = (String) params[3];
			String slmId = (String)params[4];
			
			// constructInsertedValues takes cusId before visitId, which is the reverse of the
			// execute order, so keep the two orders apart when editing either call.
			InsertCommand command = new InsertCommand("tblShareReceive", constructInsertedValues(cusId, visitId, shareText, shareSubject, slmId));
			return parseJsonArrayResult(InteractingWithDatabaseManager.executeGeneralSingleInsertCommandOffline(
					getApplicationContext(), command, new CoreDatabaseProperties(getApplicationContext())));
		}
		
	}

	/**
	 * Only the first JSON object is inspected. A null array gives the database-retrieval error
	 * string, "success" false copies its "description" as the message, and any exception (an empty
	 * array, a missing key) reports the exception text. On success no value is set; only the error
	 * flag stays false.
	 */
	@Override
	protected IResult parseJsonArrayResult(JSONArray jsonArray) {
		final DbResult result = new DbResult<String>();
		
		if(jsonArray==null){
			result.setErrorOccured(true);
			result.setErrorMessage(mAppContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			return result;	
		}
		
		try {
			final JSONObject json = jsonArray.getJSONObject(0);
			
			if(!json.getBoolean("success")){
				result.setErrorOccured(true);
				result.setErrorMessage(json.getString("description"));
			}
			return result;
		} catch (Exception e) {
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			return result;
		}
	}
	
	/**
	 * Returns seven rows of {column, value}. Row 0 is shrid with a random UUID and row 1 is
	 * shareDate with the formatted current date. Rows 2 to 6 reuse the Bundle keys as column
	 * names, so for example row 3 is {"visitid", visitId}.
	 */
	private String[][] constructInsertedValues(String cusId, String visitId, String shareText, String shareSubject, String slmId){
		final String[][] values = new String[7][2];
		
		values[0][0] = "shrid";
		values[0][1] = UUID.randomUUID().toString();
		values[1][0] = "shareDate";
		final DateFormatter dtFormatter = new DateFormatter();
		values[1][1] = dtFormatter.formatCurrentDateToDefaultTimeZone();
		values[2][0] = CUSID_KEY;
		values[2][1] = cusId;
		values[3][0] = VISITID_KEY;
		values[3][1] = visitId;
		values[4][0] = SHARETEXT_KEY;
		values[4][1] = shareText;
		values[5][0] = SHARESUBJECT_KEY;
		values[5][1] = shareSubject;
		values[6][0] = SLMID_KEY;
		values[6][1] = slmId;
		
		return values;
		
	}
	


}
