/*
 * Shows a list of messages in one of two modes, chosen by boolean intent extras. In "service" mode
 * it shows the session's message list as is. In "mainMenu" mode it fetches every message from a
 * web service on a background task, marks each one unread or read by whether its id is still in
 * the session list, and binds the result. The session list holds the unread messages and is shared
 * state: opening a message removes it there and resets the unread count. A refresh broadcast
 * rebinds or re-merges that list, and dialogs end the screen when there is nothing to show or the
 * fetch fails.
 */
package gr.mivilin.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.ListActivityCallingWebServiceMerch;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

import org.json.JSONException;

public class MessagesActivity extends ListActivityCallingWebServiceMerch  {
	
	/**
	 * Session store for the unread message list and its count; every path in this class reads it
	 * and the click handler writes it.
	 */
	private ISessionParams mSessionParams = SessionParamsProvider.provide();
	
	/**
	 * msgsArray backs the list in "service" mode. msgsArray1 backs it in "mainMenu" mode and stays
	 * null until the fetch result arrives.
	 */
	private ArrayList<Message> msgsArray, msgsArray1;
	
	/**
	 * On a refresh broadcast in "mainMenu" mode, every message in the session list ends up at the
	 * front of msgsArray1. An entry with the same id is replaced rather than duplicated. A new
	 * adapter is set each time. Before the fetch has filled msgsArray1 the broadcast is let go: the
	 * fetch's answer is marked against the session list when it comes.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		
		 ArrayList<Message> lastMsgsArray = mSessionParams.getMessageList();
		 
			if (getIntent().getExtras().getBoolean("mainMenu")){
				if (msgsArray1 == null)
					return;
										
			for (int i=0; i<lastMsgsArray.size(); i++){
					boolean find = false;
						
					// Example: session ids [5,7], msgsArray1 ids [3,5]. For id 5 the match at j=1
					// is removed and reinserted at the front, giving [5,3]. Id 7 has no match and
					// is prepended, giving [7,5,3]. The last session entry ends up first.
					for (int j=0; j<msgsArray1.size(); j++)
					{
							if (lastMsgsArray.get(i).getMsgId() == msgsArray1.get(j).getMsgId()){
								msgsArray1.remove(j);
								msgsArray1.add(0,lastMsgsArray.get(i));
								find= true;					
							}
					}
						
					if (!find){
						msgsArray1.add(0,lastMsgsArray.get(i));	
					}
				}
			
				setListAdapter(new MessagesAdapter(myActivityContext, msgsArray1));
			}
			
			else if (getIntent().getExtras().getBoolean("service")){
				
				// "service" mode only rebinds msgsArray, which is not re-read from the session
				// here.
				setListAdapter(new MessagesAdapter(myActivityContext, msgsArray));
			}
			
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("gr.mivilin.action.REFRESH");
		registerReceiver(refreshReceiver, intentToReceiveFilter);
				
		SharedPreferencesManager storedValues = SharedPreferencesManager.getInstance();
		
		setTitle(getResources().getString(R.string.MainMenuMessagesBtnText));
		
		// A NullPointerException here, for example when the intent carries no extras or the
		// session list is null, shows the no-messages dialog; its button leaves through
		// onBackPressed.
		try{
			if (getIntent().getExtras().getBoolean("service")){
				
				msgsArray = mSessionParams.getMessageList();
				
				// Calls finish when the list is empty. The lines below still run, so an empty
				// adapter is bound before the screen closes.
				messagesExist(); 
			
				// In this mode every listed message counts as unread, so the count is the list
				// size.
				mSessionParams.setUnreadMessages(msgsArray.size());
				setListAdapter(new MessagesAdapter(MessagesActivity.this, msgsArray));
			}	
			
			else if (getIntent().getExtras().getBoolean("mainMenu")){		
				// The fetch is asynchronous: the list stays empty until onPostExecute binds
				// msgsArray1.
				getAllMessages(storedValues.getURL(), storedValues.getSyncUsername(), storedValues.getSyncPassword(), storedValues.getSyncCompanyID());
			}	
		}
		catch (NullPointerException e){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	    	    
		    builder.setMessage(R.string.NoMessagesDialogText);
	  	    builder.setTitle(R.string.NoMessagesDialogTitle);
		    
	  	    builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
	  		    public void onClick(DialogInterface dialog, int which) {		    	   
	  		    dialog.cancel();
	  		    onBackPressed();
	  		    }
	  	    });
  	     
	  	    AlertDialog dialog = builder.create();
	  	    dialog.setOwnerActivity(this);
	  	    dialog.show();
	  	
		}		
	}
	
	 /**
	  * The receiver is re-registered on every resume and unregistered on every pause, so
	  * broadcasts are handled only while the screen is in the foreground.
	  */
	 @Override
	    protected void onResume() {

	        IntentFilter intentToReceiveFilter = new IntentFilter();
	        intentToReceiveFilter.addAction("gr.mivilin.action.REFRESH");
	        registerReceiver(refreshReceiver, intentToReceiveFilter);

	        super.onResume();
	    }
	    
	    @Override
	    protected void onPause() {

	        unregisterReceiver(refreshReceiver);

	        super.onPause();
	    }
	
	private void getAllMessages(String URL, String syncUserName, String syncPass, int syncCompanyID) {
		
		GetMessagesAsyncTask task = new GetMessagesAsyncTask();
		// The four values travel as Object varargs; ParseWebServiceAnswer converts them back with
		// toString and an Integer cast.
		task.execute( URL, syncUserName, syncPass, syncCompanyID); 
		
	}
	
	/**
	 * Sets the read state of each fetched message in place and returns the same list. A message
	 * whose id is in the session list becomes unread with a visible icon, and any other becomes
	 * read with an invisible icon. Example: fetched ids [9,4] against session [4] leaves 9 read
	 * and 4 unread. A null argument or session list throws inside the loop; the dialog is shown,
	 * its button finishes the activity, and the argument is still returned.
	 */
	private ArrayList<Message> compare(ArrayList<Message> allMsgsArray){
		
		ArrayList<Message> lastMsgsArray = mSessionParams.getMessageList();
		 
		 try {
					
			 for (int i=0; i<allMsgsArray.size(); i++){
				 boolean find = false;
					
				 			for (int j=0; j<lastMsgsArray.size(); j++)
				 				{
								if (allMsgsArray.get(i).getMsgId() == lastMsgsArray.get(j).getMsgId()){
									// This overrides the provisional isRead=true set by
									// takeAllActiveMessages.
									allMsgsArray.get(i).setIsRead(false);
									allMsgsArray.get(i).setIconVisibility(View.VISIBLE);
									find= true;					
				 				}
				 			}
					
				 			if (!find){
								allMsgsArray.get(i).setIsRead(true);
								allMsgsArray.get(i).setIconVisibility(View.INVISIBLE);
				 			}
			 }
		 }	
		
		catch (NullPointerException e){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	    	    
		    builder.setMessage(R.string.NoMessagesDialogText);
	  	    builder.setTitle(R.string.NoMessagesDialogTitle);
		    
	  	    builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
	  		    public void onClick(DialogInterface dialog, int which) {		    	   
		  		    dialog.cancel();
		  		    finish();
		  		    }
	  	    });
	  	     
		  	    AlertDialog dialog = builder.create();
		  	    dialog.setOwnerActivity(this);
		  	    dialog.show();
			}
		
		return allMsgsArray;
	}
		
	/**
	 * Shows the clicked message's HTML text and title in a dialog. In "service" mode the entry is
	 * dropped from msgsArray, which is then stored back as the session list and rebound. In
	 * "mainMenu" mode the entry stays listed but is marked read, and its id is removed from the
	 * session list.
	 */
	protected void onListItemClick(ListView l, final View v, int position, long id) {
		
		ArrayList<Message> lastMsgsArray =  mSessionParams.getMessageList();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (getIntent().getExtras().getBoolean("service")){
			
			builder.setMessage( Html.fromHtml(msgsArray.get(position).getMsgText()));
			builder.setTitle(msgsArray.get(position).getMsgTitle());
			
			// The title and text are read into the builder before the removal, since position no
			// longer points at this message afterward.
			msgsArray.remove(position);
			mSessionParams.setMessageList(msgsArray);
			setListAdapter(new MessagesAdapter(MessagesActivity.this, msgsArray));
		}
		
		if (getIntent().getExtras().getBoolean("mainMenu")){
		   
			builder.setMessage( Html.fromHtml(msgsArray1.get(position).getMsgText()));
			builder.setTitle(msgsArray1.get(position).getMsgTitle());
		
			for (int j=0; j<lastMsgsArray.size(); j++)
    		{
    				if (msgsArray1.get(position).getMsgId() == lastMsgsArray.get(j).getMsgId()){
    					msgsArray1.get(position).setIsRead(true);
    					msgsArray1.get(position).setIconVisibility(View.INVISIBLE);
    					lastMsgsArray.remove(j);
    					
    				}
    		}
			
			// The unread count becomes the number of session messages left after the removal.
			mSessionParams.setUnreadMessages(lastMsgsArray.size());
			
			mSessionParams.setMessageList(lastMsgsArray);
		}	
    			
		builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
	  		    public void onClick(DialogInterface dialog, int which) {		    	   
	  		    	// Hides the unread marker on the clicked row's own view, without rebuilding
	  		    	// the adapter.
	  		    	v.findViewById(R.id.unread).setVisibility(View.INVISIBLE);
	  		    	dialog.cancel();	
	  		    	// In "service" mode, closing the last message's dialog empties the list, and
	  		    	// messagesExist then finishes the screen.
	  		    	if (getIntent().getExtras().getBoolean("service"))
	  		    	messagesExist();
	  		    	}		    	
	  	    });
	  	   
	  	    AlertDialog dialog = builder.create();
	  	    dialog.setOwnerActivity(this);
	  	    dialog.show();
	}
	
	private void messagesExist(){
		if(msgsArray.size() == 0)
			finish();
	}
	
	/**
	 * Reads element 0 of the response, expected as {"success":bool,"data":[...]}. It returns null
	 * when the array is null, success is false or the JSON is malformed. Otherwise each data entry
	 * becomes a read Message, scoped "public" when msgto is 0 and "private" otherwise. Entries are
	 * inserted at index 0, so the order is reversed: data ids [1,2,3] yield [3,2,1]. Empty data
	 * shows the no-messages dialog and returns an empty list.
	 */
	private ArrayList<Message> takeAllActiveMessages(JSONArray array) {
		
		ArrayList<Message> messageArrayList = new ArrayList<Message>();
			
		if(array==null) { 
			showInformativeMessage(myActivityContext
					.getString(R.string.ErrorRetrievingDataFromDatabase)); 
			return null;
		}
		try {
			JSONObject jObject = array.getJSONObject(0);
			boolean success = jObject.getBoolean("success");
			if (!success) { // Error!
				showInformativeMessage(myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
				return null;
			} else { 		
				JSONArray dataArray = jObject.getJSONArray("data");
				
				if (dataArray.length() == 0){
					showNoMessagesDialog();
				}
								
				for (int i = 0; i < dataArray.length(); i++) {
					
					JSONObject dataObject = dataArray.getJSONObject(i);
					
					if(dataObject.getInt("msgto") == 0){
						messageArrayList.add(0,new Message(dataObject.getInt("msgid"),	dataObject.getString("msgtitle"), dataObject.getString("msgtext"), "public", dataObject.getString("canceled"), true));
					}
					
					else if (dataObject.getInt("msgto") != 0){
						messageArrayList.add(0,new Message(dataObject.getInt("msgid"), dataObject.getString("msgtitle"), dataObject.getString("msgtext"), "private",dataObject.getString("canceled"), true));
						}
				}
				return messageArrayList;
			}
		} catch (JSONException e) {
			return null;
			}
	}
	
private void showNoMessagesDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	    	    
	    builder.setMessage(R.string.NoMessagesDialogText);
 	    builder.setTitle(R.string.NoMessagesDialogTitle);
	    
 	    builder.setNegativeButton(R.string.CancelAlertBtn, new DialogInterface.OnClickListener() {
 		    public void onClick(DialogInterface dialog, int which) {		    	   
 		    dialog.cancel();
 		    finish();
 		    }
 	    });
 	     
	    AlertDialog dialog = builder.create();
	    dialog.setOwnerActivity(this);
	    dialog.show();
	}
	
	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground runs the web service
	 * call off it, and onPostExecute dismisses the dialog and binds or reports the result.
	 */
	private class GetMessagesAsyncTask extends AsyncTask<Object, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			activityProgressDialog = ProgressDialog.show(
					myActivityContext,
					myActivityContext.getString(com.lanlavio.mvp.R.string.app_name),
					myActivityContext.getString(R.string.MessagesAsyncTask));
		}

		@Override
		protected JSONArray doInBackground(Object... params) {

			return ParseWebServiceAnswer(params[0], params[1], params[2],
					params[3]);

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			
			dismissActivitysProgressDialog();

			if (result == null) {
				showFatalMessage(myActivityContext
						.getString(R.string.ErrorRetrievingDataFromDatabase));
			} else {
				try {
					JSONObject jObject = result.getJSONObject(0);
					boolean success = jObject.getBoolean("success");
					// On a failed answer, the local internet-error text is shown when no active
					// network is reported; otherwise the server's "description" is shown.
					if (!success) {

						if (!isNetworkConnected()) {
							
							showFatalMessage(getApplicationContext().getResources().getString(R.string.MessagesInternetError));

						} else {
						String error = jObject.getString("description");
						showFatalMessage(error);
						return;
						}
					} else {
						JSONArray dataArray = jObject.getJSONArray("data");
						if (dataArray == null) {
							showFatalMessage(myActivityContext
									.getString(R.string.ErrorRetrievingDataFromDatabase));
							return;
						} else {
																							
							// The whole result is parsed again from element 0; compare then sets
							// the read state before the list is bound.
							msgsArray1 = takeAllActiveMessages(result);
							
							msgsArray1 = compare(msgsArray1);
								
							setListAdapter(new MessagesAdapter(myActivityContext, msgsArray1));				
						}
					}
				} catch (JSONException e) {
					showFatalMessage(e.getMessage());
					e.printStackTrace();
				}
			}
		 }
	}
		
		 /**
		  * Runs on the background thread. It builds the command string from the current getSlmid
		  * value followed by ",0,0,0" and returns the service's JSON array, or whatever that call
		  * returns on failure.
		  */
		 private JSONArray ParseWebServiceAnswer(Object URL, Object syncUserName,
					Object syncPass, Object syncCompanyID) {
			  				 			 
				  String myslmid = mSessionParams.getCurrentSlm().getSlmid();		 	
				
				  JSONArray resultArray = WebServiceFunctions
						.communicationWithWebServiceForAllMessagesService(myActivityContext,
								"exec mobgetmessages " +
								 myslmid + ",0,0,0",
								URL.toString(), syncUserName.toString(),
								syncPass.toString(), (Integer) syncCompanyID);

			return resultArray;
		}
		 
     private boolean isNetworkConnected() {

         ConnectivityManager connManager = (ConnectivityManager) 
         		getSystemService( Context.CONNECTIVITY_SERVICE );

         // isNetworkConnected is true whenever getActiveNetworkInfo returns a non-null value.
         NetworkInfo activeNetwork =  connManager.getActiveNetworkInfo();

         boolean isConnected = activeNetwork != null;
         return isConnected;
         }
     
    
}
