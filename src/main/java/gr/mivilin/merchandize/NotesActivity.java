package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.Comment;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import org.json.JSONException;

/**
 * Lets the user enter or edit the note of one customer for the current slm. The customer comes
 * from the "cusid" intent extra. Any stored note is loaded first, then the edited text is stored
 * and the activity finishes with RESULT_OK.
 */
public class NotesActivity extends ThemeActivity 
{
	//Session Parameters
	private ISessionParams mSessionParams = SessionParamsProvider.provide();

	// member values
	private Comment commentsFromWs;

	/**
	 * Empty or whitespace-only input only shows a toast. Text equal to the loaded note (ignoring
	 * case) finishes without storing anything. Any other text is sent to the database.
	 */
	private View.OnClickListener NotesSubmitBtn_Click = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String userInput = "";
			Slm slm;
			Bundle extras;
			
			// fetching the text entered by the user.
			userInput = ( (EditText) findViewById(R.id.NotesNotesEditText) ).getText().toString().trim();
			
			// checking whether any text was entered.
			if( userInput.length() <= 0)
			{
				// displaying an error toast message
				Toast.makeText(myActivityContext, myActivityContext.getString(R.string.NotesNoNotesEntered), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// checking if the previous and current texts are the same.
				if(userInput.equals(commentsFromWs.getCommentText()) )
				{
					// displaying a notification message.
					NotesActivity.this.runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.NotesNoChangesMade), Toast.LENGTH_SHORT));
					
					// set the appropriate result and finish the activity.
					NotesActivity.this.setResult(RESULT_OK);
					// An unchanged note still returns RESULT_OK, so the caller treats it the same
					// as a successful save.
					NotesActivity.this.finish();
				}
				else
				{
					// get the extras bundle passed to this intent.
			    	extras = getIntent().getExtras();
			    	
					// fetching the parameters we need.
					slm = mSessionParams.getCurrentSlm();
					// The text is stored as typed: the command passes its values as parameters.
					String comment		= userInput;	//	the comment.
					String slmid		= slm.getSlmid();							//	the slmid.
					// cusid is read the same way as in checkIfCommentsExist, so the lookup and the
					// store address the same customer.
					String cusid		= Utils.returnDefaultValueToNullString(extras.getString("cusid"), "");	//	the cusid.
					
					// creating a comment parameters.
					Comment commentParameters = new Comment(comment, slmid, cusid);
					// Carries the cusslmid found by NotesRetrievingTask so the store call can
					// refer to the existing entry. If no entry was found, the ID keeps the value
					// the Comment constructor gave it.
					commentParameters.setCommentID(commentsFromWs.getCommentID());
					
					// creating the asynchronous task and executing it
					sendCommentsToWsTask sendCommentToWs = new sendCommentsToWsTask();
					// The task reads only arg[0].
					sendCommentToWs.execute(new Comment[]{commentParameters});
				}
			}
		}
	};
	
	/**
	 * Only dismisses dialog 15; the activity stays open.
	 */
	private DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	};
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		// The layout must be set before findViewById is used below.
		setContentView(R.layout.notes);
		
		// setting the onclick listeners.
		((Button) findViewById(R.id.NotesSubmitBtn)).setOnClickListener(NotesSubmitBtn_Click);
		
		// checking if comments on this extendedCustomer already exist.
		checkIfCommentsExist();
	}

	
	/**
	 * 	Check if any comments for this ExtendedCustomer have been entered before.<br>
	 * 	This way we'll make sure that we edit the comments if any were already stored for this extendedCustomer.<br>
	 * 	<b>Note</b>: This method will initiate an asynchronous task to complete its work in a non UI blocking way.
	 */
	private void checkIfCommentsExist()
	{
		// get the extras bundle passed to this intent.
    	Bundle extras = getIntent().getExtras();
    	
    	// fetching the parameters we need.
		Slm slm = mSessionParams.getCurrentSlm();
		// Starts with empty text. Since empty input is rejected on submit, any entered text counts
		// as a change when no earlier note exists.
		commentsFromWs = new Comment("", slm.getSlmid(), Utils.returnDefaultValueToNullString(extras.getString("cusid"), ""));
		
		// creating the asynchronous task and executing it
		NotesRetrievingTask notesTask = new NotesRetrievingTask();
		// The task fills in the text and ID of this same commentsFromWs object in onPostExecute,
		// on the UI thread.
		notesTask.execute( new Comment[] {commentsFromWs} );	
	}
	

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myActivityContext);
		
        switch(id)
        {
        // Android keeps the dialog built here per id, so its message is generalResult's at first
        // creation.
        case 15:
        	dialogBuilder.setCancelable(false);
        	dialogBuilder.setTitle(R.string.MainAlertDialogTitle);
        	dialogBuilder.setMessage(generalResult.getErrorMessage() );
        	dialogBuilder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
        	return dialogBuilder.create();
        default:
            return super.onCreateDialog(id);
        }
	}
	
	/**
	 * the method that will be called by the background thread.
	 * @param commentToCheck	the comment holding the slmid and cusid to look up.
	 * @return	the result of the lookup.
	 */
	private JSONArray checkIfCommentExists(Comment commentToCheck)
	{
		JSONArray resultForProgressDialog;
		
		// Runs on the AsyncTask background thread. The progress dialog opened in onPreExecute is
		// passed along.
		resultForProgressDialog = DatabaseFunctions.selectFromTblCusSlm(commentToCheck.getSlmid(), commentToCheck.getCusid(), myActivityContext, activitysProgressDialog);
		return resultForProgressDialog;
	}
	
	
	/**
	 * 	Asynchronous task that retrieves any previously stored comment for this customer
	 * 	and shows it in the notes field.
	 */
	private class NotesRetrievingTask extends AsyncTask<Comment, Void, JSONArray> 
	{
		@Override
		protected void onPreExecute() 
		{
			// Stored in the shared field so dismissActivitysProgressDialog can close it in
			// onPostExecute.
			activitysProgressDialog = ProgressDialog.show(	myActivityContext, 
															myActivityContext.getString(R.string.CustomerListProgressDialogTitle), 
															myActivityContext.getString(R.string.NotesCheckingIfNotesExist)  );
		}

		@Override
		protected JSONArray doInBackground(Comment... arg) 
		{
			JSONArray resultOfDatabaseQueryInProgressDialog;
			
			// With no argument, the method builds a failure result shaped like a database result,
			// so onPostExecute handles it the same way.
			if(arg.length <= 0)
			{
				resultOfDatabaseQueryInProgressDialog = new JSONArray();
				JSONObject obj = new JSONObject();
				try 
				{
					obj.put("success", false);
					obj.put("description", myActivityContext.getString(R.string.InvalidParameters));
				} 
				catch (JSONException e)
				{
					// null reaches onPostExecute, which reports it as a retrieval error.
					return null;
				}
				resultOfDatabaseQueryInProgressDialog.put(obj);

				return resultOfDatabaseQueryInProgressDialog;
			}
			else
			{
				return checkIfCommentExists(arg[0]);
			}
		}


		@Override
		protected void onPostExecute(JSONArray result) 
		{
			JSONArray arrayFromLocalDatabase;

			// dismissing the progress dialog.
	        dismissActivitysProgressDialog();
			
			// checking whether a result was returned at all.
			if (result == null)
			{
				// an error occurred.
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
	        
			// checking the outcome of the operation that just concluded and displaying the appropriate message.
			try
			{
				// Element 0 is expected to hold "success", plus "description" on failure or "data"
				// on success.
				JSONObject GDFAresultObj = result.getJSONObject(0);
				
				if(!GDFAresultObj.getBoolean("success") )
				{
					// the operation was NOT successful
			        showFatalMessage(GDFAresultObj.getString("description"));
			        return;
				}
				
				arrayFromLocalDatabase = GDFAresultObj.getJSONArray("data");
				
				// No earlier entry: the field stays blank and commentsFromWs keeps its empty text.
				if(arrayFromLocalDatabase == null || arrayFromLocalDatabase.length() == 0)
				{
					// there is NO previous entry for this comment.
					return;
				}
				else
				{
					// the opearation was successfull .
					
					// fetching the JSONObject that holds the comment of this extendedCustomer.
					JSONObject extendedCustomerObj = arrayFromLocalDatabase.getJSONObject(0);
					
					// Both the note and its cusslmid are needed. If either is null, nothing is
					// loaded.
					if(extendedCustomerObj.isNull("comments") || extendedCustomerObj.isNull("cusslmid") == true)
						return;
					
					String comment					= extendedCustomerObj.getString("comments");
					// cusslmid is known to be non-null here because of the isNull check above.
					String cusslmid					= extendedCustomerObj.optString("cusslmid");
					
					// Keeping the loaded text lets the submit listener detect an unchanged note.
					commentsFromWs.setCommentText(comment);
					commentsFromWs.setCommentID(cusslmid);
					
					// setting the comments retrieved and put them on the EditText.
					( (EditText) findViewById(R.id.NotesNotesEditText) ).setText(commentsFromWs.getCommentText());
				}
				
			}catch (JSONException e) 
			{
				// an error occurred.
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
		}
	}


	/**
	 * 	Asynchronous task that stores the entered comment and finishes the activity on success.
	 */
	private class sendCommentsToWsTask extends AsyncTask<Comment, Void, JSONArray> 
	{
		@Override
		protected void onPreExecute() 
		{
			activitysProgressDialog = ProgressDialog.show(	myActivityContext, 
															myActivityContext.getString(R.string.app_name), 
															myActivityContext.getString(R.string.NotesSendingData)  );
		}

		@Override
		protected JSONArray doInBackground(Comment... arg) 
		{
			JSONArray resultOfDatabaseQueryInProgressDialog;
			
			// Argument order is cusid, slmid, text, which differs from the Comment constructor
			// order (text, slmid, cusid).
			resultOfDatabaseQueryInProgressDialog = 
				DatabaseFunctions.insertCommentToTblCusslm(
														arg[0].getCusid(),
														arg[0].getSlmid(),
														arg[0].getCommentText(),
														myActivityContext,
														arg[0].getCommentID(),
														activitysProgressDialog
															);
			
			return resultOfDatabaseQueryInProgressDialog;
		}


		/**
		 * On failure the activity stays open with the text intact, so the user can submit again.
		 */
		@Override
		protected void onPostExecute(JSONArray result) 
		{
			// dismissing the progress dialog.
	        dismissActivitysProgressDialog();
			
			// checking whether a result was returned at all.
			if (result == null)
			{
				// an error occurred.
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
	        
			// checking the outcome of the operation that just concluded and displaying the appropriate message.
			try
			{
				JSONObject GDFAresultObj = result.getJSONObject(0);
				
				if(!GDFAresultObj.getBoolean("success") )
				{
					// the operation was NOT successful
			        showFatalMessage(GDFAresultObj.getString("description"));
				}
				else
				{
					// the opearation was successfull.
					
					// return a successfull operation to the caller
					NotesActivity.this.setResult(RESULT_OK);
					// Finishing only after a confirmed store lets the caller rely on RESULT_OK.
					NotesActivity.this.finish();
				}
				
			}catch (JSONException e) 
			{
				// an error occurred.
				showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
		}
	}
	
	
	/**
	 * Back sets RESULT_CANCELED before finishing. The key is still passed to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			NotesActivity.this.setResult(RESULT_CANCELED);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
