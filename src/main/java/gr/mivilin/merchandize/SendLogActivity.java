/*
 * Lets the user pack diagnostic files into a zip archive and then leave it in the working folder,
 * upload it to the server, or hand it to an e-mail app. onCreate decides which actions can be
 * clicked, based on preferences, external storage and the current SLM. The execute button checks
 * the choice, and for e-mail asks for a company name first, before ExecuteAction starts
 * PrepareLogAsyncTask. That task writes Info.txt, optionally dumps logcat and zips the selected
 * files. Its onPostExecute then starts SendLogAsyncTask, the e-mail code dialog or a confirmation
 * toast, depending on the radio button checked at that moment. Both tasks share the activity's
 * progress dialog and disable the execute button while they run.
 */
package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.HttpResponseProcessor;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.Compress;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;

public class SendLogActivity extends ThemeActivity {

    /**
     * Base database path from preferences; the database file added to the archive is this path
     * plus Utils.getFlavoredFolder() plus the SLM id plus ".sqlite".
     */
    String databaseFolder;
    /**
     * True when the save-database-on-SD-card preference is off; only then can the database
     * checkbox be clicked and the database be added to the archive.
     */
    boolean dbExists;

    /**
     * Source of the current SLM, whose id names the database file, fills the e-mail body and is
     * sent with every uploaded part.
     */
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();

    /**
     * Supplies the semicolon-separated e-mail recipients; an empty value falls back to a string
     * resource.
     */
    private final Configuration mConfiguration = Configuration.newInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_logs);

        // Initialization
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        dbExists = !sharedPrefManager.getEnableSaveDatabaseInSdCardCheckbox();
        databaseFolder = sharedPrefManager.getFullDatabasePath();

        final CheckBox databaseCheckbox = (CheckBox) findViewById(R.id.DatabaseCheckBox);
        databaseCheckbox.setClickable(dbExists);

        final CheckBox sqlCommandsCheckBox = (CheckBox) findViewById(R.id.SqlQueriesCheckBox);
        // The SQL query log starts selected; the logcat and database boxes keep their layout
        // state.
        sqlCommandsCheckBox.setChecked(true);

        final Button config_execute = (Button) findViewById(R.id.btnExecuteAction);
        config_execute.setOnClickListener(btnExecuteAction_Click);

        RadioButton actionSdCard = (RadioButton) findViewById(R.id.ActionSdCard);
        // Saving to the SD card can be clicked only when an external memory path exists.
        actionSdCard.setClickable(Utils.getExternalMemoryAbsolutePath() != null);

        // A blank SLM id (no current SLM) makes both upload and e-mail unclickable, since both
        // need the id.
        boolean isSlmIdSet = StringUtils.isNotBlank(getCurrentSlmId());

        RadioButton actionUpload = (RadioButton) findViewById(R.id.ActionUpload);
        actionUpload.setClickable(isSlmIdSet);

        RadioButton actionSendEmail = (RadioButton) findViewById(R.id.ActionSendEmail);
        actionSendEmail.setClickable(isSlmIdSet);
    }

    View.OnClickListener btnExecuteAction_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Check if an item has been selected from the radio group
            int selectedIndex = ((RadioGroup) findViewById(R.id.ActionsRadioGroup)).getCheckedRadioButtonId();
            // -1 is what RadioGroup returns when no button is checked.
            if (selectedIndex == -1) {
                final Toast toast = Toast.makeText(myActivityContext, R.string.ActionNotSelectedMessage, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // The e-mail body needs a company name. When it is empty, the company dialog is shown
            // instead, and after a name is saved that dialog calls ExecuteAction itself.
            if (selectedIndex == R.id.ActionSendEmail) {
                SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
                if (sharedPrefManager.getCompanyName().equalsIgnoreCase("")) {
                    showDialog(EDIT_COMPANY_NAME);
                    return;
                }
            }

            ExecuteAction();
        }
    };

    /**
     * Executes the selected action - Prepares the log that will be used in
     * every actions.
     */
    private void ExecuteAction() {

        // Get CheckBoxes
        final CheckBox logCatCheckBox = (CheckBox) findViewById(R.id.LogCatCheckBox);
        // These boxes are read here on the UI thread and passed as the first three task arguments,
        // in the order doInBackground casts them.
        final CheckBox sqlQueriesCheckBox = (CheckBox) findViewById(R.id.SqlQueriesCheckBox);
        final CheckBox databaseCheckBox = (CheckBox) findViewById(R.id.DatabaseCheckBox);

        // Get the folder for files that the application can use
        String exportFolder = Utils.getWorkingFolderAbsolutePath() + "/";
        // exportFolder ends in a slash because every path below appends a bare file name to it;
        // the archive path is exportFolder plus this name.
        final String sendLogFileName = "logs.zip";

        // Execute the AsyncTask for preparing the log
        new PrepareLogAsyncTask().execute(logCatCheckBox.isChecked(), sqlQueriesCheckBox.isChecked(), databaseCheckBox.isChecked(), exportFolder, sendLogFileName);
    }

    /**
     * Sends the log by e-mail. When the database is included, a dialog first
     * shows a random six digit number and expects the code
     * floor(number / 13) + 3 * slmId.
     */
    private void startEmail(final String exportFolder, final String sendLogFileName, final String currentSlmId, int isMailSent) {
        // The last argument is the flag from PrepareLogAsyncTask. A value of 0 means no database
        // file went into the archive, so the e-mail opens without the code dialog.
        if (isMailSent == 0) {
            sendEmail(exportFolder, sendLogFileName);
            return;
        }
        int num = 0;
        // Retries until the number has exactly six digits, 100001 to 999999 inclusive.
        do {
            num = (int) Math.floor(Math.random() * 1000000);
        } while (num <= 100000 || num >= 1000000);
        final int code = num;

        // A non-numeric SLM id falls back to 1 in the formula.
        int slmId = 1;
        try {
            slmId = Integer.parseInt(currentSlmId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // code / 13 is integer division, so for code 130026 and slmId 5 the answer is 10002 + 15 =
        // 10017.
        final int answerCode = (int) ((Math.floor(code / 13)) + (slmId * 3));
        Bundle arguments = new Bundle();
        // The expected answer travels with the dialog arguments so the OK handler can compare
        // without recomputing; only the random number is shown.
        arguments.putInt("RandomNumber", code);
        arguments.putInt("RandomNumberAnswer", answerCode);
        arguments.putString("WorkingFolder", exportFolder);
        arguments.putString("ZipFile", sendLogFileName);
        showDialog(SEND_MAIL_DIALOG, arguments);
    }

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int EDIT_COMPANY_NAME = 57;

    private static final int SEND_MAIL_DIALOG = 50;

    @Override
    protected Dialog onCreateDialog(int dialog_id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
        // Managed dialogs are created once per id and cached, so each handler calls removeDialog
        // to make the next showDialog build a fresh dialog from new arguments.
        switch (dialog_id) {
            case SEND_MAIL_DIALOG:
                final int randomGeneratedNumber = args.getInt("RandomNumber");
                final int randomGeneratedNumberAnswer = args.getInt("RandomNumberAnswer");
                final String exportFolder = args.getString("WorkingFolder");
                final String sendLogFileName = args.getString("ZipFile");

                final EditText editText = new EditText(myActivityContext);
                editText.setHint(R.string.LogDialogTitle);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                // The SLM id appears in the title and the random number as the message.
                builder.setTitle(getString(R.string.LogDialogMessage, getCurrentSlmId()));
                builder.setMessage(String.valueOf(randomGeneratedNumber));
                builder.setView(editText);
                builder.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int answer = -2;
                        try {
                            answer = Integer.parseInt(editText.getText().toString());
                        } catch (Exception ex) {
                            // Invalid input keeps the wrong answer value
                        }
                        // Both branches close and discard the dialog. Only a matching answer opens
                        // the e-mail chooser; otherwise a short error toast is shown and nothing
                        // is sent.
                        if (answer == randomGeneratedNumberAnswer) {
                            dialog.dismiss();
                            SendLogActivity.this.removeDialog(SEND_MAIL_DIALOG);

                            sendEmail(exportFolder, sendLogFileName);
                        } else {
                            dialog.dismiss();
                            SendLogActivity.this.removeDialog(SEND_MAIL_DIALOG);

                            final Toast toast = Toast.makeText(myActivityContext, R.string.LogDialogErrorCode, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });
                break;
            case EDIT_COMPANY_NAME:
                // Display a dialog for capturing the company name
                final EditText editCompanyText = new EditText(myActivityContext);
                editCompanyText.setHint(R.string.PreferencesCompanyNameTextViewText);
                editCompanyText.setInputType(InputType.TYPE_CLASS_TEXT);

                builder.setTitle(R.string.LogCompanyNameTitle);
                builder.setMessage(R.string.LogCompanyNameMessage);
                builder.setView(editCompanyText);
                builder.setNeutralButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // First, validate that the company name is not empty
                        final String companyName = editCompanyText.getText().toString().trim();
                        // A blank name saves nothing and does not run the action.
                        if (companyName.equalsIgnoreCase("")) {
                            return;
                        }
                        // Set new company name
                        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
                        sharedPrefManager.setCompanyName(editCompanyText.getText().toString().trim());
                        dialog.dismiss();
                        SendLogActivity.this.removeDialog(EDIT_COMPANY_NAME);

                        // Continues the action the execute button deferred; ExecuteAction itself
                        // does not check the company name again.
                        ExecuteAction();
                    }
                });
                break;
            default:
                // Ids not handled here go to the single-argument form, without the arguments
                // Bundle.
                return super.onCreateDialog(dialog_id);
        }

        return builder.create();
    }

    /**
     * Builds an ACTION_SEND intent for the zip and always opens a chooser; when the archive is
     * missing, no attachment is added.
     */
    private void sendEmail(final String exportFolder, final String sendLogFileName) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");

        String recipients = mConfiguration.getLogEmailReceivers();
        // Two entries separated by a semicolon give two recipients; the parts are not trimmed.
        String[] emails = recipients.equalsIgnoreCase("") ? new String[]{myActivityContext.getString(R.string.EmailReceiver)} : recipients.split(";");
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android - Application Logs");
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        // The body template receives company name, sync company id, sync user name, SLM id and
        // server URL, in that order.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.EmailBody, sharedPrefManager.getCompanyName(), sharedPrefManager.getSyncCompanyID(), sharedPrefManager.getSyncUsername(), getCurrentSlmId(), sharedPrefManager.getURL()));
        File file = new File(exportFolder + sendLogFileName);
        if (file.exists()) {
            // With external memory, the file Uri points straight at the archive; otherwise a
            // content Uri under the "provider" authority names it by file name only.
            if (Utils.getExternalMemoryAbsolutePath() != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://provider/" + sendLogFileName));
            }
        }

        myActivityContext.startActivity(Intent.createChooser(intent, myActivityContext.getString(R.string.EmailChooserCaption)));
    }

    /**
     * Overwrites the file with the application and device report, then appends a Comments section
     * only when the trimmed comment box is non-empty. IO errors are printed and swallowed, so the
     * caller still lists the path for the archive.
     */
    private void writeInfoFile(String fileName) {
        try {
            String comments = ((EditText) findViewById(R.id.LogCommentsEditText)).getText().toString().trim();
            FileOutputStream infoFile = new FileOutputStream((new File(fileName)), false);
            infoFile.write(getApplicationAndDeviceInfo(myActivityContext).getBytes());
            if (comments.length() != 0) {
                infoFile.write("\nComments :\n".getBytes());
                infoFile.write("==========================\n".getBytes());
                infoFile.write(comments.getBytes());
            }
            infoFile.flush();
            infoFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the archive in parts of at most 1 MB, one tblLog row per part, and stops at the
     * first part that fails. It returns that failure or, when every part succeeds, the last part's
     * response. It runs off the UI thread, which is why progress messages go through
     * runOnUiThread.
     */
    private IResult sendLogUsingWebService(String slmid, String errorMessage, File file) {
        HttpResponseResult httpResponseResult = new HttpResponseResult();

        // An empty list means the split failed; a file no larger than 1 MB comes back as a single
        // entry with its own path.
        final ArrayList<String> filesList = splitFile(file);
        if (filesList.isEmpty()) {
            httpResponseResult.setErrorOccured(true);
            httpResponseResult.setErrorMessage("File Spliting Error");
            return httpResponseResult;
        }
        final String[] filesListArray = filesList.toArray(new String[filesList.size()]);

        final DateFormatter dateFormatter = new DateFormatter();
        String createdData = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();

        String logType = "'AndroidLog'";
        // These are values for the first five columns listed below: date, object type 2000, the
        // SLM id unquoted, the log type and the quoted message. Each part's name is appended as
        // LogObjectName.
        String fields = "'" + createdData + "', 2000, " + slmid + ", " + logType + ", '" + SqlUtilities.takeCareOfQuote(errorMessage) + "'";

        for (String spliFileName : filesListArray) {

            final File splitFile;

            String base64EncodedData;
            try {
                splitFile = new File(spliFileName);
                myActivityContext.runOnUiThread(
                        new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,
                                myActivityContext.getString(R.string.SendBinary) + ": " + splitFile.getName()));

                FileInputStream is = new FileInputStream(splitFile);
                // The whole part is read into memory, which the 1 MB split bounds; an
                // OutOfMemoryError is still caught and reported.
                byte[] fileByteArray = new byte[(int) splitFile.length()];
                is.read(fileByteArray, 0, (int) splitFile.length());
                is.close();
                base64EncodedData = Base64.encodeToString(fileByteArray, Base64.DEFAULT);
            } catch (OutOfMemoryError e) {
                httpResponseResult.setErrorOccured(true);
                httpResponseResult.setErrorMessage(e.getMessage());
                return httpResponseResult;
            } catch (Exception e) {
                httpResponseResult.setErrorOccured(true);
                httpResponseResult.setErrorMessage(e.getMessage());
                return httpResponseResult;
            }
            JSONArray arrayObject = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            try {

                jsonObject.put("table", "tblLog");
                jsonObject.put("columns", "LogDate, LogObjectType, slmid, LogChangeType, LogChangeData, LogObjectName");
                // The base64 text sent as binaryData fills the LogData column.
                jsonObject.put("binaryColumns", "LogData");

                jsonObject.put("data", fields + ", '" + splitFile.getName() + "'");
                jsonObject.put("binaryData", base64EncodedData);
                arrayObject.put(jsonObject);
                // The result object is replaced by the server's response, so later error flags are
                // set on that response.
                httpResponseResult = DatabaseFunctions.callSendBlobData(SharedPreferencesManager.getInstance(), myActivityContext, arrayObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
                httpResponseResult.setErrorMessage(e.getMessage());
                httpResponseResult.setErrorOccured(true);
                return httpResponseResult;
            }

            // A transport error or any status other than 200 ends the upload and returns that
            // response as is.
            if (httpResponseResult.getErrorOccured() || httpResponseResult.getHttpStatusCode() != HttpURLConnection.HTTP_OK)
                return httpResponseResult;

            Context context = getApplicationContext();
            CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(context);
            HttpResponseProcessor httpResponseProcessor = new HttpResponseProcessor(coreDatabaseProperties);
            // The response body is converted into a JSON array whose first object must carry
            // Success true.
            ConversionResult conversionResult = (ConversionResult) httpResponseProcessor.processHttpResponseResultReturnResult(myActivityContext, activitysProgressDialog, httpResponseResult);
            if (conversionResult.getErrorOccured())
                return conversionResult;
            JSONObject jObject = new JSONObject();
            JSONArray returnedJsonArray = (JSONArray) conversionResult.getResult();
            if (returnedJsonArray == null || returnedJsonArray.length() == 0) {
                httpResponseResult.setErrorOccured(true);
                httpResponseResult.setErrorMessage("JSON Array is empty");
                return httpResponseResult;
            }
            try {
                jObject = returnedJsonArray.getJSONObject(0);
                if (jObject.isNull("Success")) {
                    httpResponseResult.setErrorOccured(true);
                    httpResponseResult.setErrorMessage("SUCCESS NULL");
                    return httpResponseResult;
                }
                // When Success is false, Description is reported if present, otherwise "UNKNOWN
                // ERROR".
                if (!jObject.getBoolean("Success")) {
                    String errorDescription = "UNKNOWN ERROR";
                    if (!jObject.isNull("Description")) {
                        errorDescription = jObject.getString("Description");
                    }
                    httpResponseResult.setErrorOccured(true);
                    httpResponseResult.setErrorMessage(errorDescription);
                    return httpResponseResult;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                httpResponseResult.setErrorOccured(true);
                httpResponseResult.setErrorMessage(e.getMessage());
                return httpResponseResult;
            }
        }

        return httpResponseResult;
    }

    /**
     * Returns "" rather than null when no SLM is selected; callers treat a blank id as no SLM.
     */
    private String getCurrentSlmId() {

        Slm currentSlm = mSessionParams.getCurrentSlm();
        if (currentSlm == null) {
            return "";
        }
        return currentSlm.getSlmid();
    }

    /**
     * Splits f into sibling files with a three-digit suffix; a 2,621,440-byte file gives .001 and
     * .002 of 1,048,576 bytes each and .003 of 524,288. A file of at most 1 MB, measured by
     * available(), is not copied and its own path is returned. Any read or write failure returns
     * an empty list, discarding parts already listed.
     */
    private ArrayList<String> splitFile(File f) {

        String baseFileName = f.getAbsolutePath();
        ArrayList<String> chunksList = new ArrayList<String>();

        int maxChunkSize = 1024 * 1024; // Max 1MB
        int partCounter = 1;
        try {
            FileInputStream fileInputStream = new FileInputStream(f);
            int available = fileInputStream.available();
            if (maxChunkSize >= available) {
                fileInputStream.close();
                chunksList.add(baseFileName);
                return chunksList;
            }

            int bufferSize = Math.min(available, maxChunkSize);
            byte[] bytesArray = new byte[bufferSize];
            int bytesToWriteNumber = fileInputStream.read(bytesArray, 0, bufferSize); // read from file
            // Reading ends when available() reaches 0, since a zero-length read returns 0.
            while (bytesToWriteNumber > 0) {
                // logs.zip gives logs.zip.001, logs.zip.002 and so on.
                String filePartName = baseFileName + String.format(".%03d", partCounter++);
                boolean sfdstatus = storeByteArrayToFile(bytesArray, bytesToWriteNumber, filePartName);
                if (sfdstatus) {
                    chunksList.add(filePartName);
                } else {
                    fileInputStream.close();
                    return new ArrayList<String>();
                }
                int availableToRead = fileInputStream.available();
                bufferSize = Math.min(availableToRead, maxChunkSize);
                bytesToWriteNumber = fileInputStream.read(bytesArray, 0, bufferSize);
            }
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }
        return chunksList;
    }

    /**
     * Writes only the first bytesToWriteNumber bytes, so a shorter final chunk carries no
     * leftovers from the reused buffer. Returns false on any IOException.
     */
    private boolean storeByteArrayToFile(byte[] bytesArray, int bytesToWriteNumber, String fileName) {
        try {
            FileOutputStream chunkOutputStream = new FileOutputStream(fileName);
            chunkOutputStream.write(bytesArray, 0, bytesToWriteNumber);
            chunkOutputStream.flush();
            chunkOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the plain-text report used both for Info.txt and for the uploaded message; fields
     * that cannot be read stay "-".
     */
    private String getApplicationAndDeviceInfo(Context context) {

        // Application Information
        String packageName = "-";
        String versionName = "-";
        PackageManager packageManager = context.getPackageManager();

        String packagesInfo = "-";
        try {
            PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The package list comes from Utils, using this app's shared user id.
            packagesInfo = Utils.getAllPackagesInfo(packageManager, pi.sharedUserId);

            versionName = pi.versionName;
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Device Information
        String deviceId = "-";
        String simSerialNumber = "-";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, the device id and SIM serial stay "-".
        if (tm != null) {
            deviceId = tm.getDeviceId();
            simSerialNumber = tm.getSimSerialNumber();
        }

        // Prepare the info message
        String returnMessage = "Application Informations :\n" + "==========================\n" + "Package : " + packageName + "\n" + "Version : " + versionName + "\n\n";
        returnMessage += "Packages Information :\n" + "==========================\n" + packagesInfo + "\n\n";
        returnMessage += "Device Informations :\n" + "==========================\n" + "Android Version : " + Build.VERSION.RELEASE + "\n";
        returnMessage += "Phone Model : " + Build.MODEL + "\n";
        returnMessage += "Board : " + Build.BOARD + "\n";
        returnMessage += "Brand : " + Build.BRAND + "\n";
        returnMessage += "Device : " + Build.DEVICE + "\n";
        returnMessage += "Display : " + Build.DISPLAY + "\n";
        returnMessage += "Finger Print : " + Build.FINGERPRINT + "\n";
        returnMessage += "Host : " + Build.HOST + "\n";
        returnMessage += "ID : " + Build.ID + "\n";
        returnMessage += "Model : " + Build.MODEL + "\n";
        returnMessage += "Product : " + Build.PRODUCT + "\n";
        returnMessage += "DeviceId : " + deviceId + "\n";
        returnMessage += "SimSerialNumber : " + simSerialNumber + "\n";

        return returnMessage;
    }

    /**
     * onPreExecute disables the button and shows the progress dialog; doInBackground writes and
     * zips the files; onPostExecute restores the UI and performs the chosen action.
     */
    private class PrepareLogAsyncTask extends AsyncTask<Object, Void, String[]> {
        @Override
        protected void onPreExecute() {
            // Disable the execute button
            final Button config_execute = (Button) findViewById(R.id.btnExecuteAction);
            config_execute.setEnabled(false);

            // Show the progress dialog
            if (!myActivityContext.isFinishing()) {
                // No dialog is shown while the activity is finishing.
                activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.ExecuteActionCaption), false, false);
            }
        }

        @Override
        protected String[] doInBackground(Object... params) {

            // Retrieve parameters
            final boolean logCatCheckBox = (Boolean) params[0];
            final boolean sqlQueriesCheckBox = (Boolean) params[1];
            final boolean databaseCheckBox = (Boolean) params[2];
            final String exportFolder = params[3].toString();
            final String sendLogFileName = params[4].toString();

            // Create an ArrayList with the applicationLogFilesPathList
            ArrayList<String> applicationLogFilesPathList = new ArrayList<String>();

            // Add the Application Log File to the ArrayList
            applicationLogFilesPathList.add(exportFolder + "ErrorLog.stacktrace.txt");

            // Add the Info File to the ArrayList
            writeInfoFile(exportFolder + "Info.txt");
            // The error log and Info.txt are always listed; the other files depend on the
            // checkboxes.
            applicationLogFilesPathList.add(exportFolder + "Info.txt");

            // If the log checkbox has been set, then save the log to a file and
            // add the file to the ArrayList
            if (logCatCheckBox) {
                File f = null;

                String fullPathLog = exportFolder + "logcat.txt";
                f = new File(fullPathLog);

                // Removes a dump left by an earlier run before writing a new one.
                if (f.exists()) {
                    f.delete();
                }

                try {
                    // logcat -d -f dumps the device log into the file in a separate process and exits.
                    Process logcatProcess = Runtime.getRuntime().exec("logcat -d -f " + fullPathLog);
                    // Waits for the dump to finish before listing the file; on IOException or
                    // interruption the file is left out.
                    logcatProcess.waitFor();
                    applicationLogFilesPathList.add(fullPathLog);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // If the SQL Queries checkbox has been set, then add the SQL Queries
            // file to the ArrayList
            if (sqlQueriesCheckBox) {
                applicationLogFilesPathList.add(exportFolder + "DatabaseQuerries.txt");
            }

            // Get the Database based on the curent SLM
            String dbCopied = "0";
            String slmId;
            // The database is added only when the preference allows it, its box is checked and an
            // SLM is current. Only then does dbCopied become "1", which later decides whether the
            // e-mail code dialog appears.
            if (dbExists) {
                if (databaseCheckBox) {
                    // Add the Database to the ArrayList
                    if (StringUtils.isNotBlank(slmId = getCurrentSlmId())) {
                        applicationLogFilesPathList.add(databaseFolder + Utils.getFlavoredFolder() + slmId + ".sqlite");
                        dbCopied = "1";
                    }
                }
            }

            // Convert the ArrayList to an array of Strings
            String[] completePathFileList = new String[applicationLogFilesPathList.size()];
            completePathFileList = applicationLogFilesPathList.toArray(completePathFileList);

            // Compress the files into the zip archive
            Compress comp = new Compress(completePathFileList, exportFolder + sendLogFileName);
            comp.zip();

            // onPostExecute reads this result back by index, so the order must stay the same.
            return new String[]{exportFolder, sendLogFileName, dbCopied};
        }

        @Override
        protected void onPostExecute(String[] result) {

            // Dismiss the progress dialog
            try {
                // Failures here are only printed, so the button is still re-enabled.
                dismissActivitysProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Enable the execute button
            final Button config_execute = (Button) findViewById(R.id.btnExecuteAction);
            config_execute.setEnabled(true);

            // Excract the result
            String exportFolder = result[0];
            String sendLogFileName = result[1];
            int isMailSent = Integer.parseInt(result[2]);

            // Check what action the user selected from RadioGroup
            final RadioGroup actionsRadioGroup = (RadioGroup) findViewById(R.id.ActionsRadioGroup);
            int selectedIndex = actionsRadioGroup.getCheckedRadioButtonId();
            // The radio button is read when zipping finishes, so a change made during the task
            // decides the action.
            switch (selectedIndex) {
                case R.id.ActionUpload:

                    String sendLogFilePath = exportFolder + sendLogFileName;
                    final File f = new File(sendLogFilePath);
                    // Upload is skipped without a message when the archive was not created.
                    if (f.exists()) {
                        String comments = ((EditText) findViewById(R.id.LogCommentsEditText)).getText().toString().trim();
                        // The same text as Info.txt, sent as the LogChangeData value of every
                        // uploaded part.
                        String errorMessage = getApplicationAndDeviceInfo(myActivityContext) + (comments.length() == 0 ? "" : "\nComments :\n" + "==========================\n" + comments);

                        new SendLogAsyncTask().execute(getCurrentSlmId(), errorMessage, f);

                    }
                    break;

                case R.id.ActionSendEmail:

                    startEmail(exportFolder, sendLogFileName, getCurrentSlmId(), isMailSent);

                    break;

                // The archive is already in the working folder, so only a confirmation is shown.
                case R.id.ActionSdCard:

                    // Show The Following Message
                    runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.ActionExecutedMessage), Toast.LENGTH_LONG));

                    break;
            }
        }
    }

    /**
     * Uploads the archive off the UI thread; the params are the SLM id, the message text and the
     * archive File, in that order.
     */
    private class SendLogAsyncTask extends AsyncTask<Object, Void, IResult> {
        @Override
        protected void onPreExecute() {
            final Button exec = ((Button) findViewById(R.id.btnExecuteAction));
            exec.setEnabled(false);

            if (!myActivityContext.isFinishing()) {
                activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.LogStartUploadMessage), false, false);
            }
        }

        @Override
        protected IResult doInBackground(Object... params) {

            // Parameters...
            final String slmid = params[0].toString();
            final String errorMessage = params[1].toString();
            final File file = (File) params[2];

            return sendLogUsingWebService(slmid, errorMessage, file);
        }

        @Override
        protected void onPostExecute(IResult resultHttpResponseResult) {
            try {
                dismissActivitysProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            final Button exec = ((Button) findViewById(R.id.btnExecuteAction));
            exec.setEnabled(true);

            // Errors from splitting, reading, HTTP or the server's Success flag are all shown as a
            // message; success shows a short toast.
            if (resultHttpResponseResult.getErrorOccured()) {
                showInformativeMessage(resultHttpResponseResult.getErrorMessage());
            } else {
                // Show The Following Message
                runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.LogEndUploadMessage), Toast.LENGTH_SHORT));
            }
        }
    }
}
