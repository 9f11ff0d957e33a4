/*
 * Shows the app's stored settings in a form, lets the user test a web-service connection and
 * writes the form back through SharedPreferencesManager. onCreate binds views and listeners, then
 * setPreferencesValuesInLayout fills the form. Any edit to the URL, company ID, username or
 * password clears urlTested. The Test button runs TestURLAsyncTask, which records its outcome in
 * generalResult and sets urlTested on success. Save needs the storage permission and a passed
 * test; savePreferences then checks required fields, stores each value, adds a saved user entry,
 * and either finishes with RESULT_OK or opens a scanner setup screen whose OK result finishes this
 * one.
 */
package gr.mivilin.merchandize;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ActivityCallingWebService;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.DatabaseFunctions;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeManagers.BarcodeScannerManager;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.WebServiceFunctions;
import gr.mivilin.usecase.login.models.LoginSettings;
import gr.mivilin.usecase.login.models.User;
import gr.mivilin.usecase.multiUsers.IUserManager;
import gr.mivilin.usecase.multiUsers.OfflineUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

import pl.tajchert.nammu.Nammu;

/**
 * Relies on members from ActivityCallingWebService that are not declared here: myActivityContext,
 * locker, generalResult, activitysProgressDialog, returnedFromPermissionsDialog,
 * permissionAlertDialog, addPermissions and initSettingsFromPropertyFileIfNeeded.
 */
public class ApplicationPreferencesActivity extends ActivityCallingWebService
{
	/**
	 * The five fields below are bound once in onCreate and read by addToSavedSettings and
	 * removeSettings; the other methods look up the same views again by id.
	 */
	private EditText companyNameEditText;
	private EditText companyIdEditText;
	private EditText passwordEditText;
	private EditText usernameEditText;
	private EditText urlEditText;
	/**
	 * True only after the latest connection test succeeded and nothing was edited since. The text
	 * watcher clears it under locker, showSuccessToastMessageAndMakeTextGreen sets it, and the
	 * save button refuses to continue while it is false.
	 */
	private boolean urlTested = false;
	/**
	 * Holds the URL field's default text color, captured in setWebServiceUrl. The starting value
	 * Color.WHITE equals -1, which the focus listener treats as not captured and replaces with
	 * black.
	 */
	private int editTextDefaultColor = Color.WHITE;
	/**
	 * Saved user entries keyed by company ID and name; addToSavedSettings adds the current form
	 * and removeSettings deletes it.
	 */
	private IUserManager mUserManager = new OfflineUserManager();
	private final Configuration mConfiguration = Configuration.newInstance();
	private Button removeSettingsBtn;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);

		try
		{
			// The window title shows the installed versionName. If the package lookup fails, the
			// title stays unchanged and the stack trace is printed.
			PackageManager m = myActivityContext.getPackageManager();
			String appName = getPackageName();
			PackageInfo p = m.getPackageInfo(appName, 0);
			String applicationVersion = p.versionName;
			myActivityContext.setTitle("Ver: " + applicationVersion);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// A caller may pass another version string under the extra "extraapp"; the label stays
		// hidden when it is absent.
		String version = this.getIntent().getStringExtra("extraapp");
		if (version != null)
		{
			TextView extraApplicationVersion = (TextView)findViewById(R.id.PreferecnesExtraApplicationVersion);
			extraApplicationVersion.setText(version);
			extraApplicationVersion.setVisibility(View.VISIBLE);
		}

		companyNameEditText = (EditText)findViewById(R.id.PreferencesCompanyNameEditText);
		companyIdEditText = (EditText)findViewById(R.id.PreferencesCompanyIDEditText);
		passwordEditText = (EditText)findViewById(R.id.PreferencesPasswordEditText);
		usernameEditText = (EditText)findViewById(R.id.PreferencesUsernameEditText);
		urlEditText = (EditText)findViewById(R.id.PreferencesWSUrlTxt);

		// The connection checkbox gets its stored value before its listener is attached, so
		// loading the form does not rebuild the database and web-service singletons.
		createCheckBoxConnectionMethod();

		Button savePrefs = (Button)findViewById(R.id.PreferencesSaveBtn);
		savePrefs.setOnClickListener(savePrefs_Click);

		CheckBox sdCardCheckBox = (CheckBox)findViewById(R.id.PreferencesSaveDatabaseInSdCardCheckBox);
		// On Android Q and later the SD-card option is hidden, matching savePreferences, which
		// forces that setting off there.
		if (Utils.isAndroidQOrHigher())
			sdCardCheckBox.setVisibility(View.GONE);

		Button testUrlBtn = (Button)findViewById(R.id.PreferencesTestUrlBtn);
		testUrlBtn.setOnClickListener(testUrlBtn_Click);

		removeSettingsBtn = (Button)findViewById(R.id.PreferencesRemoveSettingsBtn);
		removeSettingsBtn.setOnClickListener(removeSettings_Click);

		Button btnShowLogs = (Button)findViewById(R.id.PreferencesLogBtn);
		btnShowLogs.setOnClickListener(btnShowLogs_Click);

		Button btnShowAbout = (Button)findViewById(R.id.PreferencesAboutBtn);
		btnShowAbout.setOnClickListener(btnShowAboutPage_Click);

		// Watchers are attached before the form is filled, so the setText calls in
		// setPreferencesValuesInLayout fire them. The screen therefore opens with urlTested false
		// and the URL in red, and a test must pass before saving.
		setTextWatcherToSyncSettings();

		setPreferencesValuesInLayout();

		// permissions.get(0) must stay WRITE_EXTERNAL_STORAGE, because savePrefs_Click checks
		// exactly that entry.
		Nammu.init(getApplicationContext());
		Nammu.getGrantedPermissions();

		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addPermissions(permissions);

		// Ignore battery optimization
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// WARNING: This "ignoreBatteryOptimization" the App. This could have negative impact on
			// battery.
			Intent intent = new Intent();
			// While the app is not exempt from battery optimization, the system request screen
			// opens on every onCreate.
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			if (!powerManager.isIgnoringBatteryOptimizations(getPackageName()))
			{
				intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivity(intent);
			}
		}
	}

	private void determineSdCardCheckBoxVisibility(CheckBox sdCardCheckBox)
	{
		sdCardCheckBox.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the stored connection method; later toggles go through chkBoxConnectionMethodLister.
	 */
	private void createCheckBoxConnectionMethod()
	{
		SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance();
		CheckBox chkBoxConnectionMethod = (CheckBox)findViewById(R.id.PreferencesNewNetworkCall);
		chkBoxConnectionMethod.setChecked(sharedPref.getConnectionMethod());
		chkBoxConnectionMethod.setOnCheckedChangeListener(chkBoxConnectionMethodLister);
	}



	/**
	 * Copies every stored setting into its widget. It runs from onCreate and again after a
	 * successful property-file import. Each call rewrites the URL and credential fields, which
	 * resets urlTested through the text watcher.
	 */
	private void setPreferencesValuesInLayout()
	{
		SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance();

		setWebServiceUrl(sharedPref);
		setSurveyTypeRadioGroup(sharedPref);
		setDateFormat(sharedPref);
		setScanner(sharedPref);
		setErrorFileSize(sharedPref);
		setDatabaseQueriesLogFileSize(sharedPref);
		setCompanyID(sharedPref);
		setUsername(sharedPref);
		setPassword(sharedPref);
		setCheckBoxForDebugFile(sharedPref);
		setCheckBoxForSdCard(sharedPref);
		setCompanyName(sharedPref);
		setServerPollMinutes();
		setScreenOrientation(sharedPref);
		setEnhancedSecurity(sharedPref);
		setMultipleIds(sharedPref);

		setDeviceID();

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// All four entries share item id 0, so each is told apart only by its own click listener.
		menu.add(0,
				 0,
				 0,
				 R.string.OptionsMenuAppSettings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				 {
					 // This option will open Apps Settings
					 @Override
					 public boolean onMenuItemClick(MenuItem item)
					 {
						 // Opens the system list of installed applications.
						 Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
						 startActivity(intent);
						 return true;
					 }
				 });

		menu.add(0, 0, 0, R.string.ImportSettingsFromFile).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			// This option will set values of settings from the property file
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// A false result means no property file was applied, so the form is left as it
				// was; on success the form is reloaded from the newly stored values.
				boolean initialized = initSettingsFromPropertyFileIfNeeded();
				if (!initialized)
				{
					Toast.makeText(getApplicationContext(),
								   getString(R.string.PropertyFileNotFound),
								   Toast.LENGTH_LONG).show();
				}
				else
				{
					setPreferencesValuesInLayout();
				}
				return true;
			}
		});

		menu.add(0, 0, 0, R.string.unHideApp).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			// This option will unhide App
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				PackageManager pm = getPackageManager();
				try
				{
					// getPackageInfo only proves that the launcher package is installed; it throws
					// NameNotFoundException otherwise, which leads to the toast below. The
					// broadcast asks that package to show its icon again.
					pm.getPackageInfo("gr.mivilin.pblauncher", PackageManager.GET_ACTIVITIES);

					Intent myIntent = new Intent();
					myIntent.setAction("gr.mivilin.pblauncher.ShowLauncherIcon");
					sendBroadcast(myIntent);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Toast toast = Toast.makeText(myActivityContext,
												 "PocketBiz Launcher not found!",
												 Toast.LENGTH_SHORT);
					toast.show();
				}

				return true;
			}
		});

		menu.add(0, 0, 0, R.string.debug_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			// This option will open the debug settings
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				Intent debugSettings = new Intent(ApplicationPreferencesActivity.this,
						DebugSettings.class);
				startActivity(debugSettings);
				return true;
			}
		});

		return true;
	}

	@Override
	public void onResume()
	{
		// Refills the company name only when the field is blank, so an unsaved entry survives
		// leaving and returning.
		EditText tmpCompanyName = (EditText)findViewById(R.id.PreferencesCompanyNameEditText);
		if (tmpCompanyName.getText().toString().trim().equalsIgnoreCase("") == true)
		{
			SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance();
			setCompanyName(sharedPref);
		}

		urlEditText = (EditText)findViewById(R.id.PreferencesWSUrlTxt);
		// The stored URL is reloaded, trailing slash included, only when the field is blank, so
		// unsaved edits and an earlier successful test survive a pause.
		if (urlEditText.getText().toString().trim().length() == 0)
			urlEditText.setText(SharedPreferencesManager.getInstance().getURL());

		super.onResume();
	}

	/**
	 * The configured value is divided by 60000, so it is treated as milliseconds, and rounded up.
	 * For example, 90000 gives 1.5, which is shown as 2.0 minutes. A NullPointerException while
	 * reading it hides the whole line.
	 */
	private void setServerPollMinutes()
	{
		TextView serverPollMinutesTextView = (TextView)findViewById(R.id.ServerPollMinutsTextView);

		try
		{
			double serverPollValue = (double)mConfiguration.getServerPollMinutes() / (1000 * 60);
			double roundedServerPollValue = Math.ceil(serverPollValue);
			serverPollMinutesTextView.setText(Html.fromHtml("<b>Check for messages every</b>: " + roundedServerPollValue + " <b>minutes</b>"));
		}
		catch (NullPointerException npe)
		{
			serverPollMinutesTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the URL, company ID, username and password fields. Any change invalidates the last
	 * test and paints the URL red, so changed credentials must be tested again before Save is
	 * accepted.
	 */
	private TextWatcher syncSettingsEditTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			synchronized (locker)
			{
				urlTested = false;
			}
			EditText urlEditText = (EditText)findViewById(R.id.PreferencesWSUrlTxt);
			urlEditText.setTextColor(Color.RED);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	private void setTextWatcherToSyncSettings()
	{
		((EditText)findViewById(R.id.PreferencesWSUrlTxt)).addTextChangedListener(syncSettingsEditTextWatcher);
		((EditText)findViewById(R.id.PreferencesCompanyIDEditText)).addTextChangedListener(syncSettingsEditTextWatcher);
		((EditText)findViewById(R.id.PreferencesUsernameEditText)).addTextChangedListener(syncSettingsEditTextWatcher);
		((EditText)findViewById(R.id.PreferencesPasswordEditText)).addTextChangedListener(syncSettingsEditTextWatcher);
	}

	/**
	 * Displays the stored URL without one trailing slash; the test and save paths add it back. The
	 * default text color is read before any color change, so the focus listener can restore it.
	 */
	private void setWebServiceUrl(SharedPreferencesManager sharedPref)
	{
		EditText urlEditText = (EditText)findViewById(R.id.PreferencesWSUrlTxt);
		// store default text color
		editTextDefaultColor = urlEditText.getTextColors().getDefaultColor();

		String temp = sharedPref.getURL();
		if (temp.endsWith("/"))
			temp = temp.substring(0, temp.length() - 1);
		urlEditText.setText(temp);
		urlEditText.setOnFocusChangeListener(urlEditTextFocusChangeListener);
	}

	/**
	 * On focus loss, a URL that fails URLUtil.isValidUrl disables Save and turns the text red,
	 * while a valid one re-enables Save and restores the default color. Nothing is checked while
	 * the field still has focus.
	 */
	private View.OnFocusChangeListener urlEditTextFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus == false)
			{
				EditText urlEditT = (EditText)v;
				Button saveSettingsBtn = (Button)findViewById(R.id.PreferencesSaveBtn);

				String url = urlEditT.getText().toString().trim();

				boolean valid = checkIfUrlIsValid(url);

				if (valid == false)
				{
					runOnUiThread(new DisplayToastMessage(myActivityContext,
														  myActivityContext.getString(R.string.PreferencesInvalidUrlMsg),
														  Toast.LENGTH_SHORT));
					saveSettingsBtn.setEnabled(false);
					urlEditT.setTextColor(Color.RED);
				}
				else
				{
					saveSettingsBtn.setEnabled(true);
					if (editTextDefaultColor != -1)
						urlEditT.setTextColor(editTextDefaultColor);
					else
						urlEditT.setTextColor(Color.BLACK);
				}

			}
		}
	};

	/**
	 * Selects the first DateFormats entry that begins with the stored format. If none matches, the
	 * adapter is never set, so the spinner keeps what the layout supplies and savePreferences may
	 * fall back to the locale pattern.
	 */
	private void setDateFormat(SharedPreferencesManager sharedPref)
	{
		String dateTimeFormat = sharedPref.getDateTimeFormat();

		Spinner dateFormatSpinner = (Spinner)findViewById(R.id.PreferencesDateFormatSpinner);
		String[] dateTimeFormatStringArray = myActivityContext.getResources()
															  .getStringArray(R.array.DateFormats);
		int selectedIndex = findSelectedDateFormat(dateTimeFormatStringArray, dateTimeFormat);
		if (selectedIndex == -1)
			return;

		ArrayAdapter<String> adapter = new ArrayAdapter<>(myActivityContext,
														  android.R.layout.simple_spinner_item,
														  dateTimeFormatStringArray);
		dateFormatSpinner.setAdapter(adapter);
		dateFormatSpinner.setSelection(selectedIndex);
	}

	/**
	 * Uses a prefix match, not equality: an entry with extra text after the format still matches.
	 * An empty stored format matches index 0, because every string starts with "". Returns -1 when
	 * nothing matches.
	 */
	private int findSelectedDateFormat(String[] stringArray, String dateTimeFormat)
	{
		int size = stringArray.length;

		for (int i = 0; i < size; i++)
			if (stringArray[i].startsWith(dateTimeFormat))
				return i;

		return -1;
	}

	/**
	 * Lists only the scanners present on this device and selects the stored one. If the stored
	 * scanner is no longer available or nothing matches, the first resource entry at index 0 is
	 * selected.
	 */
	private void setScanner(SharedPreferencesManager sharedPref)
	{
		int scannerMode = sharedPref.getScannerMode();

		String[] scannersArray = myActivityContext.getResources()
												  .getStringArray(R.array.PreferencesScanners);

		scannersArray = getScannersAvailable(scannersArray);
		Spinner scannerSpinner = findViewById(R.id.PreferencesScanningSpinner);
		int selectedIndex = findSelectedScanner(scannersArray, scannerMode);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(myActivityContext,
														  android.R.layout.simple_spinner_item,
														  scannersArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scannerSpinner.setAdapter(adapter);
		if (selectedIndex == -1)
			scannerSpinner.setSelection(0); // default none
		else
			scannerSpinner.setSelection(selectedIndex);
	}

	/**
	 * Maps the stored id to its name through getScannerById and returns the first entry containing
	 * that name. An id outside 0 to 5 gives "", which every entry contains, so index 0 is
	 * returned.
	 */
	private int findSelectedScanner(String[] stringArray, int scannerMode)
	{
		int size = stringArray.length;
		String modeName = getScannerById(scannerMode);

		for (int i = 0; i < size; i++)
			if (stringArray[i].contains(modeName))
				return i;

		return -1;
	}

	/**
	 * Returns the scanners that are available on the device
	 */
	private String[] getScannersAvailable(String[] scannersArray)
	{
		// getIntents is read by position, and indexes 0 to 3 are used below. Resource entries 0
		// and 5 are always kept, first and last. Entry 2 is placed before entry 1, so the spinner
		// order differs from the resource order. With no intents and no Bluetooth adapter the
		// result has two entries.
		boolean[] intents = new BarcodeScannerManager(myActivityContext).getIntents();
		ArrayList<String> scannersStringList = new ArrayList<>();

		scannersStringList.add(scannersArray[0]);

		// if intent is available then the app is installed
		if (intents[0])
			scannersStringList.add(scannersArray[2]); // obsara
		if (intents[1])
			scannersStringList.add(scannersArray[1]); // camera
		if (intents[2] || intents[3])
			scannersStringList.add(scannersArray[3]); // zebra = intent2 || intent3
		// getDefaultAdapter returns null on devices without Bluetooth, so this entry appears only
		// where an adapter exists.
		if (BluetoothAdapter.getDefaultAdapter() != null) // if bluetooth is available
			scannersStringList.add(scannersArray[4]); // bluetooth
		scannersStringList.add(scannersArray[5]); // keyboard

		String[] scannersAvailable = new String[scannersStringList.size()];
		scannersStringList.toArray(scannersAvailable);
		return scannersAvailable;

	}

	/**
	 * Stored mode 1 checks Online and 2 checks Offline. Any other value leaves the group
	 * unchecked, and Save then refuses until a mode is picked.
	 */
	private void setSurveyTypeRadioGroup(SharedPreferencesManager sharedPref)
	{
		int enabledMode = sharedPref.getApplicationMode();
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.PreferencesApplicationModeRadioGroup);

		switch (enabledMode)
		{
			case 1:
				radioGroup.check(R.id.PreferencesApplicationModeOnline);
				break;

			case 2:
				radioGroup.check(R.id.PreferencesApplicationModeOffline);
				break;
		}
	}

	/**
	 * Checks only the form of the string, not whether the server answers.
	 */
	private boolean checkIfUrlIsValid(String url)
	{
		return URLUtil.isValidUrl(url);
	}

	/**
	 * Records the current form as a saved entry. The key is a User built from the company ID and
	 * name; the value holds the password, the username and the URL with a trailing slash ensured.
	 * The confirmation goes through the error helper, which also turns the URL red.
	 */
	private void addToSavedSettings()
	{
		String companyName = companyNameEditText.getText().toString().trim();
		String companyID = companyIdEditText.getText().toString().trim();
		User user = new User.UserBuilder().setId(companyID)
										  .setName(companyName)
										  .build();

		String password = passwordEditText.getText().toString().trim();
		String username = usernameEditText.getText().toString().trim();
		String originalUrl = urlEditText.getText().toString().trim();
		String url = originalUrl;
		if (originalUrl.endsWith("/") == false)
			url = originalUrl + "/";

		LoginSettings loginSettings = new LoginSettings(password,
														username,
														url);
		mUserManager.add(user, loginSettings);

		showToastMessageForErrorAndMakeTextRed(getString(R.string.PreferencesAddedToSavedSettings));
	} // addToSavedSettings

	/**
	 * Deletes the entry whose key equals a User built from the current company ID and name; the
	 * map lookup relies on User's equals and hashCode. If no such key exists, a failure toast is
	 * shown and nothing changes.
	 */
	private void removeSettings()
	{
		String companyName = companyNameEditText.getText().toString().trim();
		String companyID = companyIdEditText.getText().toString().trim();
		User user = new User.UserBuilder().setId(companyID)
										  .setName(companyName)
										  .build();

		Map<User, LoginSettings> allLoginSettings = mUserManager.get();
		if (allLoginSettings.containsKey(user))
		{
			mUserManager.remove(user);

			showToastMessageForErrorAndMakeTextRed(getString(R.string.PreferencesRemovedFromSettings));
		}
		else
			showToastMessageForErrorAndMakeTextRed(getString(R.string.PreferencesRemoveFailed));
	} // removeSettings


	/**
	 * Checks in order: storage permission, a passed test, a non-empty URL, a chosen mode, then URL
	 * validity. The first failing check stops the save. An invalid URL at the last step stops it
	 * without any message.
	 */
	private View.OnClickListener savePrefs_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the first requested permission, WRITE_EXTERNAL_STORAGE from onCreate, is
			// required here.
			String[] permissionsRequired = new String[]{ permissions.get(0) };

			if (!Nammu.hasPermission(myActivityContext,
									 permissionsRequired))
			{
				permissionAlertDialog(getString(R.string.MandatoryPermissionsDenied),
									  72);

				// Marks that this dialog came from the save check, so onDismiss does not request
				// permissions again when it closes.
				returnedFromPermissionsDialog = true;
				return;
			}

			RadioGroup applicationMode = (RadioGroup)findViewById(R.id.PreferencesApplicationModeRadioGroup);

			if (urlTested == false)
			{
				Toast.makeText(myActivityContext,
							   myActivityContext.getString(R.string.PreferencesTestUrlFirst),
							   Toast.LENGTH_SHORT).show();
				return;
			}

			EditText urlEditT = (EditText)findViewById(R.id.PreferencesWSUrlTxt);
			String url = urlEditT.getText().toString().trim();
			if (url.length() == 0)
			{
				Toast.makeText(myActivityContext,
							   myActivityContext.getString(R.string.PreferencesUrlNeeded),
							   Toast.LENGTH_SHORT).show();
			}
			else if (applicationMode.getCheckedRadioButtonId() == -1)
			{
				Toast.makeText(myActivityContext,
							   myActivityContext.getString(R.string.PreferencesApplicationModeRequired),
							   Toast.LENGTH_SHORT).show();
			}
			else
			{
				StringBuilder urlBuilder = new StringBuilder();
				url = urlEditT.getText().toString().trim();

				urlBuilder.append(url);

				boolean valid = checkIfUrlIsValid(url);
				if (valid)
				{
					// The stored URL always ends in "/": "x" and "x/" are both saved as "x/".
					if (url.endsWith("/") == false)
						urlBuilder.append("/");

					savePreferences(urlBuilder.toString(),
									applicationMode.getCheckedRadioButtonId());
				}

			}
		} // onClick
	};

	private View.OnClickListener removeSettings_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			removeSettings();
		}
	}; // onClick

	/**
	 * Permissions requested by this screen; onCreate adds WRITE_EXTERNAL_STORAGE as entry 0.
	 */
	ArrayList<String> permissions = new ArrayList<>();

	/**
	 * Requests the permissions again when a dialog closes, unless the dialog was the denial dialog
	 * opened by the save button.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (!returnedFromPermissionsDialog)
			addPermissions(permissions);
	}

	// region Test_WebService

	private View.OnClickListener testUrlBtn_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Reads the form directly, appends a missing trailing slash to the URL and passes the
			// four trimmed values to testUrl; the fields themselves are not changed.
			EditText urlEditT = (EditText)findViewById(R.id.PreferencesWSUrlTxt);

			String url = urlEditT.getText().toString().trim();
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(url);

			if (url.endsWith("/") == false)
				urlBuilder.append("/");

			String companyIDEdt = ((EditText)findViewById(R.id.PreferencesCompanyIDEditText)).getText()
																							 .toString()
																							 .trim();

			String usernameEdt = ((EditText)findViewById(R.id.PreferencesUsernameEditText)).getText()
																						   .toString()
																						   .trim();

			String passwordEdt = ((EditText)findViewById(R.id.PreferencesPasswordEditText)).getText()
																						   .toString()
																						   .trim();

			testUrl(urlBuilder.toString(),
					companyIDEdt,
					usernameEdt,
					passwordEdt);
		} // onClick
	}; // Click

	/** Initiate a callback for the asynchronous results */
	private void testUrl(String url, String companyIDEdt, String usernameEdt, String passwordEdt)
	{
		// Parameters are passed by position: 0 is the URL, 1 the company ID, 2 the username and 3
		// the password, matching the order doInBackground passes to testSyncSettings.
		new TestURLAsyncTask().execute(new String[]{ url, companyIDEdt, usernameEdt, passwordEdt });
	} // testUrl



	/**
	 * Runs the connection test off the UI thread and reports the outcome. Every return from
	 * doInBackground first stores its result in generalResult, which savePreferences checks later.
	 * A successful result carries the server's Description text.
	 */
	private class TestURLAsyncTask extends AsyncTask<String, Void, IResult>
	{
		@Override
		protected void onPreExecute()
		{
			// When the previous test passed and nothing was edited since, a repeat test runs
			// without a progress dialog, and activitysProgressDialog keeps its earlier value.
			if (urlTested == false) // if is test Url ok then don't create the progressDialog
			{
				activitysProgressDialog = ProgressDialog.show(myActivityContext,
															  myActivityContext.getString(R.string.PreferencesTestUrlProgressDialogTitle),
															  myActivityContext.getString(R.string.PreferencesTestUrlProgressDialogMessage));
			}
		}

		@Override
		protected IResult doInBackground(String... params)
		{
			// testSyncSettings comes from merchandizeManagers.DatabaseFunctions, not from the
			// imported databasecommunication class of the same name.
			HttpResponseResult httpResponseResult = gr.mivilin.merchandizeManagers.DatabaseFunctions.testSyncSettings(params[0],
																													 params[1],
																													 params[2],
																													 params[3]);

			// A transport error or any status other than 200 fails the test. The error flag is
			// forced on, so a non-200 reply without that flag still counts as a failure for
			// savePreferences.
			if (httpResponseResult.getErrorOccured() == true || httpResponseResult.getHttpStatusCode() != 200)
			{
				httpResponseResult.setErrorOccured(true);
				generalResult = httpResponseResult;

				return httpResponseResult;
			}

			CoreDatabaseProperties properties = new CoreDatabaseProperties(myActivityContext.getApplicationContext());

			HttpResponseProcessor httpResponseProcessor;

			httpResponseProcessor = new HttpResponseProcessor(properties);

			// The processor converts the HTTP body; its result is cast to ConversionResult and is
			// expected to hold a JSONArray.
			ConversionResult conversionResult = (ConversionResult)httpResponseProcessor.processHttpResponseResultReturnResult(myActivityContext,
																															  activitysProgressDialog,
																															  httpResponseResult);
			if (conversionResult.getErrorOccured() == true)
			{
				generalResult = conversionResult;
				return conversionResult;
			}

			JSONArray array = (JSONArray)conversionResult.getResult();
			// An absent or empty array fails the test.
			if (array == null || array.length() == 0)
			{
				conversionResult.setErrorOccured(true);
				generalResult = conversionResult;
				return conversionResult;
			}

			try
			{
				// Only the first object is inspected. It passes only when Success is present and
				// true, and Description is present, not blank and not the text "null". Every other
				// case sets the error flag and returns.
				JSONObject object = array.getJSONObject(0);
				if (object.isNull("Success") == true)
				{
					conversionResult.setErrorOccured(true);
					generalResult = conversionResult;
					return conversionResult;
				}
				if (object.getBoolean("Success") == false)
				{
					conversionResult.setErrorOccured(true);
					generalResult = conversionResult;
					return conversionResult;
				}
				if (object.isNull("Description") == true)
				{
					conversionResult.setErrorOccured(true);
					generalResult = conversionResult;
					return conversionResult;
				}
				if (object.getString("Description").trim().equalsIgnoreCase("") == true
						|| object.getString("Description").equalsIgnoreCase("null") == true)
				{
					conversionResult.setErrorOccured(true);
					generalResult = conversionResult;
					return conversionResult;
				}

				// The Description string becomes the result that onPostExecute shows as the
				// web-service version.
				conversionResult.setResult(object.getString("Description"));
			}
			catch (JSONException e)
			{
				// A malformed object also counts as a failed test.
				e.printStackTrace();
				generalResult = conversionResult;
				conversionResult.setErrorOccured(true);
				return conversionResult;
			}

			generalResult = conversionResult;
			return conversionResult;
		} // doInBackground

		@Override
		protected void onPostExecute(IResult result)
		{
			// The dialog is dismissed first on both outcomes.
			dismissActivitysProgressDialog();

			if (result.getErrorOccured() == true)
			{
				// The toast text is the fixed error prefix, then the result's own error message
				// when it is non-empty, then a newline.
				StringBuilder errorInfo = new StringBuilder();
				errorInfo.append(myActivityContext.getString(R.string.PreferencesTestUrlToastMessageErrorOccured));
				String errorDescription = result.getErrorMessage();
				if (errorDescription != null && errorDescription.length() > 0)
					errorInfo.append(result.getErrorMessage());

				errorInfo.append("\n");

				showToastMessageForErrorAndMakeTextRed(errorInfo.toString());
				return;
			}

			// On success the result is the Description string set in doInBackground.
			String description = (String)result.getResult();
			showSuccessToastMessageAndMakeTextGreen(description);
		} // onPostExecute

	} // class TestURLAsyncTask

	/**
	 * Used for test failures and also for the add and remove confirmations, so each of those turns
	 * the URL red as well. The toast and the color change are posted to the UI thread, so callers
	 * on any thread can use it.
	 */
	private void showToastMessageForErrorAndMakeTextRed(String errorMessage)
	{
		dismissActivitysProgressDialog();

		runOnUiThread(new DisplayToastMessage(myActivityContext,
											  errorMessage,
											  Toast.LENGTH_LONG));
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				EditText urlEditText = (EditText)findViewById(R.id.PreferencesWSUrlTxt);
				urlEditText.setTextColor(Color.RED);
			}
		});
	}

	/**
	 * Shows and stores the returned version and paints the URL green. The OK toast and setting
	 * urlTested happen only on the first success after an edit; a repeat success leaves both
	 * unchanged. It runs from onPostExecute, so urlTested is set on the UI thread.
	 */
	private void showSuccessToastMessageAndMakeTextGreen(final String webServiceVersion)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				TextView webServiceVersionTextView = (TextView)findViewById(R.id.PreferencesWebServiceVersionTextView);
				webServiceVersionTextView.setText("Version: " + webServiceVersion);
				SharedPreferencesManager.getInstance().setWebServiceVersion(webServiceVersion);

				EditText urlEditText = (EditText)findViewById(R.id.PreferencesWSUrlTxt);
				urlEditText.setTextColor(Color.GREEN);
			}
		});

		if (urlTested == false)
		{
			runOnUiThread(new DisplayToastMessage(myActivityContext,
												  myActivityContext.getString(R.string.PreferencesTestUrlToastMessageOK),
												  Toast.LENGTH_LONG));
			urlTested = true;
		}
	}

	// ---------------------------------------------------------------------------------------

	private View.OnClickListener btnShowLogs_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Opens SendLogActivity; this screen stays beneath it.
			Intent sendLog = new Intent(ApplicationPreferencesActivity.this,
					SendLogActivity.class);
			startActivity(sendLog);
		}
	};

	private View.OnClickListener btnShowAboutPage_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			NavigationUtils.goToAbout(myActivityContext);
		}
	};

	// endregion


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back cancels the screen: RESULT_CANCELED is set and the activity finishes. Values that
		// savePreferences already stored before stopping stay stored. Other keys go straight to
		// the superclass.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
		return super.onKeyDown(keyCode,
							   event);
	}

	/**
	 * Left empty so Back is not handled twice; onKeyDown already finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		// Back key is handled in onKeyDown
	}

	/**
	 * Writes the form into SharedPreferencesManager. It refuses when the last test in
	 * generalResult failed or returned a non-OK status; a null generalResult passes this check.
	 * Values are written one by one in the order below, so an empty required field stops the
	 * method after the URL, mode, date format, scanner and any earlier sizes are already stored.
	 * url must already end in a slash, and application_mode_id is a radio button id.
	 */
	public void savePreferences(String url,
								int application_mode_id)
	{
		if ((generalResult != null && generalResult.getErrorOccured()) ||
				(generalResult != null && generalResult instanceof HttpResponseResult &&
						((HttpResponseResult)generalResult).getHttpStatusCode() != HttpURLConnection.HTTP_OK))
		{
			final String errorMsg = myActivityContext.getString(R.string.PreferencesTestUrlToastMessageErrorOccured);

			runOnUiThread(new DisplayToastMessage(myActivityContext,
												  errorMsg,
												  Toast.LENGTH_LONG));
			return;
		}
		SharedPreferencesManager sharedPref = SharedPreferencesManager.getInstance();

		sharedPref.setURL(url);

		// Radio ids map to stored modes 1 (online) and 2 (offline), the inverse of
		// setSurveyTypeRadioGroup. Any other id leaves the stored mode unchanged.
		switch (application_mode_id)
		{
			case R.id.PreferencesApplicationModeOnline:
				// store preference
				sharedPref.setApplicationMode(1);
				break;

			case R.id.PreferencesApplicationModeOffline:
				// store preference
				sharedPref.setApplicationMode(2);
				break;
		}

		// The stored date format is the one selected in the spinner. A spinner left without
		// entries gives the locale's short date pattern, passed through Utils.fillDateFormat.
		Spinner dateFormatSpinner = (Spinner)findViewById(R.id.PreferencesDateFormatSpinner);
		String dateTimeFormatStringFullName = (String)dateFormatSpinner.getSelectedItem();

		java.text.DateFormat dateInstance = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
																				 LocaleHelper.getLocale());
		String dateTimeFormat = ((java.text.SimpleDateFormat)dateInstance).toPattern();
		dateTimeFormat = Utils.fillDateFormat(dateTimeFormat);

		sharedPref.setDateTimeFormat(dateTimeFormatStringFullName != null ? dateTimeFormatStringFullName : dateTimeFormat);

		Spinner scannerSpinner = (Spinner)findViewById(R.id.PreferencesScanningSpinner);
		// The spinner text is turned back into an id by exact name, and any text other than the
		// six known names is stored as 0.
		String scannerModeString = scannerSpinner.getSelectedItem()
												 .toString();
		int scannerMode = getScannerIdByName(scannerModeString);
		sharedPref.setScannerMode(scannerMode);

		// region PreferencesErrorLogFileEditText
		EditText errorFileEditT = (EditText)findViewById(R.id.PreferencesErrorLogFileEditText);
		// checkRequiredEditText returns null after warning and focusing the field. For this size,
		// the query-log size and the company ID alike, Integer.parseInt throws
		// NumberFormatException if the text is not a whole number.
		String tmpErrorFileSize = checkRequiredEditText(errorFileEditT,
														myActivityContext.getString(R.string.PreferencesErrorFileReqText));
		if (tmpErrorFileSize == null)
			return;
		sharedPref.setErrorLogSize(Integer.parseInt(tmpErrorFileSize));
		// endregion

		// region PreferencesDatabaseQueriesLogFileSizeEditText
		EditText databaseQueriesLogFileSizeEditT = (EditText)findViewById(R.id.PreferencesDatabaseQueriesLogFileSizeEditText);
		String tmpDatabaseQueriesFileSize = checkRequiredEditText(databaseQueriesLogFileSizeEditT,
																  myActivityContext.getString(R.string.PreferencesDatabaseQueriesFileReqText));
		if (tmpDatabaseQueriesFileSize == null)
			return;
		sharedPref.setDatabaseQueriesLogSize(Integer.parseInt(tmpDatabaseQueriesFileSize));
		// endregion

		// region CompanyID
		EditText companyIDEditT = (EditText)findViewById(R.id.PreferencesCompanyIDEditText);
		String companyID = checkRequiredEditText(companyIDEditT,
												 myActivityContext.getString(R.string.PreferencesCompanyIDReqText));
		if (companyID == null)
			return;
		sharedPref.setSyncCompanyID(Integer.parseInt(companyID));
		// endregion

		// region Username
		EditText usernameEditT = (EditText)findViewById(R.id.PreferencesUsernameEditText);
		String username = checkRequiredEditText(usernameEditT,
												myActivityContext.getString(R.string.PreferencesUsernameReqText));
		if (username == null)
			return;
		sharedPref.setSyncUsername(username);
		// endregion

		// region Password
		EditText passwordEditT = (EditText)findViewById(R.id.PreferencesPasswordEditText);
		String password = checkRequiredEditText(passwordEditT,
												myActivityContext.getString(R.string.PreferencesPasswordReqText));
		if (password == null)
			return;
		sharedPref.setSyncPassword(password);
		// endregion

		// region enable/disable debug file
		CheckBox debugChkBox = (CheckBox)findViewById(R.id.PreferencesDebugConfigurationCheckBox);
		sharedPref.setDebugFileEnabled(debugChkBox.isChecked());
		// endregion

		// region save database in sd card
		CheckBox sdCardCheckBox = (CheckBox)findViewById(R.id.PreferencesSaveDatabaseInSdCardCheckBox);
		// On Q and later the database always goes to internal storage. Before Q, the checkbox
		// choice is stored and then marked not editable, so later visits show the saved choice in
		// a disabled box through setCheckBoxForSdCard.
		if (Utils.isAndroidQOrHigher())
		{
			sharedPref.setSaveDatabaseInSdCard(false); // defaults to false
			sharedPref.setFullDatabasePath(Utils.getFullDatabasePath(false, myActivityContext));
		}
		else
		{
			sharedPref.setSaveDatabaseInSdCard(sdCardCheckBox.isChecked());
			sharedPref.setEnableSaveDatabaseInSdCardCheckbox(false);

			// set the path of the database
			boolean status = sdCardCheckBox.isChecked();
			String path = Utils.getFullDatabasePath(status, myActivityContext);
			sharedPref.setFullDatabasePath(path);
		}

		// endregion

		// region CompanyName
		EditText companyNameEditT = (EditText)findViewById(R.id.PreferencesCompanyNameEditText);
		// The company name is optional, and an empty name is stored without a check.
		String companyName = companyNameEditT.getText().toString().trim();
		sharedPref.setCompanyName(companyName);
		// endregion

		// Screen Orientation
		CheckBox lockScreenCheckBox = (CheckBox)findViewById(R.id.PreferencesLockOrientation);
		sharedPref.setLockScreenOrientation(lockScreenCheckBox.isChecked());

		// Enhanced Security
		CheckBox enhancedSecurityCheckBox = findViewById(R.id.PreferencesEnhancedSecurityCheckBox);
		sharedPref.setEnhancedSecurity(enhancedSecurityCheckBox.isChecked());

		// Multiple Company IDs
		CheckBox multipleCompanyIDsCheckBox = findViewById(R.id.PreferencesMultipleCompanyIDCheckBox);
		sharedPref.setMultipleCompanyIDs(multipleCompanyIDsCheckBox.isChecked());

		// Runs only after every required field has passed, so only complete entries reach the user
		// manager.
		addToSavedSettings();

		// Scanner ids 2 and 4 need an extra setup screen, and this activity finishes only when
		// that screen returns RESULT_OK, which onActivityResult handles. Other scanners finish
		// here with RESULT_OK.
		if (scannerMode == 2)
		{
			Intent obsaraSettingsIntent = new Intent(myActivityContext,
					ObsaraSettingsActivity.class);
			startActivityForResult(obsaraSettingsIntent, RequestCodes.MENU_TO_OBSARA_SETTINGS);
		}
		else if (scannerMode == 4)
		{
			Intent obsaraSettingsIntent = new Intent(myActivityContext,
					BluetoothSppSettingsActivity.class);
			startActivityForResult(obsaraSettingsIntent, RequestCodes.MENU_TO_BLUETOOTH_SPP_SETTINGS);
		}
		else
		{
			setResult(RESULT_OK);
			finish();
		}

	} // savePreferences

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data)
	{
		// Any result other than RESULT_OK from either setup screen keeps this screen open, and the
		// preferences saved before it was launched stay stored.
		if (requestCode == RequestCodes.MENU_TO_OBSARA_SETTINGS || requestCode == RequestCodes.MENU_TO_BLUETOOTH_SPP_SETTINGS)
		{
			if (resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
		}
	} // onActivityResult

	/**
	 * Inverse of getScannerById for the six names, by exact match; unknown text gives 0, the same
	 * as "None". Spinner entries must equal these strings exactly to round-trip, while
	 * findSelectedScanner only needs them to contain the name.
	 */
	private int getScannerIdByName(String scannerModeString)
	{
		if(scannerModeString.equals("Keyboard Emulator"))
			return 5;
		if(scannerModeString.equals("Bluetooth SPP"))
			return 4;
		if(scannerModeString.equals("DataWedge"))
			return 3;
		if(scannerModeString.equals("Obsara"))
			return 2;
		if(scannerModeString.equals("Camera"))
			return 1;
		if(scannerModeString.equals("None"))
			return 0;

		return 0;
	}

	/**
	 * Sizes are shown as decimal text, and savePreferences parses them back with Integer.parseInt.
	 */
	private void setErrorFileSize(SharedPreferencesManager sharedPref)
	{
		EditText errorFileEditT = (EditText)findViewById(R.id.PreferencesErrorLogFileEditText);
		errorFileEditT.setText(Integer.toString(sharedPref.getErrorLogSize()));
	}

	private void setDatabaseQueriesLogFileSize(SharedPreferencesManager sharedPref)
	{
		EditText databaseQueriesLogFileSizeEditT = (EditText)findViewById(R.id.PreferencesDatabaseQueriesLogFileSizeEditText);
		databaseQueriesLogFileSizeEditT.setText(Integer.toString(sharedPref.getDatabaseQueriesLogSize()));
	}

	/**
	 * Returns the trimmed text, or null when it is empty or only whitespace, after posting a toast
	 * with errorMsg and moving focus to the field. Every caller stops on null.
	 */
	private String checkRequiredEditText(EditText editT,
										 String errorMsg)
	{
		String tmpText = editT.getText().toString().trim();
		if (tmpText.length() == 0)
		{
			final String displayErrorMsg = errorMsg;
			runOnUiThread(new DisplayToastMessage(myActivityContext,
												  displayErrorMsg,
												  Toast.LENGTH_SHORT));
			editT.requestFocus();
			return null;
		}

		return tmpText;
	}

	/**
	 * The numeric company ID is shown as text, and savePreferences parses it back as an integer.
	 */
	private void setCompanyID(SharedPreferencesManager sharedPref)
	{
		EditText companyIDEditT = (EditText)findViewById(R.id.PreferencesCompanyIDEditText);

		companyIDEditT.setText(Integer.toString(sharedPref.getSyncCompanyID()));
	}

	private void setUsername(SharedPreferencesManager sharedPref)
	{
		EditText usernameEditT = (EditText)findViewById(R.id.PreferencesUsernameEditText);

		usernameEditT.setText(sharedPref.getSyncUsername());
	}

	private void setPassword(SharedPreferencesManager sharedPref)
	{
		EditText passwordEditT = (EditText)findViewById(R.id.PreferencesPasswordEditText);

		passwordEditT.setText(sharedPref.getSyncPassword());
	}

	private void setCheckBoxForDebugFile(SharedPreferencesManager sharedPref)
	{
		CheckBox debugChkBox = (CheckBox)findViewById(R.id.PreferencesDebugConfigurationCheckBox);
		debugChkBox.setChecked(sharedPref.getDebugFileEnabled());
	}


	private void setScreenOrientation(SharedPreferencesManager sharedPref)
	{
		CheckBox screenOrientationChkBox = (CheckBox)findViewById(R.id.PreferencesLockOrientation);

		screenOrientationChkBox.setChecked(sharedPref.getLockScreenOrientation());
	}

	/**
	 * There are three states. With no external storage path, the box is cleared and disabled. If
	 * the enable flag is still true, as before the first save, the box is checked and editable.
	 * Otherwise it shows the stored choice and stays disabled.
	 */
	private void setCheckBoxForSdCard(SharedPreferencesManager sharedPref)
	{
		CheckBox sdCardCheckBox = (CheckBox)findViewById(R.id.PreferencesSaveDatabaseInSdCardCheckBox);

		if (Utils.getExternalMemoryAbsolutePath() == null)
		{
			sdCardCheckBox.setChecked(false);
			sdCardCheckBox.setEnabled(false);
		}
		else // Sd card exists
		{
			boolean enableSaveDatabaseInSdCardCheckbox = sharedPref.getEnableSaveDatabaseInSdCardCheckbox();
			if (enableSaveDatabaseInSdCardCheckbox == true)
			{
				sdCardCheckBox.setChecked(true);
				sdCardCheckBox.setEnabled(true);
			}
			else
			{
				sdCardCheckBox.setChecked(sharedPref.getSaveDatabaseInSdCard());
				sdCardCheckBox.setEnabled(false);
			}
		}
	}

	private void setCompanyName(SharedPreferencesManager sharedPref)
	{
		EditText companyNameEditT = (EditText)findViewById(R.id.PreferencesCompanyNameEditText);

		companyNameEditT.setText(sharedPref.getCompanyName());
	}

	private void setEnhancedSecurity(SharedPreferencesManager sharedPref)
	{
		CheckBox enhancedSecurityCheckBox = findViewById(R.id.PreferencesEnhancedSecurityCheckBox);

		enhancedSecurityCheckBox.setChecked(sharedPref.getEnhancedSecurity());
	}

	private void setMultipleIds(SharedPreferencesManager sharedPref)
	{
		CheckBox multipleCompanyIDs = findViewById(R.id.PreferencesMultipleCompanyIDCheckBox);
		multipleCompanyIDs.setChecked(sharedPref.getMultipleCompanyIDs());
	}

	/**
	 * Shows the device id from MerchandiseApp and lets the user send it through a mailto intent,
	 * with the label string as subject and the id as body; the lambda captures the id read here.
	 */
	private void setDeviceID()
	{
		TextView deviceIdTextView = findViewById(R.id.PreferencesDeviceID);
		String deviceId = MerchandiseApp.getInstance().getDeviceID();
		deviceIdTextView.setText(deviceId);

		Button sendDeviceIdButton = findViewById(R.id.PreferencesSendDeviceIDButton);
		sendDeviceIdButton.setOnClickListener(view -> {
			startActivity(new Intent(Intent.ACTION_SENDTO)
					.setData(Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.PreferencesDeviceID))
					.putExtra(Intent.EXTRA_TEXT, deviceId));
		});
	}

	/**
	 * Id-to-name table used to match spinner entries; ids outside 0 to 5 give the empty string.
	 */
	private String getScannerById(int scannerId)
	{
		switch (scannerId)
		{
			case 0:
				return "None";

			case 1:
				return "Camera";

			case 2:
				return "Obsara";

			case 3:
				return "DataWedge";

			case 4:
				return "Bluetooth SPP";

			case 5:
				return "Keyboard Emulator";

			default:
				return "";
		}
	}

	// region onCheckedChange_Listeners
	private CompoundButton.OnCheckedChangeListener chkBoxConnectionMethodLister = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Stores the new method, then destroys all three function singletons before recreating
			// each one with isChecked, so every layer switches to the same connection method.
			SharedPreferencesManager.getInstance().setConnectionMethod(isChecked);

			DatabaseFunctions.destroyDatabaseFunctions();
			gr.mivilin.merchandizeManagers.DatabaseFunctions.destroyDatabaseFunctions();
			WebServiceFunctions.destroyDatabaseFunctions();

			DatabaseFunctions.newInstance(isChecked);
			gr.mivilin.merchandizeManagers.DatabaseFunctions.newInstance(isChecked);
			WebServiceFunctions.newInstance(isChecked);
		}

	};

	private class btnImportSettingsFromFileClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{

		}
	}
	// endregion
}
