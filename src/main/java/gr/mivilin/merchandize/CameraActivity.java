/*
 * Lets the user capture or pick one photo or video at a time, preview it, and save it as one
 * tblDocImages row, either through the web service or in the local database, depending on the
 * application mode. Camera and gallery results arrive in onActivityResult and go to the
 * operateFor* methods. These set outputFileUri, outputFileString, is_video, isManual and
 * image_rotation and start the preview; those fields are the shared state the save path reads
 * later. Each save button calls saveMedia, which gathers the visit values and runs
 * SaveMediaAsyncTask. The task sizes and copies the media with retrieveImageByteArrayToSave or
 * retrieveVideoByteArrayToSave, then inserts it locally or sends it in one call or in batches, and
 * onPostExecute either resets the screen or finishes with a result code. An optional spinner of
 * photo comments is filled by a loader from tblPhotoComments, with a hint row on top.
 */
package gr.mivilin.merchandize;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.extras.Utils;
import gr.mivilin.locationTracking.EasyLocationManager;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.toolbox.CustomToolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class CameraActivity extends ThemeActivity implements LoaderManager.LoaderCallbacks<DbResult> {

	/**
	 * Value of getAllowDocImageImport that keeps the add-media-file button visible; onCreate hides
	 * the button for any other configured value.
	 */
	private final int ALLOWDOCIMAGEIMPORT_TRUE_VALUE = 1;
	/**
	 * Column names of tblDocImages. They serve as InsertEntity keys for the local insert and are
	 * joined into the comma-separated column lists sent online, so a rename changes both paths.
	 */
	private final String IMAGES_KEY_SLMID = "slmid";
	private final String IMAGES_KEY_CREATED_ON = "createdon";
	private final String IMAGES_KEY_CUSID = "cusid";
	private final String IMAGES_KEY_VISITID = "visitid";
	private final String IMAGES_KEY_IMAGE_COMMENTS = "ImageComments";
	private final String IMAGES_KEY_DOC_IMAGE = "DocImage";
	private final String IMAGES_KEY_IMAGE_DESCR = "ImageDescr";
	private final String IMAGES_KEY_DOC_TYPE = "DocType";
	private final String IMAGES_KEY_IS_MANUAL = "isManual";
	private final String IMAGES_KEY_LATITUDE = "Lat";
	private final String IMAGES_KEY_LONGITUDE = "Long";
	private final String IMAGES_KEY_SLMTASKID = "SLMTaskID";
	private final String IMAGES_KEY_DOC_IMAGE_FILENAME = "DocImageFilename";
	private final String IMAGES_KEY_DOC_IMAGE_FILEPATH = "DocImageFilePath";
	private final String IMAGES_KEY_DOC_IMAGE_THUMBNAIL = "DocImageThumbnail";
	private final String TBL_DOCIMAGE_NAME = "tblDocImages";
	/**
	 * Result code set by SaveMediaAsyncTask.onPostExecute after a successful save-and-next, so the
	 * calling screen can tell it apart from RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_SAVE_AND_NEXT = 6;
	/**
	 * Column that links a saved row to a chosen photo comment. It is written only when the spinner
	 * is enabled, a real item is chosen and the column exists.
	 */
	private final String IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID = "photoCommentID";
	/**
	 * Table and columns behind the comments spinner: phcID is stored with the row and phcDescr is
	 * the text the spinner shows.
	 */
	private final String TBL_PHOTO_COMMENTS = "tblPhotoComments";
	private final String PHOTO_COMMENTS_ID = "phcID";
	private final String PHOTO_COMMENTS_DESCR = "phcDescr";
	/**
	 * Loader id passed to initLoader in onCreate; onCreateLoader builds the loader without
	 * checking this id.
	 */
	private static final int CAMERA_SPINNER_LOADER = 1;
	/**
	 * Null unless the comments spinner is enabled. saveMedia reads its cursor only when
	 * enableCommentsSpinner is true, so the null case is never dereferenced there.
	 */
	private SimpleCursorAdapter sAdapter;

	/**
	 * Intent extra keys read in onCreate; the caller passes the task id and whether this screen
	 * was opened from another task, which hides save-and-next.
	 */
	public static final String INTENT_EXTRAS_CALLED_FROM_OTHER_TASK = "calledfromothertask";
	public static final String INTENT_EXTRAS_SLMTASKID = "slmtaskid"; 

	private final static int DOCTYPE = 1; // All pics will have DocType=1 or photos
	/**
	 * Menu item id that onOptionsItemSelected maps to gps(), toggling location use for later
	 * saves.
	 */
	private final int USE_GPS = Menu.FIRST;
	/**
	 * media_data holds the media bytes only when the retrieve method returns 0; for file-only
	 * media it stays null. Both arrays are cleared in onPostExecute after every save attempt, so a
	 * retry reads the media again.
	 */
	private byte[] media_data, thumbnail_media_data;
	/**
	 * Step code set by updateImageRotation: 0 to 3 for quarter-turn rotations, 4 to 7 for flips
	 * and transposes, 255 when unknown. It is stored in rotationStep for pictures only.
	 */
	private int image_rotation;
	/**
	 * A non-null value means some media is selected and the save buttons may be enabled. It is
	 * kept across recreation under "selectedImage" so onCreate can replay the last selection.
	 */
	private Uri outputFileUri;
	/**
	 * Path of the current media file. The retrieve methods replace it with the path of the copy in
	 * the upload directory. Its last path segment becomes the stored file name, and onPostExecute
	 * may delete that copy.
	 */
	private String outputFileString = null;
	/**
	 * Toggled by gps(); saveMedia uses a location only when this is true and the location manager
	 * already has a fix.
	 */
	private boolean use_gps = false;
	/**
	 * Passed to the camera as EXTRA_DURATION_LIMIT, so a recording stops after 20 seconds.
	 */
	private final int maxVideoDurationInSec = 20;
	/**
	 * Defaults to 1 MB (1024 × 1024 bytes). onCreate replaces it with getMaxVideoSize megabytes
	 * before any recording starts.
	 */
	private long maxFileSizeInBytes = 1048576l;
	/**
	 * Request codes for startActivityForResult. The same value is also kept in request_code so the
	 * matching handler can be replayed after recreation.
	 */
	private static final int INTENT_CAPTURE_IMAGE = 0;
	private static final int INTENT_CAPTURE_VIDEO = 1;
	private static final int INTENT_SELECT_PICTURE = 2;
	private static final int INTENT_SELECT_VIDEO = 3;

	/**
	 * media_not_saved makes exit ask for confirmation. save_and_continue and go_to_next_task are
	 * set by the button pressed and choose what onPostExecute does after a save. is_video selects
	 * the video or picture retrieve method.
	 */
	private boolean media_not_saved = false, save_and_continue = true,
			go_to_next_task = false, is_video = false;
	private EasyLocationManager locationHandler;
	/**
	 * isManual is 0 for camera media and 1 for gallery media; the retrieve methods delete the
	 * original file only when it is 0. It stays -1 until media is loaded. SLMTaskID comes from the
	 * intent extras.
	 */
	private int isManual = -1, SLMTaskID = 0;
	private boolean called_from_other_task = false;
	/**
	 * Once set, exiting returns RESULT_OK even if the last media was discarded, so the caller
	 * learns that at least one item was stored.
	 */
	private boolean saved_atleast_once = false;
	/**
	 * Milliseconds when the camera was launched. operateForCaptureImage looks only at MediaStore
	 * rows added since then. It is not kept in the saved state, so after recreation it is 0 and
	 * that lookup is skipped.
	 */
	private long captureTime = 0; 
	/**
	 * Kept so a new preview load can cancel one still running; otherwise a late result could
	 * overwrite the newer preview.
	 */
	private LoadImageFromCameraAsyncTask loadImageFromCameraAsyncTask;
	private LoadImageFromGaleryAsyncTask loadImageFromGaleryAsyncTask;
	/**
	 * Last request code launched, saved in onSaveInstanceState so onCreate can call the matching
	 * operateFor method when the activity is rebuilt.
	 */
	private int request_code = 0;
	private SiebenSQLiteCursorLoader loader = null;
	/**
	 * Set once in onCreate; it guards every use of sAdapter and of the photoCommentID column.
	 */
	private boolean enableCommentsSpinner = false;
	private final ISessionParams mSessionParams;
	private final Configuration mConfiguration;

	/**
	 * Session and configuration are fetched once here and read throughout, including from
	 * background tasks.
	 */
	public CameraActivity() {

		mSessionParams = SessionParamsProvider.provide();
		mConfiguration = Configuration.newInstance();
	}

	/**
	 * Reads the task extras, wires the buttons, decides whether the comments spinner is shown and,
	 * in offline mode, makes sure the local table has the file-path columns. After recreation it
	 * replays the last activity result from the saved state, which restores the preview and the
	 * button states.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera);

		Bundle extras = getIntent().getExtras();
		// Each successful save appends SLMTaskID to the completed-tasks preference and sends it in
		// the row.
		SLMTaskID = extras.getInt(CameraActivity.INTENT_EXTRAS_SLMTASKID);
		called_from_other_task = extras
				.getBoolean(CameraActivity.INTENT_EXTRAS_CALLED_FROM_OTHER_TASK);

		// getMaxVideoSize is taken as megabytes; for example 10 gives 10485760 bytes, later passed
		// to the camera as EXTRA_SIZE_LIMIT.
		maxFileSizeInBytes = mConfiguration.getMaxVideoSize() * 1048576L;

		Button cameraButton = (Button) findViewById(R.id.CameraActivityCameraButton);
		cameraButton.setOnClickListener(camera_Click);

		Button videoButton = (Button) findViewById(R.id.CameraActivityVideoButton);
		videoButton.setOnClickListener(video_Click);

		Button addMediaFileButton = (Button) findViewById(R.id.CameraActivityAddMediaFileButton);
		addMediaFileButton.setOnClickListener(addMediaFileButton_Click);

		Spinner mySpinner = (Spinner) findViewById(R.id.CameraActivityCommentsSpinner);

		// The spinner is used only when both tables have their required columns; the check also
		// shows a message for some missing columns.
		enableCommentsSpinner = checkForPhotoCommentsSpinnerNecessaryFields();
		if (!enableCommentsSpinner) {
			mySpinner.setVisibility(View.GONE);
		} else {
			LoaderManager lm = getSupportLoaderManager();
			// The adapter starts without a cursor; onLoadFinished later swaps in the hint row
			// followed by the loaded rows.
			lm.initLoader(CAMERA_SPINNER_LOADER, null, this);
			sAdapter = new SpinnerCursorAdapterWithHint(myActivityContext,
					android.R.layout.simple_spinner_item, null, new String[] {
							PHOTO_COMMENTS_DESCR, }, new int[] {
							android.R.id.text1, }, 0);

			sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			mySpinner.setAdapter(sAdapter);

		}

		// Application mode 2 stores the media in the local database
		if (SharedPreferencesManager.getInstance().getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE) {

			// Both file-path columns must exist. If either is missing, updateDB runs on a writable
			// local database so that file-only media can be recorded.
			boolean tableFieldExistsinLocalDB = SqlUtilities.FieldExists(
					TBL_DOCIMAGE_NAME, IMAGES_KEY_DOC_IMAGE_FILEPATH, "0",
					"0", "0", "0", myActivityContext, activitysProgressDialog);

			tableFieldExistsinLocalDB = tableFieldExistsinLocalDB
					&& SqlUtilities.FieldExists(TBL_DOCIMAGE_NAME,
							"LastSentBatch", "0", "0",
							"0", "0", myActivityContext,
							activitysProgressDialog);

			if (!tableFieldExistsinLocalDB) {
				LocalDbManager localDbManager = new LocalDbManager(
						myActivityContext, mSessionParams.getCurrentSlm()
								.getSlmid());
				localDbManager.openDBWritable();
				localDbManager.updateDB();
				localDbManager.closeDB();
			}

			// Drops the cached field entries for the two columns, which may no longer match the
			// table after updateDB.
			MerchandiseApp.getInstance()
					.getDBFieldsLRUCache()
					.remove(TBL_DOCIMAGE_NAME, IMAGES_KEY_DOC_IMAGE_FILEPATH);
			MerchandiseApp.getInstance()
					.getDBFieldsLRUCache()
					.remove(TBL_DOCIMAGE_NAME,
							"LastSentBatch");

		}

		if (mConfiguration.getAllowDocImageImport() != ALLOWDOCIMAGEIMPORT_TRUE_VALUE)
			addMediaFileButton.setVisibility(View.GONE);

		// Buttons come back in a fixed order: exit, save-and-continue, save-and-next,
		// save-and-exit. The getSave*Button helpers rely on indexes 1 to 3.
		final Button[] buttons = createDownToolbar();

		Button exitButton = buttons[0];
		exitButton.setOnClickListener(exitButton_Click);

		Button saveAndContinueButton = buttons[1];
		saveAndContinueButton.setOnClickListener(saveAndContinueButton_Click);

		Button saveAndNextButton = buttons[2];
		saveAndNextButton.setOnClickListener(saveAndNextButton_Click);

		Button saveAndExitButton = buttons[3];
		saveAndExitButton.setOnClickListener(saveMediaButton_Click);

		if (savedInstanceState != null) {
			// -1 is the fallback when the saved state has no rotation; a replayed load recomputes
			// it anyway.
			image_rotation = savedInstanceState.getInt("image_rotation", -1);
			is_video = savedInstanceState.getBoolean("is_video");
			request_code = savedInstanceState.getInt("request_code", -1);

			String selectedImage = savedInstanceState
					.getString("selectedImage");

			if (selectedImage != null) {
				try {
					outputFileUri = Uri.parse(selectedImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (outputFileUri != null) {
				try {

					// Replays the handler for the last request. captureTime is not restored, so a
					// replayed camera picture takes its orientation from EXIF only. A failure here
					// clears outputFileUri, and the buttons below then stay disabled.
					if (request_code == INTENT_CAPTURE_IMAGE)
						operateForCaptureImage();
					else if (request_code == INTENT_SELECT_PICTURE)
						operateForSelectPicture(outputFileUri);
					else if (request_code == INTENT_SELECT_VIDEO)
						operateForSelectVideo(outputFileUri);
					else if (request_code == INTENT_CAPTURE_VIDEO)
						operateForCaptureVideo(outputFileUri);
				} catch (Exception e) {
					e.printStackTrace();
					outputFileUri = null;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					outputFileUri = null;
				}

			}
		}

		// The three save buttons are enabled only when a selection survived the replay; a fresh
		// start always begins with them disabled.
		if (outputFileUri != null) {
			saveAndContinueButton.setEnabled(true);
		} else {
			saveAndContinueButton.setEnabled(false);
		}

		if (outputFileUri != null) {
			saveAndNextButton.setEnabled(true);
		} else {
			saveAndNextButton.setEnabled(false);
		}

		if (outputFileUri != null) {
			saveAndExitButton.setEnabled(true);
		} else {
			saveAndExitButton.setEnabled(false);
		}

		// The preview frame shows only with a selection, and is_video decides whether the image
		// view or the video view is visible inside it.
		if (outputFileUri == null)
			((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
					.setVisibility(View.GONE);
		else {
			((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
					.setVisibility(View.VISIBLE);
			ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
			VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);

			if (is_video) {
				mImageView.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);
			} else {
				mImageView.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.GONE);
			}
		}

		// When opened from another task there is no next task to move to, so save-and-next is
		// hidden.
		if (called_from_other_task)
			saveAndNextButton.setVisibility(View.GONE);

		// The manager is always created so onStop can stop it. Updates start only when the
		// configured GPS value is 1 or the menu item toggles them on.
		locationHandler = new EasyLocationManager(false);
		if (mConfiguration.getGPS() == 1)
			gps();

	}

	/**
	 * Stores only what onCreate needs to replay the last selection. media_data, outputFileString
	 * and captureTime are not kept, so they are rebuilt from the URI.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putInt("image_rotation", image_rotation);
		outState.putBoolean("is_video", is_video);
		outState.putInt("request_code", request_code);

		if (outputFileUri != null) {
			outState.putString("selectedImage", outputFileUri.toString());
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the four bottom buttons with themed icons at 180 by 80 dp. The casts truncate, so at
	 * density 1.5 each button is 270 by 120 pixels.
	 */
	private Button[] createDownToolbar() {
		Resources.Theme mCurrentTheme = getTheme();

		final CustomToolbox mToolbox = (CustomToolbox) findViewById(R.id.CameraActivityToolbar);

		String[] buttonText = new String[4];
		buttonText[0] = getResources().getString(
				R.string.CameraActivityExitWithoutSave);
		buttonText[1] = getResources().getString(
				R.string.CameraActivitySaveAndContinue);
		buttonText[2] = getResources().getString(
				R.string.CameraActivitySaveAndNext);
		buttonText[3] = getResources().getString(
				R.string.CameraActivitySaveAndExit);

		Drawable[] drawables = new Drawable[4];
		drawables[0] = getResources().getDrawable(
				Utils.getThemeAttrs(mCurrentTheme,
						R.attr.camera_button_visitend));
		drawables[1] = getResources().getDrawable(
				Utils.getThemeAttrs(mCurrentTheme,
						R.attr.camera_button_floppy_disk));
		drawables[2] = getResources().getDrawable(
				Utils.getThemeAttrs(mCurrentTheme,
						R.attr.camera_button_floppy_disk_next));
		drawables[3] = getResources().getDrawable(
				Utils.getThemeAttrs(mCurrentTheme,
						R.attr.camera_button_floppy_disk_exit));

		mToolbox.setButtons(4, buttonText, drawables);

		final float density = getResources().getDisplayMetrics().density;

		int widthInPixels = (int) (180 * density);
		int heightInPixels = (int) (80 * density);

		mToolbox.setSizeOfTheButtons(widthInPixels, heightInPixels);
		mToolbox.createToolBox();

		return mToolbox.getButtons();
	}

	/**
	 * Index 1 matches the order set in createDownToolbar; the helpers below use indexes 2 and 3
	 * the same way.
	 */
	private Button getSaveAndContinueButton() {

		return ((CustomToolbox) findViewById(R.id.CameraActivityToolbar))
				.getButtons()[1];
	}

	private Button getSaveAndNextButton() {

		return ((CustomToolbox) findViewById(R.id.CameraActivityToolbar))
				.getButtons()[2];
	}

	private Button getSaveAndExitButton() {

		return ((CustomToolbox) findViewById(R.id.CameraActivityToolbar))
				.getButtons()[3];
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is rebuilt on every preparation, so it holds only the query analyzer item.
		menu.clear();
		MenuItem item0 = menu.add(0, 0, 0, R.string.OptionsMenuQueryAnalyzer);
		item0.setIcon(R.drawable.database);
		item0.setAlphabeticShortcut('q');
		item0.setOnMenuItemClickListener(query_analyzer_Click);
		return true;
	}

	@Override
	public synchronized boolean onOptionsItemSelected(MenuItem item) {

		// Returning false for other ids leaves them to the default handling; the query analyzer
		// item has its own click listener.
		switch (item.getItemId()) {
		case USE_GPS:
			gps();
			return true;
		}

		return false;
	}

	/**
	 * Toggles location use. Turning it on sets high accuracy, starts updates and shows a toast.
	 * Turning it off only clears the flag; updates keep running until onStop, but saveMedia
	 * ignores the location while the flag is false.
	 */
	private void gps() {

		if (!use_gps) {
			use_gps = true;
			// High accuracy priority
			locationHandler.setPriorityRequest(EasyLocationManager.PRIORITY_HIGH_ACCURACY);
			locationHandler.onStart(getApplicationContext(),
					new EasyLocationManager.LocationManagerInterface() {

						@Override
						public void onSuccess(Bundle connectionHint) {

						}

						@Override
						public void onLocationChanged(Location location) {

						}

						@Override
						public void onError(EasyLocationManager.ErrorCode error, ConnectionResult connectionResult) {

							// On a connection error, shows the Play services error dialog for the
							// returned error code.
							GooglePlayServicesUtil.getErrorDialog(
									connectionResult.getErrorCode(),
									myActivityContext,
									69)
									.show();
						}
					});
			Toast.makeText(this, R.string.CameraActivityGPSIsUsedMessage,
					Toast.LENGTH_LONG).show();
		} else {
			use_gps = false;
			Toast.makeText(this, R.string.CameraActivityGPSIsNotUsedMessage,
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onStop() {

		// Stops location updates whenever the activity leaves the foreground, whether or not they
		// were started.
		if (locationHandler != null)
			locationHandler.onStop();

		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Builds the managed dialogs by id: 53 chooses image or video from the gallery, 28 warns
		// that storage is unavailable, 31 shows a save error, 33 confirms exit without saving, 60
		// and 61 report media too large with a retry, and 62 reports media above the size limit.
		// Each button calls removeDialog, so the next showDialog builds a fresh dialog.
		Dialog alertDialog = null;

		switch (id) {
		case 53:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					myActivityContext);
			builder.setTitle(R.string.CameraActivityChooseMediaTypeDialogMessage)
					.setCancelable(true)
					.setPositiveButton(R.string.CameraActivityImageMessage,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int id) {
									// The dialog is removed before launching the picker so it is
									// not restored on top of the result.
									removeDialog(53);
									selectPicture();
								}
							})
					.setNeutralButton(R.string.CameraActivityVideoMessage,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int id) {
									removeDialog(53);
									selectVideo();
								}
							})
					.setNegativeButton(R.string.CancelAlertBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int id) {
									removeDialog(53);
								}
							});

			AlertDialog saveAlert = builder.create();
			alertDialog = saveAlert;

			break;
		case 28:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(
					myActivityContext);
			builder2.setTitle(R.string.WarningTitle)
					.setMessage(R.string.CameraActivityWarningSDCardUnavailble)
					.setPositiveButton(R.string.OKAlertBtn,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(28);
								}
							});
			AlertDialog noSdCardAlert = builder2.create();
			alertDialog = noSdCardAlert;

			break;
		case 31:
			AlertDialog.Builder saveErrorBuilder = new AlertDialog.Builder(
					myActivityContext);
			saveErrorBuilder
					.setTitle(myActivityContext.getString(R.string.app_name))
					.setMessage(
							myActivityContext
									.getString(R.string.CameraActivityMediaNotSavedMessage)
									+ generalResult.getErrorMessage())
					.setNeutralButton(R.string.OKAlertBtn, OK_click);
			AlertDialog saveAlertDialog = saveErrorBuilder.create();
			alertDialog = saveAlertDialog;

			break;
		case 33:

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					myActivityContext);
			alertDialogBuilder
					.setTitle(R.string.CameraActivityExitConfirmDialogMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.OKAlertBtn,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									removeDialog(33);
									// Confirming exit returns RESULT_OK only if an earlier save
									// succeeded; otherwise the activity finishes with whatever
									// result it already had.
									if (saved_atleast_once)
										setResult(RESULT_OK);
									finish();
								}
							})
					.setNegativeButton(R.string.CancelAlertBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int id) {
									removeDialog(33);
								}
							});

			AlertDialog exitAlert = alertDialogBuilder.create();
			alertDialog = exitAlert;
			break;

		case 60:

			AlertDialog.Builder outOfMemoryerrorBuilder = new AlertDialog.Builder(
					myActivityContext);
			outOfMemoryerrorBuilder.setTitle(R.string.WarningTitle)
					.setMessage(
							R.string.CameraActivityImageTooLargeErrorDialogMessage)
					.setCancelable(false)
					.setPositiveButton(
							R.string.CameraActivityTryAgainDialogButtonMessage,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(60);
									// Retry runs the whole saveMedia again, which reads the
									// comment, spinner and location anew and repeats the size
									// checks.
									saveMedia();
								}
							})
					.setNegativeButton(R.string.CancelAlertBtn,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(60);
								}
							});

			final AlertDialog alertDialogOut = outOfMemoryerrorBuilder.create();
			alertDialog = alertDialogOut;
			break;
		case 61:

			AlertDialog.Builder videoTooLargeerrorBuilder = new AlertDialog.Builder(
					myActivityContext);
			videoTooLargeerrorBuilder
					.setTitle(R.string.WarningTitle)
					.setMessage(
							R.string.CameraActivityVideoTooLargeErrorDialogMessage)
					.setCancelable(false)
					.setPositiveButton(
							R.string.CameraActivityTryAgainDialogButtonMessage,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(61);
									saveMedia();
								}
							})
					.setNegativeButton(R.string.CancelAlertBtn,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(61);
								}
							});

			final AlertDialog alertDialogOut2 = videoTooLargeerrorBuilder
					.create();
			alertDialog = alertDialogOut2;
			break;
		case 62:

			AlertDialog.Builder mediaTooLargeerrorBuilder = new AlertDialog.Builder(
					myActivityContext);
			mediaTooLargeerrorBuilder
					.setTitle(R.string.WarningTitle)
					.setMessage(
							R.string.CameraActivityMediaTooLargeErrorDialogMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.OKAlertBtn,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(62);
								}
							});

			final AlertDialog alertDialogOut3 = mediaTooLargeerrorBuilder
					.create();
			alertDialog = alertDialogOut3;
			break;
		default:
			alertDialog = super.onCreateDialog(id);
		}

		return alertDialog;
	}

	private void saveMedia() {

		// Collects one row's values on the UI thread, where the views can be read, and passes them
		// to SaveMediaAsyncTask as Objects in a fixed order: mode, slmid, cusid, visitID, comment,
		// spinner id, latitude, longitude. doInBackground reads them back by the same indexes, so
		// both sides must change together.
		int applicationMode = SharedPreferencesManager.getInstance()
				.getApplicationMode();

		String cusid = getIntent().getExtras().getString("cusid");
		cusid = Utils.returnDefaultValueToNullString(cusid, "");

		String slmid = mSessionParams.getCurrentSlm().getSlmid();

		String visitID = mSessionParams.getVisitID();
		String commentsForTheImage = ((EditText) findViewById(R.id.CameraActivityCommentsEditText))
				.getText().toString().trim();

		String idSelectedFromSpinner = null;

		// Position 0 is the hint row and gives null, which leaves photoCommentID out of the local
		// insert.
		if (enableCommentsSpinner) {
			Spinner mySpinner = (Spinner) findViewById(R.id.CameraActivityCommentsSpinner);

			try {
				idSelectedFromSpinner = getSelectedItemStoreValueFromSpinner(
						sAdapter.getCursor(),
						mySpinner.getSelectedItemPosition());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		SaveMediaAsyncTask saveMediaAsyncTask = new SaveMediaAsyncTask();
		// Double.MAX_VALUE for both coordinates means no location. insertImageLocally then leaves
		// out Lat and Long, and doInBackground calls the saveMediaOnline overload without them.
		if (use_gps && (locationHandler.getCurrentLocation() != null)) {
			saveMediaAsyncTask.execute(applicationMode, slmid, cusid, visitID,
					commentsForTheImage, idSelectedFromSpinner,
					locationHandler.getCurrentLocation().getLatitude(),
					locationHandler.getCurrentLocation().getLongitude());
		} else {
			saveMediaAsyncTask.execute(applicationMode, slmid, cusid, visitID,
					commentsForTheImage, idSelectedFromSpinner,
					Double.MAX_VALUE, Double.MAX_VALUE);
		}
	}

	/*
	 * This class holds a column/value pair for an Insert Statement
	 */
	private class InsertEntity {

		/**
		 * A value may be null, for example DocImage for file-only media or the thumbnail when none
		 * could be made.
		 */
		public String key;
		public String value;

		public InsertEntity(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * Writes one row to tblDocImages with DocType 1. media_not_saved is cleared by onPostExecute
	 * only when the save succeeds.
	 */
	private DbResult saveMediaLocally(String slmid, String cusid, String visitID,
			String commentsForTheImage, String idSelectedFromSpinner, String fileDescr,
			int docType, int isManual, double lat, double lng, int SLMTaskId) {

		// Reads media_data and thumbnail_media_data, as filled by the retrieve method earlier in
		// the same task, instead of parameters, so it must run after that method.
		return insertImageLocally(media_data, fileDescr, slmid, cusid, visitID,
				commentsForTheImage, idSelectedFromSpinner, DOCTYPE, isManual, lat, lng, 
				SLMTaskId, thumbnail_media_data);

	}

	private DbResult insertImageLocally(byte[] data, String fileDescr, String slmid,
			String cusid, String visitID, String commentsForTheImage,
			String idSelectedFromSpinner, int docType, int isManual,
			double lat, double lng , int SLMTaskId, byte[] data_tn) {

		// Builds the column and value list in order, turns it into key and value pairs and runs a
		// single InsertCommand on a writable local database. An OutOfMemoryError during encoding
		// or the insert becomes an error DbResult with the out-of-memory message, which
		// onPostExecute shows with the buttons re-enabled. The database is closed after the normal
		// and the out-of-memory path.
		DbResult mDbResult;
		
		LocalDbManager localDbManager = new LocalDbManager(myActivityContext,
				mSessionParams.getCurrentSlm().getSlmid());
		localDbManager.openDBWritable();

		InsertCommand[] mCommands = new InsertCommand[1];

		try {

			// Get the current time
			DateFormatter formatter = new DateFormatter();
			// The createdon value is the current time in the default time zone, formatted by
			// DateFormatter.
			String currentTime = formatter
					.formatCurrentDateTimeToDefaultTimeZone();

			ArrayList<InsertEntity> insertEntities = new ArrayList<InsertEntity>();
			insertEntities.add(new InsertEntity(IMAGES_KEY_SLMID, String
					.valueOf(slmid)));
			insertEntities.add(new InsertEntity(IMAGES_KEY_CREATED_ON,
					currentTime));
			insertEntities.add(new InsertEntity(IMAGES_KEY_CUSID, String
					.valueOf(cusid)));
			insertEntities.add(new InsertEntity(IMAGES_KEY_VISITID, String
					.valueOf(visitID)));
			insertEntities.add(new InsertEntity(IMAGES_KEY_IMAGE_COMMENTS,
					commentsForTheImage));

			String imageToBase64 = null;

			if (data != null) // Media kept only as a file has no data here
				imageToBase64 = Base64.encodeToString(data, Base64.DEFAULT);

			insertEntities.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE,
					imageToBase64));
			insertEntities.add(new InsertEntity(IMAGES_KEY_IMAGE_DESCR,
					fileDescr));
			insertEntities.add(new InsertEntity(IMAGES_KEY_DOC_TYPE, String
					.valueOf(docType)));
			insertEntities.add(new InsertEntity(IMAGES_KEY_IS_MANUAL, String
					.valueOf(isManual)));

			// Both coordinates must differ from the no-location value; a half-set pair is not
			// written.
			if ((lat != Double.MAX_VALUE) && (lng != Double.MAX_VALUE)) {
				insertEntities.add(new InsertEntity(IMAGES_KEY_LATITUDE, String
						.valueOf(lat))); // Latitude
				insertEntities
						.add(new InsertEntity(IMAGES_KEY_LONGITUDE, String
								.valueOf(lng))); // Longitude
			}

			insertEntities.add(new InsertEntity(IMAGES_KEY_SLMTASKID, String
					.valueOf(SLMTaskId)));
			// The same file name goes into ImageDescr and DocImageFilename.
			insertEntities.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE_FILENAME, 
					fileDescr));

			String thumbnailToBase64 = null;
			if (data_tn != null) {
				thumbnailToBase64 = Base64.encodeToString(data_tn, Base64.DEFAULT);
			}

			insertEntities.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE_THUMBNAIL,
					thumbnailToBase64));

			// Records the path of the copy in the upload directory. For file-only media this is
			// the only place the media can be found again.
			insertEntities.add(new InsertEntity(IMAGES_KEY_DOC_IMAGE_FILEPATH,
					outputFileString));

			// rotationStep is written for pictures only, and only if the local table has that
			// column.
			if (!is_video) {
				if (SqlUtilities.FieldExists(TBL_DOCIMAGE_NAME,
						"rotationStep", "4", "90", "415", "1493",
						myActivityContext, activitysProgressDialog))
					insertEntities.add(new InsertEntity(
							"rotationStep", String
									.valueOf(image_rotation)));
			}

			// photoCommentID is written only with the spinner enabled, a real item chosen rather
			// than the hint, and the column present; a missing column would make the insert fail.
			if (enableCommentsSpinner && (idSelectedFromSpinner != null)
					&& (SqlUtilities.FieldExists(
							TBL_DOCIMAGE_NAME,
							IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID,
							"5", "141", "204", "1961",
							myActivityContext, activitysProgressDialog))) {
				insertEntities
						.add(new InsertEntity(
								IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID,
								idSelectedFromSpinner));
			}

			// The InsertCommand pairs tblDocImages with the pairs in list order, so the column
			// order above is the order handed to the insert.
			String[][] insertCommands = getInsertCommands(insertEntities);
			mCommands[0] = new InsertCommand(
					TBL_DOCIMAGE_NAME, insertCommands);

			mDbResult = InteractingWithDatabaseManager.executeInsertsInLocalDB(
					myActivityContext, localDbManager, mCommands);
		} catch (OutOfMemoryError e) {
			mDbResult = new DbResult();
			mDbResult.setErrorOccured(true);
			mDbResult.setErrorMessage(getString(R.string.CameraActivityOutOfMemmoryErrorMessage));
		}

		localDbManager.closeDB();
		return mDbResult;

	}

	/**
	 * Copies the entities into n rows of {column, value}, keeping list order; two entities give
	 * two rows, such as {"slmid", "7"} followed by {"createdon", time}.
	 */
	private String[][] getInsertCommands(ArrayList<InsertEntity> inserts) {

		String[][] results = new String[inserts.size()][2];

		for (int i = 0; i < inserts.size(); i++) {
			results[i][0] = inserts.get(i).key;
			results[i][1] = inserts.get(i).value;
		}
		return results;
	}

	private void selectPicture() {

		// request_code is set before launching so that, if the activity is rebuilt, onCreate knows
		// which handler to replay.
		request_code = INTENT_SELECT_PICTURE;

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, INTENT_SELECT_PICTURE);
	}

	private void selectVideo() {

		request_code = INTENT_SELECT_VIDEO;

		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, INTENT_SELECT_VIDEO);
	}

	private void updateImageRotation(int orientation) {
		// Maps both EXIF orientation constants and MediaStore degree values to one step code. EXIF
		// uses 1 to 8 and MediaStore uses 0, 90, 180 and 270, so EXIF ROTATE_90 (6) and 90 degrees
		// both give step 1, while EXIF undefined (0) gives step 0. The -1 left when no source had
		// a value falls through to 255.
		if ((orientation == ExifInterface.ORIENTATION_NORMAL)
				|| ((orientation == 0)))
			image_rotation = 0;
		else if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)
				|| (orientation == 90))
			image_rotation = 1;
		else if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)
				|| (orientation == 180))
			image_rotation = 2;
		else if ((orientation == ExifInterface.ORIENTATION_ROTATE_270)
				|| (orientation == 270))
			image_rotation = 3;
		else if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL)
			image_rotation = 4;
		else if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL)
			image_rotation = 5;
		else if (orientation == ExifInterface.ORIENTATION_TRANSPOSE)
			image_rotation = 6;
		else if (orientation == ExifInterface.ORIENTATION_TRANSVERSE)
			image_rotation = 7;
		else
			// The orientation is undefined
			image_rotation = 255;
	}

	private synchronized void operateForCaptureImage() {
		// Handles a camera result whose outputFileUri is the MediaStore row made by camera_Click.
		// It finds the orientation from a matching recent MediaStore row or from EXIF, then
		// decodes the preview in LoadImageFromCameraAsyncTask, which also sets outputFileString
		// and enables saving.
		VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
		ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);

		if (outputFileUri == null) {
			Toast.makeText(myActivityContext,
					R.string.CameraActivityGeneralErrorMessage,
					Toast.LENGTH_LONG).show();
			return;
		}

		is_video = false;
		mImageView.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.INVISIBLE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// The preview box is the full screen width by 400 dp; at density 2 that is 800 pixels
		// high.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 400, getResources()
						.getDisplayMetrics());

		File imgFile = new File(getImagePath(outputFileUri));
		long size = imgFile.length();

		// DATE_ADDED is in seconds, so captureTime in milliseconds is divided by 1000 and lowered
		// by one second of slack; a captureTime of 5500 gives the bound 4.
		String[] projection = { MediaStore.Images.Media.ORIENTATION,
				MediaStore.Images.Media.SIZE };

		// Look for the captured image among the recently added ones
		Cursor myCursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.DATE_ADDED + ">=?",
				new String[] { String.valueOf((captureTime / 1000) - 1) },
				MediaStore.Images.Media.DATE_ADDED + " desc");

		int rotation = -1;

		// Rows are matched by byte size, because the newest row need not be the captured one; the
		// first row whose SIZE equals the file length supplies the orientation. The scan is
		// skipped when captureTime is 0.
		if ((myCursor != null) && (captureTime != 0)
				&& (myCursor.getCount() != 0)) {
			while (myCursor.moveToNext()) {
				if (myCursor.getLong(1) == size) {
					rotation = myCursor.getInt(0);
					break;
				}
			}
		}

		// When no row matched, the EXIF tag is read from the file; a read failure leaves -1, which
		// maps to step 255.
		if (rotation == -1) {

			try {
				ExifInterface exif = new ExifInterface(getImagePath(outputFileUri));
				rotation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, -1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		updateImageRotation(rotation);

		// Cancels a load still running so that only the newest capture fills the preview.
		if (loadImageFromCameraAsyncTask != null)
			loadImageFromCameraAsyncTask.cancel(true);
		loadImageFromCameraAsyncTask = new LoadImageFromCameraAsyncTask();
		loadImageFromCameraAsyncTask.execute(width, height);

	}

	/**
	 * Resolves the picked URI to a file path, preferring the MediaStore DATA column and falling
	 * back to the URI's own path, then rewrites outputFileUri as a file URI, reads the orientation
	 * and starts the gallery preview load. Any exception clears the selection and shows a toast.
	 */
	private synchronized void operateForSelectPicture(Uri imageUri) {
		VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
		ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);

		is_video = false;
		mImageView.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.INVISIBLE);

		String imgUri = imageUri.getPath();
		outputFileString = getImagePath(imageUri);

		try {

			outputFileString = ((outputFileString != null)) ? outputFileString
					: imgUri;
			outputFileUri = Uri.fromFile(new File(outputFileString));

			Uri camerayUri = Uri.fromFile(new File(outputFileString));
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			Cursor myCursor = managedQuery(camerayUri, projection, null, null,
					null);

			int rotation = -1;
			// A null or empty cursor leaves rotation at -1, and the EXIF tag is tried next.
			if ((myCursor != null) && myCursor.moveToFirst()) {
				rotation = myCursor.getInt(0);
				myCursor.close();
			}

			// Fall back to the EXIF orientation
			if (rotation == -1) {

				try {
					ExifInterface exif = new ExifInterface(outputFileString);
					rotation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, -1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			updateImageRotation(rotation);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 400, getResources()
							.getDisplayMetrics());

			// Same cancel-then-start pattern as the camera load; outputFileString is already set,
			// so the task can read it.
			if (loadImageFromGaleryAsyncTask != null)
				loadImageFromGaleryAsyncTask.cancel(true);
			loadImageFromGaleryAsyncTask = new LoadImageFromGaleryAsyncTask();
			loadImageFromGaleryAsyncTask.execute(width, height);

		} catch (Exception e) {
			Toast.makeText(this, R.string.CameraActivityErrorReadingMediaData,
					Toast.LENGTH_SHORT).show();
			outputFileUri = null;
			outputFileString = null;
			e.printStackTrace();
		}

	}

	/**
	 * Shows a picked video at once in the VideoView and enables saving; no copy is made until a
	 * save starts. isManual 1 keeps the original file when the upload copy is made.
	 */
	private synchronized void operateForSelectVideo(Uri videoUri) {
		VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
		ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);

		is_video = true;
		mImageView.setVisibility(View.INVISIBLE);
		mVideoView.setVisibility(View.VISIBLE);

		MediaController mediacontroller = new MediaController(this);
		mediacontroller.setAnchorView(mVideoView);

		outputFileUri = videoUri;

		mVideoView.setMediaController(mediacontroller);
		mVideoView.setVideoURI(outputFileUri);
		mVideoView.start();
		// If playback fails, the preview is hidden and the selection cleared, so the save buttons
		// cannot be used on a video that cannot be read.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
						.setVisibility(View.GONE);
				getSaveAndExitButton().setEnabled(false);
				getSaveAndContinueButton().setEnabled(false);
				getSaveAndNextButton().setEnabled(false);
				media_not_saved = false;
				outputFileUri = null;
				outputFileString = null;
				// Returning false lets VideoView go on with its default error handling, which
				// includes its own error dialog.
				return false;
			}
		});

		getSaveAndExitButton().setEnabled(true);
		getSaveAndContinueButton().setEnabled(true);
		getSaveAndNextButton().setEnabled(true);

		media_not_saved = true;
		isManual = 1;

		((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
				.setVisibility(View.VISIBLE);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.CameraActivityScrollView);
		// The scroll is posted so it runs after layout, once the newly shown frame counts toward
		// the scroll height.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	/**
	 * Same as operateForSelectVideo except that isManual is 0, so the recorded original is deleted
	 * once it has been copied to the upload directory.
	 */
	private synchronized void operateForCaptureVideo(Uri videoUri) {
		VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
		ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);

		is_video = true;
		mImageView.setVisibility(View.INVISIBLE);
		mVideoView.setVisibility(View.VISIBLE);

		MediaController mediacontroller = new MediaController(this);
		mediacontroller.setAnchorView(mVideoView);

		outputFileUri = videoUri;

		mVideoView.setMediaController(mediacontroller);
		mVideoView.setVideoURI(outputFileUri);
		mVideoView.start();
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
						.setVisibility(View.GONE);
				getSaveAndExitButton().setEnabled(false);
				getSaveAndContinueButton().setEnabled(false);
				getSaveAndNextButton().setEnabled(false);
				media_not_saved = false;
				outputFileUri = null;
				outputFileString = null;
				return false;
			}
		});

		getSaveAndExitButton().setEnabled(true);
		getSaveAndContinueButton().setEnabled(true);
		getSaveAndNextButton().setEnabled(true);

		media_not_saved = true;
		isManual = 0;

		((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
				.setVisibility(View.VISIBLE);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.CameraActivityScrollView);
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Routes each result by request code. Only RESULT_OK reaches an operateFor method; a
		// cancel gives a short toast and any other code a warning toast.
		if (requestCode == INTENT_SELECT_PICTURE) {
			if (resultCode == RESULT_OK) {
				Uri imageUri = data.getData();

				operateForSelectPicture(imageUri);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, R.string.CameraActivityNoMediaSelected,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						R.string.CameraActivityWrongActivityResult,
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == INTENT_SELECT_VIDEO) {
			if (resultCode == RESULT_OK) {
				Uri videoUri = data.getData();

				operateForSelectVideo(videoUri);

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, R.string.CameraActivityNoMediaSelected,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						R.string.CameraActivityWrongActivityResult,
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == INTENT_CAPTURE_IMAGE) {
			// camera_Click inserted a MediaStore row before launching the camera. If no picture
			// came back, that row is deleted so no empty entry is left behind.
			if (resultCode != RESULT_OK && outputFileUri != null) {
				getContentResolver().delete(outputFileUri, null, null);
				outputFileUri = null;
			}
			if (resultCode == RESULT_OK) {

				operateForCaptureImage();

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, R.string.CameraActivityNoMediaSelected,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						R.string.CameraActivityWrongActivityResult,
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == INTENT_CAPTURE_VIDEO) {
			if (resultCode == RESULT_OK) {
				// For video the URI comes from the result intent, because no output location was
				// given to the recorder.
				Uri videoUri = data.getData();

				operateForCaptureVideo(videoUri);

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, R.string.CameraActivityNoMediaSelected,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,
						R.string.CameraActivityWrongActivityResult,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private Bitmap decodeFileToImageViewSize(File f, int width, int height) {
		// Decodes a file for the preview in two passes, bounds first and then with a power-of-two
		// inSampleSize, and turns it by 90 degrees when the image and the view differ in
		// orientation. Returns null on failure. An OutOfMemoryError also posts a toast, because
		// this runs inside a background task.
		Bitmap bitmap = null;

		try {

			// Decode image size
			BitmapFactory.Options myOptions = new BitmapFactory.Options();
			myOptions.inJustDecodeBounds = true;

			FileInputStream fis1 = new FileInputStream(f);
			BitmapFactory.decodeStream(fis1, null, myOptions);
			fis1.close();

			// Check the proportion
			boolean vertImage = false;
			boolean vertView = false;

			// A width to height ratio above 1 counts as landscape; a square counts as vertical for
			// both the view and the image.
			if (((float) width / (float) height) > 1)
				vertView = false;
			else
				vertView = true;

			if (((float) myOptions.outWidth / (float) myOptions.outHeight) > 1)
				vertImage = false;
			else
				vertImage = true;

			int scale = 1;
			if ((myOptions.outHeight > height) || (myOptions.outWidth > width)) {
				// scale = 2 to the power round(log2(longest side / view width)). For a 4000 by
				// 3000 image and width 1080, log2(3.70) is 1.89, which rounds to 2, so scale is 4.
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(width
								/ (double) Math.max(myOptions.outHeight,
										myOptions.outWidth))
								/ Math.log(0.5)));
			}

			int sdk = Build.VERSION.SDK_INT;

			// Keep the decoded bitmap below a sixteenth of the available memory
			ActivityManager activityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memInfo);
			// Caps the estimated decoded size at one sixteenth of the memory the system reports as
			// available.
			long memSize = memInfo.availMem / 16;

			// Estimates 4 bytes per pixel divided by scale and doubles scale until the estimate
			// fits. For 4000 by 3000 at scale 4 the estimate is 12,000,000; with availMem
			// 160,000,000 the cap is 10,000,000, so scale becomes 8 and the estimate 6,000,000.
			int filesize = ((myOptions.outWidth * myOptions.outHeight) * 4)
					/ scale;
			while (filesize >= memSize) {
				scale = scale * 2;
				filesize = ((myOptions.outWidth * myOptions.outHeight) * 4)
						/ scale;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis2 = new FileInputStream(f);
			Bitmap decodedBitmap = BitmapFactory.decodeStream(fis2, null, o2);
			fis2.close();

			if (vertView != vertImage) {
				Matrix matrix = new Matrix();
				// Turns the bitmap a quarter turn about its centre so its long side follows the
				// view's long side.
				matrix.postRotate(90, decodedBitmap.getWidth() / 2,
						decodedBitmap.getHeight() / 2);
				Bitmap bitmap_swap = Bitmap.createBitmap(decodedBitmap, 0, 0,
						decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
				// Bitmap.createBitmap may return the same instance when nothing changes; only a
				// new bitmap is returned here, and otherwise the decoded one is used.
				if (decodedBitmap != bitmap_swap) {
					return bitmap_swap;
				}

			}

			bitmap = decodedBitmap;

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(myActivityContext, R.string.ImageTooLarge,
							Toast.LENGTH_LONG).show();
				}
			});
		}
		return bitmap;
	}

	/**
	 * Gets the thumbnail of a video file.
	 * 
	 * @param intentData
	 *            : Uri address of the selected file in the media storage
	 * @return : the video thumbnail as a JPEG byte array or null if none is
	 *         available
	 */
	private byte[] getVideoThumbnail(Uri intentData) {
		// Finds the MediaStore id of the video, asks for its micro thumbnail and JPEG-encodes it
		// at quality 100. It also nulls thumbnail_media_data on its two failure paths, and the
		// caller assigns the return value to that same field.
		long videoId = getVideoIDFromURI(intentData);
		if (videoId == -1) {
			thumbnail_media_data = null;
			return null;
		}

		ContentResolver cr = getContentResolver();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 1 keeps the micro thumbnail at full size.
		opts.inSampleSize = 1;
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,
				MediaStore.Video.Thumbnails.MICRO_KIND, opts);

		if (bitmap == null) {
			thumbnail_media_data = null;
			return null;
		}

		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, mByteArrayOutputStream);

		return mByteArrayOutputStream.toByteArray();
	}

	/**
	 * Gets the thumbnail of an image file.
	 * 
	 * @param path
	 *            : the path of the image file
	 * @return : the image thumbnail as a JPEG byte array or null if an error
	 *         occured
	 */
	private byte[] getImageThumbnail(String path) {
		// Scales the image so its longer side equals getThumbNailSize, keeping the aspect ratio. A
		// 4000 by 3000 image with size 200 gives a target of 200 by 150; the scale is 2 to the
		// power round(log2(4000 / 200)) = 16, so it decodes at about 250 by 187 and is then
		// resized to 200 by 150.
		try {

			File file = new File(path);

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

			int length = bounds.outHeight;
			int width = bounds.outWidth;

			// A square image takes the landscape branch, giving a square thumbnail.
			if (bounds.outWidth >= bounds.outHeight) {
				// landscape

				int requiredLength = mConfiguration.getThumbNailSize();
				int requiredWidth;
				// Despite its name, requiredWidth holds the short side, which is the height of a
				// landscape image.
				requiredWidth = (int) (requiredLength * ((float) length / (float) width));

				int scale;

				if ((bounds.outHeight > requiredWidth)
						|| (bounds.outWidth > requiredLength)) {
					scale = (int) Math
							.pow(2,
									(int) Math
											.round(Math
													.log(requiredLength
															/ (double) Math
																	.max(bounds.outHeight,
																			bounds.outWidth))
													/ Math.log(0.5)));
				} else
					scale = 1;

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = scale;
				bmOptions.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(path, bmOptions);
				bm = Bitmap.createScaledBitmap(bm, requiredLength,
						requiredWidth, true);

				ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100,
						mByteArrayOutputStream);

				return mByteArrayOutputStream.toByteArray();

			} else {
				// portrait

				int requiredwidth = mConfiguration.getThumbNailSize();
				int requiredHeight;
				// Here requiredwidth is the long side, the height, and requiredHeight the short
				// side; a 3000 by 4000 image with size 200 becomes 150 by 200.
				requiredHeight = (int) (requiredwidth * ((float) width / (float) length));

				int scale;

				if ((bounds.outHeight > requiredwidth)
						|| (bounds.outWidth > requiredHeight)) {
					scale = (int) Math
							.pow(2,
									(int) Math
											.round(Math
													.log(requiredwidth
															/ (double) Math
																	.max(bounds.outHeight,
																			bounds.outWidth))
													/ Math.log(0.5)));
				} else
					scale = 1;

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = scale;
				bmOptions.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(path, bmOptions);
				bm = Bitmap.createScaledBitmap(bm, requiredHeight,
						requiredwidth, true);

				ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100,
						mByteArrayOutputStream);

				return mByteArrayOutputStream.toByteArray();
			}

		} catch (Exception e) {
			// Any failure, including a missing file, gives no thumbnail; the retrieve methods then
			// count zero thumbnail bytes and send or store no thumbnail column.
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private View.OnClickListener addMediaFileButton_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the chooser dialog, whose buttons start the gallery picker for pictures or
			// videos.
			showDialog(53);
		}
	};

	private View.OnClickListener saveMediaButton_Click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Save-and-exit sets neither flag, so a successful save finishes with RESULT_OK.
			save_and_continue = false;
			go_to_next_task = false;
			saveMedia();
		}
	};

	private View.OnClickListener saveAndContinueButton_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// go_to_next_task is left unchanged here; it is read only when save_and_continue is
			// false, and every button that clears save_and_continue also sets it.
			save_and_continue = true;
			saveMedia();
		}
	};

	private View.OnClickListener saveAndNextButton_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			save_and_continue = false;
			go_to_next_task = true;

			saveMedia();
		}
	};

	private View.OnClickListener exitButton_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Exit asks for confirmation only while shown media is still unsaved.
			if (media_not_saved)
				showDialog(33);
			else {
				if (saved_atleast_once)
					setResult(RESULT_OK);
				finish();
			}
		}
	};

	private View.OnClickListener video_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// request_code is recorded so onCreate can replay the capture if the activity is
			// rebuilt while the recorder is open.
			request_code = INTENT_CAPTURE_VIDEO;

			Intent liveVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Specify lower resolution to save storage space for videos
			// and embed size limit to the intent
			liveVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT,
					maxVideoDurationInSec);
			liveVideo.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxFileSizeInBytes);
			liveVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

			startActivityForResult(liveVideo, INTENT_CAPTURE_VIDEO);
		}
	};

	private View.OnClickListener camera_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			request_code = INTENT_CAPTURE_IMAGE;

			// The camera writes into a new MediaStore row whose title carries the launch time.
			// captureTime is taken just before the row is made, so operateForCaptureImage's
			// DATE_ADDED lookup includes it.
			String ts = "PocketBiz_" + System.currentTimeMillis() + ".jpg";

			captureTime = System.currentTimeMillis();

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, ts);

			outputFileUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent liveImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			liveImage.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

			startActivityForResult(liveImage, INTENT_CAPTURE_IMAGE);

		}
	};

	private MenuItem.OnMenuItemClickListener query_analyzer_Click = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Opens the query analyzer screen on top of this one; nothing comes back from it.
			Intent startCanvasActivity = new Intent(myActivityContext,
					QueryAnalyzerActivity.class);
			startActivity(startCanvasActivity);
			return true;
		}
	};

	private DialogInterface.OnClickListener OK_click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Closes the save error dialog and removes it, so the next showDialog(31) builds it
			// with the current message.
			dialog.dismiss();
			removeDialog(31);
		}
	};

	private class SaveMediaAsyncTask extends
			AsyncTask<Object, Void, IResult> {

		/**
		 * Runs one save: it disables the save buttons and shows a progress dialog, prepares and
		 * writes or sends the media in the background, and then sets button states, messages and
		 * navigation from the outcome. result keeps the retrieve code so onPostExecute can tell a
		 * failure that may be retried from a file that is rejected.
		 */
		private int result = 0;

		@Override
		protected void onPreExecute() {
			getSaveAndExitButton().setEnabled(false);
			getSaveAndContinueButton().setEnabled(false);
			getSaveAndNextButton().setEnabled(false);
			// The progress dialog is shown only when the activity is not finishing, so no window
			// is opened for a closing screen.
			if (!myActivityContext.isFinishing()) {
				activitysProgressDialog = ProgressDialog
						.show(myActivityContext,
								myActivityContext.getString(R.string.app_name),
								myActivityContext
										.getString(R.string.CameraActivitySavingMediaMessage),
								false, false);
			}
		}

		@Override
		protected IResult doInBackground(Object... objs) {

			// Codes 1 and 3 stop here. Code 1 is an error after which the buttons come back for a
			// retry; code 3 is a file above the maximum, after which they stay disabled.
			if (is_video) {
				result = retrieveVideoByteArrayToSave();
				if (result == 1 || result == 3) {
					// An error occured
					return null;
				}
			} else {
				result = retrieveImageByteArrayToSave();
				if ((result == 1) || (result == 3))
					return null;
			}

			// Parameters arrive in the order saveMedia passed them; the boxed numbers go through
			// toString and are parsed back.
			int applicationMode = Integer.parseInt(objs[0].toString());

			String slmid = objs[1].toString();

			String cusid = objs[2].toString();

			String visitID = objs[3].toString();
			String commentsForTheImage = objs[4].toString();

			String idSelectedFromSpinner;

			// The spinner id may be null (no spinner, or the hint chosen), so toString is not
			// called on it.
			if (objs[5] == null) {
				idSelectedFromSpinner = null;
			} else {
				idSelectedFromSpinner = objs[5].toString();
			}

			double lat = Double.parseDouble(objs[6].toString());
			double lng = Double.parseDouble(objs[7].toString());
			
			// Keeps the name after the last slash, e.g. "/a/b/PocketBiz_42.jpg" gives
			// "PocketBiz_42.jpg". outputFileString is the upload copy set by
			// retrieve*ByteArrayToSave. For an image in case 0, that file is deleted once saved.
			String fileDescr = outputFileString.substring(outputFileString
					.lastIndexOf("/") + 1, outputFileString.length());

			// Media kept only as a file needs the file path column in the local db
			if (result == 2 && applicationMode == 2
					&& !SqlUtilities.FieldExists(TBL_DOCIMAGE_NAME,
							IMAGES_KEY_DOC_IMAGE_FILEPATH, "0", "0", "0", "0",
							myActivityContext, activitysProgressDialog)) {
				// Without the file-path column a file-only row could not locate its media, so the
				// preview is cleared, saving is disabled and the user is told; the task then
				// returns null.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
								.setVisibility(View.GONE);

						VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
						ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
						mImageView.setImageResource(R.drawable.pocketbizlogo);
						mImageView.setVisibility(View.VISIBLE);
						mVideoView.setVideoURI(null);
						mVideoView.setMediaController(null);
						mVideoView.setVisibility(View.INVISIBLE);

						getSaveAndExitButton().setEnabled(false);
						getSaveAndContinueButton().setEnabled(false);
						getSaveAndNextButton().setEnabled(false);

						Toast.makeText(
								myActivityContext,
								R.string.CameraActivityDocImageFilePathNotExistsError,
								Toast.LENGTH_LONG).show();
					}
				});

				return null;
			}
			
			// Mode 1 goes to the web service and uses the overload with Lat and Long only when
			// both coordinates are real; any other mode writes to the local database, the only
			// path that uses the spinner id.
			if (applicationMode == 1) {
				if (lat != Double.MAX_VALUE && lng != Double.MAX_VALUE)
					return saveMediaOnline(slmid, cusid, visitID,
							commentsForTheImage, fileDescr, DOCTYPE, isManual,
							lat, lng, SLMTaskID);
				else
					return saveMediaOnline(slmid, cusid, visitID,
							commentsForTheImage, fileDescr, DOCTYPE, isManual,
							SLMTaskID);
			} else {
				return saveMediaLocally(slmid, cusid, visitID,
						commentsForTheImage, idSelectedFromSpinner,
						fileDescr, DOCTYPE, isManual, lat, lng, SLMTaskID);
			}
		}

		@Override
		protected void onPostExecute(IResult res) {

			// Buffers are dropped first so they are not kept between saves; a retry rebuilds them
			// through the retrieve method.
			media_data = null;
			thumbnail_media_data = null;
			try {
				dismissActivitysProgressDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean saved = false;

			// A null result comes from an early return in doInBackground. Code 1 re-enables the
			// buttons, code 3 leaves them off, and the missing-column case keeps the state its
			// runnable set.
			if (res == null) {
				if (result == 1) {
					getSaveAndExitButton().setEnabled(true);
					getSaveAndContinueButton().setEnabled(true);
					getSaveAndNextButton().setEnabled(true);
				} else if (result == 3) {
					getSaveAndExitButton().setEnabled(false);
					getSaveAndContinueButton().setEnabled(false);
					getSaveAndNextButton().setEnabled(false);
				}
				saved = false;
			} else {
				if (res.getErrorOccured()) {
					getSaveAndExitButton().setEnabled(true);
					getSaveAndContinueButton().setEnabled(true);
					getSaveAndNextButton().setEnabled(true);
					showInformativeMessage(res.getErrorMessage());
					saved = false;
				} else {

					try {
						// A successful result may carry a reply array. A missing or empty array
						// counts as saved; otherwise the first object's success flag decides, and
						// its description is shown on failure. Any exception while reading the
						// reply counts as a failure with its message shown.
						JSONArray jsonReturnResult = (JSONArray) res
								.getResult();
						if (jsonReturnResult != null
								&& jsonReturnResult.length() > 0) {
							JSONObject jsonObject = jsonReturnResult
									.getJSONObject(0);
							if (!jsonObject
									.getBoolean("success")) {
								getSaveAndExitButton().setEnabled(true);
								getSaveAndContinueButton().setEnabled(true);
								getSaveAndNextButton().setEnabled(true);
								showInformativeMessage(jsonObject
										.getString("description"));
								saved = false;
							} else {
								saved = true;
							}
						} else {
							saved = true;
						}
					} catch (Exception e) {
						getSaveAndExitButton().setEnabled(true);
						getSaveAndContinueButton().setEnabled(true);
						getSaveAndNextButton().setEnabled(true);
						showInformativeMessage(e.getMessage());
						saved = false;
					}
				}
			}

			if (saved) {
				saved_atleast_once = true;
				media_not_saved = false;
				// Appends this task id to the pending completed-tasks preference once per
				// successful save.
				SetTaskCompletedToPreferences();
				runOnUiThread(new DisplayToastMessage(myActivityContext,
						myActivityContext
								.getString(R.string.CameraActivityMediaSavedMessage),
						Toast.LENGTH_SHORT));

				// In mode 1 the upload copy is no longer needed once the server has it. In local
				// mode it stays, because DocImageFilePath records its path, except for an image
				// in case 0, whose bytes are stored in the row.
				File fileToDelete = new File(outputFileString);

				// Deletes the upload copy after an online save, or after a picture stored in
				// memory (code 0). Local file-only rows and local videos keep their copy, because
				// the row records its path.
				if ((SharedPreferencesManager.getInstance()
						.getApplicationMode() == SharedPreferencesManager.MODE_ONLINE) || (!is_video && result == 0)) {
					fileToDelete.delete();
				}

				outputFileString = null;
				outputFileUri = null;

				// Save-and-next returns RESULT_SAVE_AND_NEXT and save-and-exit returns RESULT_OK,
				// since saved_atleast_once has just been set.
				if (!save_and_continue) {
					if (go_to_next_task)
						myActivityContext.setResult(RESULT_SAVE_AND_NEXT);
					else if (saved_atleast_once)
						setResult(RESULT_OK);
					else
						setResult(RESULT_CANCELED);
					finish();
				} else {
					((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
							.setVisibility(View.GONE);

					// Continue path: resets the preview to the placeholder image, clears the video
					// and puts the spinner back on the hint. The save buttons stay disabled from
					// onPreExecute until new media is loaded.
					VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
					ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
					mImageView.setImageResource(R.drawable.pocketbizlogo);
					mImageView.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(null);
					mVideoView.setMediaController(null);
					mVideoView.setVisibility(View.INVISIBLE);

					if (enableCommentsSpinner)
						((Spinner) findViewById(R.id.CameraActivityCommentsSpinner))
								.setSelection(0);

				}
			}
		}

	}

	private int retrieveVideoByteArrayToSave() {
		// Applies the same size rules and codes as retrieveImageByteArrayToSave to video: 3 above
		// getMaxMediaSize, 2 above getDBMaxMediaSize (file copy only), 0 when read into media_data
		// and copied, and 1 on OutOfMemoryError (dialog 61 offers a retry) or any other exception.
		// The source path comes from the MediaStore DATA column of outputFileUri, and the copy
		// keeps the original extension.
		try {

			thumbnail_media_data = getVideoThumbnail(outputFileUri);

			// Both limits are configured in KB; a value of 500 gives 512,000 bytes.
			long DBThreshold = mConfiguration.getDBMaxMediaSize();
			DBThreshold *= 1024;
			long maxSizeInBytes = mConfiguration.getMaxMediaSize();
			maxSizeInBytes *= 1024;

			File videoPath = new File(getVideoPathFromURI(outputFileUri));
			InputStream mInputStream;
			FileOutputStream mFileOutputStream;
			// The thumbnail counts toward the total, so a 600 KB video with a 3 KB thumbnail is
			// measured as 603 KB against each limit.
			long totalBytes = videoPath.length()
					+ (thumbnail_media_data != null ? thumbnail_media_data.length : 0);

			if (totalBytes > maxSizeInBytes) {
				media_data = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(62);
						((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
								.setVisibility(View.GONE);

						VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
						ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
						mImageView.setImageResource(R.drawable.pocketbizlogo);
						mImageView.setVisibility(View.VISIBLE);
						mVideoView.setVideoURI(null);
						mVideoView.setMediaController(null);
						mVideoView.setVisibility(View.INVISIBLE);
					}
				});
				// Code 3 clears the preview on the UI thread; onPostExecute then keeps the save
				// buttons disabled.
				return 3;
			} else if (totalBytes > DBThreshold) {
				media_data = null;
				Uri fileUri = Uri.fromFile(videoPath);
				// The extension is taken from the file URI, so ".../clip.mp4" gives "mp4" and the
				// copy ends in ".mp4".
				String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri
						.toString());

				String timeS = "PocketBiz_" + System.currentTimeMillis() + "."
						+ extension;

				File file = new File(Utils.getUploadDirectoryPath(), timeS);

				mInputStream = new FileInputStream(videoPath);
				mFileOutputStream = new FileOutputStream(file.getPath());

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length0;
				while ((length0 = mInputStream.read(buffer)) != -1) {
					mFileOutputStream.write(buffer, 0, length0);
				}

				// close the files
				try {
					mFileOutputStream.flush();
					mFileOutputStream.close();
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				outputFileString = file.getAbsolutePath();
				outputFileUri = Uri.fromFile(file);

				// Only camera recordings (isManual 0) are deleted after copying; gallery originals
				// are kept.
				if (isManual == 0) {
					videoPath.delete();
				}

				return 2;
			} else {
				mInputStream = new FileInputStream(videoPath);
				// The whole file is read with one call into an array sized to the file length.
				media_data = new byte[(int) videoPath.length()];
				mInputStream.read(media_data, 0, (int) videoPath.length());
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Uri fileUri = Uri.fromFile(videoPath);
				String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri
						.toString());

				String timeS = "PocketBiz_" + System.currentTimeMillis() + "."
						+ extension;

				// A copy is made even when the bytes are in memory, so outputFileString always
				// names a file in the upload directory; its name is stored and, in online mode,
				// the copy is deleted after a successful save.
				File file = new File(Utils.getUploadDirectoryPath(), timeS);
				mInputStream = new FileInputStream(videoPath);
				mFileOutputStream = new FileOutputStream(file.getPath());

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[512];
				int length0;
				while ((length0 = mInputStream.read(buffer)) != -1) {
					mFileOutputStream.write(buffer, 0, length0);
				}

				// close the files
				try {
					mFileOutputStream.flush();
					mFileOutputStream.close();
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				outputFileString = file.getAbsolutePath();
				outputFileUri = Uri.fromFile(file);

				if (isManual == 0) {
					videoPath.delete();
				}

				return 0;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(61);
				}
			});
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(myActivityContext,
							R.string.CameraActivityGeneralErrorMessage,
							Toast.LENGTH_SHORT).show();
					((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
							.setVisibility(View.GONE);
					VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
					ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
					mImageView.setImageResource(R.drawable.pocketbizlogo);
					mImageView.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(null);
					mVideoView.setMediaController(null);
					mVideoView.setVisibility(View.INVISIBLE);
				}
			});
			return 1;
		}
	}

	/**
	 * Prepares the picture at outputFileString for saving and returns a code. 0 means the bytes
	 * were read into media_data and the copy in the upload directory is deleted once saved. 2 means the
	 * total is above getDBMaxMediaSize, so media_data stays null and only the copy in the upload
	 * directory is kept. 3 means the total is above getMaxMediaSize, so nothing is kept and dialog
	 * 62 is shown. 1 means an exception or OutOfMemoryError, reported by a toast or by dialog 60.
	 * Both limits are configured in KB, and the total includes the thumbnail bytes.
	 */
	private int retrieveImageByteArrayToSave() {
		try {

			// outputFileString must already point to the picture, as set by the preview load or by
			// operateForSelectPicture.
			File imgFile = new File(outputFileString);

			Log.i("Bitmap", "Imported image size: " + imgFile.length()
					+ " bytes");

			long DBThreshold = mConfiguration.getDBMaxMediaSize();
			DBThreshold *= 1024;
			long maxSizeInBytes = mConfiguration.getMaxMediaSize();
			maxSizeInBytes *= 1024;

			InputStream mInputStream;
			FileOutputStream mFileOutputStream;

			// The thumbnail is made from the original before any copy or deletion happens.
			thumbnail_media_data = getImageThumbnail(outputFileString);
			long totalBytes = imgFile.length()
					+ (thumbnail_media_data != null ? thumbnail_media_data.length : 0);

			// With a maximum of 2048 KB (2,097,152 bytes) and a database limit of 512 KB (524,288
			// bytes), a 1,000,000-byte photo with a 20,000-byte thumbnail totals 1,020,000: under
			// the maximum but over the database limit, so the result is code 2.
			if (totalBytes > maxSizeInBytes) {
				media_data = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(62);
						((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
								.setVisibility(View.GONE);

						VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
						ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
						mImageView.setImageResource(R.drawable.pocketbizlogo);
						mImageView.setVisibility(View.VISIBLE);
						mVideoView.setVideoURI(null);
						mVideoView.setMediaController(null);
						mVideoView.setVisibility(View.INVISIBLE);
					}
				});
				return 3;
			} else if (totalBytes > DBThreshold) {
				media_data = null;

				String timeS = "PocketBiz_" + System.currentTimeMillis()
						+ ".jpg";

				File file = new File(Utils.getUploadDirectoryPath(), timeS);
				mInputStream = new FileInputStream(imgFile);
				mFileOutputStream = new FileOutputStream(file.getPath());

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length0;
				while ((length0 = mInputStream.read(buffer)) != -1) {
					mFileOutputStream.write(buffer, 0, length0);
				}

				// close the files
				try {
					mFileOutputStream.flush();
					mFileOutputStream.close();
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				outputFileString = file.getAbsolutePath();
				outputFileUri = Uri.fromFile(file);

				// Camera pictures (isManual 0) are deleted once copied; picked pictures keep their
				// original.
				if (isManual == 0) {
					imgFile.delete();
				}

				return 2;
			} else {

				mInputStream = new FileInputStream(imgFile);
				media_data = new byte[(int) imgFile.length()];
				mInputStream.read(media_data, 0, (int) imgFile.length());
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String timeS = "PocketBiz_" + System.currentTimeMillis()
						+ ".jpg";

				File file = new File(Utils.getUploadDirectoryPath(), timeS);
				mInputStream = new FileInputStream(imgFile);
				mFileOutputStream = new FileOutputStream(file.getPath());

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length0;
				while ((length0 = mInputStream.read(buffer)) != -1) {
					mFileOutputStream.write(buffer, 0, length0);
				}

				// close the files
				try {
					mFileOutputStream.flush();
					mFileOutputStream.close();
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				outputFileString = file.getAbsolutePath();
				outputFileUri = Uri.fromFile(file);

				Log.i("Bitmap", "Exported image size: " + media_data.length
						+ " bytes");

				// The copy stays until the save succeeds, so a retry can read it again

				if (isManual == 0) {
					imgFile.delete();
				}

				return 0;
			}
		} catch (OutOfMemoryError e) {
			// After posting dialog 60, which offers a retry through saveMedia, the method falls
			// through to the final return of code 1.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(60);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(myActivityContext,
							R.string.CameraActivityGeneralErrorMessage,
							Toast.LENGTH_SHORT).show();
					((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
							.setVisibility(View.GONE);
					VideoView mVideoView = (VideoView) findViewById(R.id.CameraActivityCameraVideoView);
					ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
					mImageView.setImageResource(R.drawable.pocketbizlogo);
					mImageView.setVisibility(View.VISIBLE);
					mVideoView.setVideoURI(null);
					mVideoView.setMediaController(null);
					mVideoView.setVisibility(View.INVISIBLE);
				}
			});
		}
		return 1;
	}

	private class LoadImageFromCameraAsyncTask extends
			AsyncTask<Integer, Void, Boolean> {

		/**
		 * Decodes the captured picture for the preview off the UI thread. It first resolves the
		 * real file path from the MediaStore row, which later save steps read through
		 * outputFileString; a failure clears the selection.
		 */
		private Bitmap imageBitmap = null;

		@Override
		protected void onCancelled(Boolean result) {
			// A cancelled task still opened the progress dialog in onPreExecute, so it is closed
			// here.
			dismissActivitysProgressDialog();
			imageBitmap = null;
		}

		@Override
		protected void onPreExecute() {
			ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);

			// The previous bitmap is detached before the new decode starts, so the view no longer
			// references it while memory is needed.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView
					.getDrawable();
			if (bitmapDrawable != null) {
				mImageView.setImageBitmap(null);
			}

			if (!myActivityContext.isFinishing()) {
				activitysProgressDialog = ProgressDialog
						.show(myActivityContext,
								myActivityContext.getString(R.string.app_name),
								myActivityContext
										.getString(R.string.CameraActivityProcessingImageProgressDialog),
								false, false);
			}

		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(outputFileUri, projection, null,
						null, null);
				int column_index_data = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String capturedImageFilePath = cursor
						.getString(column_index_data);

				outputFileString = capturedImageFilePath;

				File imgFile = new File(outputFileString);

				// params carry the width and height computed in operateForCaptureImage.
				imageBitmap = decodeFileToImageViewSize(imgFile, params[0], params[1]);

				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			dismissActivitysProgressDialog();

			if (result == false) {
				Toast.makeText(myActivityContext,
						R.string.CameraActivityErrorReadingMediaData,
						Toast.LENGTH_SHORT).show();
				outputFileUri = null;
				outputFileString = null;
			} else {
				ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
				mImageView.setImageBitmap(imageBitmap);
				mImageView.setVisibility(View.VISIBLE);
				imageBitmap = null;

				getSaveAndExitButton().setEnabled(true);
				getSaveAndContinueButton().setEnabled(true);
				getSaveAndNextButton().setEnabled(true);

				media_not_saved = true;
				// isManual 0 marks the picture as a camera original, so the retrieve method
				// deletes it after copying.
				isManual = 0;

				((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
						.setVisibility(View.VISIBLE);
				final ScrollView scrollView = (ScrollView) findViewById(R.id.CameraActivityScrollView);
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

			}

		}
	}

	private class LoadImageFromGaleryAsyncTask extends
			AsyncTask<Integer, Void, Boolean> {

		/**
		 * Same preview load for a picked picture; outputFileString is already set. Here a null
		 * bitmap counts as failure, which disables saving and shows a toast.
		 */
		private Bitmap imageBitmap = null;

		@Override
		protected void onCancelled(Boolean result) {
			dismissActivitysProgressDialog();
			imageBitmap = null;
		}

		@Override
		protected void onPreExecute() {
			// isManual is also set before decoding, so it matches the picked source even if the
			// load fails.
			isManual = 1;
			ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);

			BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageView
					.getDrawable();
			if (bitmapDrawable != null) {
				mImageView.setImageBitmap(null);
			}

			if (!myActivityContext.isFinishing()) {
				activitysProgressDialog = ProgressDialog
						.show(myActivityContext,
								myActivityContext.getString(R.string.app_name),
								myActivityContext
										.getString(R.string.CameraActivityProcessingImageProgressDialog),
								false, false);
			}

		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {

				File imgFile = new File(outputFileString);

				imageBitmap = decodeFileToImageViewSize(imgFile, params[0], params[1]);

				return (imageBitmap != null);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			dismissActivitysProgressDialog();

			if (result == true) {

				ImageView mImageView = (ImageView) findViewById(R.id.CameraActivityImageView);
				mImageView.setImageBitmap(imageBitmap);
				mImageView.setVisibility(View.VISIBLE);

				getSaveAndExitButton().setEnabled(true);
				getSaveAndContinueButton().setEnabled(true);
				getSaveAndNextButton().setEnabled(true);

				media_not_saved = true;
				isManual = 1;

				((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
						.setVisibility(View.VISIBLE);
				final ScrollView scrollView = (ScrollView) findViewById(R.id.CameraActivityScrollView);
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

			} else {
				((FrameLayout) findViewById(R.id.CameraActivityFrameLayout))
						.setVisibility(View.GONE);

				getSaveAndExitButton().setEnabled(false);
				getSaveAndContinueButton().setEnabled(false);
				getSaveAndNextButton().setEnabled(false);

				media_not_saved = false;

				Toast.makeText(myActivityContext,
						R.string.CameraActivityErrorReadingMediaData,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	public String getImagePath(Uri uri) {

		// Returns the DATA column of the URI's MediaStore row, or the URI's own path when there is
		// no cursor, no such column or no row; a file URI therefore gives its path directly.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String capturedImageFilePath = null;

		if (cursor != null) {
			int column_index_data = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if ((column_index_data != -1) && cursor.moveToFirst())
				capturedImageFilePath = cursor.getString(column_index_data);
		}

		if (capturedImageFilePath == null) {
			return uri.getPath();
		} else {
			return capturedImageFilePath;
		}

	}

	/**
	 * Gets the absolute path of the given video URI.
	 * 
	 * @param uri
	 *            : the video URI
	 * @return : the absolute path of the selected video
	 */
	private String getVideoPathFromURI(Uri uri) {

		// Unlike getImagePath there is no fallback: a missing column throws, and
		// retrieveVideoByteArrayToSave catches that as code 1.
		String[] projection = { MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Gets the _ID of the video file.
	 * 
	 * @param uri
	 *            : the video URI
	 * @return : the _ID of the selected video or -1 if it cannot be queried
	 */
	private long getVideoIDFromURI(Uri uri) {

		// Images.Media._ID and Video.Media._ID are both the "_id" column, so this works on video
		// rows. -1 is returned only when the resolver gives no cursor.
		String[] projection = { MediaStore.Images.Media._ID };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			return -1;
		}
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media._ID);
		cursor.moveToFirst();
		return cursor.getLong(column_index);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-media check as the exit button.
		exit();
	}

	private void exit() {
		if (media_not_saved)
			showDialog(33);
		else {
			if (saved_atleast_once)
				setResult(RESULT_OK);
			finish();
		}
	}

	private void SetTaskCompletedToPreferences() {
		// Appends SLMTaskID to a comma-separated list kept under "pendingvisittaskscompleted" in
		// PREFERENCES; an existing "12" with task 15 gives "12,15". The list is read through
		// SharedPreferencesManager and written directly with commit. Saving twice for one task
		// appends its id twice.
		SharedPreferencesManager sharedPrefs = SharedPreferencesManager
				.getInstance();
		String pendingvisittaskscompleted = null;
		SharedPreferences.Editor prefsEditor = getSharedPreferences(
				"PREFERENCES", MODE_PRIVATE)
				.edit();

		if (!sharedPrefs.getPendingVisitTasksCompleted().equals(""))
			pendingvisittaskscompleted = sharedPrefs
					.getPendingVisitTasksCompleted()
					+ ","
					+ Integer.toString(SLMTaskID);
		else
			pendingvisittaskscompleted = Integer.toString(SLMTaskID);
		prefsEditor.putString("pendingvisittaskscompleted",
				pendingvisittaskscompleted);
		prefsEditor.commit();
	}

	private IResult saveMediaOnline(String slmid, String cusid, String visitID,
			String strComments, String fileDescr, int docType, int isManual,
			int SLMTaskId) {

		// Builds the column list and a matching comma-separated value string, quoting the text
		// values and passing them through takeCareOfQuote, and sends the binary in one call or in
		// batches by size. Exceptions and OutOfMemoryError become error results. This overload has
		// no Lat or Long columns.
		try {

			DateFormatter dtFormatter = new DateFormatter();
			String currentDate = dtFormatter
					.formatCurrentDateTimeToDefaultTimeZone();

			String columns = IMAGES_KEY_SLMID + ","
					+ IMAGES_KEY_CREATED_ON + "," + IMAGES_KEY_CUSID
					+ "," + IMAGES_KEY_VISITID
					+ "," + IMAGES_KEY_IMAGE_COMMENTS
					+ "," + IMAGES_KEY_IMAGE_DESCR
					+ "," + IMAGES_KEY_DOC_TYPE
					+ "," + IMAGES_KEY_IS_MANUAL
					+ "," + IMAGES_KEY_SLMTASKID
					+ "," + IMAGES_KEY_DOC_IMAGE_FILENAME;
			
			// Values follow the column order exactly; slmid, cusid, visitID and the numbers are
			// left unquoted, and only text values are quoted.
			String data = slmid + ","
					+ "'" + currentDate + "'"
					+ "," + cusid + ","
					+ visitID + ","
					+ "'" + SqlUtilities.takeCareOfQuote(strComments) + "'"
					+ ","
					+ "'" + SqlUtilities.takeCareOfQuote(fileDescr) + "'"
					+ "," + String.valueOf(docType)
					+ "," + String.valueOf(isManual)
					+ "," + String.valueOf(SLMTaskId)
					+ ","
					+ "'" + SqlUtilities.takeCareOfQuote(fileDescr) + "'";

			if (!is_video && SqlUtilities.FieldExists(TBL_DOCIMAGE_NAME,
					"rotationStep", "4", "90", "415", "1493",
					myActivityContext, activitysProgressDialog)) {

				// rotationStep is added to both strings together so columns and values stay
				// aligned.
				columns += ", rotationStep";
				data += ", " + image_rotation;
			}

			IResult res;

			// The batch size is in KB; 256 gives 262,144 bytes, so a 300,000-byte photo is sent in
			// batches.
			long toBeSend = mConfiguration.getMaxMediaBatchSize();
			toBeSend = (toBeSend * 1024);

			long fileLength;
			// File-only media is measured on disk and in-memory media by its array.
			if (media_data == null)
				fileLength = new File(outputFileString).length();
			else
				fileLength = media_data.length;

			if (fileLength <= toBeSend) {
				res = sendMediaWithOneWSCall(columns, data);
			} else {
				res = sendMediaWithMultipleWSCalls(columns, data);
			}

			return res;

		} catch (JSONException e) {
			e.printStackTrace();
			HttpResponseResult generalResult = new HttpResponseResult();
			generalResult.setErrorOccured(true);
			generalResult.setErrorMessage(e.getMessage());
			return generalResult;
		} catch (Exception e) {
			e.printStackTrace();
			HttpResponseResult generalResult = new HttpResponseResult();
			generalResult.setErrorOccured(true);
			generalResult.setErrorMessage(e.getMessage());
			return generalResult;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			HttpResponseResult generalResult = new HttpResponseResult();
			generalResult.setErrorOccured(true);
			generalResult
					.setErrorMessage(getString(R.string.CameraActivityOutOfMemmoryErrorMessage));
			return generalResult;
		}

	}

	private IResult saveMediaOnline(String slmid, String cusid, String visitID,
			String strComments, String fileDescr, int docType, int isManual,
			double lat, double lng, int SLMTaskId) {

		// Same as the overload above, with Lat and Long inserted between isManual and SLMTaskID in
		// both strings.
		try {

			DateFormatter dtFormatter = new DateFormatter();
			String currentDate = dtFormatter
					.formatCurrentDateTimeToDefaultTimeZone();

			String columns = IMAGES_KEY_SLMID + ","
					+ IMAGES_KEY_CREATED_ON + "," + IMAGES_KEY_CUSID
					+ "," + IMAGES_KEY_VISITID
					+ "," + IMAGES_KEY_IMAGE_COMMENTS
					+ "," + IMAGES_KEY_IMAGE_DESCR
					+ "," + IMAGES_KEY_DOC_TYPE
					+ "," + IMAGES_KEY_IS_MANUAL
					+ "," + IMAGES_KEY_LATITUDE
					+ "," + IMAGES_KEY_LONGITUDE
					+ "," + IMAGES_KEY_SLMTASKID
					+ "," + IMAGES_KEY_DOC_IMAGE_FILENAME;

			String data = slmid + ","
					+ "'" + currentDate + "'"
					+ "," + cusid + ","
					+ visitID + ","
					+ "'" + SqlUtilities.takeCareOfQuote(strComments) + "'"
					+ ","
					+ "'" + SqlUtilities.takeCareOfQuote(fileDescr) + "'"
					+ "," + String.valueOf(docType)
					+ "," + String.valueOf(isManual)
					+ "," + String.valueOf(lat)
					+ "," + String.valueOf(lng)
					+ "," + String.valueOf(SLMTaskId)
					+ "," 
					+ "'" + SqlUtilities.takeCareOfQuote(fileDescr) + "'";

			if (!is_video && SqlUtilities.FieldExists(TBL_DOCIMAGE_NAME,
					"rotationStep", "4", "90", "415", "1493",
					myActivityContext, activitysProgressDialog)) {

				columns += ", rotationStep";
				data += ", " + image_rotation;
			}

			IResult res;

			long toBeSend = mConfiguration.getMaxMediaBatchSize();
			toBeSend = (toBeSend * 1024);

			long fileLength;
			if (media_data == null)
				fileLength = new File(outputFileString).length();
			else
				fileLength = media_data.length;

			if (fileLength <= toBeSend) {
				res = sendMediaWithOneWSCall(columns, data);
			} else {
				res = sendMediaWithMultipleWSCalls(columns, data);
			}

			return res;

		} catch (JSONException e) {
			e.printStackTrace();
			HttpResponseResult generalResult = new HttpResponseResult();
			generalResult.setErrorOccured(true);
			generalResult.setErrorMessage(e.getMessage());
			return generalResult;
		} catch (Exception e) {
			e.printStackTrace();
			HttpResponseResult generalResult = new HttpResponseResult();
			generalResult.setErrorOccured(true);
			generalResult.setErrorMessage(e.getMessage());
			return generalResult;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			HttpResponseResult generalResult = new HttpResponseResult();
			generalResult.setErrorOccured(true);
			generalResult
					.setErrorMessage(getString(R.string.CameraActivityOutOfMemmoryErrorMessage));
			return generalResult;
		}

	}

	private IResult sendMediaWithOneWSCall(String columns, String data)
			throws Exception {
		// Sends the whole record in one request: the text values go in data, and the Base64 media,
		// plus the thumbnail if any, go in binaryData in the order named by binaryColumns.
		// File-only media is loaded into media_data first. The response is checked by
		// checkHttpResponseResult.
		String binaryData;

		if (media_data == null) {
			File imgFile = new File(outputFileString);

			InputStream mInputStream = new FileInputStream(imgFile);
			media_data = new byte[(int) imgFile.length()];
			mInputStream.read(media_data, 0, (int) imgFile.length());
			try {
				mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		binaryData = Base64.encodeToString(media_data, Base64.DEFAULT);

		String binaryColumns;

		if (thumbnail_media_data != null) {
			binaryColumns = IMAGES_KEY_DOC_IMAGE + ","
					+ IMAGES_KEY_DOC_IMAGE_THUMBNAIL;
			// Base64 output contains no commas, so a comma can separate the media from the
			// thumbnail.
			binaryData += ","
					+ Base64.encodeToString(thumbnail_media_data, Base64.DEFAULT);
		} else {
			binaryColumns = IMAGES_KEY_DOC_IMAGE;
		}

		JSONArray mJSONArray = new JSONArray();

		JSONObject mJSONObject = new JSONObject();
		mJSONObject.put("table", TBL_DOCIMAGE_NAME);
		mJSONObject.put("columns", columns);
		mJSONObject.put("binaryColumns", binaryColumns);
		mJSONObject.put("data", data);
		mJSONObject.put("binaryData", binaryData);

		mJSONArray.put(mJSONObject);

		HttpResponseResult res = DatabaseFunctions.callSendBlobData(
				SharedPreferencesManager.getInstance(), myActivityContext,
				mJSONArray.toString());

		return checkHttpResponseResult(res);
	}

	private IResult sendMediaWithMultipleWSCalls(String columns, String data)
			throws Exception {

		String binaryData;
		String binaryColumns;

		/*
		 * The binary streams are sent in separate batches. The 1st batch
		 * carries the record and the thumbnail (if any), the following ones
		 * carry the parts of IMAGES_KEY_DOC_IMAGE.
		 */

		// 1st batch
		binaryColumns = "";
		// The first request carries only the thumbnail as binary, or empty binary fields when
		// there is none; the media itself follows in later batches.
		binaryData = "";

		if (thumbnail_media_data != null) {
			binaryColumns += IMAGES_KEY_DOC_IMAGE_THUMBNAIL;
			binaryData += Base64
					.encodeToString(thumbnail_media_data, Base64.DEFAULT);
		}

		if (media_data == null) { // The media is kept only as a file
			return sendMediaFromSd(columns, data, binaryColumns, binaryData,
					new File(outputFileString));
		} else { // The media is held in memory
			return sendMediaFromLocalDB(columns, data, binaryColumns,
					binaryData);
		}

	}

	private IResult sendMediaFromSd(String columns, String data,
			String binaryColumns, String binaryData, File file)
			throws Exception {

		// A missing, non-regular or empty file is reported before any request is made.
		if (!file.exists() || !file.isFile() || file.length() == 0) {
			HttpResponseResult errorResult = new HttpResponseResult();
			errorResult.setErrorOccured(true);
			errorResult
					.setErrorMessage(myActivityContext
							.getString(R.string.CameraActivityDataToSendNotFoundError));
			return errorResult;
		}

		final int MaxByteToSend = mConfiguration.getMaxMediaBatchSize() * 1024;

		// Sends file-only media. Batch 1 creates the row and returns its key as PKValue; the file
		// then goes in chunks of getMaxMediaBatchSize KB, each with that key, its batch number and
		// its start offset. A 600,000-byte file with 256 KB chunks gives ceil(600000 / 262144) = 3
		// chunks plus the first batch, so 4 in all.
		final int fileSize = (int) file.length();
		// Plus one for the first batch, which carries the record
		final int totalFileBatches = (int) Math.ceil((double) file.length()
				/ MaxByteToSend) + 1;

		final JSONArray mJsonArray = new JSONArray();
		final JSONObject mJsonObject = new JSONObject();
		mJsonObject.put("table", TBL_DOCIMAGE_NAME);
		mJsonObject.put("columns", columns);
		mJsonObject.put("binaryColumns", binaryColumns);
		mJsonObject.put("data", data);
		mJsonObject.put("binaryData", binaryData);
		mJsonArray.put(mJsonObject);

		final SharedPreferencesManager sharedPreferenceManager = SharedPreferencesManager
				.getInstance();
		final String currentSlmid = mSessionParams.getCurrentSlm().getSlmid();

		// 1st batch
		IResult mResult = checkHttpResponseResult(DatabaseFunctions.callSendBlobDataOnlineBatch(
				sharedPreferenceManager, myActivityContext, mJsonArray.toString(),
				0, 1, totalFileBatches, "-1", currentSlmid));
		if (mResult.getErrorOccured()) {
			return mResult;
		}

		JSONArray firstBatchArray = (JSONArray) mResult.getResult();

		if (firstBatchArray == null) {
			HttpResponseResult mHttpResponseResult1 = new HttpResponseResult();
			mHttpResponseResult1.setErrorOccured(true);
			mHttpResponseResult1.setErrorMessage(myActivityContext
					.getString(R.string.CameraActivityDataFromWebServiceError));
			return mHttpResponseResult1;
		}

		JSONObject firstBatchObject = firstBatchArray.getJSONObject(0);
		if (!(firstBatchObject.getBoolean("success"))) {
			HttpResponseResult mHttpResponseResult1 = new HttpResponseResult();
			mHttpResponseResult1.setErrorOccured(true);
			mHttpResponseResult1.setErrorMessage(firstBatchObject
					.getString("description"));
			return mHttpResponseResult1;

		}

		// The row key from the first reply goes with every later batch; the first batch itself
		// sends "-1".
		int pkValue = firstBatchObject.getInt("PKValue");

		// 2nd+ batch
		byte[] buffData = new byte[MaxByteToSend];
		FileInputStream fis = new FileInputStream(file);
		// Tracing 600,000 bytes: chunks of 262,144, 262,144 and 75,712 go as batches 2 to 4 at
		// offsets 0, 262,144 and 524,288. A final read of zero bytes then returns 0 and ends the
		// loop.
		int bytesRead = fis.read(buffData, 0, MaxByteToSend);
		int totalBytesRead = bytesRead;
		int batchNum = 1;
		int fileStartPosition = 0;

		while (bytesRead > 0) {

			final JSONArray insertRecord = new JSONArray();
			final JSONObject jsonRecord = new JSONObject();
			jsonRecord.put("table", TBL_DOCIMAGE_NAME);
			jsonRecord.put("columns", "");
			jsonRecord.put("binaryColumns", IMAGES_KEY_DOC_IMAGE);
			jsonRecord.put("data", "");
			jsonRecord.put("binaryData", Base64.encodeToString(buffData, Base64.DEFAULT));
			insertRecord.put(jsonRecord);

			batchNum++;

			IResult batchResult = checkHttpResponseResult(DatabaseFunctions
					.callSendBlobDataOnlineBatch(sharedPreferenceManager,
							myActivityContext, insertRecord.toString(), fileStartPosition,
							batchNum, totalFileBatches, String.valueOf(pkValue),
							currentSlmid));
			if (batchResult.getErrorOccured()) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return batchResult;
			}

			// The offset grows by the full chunk size, which matches the bytes sent for every
			// chunk but the last.
			fileStartPosition += MaxByteToSend;

			// The last buffer is sized to the remainder so no extra bytes are encoded.
			int remainder = fileSize - totalBytesRead;
			if (remainder < MaxByteToSend) {
				buffData = new byte[remainder];
				bytesRead = fis.read(buffData, 0, remainder);
				totalBytesRead += bytesRead;
			} else {
				buffData = new byte[MaxByteToSend];
				bytesRead = fis.read(buffData, 0, MaxByteToSend);
				totalBytesRead += bytesRead;
			}

		}

		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Success returns an empty result; onPostExecute treats the missing reply array as saved.
		HttpResponseResult mHttpResponseResult1 = new HttpResponseResult();
		mHttpResponseResult1.setErrorOccured(false);
		return mHttpResponseResult1;
	}

	private IResult sendMediaFromLocalDB(String columns, String data,
			String binaryColumns, String binaryData) throws Exception {

		// Same batching as sendMediaFromSd, reading the chunks from media_data through a
		// ByteArrayInputStream instead of the file.
		if (media_data == null || media_data.length == 0) {
			HttpResponseResult errorResult = new HttpResponseResult();
			errorResult.setErrorOccured(true);
			errorResult
					.setErrorMessage(myActivityContext
							.getString(R.string.CameraActivityDataToSendNotFoundError));
			return errorResult;
		}

		final int MaxByteToSend = mConfiguration.getMaxMediaBatchSize() * 1024;

		final int fileSize = media_data.length;
		// Plus one for the first batch, which carries the record
		final int totalFileBatches = (int) Math.ceil((double) media_data.length
				/ MaxByteToSend) + 1;

		final JSONArray mJsonArray = new JSONArray();
		final JSONObject mJsonObject = new JSONObject();
		mJsonObject.put("table", TBL_DOCIMAGE_NAME);
		mJsonObject.put("columns", columns);
		mJsonObject.put("binaryColumns", binaryColumns);
		mJsonObject.put("data", data);
		mJsonObject.put("binaryData", binaryData);
		mJsonArray.put(mJsonObject);

		final SharedPreferencesManager sharedPreferenceManager = SharedPreferencesManager
				.getInstance();
		final String currentSlmid = mSessionParams.getCurrentSlm().getSlmid();

		// 1st batch
		IResult mResult = checkHttpResponseResult(DatabaseFunctions.callSendBlobDataOnlineBatch(
				sharedPreferenceManager, myActivityContext, mJsonArray.toString(),
				0, 1, totalFileBatches, "-1", currentSlmid));
		if (mResult.getErrorOccured()) {
			return mResult;
		}

		JSONArray firstBatchArray = (JSONArray) mResult.getResult();

		if (firstBatchArray == null) {
			HttpResponseResult mHttpResponseResult1 = new HttpResponseResult();
			mHttpResponseResult1.setErrorOccured(true);
			mHttpResponseResult1.setErrorMessage(myActivityContext
					.getString(R.string.CameraActivityDataFromWebServiceError));
			return mHttpResponseResult1;
		}

		JSONObject firstBatchObject = firstBatchArray.getJSONObject(0);
		if (!(firstBatchObject.getBoolean("success"))) {
			HttpResponseResult mHttpResponseResult1 = new HttpResponseResult();
			mHttpResponseResult1.setErrorOccured(true);
			mHttpResponseResult1.setErrorMessage(firstBatchObject
					.getString("description"));
			return mHttpResponseResult1;

		}

		int pkValue = firstBatchObject.getInt("PKValue");

		// 2nd+ batch
		byte[] buffData = new byte[MaxByteToSend];
		InputStream is = new ByteArrayInputStream(media_data);
		int bytesRead = is.read(buffData, 0, MaxByteToSend);
		int totalBytesRead = bytesRead;
		int batchNum = 1;
		int fileStartPosition = 0;

		while (bytesRead > 0) {

			final JSONArray insertRecord = new JSONArray();
			final JSONObject jsonRecord = new JSONObject();
			jsonRecord.put("table", TBL_DOCIMAGE_NAME);
			jsonRecord.put("columns", "");
			jsonRecord.put("binaryColumns", IMAGES_KEY_DOC_IMAGE);
			jsonRecord.put("data", "");
			jsonRecord.put("binaryData", Base64.encodeToString(buffData, Base64.DEFAULT));
			insertRecord.put(jsonRecord);

			batchNum++;

			IResult batchResult = checkHttpResponseResult(DatabaseFunctions
					.callSendBlobDataOnlineBatch(sharedPreferenceManager,
							myActivityContext, insertRecord.toString(), fileStartPosition,
							batchNum, totalFileBatches, String.valueOf(pkValue),
							currentSlmid));
			if (batchResult.getErrorOccured()) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return batchResult;
			}

			fileStartPosition += MaxByteToSend;

			// At the end of the array the read returns 0 or -1, and either ends the loop.
			int remainder = fileSize - totalBytesRead;
			if (remainder < MaxByteToSend) {
				buffData = new byte[remainder];
				bytesRead = is.read(buffData, 0, remainder);
				totalBytesRead += bytesRead;
			} else {
				buffData = new byte[MaxByteToSend];
				bytesRead = is.read(buffData, 0, MaxByteToSend);
				totalBytesRead += bytesRead;
			}

		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		HttpResponseResult mHttpResponseResult1 = new HttpResponseResult();
		mHttpResponseResult1.setErrorOccured(false);
		return mHttpResponseResult1;
	}

	private IResult checkHttpResponseResult(HttpResponseResult res) {

		// Turns an HTTP result into a SyncResult. A transport error or any status other than 200
		// keeps the response's error message; otherwise the body is converted by
		// HttpResponseProcessor, and its result or its conversion error is passed on.
		SyncResult mSyncResult = new SyncResult();
		if (res.getErrorOccured() || (res.getHttpStatusCode() != 200)) {
			mSyncResult.setErrorOccured(true);
			mSyncResult.setErrorMessage(res.getErrorMessage());
			return mSyncResult;
		} else {
			CoreDatabaseProperties mCoreDatabaseProperties = new CoreDatabaseProperties(
					myActivityContext.getApplicationContext());
			HttpResponseProcessor responseProcessor = new HttpResponseProcessor(
					mCoreDatabaseProperties);
			ConversionResult jsonResult = (ConversionResult) responseProcessor
					.processHttpResponseResultReturnResult(myActivityContext,
							activitysProgressDialog, res);
			if (jsonResult.getErrorOccured()) {
				mSyncResult.setErrorOccured(true);
				mSyncResult.setErrorMessage(jsonResult.getErrorMessage());
				return mSyncResult;
			} else {
				mSyncResult.setResult(jsonResult.getResult());
				return mSyncResult;
			}
		}
	}
	
	@Override
	public Loader<DbResult> onCreateLoader(int id, Bundle args) {

		// Returns null when tblPhotoComments lacks phcID; otherwise it returns a cursor loader
		// over the local database of the current slm.
		boolean comment_field_exists = SqlUtilities.FieldExists(
				TBL_PHOTO_COMMENTS, PHOTO_COMMENTS_ID, "0", "0", "0", "0",
				myActivityContext, activitysProgressDialog);

		if (!comment_field_exists) {
			return null;
		} else {
			String query = createPhotoCommentsSpinnerQuery();

			loader = new SiebenSQLiteCursorLoader(myActivityContext,
					new LocalDbManager(myActivityContext, mSessionParams
							.getCurrentSlm().getSlmid()).getDbHelper(),
					query.toString(), null, new CoreDatabaseProperties(
							getApplicationContext()));

			return loader;
		}
	}

	private String createPhotoCommentsSpinnerQuery() {

		// Selects the table's id column, named by DatabaseFunctions.getTableId, then phcDescr and
		// phcID. There is no WHERE or ORDER BY, so rows appear in whatever order the database
		// returns them.
		StringBuilder query = new StringBuilder();

		query.append("SELECT ");

		query.append(DatabaseFunctions.getTableId(TBL_PHOTO_COMMENTS));
		query.append(", ");

		query.append(PHOTO_COMMENTS_DESCR);
		query.append(", ");

		query.append(PHOTO_COMMENTS_ID);
		query.append(" FROM ");

		query.append(TBL_PHOTO_COMMENTS);

		return query.toString();

	}

	@Override
	public void onLoadFinished(Loader<DbResult> loader, DbResult result) {

		// A load error shows a message with this screen's context and leaves the adapter's cursor
		// unchanged.
		if (result.getErrorOccured()) {
			showInformativeMessage(getString(
					R.string.ErrorInCommunicatingWithDBMsgPlusInfo,
					UtilitiesCore.getErrorFormatedMessage(this,
							"CamerActivity", "onLoadFinished", result.getErrorMessage())));
		} else {
			Cursor cursor = (Cursor) result.getResult();
			sAdapter.swapCursor(getPhotoCommentsSpinnerCursorWithHint(cursor));
		}

	}

	@Override
	public void onLoaderReset(Loader<DbResult> loader) {
		// Releases the merged cursor from the adapter when the loader's data goes away.
		sAdapter.swapCursor(null);
	}

	private Cursor getPhotoCommentsSpinnerCursorWithHint(Cursor regularCursor) {

		// Puts a one-row MatrixCursor in front of the loaded rows so that position 0 is the hint;
		// the hint row uses -9999 for both ids, and getSelectedItemStoreValueFromSpinner never
		// reads it.
		MatrixCursor hintCursor;

		// Create a MatrixCursor holding the hint row
		hintCursor = new MatrixCursor(new String[] { "_id",
				PHOTO_COMMENTS_DESCR, PHOTO_COMMENTS_ID });

		// Add the hint as the first row
		hintCursor.addRow(new String[] { "-9999", getString(R.string.CameraActivityCommentsSpinnerEmptyText), "-9999"});
		
		Cursor[] cursors = { hintCursor, regularCursor };

		Cursor regularSpinnerAdapterCursor = new CursorCaseInsensitiveWrapper(
				new MergeCursor(cursors));

		return regularSpinnerAdapterCursor;

	}

	private String getSelectedItemStoreValueFromSpinner(
			Cursor regularSpinnerAdapterCursor, int position) throws Exception {

		// Walks the merged cursor to the selected position and returns its phcID as text; position
		// 2, for example, is the second loaded row. Position 0 returns null at once, as does a
		// position past the end. This moves the adapter's own cursor.
		String idSelectedFromSpinner = null;

		if (position == 0)
			return null;

		regularSpinnerAdapterCursor.moveToFirst();

		while (!regularSpinnerAdapterCursor.isAfterLast()) {

			if (regularSpinnerAdapterCursor.getPosition() == position) {
				final int columnIndex = regularSpinnerAdapterCursor
						.getColumnIndex(PHOTO_COMMENTS_ID);
				idSelectedFromSpinner = regularSpinnerAdapterCursor
						.getString(columnIndex);
				break;
			}

			regularSpinnerAdapterCursor.moveToNext();
		}

		return idSelectedFromSpinner;

	}

	private boolean checkForPhotoCommentsSpinnerNecessaryFields() {

		// Returns true only when tblPhotoComments has phcID and phcDescr and tblDocImages has
		// photoCommentID. A missing phcID gives false quietly; a missing column in the other two
		// checks also shows a message naming the column and the table.
		boolean necessaryFields = SqlUtilities.FieldExists(
				TBL_PHOTO_COMMENTS,
				PHOTO_COMMENTS_ID,
				"5", "141", "204", "1962", myActivityContext,
				activitysProgressDialog);

		if (necessaryFields) {
			necessaryFields = SqlUtilities.FieldExists(TBL_DOCIMAGE_NAME,
					IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID,
					"5", "141", "204", "1961", myActivityContext,
					activitysProgressDialog);

			if (!necessaryFields) {
				showInformativeMessage(getString(
						R.string.CameraActivityMissingDBFields,
						IMAGES_KEY_DOC_IMAGE_PHOTO_COMMENT_ID,
						TBL_DOCIMAGE_NAME));
			} else {

				necessaryFields = SqlUtilities.FieldExists(TBL_PHOTO_COMMENTS,
						PHOTO_COMMENTS_DESCR,
						"5", "141", "204", "1962", myActivityContext,
						activitysProgressDialog);

				if (!necessaryFields) {
					showInformativeMessage(getString(
							R.string.CameraActivityMissingDBFields,
							PHOTO_COMMENTS_DESCR,
							TBL_PHOTO_COMMENTS));
				}

			}

		} else {
			necessaryFields = false;
		}

		return necessaryFields;

	}

	/**
	 * Shows the hint row in grey in the closed spinner and hides it from the drop-down list with a
	 * gone, zero-height view, so it cannot be chosen from the list.
	 */
	private class SpinnerCursorAdapterWithHint extends SimpleCursorAdapter {

		// The hint Text View Color
		private static final String HINT_COLOR = "#808080";

		public SpinnerCursorAdapterWithHint(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {

			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			if (position == 0) {
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setTextColor(Color.parseColor(HINT_COLOR));
			}
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row;
			if (position == 0) {
				final TextView tv = new TextView(myActivityContext);
				row = tv;
				tv.setHeight(0);
				tv.setVisibility(View.GONE);
			} else {
				// null is passed instead of convertView, so a recycled hidden hint view is never
				// reused for a real row.
				row = super.getDropDownView(position, null, parent);
			}

			// The scrollbar is turned off on the list that holds the drop-down rows.
			parent.setVerticalScrollBarEnabled(false);
			return row;
		}

	}

}
