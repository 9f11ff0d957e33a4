/*
 * Lets the user pick files, checks each one against a configured size limit and hands it to an
 * UploadFileFragment for saving, while a location manager runs so the fragment can ask for the
 * current position. The fragment is added under the tag uploadfilefragmenttag on the first create,
 * and each later access looks it up by that tag. Both save menu items trigger the fragment's save.
 * When the fragment reports success through fileSavedSuccessfully, the activity finishes with
 * RESULT_SAVE_AND_NEXT or RESULT_OK, depending on which item was chosen.
 */
package gr.mivilin.merchandize;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.locationTracking.EasyLocationManager;
import gr.mivilin.merchandize.fragments.UploadFileFragment;

import java.io.File;

public class CreateMediaActivity extends AbstractCheckIfCrashedActivity implements UploadFileFragment.UploadFileListener {
    public static String SLMTASKLISTID_KEY_ARGS = "slmtasklistid";
    /**
     * Result code returned instead of RESULT_OK when the save came from the save-and-continue
     * item.
     */
    public static int RESULT_SAVE_AND_NEXT = 500;
    private EasyLocationManager locationManager;
    /**
     * Set from the chosen menu item just before saveFiles, and read only once the fragment reports
     * success.
     */
    private boolean saveAndNext;
    private int maxUploadSize;
    private final Configuration mConfiguration = Configuration.newInstance();

    private void startLocationTracking() {
        // Created in onCreate, started in onStart and stopped in onStop, so it runs while the
        // activity is visible.
        locationManager = new EasyLocationManager(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLocationTracking();
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_create_media);

        // Compared with the picked file's length in isBiggerThanMaxSize, so the limit is treated
        // as a byte count.
        maxUploadSize = mConfiguration.getUploadFilesMaxSize();
        // Added only on the first create; after re-creation the fragment manager restores the
        // fragment under the same tag.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UploadFileFragment.newInstance(0), "uploadfilefragmenttag").commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callbacks are empty: positions are only pulled on demand through getCurrentLocation.
        locationManager.onStart(getApplicationContext(), new EasyLocationManager.LocationManagerInterface() {
            @Override
            public void onSuccess(Bundle pool) {

            }

            @Override
            public void onError(EasyLocationManager.ErrorCode err, ConnectionResult connectionResult) {

            }

            @Override
            public void onLocationChanged(Location location) {

            }
        });
    }

    @Override
    protected void onStop() {
        locationManager.onStop();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_createmedia_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both items save; they differ only in the result code chosen later in
        // fileSavedSuccessfully.
        if (id == R.id.menuCreateMediaSaveAndContinue || item.getItemId() == R.id.menuCreateMediaSaveAndExit) {
            saveAndNext = item.getItemId() == R.id.menuCreateMediaSaveAndContinue;
            saveFiles();
            return true;
        }
        // Other items are left to the default handling.
        return false;
    }

    private void saveFiles() {
        // Saving is delegated, and the activity finishes only when the fragment calls
        // fileSavedSuccessfully; with no fragment, nothing happens.
        if (getSupportFragmentManager().findFragmentByTag("uploadfilefragmenttag") != null)
            ((UploadFileFragment) getSupportFragmentManager().findFragmentByTag("uploadfilefragmenttag")).saveFilesFromList();
    }

    @Override
    public void chooseFile() {
        //Get All Files
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Any exception from starting the chooser, such as no app being able to handle the
            // request, turns into a warning instead of a crash.
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.CreateMediaSelectFileTitle)),
                    1111);
        } catch (Exception ex) {
            ex.printStackTrace();
            showWarning(getString(R.string.CreateMediaErrorMessageSelectingApplication));

        }
    }

    @Override
    public Location getCurrentLocation() {
        // Null if the manager was not created or has no position yet.
        return (locationManager == null || locationManager.getCurrentLocation() == null) ? null : locationManager.getCurrentLocation();
    }

    @Override
    public void fileSavedSuccessfully() {
        if (saveAndNext)
            setResult(RESULT_SAVE_AND_NEXT);
        else
            setResult(Activity.RESULT_OK);
        finish();
    }

    private UploadFileFragment getUploadFileFragment() {
        if (getSupportFragmentManager().findFragmentByTag("uploadfilefragmenttag") != null)
            return (UploadFileFragment) getSupportFragmentManager().findFragmentByTag("uploadfilefragmenttag");
        else
            return null;

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the file-picker request (1111, set in chooseFile) is handled here, and every code
        // still reaches the superclass.
        switch (requestCode) {
            case 1111:
                if (resultCode == RESULT_OK) {
                    addFileToList(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void addFileToList(final Intent data) {
        final UploadFileFragment fragment = getUploadFileFragment();
        if (fragment == null) return;
        // An oversized file gets a toast and is not added to the list.
        if (isBiggerThanMaxSize(data.getData())) {
            //Show dialog that Max size exceeded
            Toast.makeText(getApplicationContext(), R.string.MaxImageFileSizeExceeded, Toast.LENGTH_SHORT).show();
        } else
            fragment.addFileFromPicking(data.getData());
    }

    private boolean isBiggerThanMaxSize(final Uri data) {
        // This is the starting length: for a Uri whose path names a file on disk it is that file's
        // size, and for a path that names no file File.length() gives 0.
        File file = new File(data.getPath());
        long length = file.length();
        // A content Uri (what pickers give) names no file here: its provider tells the size.
        Cursor cursor = getContentResolver().query(data, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            // The path-based length is kept when the provider returns no row or a null size.
            if (cursor.moveToFirst() && !cursor.isNull(0))
                length = cursor.getLong(0);
            cursor.close();
        }
        // Example: with a limit of 5000000, a 5000001-byte file is rejected and a 5000000-byte
        // file is accepted.
        return length > maxUploadSize;
    }

    @Override
    public void showCustomDialog(ShowDialogListener.ID id, Object[] args) {

    }

    @Override
    public void onBackPressed() {
        UploadFileFragment fragment = getUploadFileFragment();
        // With no pending items, or no fragment, back leaves at once.
        if (fragment != null && fragment.hasPendingItems()) {
            showCustomDialog(getString(R.string.WarningDialogTitle),
                    getString(R.string.CreateMediaPendingFilesError),
                    new DialogFragmentsButton(getString(R.string.CameraActivityExitWithoutSave),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Leaving here drops the pending items, and the caller gets
                                    // RESULT_CANCELED.
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            }),
                    new DialogFragmentsButton(getString(R.string.CancelAlertBtn),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            }), null);
        } else
            super.onBackPressed();
    }
}
