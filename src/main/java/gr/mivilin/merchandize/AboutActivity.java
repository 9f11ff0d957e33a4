/*
 * Shows the About screen: it sets the screen title, writes the app name and build version into a
 * text view, and offers a menu entry that opens a list of open-source libraries with their
 * licenses.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;

/**
 * An activity representing a single About screen
 */
public class AboutActivity extends AbstractCheckIfCrashedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		setTitle(getString(R.string.jalrafen_pocketbiz));
		// The app name and version name are joined by one space, so a name "Shop" with version
		// "1.2" shows "Shop 1.2".
		String appVersion = getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME;
		((TextView) findViewById(R.id.about_application_version_text)).setText(appVersion);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_activity_menu, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.open_source:
				showLibrariesActivity();
				return true;
		}
		// Any item other than the open-source entry goes to the base class's options handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empty body: any dialog request from the base class is ignored on this screen.
	 */
	@Override
	public void showCustomDialog(ShowDialogListener.ID dialogID, Object[] data) {
	}

	private void showLibrariesActivity() {
		new LibsBuilder()
			.withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
			.withLicenseShown(true)
			.withActivityTitle(getString(R.string.open_source))
			.start(this);
	}
}
