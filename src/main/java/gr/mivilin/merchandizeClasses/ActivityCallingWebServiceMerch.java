/*
 * Base activity for screens that call the web service. Before the parent's setup runs, it applies
 * the dark theme when the app configuration's theme is 0. It then initialises Nammu, queues the
 * required dangerous permissions not yet granted, and on debug builds subscribes to a Firebase
 * topic. When the preferences screen returns with a save, it shows a toast.
 */
package gr.mivilin.merchandizeClasses;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import gr.mivilin.core.ActivityCallingWebService;
import gr.mivilin.merchandize.BuildConfig;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;

import pl.tajchert.nammu.Nammu;

public class ActivityCallingWebServiceMerch extends ActivityCallingWebService {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate so the theme reaches views created during setup,
		// and the null check leaves the default theme when no configuration is loaded yet.
		if(((MerchandiseApp) ActivityCallingWebServiceMerch.this.getApplication()).getConfigObj()!=null && ((MerchandiseApp) ActivityCallingWebServiceMerch.this.getApplication()).getConfigObj().getTheme()==0){
			setTheme(R.style.PocketBizDarkTheme);
		}
		super.onCreate(savedInstanceState);
		Nammu.init(getApplicationContext());
		Nammu.getGrantedPermissions();
		// Only the permissions that findMissingPermissions reports are handed to addPermissions,
		// so ones already granted are not queued again.
		this.addPermissions(this.findMissingPermissions(this.requiredDangerousPermissions));
		
		if(BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")){
			FirebaseMessaging.getInstance().subscribeToTopic("development");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			// Other request codes, and a preferences screen closed without RESULT_OK, show
			// nothing.
			case RequestCodes.PREFS_MENU: //Preference Saved
				if(resultCode==RESULT_OK){
					Toast.makeText(myActivityContext, R.string.PreferencesSaved, Toast.LENGTH_SHORT ).show();
				}
			break;
		}
	}
	
}
