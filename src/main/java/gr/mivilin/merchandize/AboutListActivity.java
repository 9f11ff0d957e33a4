/*
 * Opens with a layout that shows the app's version and a button, and tapping the button replaces
 * the whole screen with a second layout.
 */
package gr.mivilin.merchandize;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import gr.mivilin.actionbarlibrary.core.CustomFragmentActivity;

public class AboutListActivity extends CustomFragmentActivity{
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.licences_transition_layout);
			TextView versiontxt = (TextView)findViewById(R.id.versiontxt);
			versiontxt.setText(GetVersion());
			Button showLicencesbtn = (Button)findViewById(R.id.liscencesbtn);
			showLicencesbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Swaps the entire content view, so the version text and this button vanish,
					// and nothing here switches back.
					setContentView(R.layout.about_activity_layout);
				}
			});
		}
		/**
		 * Returns the application version
		 * @return "version " followed by the version name
		 */
		private String GetVersion(){
			String vInfo = null;
			try {
				// Looks up this app's own package, where flags 0 asks for no extra details beyond
				// basic fields such as versionName.
				vInfo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the lookup failed, vInfo is still null and Java string concatenation yields
			// "version null".
			return "version "+vInfo;
			
		}
		
}
