package gr.mivilin.core;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

/**
 * Custom android activity calling webservice for
 * Sieben applications.
 * 	
 * This class contains common management of 
 * wait progress dialogs and behavior of error 
 * and info dialogs
 * 
 * Also contains methods initializing ActivitysProgressDialog
 */
public class ListActivityCallingWebService extends ListActivityWithContext {
	
	//Activitys progress dialog members
	protected ProgressDialog activityProgressDialog;
	protected Object locker = new Object();
	

	protected Runnable dismissActivitysProgressDialog = new Runnable() {
		@Override
		public void run() {
			dismissActivitysProgressDialog();
		}
	};


	/** Called when an activity is first created. Called before onRestore */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 		
		if (SharedPreferencesManager.getInstance().getLockScreenOrientation())
		{
			myActivityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		
	}
	

	/* Called by the Android system when the device configuration changes while your activity is running.
	 *  Note: If your application supports multiple languages and includes a dialog, be sure to call
	 *  setMessage(int) instead of setMessage(CharSequence) to update the message when the language 
	 *  changes, or your dialog may display the wrong locale for the current language. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	} 
	
	/**
	 * Dismisses progress dialog safely
	 */
	protected void dismissActivitysProgressDialog(){
		try{
			if ((activityProgressDialog != null) && activityProgressDialog.isShowing() && !(myActivityContext.isFinishing())){
				synchronized(locker){
					activityProgressDialog.dismiss();
				}
			}
		}catch (IllegalArgumentException iae){
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
