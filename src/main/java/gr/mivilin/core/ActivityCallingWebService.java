/*
 * Base activity for screens that call web services. It shows fatal, informative and warning
 * dialogs built from the shared generalResult, and it dismisses the activity's progress dialog
 * under a lock. It also imports settings from a properties file on external storage into the
 * "PREFERENCES" shared preferences, and it requests four runtime permissions. The show*Message
 * methods first write the text into generalResult and then call showDialog on the UI thread, and
 * onCreateDialog reads the text back. Permission answers arrive in onRequestPermissionsResult,
 * which shows a MissingPermissionsDialogFragment. When a dialog reports its dismissal through
 * onDismiss, missing permissions are requested again unless the settings route was shown.
 */
package gr.mivilin.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.dialogfragments.MissingPermissionsDialogFragment;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Custom android activity calling webservice for Sieben applications.
 * <p>
 * This class contains common management of
 * wait progress dialogs and behavior of error
 * and info dialogs
 * <p>
 * Also contains methods initializing ActivitysProgressDialog
 */
public class ActivityCallingWebService extends ActivityWithContext implements DialogInterface.OnDismissListener {
    /**
     * Name of the settings file that initSettingsFromPropertyFileIfNeeded looks for at the root of
     * external storage.
     */
    private static final String propertyFileName = "PocketbizSettings.properties";

    /**
     * Permissions checked on create and again after a dismissed dialog; only the ones not yet
     * granted are requested.
     */
    public final String[] requiredDangerousPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Becomes true once the user has been pointed to system settings for a permission that was
     * denied with no rationale to show. While it is true, onDismiss stops re-requesting
     * permissions.
     */
    public boolean returnedFromPermissionsDialog = false;

    //Activitys progress dialog members
    protected ProgressDialog activitysProgressDialog;
    protected HashMap<String, JSONArray> jArray;
    /**
     * Lock held while dismissing the progress dialog.
     */
    protected Object locker = new Object();

    /**
     * Each button handler removes its managed dialog by id. Without that, the next showDialog call
     * would reuse the cached dialog and its old message, instead of rebuilding it from the current
     * generalResult.
     */
    protected DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActivityCallingWebService.this.removeDialog(2);
        }
    };


    protected DialogInterface.OnClickListener WARNOKbtn_Click = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActivityCallingWebService.this.removeDialog(3);
        }
    };

    /**
     * The fatal-error button also ends the screen: it sets RESULT_CANCELED and finishes the
     * activity.
     */
    protected DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActivityCallingWebService.this.removeDialog(1);
            ActivityCallingWebService.this.setResult(Activity.RESULT_CANCELED);
            ActivityCallingWebService.this.finish();
        }
    };

    /**
     * Runnable form of dismissActivitysProgressDialog, so the dismissal can be posted, for example
     * with runOnUiThread.
     */
    protected Runnable dismissActivitysProgressDialog = new Runnable() {
        @Override
        public void run() {
            dismissActivitysProgressDialog();
        }
    };


    /**
     * Called when an activity is first created. Called before onRestore
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced only when the stored preference asks for it; otherwise orientation is
        // left unchanged.
        if (SharedPreferencesManager.getInstance().getLockScreenOrientation()) {
            myActivityContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Nammu is initialised with the application context before findMissingPermissions uses
        // Nammu.hasPermission.
        Nammu.init(getApplicationContext());
        Nammu.getGrantedPermissions();

        addPermissions(findMissingPermissions(requiredDangerousPermissions));

    }


    /* Called by the Android system when the device configuration changes while your activity is running.
     *  Note: If your application supports multiple languages and includes a dialog, be sure to call
     *  setMessage(int) instead of setMessage(CharSequence) to update the message when the language
     *  changes, or your dialog may display the wrong locale for the current language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dismisses progress dialog safely
     */
    protected void dismissActivitysProgressDialog() {
        // Does nothing when there is no dialog, when it is not showing or when the activity is
        // finishing. An exception from dismiss is only logged.
        if ((activitysProgressDialog != null) && activitysProgressDialog.isShowing() && !(myActivityContext.isFinishing())) {
            synchronized (locker) {
                try {
                    activitysProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog addDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.myActivityContext);
        // Ids 1, 2 and 3 are the fatal, informative and warning dialogs. All three are
        // non-cancelable, so only the OK button closes them, and any other id yields an empty
        // dialog from the builder.
        switch (id) {
            case 1:
                builder.setCancelable(false);
                builder.setTitle(R.string.MainAlertDialogTitle);
                // The text is read from generalResult, which the matching show*Message method sets
                // just before it calls showDialog.
                builder.setMessage(generalResult.getErrorMessage());
                builder.setNeutralButton(R.string.OKAlertBtn, OKbtnError_Click);
                break;
            case 2:// information
                builder.setCancelable(false);
                builder.setTitle(R.string.MainAlertDialogTitle);
                builder.setMessage(generalResult.getErrorMessage());
                builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
                break;
            case 3:
                builder.setCancelable(false);
                builder.setTitle(R.string.WarningDialogTitle);
                builder.setMessage(generalResult.getErrorMessage());
                builder.setNeutralButton(R.string.OKAlertBtn, WARNOKbtn_Click);
                break;
        }
        addDialog = builder.create();
        return addDialog;

    }

    /**
     * Shows a fatal error dialog box
     */
    protected void showFatalMessage(String errMsg) {
        // Creates generalResult lazily. The error flag is set here and also in the informative and
        // warning variants, because all three only pass text to onCreateDialog.
        if (generalResult == null) generalResult = new DbResult<>();
        generalResult.setErrorOccured(true);
        generalResult.setErrorMessage(errMsg);

        // Showing through runOnUiThread lets these methods be called from worker threads. Only the
        // fatal variant skips the dialog when the activity is already finishing.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!myActivityContext.isFinishing())
                    showDialog(1);
            }
        });

    }

    /**
     * Shows an informative dialog box
     */
    public void showInformativeMessage(String infoMsg) {
        if (generalResult == null) generalResult = new DbResult<>();
        generalResult.setErrorOccured(true);
        generalResult.setErrorMessage(infoMsg);

        runOnUiThread(new Runnable() {
            public void run() {
                showDialog(2);
            }
        });
    }

    /**
     * Shows warning dialog box
     */
    protected void showWarningMessage(String msg) {
        if (generalResult == null) generalResult = new DbResult<>();
        generalResult.setErrorOccured(true);
        generalResult.setErrorMessage(msg);

        runOnUiThread(new Runnable() {
            public void run() {
                showDialog(3);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Returns true whenever the file exists, even if the import fails, because
     * restorePocketbizSettingsFromFile logs and swallows its errors.
     */
    public boolean initSettingsFromPropertyFileIfNeeded() {

        File sdcard = Environment.getExternalStorageDirectory();
        File propertyFile = new File(sdcard, propertyFileName);
        if (!propertyFile.exists())
            return false;

        restorePocketbizSettingsFromFile(propertyFile);

        return true;
    }

    /**
     * Routes each property by key (ignoring case) into an int, string or boolean preference. The
     * editor is applied only at the end, so an exception during reading or routing aborts the
     * import without saving any entry.
     */
    public void restorePocketbizSettingsFromFile(File settingsFile) {

        try {
            FileInputStream fis = new FileInputStream(settingsFile);
            Properties fileProperties = new Properties();
            try {
                fileProperties.load(fis);
            } finally {
                // The stream is closed even if load throws, and that exception is then caught by
                // the outer handler.
                fis.close();
            }

            SharedPreferences.Editor editor = (getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE)).edit();

            Enumeration<Object> enumeration = fileProperties.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String value = fileProperties.getProperty(key);

                //integers
                if (key.equalsIgnoreCase("applicationmode") || key.equalsIgnoreCase("scanner")
                        || key.equalsIgnoreCase("errorlogfilesize") || key.equalsIgnoreCase("synccompanyid")) {

                    try {
                        // A non-numeric value is logged and only that key is skipped; the
                        // remaining keys are still imported.
                        editor.putInt(key, Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                //strings
                else if (key.equalsIgnoreCase("companyname") || key.equalsIgnoreCase("syncpassword")
                        || key.equalsIgnoreCase("syncusername") || key.equalsIgnoreCase("webserviceurl")
                        || key.equalsIgnoreCase("dateformat")) {

                    if (key.equalsIgnoreCase("webserviceurl")) {
                        //add / at the end of url
                        if (!value.endsWith("/")) {
                            // Example: a URL value ending in "api" is stored ending in "api/"; a
                            // value that already ends in "/" is kept as it is.
                            value += "/";
                        }
                    }

                    //decrypt if needed
                    value = decryptPassword(key, value);
                    // The five string keys go through decryptPassword, which changes only
                    // syncpassword.
                    editor.putString(key, value);

                }
                // booleans
                else {
                    // Any key not listed above is stored as a boolean. A value other than "true"
                    // (ignoring case), including one meant as a number, becomes false.
                    editor.putBoolean(key, Boolean.parseBoolean(value));

                    if (key.equalsIgnoreCase("dbinsdcard")) {

                        // dbinsdcard also resets locksdcardcheckbox to false and stores a
                        // databasepath derived from the same flag.
                        editor.putBoolean("locksdcardcheckbox", false);
                        editor.putString("databasepath", Utils.getFullDatabasePath(Boolean.parseBoolean(value), myActivityContext));
                    }

                }
            }


            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value untouched for every key except syncpassword, which is passed through
     * Utils.Decrypt.
     */
    public String decryptPassword(String key, String value) {
        if (!"syncpassword".equalsIgnoreCase(key))
            return value;

        return Utils.Decrypt(value);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Nammu receives the results first, then this method builds the user-facing dialog.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(getString(R.string.ShowMissingPermissions) + "<br>");
        boolean anyPermissionMissing = false;

        for (int i = 0; i < grantResults.length; i++) {
            // -1 is PackageManager.PERMISSION_DENIED.
            if (grantResults[i] == -1) {
                //Go to settings if permission denied and don't ask again checked
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[i])) {
                    // Stops at the first permission denied with no rationale, shows the settings
                    // guidance (code 72) and returns without listing any other denials. The flag
                    // then keeps onDismiss from asking again.
                    permissionAlertDialog(getString(R.string.MissingMandatoryPermissionsGoToSettings).replaceAll("\n", "<br>") + "<b>" + getString(R.string.PermissionsPath) + "</b>", 72);
                    returnedFromPermissionsDialog = true;
                    return;
                }

                // Each other denied permission adds a bold line with its group name, for example
                // CAMERA adds "Camera". The collected list is shown with code 73 after the loop.
                messageBuilder.append("<b>\t" + getMissingPermissionMessage(permissions[i]) + "</b><br>");
                anyPermissionMissing = true;
            }
        }

        //Alert dialog for non-granted permissions
        if (anyPermissionMissing)
            permissionAlertDialog(messageBuilder.toString(), 73);
    }

    /**
     * Maps a permission to a display name in two steps. READ_PHONE_STATE and CALL_PHONE both give
     * "Phone", and any permission not listed falls to the default text.
     */
    public String getMissingPermissionMessage(String permission) {

        int message = -1;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                message = 0;
                break;
            case Manifest.permission.RECORD_AUDIO:
                message = 1;
                break;
            case Manifest.permission.CAMERA:
                message = 2;
                break;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
                message = 3;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                message = 4;
                break;
        }


        String dialogMessage;
        switch (message) {
            case 0:
                dialogMessage = "Storage";
                break;
            case 1:
                dialogMessage = "Microphone";
                break;
            case 2:
                dialogMessage = "Camera";
                break;
            case 3:
                dialogMessage = "Phone";
                break;
            case 4:
                dialogMessage = "Location";
                break;
            default:
                dialogMessage = "Unkown permission";
                break;
        }

        return dialogMessage;
    }

    public void permissionAlertDialog(String message, int code) {
        // Dismisses any fragment already held under the "dialog" tag, so only one permission
        // dialog is shown at a time.
        if (getSupportFragmentManager().findFragmentByTag("dialog") != null)
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();

        MissingPermissionsDialogFragment dialogFragment = MissingPermissionsDialogFragment.newInstance(message, code);

        dialogFragment.show(getSupportFragmentManager(), "dialog");

    }

    /**
     * Both callbacks are empty; the reaction to the user's answer happens in
     * onRequestPermissionsResult.
     */
    PermissionCallback mPermissionCallback = new PermissionCallback() {

        @Override
        public void permissionGranted() {

        }

        @Override
        public void permissionRefused() {

        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each time a dialog closes, this asks again for whatever is still missing, until the
        // settings route has been shown.
        if (!returnedFromPermissionsDialog)
            addPermissions(findMissingPermissions(requiredDangerousPermissions));
    }


    /**
     * Returns the given permissions that are not granted, in input order; the list is empty when
     * all of them are granted.
     */
    protected ArrayList<String> findMissingPermissions(String[] permissions) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String requiredDangerousPermission : permissions)
            if (!Nammu.hasPermission(this, requiredDangerousPermission))
                missingPermissions.add(requiredDangerousPermission);

        return missingPermissions;
    }

    protected void addPermissions(ArrayList<String> missingPermissions) {
        // An empty list triggers no request, so no system prompt appears when everything is
        // granted.
        if (!missingPermissions.isEmpty())
            Nammu.askForPermission(this, missingPermissions.toArray(new String[]{}), mPermissionCallback);
    }

}
