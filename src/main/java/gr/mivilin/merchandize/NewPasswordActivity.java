/*
 * Lets a user set a new password, given a salesperson id, username and old password passed in the
 * intent. A button click checks the inputs, then an AsyncTask sends the password together with
 * counts of its character classes to the web service. The reply is judged in two stages: transport
 * and HTTP processing first, then the first JSON object's Success and Description fields. On
 * success a toast is shown and the activity finishes with RESULT_OK.
 */
package gr.mivilin.merchandize;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gr.mivilin.core.ActivityCallingWebService;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import org.json.JSONException;

public class NewPasswordActivity extends ActivityCallingWebService 
{
	/**
	 * All three come from intent extras and must be non-null, because checkParameters calls equals
	 * on each one.
	 */
	String slmid;
	String username;
	String oldPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newpasswordactivity);
		
		slmid = getIntent().getStringExtra("slmid");
		username = getIntent().getStringExtra("username");
		oldPassword = getIntent().getStringExtra("oldPassword");
		
		Button btnNewPassword = (Button) findViewById(R.id.btnNewPassword);
		btnNewPassword.setOnClickListener(btnNewPassword_Click);
	}
	
	View.OnClickListener btnNewPassword_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			String password = ((EditText) findViewById(R.id.editTextNewPassword)).getText().toString();
			String confirmedPassword = ((EditText) findViewById(R.id.editTextConfirmPassword)).getText().toString();						
			
			if(!checkParameters(password, confirmedPassword))
				return;
			
			new ChangePasswordAsyncTask().execute(password);
		}
	};
	
	private class ChangePasswordAsyncTask extends AsyncTask<String, Void, IResult>
	{
		@Override
		protected void onPreExecute()
		{				
			((Button) findViewById(R.id.btnNewPassword)).setEnabled(false);	
			
			// The button is disabled until onPostExecute to block double submission. The progress
			// dialog is skipped if the activity is already finishing.
			if(!myActivityContext.isFinishing())
				activitysProgressDialog = ProgressDialog.show(myActivityContext, 
    					myActivityContext.getString(R.string.app_name),
    					myActivityContext.getString(R.string.newPasswordProgressDialogText), 
    					false, 
    					false);
		}

		@Override
		protected IResult doInBackground(String... params) 
		{
			String password = params[0];
			
	    	return callWSForNewPassword(password);
		}
		
		@Override
		protected void onPostExecute(IResult result)
		{				
			try 
			{
				// Dismissal is wrapped so that a failure there cannot keep the button from being
				// re-enabled below.
				dismissActivitysProgressDialog();
			} 
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
				
			((Button) findViewById(R.id.btnNewPassword)).setEnabled(true);			
			
			if(result.getErrorOccured())
			{
				showInformativeMessage(result.getErrorMessage());
				return;
			}
			
			// Reached only when the call and HTTP processing succeeded; the response body can
			// still report a rejected change.
			IResult processedResult = parseResponceForNewPassword(result);
			
			if(processedResult.getErrorOccured())
			{
				showInformativeMessage(processedResult.getErrorMessage());
				return;
			}
			
			runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.passwordSuccessfullyChanged), Toast.LENGTH_SHORT));  
    		setResult(Activity.RESULT_OK);
			finish();
		}
		
	};
	
	/**
	 * Runs the checks in a fixed order and shows a toast only for the first failure: empty
	 * salesperson id, empty username, empty old password, either new field empty, then the two new
	 * passwords not matching.
	 */
	private boolean checkParameters(String password, String confirmedPassword)
	{		
		if(slmid.equals(""))
		{
			Toast.makeText(myActivityContext, R.string.emptySlmIdError, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(username.equals(""))
		{
			Toast.makeText(myActivityContext, R.string.emptyUserNameError, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(oldPassword.equals(""))
		{
			Toast.makeText(myActivityContext, R.string.emptyOldPasswordError, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(password.equals("") || confirmedPassword.equals(""))
		{
			Toast.makeText(myActivityContext, R.string.emptyPasswordError, Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(!password.equals(confirmedPassword))
		{
			Toast.makeText(myActivityContext, R.string.passwordsNotMatchError, Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Runs on the background thread. Each character is classed as digit, then lowercase, then
	 * uppercase, then whitespace, otherwise other. Example: "Ab1 !" gives 1 digit, 1 lower, 1
	 * upper, 1 space, 1 other, length 5.
	 */
	private IResult callWSForNewPassword(String password)
	{		
		int numberCount = 0, lowerCount = 0, upperCount = 0, spaceCount = 0, otherCount = 0;
		
		for(int i = 0; i < password.length(); i++)
		{        	
			if(Character.isDigit(password.charAt(i)))
				numberCount++;
			else if(Character.isLowerCase(password.charAt(i)))
				lowerCount++;
			else if(Character.isUpperCase(password.charAt(i)))
				upperCount++;
			else if(Character.isWhitespace(password.charAt(i)))
				spaceCount++;
			else
				otherCount++;
		}
		
		HttpResponseResult result = DatabaseFunctions.SetPassword(slmid, username, oldPassword, password,
				String.valueOf(numberCount), String.valueOf(lowerCount), String.valueOf(upperCount), String.valueOf(spaceCount), 
				String.valueOf(otherCount), String.valueOf(password.length()), myActivityContext);
		
		// Any status other than 200 is turned into an error even when the transport itself
		// reported none.
		if(result.getErrorOccured() || result.getHttpStatusCode() != 200)
		{
			result.setErrorOccured(true);
			return result;
		}
		
		CoreDatabaseProperties props = new CoreDatabaseProperties(getApplicationContext());
		HttpResponseProcessor processor = new HttpResponseProcessor(props);
		
		return processor.processHttpResponseResultReturnResult(myActivityContext, activitysProgressDialog, result);
	}
	    
    /**
     * Only the first object of the response array is read. A null array means the service call
     * failed, and an empty one is reported as invalid credentials. The returned result carries
     * only an error flag and message; onPostExecute treats no error as success.
     */
    private IResult parseResponceForNewPassword(IResult theResult)
	{
		HttpResponseResult result = new HttpResponseResult();
		
		JSONArray responseArray = (JSONArray) theResult.getResult();
				
		if(responseArray == null)
		{			
			result.setErrorOccured(true);
			result.setErrorMessage(myActivityContext.getString(R.string.InteractingWithAzureDatabaseError));	
			return result;
		}		
		
		if(responseArray.length() == 0)
		{
			result.setErrorOccured(true);
			result.setErrorMessage(myActivityContext.getString(R.string.MainAlertDialogInvalidUsernameOrPassword));
			return result;
		}	
						

		JSONObject responseObject = new JSONObject();
		
		try
		{
			responseObject = responseArray.getJSONObject(0);
			
			if(responseObject.isNull("Success"))
			{
				result.setErrorOccured(true);
				result.setErrorMessage("SUCCESS NULL");
				return result;
			}
				
			// A missing Success is reported as "SUCCESS NULL". False uses Description, or "UNKNOWN
			// ERROR" when that is null. A non-boolean value lands in the JSONException handler.
			boolean success = responseObject.getBoolean("Success");
			
			if(!success)
			{
				result.setErrorOccured(true);
				
				if(responseObject.isNull("Description"))
				{
					result.setErrorMessage("UNKNOWN ERROR");
					return result;
				}
				
				result.setErrorMessage(responseObject.getString("Description"));
			}
		}
		catch(JSONException e)
		{			
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		
		return result;
	}
}
