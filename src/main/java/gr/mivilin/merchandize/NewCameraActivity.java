/*
 * Hosts an image chooser fragment where the user captures or picks media and saves it for the
 * current salesperson, customer and visit. In offline mode, onCreate first makes sure the local
 * image table has its file-path and batch columns. It can also start high-accuracy location
 * tracking, so that the latest fix is stored with each save. Each save goes through a headless
 * SaveMediaTaskFragment; its onPostExecute callback either clears the chooser for the next item or
 * finishes with RESULT_OK. Back press goes through a confirmation dialog with id 33, whose click
 * deletes the unsaved selected file before leaving.
 */
package gr.mivilin.merchandize;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.OnDialogClickListener;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.customerdetails.SaveMediaTaskFragment;
import gr.mivilin.locationTracking.EasyLocationManager;
import gr.mivilin.merchandize.fragments.ImageChooserFragment;
import gr.mivilin.merchandizeClasses.MediaFileObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;

public class NewCameraActivity extends AbstractCheckIfCrashedActivity
        implements OnDialogClickListener, TaskCallBacks, ImageChooserFragment.OnImageSelected {


    /**
     * Intent extra keys: the task id is read in onCreate with getInt, so a missing key gives 0;
     * but the extras bundle itself must be present or onCreate fails.
     */
    public static final String INTENT_EXTRAS_SLMTASKID = "slmtaskid";
    public static final String INTENT_EXTRAS_CALLED_FROM_OTHER_TASK = "calledfromothertask";
    private static final String IMAGECHOOSERFRAGMENT = "ImageChooserFragment";

    /**
     * Request codes for capture and gallery intents; onActivityResult here only delegates to the
     * base class.
     */
    public static final int INTENT_CAPTURE_IMAGE = 0;
    public static final int INTENT_CAPTURE_VIDEO = 1;
    public static final int INTENT_PICK_VIDEO_FROM_GALLERY = 2;

    public static final int RESULT_SAVE_AND_NEXT = 6;

    private SaveMediaTaskFragment saveMediaTask;


    private Context mActivityContext;
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    private final Configuration mConfiguration = Configuration.newInstance();

    private Uri outputFileUri;

    private int image_rotation;
    private String mediaFileName;

    private final int USE_GPS = 1;
    private boolean use_gps = false;


    private EasyLocationManager locationHandler;

    private Location loc;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    private long maxFileSizeInBytes = 1024 * 1024;


    private byte[] thumbnail_media_data;

    private boolean media_not_saved = false;
    private boolean is_video = false;

    /**
     * Decides whether leaving the screen reports RESULT_OK; it is kept across recreation by
     * onSaveInstanceState and onRestoreInstanceState.
     */
    private boolean hasSavedAtLeastOneImage = false;

    private int SLMTaskID = 0;

    private long captureTime = 0;

    private int request_code = 0;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.new_camera_activity);

        SLMTaskID = getIntent().getExtras().getInt(INTENT_EXTRAS_SLMTASKID);

        mActivityContext = this;
        // In offline mode, if either DocImageFilePath or LastSentBatch is missing from
        // tblDocImages, the local database is opened writable, upgraded and closed before anything
        // is saved into it.
        if (SharedPreferencesManager.getInstance().getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE) {
            if (!SqlUtilities.FieldExists(NewCameraActivity.this,
                    "tblDocImages",
                    "DocImageFilePath", "0",
                    "0", "0", "0") || !SqlUtilities.FieldExists(NewCameraActivity.this,
                    "tblDocImages",
                    "LastSentBatch", "0",
                    "0", "0", "0")) {
                LocalDbManager localDbManager = new LocalDbManager(NewCameraActivity.this, mSessionParams.getCurrentSlm().getSlmid());
                localDbManager.openDBWritable();
                localDbManager.updateDB();
                localDbManager.closeDB();
            }
            // Drops the cached field entries for both columns, so a column-existence answer cached
            // before the upgrade is not reused.
            MerchandiseApp.getInstance().getDBFieldsLRUCache().remove("tblDocImages",
                    "DocImageFilePath");
            MerchandiseApp.getInstance().getDBFieldsLRUCache().remove("tblDocImages",
                    "LastSentBatch");
        }

        locationHandler = new EasyLocationManager(false);
        // Location tracking starts only when the configuration GPS flag equals 1; otherwise loc
        // stays null and saves carry the no-location marker.
        if (mConfiguration.getGPS() == 1)
            gps();


        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager already holds the chooser under this tag, so it is
        // added only on first creation; this keeps a second copy out of the same container.
        if (fragmentManager.findFragmentByTag(IMAGECHOOSERFRAGMENT) == null) {
            ImageChooserFragment fragment = ImageChooserFragment.newInstance("", "",
                    getIntent().getExtras().getString("title"));
            fragmentManager.beginTransaction().add(R.id.CameraFrameLayout, fragment, IMAGECHOOSERFRAGMENT).commit();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("hasSavedAtLeastOneImage", hasSavedAtLeastOneImage);
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        hasSavedAtLeastOneImage = savedInstanceState.getBoolean("hasSavedAtLeastOneImage");
    }


    /**
     * Toggles GPS use. The first call turns it on: it requests high-accuracy updates and stores
     * the handler's current location in loc when the start succeeds. A second call only clears the
     * flag and shows the "not used" message.
     */
    private void gps() {
        if (use_gps == false) {
            use_gps = true;
            locationHandler.setPriorityRequest(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationHandler.onStart(getApplicationContext(), new EasyLocationManager.LocationManagerInterface() {
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    loc = locationHandler.getCurrentLocation();
                    Toast.makeText(NewCameraActivity.this, "Location success", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(EasyLocationManager.ErrorCode errorCode, ConnectionResult connectionResult) {
                    // A location start failure shows the Play Services error dialog for the
                    // returned connection result code.
                    GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), NewCameraActivity.this,
                            69).show();
                }
            });
            Toast.makeText(this, R.string.CameraActivityGPSIsUsedMessage, Toast.LENGTH_LONG).show();
        } else {
            use_gps = false;
            Toast.makeText(this, R.string.CameraActivityGPSIsNotUsedMessage, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStop() {
        // Stops location updates whenever the activity leaves the foreground.
        if (null != locationHandler)
            locationHandler.onStop();
        super.onStop();
    }


    /**
     * Maps an EXIF orientation constant, or a raw angle of 90, 180 or 270 degrees, to a code from
     * 0 to 7, and maps anything else to 255. The result is stored in image_rotation and also
     * returned. Example: ExifInterface.ORIENTATION_ROTATE_90 (6) and the raw value 90 both give 1;
     * ORIENTATION_ROTATE_180 (3) and 180 both give 2.
     */
    public int updateImageRotation(int angle) {
        if (angle == ExifInterface.ORIENTATION_NORMAL || angle == ExifInterface.ORIENTATION_UNDEFINED)
            image_rotation = 0;
        else if (angle == ExifInterface.ORIENTATION_ROTATE_90 || angle == 90)
            image_rotation = 1;
        else if (angle == ExifInterface.ORIENTATION_ROTATE_180 || angle == 180)
            image_rotation = 2;
        else if (angle == ExifInterface.ORIENTATION_ROTATE_270 || angle == 270)
            image_rotation = 3;
        else if (angle == ExifInterface.ORIENTATION_FLIP_HORIZONTAL)
            image_rotation = 4;
        else if (angle == ExifInterface.ORIENTATION_FLIP_VERTICAL)
            image_rotation = 5;
        else if (angle == ExifInterface.ORIENTATION_TRANSPOSE)
            image_rotation = 6;
        else if (angle == ExifInterface.ORIENTATION_TRANSVERSE)
            image_rotation = 7;
        else
            image_rotation = 255;

        return image_rotation;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit confirmation, and the actual exit
        // happens in onDialogClick(int, ...) for dialog 33.
        showCustomDialog(ShowDialogListener.ID.WARNING_EXIT, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the media behind a URI: content URIs go through the content resolver and file URIs
     * are deleted from disk if present. The scheme is lowercased so that case does not matter, any
     * other scheme is ignored, and a null URI does nothing.
     */
    public void deleteFileFromUri(Uri imageUri) {

        if (imageUri == null)
            return;

        switch (imageUri.getScheme().toLowerCase()) {
            case "content":
                getContentResolver().delete(imageUri, null, null);
                break;
            case "file":
                File fdelete = new File(imageUri.getPath());
                if (fdelete.exists()) {
                    fdelete.delete();
                }
                break;
        }
    }


    @Override
    public void onDialogClick(ShowDialogListener.ID dialogID, Object[] paramsArray) {
    }

    /**
     * "Save and continue" keeps the screen open after saving, while "Done" passes true so that the
     * finished save closes the activity.
     */
    @Override
    public void onSaveAndContinueClicked(String mediaNotesEditText, int category, String mediaIDFieldsEditText, MediaFileObject mediaFile) {
        saveFile(false, mediaNotesEditText, category, mediaIDFieldsEditText, mediaFile);
    }

    @Override
    public void onDoneClicked(String mediaNotesEditText, int category, String mediaIDFieldsEditText, MediaFileObject mediaFile) {
        saveFile(true, mediaNotesEditText, category, mediaIDFieldsEditText, mediaFile);
    }

    private void saveFile(boolean handleProgresDialogOnPostExecute, String mediaNotesEditText, int category, String mediaIDFieldsEditText, MediaFileObject mediaFile) {
        final String slmid = mSessionParams.getCurrentSlm().getSlmid();
        final String cusid = mSessionParams.getCurrentCus().getCusid();
        final String visit_id = mSessionParams.getVisitID();
        // Double.MAX_VALUE in both coordinates is passed when no location fix has been received
        // yet.
        double Lat;
        double Long;
        if (loc == null) {
            Lat = Double.MAX_VALUE;
            Long = Double.MAX_VALUE;
        } else {
            Lat = loc.getLatitude();
            Long = loc.getLongitude();
        }

        final String mediaNotes = mediaNotesEditText;
        final int mediaID = category;
        final String mediaFields = mediaIDFieldsEditText;


        FragmentManager fm = getSupportFragmentManager();
        // Only one save task runs at a time: if a task fragment with this tag is still attached,
        // the new request is not started.
        saveMediaTask = (SaveMediaTaskFragment) fm.findFragmentByTag("SaveMediaTaskFragmet");
        // If the Headless Fragment does not exist, then create it, and start the task.
        if (saveMediaTask == null) {
            saveMediaTask = SaveMediaTaskFragment.newInstance(mediaFile, slmid, cusid, SLMTaskID, Lat, Long,
                    visit_id, mediaNotes, mediaFields, mediaID, handleProgresDialogOnPostExecute);
            // commitAllowingStateLoss lets the task start even when a click arrives after the
            // activity state has been saved.
            fm.beginTransaction().add(saveMediaTask, "SaveMediaTaskFragmet").commitAllowingStateLoss();
        }


    }

    @Override
    public void onDialogClick(int dialogID, Object[] paramsArray) {
        // Id 33 is the exit confirmation created in showCustomDialog. Confirming deletes the file
        // currently selected in the chooser, which has not been saved, then returns RESULT_OK if
        // any earlier save succeeded.
        if (dialogID == 33) {
            ImageChooserFragment fragment = (ImageChooserFragment) getSupportFragmentManager().
                    findFragmentByTag(IMAGECHOOSERFRAGMENT);
            if (fragment.getSelectedMediaFile() != null) {
                outputFileUri = fragment.getSelectedMediaFile().getmMediaFileUri();
                deleteFileFromUri(outputFileUri);
            }
            if (hasSavedAtLeastOneImage) {
                setResult(RESULT_OK);
            }
            // super.onBackPressed is called so that this class's own onBackPressed, which would
            // reopen the dialog, is skipped.
            super.onBackPressed();
        }
    }

    @Override
    public void onPreExecute(FRAGMENT_ID fragmentID) {
    }

    @Override
    public void onProgressUpdate(int percent, FRAGMENT_ID fragmentID) {
    }

    @Override
    public void onCancelled(FRAGMENT_ID fragmentID) {
    }

    @Override
    public void onPostExecute(IResult result, FRAGMENT_ID fragmentID) {
        // Handles completion of both save variants. If the task fragment cannot be removed yet,
        // the callback returns and saveMediaTask stays set, which keeps blocking new saves.
        if (fragmentID == FRAGMENT_ID.SAVE_MEDIA || fragmentID == FRAGMENT_ID.SAVE_MEDIA_AND_CONTINUE) {
            FragmentManager fm = getSupportFragmentManager();
            boolean canRemoveFragment = UtilitiesCore.checkToRemoveFragment(fm.beginTransaction(),
                    fm, saveMediaTask, "SaveMediaTaskFragmet");

            if (!canRemoveFragment)
                return;

            saveMediaTask = null;

            // On a failed save the error is shown and the screen stays as it is, so the user can
            // retry with the same selection.
            if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
                return;
            }
            hasSavedAtLeastOneImage = true;
            // Save-and-continue clears the chooser for the next item. A plain save instead ends
            // the activity with RESULT_OK, again bypassing the back-press confirmation.
            if (fragmentID == FRAGMENT_ID.SAVE_MEDIA_AND_CONTINUE) {
                ImageChooserFragment fragment = (ImageChooserFragment) fm.findFragmentByTag(IMAGECHOOSERFRAGMENT);
                if (fragment != null) {
                    fragment.clearData();
                }
                Toast.makeText(NewCameraActivity.this, R.string.CameraActivityMediaSavedMessage,
                        Toast.LENGTH_LONG).show();
            } else {
                setResult(RESULT_OK);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void showCustomDialog(ShowDialogListener.ID dialogID, Object[] paramsArray) {
        if (dialogID == ShowDialogListener.ID.WARNING_EXIT) {
            // it might happen that device forces us to create another fragment for displaying alert dialog. Check if it is already open
            FragmentManager fm = getSupportFragmentManager();
            // Looking up the "dialog" tag keeps a second confirmation from stacking on one that
            // was restored or is already open. Its id 33 is the one that onDialogClick(int, ...)
            // reacts to.
            androidx.fragment.app.Fragment frag = fm.findFragmentByTag("dialog");
            if (frag == null) {
                // dialog is not already displayed so show her
                GeneralMessageDialogFragment alert = GeneralMessageDialogFragment.newInstance(33,
                        getString(R.string.AreYouSure));
                alert.show(getSupportFragmentManager(), "dialog");
            }
        }
    }
}
