/*
 * Shows the splash layout, optionally with an image from a stored path, and after a one-second
 * pause on a background thread decides which screen follows. If every key in
 * SharedPreferencesManager.NECESSARY_SETTINGS is found in the "PREFERENCES" store, or
 * initSettingsFromPropertyFileIfNeeded returns true, MainActivity starts and the splash finishes.
 * Otherwise ApplicationPreferencesActivity opens for a result, and onActivityResult decides the
 * rest. Error logging is initialised first, before the image load and the thread.
 */
package gr.mivilin.merchandize;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import gr.mivilin.core.ActivityCallingWebService;
import gr.mivilin.extras.ErrorReporter;
import gr.mivilin.extras.ImageUtils;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.io.File;

public class SplashScreen extends ActivityCallingWebService {
	private static final int ALL_SETTINGS_SET_REQUEST_CODE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		
		//Initialize Error Logging System
		SharedPreferencesManager suh = SharedPreferencesManager.getInstance();
		ErrorReporter.getInstance().Init(getApplicationContext(), suh.getErrorLogSize());
		
		initSplashScreenImage();

		Thread thread = new Thread() {
			public void run() {
				try {
					// The pause keeps the splash visible; an interrupt only prints the trace and
					// the settings check still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		
				// The || short-circuits, so the property file is consulted only when at least one
				// necessary key is missing.
				SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
				
				//Check if all necessary settings exist either in SharedPreferences or in the property file
				if (allNecessarySettingsArePresent(sharedPreferences) || initSettingsFromPropertyFileIfNeeded()) {
					startMainActivity();
				} else {
					Intent ab = new Intent(myActivityContext, ApplicationPreferencesActivity.class);
					// The answer arrives in onActivityResult under request code 3.
					startActivityForResult(ab, ALL_SETTINGS_SET_REQUEST_CODE);
				}
			}

		};

		thread.start();

	}

	private void initSplashScreenImage() {
		SharedPreferencesManager suh = SharedPreferencesManager.getInstance();
		// With no manager, a null path or an empty path, the layout's own image stays.
		if (suh == null || suh.getSplashImagePath() == null || suh.getSplashImagePath().equalsIgnoreCase("")) {
			return;
		}

		ImageView splashImageViewl = (ImageView) findViewById(R.id.SpashScreenImageView);

		File file = new File(suh.getSplashImagePath());

		// The file is decoded to the view's size; a null bitmap leaves the view unchanged.
		Bitmap imageBitmap = ImageUtils.decodeFileToImageViewSize(file, splashImageViewl);

		if (imageBitmap != null) {
			splashImageViewl.setImageBitmap(imageBitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ALL_SETTINGS_SET_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(myActivityContext, MainActivity.class));
			}
			// Finishes whatever the result, so MainActivity opens only when the settings screen
			// returned RESULT_OK.
			finish();
			break;

		}
	}

	/**
	 * 
	 * @return true if all necessary settings are present, false otherwise
	 */
	private boolean allNecessarySettingsArePresent(SharedPreferences settingsFile) {
		// for all necessary settings
		for (int i = 0; i < SharedPreferencesManager.NECESSARY_SETTINGS.length; i++) {
			// if it does not exist return false
			if (!settingsFile.contains(SharedPreferencesManager.NECESSARY_SETTINGS[i])) {
				// Stops at the first missing key; an empty NECESSARY_SETTINGS array makes the
				// method return true.
				return false;
			}
		}

		return true;
	}

	private void startMainActivity() {
		startActivity(new Intent(myActivityContext, MainActivity.class));
		finish();
	}
}
