/*
 * Runs the start-of-day or end-of-day screen for the current salesman, chosen by the int extra
 * START_DAY_OR_END_DAY. onCreate may redirect to synchronization when that is configured and the
 * last sync date read from the local srDBVersions table is missing or before today. In offline
 * mode with start-day setting 2, a photo taken through MediaStore becomes mandatory, and its URI
 * is kept in outputFileUri. Button clicks run a StartDayScripting script with this activity.
 * startDay and endDay check the kilometres and the photo, then InsertDataToTblVisitsTask writes to
 * tblVisits in the background. Its onPostExecute updates the session's start-day check and working
 * date and leaves through exitLogic.
 */
package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.ImageUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.General;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.scripting.StartDayScripting;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;
import java.util.Date;

import org.json.JSONException;

public class StartDayActivity extends ThemeActivity {
	/**
	 * Its value must be START_DAY_CODE or END_DAY_CODE to pick the startday or endday layout.
	 */
	public static final String START_DAY_OR_END_DAY = "startorendday";
	public static final int START_DAY_CODE = 1;
	public static final int END_DAY_CODE = 2;
	public static final String START_FROM_CUSTOMER_DETAILS = "startFromCustomerDetails";

	/**
	 * When true, startDay skips the tblVisits insert and only marks the day as started before
	 * leaving.
	 */
	private boolean kmsExists = false;
	private boolean isStartedFromCustomerDetails = false;
	/**
	 * Null until the camera button creates a MediaStore entry, and set back to null on a cancelled
	 * or failed capture; startDay and endDay read null as no photo taken.
	 */
	private Uri outputFileUri = null;

	private static final int INTENT_CAPTURE_IMAGE = 0;

	private boolean isStartedFromXvan = false;
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	/**
	 * Set only on the offline path of onCreate; online, onCreate returns earlier and it stays
	 * false.
	 */
	private boolean isMandatoryPhoto;

	private View.OnClickListener StartDayBtn_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			executeJavaScript(StartDayScripting.ScriptingEnum.ONSTART);
		}
	};
	private View.OnClickListener EndDayBtn_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			executeJavaScript(StartDayScripting.ScriptingEnum.ONEND);
		}
	};
	private DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	};

	@Override
	public void onBackPressed() {
		exitLogic();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		isStartedFromXvan = bundle.getBoolean("startFromXvan");

		int startOrEndDay = bundle.getInt(START_DAY_OR_END_DAY);

		isStartedFromCustomerDetails = bundle.getBoolean(START_FROM_CUSTOMER_DETAILS);

		// Read before the layout is chosen because both the last-sync label and the sync decision
		// use it.
		Date lastSyncDateTime = getLastSyncDate();

		if (startOrEndDay == START_DAY_CODE) {
			setContentView(R.layout.startday);
			setTitleWithCodeAndName(mSessionParams.getCurrentSlm());
			setLastSyncDateTextView(lastSyncDateTime);
			retrievePreviousKms();
		} else {
			if (startOrEndDay == END_DAY_CODE) {
				setContentView(R.layout.endday);
				setTitle(R.string.EndDayScreenLabel);

				Button endDayBtn = (Button) findViewById(R.id.EndDayBtn);
				endDayBtn.setOnClickListener(EndDayBtn_Click);
			}
		}

		boolean sycnAtStartDay = Configuration.newInstance().getSyncBeforeStartDay();

		// Example: with sync before start day enabled and a last sync from yesterday, needToSync
		// becomes true. SynchronizationActivity then starts and this screen finishes before any
		// camera setup, for both start and end day.
		boolean needToSync = false;

		// if sync before start day is true and last sync date is null or last sync date is not today
		if (sycnAtStartDay && (lastSyncDateTime == null || Utils.dateIsBeforeToday(lastSyncDateTime))) {
			needToSync = true;
		}

		if (needToSync) {
			// start sync activity
			startActivity(new Intent(this, SynchronizationActivity.class));
			finish();
			return;
		}
		
		final Button startCameraBtn = (Button) findViewById(R.id.StartDayCameraBtn);
		
		// Online returns before isMandatoryPhoto is set, so it stays false and no photo is
		// demanded.
		boolean isOffline = InteractingWithDatabaseManager.getOfflineOnlineCode(myActivityContext) == SharedPreferencesManager.MODE_OFFLINE;
		if (!isOffline) {
			// The camera button is hidden as well, so no capture can set outputFileUri.
			startCameraBtn.setVisibility(View.GONE);
			return;
		}
		
		// Any configuration value other than 2 hides the camera button and leaves the photo
		// optional.
		isMandatoryPhoto = mConfiguration.getStartDay() == 2;
		if (isMandatoryPhoto) {
			// When the local tblDocImages has no DocImageFilePath column, the cached lookup for
			// that column is removed from the application's LRU cache. updateDB then runs on a
			// writable local database, which is closed afterwards.
			if (!SqlUtilities.FieldExists("tblDocImages", "DocImageFilePath", "0",
					"0", "0", "0", StartDayActivity.this, activitysProgressDialog)) {
				
				MerchandiseApp app = (MerchandiseApp) getApplication();
				app.getDBFieldsLRUCache().remove("tblDocImages", "DocImageFilePath");
				
				LocalDbManager ldbm = new LocalDbManager(StartDayActivity.this,
						mSessionParams.getCurrentSlm().getSlmid());
				ldbm.openDBWritable();
				ldbm.updateDB();
				ldbm.closeDB();
			}

			startCameraBtn.setOnClickListener(v -> {
				// The name takes the form PocketBiz_<millis>.jpg. The MediaStore row is inserted
				// first so its URI can be handed to the camera through EXTRA_OUTPUT.
				String fileName = "PocketBiz_" + System.currentTimeMillis() + ".jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);

				outputFileUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent intentCapturePhoto = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentCapturePhoto.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				startActivityForResult(intentCapturePhoto,
						INTENT_CAPTURE_IMAGE);
			});
		} else {
			startCameraBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single sync item; in demo mode it opens the demo-mode screen instead of
		// SynchronizationActivity.
		MenuItem settingsItem = menu.add(0, 0, 0, myActivityContext.getString(R.string.MenuItemSync));
		settingsItem.setAlphabeticShortcut('d');
		settingsItem.setIcon(R.drawable.sync);

		settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				if (mSessionParams.isDemoMode()) {
					NavigationUtils.goToDemoModeActivity(myActivityContext);
				} else {
					StartDayActivity.this.startActivity(new Intent(myActivityContext, SynchronizationActivity.class));
				}
				return true;
			}
		});

		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sync that returns RESULT_OK leads to the customer list; any other result just closes
		// this screen.
		if (requestCode == RequestCodes.STARTDAY_TO_SYNC) {
			if (resultCode == RESULT_OK) {
				Intent xVanListIntent = new Intent(myActivityContext, CustomerListActivity.class);
				startActivity(xVanListIntent);
				finish();
				return;
			} else {
				finish();
				return;
			}
		} else if (requestCode == INTENT_CAPTURE_IMAGE) {
			// On any result but OK, the MediaStore row inserted before the capture is deleted.
			if (resultCode != RESULT_OK && outputFileUri != null)
				getContentResolver().delete(outputFileUri, null, null);
			if (resultCode == RESULT_OK) {
				operateForCaptureImage();
			} else if (resultCode == RESULT_CANCELED) {
				// Clearing the URI means a mandatory photo is reported missing again on the next
				// start or end attempt.
				outputFileUri = null;
				Toast.makeText(this,
						R.string.CameraActivityNoMediaSelected,
						Toast.LENGTH_SHORT).show();
			} else {
				outputFileUri = null;
				Toast.makeText(this,
						R.string.CameraActivityWrongActivityResult,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private synchronized void operateForCaptureImage() {
		if (outputFileUri == null) {
			Toast.makeText(myActivityContext, R.string.CameraActivityGeneralErrorMessage, Toast.LENGTH_LONG).show();
			return;
		}

		// The content URI is resolved to a file path and shown in StartDayImageView; a null or
		// blank path shows nothing.
		String picturePath = ImageUtils.getImagePathFromUri(myActivityContext, outputFileUri);
		showPhoto(picturePath);
	}

	private void showPhoto(String photoPath) {
		if (photoPath == null || photoPath.trim().equalsIgnoreCase("")) {
			return;
		}

		ImageView imageViewl = (ImageView) findViewById(R.id.StartDayImageView);

		DisplayMetrics displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		File file = new File(photoPath);

		// Decoded to the full screen width and height rather than the view's size; a null bitmap
		// leaves the view unchanged.
		Bitmap imageBitmap = ImageUtils.decodeFileToImageViewSize(file, displayMetrics.widthPixels, displayMetrics.heightPixels);

		if (imageBitmap != null) {
			imageViewl.setImageBitmap(imageBitmap);
		}
	}

	private void setTitleWithCodeAndName(Slm currSlm) {
		// Produces a title such as "<label> - <name> (<code>)".
		setTitle(myActivityContext.getString(R.string.StartDayScreenLabel) + " - " + currSlm.getSlmname() + " ("
				+ currSlm.getSlmCode() + ")");
	}

	private void executeJavaScript(StartDayScripting.ScriptingEnum scriptType) {
		StartDayScripting sdsb = new StartDayScripting(myActivityContext);
		// The activity is passed in so the script's outcome can reach startDay or endDay, which
		// receive it as a string.
		sdsb.executeScript(scriptType, this);
	}

	/**
	 * Checks run in order: a script result of "false" stops silently, then empty kilometres, then
	 * a missing mandatory photo, then parsing. Toasts go through runOnUiThread, so they show
	 * whichever thread calls the method.
	 */
	public void startDay(String scriptingSuccessful) {
		if (scriptingSuccessful.equalsIgnoreCase("false")) {
			return;
		}
		EditText kmsStart = (EditText) findViewById(R.id.StartDayKmsOnStartEditText);
		String kmsStartText = kmsStart.getText().toString().trim();

		if (!(kmsStartText.length() > 0)) {
			runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
					.getString(R.string.StartDayKilometersRequiredText), Toast.LENGTH_SHORT));
			return;
		}

		if (isMandatoryPhoto) {
			if (outputFileUri == null) {
				runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
						.getString(R.string.StartDayPhotoRequiredText), Toast.LENGTH_SHORT));
				return;
			}
		}

		try {
			// Input such as "12a", or a number beyond int range, throws NumberFormatException and
			// shows the numbers-only toast.
			int km = Integer.parseInt(kmsStartText);

			Slm currSlm = mSessionParams.getCurrentSlm();
			currSlm.setKmsStart(km);

			mSessionParams.setSlm(currSlm);

			DateFormatter df = new DateFormatter();
			// Formatting the current date and parsing it back with "yyyy-MM-dd" drops the time of
			// day from the working date.
			Date currDate = df.parseDateFromString(df.formatCurrentDateToDefaultTimeZone(),
					"yyyy-MM-dd");

			mSessionParams.setWorkingDate(currDate);
			// The kilometres and working date are already in the session before the insert is
			// started.
			if (!kmsExists) {
				sendDataToTblVisits(currSlm.getSlmid(), km, START_DAY_CODE, outputFileUri);
			} else {
				mSessionParams.setStartDayCheck(1);
				exitLogic();
			}

		} catch (NumberFormatException e) {
			runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
					.getString(R.string.StartDayNumbersOnlyText), Toast.LENGTH_SHORT));
			return;
		}
	}

	public void endDay(String scriptingSuccessful) {
		if (scriptingSuccessful.equalsIgnoreCase("false")) {
			return;
		}
		// When CheckPreviousPendingDay returns true for the session's working date, the dashboard
		// opens and no end-day data is sent.
		boolean isDateGreaterThanPreviuosDay = General.CheckPreviousPendingDay(mSessionParams.getWorkingDate());
		if (isDateGreaterThanPreviuosDay) {
			Intent setupIntent = new Intent(myActivityContext, DashboardActivity.class);
			startActivity(setupIntent);
			finish();
			return;
		}
		EditText kmsStart = (EditText) findViewById(R.id.EndDayKmsOnEndEditText);
		String kmsStartText = kmsStart.getText().toString().trim();

		if (!(kmsStartText.length() > 0)) {
			runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
					.getString(R.string.StartDayKilometersRequiredText), Toast.LENGTH_SHORT));
			return;
		}

		if (isMandatoryPhoto) {
			if (outputFileUri == null) {
				runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
						.getString(R.string.StartDayPhotoRequiredText), Toast.LENGTH_SHORT));
				return;
			}
		}
		
		try {
			int km = Integer.parseInt(kmsStartText);

			Slm currSlm = mSessionParams.getCurrentSlm();

			// Example: a start of 1200 and an end of 1150 is rejected; an end of 1200 is accepted.
			if (currSlm.getKmsStart() > km) {
				runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
						.getString(R.string.StartDayKmsStartBiggerThanEnd), Toast.LENGTH_SHORT));
				return;
			}
			sendDataToTblVisits(currSlm.getSlmid(), km, END_DAY_CODE, outputFileUri);			
		} catch (NumberFormatException e) {
			runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
					.getString(R.string.StartDayNumbersOnlyText), Toast.LENGTH_SHORT));
			return;
		}
	}

	/**
	 * Only id 22 builds a dialog here, a non-cancelable alert with a single OK button; other ids
	 * go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(myActivityContext);
		Dialog dialog = null;

		switch (id) {
		case 22:
			alertDialog.setCancelable(false);
			alertDialog.setTitle(R.string.StartDayDBCreationResult);
			alertDialog.setMessage(R.string.StartDayErrorInTblVisitsInsertReturnNothing);
			alertDialog.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
			dialog = alertDialog.create();

			return dialog;
		}
		return super.onCreateDialog(id);
	}
	
	//send through asynctask
	private void sendDataToTblVisits(String slmId, int kms, int startDay, Uri imageUri) {
		Object []params = new Object[] {slmId, kms, startDay, imageUri};
		new InsertDataToTblVisitsTask().execute(params);
	}
	
	//on doInBackground
	private int sendDataToTblVisit(String slmId, int kms, int startOrEndDay, Uri imageUri) {
		
		JSONArray resultOfDayCommand = new JSONArray();

		if (startOrEndDay == START_DAY_CODE) {
			resultOfDayCommand = DatabaseFunctions.insertDataToTblVisitsStartDay(slmId, kms, myActivityContext,
					activitysProgressDialog, imageUri);
		} else if (startOrEndDay == END_DAY_CODE) {
			resultOfDayCommand = DatabaseFunctions.insertEndDayKmsToTblVisits(kms, mSessionParams.getCurrentSlm()
					.getKmsStart(), slmId, myActivityContext, activitysProgressDialog, imageUri);
		}

		// check for database result
		if (resultOfDayCommand == null) {
			return -1;
		}

		if (resultOfDayCommand.length() == 0 || resultOfDayCommand.isNull(0)) {
			return -1;
		} else {
			JSONObject resultOfDayCommandResult = new JSONObject();
			try {
				resultOfDayCommandResult = resultOfDayCommand.getJSONObject(0);
				if (resultOfDayCommandResult.isNull("Success")) {
					return -1;
				} 

				// if command succeed
				if (resultOfDayCommandResult.getBoolean("Success")) {
					runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext
							.getString(R.string.StartDaySuccessfulSaveTblVisits), Toast.LENGTH_SHORT));
					return 0;
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append(myActivityContext.getString(R.string.StartDayErrorSavingToTblVisits));
					if (resultOfDayCommandResult.isNull("Description")) {
						sb.append(myActivityContext.getString(R.string.StartDayErrorSavingToTblVisitsDescriptionNull));
					} else {
						sb.append(resultOfDayCommandResult.getString("Description"));
					}
					
					showFatalMessage(sb.toString());
					return -2;
				}
			} catch (JSONException e) {
				// This message is followed by the general error that onPostExecute shows for -1.
				showFatalMessage(e.getMessage());
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * Returns null when the table check fails, srDBVersions is absent, the query fails, there are
	 * no rows, or LastSync is null. Otherwise it parses the first row's LastSync as "yyyy-MM-dd
	 * HH:mm:ss". The cursor and database are closed on every path before returning.
	 */
	private Date getLastSyncDate() {

		Slm slm = mSessionParams.getCurrentSlm();

		String slmId = slm.getSlmid();

		LocalDbManager ldbm = new LocalDbManager(myActivityContext, slmId);
		ldbm.openDBReadable();

		DbResult<?> tableExists = ldbm.tableExists("srDBVersions");
		if (tableExists.getErrorOccured()) {
			ldbm.closeDB();
			return null;
		}

		// The table check's result is read as a number, and 0 means the table is absent.
		if (Integer.parseInt(tableExists.getResult().toString()) == 0) {
			ldbm.closeDB();
			return null;
		}

		String[] columns = { "LastSync" };

		DbResult<Cursor> cursor = ldbm.querySingleTable("srDBVersions", columns, null, null, null, null, null);
		if (cursor.getErrorOccured()) {
			ldbm.closeDB();
			return null;
		}

		Cursor c = cursor.getResult();
		if (!c.moveToFirst()) {
			c.close();
			ldbm.closeDB();
			return null;
		}

		String lastSyncDateString;

		int lastSyncColumnIndex = c.getColumnIndex("LastSync");
		if (c.isNull(lastSyncColumnIndex)) {
			c.close();
			ldbm.closeDB();
			return null;
		} else {
			lastSyncDateString = c.getString(lastSyncColumnIndex);
		}
		c.close();
		ldbm.closeDB();
		DateFormatter df = new DateFormatter();
		return df.parseDateFromString(lastSyncDateString, "yyyy-MM-dd HH:mm:ss");
	}

	private void setLastSyncDateTextView(Date lastSyncDate) {
		TextView lastSyncTextView = (TextView) findViewById(R.id.StartDayLastSyncTextView);
		if (lastSyncDate == null) {
			lastSyncTextView.setText(R.string.StartDayUnableToRetrieveLastSync);
		} else {
			DateFormatter df = new DateFormatter();
			// The label comes from an HTML string resource and is followed by the date in
			// dd-MM-yyyy HH:mm:ss form.
			lastSyncTextView.setText(TextUtils.concat(Html.fromHtml(myActivityContext.getString(R.string.StartDayLastSyncText)),
					df.formatDateToCustomFormat(lastSyncDate, "dd-MM-yyyy HH:mm:ss")));
		}

		// The start button is wired here, so it gets a listener only on the start-day layout.
		Button startDayBtn = (Button) findViewById(R.id.StartDayBtn);
		startDayBtn.setOnClickListener(StartDayBtn_Click);
	}

	private void retrievePreviousKms() {
		if (mConfiguration.hasPrefillKmsOnStartDay()) {
			// The field is prefilled only when the configuration asks for it.
			new getPreviousKm().execute(new Void[0]);
		}
	}

	/**
	 * Shows a progress dialog, fetches the previous day's kilometres off the UI thread, and
	 * dismisses the dialog on every outcome of onPostExecute. A null result or a success of false
	 * shows a warning and leaves the field empty.
	 */
	private class getPreviousKm extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext
					.getString(R.string.app_name), myActivityContext
					.getString(R.string.RetrievePreviousDayKm));
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			String slmid = mSessionParams.getCurrentSlm().getSlmid();
			return DatabaseFunctions.getPrevioudsDayKm(myActivityContext, slmid);
		}

		protected void onPostExecute(JSONArray result) {
			if (result == null) {
				showWarningMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				dismissActivitysProgressDialog();
				return;
			}

			try {
				JSONObject jsonResult = new JSONObject();
				jsonResult = result.getJSONObject(0);

				if (!jsonResult.getBoolean("success")) {
					showWarningMessage(jsonResult.getString("description"));
				} else {
					JSONArray data = jsonResult.getJSONArray("data");
					if (data.length() > 0) {
						JSONObject previousKmsJson = data.getJSONObject(0);
						// kmend is truncated toward zero, so 1523.7 becomes 1523; the cursor is
						// then placed at the end of the text.
						int prekms = (int) previousKmsJson.optDouble("kmend");
						EditText kmsStart = (EditText) findViewById(R.id.StartDayKmsOnStartEditText);
						kmsStart.setText(Integer.toString(prekms));
						kmsStart.setSelection(kmsStart.getText().length());
					}
				}
				dismissActivitysProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
				showWarningMessage(e.getMessage());
				dismissActivitysProgressDialog();
			}
		}
	}

	private void exitLogic() {
		// Started from customer details or with no flag, the screen only finishes. The X-van extra
		// options open only when the customer-details flag is false.
		if (isStartedFromCustomerDetails) {
			finish();
		} else if (isStartedFromXvan) {
			NavigationUtils.goToXVanExtraOptions(this);
			finish();
		} else {
			finish();
		}
	}
	
	private class InsertDataToTblVisitsTask extends AsyncTask<Object[], Void, Integer> {
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.SendingData));
		}

		@Override
		protected Integer doInBackground(Object[]... params) {
			// A negative result is passed on as is; success returns the day code, so onPostExecute
			// can tell start from end.
			int result = sendDataToTblVisit(String.valueOf(params[0][0]), Integer.valueOf(String.valueOf(params[0][1])), Integer.valueOf(String.valueOf(params[0][2])), (Uri)params[0][3]);
			if (result < 0) {
				return result;
			} 
			
			return Integer.valueOf(String.valueOf(params[0][2]));
		}
		
		protected void onPostExecute(Integer result) {
			dismissActivitysProgressDialog();
			// -2 adds nothing because sendDataToTblVisit already showed its message; -1 shows the
			// general error.
			if(result == -1) {
				showFatalMessage(myActivityContext.getString(R.string.NothingErrorGeneral));
			} else if (result == START_DAY_CODE) {
				mSessionParams.setStartDayCheck(1);
				exitLogic();
			} 
			
			if (result == END_DAY_CODE) {
				exitLogic();
				// Ending the day clears the start-day check and the working date; calling finish
				// inside exitLogic does not prevent these lines from running.
				mSessionParams.setStartDayCheck(0);
				mSessionParams.setWorkingDate(null);
			}
		}
	}
}
