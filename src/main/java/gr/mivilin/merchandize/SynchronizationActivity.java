package gr.mivilin.merchandize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.core.MediaProcessByID;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.customerlist.listxml.IReparseXmlsProcess;
import gr.mivilin.customerlist.listxml.ReparseXmlsProcess;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.extras.ConnectionInfo;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.DoubleTapProtector;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.Utils;
import gr.mivilin.managers.IntentManager;
import gr.mivilin.merchandize.synccheck.Check;
import gr.mivilin.merchandize.synccheck.CheckBeforeSync;
import gr.mivilin.merchandize.synccheck.CheckEngine;
import gr.mivilin.merchandize.synccheck.CheckResult;
import gr.mivilin.merchandizeClasses.ConfigurationObject;
import gr.mivilin.merchandizeClasses.DownloadManagerMethods;
import gr.mivilin.merchandizeClasses.EndVisitInfo;
import gr.mivilin.merchandizeClasses.EnqueuedFile;
import gr.mivilin.merchandizeClasses.ReplicationObjectData;
import gr.mivilin.merchandizeClasses.ReplicationObjectResult;
import gr.mivilin.merchandizeClasses.RequestCodes;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.ReplicationJSONArrayParser;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.sync.FileUtils;
import gr.mivilin.usecase.sync.media.DownloadFilesCacheInPreferences;
import gr.mivilin.usecase.sync.media.GoogleDownloadManager;
import gr.mivilin.usecase.sync.media.IDownloadFilesCache;
import gr.mivilin.usecase.sync.media.IDownloadManager;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UnknownFormatConversionException;
import org.json.JSONException;

/**
 * Main form of the sync for this application
 */
@SuppressWarnings("deprecation")
public class SynchronizationActivity extends ThemeActivity {
    /**
     * Both are taken from SystemClock.uptimeMillis: startTime at the start of
     * SyncBackgroundTask.doInBackground and endTime in its onPostExecute. The TIMER dialog shows
     * their difference in whole seconds.
     */
    private long startTime, endTime;
    /**
     * Set once startAutoSyncIfIsPossible has clicked the start button. Later runs of
     * CalculateBinaryDataToSendAsyncTask, for example after the sync error screen returns, then do
     * not start a second automatic sync.
     */
    private boolean mAutoSyncAlreadyExecuted;

    /**
     * Dialog ids built by onCreateDialog. Id 2, used for sync errors, is not handled here and
     * falls through to the base class.
     */
    private final int TIMER = 10;
    private final int ALERT = 11;

    /**
     * Length of weights; there are eleven cumulative progress checkpoints, indexed 0 to 10.
     */
    private int SYNC_PHASES = 11;
	/**
	 * Maximum value of the progress dialogs of the synchronization tasks.
	 */
    private int MAX = 100;
    /**
     * Cumulative fraction of MAX reached after each phase, filled by initWeightsArray before each
     * sync. The task publishes round(MAX * weights[i]), so with weights[2] = 0.35 and MAX 100 the
     * bar jumps to 35.
     */
    private double[] weights = new double[SYNC_PHASES];

    /**
     * Becomes true only in SyncBackgroundTask.onPostExecute on a successful run. onBackPressed
     * turns it into RESULT_OK, otherwise RESULT_CANCELED.
     */
    private boolean syncSuccessfullyCompleted = false;
    /**
     * Read from the "fromEndVisit" intent extra. It is one of the conditions for autosync, and it
     * makes the back key reopen the customer list.
     */
    private boolean mStartedFromEndVisit;
    /**
     * Recreated empty in SyncBackgroundTask.onPreExecute. Binary-upload failures for single rows
     * are appended here instead of failing the sync. Their rowIDs are excluded from retries, and
     * the list is passed to SyncErrorDialogActivity. It stays null until the first sync starts.
     */
    private ArrayList<SyncErrorObject> sync_errors = null; //lista me errors apo to sync

	//Init state read from the local database of the slm; -1 if the check failed.
    private int init_completed = 1;

    /**
     * Id of a dialog to show again in onResume; -1 means none. It is saved with the instance
     * state, so the sync error dialog (id 2) comes back after the activity is recreated.
     */
    private int dialogCode = -1;
    /**
     * SLM id kept across recreation; CheckForInitTask uses it when the session has no current SLM.
     */
    private String savedSlmid = "";
    /**
     * Copy of the configuration's always-check-big-files flag, saved with the instance state and
     * used in onCreate only when mConfiguration is null.
     */
    private boolean savedAlwaysCheckBigFiles;

    /**
     * Enqueues and queries system downloads for getLargeMediaFilesNew, and removes them in
     * cancelAll and before-sync reconciliation.
     */
    private IDownloadManager mDownloadManager = new GoogleDownloadManager();
    /**
     * Maps pending download ids to media ids and target paths. It is filled when files are
     * enqueued and emptied after UpdateDownloadFilesPreferenceListBeforeSync has reconciled
     * tblMedia at the start of the next sync.
     */
    private IDownloadFilesCache mDownloadFilesCache = new DownloadFilesCacheInPreferences();

	/**
	 * The session parameters, holding the current active SLM.
	 */
    private final ISessionParams mSessionParams;
    /**
     * Source of the upload batch size, the media chunk size in KB, autosync and download-manager
     * flags, and the logo media id. GetConfigurationAsyncTask clears and reloads it after a sync.
     */
    private final Configuration mConfiguration;

    DoubleTapProtector mDoubleTapProtector = new DoubleTapProtector();

    /**
     * init_completed of 2 means an earlier init-type replication (3, 4 or 5) failed, so
     * replication type 5 is forced. Any other value passes -1, which keeps the type prepareForSync
     * derives from the database.
     */
    private View.OnClickListener StartSyncBtn_Click = new View.OnClickListener() {
        public void onClick(View v) {
            if (mDoubleTapProtector.doubleTapDetected()) {
                return;
            }
            if (init_completed == 2) {
                prepareForSync(false, 5, null);
            } else {
                prepareForSync(false, -1, null);
            }
        }
    };

    /**
     * removeDialog drops the cached TIMER dialog, so the next showDialog(TIMER) rebuilds it with
     * the new elapsed time. The configuration reload that follows ends in initLogo and then the
     * sync error screen.
     */
    private DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            removeDialog(TIMER);
            new GetConfigurationAsyncTask().execute();
        }
    };

    /**
     * Removing the dialog lets the ALERT warning be rebuilt the next time prepareForSync finds the
     * old two-column srDBVersions layout.
     */
    private DialogInterface.OnClickListener btnAlertOK_Click = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            removeDialog(ALERT);
        }
    };

    // Marks local media files as already downloaded
    private MenuItem.OnMenuItemClickListener updateTblMedia_Click = new MenuItem.OnMenuItemClickListener() {
        // Only rows with Downloaded = 0 and IsLocalFile = 1 change. If the update fails the menu
        // handler returns false and the Media folder's last-download marker is left alone;
        // otherwise the marker is refreshed.
        public boolean onMenuItemClick(MenuItem item) {
            final Slm currentSlm = mSessionParams.getCurrentSlm();
            LocalDbManager dbHelper = new LocalDbManager(myActivityContext, currentSlm.getSlmid());
            dbHelper.openDBWritable();
            ContentValues values = new ContentValues();
            values.put("Downloaded", 1);
            DbResult result = dbHelper.makeUpdate("tblMedia", values, "Downloaded = 0 And IsLocalFile = 1", null);
            dbHelper.closeDB();
            if (result.getErrorOccured()) {
                return false;
            }
            DownloadManagerMethods.updateLastDownloadDate(Utils.getWorkingFolderAbsolutePath() + "/Media");
            return true;
        }
    };

    /**
     * Opens the query analyzer screen; the menu item exists only while a current SLM is set.
     */
    private MenuItem.OnMenuItemClickListener query_analyzer_Click = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            Intent intent = new Intent(myActivityContext, QueryAnalyzerActivity.class);
            startActivity(intent);
            return true;
        }
    };

    /**
     * Offers two logs. Choice 0 opens ErrorLogActivity with databaseQueries false, and choice 1
     * opens it with true.
     */
    private MenuItem.OnMenuItemClickListener error_log_Click = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            CharSequence[] items = {myActivityContext.getString(R.string.LogChoiceDialogErrorLogItem),
                    myActivityContext.getString(R.string.LogChoiceDialogDataBaseQueriesItem)};
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
            builder.setTitle(R.string.LogChoiceDialogTitle);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent intent = new Intent(myActivityContext, ErrorLogActivity.class);
                        intent.putExtra("databaseQueries", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(myActivityContext, ErrorLogActivity.class);
                        intent.putExtra("databaseQueries", true);
                        startActivity(intent);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            alert.setCancelable(true);
            return true;
        }
    };

    /**
     * Started for result with PREFS_MENU, so onActivityResult can show a toast when the
     * preferences screen returns RESULT_OK.
     */
    private MenuItem.OnMenuItemClickListener Setting_Click = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            startActivityForResult(new Intent(myActivityContext, ApplicationPreferencesActivity.class), RequestCodes.PREFS_MENU);
            return true;
        }
    };

    /**
     * The session parameters and configuration are fetched at construction time, before onCreate,
     * because field initializers and listeners read them as soon as the screen is built.
     */
    public SynchronizationActivity() {
        super();
        mSessionParams = SessionParamsProvider.provide();
        mConfiguration = Configuration.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_screen);
        this.setTitle(this.getResources().getString(R.string.MainMenuSynchronizeBtnText));

        // A restored instance keeps its pending dialog id and saved values. A fresh start takes
        // them from the current SLM and the configuration, so a current SLM is required here.
        if (savedInstanceState != null) {
            dialogCode = savedInstanceState.getInt("dialogCode");
            savedSlmid = savedInstanceState.getString("savedSlmid", "");
            savedAlwaysCheckBigFiles = savedInstanceState.getBoolean("savedAlwaysCheckBigFiles", false);

        } else {
            savedSlmid = mSessionParams.getCurrentSlm().getSlmid();
            savedAlwaysCheckBigFiles = mConfiguration.isAlwaysCheckBigFiles();
        }

        final Button StartSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
        StartSyncBtn.setOnClickListener(StartSyncBtn_Click);
        // init_completed defaults to 1. In that case CheckForInitTask re-reads the real value from
        // srDBVersions. Any other value disables the upload-only option until a successful sync
        // re-enables it in SyncBackgroundTask.onPostExecute.
        init_completed = getIntent().getIntExtra("init_completed", 1);

        if (init_completed == 1) {
            new CheckForInitTask().execute();
        } else {
            CheckBox uploadOnlyCheckBox = (CheckBox) findViewById(R.id.UploadOnlyCheckBox);
            uploadOnlyCheckBox.setEnabled(false);

            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.UploadOnlyRelativelayout);
            relativeLayout.setEnabled(false);
            relativeLayout.setClickable(false);
        }

        final CheckBox sendBlobDataCheckBox = (CheckBox) findViewById(R.id.SendBlobDataCheckBox);
        final CheckBox syncLargeFilesCheckBox = (CheckBox) findViewById(R.id.SyncLargeFilesCheckBox);
        final CheckBox uploadOnlyCheckBox = (CheckBox) findViewById(R.id.UploadOnlyCheckBox);
        boolean alwaysCheckBigFiles = mConfiguration != null ?
                mConfiguration.isAlwaysCheckBigFiles() :
                savedAlwaysCheckBigFiles;
        // Both binary options start checked on a WIFI connection or when the configuration always
        // checks big files; otherwise both start unchecked. For example, mobile data with the flag
        // off leaves blob sending and large-file download off.
        if (!ConnectionInfo.getConnectionType(myActivityContext).equalsIgnoreCase("WIFI") && !alwaysCheckBigFiles) {
            syncLargeFilesCheckBox.setChecked(false);
            sendBlobDataCheckBox.setChecked(false);
        } else {
            syncLargeFilesCheckBox.setChecked(true);
            sendBlobDataCheckBox.setChecked(true);
        }


        RelativeLayout relativeLayout_SendBlobData = (RelativeLayout) findViewById(R.id.SendBlobDataRelativelayout);
        // Tapping the whole row flips the checkbox, so the row acts as a larger touch target.
        relativeLayout_SendBlobData.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                if (sendBlobDataCheckBox.isChecked()) {                    
                    sendBlobDataCheckBox.setChecked(false);
                } else {
                    sendBlobDataCheckBox.setChecked(true);
                }
            }
        });


        RelativeLayout relativeLayout_SyncLargeFiles = (RelativeLayout) findViewById(R.id.SyncLargeFilesRelativeLayout);
        // Turning large-file download on clears upload only; the listener below does the reverse.
        // The two options are never both checked through these rows.
        relativeLayout_SyncLargeFiles.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                if (syncLargeFilesCheckBox.isChecked()) {                    
                    syncLargeFilesCheckBox.setChecked(false);
                } else {                    
                    syncLargeFilesCheckBox.setChecked(true);
                    uploadOnlyCheckBox.setChecked(false);
                }
            }
        });

        // Upload only always starts unchecked, whatever was chosen before.
        uploadOnlyCheckBox.setChecked(false);
        RelativeLayout relativeLayout_UploadOnly = (RelativeLayout) findViewById(R.id.UploadOnlyRelativelayout);
        relativeLayout_UploadOnly.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                if (uploadOnlyCheckBox.isChecked()) {                    
                    uploadOnlyCheckBox.setChecked(false);
                } else {                    
                    uploadOnlyCheckBox.setChecked(true);
                    syncLargeFilesCheckBox.setChecked(false);
                }
            }
        });

        mStartedFromEndVisit = getIntent().getBooleanExtra("fromEndVisit", false);

        // The computed size is shown on screen, and on success its onPostExecute may start
        // autosync when the activity came from an end visit.
        new CalculateBinaryDataToSendAsyncTask().execute();


    }

    /**
     * Fills the eleven cumulative checkpoints. An init of 0, a first full download, gives almost
     * nothing to the send phases, which are skipped, and spreads most of the bar over downloads:
     * data moves 0.14 to 0.50 and upload tables 0.75 to 0.99. Any other value gives the send phase
     * 0.10 and the upload tables 0.10 to 0.35. The last slot is 1.00 in both cases, reached after
     * EndReplication.
     */
    private void initWeightsArray(int init_completed) {
        if (init_completed == 0) {
            weights[0] = 0.01;
            weights[1] = 0.01;
            weights[2] = 0.01;
            weights[3] = 0.08;
            weights[4] = 0.14;
            weights[5] = 0.50;
            weights[6] = 0.60;
            weights[7] = 0.70;
            weights[8] = 0.75;
            weights[9] = 0.99;
            weights[10] = 1.00;
        } else {
            weights[0] = 0.010;
            weights[1] = 0.100;
            weights[2] = 0.350;
            weights[3] = 0.430;
            weights[4] = 0.490;
            weights[5] = 0.740;
            weights[6] = 0.840;
            weights[7] = 0.940;
            weights[8] = 0.990;
            weights[9] = 0.99;
            weights[10] = 1.00;
        }
    }


    /**
     * Runs on the UI thread and stops early, without starting a sync, when any check fails.
     * replType -1 keeps the type read from the database. restoredDatabase is the backup file to
     * offer for restore if this sync fails. isAutosync becomes SyncBackgroundTask's initAfterThat,
     * which after success backs up and deletes the database and syncs again.
     */
    private void prepareForSync(boolean isAutosync, int replType, File restoredDatabase) {

        // Run checks to make sure everything is okay for sync
        CheckResult checkResult = new CheckResult();
        CheckEngine checkEngine = new CheckEngine();        
        // The checks come from a configuration string. null means none are configured. The first
        // failing check shows a fatal message and aborts before any database or network work.
        CheckBeforeSync checkBeforeSync = checkEngine.deserialize(Configuration.newInstance().getChecksBeforeSync(), CheckBeforeSync.class);

        if (checkBeforeSync != null) {
            for (Check check : checkBeforeSync.getChecks()
                    ) {
                checkResult = checkEngine.executeCheck(check);
                if (checkResult.getErrorOccured()) {
                    ErrorManager.getInstance().showFatalMessage(checkResult.getErrorMessage());
                    return; // stop further execution
                }
            }
        }


        // No active network shows the connection dialog. The start button has not been made
        // unclickable yet, so it stays usable.
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            showNoConnectionDialog(myActivityContext);
            return;
        }

        // These toasts are informational only; the sync continues in both states and also when
        // neither applies.
        if (networkInfo.isConnected()) { //if the network is available
            Toast.makeText(myActivityContext, R.string.NetworkConnected, Toast.LENGTH_LONG).show();
        } else if (networkInfo.isConnectedOrConnecting()) {
            Toast.makeText(myActivityContext, R.string.NetworkConnecting, Toast.LENGTH_LONG).show();
        }

        // The button stays unclickable for the whole sync; onPostExecute or one of the follow-up
        // dialogs makes it clickable again.
        final Button BtnSyncStart = (Button) findViewById(R.id.SyncStartSyncBtn);
        BtnSyncStart.setClickable(false);

        final Slm currentSlm = mSessionParams.getCurrentSlm();
        //create the dbHelper
        LocalDbManager dbHelper = new LocalDbManager(myActivityContext, currentSlm.getSlmid());
        dbHelper.openDBWritable();
        // Each check records its own error in generalResult and shows dialog 2; here the database
        // only needs closing.
        if (!checkIfSrVersionsExistsAndCreateIt(dbHelper)) {
            dbHelper.closeDB();
            return;
        }
        if (!checkIfSrPdaRangeExistsAndCreateIt(dbHelper)) {
            dbHelper.closeDB();
            return;
        }

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        // The ten values go to the SynchronizationObject constructor by position, in this order:
        // company id, username, password, SLM id, connection type, device id, SIM serial, the
        // literal "Android", the OS release and the installed-packages info.
        SynchronizationObject sync_obj = setSynchronizationProperties(
                prefs.getSyncCompanyID(),
                prefs.getSyncUsername(),
                prefs.getSyncPassword(),
                currentSlm.getSlmid(),
                ConnectionInfo.getConnectionType(myActivityContext),
                Utils.getDeviceId(myActivityContext),
                Utils.getSimSerialNumber(myActivityContext),
                "Android",
                android.os.Build.VERSION.RELEASE,
                Utils.getAllPackagesInfo(myActivityContext));

        // Length 2 when srDBVersions has four columns or fewer, otherwise 5. The order is
        // DBVersion, SchemaVersion, UploadDBVersion, BlobDBVersion, InitCompleted, and -1 marks a
        // read failure. A freshly created table has no rows, so every slot stays 0; that leads
        // below to InitCompleted 0 and replication type 4.
        long[] dbSchemaVersion = getDBVersionAndSchemaVersion(dbHelper);

        boolean gettingDBVersionAndSchemaVersionError = false;
        if (dbSchemaVersion.length == 2) {
            if (dbSchemaVersion[0] == -1 || dbSchemaVersion[1] == -1)
                gettingDBVersionAndSchemaVersionError = true;
        } else {
            if (dbSchemaVersion[0] == -1 || dbSchemaVersion[1] == -1 || dbSchemaVersion[2] == -1 || dbSchemaVersion[3] == -1 || dbSchemaVersion[4] == -1)
                gettingDBVersionAndSchemaVersionError = true;
        }
        // generalResult is written under locker before dialog 2 is requested. That id is not built
        // in this class's onCreateDialog, so the base class's handling of it is what gets shown.
        if (gettingDBVersionAndSchemaVersionError) {
            synchronized (locker) {
                generalResult.setErrorOccured(true);
                generalResult.setErrorMessage(myActivityContext.getString(R.string.ErrorGettingSchemaAndDBVersion));
            }
            showDialog(2);
            dbHelper.closeDB();
            return;
        }
        sync_obj.setDBVersion(dbSchemaVersion[0]);
        sync_obj.setSchemaVersion(dbSchemaVersion[1]);
        // The older two-column layout has no upload, blob or init values. Those are sent as -1,
        // type 1 is used, and the user is warned that the local database will be deleted.
        if (dbSchemaVersion.length == 2) {
            sync_obj.setUploadDBVersion(-1);
            sync_obj.setBlobDBVersion(-1);
            sync_obj.setInitCompleted(-1);
            sync_obj.setReplType(1);
            showDialog(ALERT); // warns that the local database will be deleted
        } else {
            sync_obj.setUploadDBVersion(dbSchemaVersion[2]);
            sync_obj.setBlobDBVersion(dbSchemaVersion[3]);
            // Stored 0 and 2 are both sent as 0, meaning an unfinished init. Any other stored
            // value is sent unchanged.
            sync_obj.setInitCompleted((dbSchemaVersion[4] == 0 || dbSchemaVersion[4] == 2) ? 0 : (int) dbSchemaVersion[4]);
            // Only a stored 0 selects type 4, so a stored 2 gives InitCompleted 0 with type 1.
            // Callers may still override the type below.
            sync_obj.setReplType(dbSchemaVersion[4] != 0 ? 1 : 4);
        }

        final CheckBox uploadOnlyCheckBox = (CheckBox) findViewById(R.id.UploadOnlyCheckBox);
        // Upload only wins and sets type 2, which the background task treats as batch mode: no
        // downloads, no schema changes and no local deletes. Otherwise a caller's explicit type (5
        // from the button, 2 or 3 from dialogs and tasks) replaces the one derived above.
        if (uploadOnlyCheckBox.isChecked()) {
            sync_obj.setReplType(2);
        } else {
            if (replType != -1) {
                sync_obj.setReplType(replType);
            }
        }


        final CheckBox sendBlobDataCheckBox = (CheckBox) findViewById(R.id.SendBlobDataCheckBox);
        final CheckBox syncLargeFilesCheckBox = (CheckBox) findViewById(R.id.SyncLargeFilesCheckBox);
        // The letter encodes the two binary options: B both, U only send blobs, D only download
        // large files, N neither. It is followed by the group separator U+001D and the DB version,
        // so both options checked with DBVersion 57 gives "B" + U+001D + "57".
        String extraData = null;
        if (sendBlobDataCheckBox.isChecked()) {
            if (syncLargeFilesCheckBox.isChecked()) {
                extraData = "B";
            } else {
                extraData = "U";
            }
        } else {
            if (syncLargeFilesCheckBox.isChecked()) {
                extraData = "D";
            } else {
                extraData = "N";
            }
        }

        extraData = extraData + "\u001d" + sync_obj.getDbVersion();//apothikeuoume mazi me to extradata kai to syncdbVersion
        sync_obj.setExtraData(extraData);

        dbHelper.closeDB();
        // Weights follow the InitCompleted value after mapping (0 for an unfinished init), not the
        // raw stored value.
        initWeightsArray(sync_obj.getInitCompleted());

        // The database is closed before the task opens its own LocalDbManager for the whole
        // replication.
        new SyncBackgroundTask(restoredDatabase, isAutosync).execute(sync_obj);
    }


    /**
     * Whichever way the dialog ends (positive, negative or cancel), the start listener is
     * re-attached and the button re-enabled, because prepareForSync returned without starting a
     * task.
     */
    public void showNoConnectionDialog(final Activity ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(R.string.SyncNoActiveConnectionMessage);
        builder.setTitle(R.string.SyncNoActiveConnectionTitle);
        // The wireless settings screen is opened only if some activity on the device answers that
        // intent.
        builder.setPositiveButton(R.string.SyncNoActiveConnectionPositiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Button BtnSyncStart = (Button) ctx.findViewById(R.id.SyncStartSyncBtn);
                        BtnSyncStart.setOnClickListener(StartSyncBtn_Click);
                        BtnSyncStart.setEnabled(true);

                        //fernei schetiko diallogo oste na enkatastisei o xristis to internet
                        if (new IntentManager().isIntentAvailable(ctx, android.provider.Settings.ACTION_WIRELESS_SETTINGS)) {
                            ctx.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    }
                }
        );

        builder.setNegativeButton(R.string.SyncNoActiveConnectionNegativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final Button BtnSyncStart = (Button) ctx.findViewById(R.id.SyncStartSyncBtn);
                BtnSyncStart.setOnClickListener(StartSyncBtn_Click);
                BtnSyncStart.setEnabled(true);
            }
        });


        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                final Button BtnSyncStart = (Button) ctx.findViewById(R.id.SyncStartSyncBtn);
                BtnSyncStart.setOnClickListener(StartSyncBtn_Click);
                BtnSyncStart.setEnabled(true);
            }
        });

        builder.show();
    }


    /**
     * Both dialogs here are non-cancelable, so the user must press OK. Any other id, including 2,
     * goes to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
        switch (dialogId) {
            case TIMER:
                builder.setCancelable(false);
                builder.setTitle(R.string.app_name);
                // Integer division truncates, so 9,999 ms shows as 9 seconds.
                builder.setMessage(String.format(getString(R.string.SyncTime), (endTime - startTime) / 1000));
                builder.setNeutralButton(getString(R.string.OKAlertBtn), OKbtn_Click);
                return builder.create();
            case ALERT:
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.WarningTitle));
                builder.setMessage(getString(R.string.SyncWarningDeleteDatabase));
                builder.setNeutralButton(getString(R.string.OKAlertBtn), btnAlertOK_Click);
                return builder.create();
            default:
                return super.onCreateDialog(dialogId);
        }
    }



    /**
     * Shown after a failed sync that was started with a backup file. Trying the init again passes
     * the same backup with type 5, so a second failure returns to this dialog. The restore choice
     * first shows a warning.
     */
    private void showRestoreDBDialog(String message, final File backupFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
        builder.setTitle(R.string.WarningTitle);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.SyncRestoreDBInitAgainButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                prepareForSync(false, 5, backupFile);
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(R.string.SyncRestoreDBRestoreButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showRestoreWarningInfo(getString(R.string.sync_restore_warning_info), backupFile);
            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * A confirmation step before overwriting the database. Cancelling returns to the restore
	 * dialog with a different message, and confirming runs RestoreDBTask with the backup.
	 */
	private void showRestoreWarningInfo(String message, File DbBackUp)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);		
		builder.setTitle(getString(R.string.WarningTitle));
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setIcon(R.drawable.attention);
		
		
		builder.setPositiveButton(R.string.searchable_cancel, (dialogInterface, i) -> {
				showRestoreDBDialog(getString(R.string.sync_restore_warning_info_cancel), DbBackUp);
		});
		
		builder.setNegativeButton(getString(R.string.SyncRestoreDBRestoreButton), (dialogInterface, i) -> {
				new RestoreDBTask(DbBackUp).execute();
				dialogInterface.dismiss();
		});			
		
		builder.create().show();	
	}
	
	
	
	/**
	 * Shown when StartReplication returns replid -2, which the task reports as the non-error
	 * message "DROPE". The init choice uploads with type 2 and, after success, backs up and
	 * deletes the database and syncs again. The upload-only choice sends type 2 with no follow-up.
	 * Pressing OK with nothing selected, cancelling, or backing out makes the start button
	 * clickable again.
	 */
	private void showForceInitDialog()
	{
	    
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
		builder.setTitle(getString(R.string.WarningTitle));
		builder.setCancelable(true);
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				((Button)findViewById(R.id.SyncStartSyncBtn)).setClickable(true);
			}
		}
		);
		
		View force_init_layout = LayoutInflater.from(myActivityContext).inflate(R.layout.sync_force_init_dialog, null);
		builder.setView(force_init_layout);
				
		
		RadioGroup ForceInitPatternRadioGroup= (RadioGroup)force_init_layout.findViewById(R.id.SyncForceInitDialogRadioGroup);
		RadioButton ForceInitPatternInitRadioBtn = (RadioButton)force_init_layout.findViewById(R.id.SyncForceInitDialogInitRadioButton);
		RadioButton ForceInitPatternUploadOnlyRadioBtn = (RadioButton)force_init_layout.findViewById(R.id.SyncForceInitDialogUploadOnlyRadioButton);
		
		
		String init_title = getString(R.string.SyncMustForceInitDialogInitTitleRadioButton);
		String upload_only_title = getString(R.string.SyncMustForceInitDialogUploadOnlyTitleRadioButton);
		String cancel_title = getString(R.string.SyncMustForceInitDialogCancelTitleRadioButton);
		
		// The radio labels come from string resources containing HTML markup, rendered with
		// Html.fromHtml.
		ForceInitPatternInitRadioBtn.setText(Html.fromHtml(init_title));
		ForceInitPatternUploadOnlyRadioBtn.setText(Html.fromHtml(upload_only_title));
		
		
		// The dialog is created before the button listeners are attached so that both listeners
		// can dismiss it.
		final Dialog dialog = builder.create();
		
		Button force_init_dialog_ok_button = (Button) force_init_layout.findViewById(R.id.SyncForceInitDialogOkButton);
		force_init_dialog_ok_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ForceInitPatternRadioGroup.getCheckedRadioButtonId() == R.id.SyncForceInitDialogInitRadioButton)
				{
					prepareForSync(true, 2, null);
				}
				else if (ForceInitPatternRadioGroup.getCheckedRadioButtonId() == R.id.SyncForceInitDialogUploadOnlyRadioButton)
				{
					prepareForSync(false, 2, null);
				}
				else
				{
					((Button)findViewById(R.id.SyncStartSyncBtn)).setClickable(true);
				}
				dialog.dismiss();
			}
		});
		
		Button force_init_dialog_cancel_button = (Button) force_init_layout.findViewById(R.id.SyncForceInitDialogCancelButton);
		force_init_dialog_cancel_button.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((Button)findViewById(R.id.SyncStartSyncBtn)).setClickable(true);
					dialog.dismiss();
				}
			}
		);
		
		dialog.show();
	}
	
	/**
	 * tableExists yields a count as its result, read here as a string; 0 means the table is
	 * missing and is created. On failure the error goes to generalResult, dialog 2 is shown and
	 * false is returned, and the caller then closes the database and stops. The created table has
	 * seven columns, so getUsedColumnsCount later reports the five-value layout.
	 */
	private boolean checkIfSrVersionsExistsAndCreateIt(LocalDbManager localDbManager)
	{
		String querySql = "srDBVersions";
		DbResult tableExists = localDbManager.tableExists(querySql);
		if (tableExists.getErrorOccured())
		{
			synchronized(locker)
			{
				generalResult.setErrorOccured(true);
				generalResult.setErrorMessage(tableExists.getErrorMessage());
			}
			showDialog(2);
			return false;
		}
	
		if (Integer.parseInt(tableExists.getResult().toString()) == 0)
		{			
			String createTableSql = "CREATE TABLE srDBVersions ( srDBVersionsID INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," + 
						"SchemaVersion INTEGER,DBVersion INTEGER,UploadDBVersion INTEGER,BlobDBVersion INTEGER,LastSync DATETIME," + 
						" InitCompleted INTEGER);";
						
			DbResult createRecResult  = localDbManager.executeCommand(createTableSql, 2);
			
			if (createRecResult.getErrorOccured())
			{
				synchronized(locker)
				{
					generalResult.setErrorOccured(true);
					generalResult.setErrorMessage(createRecResult.getErrorMessage());
				}
				showDialog(2);
				return false;
			}	
		}		
		return true;
	}
				
	/**
	 * srPDARange holds a row for each uploadable table, with its identity column and its prime and
	 * secondary ranges. sendDataMethod and CalculateBinaryDataToSendAsyncTask take their table
	 * list from it. Failures are handled as in the srDBVersions check.
	 */
	private boolean checkIfSrPdaRangeExistsAndCreateIt(LocalDbManager localDbManager)
	{
		String querySql = "srPDARange";
		DbResult tableExists = localDbManager.tableExists(querySql);
		if (tableExists.getErrorOccured())
		{
			synchronized(locker)
			{
				generalResult.setErrorOccured(true);
				generalResult.setErrorMessage(tableExists.getErrorMessage());
			}
			showDialog(2);
			return false;
		}
	
		if (Integer.parseInt(tableExists.getResult().toString()) == 0)
		{			
			String createTableSql = "CREATE TABLE srPDARange ( TableName TEXT COLLATE NOCASE, IdentityColumn TEXT COLLATE NOCASE, " +
						"PrimeFrom INTEGER, PrimeTo INTEGER, SecondaryFrom INTEGER, SecondaryTo INTEGER, CurrentToGive INTEGER );";
						
			DbResult createRecResult  = localDbManager.executeCommand(createTableSql, 2);
			
			if (createRecResult.getErrorOccured())
			{
				synchronized(locker)
				{
					generalResult.setErrorOccured(true);
					generalResult.setErrorMessage(createRecResult.getErrorMessage());
				}
				showDialog(2);
				return false;
			}	
		}		
		return true;
	}	
	
	/**
	 * A thin factory. The parameter names do not describe the values prepareForSync passes; the
	 * constructor receives them in the same order.
	 */
	private SynchronizationObject setSynchronizationProperties(int replid, String protocol, String server, String port, 
																			 String deviceID, String username,String password,
																			 String dbName,String dbUsername, String dbPassword)
	{						
		return new  SynchronizationObject(replid, protocol, server, port, deviceID, username,password,dbName,dbUsername, dbPassword);
	}

	
	
	
	/**
	 * Both branches end in showSyncErrorDialogActvity(true): directly when no logo is configured
	 * (id -1, splash path cleared), or from GetLogoImageAsyncTask.onPostExecute.
	 */
	public void initLogo()
	{
		int logoID = mConfiguration.getLogoMediaID();

		if (logoID != -1)
			new GetLogoImageAsyncTask(myActivityContext, logoID).execute();
		else
		{
			SharedPreferencesManager.getInstance().setSplashImagePath("");	
			showSyncErrorDialogActvity(true);
		}
	}
	
	/**
	 * Request code 1 is the return from SyncErrorDialogActivity. The start button is re-armed and
	 * the pending binary size computed again, which may also trigger autosync.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data)
	{
		switch(requestCode)
		{
			case 1:
				Button SyncStartSyncBtn = (Button)myActivityContext.findViewById(R.id.SyncStartSyncBtn);
				SyncStartSyncBtn.setOnClickListener(StartSyncBtn_Click);
				SyncStartSyncBtn.setEnabled(true);
				new CalculateBinaryDataToSendAsyncTask().execute();
			break;

			case RequestCodes.PREFS_MENU:
				if (resultCode == Activity.RESULT_OK)
				{
					Toast.makeText(myActivityContext, R.string.PreferencesSaved, Toast.LENGTH_SHORT).show();
				}
			break;
		
			default:
			break;
		}
	}

	/**
	 * Returns true only when sync_errors is non-empty and the error screen was started; that
	 * screen's return lands in onActivityResult with code 1. With no errors and blob sending
	 * checked, the upload and cache folders are emptied. calculate controls whether the pending
	 * size is computed again. The initAfterThat path passes false and stops the re-init when true
	 * comes back.
	 */
	private boolean showSyncErrorDialogActvity(boolean calculate)
	{
		
		if(sync_errors != null && !sync_errors.isEmpty())
		{
				
			Intent sync_errors_dialog = new Intent(myActivityContext, SyncErrorDialogActivity.class);
	        sync_errors_dialog.putExtra("sync_errors", sync_errors);
	         
	        startActivityForResult(sync_errors_dialog,1);
	        return true;
		}
		else
		{
			boolean delUploadFolder = ((CheckBox)findViewById(R.id.SendBlobDataCheckBox)).isChecked();
			if(delUploadFolder)
			{			
				Utils.clearUploadDirectory();
				Utils.clearCacheDirectory();
			}
			if(calculate)
				new CalculateBinaryDataToSendAsyncTask().execute();	
		}
		
		return false;
	}
	
	/**
	 * Writes InitCompleted on every row of srDBVersions. The background task sets 2 before an
	 * init-type replication and 1 after a first init finishes.
	 */
	private DbResult updateInitCompleted(LocalDbManager localDbManager, int value)
	{
		DbResult getDBVersionsInfo = new DbResult();
			
		String srDBversionsTable = "srDBVersions";
					
		ContentValues contentValues = new ContentValues();
		contentValues.put("InitCompleted", value);
			
		return localDbManager.makeUpdateWholeTable(srDBversionsTable,contentValues);
	}
	
	/**
	 * The parser's result is an Object[] holding the replication id (int) and max UV (long), which
	 * are stored on syncObj. A failed cast or index is reported as "Start Replication Parsing
	 * Error". The same syncResult object is returned, marked when something fails.
	 */
	private IResult getReplIdAndMaxUvFromStartReplication(SyncResult syncResult, SynchronizationObject syncObj)
	{
		JSONArray StartReplicationJSONArray = (JSONArray)syncResult.getResult();			
		
		
		ReplicationJSONArrayParser replicationParser= new ReplicationJSONArrayParser();				   					
		 
		ConversionResult replicationParserConversionResult = replicationParser.startReplication(StartReplicationJSONArray);
		if(replicationParserConversionResult.getErrorOccured())
		{
			syncResult.setErrorOccured(true);
			syncResult.setErrorMessage(replicationParserConversionResult.getErrorMessage());
			return syncResult;
		}
		
		try
		{
			Object[] parserConversionResult= (Object[]) replicationParserConversionResult.getResult();
			
			syncObj.setReplid((int)parserConversionResult[0]);
			syncObj.setMaxUv((long)parserConversionResult[1]);
		}
		catch (Exception ex)
		{
			syncResult.setErrorOccured(true);
			syncResult.setErrorMessage("Start Replication Parsing Error");
			return syncResult;
		}	
		
		return syncResult;
	}
	
	/**
	 * Every row of srDBVersions gets the current time formatted by DateFormatter. The update
	 * result is not checked.
	 */
	private void updateLastSyncDate()
	{			
		DateFormatter dateFormatter;
		Slm slm = mSessionParams.getCurrentSlm();
		LocalDbManager localDBManager = new LocalDbManager(myActivityContext, slm.getSlmid());
		
		localDBManager.openDBWritable();
		
		ContentValues contentValues = new ContentValues();
		dateFormatter = new DateFormatter();
		String strDate = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
		contentValues.put("LastSync", strDate);
		DbResult getDBVersionsInfo2 =  localDBManager.makeUpdateWholeTable("srDBVersions", contentValues);
		localDBManager.closeDB();												
	}
	
	private SyncResult startReplication(SynchronizationObject syncObj)
	{
		SyncResult syncResult = new SyncResult();
		
		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.StartReplication)) );

		
		// Both the web call and the response check must pass; on failure the returned result
		// carries the message that onPostExecute shows.
		syncResult = syncObj.StartReplication(myActivityContext, activitysProgressDialog);
		if(syncResult.getErrorOccured())
		{
			return syncResult;
		}
		
		syncResult = parseStartReplicationResponse(syncResult);
		if(syncResult.getErrorOccured())
		{
			return syncResult;
		}
		
		return syncResult;
	}
	
	/**
	 * Only the first element of the response array is inspected. A null Success gives "SUCCESS
	 * NULL". A false Success gives its Description, or "UNKNOWN ERROR" when that is null. A true
	 * Success returns the original syncResult unchanged, so its JSON stays available to
	 * getReplIdAndMaxUvFromStartReplication.
	 */
	private SyncResult parseStartReplicationResponse(SyncResult syncResult)
	{		
		SyncResult res = new SyncResult();
			
		JSONObject startReplicationJSONObj;
		
		try
		{			
			JSONArray jsonArray = new JSONArray(syncResult.getResult().toString()); 
			
			startReplicationJSONObj = jsonArray.getJSONObject(0);
			
			if(startReplicationJSONObj.isNull("Success"))
			{
				res.setErrorOccured(true);
				res.setErrorMessage("SUCCESS NULL");
				return res;
			}
			if(!startReplicationJSONObj.getBoolean("Success"))
			{
				res.setErrorOccured(true);				
				if(startReplicationJSONObj.isNull("Description"))
					res.setErrorMessage("UNKNOWN ERROR");
				else
					res.setErrorMessage(startReplicationJSONObj.getString("Description"));
				return res;
			}
			
			return syncResult;
		}
		catch (JSONException e)
		{
			res.setErrorOccured(true);
			res.setErrorMessage(e.getMessage());
			e.printStackTrace();
			return res;
		}
		catch(Exception e)
		{
			res.setErrorOccured(true);
			res.setErrorMessage(e.getMessage());
			e.printStackTrace();
			return res;			
		}	
	}	
	
	private int calculateBinaryDataToSendForSingleTable(LocalDbManager localDbManager, String tableName,  DbResult tableInfo)
	{	
		Cursor binaryDataToSend = null;
		Cursor result = null;
		
		try
		{						
			Cursor tableColumns = (Cursor) tableInfo.getResult(); 
			if (tableColumns.getCount() == 0)
			{		
				if (!tableColumns.isClosed())
					tableColumns.close();
				
				return -1;
			}
			
			tableColumns.moveToFirst();				 
			String fieldValues = constructColumnValuesAsString(tableColumns);	
				
			tableColumns.moveToFirst();	
			// Names and types are aligned by index because both lists drop ReplID and end with
			// ReplID/INTEGER. Names after the first keep a leading space from the ", " joiner,
			// which is why later comparisons trim them.
			String fieldNames = makeBinaryColumnsStringToSend(getFieldValues(tableColumns), constructColumnValuesAsStringArray(fieldValues));	
			String[] binaryColumnNames = constructColumnValuesAsStringArray(fieldNames);
			
			StringBuilder getBinaryDataToSendQuery = new StringBuilder();
			// One SELECT per binary column, joined with UNION ALL, giving one row per column.
			// length(hex(x))/2 is the byte length of x, so a 300-byte blob counts 300. Two binary
			// columns give two SELECTs with a single "union all" between them.
			for(int i = 0; i < binaryColumnNames.length ; i++)	
			{	
				getBinaryDataToSendQuery.append("select sum(length(hex(");
				getBinaryDataToSendQuery.append(binaryColumnNames[i]);
				getBinaryDataToSendQuery.append("))/2) as binarysize from ");
				getBinaryDataToSendQuery.append(tableName);
				getBinaryDataToSendQuery.append(" where ReplID is NULL and ");
				getBinaryDataToSendQuery.append(binaryColumnNames[i]);
				getBinaryDataToSendQuery.append(" is not null ");
				
				// Thumbnails of tblDocImages count here only for rows that also hold the image in
				// DocImage. Rows whose image is in a file get their thumbnail counted in the
				// file-path pass below.
				if(tableName.trim().equalsIgnoreCase("tblDocImages") && binaryColumnNames[i].trim().equalsIgnoreCase("docimagethumbnail"))
					getBinaryDataToSendQuery.append("and docimage is not null ");
					
				if(i < (binaryColumnNames.length - 1))
					getBinaryDataToSendQuery.append("union all ");
			}			 		
		
			DbResult getBinaryDataSizeResultSet = localDbManager.executeQueryInLocalDB(getBinaryDataToSendQuery.toString());
	        if(getBinaryDataSizeResultSet.getErrorOccured())
	        {
				localDbManager.closeDB();
				return -1;
	        }

			int DbFieldsBinaryDataSize = 0;
			binaryDataToSend = (Cursor)getBinaryDataSizeResultSet.getResult();
			// An aggregate sum returns one row even when no rows match, with a NULL value. That is
			// why the loop skips null sums instead of relying on an empty cursor.
			if(binaryDataToSend.getCount() == 0)
			{
				if (!binaryDataToSend.isClosed())
					binaryDataToSend.close();
				else 
					result=null;

			}
			else
			{
				
			
					
				binaryDataToSend.moveToFirst();	
				while(!binaryDataToSend.isAfterLast())
				{
					int idx = binaryDataToSend.getColumnIndex("binarysize");
					if(idx != -1)
					{
						if(!binaryDataToSend.isNull(idx))		
						{
							DbFieldsBinaryDataSize += binaryDataToSend.getInt(idx);
						}
					}
					else
					{
						if (!binaryDataToSend.isClosed())
							binaryDataToSend.close();
							
						return -1;
					}	
					binaryDataToSend.moveToNext();			
				}			
							
				binaryDataToSend.close();
			}
				
			if (tableName.trim().equalsIgnoreCase("tbldocimages"))
			{				
				// Selects the tblDocImages rows whose image is held only as a file path, together
				// with the thumbnail size.
				String getDocImageFilePathQuery = "select tblDocImages.DocImageFilePath, length(hex(docimagethumbnail))/2 as binarysize from tblDocImages where replid is null and docimage is null";
				
				DbResult getDocImageFilePathResultSet = localDbManager.executeQueryInLocalDB(getDocImageFilePathQuery);
		        if(getDocImageFilePathResultSet.getErrorOccured())
		        {
					localDbManager.closeDB();
					
					if (DbFieldsBinaryDataSize != 0)
						return DbFieldsBinaryDataSize/1024;
					else
						return 0;
		        }

		        result = (Cursor)getDocImageFilePathResultSet.getResult();
		        
		        if(result.getCount() == 0)
				{
					if (!result.isClosed())
						result.close();
					
					return DbFieldsBinaryDataSize/1024;
				}
				else
				{
					result.moveToFirst();	
					while(!result.isAfterLast())
					{
						int idx1 = result.getColumnIndex("DocImageFilePath");
						if(idx1 == -1)		
						{
							if (!result.isClosed())
								result.close();
							if (DbFieldsBinaryDataSize != 0)
								return DbFieldsBinaryDataSize/1024;
							else
								return 0;
						}
						
						int idx2 = result.getColumnIndex("binarysize");
						if(idx2 == -1)		
						{				
							if (!result.isClosed())
								result.close();
							if (DbFieldsBinaryDataSize != 0)
								return DbFieldsBinaryDataSize/1024;
							else
								return 0;
						}
						else
						{
							// The file's length L is counted as ceil(L/4)*3, the same formula
							// checkIfDataExceedsMaxMediaBatchSize uses: a 4,000-byte file counts
							// 3,000. A missing file has length 0 and adds nothing, not even its
							// thumbnail.
							if(!result.isNull(idx1))
							{
								String HexFilePath = result.getString(idx1);
								try
								{
									File hexFile = new File(HexFilePath);									
									long len = hexFile.length();
									if (len != 0)
									{
										long len1 = (long) Math.ceil(len / 4.0);
										len1 *= 3; 
										DbFieldsBinaryDataSize += len1;
										
										if(!result.isNull(idx2))		
										{
											DbFieldsBinaryDataSize += result.getInt(idx2);
										}	
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}							
							
						result.moveToNext();			
					}
				}
			}
	        
			// Bytes become KB by integer division, so 1,500 bytes report 1 and 800 bytes report 0.
			if (DbFieldsBinaryDataSize != 0)
				return DbFieldsBinaryDataSize/1024;
			else
				return 0;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			if (binaryDataToSend != null && !binaryDataToSend.isClosed())
				binaryDataToSend.close();
			if (result != null && !result.isClosed())
				result.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (binaryDataToSend != null && !binaryDataToSend.isClosed())
				binaryDataToSend.close();
			if (result != null && !result.isClosed())
				result.close();
		}	
		
		return -1;		
	}	
	
	/**
	 * The incoming syncResult is discarded. Tables listed in srPDARange are sent one by one:
	 * tables without blob or varbinary columns go through batched text upload; tables with them
	 * are sent row by row only when syncTable (the send-blob checkbox) is set. The first hard
	 * error stops the loop and is returned.
	 */
	private IResult sendDataMethod(SyncResult syncResult, SynchronizationObject syncObj, boolean syncTable)
	{	
		syncResult = new SyncResult();
		
		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendData)) );

	
		
		Slm slm = mSessionParams.getCurrentSlm();		
		LocalDbManager localDBManager = new LocalDbManager(myActivityContext, slm.getSlmid());
		localDBManager.openDBWritable();
		
		
		
		String getTableNameQuery = "SELECT tablename FROM srPDARange";
		
		DbResult tableInfo = localDBManager.executeQueryInLocalDB(getTableNameQuery);	
		if(tableInfo.getErrorOccured())
		{
			localDBManager.closeDB();
			
			return tableInfo;
		}
		
		Cursor result = (Cursor) tableInfo.getResult(); 	
		
		// An empty srPDARange is not an error; the message only records that nothing was found.
		if (result.getCount() == 0)
		{			
			localDBManager.closeDB();
			syncResult.setErrorOccured(false);
			syncResult.setErrorMessage("Query '" + getTableNameQuery + "' has no results");
			
			return syncResult;
		}
		
		result.moveToFirst();	
				
		for (int j = 0; j < result.getCount(); j++)
		{
			String tableName = result.getString(0);
			
			tableInfo = localDBManager.executeQueryInLocalDB("PRAGMA table_info(" + tableName + ")");
					
			if(tableInfo.getErrorOccured())
			{
				result.close();
				localDBManager.closeDB();
				
				syncResult.setErrorOccured(true);
				syncResult.setErrorMessage(tableInfo.getErrorMessage());
				return syncResult;
			}
			
			DbResult tableHasBinaryColumn = checkIfTableHasBinaryColumns(tableInfo);
			if(tableHasBinaryColumn.getErrorOccured())
			{
				result.close();
				localDBManager.closeDB();
				syncResult.setErrorOccured(false);

				
				return syncResult;
			}
			if ((Boolean)tableHasBinaryColumn.getResult() == false)
			{
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendData) + " for " + tableName) );
				
				syncResult = sendDataFromSingleTable(localDBManager, tableName, tableInfo, syncObj);	
			}
			else
			{
				// Binary tables are skipped when blob sending is off; syncResult then keeps the
				// previous table's outcome for the error check below.
				if(syncTable)
				{					
					runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendBinary) + " for " + tableName) );
					
					syncResult = sendBinaryDataFromSingleTable(localDBManager, tableName, tableInfo, syncObj);
				}
			}			
			if(syncResult.getErrorOccured())
			{
				result.close();
				localDBManager.closeDB();
				
				return syncResult;
			}
			
			result.moveToNext();
		}	
		
		result.close();
		localDBManager.closeDB();
		

		
		return syncResult;
	}
	
	private DbResult checkIfTableHasBinaryColumns(DbResult tableInfo)
	{
		DbResult dbRet = new DbResult();
		
		Cursor result = (Cursor) tableInfo.getResult(); 
					
		if (result.getCount() == 0)
		{
			dbRet.setErrorOccured(true);
			return dbRet;
		}
					
		result.moveToFirst();				 											
		
		for (int i = 0; i < result.getCount(); i++)
		{
            String colType = result.getString(2);
            if(colType.equalsIgnoreCase("blob") || colType.equalsIgnoreCase("varbinary"))          	
            {
                dbRet.setResult(true);
            	
            	return dbRet;
            }
    
            result.moveToNext();
		}
		
	    dbRet.setResult(false);
	    
		return dbRet;
	}


	/**
	 * Uploads a table's unsynced rows in batches of the configured upload size, and marks each
	 * batch with the replication id only after the server accepted it. Marked rows leave the
	 * ReplID-is-null filter, so each query returns the next batch. Failed batches keep a null
	 * ReplID and are sent again on the next sync.
	 */
	private SyncResult sendDataFromSingleTable(LocalDbManager localDBManager, String tableName, DbResult pragmaStatementResult, SynchronizationObject syncObject){

		SyncResult result = new SyncResult();

		int replID = syncObject.getReplid(); 
		int batchSize;
		String columns;
		String []fields;
		long lastRowidInBatch;

		Cursor pragmaCursor = (Cursor) pragmaStatementResult.getResult();	

		if (pragmaCursor.getCount() == 0){
			result.setErrorOccured(false);
			result.setErrorMessage("Pragma statement in table "+tableName+" not completed succesfully");
			return result; /* skip table from backup */
		}

		// The column list always ends with ReplID. The select adds rowid after it, and the last
		// two cursor columns are treated as ReplID and rowid further down.
		pragmaCursor.moveToFirst();
		columns = constructColumnValuesAsString(pragmaCursor);

		pragmaCursor.moveToFirst();
		fields = getFieldValues(pragmaCursor);
		pragmaCursor.close();

		try {

			boolean process_data = true;
			JSONArray batchArray = new JSONArray();
			// Asking for batchSize+1 rows shows whether another batch follows without a separate
			// count. With a batch size of 100 and 250 pending rows, the queries return 101, 101
			// and 50 rows, and 100, 100 and 50 rows are sent.
			batchSize = getBatchSizeForUpload();

			while(process_data){

				batchArray = new JSONArray();		
				JSONObject table = new JSONObject();

				DbResult queryResult =localDBManager.executeQueryInLocalDB("Select "+ columns +",rowid from "+tableName+" where (ReplID is null) order by rowid limit " + (batchSize+1));

				if (queryResult.getErrorOccured()){
					result.setErrorOccured(true);
					result.setErrorMessage(queryResult.getErrorMessage());
					return result;
				}

				Cursor finalCursor = (Cursor) queryResult.getResult();

				if(finalCursor.getCount() == 0){
					finalCursor.close();
					break;
				}

				// Exactly batchSize rows, for example 100 out of 100, returns 100, which is not
				// 101, so that batch is the last one.
				if(finalCursor.getCount() == (batchSize+1)){
					process_data = true;
				}
				else{
					process_data = false;
				}				
				
				finalCursor.moveToFirst();
				// Only the first batchSize rows are encoded; the look-ahead row is left for the
				// next round.
				JSONArray dataArray = constructDataValues(finalCursor,batchSize,fields,replID);

				// The last sent row is the batchSize-th one, so with a look-ahead row the cursor
				// steps back one before its rowid is read.
				finalCursor.moveToLast();
				/** do not include rowid from last row**/
				if(finalCursor.getCount() > batchSize)
				{
					finalCursor.moveToPrevious();
				}

				// rowid is the last selected column.
				lastRowidInBatch = finalCursor.getLong(finalCursor.getColumnCount() -1);

				finalCursor.close();

				table.put("table", tableName);
				table.put("columns", columns);
				table.put("data", dataArray);
				batchArray.put(table);	

				/* send data */
				IResult webserviceResult = sendData(syncObject, batchArray);

				// A transport error has already triggered EndReplication inside sendData.
				if (webserviceResult.getErrorOccured()){
					result.setErrorOccured(true);
					result.setErrorMessage(webserviceResult.getErrorMessage());
					return result;
				}

				// Marks every still-null row up to the last sent rowid, exactly the rows just
				// sent, because they were selected in rowid order from the same filter.
				DbResult updateResult = updateReplIDInTable(tableName,localDBManager,lastRowidInBatch,syncObject);

				if (updateResult.getErrorOccured()){
					result.setErrorOccured(true);
					result.setErrorMessage(updateResult.getErrorMessage());
					return result; /* error */
				}

			} // of while

		} catch (Exception e) {

			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			return result;
		}


		result.setErrorOccured(false);
		return result;
	}

	/* gets from the local DB the last batch that was sent
	 * 
	 */
	private SyncResult getLastSentBatch(LocalDbManager localDBManager, Cursor cursor, String tableName, String[] pkeyArray) throws Exception{

		// Returns the resume point of a chunked media upload: 0 means nothing was sent, 1 means
		// the row fields were sent, and k means k-1 chunks are acknowledged. When the configured
		// chunk size differs from the one stored in preferences, all unsynced tblDocImages rows
		// restart from 0, because a stored count means a different byte offset under a new size:
		// chunk 3 is 1,024 KB in at 512 KB chunks but only 512 KB in at 256 KB chunks.
		int lastSentBatch = 0;
		SyncResult syncResult = new SyncResult();
		SharedPreferencesManager preferencesManager;
		
		preferencesManager = SharedPreferencesManager.getInstance();
		
		int mediaBatchSize = mConfiguration.getMaxMediaBatchSize();
		int lastMediaBatchSize = 512; // 512KB default
		
		if (preferencesManager != null)
			lastMediaBatchSize = preferencesManager.getLastMaxMediaBatchSize();
		
		if (lastMediaBatchSize != mediaBatchSize)
		{
			// The reset is issued through executeQueryInLocalDB, and the new size is stored only
			// after it succeeds.
			DbResult updateResult = localDBManager.executeQueryInLocalDB("update tblDocImages set LastSentBatch = null where replid is null");
			
			if (updateResult.getErrorOccured()){
				// error
				SyncResult errorResult = new SyncResult();
				errorResult.setErrorOccured(true);
				errorResult.setErrorMessage(updateResult.getErrorMessage());
				return errorResult;

			}
			else{
				// store the new batch size in the preferences
				SharedPreferencesManager.getInstance().setLastMaxMediaBatchSize(mediaBatchSize);
				syncResult.setErrorOccured(false);
				syncResult.setResult(0);		     
				return syncResult;
			}
			
		}

		// The row is found by its primary-key column, whose value is placed in the WHERE clause
		// unquoted.
		DbResult lastSentBatchResult = localDBManager.executeQueryInLocalDB("select LastSentBatch from " + tableName +
											" where " + pkeyArray[1] + " = " + cursor.getString(cursor.getColumnIndex(pkeyArray[1])));

		if (lastSentBatchResult.getErrorOccured()){

			Cursor lastSentBatchCursor = (Cursor) lastSentBatchResult.getResult();

			if (lastSentBatchCursor != null && !lastSentBatchCursor.isClosed())
				lastSentBatchCursor.close();

			SyncResult result = new SyncResult();
			result.setErrorOccured(true);
			result.setErrorMessage(lastSentBatchResult.getErrorMessage());
			return result;
		}

		Cursor lastSentBatchCursor = (Cursor) lastSentBatchResult.getResult();
		lastSentBatchCursor.moveToFirst();		

		// A null LastSentBatch is read as 0, a fresh start.
		if (!lastSentBatchCursor.isNull(lastSentBatchCursor.getColumnIndex("LastSentBatch"))){
			lastSentBatch = lastSentBatchCursor.getInt(lastSentBatchCursor.getColumnIndex("LastSentBatch"));
		}

		lastSentBatchCursor.close();

		syncResult.setErrorOccured(false);
		syncResult.setResult(lastSentBatch);		     
		return syncResult;		

	}

	/* sends a row containing media
	 * data may be retrieved from SDCARD or from the LocalDB blob - depending on the case */
	/* gets a row(!!!) from the Media table and sends mediaData in chunks beginning from a specified transferredBytes position */
	private SyncResult sendImageDataFromSD(LocalDbManager localDBManager, Cursor cursor, String all_columns_as_string, String cols_values_as_string,
			String image_column, String hashkey, String tableName, String[] pkeyArray, String mediaData, String mimetype, String file_path,
			SynchronizationObject syncObject, int rowid, ContentValues images_cv) throws Exception {

		// Runs only for rows whose image data are in a file; its size decided that it goes out in
		// several calls. Missing files and failed calls become sync_errors entries with a
		// non-error result, so the sync continues with the next row. Only local database write
		// failures are returned as errors.
		SyncResult result = new SyncResult();

		File locationFile = new File(file_path);			

		// sending a zero-size image is inappropriate, check if file exists and has some bytes
		if (!locationFile.exists() || !locationFile.isFile() || locationFile.length() == 0)
		{

			// Type 1 marks images and type 2 videos, from the MIME prefix; other types leave the
			// default.
			SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
					getString(R.string.SyncFileNotFoundErrorMessage), syncObject, rowid);
			if (mimetype != null && mimetype.startsWith("image"))
				syncErrorObject.setType(1);
			else if (mimetype != null && mimetype.startsWith("video"))
				syncErrorObject.setType(2);

			if (file_path != null && !file_path.equalsIgnoreCase(""))
				syncErrorObject.setFilePath(file_path);


			sync_errors.add(syncErrorObject);

			result.setErrorOccured(false);
			return result;
		}

		// chunk size
		int maxBatchSize = mConfiguration.getMaxMediaBatchSize()*1024;		
		// get media size
		int mediaSize = (int) locationFile.length();
		// find number of calls needed
		int max_batches = (int) Math.ceil((double)locationFile.length()/maxBatchSize) + 1;	// plus 1 for the column rowid

		// The call count includes the first call, which carries the row fields. A 1,200 KB file
		// with 512 KB chunks needs ceil(2.34) = 3 chunks plus 1, so 4 calls.
		int actually_read = 0;
		byte[] byteArray = new byte[maxBatchSize];

		SyncResult lastSentBatchResult = getLastSentBatch(localDBManager, cursor, tableName, pkeyArray);

		if (lastSentBatchResult.getErrorOccured()){
			return lastSentBatchResult;
		}

		// A stored count k means k-1 calls are done; the first of them carries no file bytes, so
		// the resume offset is (k-1-1) chunks... in code form (k-1) * chunk size counted from the
		// first chunk call. For example, k = 3 gives 2 * 512 KB, and reading resumes at byte
		// 1,048,576.
		int last_sent_batch = (Integer) lastSentBatchResult.getResult();
		int progressInDeterminedMode = 0;

		if (last_sent_batch > 0)
			progressInDeterminedMode = (last_sent_batch -1) * maxBatchSize;


		// if it was not in batch send mode, send row fields when image batching is off
		if (last_sent_batch == 0)
		{
			// On a fresh start the first call carries every non-image column plus the other binary
			// columns. LastSentBatch becomes 1, so an interruption resumes at the file's first
			// byte without resending the fields.
			JSONArray batchArray = new JSONArray();
			JSONObject table = new JSONObject();

			table.put("table", tableName);
			table.put("columns", all_columns_as_string);
			table.put("binaryColumns", image_column);		

			table.put("data", cols_values_as_string);
			table.put("binaryData", hashkey);

			batchArray.put(table);

			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 2);

			// A failed call leaves LastSentBatch unchanged and ReplID null, so the next sync
			// retries from the same point.
			if (resultWs.getErrorOccured()){

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());

				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;
			}
			
			
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                return errorResult;

			}

			
		} //of last_sent_batch == 0

		byteArray = new byte[maxBatchSize];
		
		// The file is read from the resume offset onward, one chunk at a time.
		FileInputStream input_stream  = new FileInputStream(locationFile);
		
		int skipped = 0;
		
		if (progressInDeterminedMode > 0){
			// skip progressInDeterminedMode bytes, since we have sent them
			skipped = (int) input_stream.skip(progressInDeterminedMode);	
			
			// skip may move fewer bytes than asked, so it is repeated until the whole offset has
			// been skipped.
			while (progressInDeterminedMode - skipped > 0){
				skipped += (int) input_stream.skip(progressInDeterminedMode - skipped);
			}
		}
		
		// The first read is sized to what is left, so a final short chunk is sent without padding.
		int mediaSizeRemaining = mediaSize - skipped;
		
		// create a byte array for the remaining bytes
				if (mediaSizeRemaining < maxBatchSize)
				{
					byteArray = new byte[mediaSizeRemaining];
					actually_read = input_stream.read(byteArray,0, mediaSizeRemaining);
					
				}else
					actually_read = input_stream.read(byteArray,0,maxBatchSize);
		
		// bytes read from the media so far
		int transferredBytes = skipped + actually_read;
		// Chunk calls identify the row by primary-key name and value, with the bytes in DocImage.
		cols_values_as_string = pkeyArray[1];
		String pk_value = cursor.getString(cursor.getColumnIndex(pkeyArray[1]));

		// When nothing is left, a zero-length array is read, read returns 0 and the loop ends
		// after the last full or partial chunk.
		while(actually_read > 0){

			// construct base64 string for blob
			hashkey = Base64.encodeToString(byteArray, Base64.DEFAULT);

			JSONArray batchArray = new JSONArray();

			JSONObject table = new JSONObject();

			//send column that is the pk instead of rowid, since we don't retrieve the the rowid of the record anymore
			
			image_column = "DocImage";
			
			table.put("table", tableName);
			table.put("columns", cols_values_as_string);
			table.put("binaryColumns", image_column);		
			table.put("data",pk_value);
			table.put("binaryData",hashkey);

			batchArray.put(table);			
			
			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;			
			
			// The final argument is 2 for file-based chunks; sendImageDataFromLocalDB passes 1 for
			// its chunk calls.
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 2);

			if (resultWs.getErrorOccured()){

				try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());
				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;
			}
			
			// After each acknowledged chunk, both the offset and LastSentBatch move forward before
			// the next read. An interruption therefore repeats at most the chunk in flight.
			progressInDeterminedMode += maxBatchSize;
			
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                
                try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}
                return errorResult;

			}

			/*
			 * continue gathering file for the next batch
			 */
			int mediaLeftToBeRead = mediaSize - transferredBytes;
			
			// create a byte array for the remaining bytes
			if (mediaLeftToBeRead < maxBatchSize)
			{
				byteArray = new byte[mediaLeftToBeRead];
				actually_read = input_stream.read(byteArray,0, mediaLeftToBeRead);
				transferredBytes += actually_read;
			}else
			{
				byteArray = new byte[maxBatchSize];
				actually_read = input_stream.read(byteArray,0,maxBatchSize);
				transferredBytes += actually_read;
			}

		}// of while

		
		// Only after every chunk is accepted does the row get its ReplID. The local file is then
		// deleted, since the server has the full image.
		try {
			input_stream.close();
		} catch (IOException e) {
			 e.printStackTrace();
		}
		
		images_cv.clear();
        images_cv.put("ReplID",syncObject.getReplid());
        
        DbResult imagesUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
        
        if (imagesUpdateResult.getErrorOccured()){
        	
        	result.setErrorOccured(true);
        	result.setErrorMessage(imagesUpdateResult.getErrorMessage());
        	return result;

        }

        locationFile.delete();
        
		result.setErrorOccured(false);
		return result;

	}

	/* sends a row containing media
	 * data may be retrieved from SDCARD or from the LocalDB blob - depending on the case */
	/* retrieves the media data in chunks from blob field of table, beginning from a specified progressInDeterminedMode position */
	private SyncResult sendImageDataFromLocalDB(LocalDbManager localDBManager, Cursor cursor, String all_columns_as_string, String cols_values_as_string,
			String image_column, String hashkey, String tableName, String[] pkeyArray, String mediaData, String mimetype, String file_path,
			SynchronizationObject syncObject, int rowid, ContentValues images_cv) throws Exception {

		// The same chunking as sendImageDataFromSD, except that the bytes come from the DocImage
		// blob already in the cursor. A file path, if present, is deleted after success.
		SyncResult result = new SyncResult();			

		byte[] blobdata = cursor.getBlob(cursor.getColumnIndex("DocImage"));

		// An empty or missing blob is recorded as a media-not-found sync error, and the row is
		// skipped.
		if(blobdata == null || blobdata.length == 0)
		{

			SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
					getString(R.string.SyncMediaDataNotFoundErrorMessage), syncObject, rowid);
			if (mimetype != null && mimetype.startsWith("image"))
				syncErrorObject.setType(1);
			else if (mimetype != null && mimetype.startsWith("video"))
				syncErrorObject.setType(2);

			if (file_path != null && !file_path.equalsIgnoreCase(""))
				syncErrorObject.setFilePath(file_path);


			sync_errors.add(syncErrorObject);

			result.setErrorOccured(false);
			return result;																		
		}

		// chunk size
		int maxBatchSize = mConfiguration.getMaxMediaBatchSize()*1024;
		// get media size
		int mediaSize = blobdata.length;
		// find number of calls needed
		int max_batches = (int) Math.ceil((double)blobdata.length/maxBatchSize) +1;	// plus 1 for the column rowid

		int actually_read = 0;
		byte[] byteArray = new byte[maxBatchSize];				

		SyncResult lastSentBatchResult = getLastSentBatch(localDBManager, cursor, tableName, pkeyArray);

		if (lastSentBatchResult.getErrorOccured()){
			return lastSentBatchResult;
		}

		int last_sent_batch = (Integer) lastSentBatchResult.getResult();
		int progressInDeterminedMode = 0;

		if (last_sent_batch > 0)
			progressInDeterminedMode = (last_sent_batch -1) * maxBatchSize;

		// if it was not in batch send mode, send row fields when image batching is off
		if ( last_sent_batch == 0)
		{
			JSONArray batchArray = new JSONArray();

			JSONObject table = new JSONObject();

			table.put("table", tableName);
			table.put("columns", all_columns_as_string);
			table.put("binaryColumns", image_column);		

			table.put("data",cols_values_as_string);
			table.put("binaryData",hashkey);		

			batchArray.put(table);

			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 2);

			if (resultWs.getErrorOccured()){

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());

				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;

			}
			
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                return errorResult;

			}

		}//of if last_sent_batch == 0

		byteArray = new byte[maxBatchSize];
		InputStream input_stream = new ByteArrayInputStream(blobdata);

		int skipped = 0;
		// The offset is clamped to the blob length, so a stale count cannot skip past the end; at
		// most an empty remainder is read.
		if (progressInDeterminedMode > mediaSize)
			progressInDeterminedMode = mediaSize;
		if (progressInDeterminedMode > 0){
			// skip progressInDeterminedMode bytes, since we have sent them
			skipped = (int) input_stream.skip(progressInDeterminedMode);	
			
			while (progressInDeterminedMode - skipped > 0){
				skipped += (int) input_stream.skip(progressInDeterminedMode - skipped);
			}
		}
		int mediaSizeRemaining = mediaSize - skipped;
		
		// create a byte array for the remaining bytes
		if (mediaSizeRemaining < maxBatchSize)
		{
			byteArray = new byte[mediaSizeRemaining];
			actually_read = input_stream.read(byteArray,0, mediaSizeRemaining);
		}else
			actually_read = input_stream.read(byteArray,0,maxBatchSize);
		
		// bytes read from the media so far
		int transferredBytes = skipped + actually_read;	

		cols_values_as_string = pkeyArray[1];
		String pk_value = cursor.getString(cursor.getColumnIndex(pkeyArray[1]));

		while(actually_read > 0){

			// construct base64 string for blob
			hashkey = Base64.encodeToString(byteArray, Base64.DEFAULT);

			JSONArray batchArray = new JSONArray();

			JSONObject table = new JSONObject();

			//send column that is the pk instead of rowid, since now we don't retrieve the the rowid of the record anymore
			image_column = "DocImage";
			
			table.put("table", tableName);
			table.put("columns", cols_values_as_string);
			table.put("binaryColumns", image_column);		
			table.put("data",pk_value);
			table.put("binaryData",hashkey);

			batchArray.put(table);

			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;
			// it was in determined mode
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 1);

			if (resultWs.getErrorOccured()){

				try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());

				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;

			}

			progressInDeterminedMode += maxBatchSize;
			
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                
                try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}
                return errorResult;

			}

			// if we reached here, progressInDeterminedMode has been incremented. We can continue assembling the next batch
			int mediaSizeLeftToBeRead = mediaSize - transferredBytes;

			// create a byte array for the remaining bytes
			if (mediaSizeLeftToBeRead < maxBatchSize)
			{
				byteArray = new byte[mediaSizeLeftToBeRead];
				actually_read = input_stream.read(byteArray,0, mediaSizeLeftToBeRead);

				transferredBytes += actually_read;
			}else
			{
				byteArray = new byte[maxBatchSize];
				actually_read = input_stream.read(byteArray,0,maxBatchSize);
				
				transferredBytes += actually_read;
			}

		}// of while

		
        images_cv.clear();
        images_cv.put("ReplID",syncObject.getReplid());
        
        DbResult imagesUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
        
        if (imagesUpdateResult.getErrorOccured()){
        	
        	result.setErrorOccured(true);
        	result.setErrorMessage(imagesUpdateResult.getErrorMessage());
        	return result;

        }
        
        if (file_path != null && !file_path.equalsIgnoreCase(""))
        {
        	File locationFile = new File(file_path);
        	locationFile.delete();
        }
        
        result.setErrorOccured(false);
        return result;                        

	}


    /**
     * rowID is the cursor's last column, rowid. data_string holds the non-binary values and ends
     * with the new replication id.
     */
    private SyncResult sendBinaryDataWithMultipleWebServiceCalls(LocalDbManager db_manager, Cursor result_set, String[] field_name_list, String[] field_value_list, SynchronizationObject sync_object, String table_name, String[] primary_key_info, String columns_string, String binary_columns_string, String file_extension, String mime_type, String file_path, ContentValues values) throws Exception {

        //Construct data string to send
        int rowID = result_set.getInt(result_set.getColumnCount() - 1);
        String data_string = makeDataStringToSend(field_name_list, field_value_list, result_set, sync_object.getReplid(), table_name);

        //Create the binary column list without the DocImage column
        String[] array = binary_columns_string.split(",");
        // The first call's binary column list omits DocImage, because DocImage is sent in the
        // later chunk calls.
        String nonEmptyColumns = "";
        for (int i = 0; i < array.length; i++) {
            if (!array[i].trim().equalsIgnoreCase("DocImage")) {
                if (nonEmptyColumns.equalsIgnoreCase("")) {
                    nonEmptyColumns += array[i];
                } else {
                    nonEmptyColumns += "," + array[i];
                }
            }
        }
        // This reads the whole image once, only to detect a failure. The sentinels "0" (file
        // missing), "1" (general error) and "2" (out of memory) are handled below.
        String binary_data = makeBinaryDataStringToSend(field_name_list, result_set, table_name, file_path);
        //If binary_data has one of the 3 values you either have a file not found error, a out of memory error or a general error
        if (!binary_data.equalsIgnoreCase("0") && !binary_data.equalsIgnoreCase("1") && !binary_data.equalsIgnoreCase("2")) {
            // The first argument gives the column names from the full column list, and
            // field_name_list gives the types. The result holds the other binary columns, without
            // DocImage.
            String base64_file = makeBinaryDataStringToSendForMultipleWebServiceCalls(constructColumnValuesAsStringArray(primary_key_info[0]), field_name_list, result_set, table_name);
            // A null DocImage means the image is in the file at file_path; otherwise the blob is
            // chunked.
            if (result_set.isNull(result_set.getColumnIndex("DocImage"))) {
                return sendImageDataFromSD(db_manager, result_set, columns_string, data_string, nonEmptyColumns, base64_file, table_name, primary_key_info, file_extension, mime_type, file_path, sync_object, rowID, values);
            } else {
                return sendImageDataFromLocalDB(db_manager, result_set, columns_string, data_string, nonEmptyColumns, base64_file, table_name, primary_key_info, file_extension, mime_type, file_path, sync_object, rowID, values);
            }

        } else {
            SyncErrorObject error_object = null;
            // A missing file gets the path appended to the message and hides the upload button in
            // the error screen.
            if (binary_data.equalsIgnoreCase("0")) {//file with the specified filepath does not exist

                String message = getString(R.string.SyncFileNotFoundErrorMessage);
                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    message += " (" + file_path + ").";
                }
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
                error_object.setHideUploadButton(true);
            } else if (binary_data.equalsIgnoreCase("2")) {
                String message = getString(R.string.SyncOutOfMemmoryErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            } else {
                String message = getString(R.string.SyncGeneralErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            }

            if (mime_type != null && mime_type.startsWith("image")) {
                error_object.setType(1);
            } else if (mime_type != null && mime_type.startsWith("video")) {
                error_object.setType(2);
            }

            if (file_path != null && !file_path.equalsIgnoreCase("")) {
                error_object.setFilePath(file_path);
            }

            // Sentinel failures are recorded and reported as non-errors, so the sync moves on to
            // the next row.
            sync_errors.add(error_object);
            SyncResult result = new SyncResult();
            result.setErrorOccured(false);
            return result;
        }
    }

    /**
     * Sends the whole row, binary data included, in one call. On acceptance it sets ReplID by
     * rowid and deletes the local image file. A failed call is recorded in sync_errors and
     * reported as a non-error; only a failed local update is a hard error.
     */
    private SyncResult sendBinaryDataWithOneWebServiceCall(LocalDbManager db_manager, Cursor result_set, String[] field_name_list, String[] field_value_list, SynchronizationObject sync_object, String table_name, ContentValues values, String columns_string, String binary_columns_string, String[] primary_key_info, String file_extension, String mime_type, String file_path) throws Exception {

        SyncResult result = new SyncResult();

        //Construct data string to send
        int rowID = result_set.getInt(result_set.getColumnCount() - 1);
        String data_string = makeDataStringToSend(field_name_list, field_value_list, result_set, sync_object.getReplid(), table_name);
        String binary_data = makeBinaryDataStringToSend(field_name_list, result_set, table_name, file_path);
        //If binary_data has one of the 3 values you either have a file not found error, a out of memory error or a general error
        if (!binary_data.equalsIgnoreCase("0") && !binary_data.equalsIgnoreCase("1") && !binary_data.equalsIgnoreCase("2")) {
            //Send data to web service
            JSONArray file_list = new JSONArray();
            JSONObject data_JSONObject = new JSONObject();
            data_JSONObject.put("table", table_name);
            // The check is always made against tblDocImages, whichever table is being sent. When
            // that table has IsCompleted, the column is added with value 1.
            // makeColumnsStringToSend leaves IsCompleted out for tblDocImages, so it appears only
            // once.
            boolean field_exists = SqlUtilities.FieldExists("tblDocImages", "IsCompleted", "0", "0", "0", "0", myActivityContext, null);
            if (field_exists) {
                data_JSONObject.put("columns", columns_string + ",IsCompleted");
            } else {
                data_JSONObject.put("columns", columns_string);
            }
            data_JSONObject.put("binaryColumns", binary_columns_string);
            if (field_exists) {
                data_JSONObject.put("data", data_string + ",1");
            } else {
                data_JSONObject.put("data", data_string);
            }
            data_JSONObject.put("binaryData", binary_data);
            file_list.put(data_JSONObject);
            IResult web_service_result = sendBinaryData(sync_object, file_list);
            if (web_service_result.getErrorOccured()) {

                SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), getString(R.string.SyncWebServiceErrorMessage), sync_object, rowID);
                if (mime_type != null && mime_type.startsWith("image")) {
                    error_object.setType(1);
                } else if (mime_type != null && mime_type.startsWith("video")) {
                    error_object.setType(2);
                }

                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    error_object.setFilePath(file_path);
                }
                error_object.setErrorMessage(web_service_result.getErrorMessage());
                sync_errors.add(error_object);
                result.setErrorOccured(false);
                return result;
            } else {
                // Update record with new ReplID in the local DB.
                values.clear();
                // values is the caller's ContentValues, cleared and reused for every row.
                values.put("ReplID", sync_object.getReplid());
                DbResult update_result = db_manager.makeUpdate(table_name, values, "rowid=" + rowID, null);
                if (update_result.getErrorOccured()) {

                    result.setErrorOccured(true);
                    result.setErrorMessage(update_result.getErrorMessage());
                    return result;
                }

                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    File file = new File(file_path);
                    file.delete();
                }

                result.setErrorOccured(false);
                return result;
            }
        } else {

            SyncErrorObject error_object = null;

            if (binary_data.equalsIgnoreCase("0")) {//file with the specified filepath does not exist
                String message = getString(R.string.SyncFileNotFoundErrorMessage);
                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    message += " (" + file_path + ").";
                }
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
                error_object.setHideUploadButton(true);
            } else if (binary_data.equalsIgnoreCase("2")) {
                String message = getString(R.string.SyncOutOfMemmoryErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            } else {
                String message = getString(R.string.SyncGeneralErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            }

            if (mime_type != null && mime_type.startsWith("image")) {
                error_object.setType(1);
            } else if (mime_type != null && mime_type.startsWith("video")) {
                error_object.setType(2);
            }

            if (file_path != null && !file_path.equalsIgnoreCase("")) {
                error_object.setFilePath(file_path);
            }

            sync_errors.add(error_object);
            result.setErrorOccured(false);
            return result;
        }
    }

    /**
     * Only tblDocImages rows with both DocImage and DocImageFilePath columns are ever sent in
     * several calls. A file's length is estimated as ceil(size/4)*3, and a blob uses its byte
     * count. With a 512 KB limit (524,288 bytes), an 800,000-byte file gives 600,000 and needs
     * several calls. A missing file returns false, and the one-call path then reports it as file
     * not found.
     */
    private boolean checkIfDataExceedsMaxMediaBatchSize(Cursor cursor, String table_name) {
        boolean binary_data_too_big = false;
        if (table_name.equalsIgnoreCase("tblDocImages")) {

            int image_column_index = cursor.getColumnIndex("DocImage");
            int file_path_column_index = cursor.getColumnIndex("DocImageFilePath");
            //cursor must contain both columns
            if (image_column_index != -1 && file_path_column_index != -1) {
                //check if there is a filepath or a byte array
                int final_file_size = 0;
                if (cursor.isNull(image_column_index)) {

                    File file = new File(cursor.getString(file_path_column_index));
                    if (!file.exists()) {
                        return false;
                    }
                    int file_size = (int) file.length();
                    double after_data_transform_to_Base64 = ((int) Math.ceil(file_size / 4.0)) * 3;
                    final_file_size = (int) after_data_transform_to_Base64;

                } else {
                    final_file_size = cursor.getBlob(image_column_index).length;
                }

                if (final_file_size > (mConfiguration.getMaxMediaBatchSize() * 1024)) {
                    binary_data_too_big = true;
                }
            }
        }
        return binary_data_too_big;
    }

    //Sends the unsynced rows of one table, each row with its binary data.
    private SyncResult sendBinaryDataFromSingleTable(LocalDbManager db_manager, String table_name, DbResult preparation_query_result, SynchronizationObject sync_object) {

        // Makes repeated passes over the unsynced rows. Each pass tries every row, turning per-row
        // exceptions into sync_errors entries. The rows still unsynced are then queried again,
        // leaving out rowIDs already in sync_errors. The table is done when that query is empty.
        // After too many passes, the remaining rows are reported as unable to sync.
        SyncResult result = new SyncResult();

        // Fetch the columns of the table that need to be synced.
        Cursor preparation_query_cursor = (Cursor) preparation_query_result.getResult();
        if (preparation_query_cursor.getCount() == 0) {
            preparation_query_cursor.close();
            result.setErrorOccured(false);   // No fields found. No error either
            result.setErrorMessage("Pragma statement in table " + table_name + " not completed succesfully");
            return result;
        } else {
            preparation_query_cursor.moveToFirst();
        }
        String[] primary_key_info = constructColumnValuesAsStringAndGetPrimaryKeyColumnName(preparation_query_cursor);
        String primary_key_column_name = primary_key_info[0];
        preparation_query_cursor.moveToFirst(); //reset the cursor
        // field_name_list holds the upper-cased types and field_value_list the column names; the
        // two are aligned by index.
        String[] field_name_list = getFieldValues(preparation_query_cursor);
        preparation_query_cursor.close();
        String[] field_value_list = constructColumnValuesAsStringArray(primary_key_column_name);
        String columns_string = makeColumnsStringToSend(field_name_list, field_value_list, table_name);
        String binary_columns_string = makeBinaryColumnsStringToSend(field_name_list, field_value_list);

        // #D. Get all rows of the table that have not been synced yet (replid is null).
        DbResult<Cursor> dataset_result = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null order by rowid");
        if (dataset_result.getErrorOccured()) {

            result.setErrorOccured(true);
            result.setErrorMessage(dataset_result.getErrorMessage());
            Cursor to_close_cursor = dataset_result.getResult();
            if (to_close_cursor != null) {
                to_close_cursor.close();
            }
            return result;
        }

        Cursor table_cursor = dataset_result.getResult();

        if (table_cursor.getCount() == 0) { // #E. If no rows found on the local db, skip to the next table.
            result.setErrorOccured(false);
            table_cursor.close();
            return result;
        }

        // The pass limit is the initial row count plus 3. failed_sync_checks starts at -1 and
        // becomes 0 on the first pass, so 5 rows allow at most nine passes before the cut-off.
        int max_failed_sync_checks = table_cursor.getCount() + 3;
        int failed_sync_checks = -1;

        // #F. Loop through all the newly created (offline) rows of the table.
        while (true) {
            failed_sync_checks++;
            // Types, names and cursor columns minus rowid must all have the same count, otherwise
            // index-based encoding would misread values. A mismatch fails the table.
            if ((field_name_list.length == field_value_list.length) && (field_name_list.length == table_cursor.getColumnCount() - 1)) {

                // #G. Send each row of the cursor to the webservice.
                table_cursor.moveToFirst();

                ContentValues values = new ContentValues();
                for (int i = 0; i < table_cursor.getCount(); i++) {
                    String file_path = null;
                    String file_extension = null;
                    String mime_type = null;
                    try { // Here, a new try is needed to get and set an error message relevant to the current record of the dbquery
                        //both images and videos use firepath to store media data.
                        //Check if the current record contains images or videos. If it does not, then the file path will be null.
                        //if it contains, then the file path is fetched and the real mime is fetched in order to do the appropriate 
                        //processing based on the type of processing we want to do for each specified media type.
                        int file_path_columnindex = -1;
                        // Only tblDocImages has a media file path. Its extension gives a MIME
                        // type, used to tag error entries as image or video.
                        if (table_name.equalsIgnoreCase("tblDocImages")) {
                            file_path_columnindex = table_cursor.getColumnIndex("DocImageFilePath");
                        }
                        if (file_path_columnindex != -1) {
                            file_path = table_cursor.getString(file_path_columnindex);
                        } else {
                            file_path = null;
                        }

                        if (file_path != null && !file_path.equalsIgnoreCase("")) {
                            file_extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(file_path)).toString());
                            mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                        }

                        //algorithm for finding if the size of the data exceeds or not the specified limit
                        //1) There are two columns DocImage and DocImageFilePath, only one of which is needed to display the picture/ video of the table "tblDocImages". The DocImage contains the image as a BLOB and DocImageFilePath the filepath on which the file is placed.
                        //2) For each row that is fetched from the cursor, we must check if the specific record exceeds the requested limit.
                        //3) If DocImage is null, the size is taken from the file as ceil(filesize/4)*3; otherwise it is the length of the stored byte array.
                        //4) Finally, the size is compared to the max media batch size of the configuration. If it is greater, the columns and the file are sent with separate webservice calls.
                        boolean binary_data_needs_to_be_sent_in_multiple_calls = checkIfDataExceedsMaxMediaBatchSize(table_cursor, table_name);
                        SyncResult temp_result;
                        // Rows too large for one call go to the chunked path, which can resume
                        // from the last acknowledged chunk on a later sync.
                        if (binary_data_needs_to_be_sent_in_multiple_calls) {

                            temp_result = sendBinaryDataWithMultipleWebServiceCalls(db_manager, table_cursor, field_name_list, field_value_list, sync_object, table_name, primary_key_info, columns_string, binary_columns_string, file_extension, mime_type, file_path, values);
                        } else {
                            temp_result = sendBinaryDataWithOneWebServiceCall(db_manager, table_cursor, field_name_list, field_value_list, sync_object, table_name, values, columns_string, binary_columns_string, primary_key_info, file_extension, mime_type, file_path);
                        }
                        if (temp_result.getErrorOccured()) {
                            if (table_cursor != null) {
                                table_cursor.close();
                            }
                            return temp_result;
                        } else {
                            table_cursor.moveToNext(); //process next file in the loop
                        }

                    } catch (OutOfMemoryError e) {
                        // An out-of-memory error on one row is recorded against that row, and the
                        // pass continues with the next.
                        int rowID = table_cursor.getInt(table_cursor.getColumnCount() - 1);
                        SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], table_cursor.getString(table_cursor.getColumnIndex(primary_key_info[1])), getString(R.string.SyncOutOfMemmoryErrorMessage), sync_object, rowID);
                        if (mime_type != null && mime_type.startsWith("image")) {
                            error_object.setType(1);
                        } else if (mime_type != null && mime_type.startsWith("video")) {
                            error_object.setType(2);
                        }
                        if (file_path != null && !file_path.equalsIgnoreCase("")) {
                            error_object.setFilePath(file_path);
                        }
                        error_object.setErrorMessage(e.getMessage());
                        sync_errors.add(error_object);
                        table_cursor.moveToNext(); //process next file in the loop
                    } //catch error
                    catch (Exception e) {
                        e.printStackTrace();
                        int rowID = table_cursor.getInt(table_cursor.getColumnCount() - 1);
                        SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], table_cursor.getString(table_cursor.getColumnIndex(primary_key_info[1])), getString(R.string.SyncGeneralErrorMessage), sync_object, rowID);
                        if (mime_type != null && mime_type.startsWith("image")) {
                            error_object.setType(1);
                        } else if (mime_type != null && mime_type.startsWith("video")) {
                            error_object.setType(2);
                        }
                        if (file_path != null && !file_path.equalsIgnoreCase("")) {
                            error_object.setFilePath(file_path);
                        }
                        error_object.setErrorMessage(e.getMessage());
                        sync_errors.add(error_object);
                        table_cursor.moveToNext(); //process next file in the loop
                    } //catch error

                } // All records processed...

                if (table_cursor != null) {
                    table_cursor.close();
                }

                DbResult<Cursor> new_data_set_result;
                // The NOT IN clause lists rowIDs from every sync error so far, not only this
                // table's. An empty list uses the plain query.
                if (sync_errors.isEmpty()) {
                    new_data_set_result = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null order by rowid");
                } else {
                    new_data_set_result = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null and rowid not in " + constructNotInClauseForSyncErrors() + " order by rowid");
                }

                if (new_data_set_result.getErrorOccured()) {

                    result.setErrorOccured(true);
                    result.setErrorMessage(new_data_set_result.getErrorMessage());

                    Cursor temp_cursor = new_data_set_result.getResult();
                    if (temp_cursor != null) {
                        temp_cursor.close();
                    }
                    return result;
                }

                table_cursor = new_data_set_result.getResult();

                // No row left to retry ends the table successfully, even if some rows were
                // recorded as errors.
                if (table_cursor.getCount() == 0) { // #E. If no rows found on the local db, skip to the next table.

                    result.setErrorOccured(false);   // No rows left. No error either
                    table_cursor.close();
                    return result;
                }

                if (failed_sync_checks >= max_failed_sync_checks) {

                    // report the rows that are still not synced as sync errors.
                    DbResult<Cursor> new_dbquery_result_2 = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null order by rowid");
                    // This query has no NOT IN clause, so rows that already failed are listed
                    // again, now with the unable-to-sync message.
                    if (new_dbquery_result_2.getErrorOccured()) {
                        result.setErrorOccured(true);
                        result.setErrorMessage(new_dbquery_result_2.getErrorMessage());
                        Cursor temp_cursor = new_dbquery_result_2.getResult();
                        if (temp_cursor != null) {
                            temp_cursor.close();
                        }
                        return result;
                    } else {
                        Cursor temp_table_cursor = new_dbquery_result_2.getResult();
                        temp_table_cursor.moveToFirst();
                        while (!temp_table_cursor.isAfterLast()) {

                            //Add the row to sync_errors, in order to be displayed to the user with the specific sync error type and message
                            int rowID = temp_table_cursor.getInt(temp_table_cursor.getColumnCount() - 1);
                            int file_path_columnindex = -1;
                            if (table_name.equalsIgnoreCase("tblDocImages")) { //if the table is for the images then we should take also the image path
                                file_path_columnindex = temp_table_cursor.getColumnIndex("DocImageFilePath");
                            }
                            String temp_file_path;
                            if (file_path_columnindex != -1) {
                                temp_file_path = temp_table_cursor.getString(file_path_columnindex);
                            } else {
                                temp_file_path = null;
                            }

                            String temp_mime_type = null;
                            if (temp_file_path != null && !temp_file_path.equalsIgnoreCase("")) {
                                String file_extension_local = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(temp_file_path)).toString());
                                temp_mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension_local);
                            }
                            SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], temp_table_cursor.getString(temp_table_cursor.getColumnIndex(primary_key_info[1])), getString(R.string.SyncUnableToSyncErrorMessage), sync_object, rowID);
                            if (temp_mime_type != null && temp_mime_type.startsWith("image")) {
                                error_object.setType(1);
                            } else if (temp_mime_type != null && temp_mime_type.startsWith("video")) {
                                error_object.setType(2);
                            }
                            if (temp_file_path != null && !temp_file_path.equalsIgnoreCase("")) {
                                error_object.setFilePath(temp_file_path);
                            }

                            sync_errors.add(error_object);
                            temp_table_cursor.moveToNext();
                        }

                        result.setErrorOccured(false);
                        if (table_cursor != null && !table_cursor.isClosed()) {
                            table_cursor.close();
                        }
                        if (temp_table_cursor != null && !temp_table_cursor.isClosed()) {
                            temp_table_cursor.close();
                        }
                        return result;
                    }

                }

            } // If all rows processed...
            else {

                // The column counts disagree, so the table cannot be encoded. The error ends the
                // whole send phase.
                result.setErrorOccured(true);
                result.setErrorMessage("Error in parsing the data in order to create the column parameters for table " + table_name);

                if (table_cursor != null) {
                    table_cursor.close();
                }

                return result;
            }
        } // Do loop...
    }

    /**
     * Builds "(12,40)" from errors whose rowIDs are 12 and 40. An empty list gives an empty
     * string, and the caller only uses the clause when the list is not empty.
     */
    private String constructNotInClauseForSyncErrors() {
        if (sync_errors.isEmpty()) {
            return "";
        }
        String constructed_not_in = "(" + sync_errors.get(0).getRowID();

        for (int index = 1; index < sync_errors.size(); index++) {
            constructed_not_in += "," + sync_errors.get(index).getRowID();
        }
        constructed_not_in += ")";
        return constructed_not_in;
    }

    private String constructColumnValuesAsString(Cursor c) {
        StringBuilder field_value = new StringBuilder();
        String temp = c.getString(1);
        if (!temp.equalsIgnoreCase("ReplId")) {  // ReplID is appended once at the end
            field_value.append(temp);
            field_value.append(",");
        }
        while (c.moveToNext()) {
            temp = c.getString(1);
            if (!temp.equalsIgnoreCase("ReplId")) {
                field_value.append(temp);
                field_value.append(",");
            }
        }
        field_value.append("ReplID");
        return field_value.toString();
    }


	/**
	 * Prime writes PrimeFrom and PrimeTo and resets CurrentToGive; Secondary writes SecondaryFrom
	 * and SecondaryTo.
	 */
	private enum NewRangeType
	{
		Prime,
		Secondary
	}

	private String[] constructColumnValuesAsStringAndGetPrimaryKeyColumnName(Cursor cursor) {

		StringBuilder fieldStringBuilder = new StringBuilder();
		String primaryKeyColumnName = null;
		String columnName = cursor.getString(1);
		if (!columnName.equalsIgnoreCase("ReplId")) {
			fieldStringBuilder.append(columnName).append(",");
			if (cursor.getInt(5) == 1) {
				primaryKeyColumnName = columnName;
			}
		}

		while (cursor.moveToNext()) {
			columnName = cursor.getString(1);

			if (cursor.getInt(5) == 1) {
				primaryKeyColumnName = columnName;
			}
			if (!columnName.equalsIgnoreCase("ReplId")) {
				fieldStringBuilder.append(columnName).append(",");
			}

		}

		fieldStringBuilder.append("ReplID");

		String fieldString = fieldStringBuilder.toString();

		return new String[] { fieldString, primaryKeyColumnName };
	}

	/**
	 * Splits on commas only, so any spaces around names are kept.
	 */
	private String[] constructColumnValuesAsStringArray(String fieldString) {
		return fieldString.split(",");
	}

	private String[] getFieldValues(Cursor cursor) {
		String dataType;
		int cursorRowCount = cursor.getCount();
		String[] fields = new String[cursorRowCount];
		List<String> dataTypesList = new ArrayList<String>();
		for (int i = 0; i < cursorRowCount; i++) {
			if (!cursor.getString(1).equalsIgnoreCase("replid")) {
				dataType = cursor.getString(2);
				dataTypesList.add(dataType);
			}

			cursor.moveToNext();
		}

		for (int i = 0; i < dataTypesList.size(); i++) {
			fields[i] = dataTypesList.get(i).toUpperCase();
		}

		fields[cursorRowCount - 1] = "INTEGER";

		return fields;
	}

	private int getBatchSizeForUpload() {
		return mConfiguration.getUploadBatchSize();
	}

	/**
	 * Encodes up to cursorRowCount rows, starting at the cursor's position, into one comma-joined
	 * string per row. The last two cursor columns, ReplID and rowid, are skipped, and replID is
	 * appended in place of ReplID.
	 */
	private JSONArray constructDataValues(Cursor cursor, int cursorRowCount, String[] fieldType, int replID) throws ParseException {

		StringBuilder dataStringBuilder;
		JSONArray dataReplicJSONArray = new JSONArray();
		String[] dataString;
		int columnCount = cursor.getColumnCount();
		int currentRow = 0;
		while (currentRow < cursorRowCount) {

			dataStringBuilder = new StringBuilder();
			if (cursor.isAfterLast())
				break;

			for (int i = 0; i < columnCount - 2; i++) {
				dataString = new String[] { "" };

				String columnValue = cursor.getString(i);
				if (columnValue == null) {
					dataString[0] = "null";
				} else {
					// Text, date and identifier types are quoted as N'...'. Single quotes are
					// doubled and commas become ^ so that the joined row can be split on commas;
					// saveAndDeleteDataInLocalDB turns ^ back into commas for downloaded rows.
					// O'Brien, Smith becomes N'O''Brien^ Smith'.
					if (fieldType[i].contains("VARCHAR") || fieldType[i].contains("TEXT") || fieldType[i].contains("DATE") || fieldType[i].contains("UNIQUEIDENTIFIER")) {
						if (fieldType[i].contains("DATE")) {
							// Dates are re-formatted first and then quoted like text.
							columnValue = convertDateToUkLocale(columnValue);
						}
						dataString[0] = "N'" + columnValue.replace("'", "''").replace(",", "^") + "'";
					} else {
						dataString[0] = columnValue;
					}
				}
				dataStringBuilder.append(dataString[0]).append(",");
			}

			dataStringBuilder.append(replID);
			dataReplicJSONArray.put(dataStringBuilder.toString());
			cursor.moveToNext();
			currentRow++;
		}
		return dataReplicJSONArray;
	}

	/**
	 * Joins the names of non-binary columns with ", " and drops the last separator. For
	 * tblDocImages it also drops DocImageFilePath, LastSentBatch and IsCompleted, which
	 * makeDataStringToSend leaves out as well, so names and values stay aligned. ReplID is kept as
	 * the last name.
	 */
	private String makeColumnsStringToSend(String[] fieldType, String[] fieldName, String tableName) {

		StringBuilder columnsStringBuilder;
		String columns;
		columnsStringBuilder = new StringBuilder();

		for (int i = 0; i < fieldType.length; i++) {

			if (!fieldType[i].contains("BLOB") && !fieldType[i].contains("BINARY")) {

				if (tableName.equalsIgnoreCase("tblDocImages")) {
					// Skip the columns
					if (fieldName[i].equalsIgnoreCase("DocImageFilePath") || fieldName[i].equalsIgnoreCase("LastSentBatch") || fieldName[i].equalsIgnoreCase("IsCompleted")) {
						continue;
					}
				}
				columnsStringBuilder.append(fieldName[i]).append(", ");
			}
		}

		columns = columnsStringBuilder.toString();
		if (columns.length() != 0)
			columns = columns.substring(0, columns.length() - 2);

		return columns;
	}

	/**
	 * Uses "contains", so types such as VARBINARY(MAX) match through BINARY. The result keeps the
	 * ", " separators, as with the column string.
	 */
	private String makeBinaryColumnsStringToSend(String[] fieldType, String[] fieldName) {

		StringBuilder binaryColumnsStringBuilder;
		String columns;
		binaryColumnsStringBuilder = new StringBuilder();

		for (int i = 0; i < fieldType.length; i++) {
			if (fieldType[i].contains("BLOB") || fieldType[i].contains("BINARY")) {
				binaryColumnsStringBuilder.append(fieldName[i]).append(", ");
			}
		}

		columns = binaryColumnsStringBuilder.toString();
		columns = columns.substring(0, columns.length() - 2);

		return columns;
	}

	/**
	 * Mirrors makeColumnsStringToSend, skipping the same columns in the same order, and stops two
	 * columns before the end so that ReplID and rowid are replaced by replID.
	 */
	private String makeDataStringToSend(String[] fieldType, String[] fieldName, Cursor cursor, int replID, String tableName) throws ParseException {
		StringBuilder dataToSendStringBuilder = new StringBuilder();
		String[] dataString;

		for (int j = 0; j < cursor.getColumnCount() - 2; j++) {
			if (!fieldType[j].contains("BLOB") && !fieldType[j].contains("BINARY")) {

				if (tableName.equalsIgnoreCase("tblDocImages")) {
					// Skip the columns
					if (fieldName[j].equalsIgnoreCase("DocImageFilePath") || fieldName[j].equalsIgnoreCase("LastSentBatch") || fieldName[j].equalsIgnoreCase("IsCompleted")) {
						continue;
					}
				}

				dataString = new String[] { "" };

				String columnValue = cursor.getString(j);
				if (columnValue == null) {
					dataString[0] = "null";
				} else {
					if (fieldType[j].contains("VARCHAR") || fieldType[j].contains("TEXT") || fieldType[j].contains("DATE") || fieldType[j].contains("UNIQUEIDENTIFIER")) {
						if (fieldType[j].contains("DATE")) {
							columnValue = convertDateToUkLocale(columnValue);
						}
						dataString[0] = "N'" + columnValue.replace("'", "''").replace(",", "^") + "'";
					} else {
						dataString[0] = columnValue;
					}
				}
				dataToSendStringBuilder.append(dataString[0]).append(",");
			}
		}
		dataToSendStringBuilder.append(replID);
		return dataToSendStringBuilder.toString();
	}

	/**
	 * Returns the whole file Base64-encoded, or a single-character sentinel: "0" for a missing or
	 * non-regular file, "2" for out of memory and "1" for any other failure. Callers check these
	 * three values before using the result.
	 */
	private String getBinaryDataFromPath(String path) {
		try {
			File file = new File(path);
			// The file may have been deleted
			if ((!file.exists()) || (!file.isFile())) {
				return "0";
			}
			FileInputStream fileInput = new FileInputStream(file);
			// The buffer is sized from the file length, which ties memory to the file size; large
			// files end in the "2" sentinel.
			byte[] buffer = new byte[(int) file.length()];
			fileInput.read(buffer, 0, (int) file.length());
			fileInput.close();
			return Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "0";
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return "2";
		} catch (Exception e) {
			e.printStackTrace();
			return "1";
		}
	}

	/**
	 * For tblDocImages the DocImage column is not part of this payload. Blob bytes are turned into
	 * a String with the platform default charset. With no binary column the string is empty.
	 */
	private String makeBinaryDataStringToSendForMultipleWebServiceCalls(String[] fieldName, String[] fieldType, Cursor cursor, String tableName) {
		// Supplies the first-call binaryData in sendBinaryDataWithMultipleWebServiceCalls; the
		// image itself follows in chunks.
		StringBuilder binaryDataStringBuilder;
		String binaryData;
		binaryDataStringBuilder = new StringBuilder();
		for (int i = 0; i < cursor.getColumnCount() - 2; i++) {

			if (fieldType[i].contains("BLOB") || fieldType[i].contains("BINARY")) {

				if (tableName.equalsIgnoreCase("tblDocImages")) {
					// Skip the column
					if (fieldName[i].equalsIgnoreCase("DocImage")) {
						continue;
					}
				}

				byte[] blob = cursor.getBlob(i);

				if (blob == null) {
					binaryData = "null";
				} else {
					binaryData = new String(blob);
				}
				binaryDataStringBuilder.append(binaryData).append(",");
			}
		}

		binaryData = binaryDataStringBuilder.toString();
		if (binaryData.length() == 0)
			return binaryData;
		binaryData = binaryData.substring(0, binaryData.length() - 1);

		return binaryData;
	}

	/**
	 * Builds the comma-joined binary payload for one-call sending. A tblDocImages row whose blob
	 * is null and whose path is set is read from the file, and a failure sentinel is returned at
	 * once instead of a payload. Any other null blob is written as "null", and a present blob
	 * becomes a String using the platform charset.
	 */
	private String makeBinaryDataStringToSend(String[] fieldType, Cursor cursor, String tableName, String docImageFilePath) {
		StringBuilder binaryDataStringBuilder;
		String binaryData;
		binaryDataStringBuilder = new StringBuilder();
		for (int i = 0; i < cursor.getColumnCount() - 2; i++) {

			if (fieldType[i].contains("BLOB") || fieldType[i].contains("BINARY")) {

				byte[] blob = cursor.getBlob(i);

				if (blob == null) {
					if (tableName.equalsIgnoreCase("tblDocImages") && (!docImageFilePath.equalsIgnoreCase(""))) {
						// Get the image binary data from the file path
						binaryData = getBinaryDataFromPath(docImageFilePath);
						// The file may have been deleted or a problem has
						// occurred
						// while reading the contents
						if ((binaryData.equalsIgnoreCase("0")) || (binaryData.equalsIgnoreCase("1")) || (binaryData.equalsIgnoreCase("2"))) {
							return binaryData;
						}

					} else
						binaryData = "null";
				} else {
					binaryData = new String(blob);
				}
				binaryDataStringBuilder.append(binaryData).append(",");
			}
		}

		binaryData = binaryDataStringBuilder.toString();
		binaryData = binaryData.substring(0, binaryData.length() - 1);

		return binaryData;
	}

	/**
	 * Marks with the replication id every row that still has no ReplID and whose rowid is at most
	 * the last row sent.
	 */
	private DbResult updateReplIDInTable(String tableName, LocalDbManager stLocalDbManager, long lastRowInserted, SynchronizationObject stSynchronizationObject) {
		DbResult dbResult = null;
		ContentValues values = new ContentValues();
		values.put("ReplID", Integer.valueOf(stSynchronizationObject.getReplid()));

		dbResult = stLocalDbManager.makeUpdate(tableName, values, "ReplID is null AND rowid<=" + lastRowInserted, null);

		return dbResult;
	}

	/**
	 * A failed transport call ends the replication right away and returns the failure. Otherwise
	 * the parsed response decides the outcome; the parser flag is true for plain data and false
	 * for the binary senders below.
	 */
	private IResult sendData(SynchronizationObject stSynchronizationObject, JSONArray ReplicJSONArray) {
		// Sending data
		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendingData)));

		SyncResult dataToSend = stSynchronizationObject.SendData(myActivityContext, activitysProgressDialog, ReplicJSONArray.toString());
		if (dataToSend.getErrorOccured()) {
			callEndReplication(stSynchronizationObject, activitysProgressDialog, dataToSend);
			return dataToSend;
		} else {
			JSONArray sendDataJSONArrayResult = (JSONArray) dataToSend.getResult();

			ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();

			return replicationJSONArrayParser.sendData(sendDataJSONArrayResult, true);
		}
	}

	private IResult sendBinaryData(SynchronizationObject stSynchronizationObject, JSONArray ReplicJSONArray) {
		// Sending binary data

		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendingData)));

		SyncResult dataToSend = stSynchronizationObject.SendBlobData(myActivityContext, activitysProgressDialog, ReplicJSONArray.toString());
		if (dataToSend.getErrorOccured()) {
			callEndReplication(stSynchronizationObject, activitysProgressDialog, dataToSend);
			return dataToSend;
		} else {
			JSONArray sendDataJSONArrayResult = (JSONArray) dataToSend.getResult();

			ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();

			return replicationJSONArrayParser.sendData(sendDataJSONArrayResult, false);
		}
	}

	/**
	 * The three numbers go to SendBlobDataOfflineBatch in order: the byte offset reached, the
	 * running call number, and the total call count. The last argument is the 1 or 2 chosen by the
	 * media senders.
	 */
	private IResult sendBinaryDataOfflineBatch(SynchronizationObject stSynchronizationObject, JSONArray ReplicJSONArray, int initialLastSentBatch, int lastBatchToSendWithOfflineData,
			int currentBatchSize, int defaultBatchSize) {
		// Sending binary data in batches
		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendingData)));

		SyncResult dataToSend = stSynchronizationObject.SendBlobDataOfflineBatch(myActivityContext, activitysProgressDialog, ReplicJSONArray.toString(), initialLastSentBatch,
				lastBatchToSendWithOfflineData, currentBatchSize, defaultBatchSize);
		if (dataToSend.getErrorOccured()) {
			callEndReplication(stSynchronizationObject, activitysProgressDialog, dataToSend);
			return dataToSend;
		} else {
			JSONArray sendDataJSONArrayResult = (JSONArray) dataToSend.getResult();

			ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();

			return replicationJSONArrayParser.sendData(sendDataJSONArrayResult, false);
		}
	}

	/**
	 * Schema changes are fetched after the upload steps and applied by applySchemaChanges. A fetch
	 * error ends the replication here.
	 */
	private IResult getSchemaChangesMethod(SyncResult syncResult, SynchronizationObject stSychronizationObject) {

		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.GetSchemaChanges)));

		SyncResult getSchemaChangesResult = stSychronizationObject.GetSchemaChanges(myActivityContext, activitysProgressDialog);
		if (getSchemaChangesResult.getErrorOccured()) {
			callEndReplication(stSychronizationObject, activitysProgressDialog, getSchemaChangesResult);
			return getSchemaChangesResult;
		} else {
			JSONArray getSchemaChangesJSONArrayResult = (JSONArray) getSchemaChangesResult.getResult();

			ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();

			return replicationJSONArrayParser.getSchemaChanges(getSchemaChangesJSONArrayResult);
		}
	}

	/**
	 * Each change runs in its own transaction together with raising SchemaVersion to that change's
	 * UV, so a script and its version mark commit together. The first failure ends the
	 * replication, closes its transaction without commit and stops. With three changes where the
	 * second fails, the first stays applied and recorded.
	 */
	private IResult applySchemaChanges(IResult getSchemaChangesResult, LocalDbManager stLocalDbManager, SynchronizationObject stSynchronizationObject) {

		JSONArray schemaChangesResult = (JSONArray) getSchemaChangesResult.getResult();

		SyncResult tResult = new SyncResult();
		try {
			for (int i = 0; i < schemaChangesResult.length(); i++) {
				DbResult resultTemp = new DbResult();

				JSONObject schemaChangeObj = schemaChangesResult.getJSONObject(i);

				// Begin Transaction
				stLocalDbManager.beginTransaction(2);

				// Execute Schema Changes
				resultTemp = stLocalDbManager.executeCommand(schemaChangeObj.getString("SCScriptSQLite"), 2);

				if (resultTemp.getErrorOccured()) {
					tResult.setErrorOccured(true);
					tResult.setErrorMessage(resultTemp.getErrorMessage());

					// End Replication
					callEndReplication(stSynchronizationObject, activitysProgressDialog, tResult);

					// Rollback Transaction
					stLocalDbManager.endTransaction();
					break;
				}

				// Update Current Data Version
				ContentValues values = new ContentValues();
				values.put("SchemaVersion", Long.valueOf(schemaChangeObj.getLong("UV")));

				resultTemp = stLocalDbManager.makeUpdateWholeTable("srDBVersions", values);

				if (resultTemp.getErrorOccured()) {
					tResult.setErrorOccured(true);
					tResult.setErrorMessage(resultTemp.getErrorMessage());

					// End Replication
					callEndReplication(stSynchronizationObject, activitysProgressDialog, tResult);

					// Rollback Transaction
					stLocalDbManager.endTransaction();
					break;
				}

				// Commit Transaction
				stLocalDbManager.commitTransaction();

				// End Transaction
				stLocalDbManager.endTransaction();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tResult.setErrorOccured(true);
			tResult.setErrorMessage(e.getMessage());

			// End Replication
			callEndReplication(stSynchronizationObject, activitysProgressDialog, tResult);

			// RollBack Transaction
			stLocalDbManager.endTransaction();
		}

		return tResult;
	}

	/**
	 * Returns the per-table rules (article type, filters, identity-range use) that
	 * applyTablesLogic applies.
	 */
	private IResult getTablesMethod(SynchronizationObject stSychronizationObject) {

		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.GetTables)));

		SyncResult getTablesResult = stSychronizationObject.GetTables(myActivityContext, activitysProgressDialog);
		if (getTablesResult.getErrorOccured()) {
			callEndReplication(stSychronizationObject, activitysProgressDialog, getTablesResult);
			return getTablesResult;
		} else {
			JSONArray getTablesJSONArrayResult = (JSONArray) getTablesResult.getResult();

			ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();

			return replicationJSONArrayParser.getTables(getTablesJSONArrayResult);
		}
	}

	/**
	 * Applies the server's table rules. When isOnSync is false, local rows outside each table's
	 * filters are deleted. Every UPLOAD table gets an srPDARange row, and a prime identity range
	 * when it uses ranges and has none. Secondary ranges are then topped up for all tables. The
	 * background task passes isForBatch as isOnSync, so upload-only runs delete nothing.
	 */
	private IResult applyTablesLogic(IResult getTablesResult, LocalDbManager stLocalDbManager, SynchronizationObject stSynchronizationObject, String activeSLMId, boolean isOnSync) {
		String articleType, pKColumnName;
		String articleFilter, parentTableJoinCondition, parentFilterTable, filterColumn, tableName;
		int useIdentityRange;
		SyncResult tResult = new SyncResult();

		JSONArray getTablesJSONArray = (JSONArray) getTablesResult.getResult();

		try {
			for (int i = 0; i < getTablesJSONArray.length(); i++) {
				JSONObject getTablesJSONObject = getTablesJSONArray.getJSONObject(i);

				// A JSON null and the literal text "null" are treated the same: empty text, or 0
				// for UseIdentityRange.
				if (getTablesJSONObject.isNull("TableName") || getTablesJSONObject.getString("TableName").equalsIgnoreCase("null")) {
					tableName = "";
				} else {
					tableName = getTablesJSONObject.getString("TableName").trim();
				}

				if (getTablesJSONObject.isNull("ArticleType") || getTablesJSONObject.getString("ArticleType").equalsIgnoreCase("null")) {
					articleType = "";
				} else {
					articleType = getTablesJSONObject.getString("ArticleType").trim();
				}

				if (getTablesJSONObject.isNull("ArticleFilter") || getTablesJSONObject.getString("ArticleFilter").equalsIgnoreCase("null")) {
					articleFilter = "";
				} else {
					articleFilter = getTablesJSONObject.getString("ArticleFilter").trim();
				}

				if (getTablesJSONObject.isNull("PKColumn") || getTablesJSONObject.getString("PKColumn").equalsIgnoreCase("null")) {
					pKColumnName = "";
				} else {
					pKColumnName = getTablesJSONObject.getString("PKColumn").trim();
				}

				if (getTablesJSONObject.isNull("UseIdentityRange") || getTablesJSONObject.getString("UseIdentityRange").equalsIgnoreCase("null")) {
					useIdentityRange = 0;
				} else {
					useIdentityRange = getTablesJSONObject.getInt("UseIdentityRange");
				}

				if (getTablesJSONObject.isNull("ParentFilterTable") || getTablesJSONObject.getString("ParentFilterTable").equalsIgnoreCase("null")) {
					parentFilterTable = "";
				} else {
					parentFilterTable = getTablesJSONObject.getString("ParentFilterTable");
				}

				if (getTablesJSONObject.isNull("ParentTableJoinCondition") || getTablesJSONObject.getString("ParentTableJoinCondition").equalsIgnoreCase("null")) {
					parentTableJoinCondition = "";
				} else {
					parentTableJoinCondition = getTablesJSONObject.getString("ParentTableJoinCondition");
				}

				if (getTablesJSONObject.isNull("FilterColumn") || getTablesJSONObject.getString("FilterColumn").equalsIgnoreCase("null")) {
					filterColumn = "";
				} else {
					filterColumn = getTablesJSONObject.getString("FilterColumn");
				}

				// If the flag is true no local data is deleted
				if (!isOnSync) {

					// Remove all previous data that falls outside the filters
					String condition = "";
					// A parent filter keeps only rows whose filter column appears in a join with
					// the parent table. $SLMID$ is replaced with the active SLM id, so "SlmID =
					// $SLMID$" with SLM 7 filters on 7.
					if (!parentFilterTable.equalsIgnoreCase("")) {
						condition = filterColumn + " Not In (Select " + tableName + "." + filterColumn + " From " + tableName + " Inner Join " + parentFilterTable + " On " + parentTableJoinCondition
								+ ")";

						condition = condition.replace("$SLMID$", activeSLMId);
					}

					if (!articleFilter.equals("")) {
						if (!parentFilterTable.equalsIgnoreCase("")) {
							condition = condition + " Or ";
						}
						condition = condition + "(NOT (" + articleFilter.replace("$SLMID$", activeSLMId) + "))";
						// UPLOAD tables only lose rows that already carry a ReplID, so rows not
						// yet uploaded survive the filter.
						if (articleType.equalsIgnoreCase("UPLOAD")) {
							// Only delete rows that already have a ReplID
							condition = condition + " AND (ReplID is not null)";
						}
					}
					if (!condition.equalsIgnoreCase("")) {
						// A failed delete is logged and shown as a toast; the sync still
						// continues.
						DbResult deleteCommandResult = stLocalDbManager.makeDelete(tableName, condition, null);
						if (deleteCommandResult.getErrorOccured()) {
							String errorString = "";
							try {
								errorString = String.format(myActivityContext.getString(R.string.DeleteFromTableError), tableName, condition);
							} catch (UnknownFormatConversionException e) {
								errorString = myActivityContext.getString(R.string.DeleteFromTableError) + ": " + tableName + ", " + condition;
							}

							CommunicationWithWSReporter.writeToFile(errorString);
							runOnUiThread(new DisplayToastMessage(myActivityContext, errorString, Toast.LENGTH_LONG));
						}
					}
				}

				if (articleType.equalsIgnoreCase("UPLOAD")) {
					DbResult getCountResult = getRecordsCount(stLocalDbManager, "srPDARange", "TableName = '" + tableName.replace("'", "''") + "'");

					if (getCountResult.getErrorOccured()) {
						tResult.setErrorOccured(true);
						tResult.setErrorMessage(getCountResult.getErrorMessage());

						return tResult;
					} else {
						// A table missing from srPDARange gets a row with its identity column, or
						// null when PKColumn is empty; sendDataMethod then picks it up.
						if (Long.parseLong(getCountResult.getResult().toString()) == 0) {
							// If the table does not exist then insert it
							ContentValues values = new ContentValues();
							values.put("TableName", tableName);

							if (pKColumnName.equals("")) {
								pKColumnName = null;
							}

							values.put("IdentityColumn", pKColumnName);

							DbResult insertResult = stLocalDbManager.makeInsert("srPDARange", values);
							if (insertResult.getErrorOccured()) {
								tResult.setErrorOccured(true);
								tResult.setErrorMessage(insertResult.getErrorMessage());

								return tResult;
							}
						}
					}


					SyncResult isPrimeRangeNullResult = isPrimeRangeNull(tableName, stLocalDbManager);
					if (isPrimeRangeNullResult.getErrorOccured()) {
						return isPrimeRangeNullResult;
					}

					boolean isPrimeRangenull = (Boolean) isPrimeRangeNullResult.getResult();

					// A prime range is requested only when the table uses identity ranges and has
					// no PrimeFrom yet. Tables without an identity column read as "not null" in
					// isPrimeRangeNull and never ask.
					if ((useIdentityRange == 1) && (isPrimeRangenull)) {
						IResult getNewRangeForTableResult = callGetNewRangeForTable(stSynchronizationObject, tableName);
						if (getNewRangeForTableResult.getErrorOccured()) {
							tResult.setErrorOccured(true);
							tResult.setErrorMessage(getNewRangeForTableResult.getErrorMessage());

							// Return error
							return tResult;
						}

						IResult newRangeForTableResult = updateNewRangeForTable(getNewRangeForTableResult, stLocalDbManager, NewRangeType.Prime);
						if (newRangeForTableResult.getErrorOccured()) {
							tResult.setErrorOccured(true);
							tResult.setErrorMessage(newRangeForTableResult.getErrorMessage());

							return tResult;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tResult.setErrorOccured(true);
			tResult.setErrorMessage(e.getMessage());

			// Return error
			return tResult;
		}

		// Runs once after all tables, even when the table list was empty.
		IResult tempResult = updateRangeForAllTables(stLocalDbManager, stSynchronizationObject);
		if (tempResult.getErrorOccured()) {
			tResult.setErrorOccured(true);
			tResult.setErrorMessage(tempResult.getErrorMessage());
		}

		return tResult;
	}

	/**
	 * True only when a row with a non-null IdentityColumn exists for the table and its PrimeFrom
	 * is null. No such row gives false.
	 */
	private SyncResult isPrimeRangeNull(String tableName, LocalDbManager localDBManager)
	{
		SyncResult result = new SyncResult();
		String selection = "IdentityColumn Is Not Null and Tablename = ?";
		DbResult<Cursor> dbResult = localDBManager.querySingleTable("srPDARange", new String[] { "PrimeFrom" }, selection, new String[] { tableName }, null, null, null);
		if (dbResult.getErrorOccured())
		{
			result.setErrorOccured(true);
			result.setErrorMessage(dbResult.getErrorMessage());
			return result;
		}

		Cursor dbResultCursor =  dbResult.getResult();
		if (dbResultCursor.getCount() == 0)
		{
			dbResultCursor.close();
			result.setResult(false);
			return result;
		}
		
		dbResultCursor.moveToFirst();
		result.setResult(dbResultCursor.isNull(0));
		dbResultCursor.close();

		return result;
	}

	/**
	 * Errors on an empty result or a null count; otherwise the count goes into the returned
	 * DbResult as a long. The same DbResult object is reused and its result replaced.
	 */
	private DbResult getRecordsCount(LocalDbManager localDBManager, String tableName, String whereClause)
	{
		DbResult result;
		StringBuilder query = new StringBuilder();
		query.append("Select Count(*) from ").append(tableName);
		
		if (whereClause != null && ! whereClause.trim().equals(""))
		{
			query.append(" Where ").append(whereClause);
		}

		DbResult<Cursor> dbResult = localDBManager.executeQueryInLocalDB(query.toString());
		if (dbResult.getErrorOccured())
		{
			result = dbResult;
			return result;
		}

		Cursor dbResultCursor = dbResult.getResult();

		if (dbResultCursor.getCount() == 0)
		{
			result = dbResult;
			result.setErrorOccured(true);
			result.setErrorMessage("No results available");
			dbResultCursor.close();
			return result;
		}
		
		dbResultCursor.moveToFirst();
		
		if (dbResultCursor.isNull(0))
		{
			result = dbResult;
			dbResultCursor.close();
			result.setErrorOccured(true);
			result.setErrorMessage("Result is null");
			return result;
		}
		
		long recordsCount = dbResultCursor.getLong(0);
		dbResultCursor.close();
		result = dbResult;
		result.setResult(recordsCount);
		return result;
	}
	
	/**
	 * Reads the first element of the range response. The table to update comes from its TableName,
	 * not from the caller. A prime range sets CurrentToGive to From, so numbering restarts at the
	 * start of the new range.
	 */
	private IResult updateNewRangeForTable(IResult newRangeResult, LocalDbManager localDBManager, NewRangeType newRangeType)
	{
		SyncResult result = new SyncResult();
		
		try
		{
			JSONArray newRangeResultJsonArray = (JSONArray) newRangeResult.getResult();
			JSONObject newRangeResultJsonObject = newRangeResultJsonArray.getJSONObject(0);
			String tableName = newRangeResultJsonObject.getString("TableName");
			ContentValues cv = new ContentValues();

			if (newRangeType == NewRangeType.Prime)
			{
				cv.put("PrimeFrom", newRangeResultJsonObject.getLong("From"));
				cv.put("PrimeTo", newRangeResultJsonObject.getLong("To"));
				cv.put("CurrentToGive", newRangeResultJsonObject.getLong("From"));
			}
			else 
			{
				cv.put("SecondaryFrom", newRangeResultJsonObject.getLong("From"));
				cv.put("SecondaryTo", newRangeResultJsonObject.getLong("To"));
			}

			String whereClause = "TableName = ?";
			DbResult dbResult = localDBManager.makeUpdate("srPDARange", cv, whereClause, new String[] { tableName });
			if (dbResult.getErrorOccured())
			{
				result.setErrorOccured(true);
				result.setErrorMessage(dbResult.getErrorMessage());
			}
			
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		
		return result;
	}

	// Requests a new secondary range for every table that has none yet
	private IResult updateRangeForAllTables(LocalDbManager localDBManager, SynchronizationObject syncObject)
	{
		// A null SecondaryFrom counts as 0, and only tables with 0 get a new secondary range. The
		// first failure stops the loop; the cursor is closed in finally, on early returns as well.
		SyncResult result = new SyncResult();
		String query = "Select TableName, SecondaryFrom From srPDARange Where IdentityColumn Is Not Null";
		DbResult<Cursor> dbResult = localDBManager.executeQueryInLocalDB(query);
		if (dbResult.getErrorOccured())
		{
			result.setErrorOccured(true);
			result.setErrorMessage(dbResult.getErrorMessage());
			return result;
		}

		Cursor dbResultCursor =  dbResult.getResult();
		int count = dbResultCursor.getCount();
		if (count == 0)
		{
			dbResultCursor.close();
			return result;
		}

		try
		{
			for (int i = 0; i < count; i++)
			{
				dbResultCursor.moveToPosition(i);
				String tablename = dbResultCursor.getString(0);
				long secondaryFrom = 0;
				if (!dbResultCursor.isNull(1))
				{
					secondaryFrom = dbResultCursor.getLong(1);
				}
					
				if (secondaryFrom != 0) continue;
				
				IResult newRangeResult = callGetNewRangeForTable(syncObject, tablename);
				if (newRangeResult.getErrorOccured())
				{
					result.setErrorOccured(true);
					result.setErrorMessage(newRangeResult.getErrorMessage());
					return result;
				}
				
				IResult updateResult = updateNewRangeForTable(newRangeResult, localDBManager, NewRangeType.Secondary);
				if (updateResult.getErrorOccured())
				{
					result.setErrorOccured(true);
					result.setErrorMessage(updateResult.getErrorMessage());
					return result;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(ex.getMessage());
			return result;
		}
		finally
		{
			dbResultCursor.close();
		}

		return result;
	}

	/**
	 * A transport error ends the replication here; otherwise the parser checks the range response.
	 */
	private IResult callGetNewRangeForTable(SynchronizationObject syncObject, String tablename)
	{
		this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.GetNewRangeForTable)));
		SyncResult resultObject = syncObject.GetNewRangeForTable(myActivityContext, activitysProgressDialog, tablename);
		if (resultObject.getErrorOccured())
		{
			callEndReplication(syncObject, activitysProgressDialog, resultObject);
			return resultObject;
		}
		JSONArray JSonArray = (JSONArray) resultObject.getResult();
		ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();
		return replicationJSONArrayParser.getNewRange(JSonArray);
	}

	/**
	 * Every hard failure after StartReplication passes through here, and the normal path calls it
	 * once at the end. The result so far travels with the call, and the returned result is the one
	 * onPostExecute judges.
	 */
	private SyncResult callEndReplication(SynchronizationObject syncObject, ProgressDialog progressDialog, IResult endReplicationResult)
	{
		this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.EndReplication)));
		return syncObject.EndReplication(myActivityContext, progressDialog, (SyncResult) endReplicationResult);
	}

	/**
	 * Returns 2 or 5 longs, as getUsedColumnsCount decides. Values are read by column name, so
	 * index 0 is DBVersion even though the first requested column is SchemaVersion. With several
	 * rows the last one wins; with none every value stays 0. A query or read error fills every
	 * slot with -1.
	 */
	private long[] getDBVersionAndSchemaVersion(LocalDbManager localDBManager)
	{
		long sizeToReturn = 0;
		
		sizeToReturn = getUsedColumnsCount(localDBManager);
		
		long[] dbVersionOrSchemaVersion = new long[(int)sizeToReturn];
		
		String[] columns = new String[(int)sizeToReturn];
		
		columns[0] = "SchemaVersion";
		columns[1] = "DBVersion";
		
		if (sizeToReturn > 2)
		{
			columns[2] = "UploadDBVersion";
			columns[3] = "BlobDBVersion";
			columns[4] = "InitCompleted";
		}

		DbResult<Cursor> dbResult = localDBManager.querySingleTable("srDBVersions", columns, null, null, null, null, null);
		if (dbResult.getErrorOccured())
		{
			if (sizeToReturn > 2)
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
				dbVersionOrSchemaVersion[2] = -1;
				dbVersionOrSchemaVersion[3] = -1;
				dbVersionOrSchemaVersion[4] = -1;
			}
			else
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
			}
			return dbVersionOrSchemaVersion;
		}

		Cursor dbResultCursor =  dbResult.getResult();
		try
		{
			int numberOfRows = dbResultCursor.getCount();
			for (int i = 0; i < numberOfRows; i++) 
			{
				dbResultCursor.moveToPosition(i);
				dbVersionOrSchemaVersion[0] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("DBVersion"));
				dbVersionOrSchemaVersion[1] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("SchemaVersion"));
				
				if (sizeToReturn > 2)
				{
					dbVersionOrSchemaVersion[2] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("UploadDBVersion"));
					dbVersionOrSchemaVersion[3] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("BlobDBVersion"));
					dbVersionOrSchemaVersion[4] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("InitCompleted"));
				}
			}
		}
		catch (SQLiteException e)
		{
			if (sizeToReturn > 2)
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
				dbVersionOrSchemaVersion[2] = -1;
				dbVersionOrSchemaVersion[3] = -1;
				dbVersionOrSchemaVersion[4] = -1;
			}
			else
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
			}
			return dbVersionOrSchemaVersion;
		}
		dbResultCursor.close();

		return dbVersionOrSchemaVersion;
	}

	private int getUsedColumnsCount(LocalDbManager localDBManager)
	{	
		int sizeToReturn = 2;
		
		String query = "PRAGMA table_info(srDBVersions)";
		
		DbResult<Cursor> dbResult = localDBManager.executeQueryInLocalDB(query);
		if (dbResult.getErrorOccured())
		{
			return sizeToReturn;
		}

		
		Cursor dbResultCursor =  dbResult.getResult();
		
		int rowsFound = dbResultCursor.getCount();
		
		dbResultCursor.close();
		
		if (rowsFound > 4)
		{
			sizeToReturn = 5;
		}
		
		return sizeToReturn;
	}

	private DbResult saveAndDeleteData(LocalDbManager localDBManager, ReplicationObjectData[] dataToUpsertOrDelete)
	{
		DbResult dbResult = saveAndDeleteDataInLocalDB(localDBManager, dataToUpsertOrDelete);
		if (dbResult.getErrorOccured())
		{
			return dbResult;
		}
		dbResult = new DbResult();
		return dbResult;
	}

	/**
	 * Each upsert entry is an Object[] holding an operation letter and its values. "I" writes a
	 * row and "D" deletes by each given string used as a WHERE clause. The first failing write
	 * returns its result; the transaction is owned by updateLocalDB.
	 */
	private DbResult saveAndDeleteDataInLocalDB(LocalDbManager localDBManager, ReplicationObjectData[] dataToUpsertOrDelete)
	{
		for (ReplicationObjectData replicationObjectData : dataToUpsertOrDelete) 
		{
			ArrayList upsertValues = replicationObjectData.getUpsertValues();
			String[] dataTypes = replicationObjectData.getDataTypes();

			String tablename = replicationObjectData.getTableName();
			int arrayListSize = upsertValues.size();
			for (int i = 0; i < arrayListSize; i++) 
			{
				String data = (String) ((Object[]) upsertValues.get(i))[0];
				String[] dataStringArray = (String[]) ((Object[]) upsertValues.get(i))[1];
				if (data.equalsIgnoreCase("I"))
				{
					ContentValues cv = new ContentValues();
					cv.clear();
					try 
					{
						int dataStringArrayLength = dataStringArray.length;
						for (int k = 0; k < dataStringArrayLength; k++)
						{
							// Binary values arrive Base64-encoded and are decoded to bytes, except
							// in tblSignature, where the text is stored as it arrives.
							if (dataTypes[k].toLowerCase().equals("varbinary"))
							{
								if (tablename.equalsIgnoreCase("tblSignature"))
								{
									cv.put(replicationObjectData.getUpsertFieldAt(k), dataStringArray[k]);
								}
								else
								{
									byte[] blobData = Base64.decode(dataStringArray[k], Base64.DEFAULT);
									cv.put(replicationObjectData.getUpsertFieldAt(k), blobData);
								}
							}
							else
							{
								String dataToAdd = dataStringArray[k];
								// The literal text "null" becomes SQL NULL, and ^ becomes a comma
								// again, undoing the encoding used on upload.
								if (dataToAdd.equalsIgnoreCase("null"))
								{
									dataToAdd = null;
								}
								else
								{
									dataToAdd = dataToAdd.replace('^', ',');
								}

								cv.put(replicationObjectData.getUpsertFieldAt(k), dataToAdd);
							}
						}
					}
					catch (Exception e)
					{
						// A failure while filling values is only printed; whatever was filled is
						// still written below.
						e.printStackTrace();	
					}

					// A replace failure is retried as a plain insert before the error is reported.
					DbResult writeDBResult = localDBManager.makeReplace(tablename, cv);
					
					if (writeDBResult.getErrorOccured())
					{
						writeDBResult = localDBManager.makeInsert(tablename, cv);
						if (writeDBResult.getErrorOccured())
						{
							return writeDBResult;
						}
					}
				}
				else if (data.equalsIgnoreCase("D"))
				{
					for (String ids : dataStringArray)
					{
						DbResult writeDBResult = localDBManager.makeDelete(tablename, ids, null);
						if (writeDBResult.getErrorOccured())
						{
							return writeDBResult;
						}
					}
				}
			}
		}
		return new DbResult();
	}
	
	/**
	 * Each data kind has its own version column in srDBVersions; the value comes from the batch
	 * just applied.
	 */
	private DbResult updateDbVersion(LocalDbManager localDBManager, long dataToUpdate, GetMethodType getMethodType)
	{
		DbResult result = new DbResult();
		ContentValues cv = new ContentValues();

		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			cv.put("DBVersion", dataToUpdate);
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			cv.put("UploadDBVersion", dataToUpdate);
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			cv.put("BlobDBVersion", dataToUpdate);
		}

		return localDBManager.makeUpdateWholeTable("srDBVersions", cv);	
	}
	
	private SyncResult getDataToUpdateOrDelete(SynchronizationObject syncObject, GetMethodType getMethodType)
	{
		SyncResult resultObject = new SyncResult();
		
		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			resultObject = syncObject.GetData(myActivityContext, activitysProgressDialog);
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			resultObject = syncObject.GetUploadTablesData(myActivityContext, activitysProgressDialog);
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			resultObject = syncObject.GetBlobData(myActivityContext, activitysProgressDialog);
		}
		
		return resultObject;
	}	
		
	private ReplicationObjectResult parseDataToUpdateOrDelete(SyncResult resultObject)
	{
		JSONArray JSonArray = (JSONArray) resultObject.getResult();
		ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();
		return replicationJSONArrayParser.getData(JSonArray);
	}
	
	/**
	 * Data and version are written in one transaction, so a failed version write also discards the
	 * batch's rows. syncObject's in-memory version is updated before that write and stays updated
	 * if it fails.
	 */
	private IResult updateLocalDB(LocalDbManager localDBManager, ReplicationObjectResult replicationObjectResult, SynchronizationObject syncObject, 
			GetMethodType getMethodType)
	{
		localDBManager.beginTransaction();
		
		DbResult dbResult = saveAndDeleteData(localDBManager, replicationObjectResult.getResult());
		if (dbResult.getErrorOccured())
		{
			localDBManager.endTransaction();
			return dbResult;
		}

		long dbVersion = replicationObjectResult.getDbVersion();
		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			syncObject.setDBVersion(dbVersion);
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			syncObject.setUploadDBVersion(dbVersion);
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			syncObject.setBlobDBVersion(dbVersion);
		}
		
		dbResult = updateDbVersion(localDBManager, dbVersion, getMethodType);

		if (dbResult.getErrorOccured())
		{
			localDBManager.endTransaction();
			return dbResult;
		}
		
		localDBManager.commitTransaction();
		
		localDBManager.endTransaction();
		
		return new SyncResult();
	}
	
	/**
	 * Builds messages such as "<GetData> 3/10". Blob downloads show only the batch number, which
	 * generalGetDataMethod passes in instead of a step.
	 */
	private String updateProgressBar(int i, int totalNumberOfTables, GetMethodType getMethodType)
	{
		StringBuilder stringBuilder = new StringBuilder();
		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			stringBuilder.append(myActivityContext.getString(R.string.GetData));
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			stringBuilder.append(myActivityContext.getString(R.string.GetUploadData));
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			stringBuilder.append(myActivityContext.getString(R.string.GetBlobData));
		}
		stringBuilder.append(" ").append(i);
		if (getMethodType != GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			stringBuilder.append("/").append(totalNumberOfTables);
		}
		return stringBuilder.toString();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Any init state other than 1, including -1 after a failed check or restore, keeps the
		// user on the screen with a warning; its exit button finishes the activity.
		if (this.init_completed != 1)
		{
			showInitNotCompletedDialog();
			return;
		}
		
		if (syncSuccessfullyCompleted)
		{
			setResult(Activity.RESULT_OK);
		}
		else
		{
			setResult(Activity.RESULT_CANCELED);
		}
		
		// "fromAgenda" present decides the navigation: true opens the agenda and false opens
		// nothing. Without that extra, "fromDashBoard" decides whether the dashboard opens.
		if (getIntent().hasExtra("fromAgenda"))
		{	
			
			if (getIntent().getBooleanExtra("fromAgenda", false))
				NavigationUtils.goToAgenda(myActivityContext);
			
		}
		
		else {
			if (getIntent().getBooleanExtra("fromDashBoard", false)) {
				
				Intent dashBoardIntent = new Intent(this, DashboardActivity.class);
				
				startActivity(dashBoardIntent);
			}
		
		}
		if (mStartedFromEndVisit)
		{
			// Coming from an end visit returns to the customer list, clearing the activities above
			// it.
			Intent intent = new Intent(this,CustomerListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	private void showInitNotCompletedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
		builder.setTitle(R.string.WarningTitle);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.SyncInitNotCompletedDialogMsg));
		builder.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() 
		{	
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.SyncInitNotCompletedDialogExitBtn, new DialogInterface.OnClickListener() 
		{	
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				SynchronizationActivity.this.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		savedInstanceState.putInt("dialogCode", dialogCode);
		savedInstanceState.putString("savedSlmid", this.savedSlmid);
		savedInstanceState.putBoolean("savedAlwaysCheckBigFiles", this.savedAlwaysCheckBigFiles);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() 
	{
		// Re-shows the dialog that was open when the activity was paused or recreated, then clears
		// the id.
		if (dialogCode != -1)
		{
			showDialog(dialogCode);
			dialogCode = -1;
		}

		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
	
	
	/**
	 * Autosync needs the configuration flag, a start from an end visit, and no earlier autosync in
	 * this activity.
	 */
	private boolean isAutoSyncAllowed()
	{
		return mConfiguration.isAutoSyncAllowed() && mStartedFromEndVisit && !mAutoSyncAlreadyExecuted;
	}
	
	private void startAutoSyncIfIsPossible()
	{
		if (isAutoSyncAllowed())
		{
			Button startSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			if (startSyncBtn != null)
			{
				// performClick goes through StartSyncBtn_Click, including the double-tap guard and
				// the replication type choice.
				startSyncBtn.performClick();
				mAutoSyncAlreadyExecuted = true;
			}
		}
	}
	
	
	/**
	 * Removes every download recorded in the cache and then empties the cache.
	 */
	private void cancelAll()
	{
		Set<String> keyList = mDownloadFilesCache.getDownloadIds();
		
		for (String key: keyList)
		{
			long downloadID = Long.parseLong(key);
			mDownloadManager.remove(downloadID);
		}
		
		mDownloadFilesCache.clear();
	}
	
	/**
	 * Selects the web call, the version column, the progress text and the in-memory version field
	 * for the three download kinds.
	 */
	private enum GetMethodType{
		GET_DOWNLOAD_TABLES,
		GET_UPLOAD_TABLES,
		GET_DOWNLOAD_BLOB_TABLES
	}

	/**
	 * Reconciles downloads enqueued during an earlier sync with tblMedia. A file found on disk is
	 * marked downloaded whatever the download status. A missing file whose download did not
	 * succeed is marked not downloaded and its download removed, so it is enqueued again. A
	 * missing file with a successful status is left unchanged.
	 */
	private void UpdateDownloadFilesPreferenceListBeforeSync()
	{		
		Set<String> keyList = mDownloadFilesCache.getDownloadIds();
		
		Slm currentSlm = mSessionParams.getCurrentSlm();
		LocalDbManager localDbManager = new LocalDbManager(myActivityContext, currentSlm.getSlmid());
		localDbManager.openDBWritable();
		
		for (String key: keyList)
		{
			long downloadID = Long.parseLong(key);
			EnqueuedFile file = mDownloadFilesCache.getFile(downloadID);
			int mediaID = file.getMediaId();
			boolean exist = FileUtils.exists(file.getFileName());
			if(mDownloadManager.getDownloadStatus(downloadID) == DownloadManager.STATUS_SUCCESSFUL)
			{
				if(exist)
				{
					UpdateDownloadedField(localDbManager, 1, mediaID, downloadID);
				}
			}
			else
			{
				if(exist)
				{
					UpdateDownloadedField(localDbManager, 1, mediaID, downloadID);
				}
				else
				{
					UpdateDownloadedField(localDbManager, 0, mediaID, downloadID);
					mDownloadManager.remove(downloadID);
				}
			}
		}
		
		localDbManager.closeDB();
		mDownloadFilesCache.clear();
	}

	/**
	 * Sets Downloaded for one media id. A failure is written to the communication log, and the
	 * method returns whether the update succeeded.
	 */
	private boolean UpdateDownloadedField(LocalDbManager localDbManager, int newValue, int mediaID, long downloadID)
	{
		ContentValues cv = new ContentValues();
		cv.put("Downloaded", newValue);
		
		DbResult result = localDbManager.makeUpdate("tblMedia", cv, "MediaId = " + mediaID, null);
		
		Log.d("DOWNLOADER_MANAGER", "BEFORE_SYNC -> SET tblMedia.Downloaded = " + newValue + ": Id = " + downloadID + ", MediaId = " + mediaID);
		
		if (result.getErrorOccured())
		{
			CommunicationWithWSReporter.writeToFile("UpdateDownloadFilesPreferenceListBeforeSync Error: " + result.getErrorMessage());
		}
		else
		{
			Log.d("DOWNLOADER_MANAGER", "BEFORE_SYNC -> UPDATED tblMedia for Id = " + downloadID);
			
		}
		
		return !result.getErrorOccured();
	}

	/**
	 * Sync options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The query analyzer, error log and media items need a current SLM; settings are always
		// added.
		if (this.mSessionParams.getCurrentSlm() != null) {
			MenuItem item = menu.add(0, 0, 0, R.string.OptionsMenuQueryAnalyzer);

			item.setIcon(R.drawable.database);
			item.setAlphabeticShortcut('q');
			item.setOnMenuItemClickListener(query_analyzer_Click);

			item = menu.add(0, 0, 0, R.string.OptionsMenuErrorLog);
			item.setIcon(R.drawable.errorlog);
			item.setAlphabeticShortcut('e');
			item.setOnMenuItemClickListener(error_log_Click);

			if (this.mConfiguration.isShowSetFilesDownloaded()) {
				item = menu.add(0, 0, 0, R.string.OptionsMenuUpdateTblMedia);
				item.setIcon(R.drawable.sync);
				item.setAlphabeticShortcut('m');
				item.setOnMenuItemClickListener(updateTblMedia_Click);
			}
		}
		MenuItem item = menu.add(0, 0, 0, myActivityContext.getString(R.string.MenuItemSettings));
		item.setAlphabeticShortcut('a');
		item.setIcon(R.drawable.settings);
		item.setOnMenuItemClickListener(Setting_Click);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Re-formats a date string of any known format in the UK locale, UTC.
	 */
	private String convertDateToUkLocale(String date) throws ParseException {
		String pattern = DateFormatter.determineDateFormat(date);
		// The date is parsed and formatted with the same detected pattern, in the UK locale and
		// UTC, so the output keeps the input's layout.
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.UK);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(formatter.parse(date));
	}

	/**
	 * Calculates the size in KB of the binary data waiting to be sent
	 */
	private class CalculateBinaryDataToSendAsyncTask extends AsyncTask<Void,Void,Integer>
	{
		@Override
		protected void onPreExecute() {
			((ProgressBar) findViewById(R.id.CaclulateBlobDataToSendProgressBar)).setVisibility(View.VISIBLE);
		}

		/**
		 * Sums the pending size of every srPDARange table that has binary columns. Any failure
		 * returns -1, which leaves the size text unchanged and skips autosync. No listed tables
		 * gives 0.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			LocalDbManager ldm = null;
			try {
				String slmid = SynchronizationActivity.this.mSessionParams.getCurrentSlm().getSlmid();
				ldm = new LocalDbManager(SynchronizationActivity.this.myActivityContext,slmid);

				ldm.openDBWritable();

				DbResult<Cursor> cursor = ldm.executeQueryInLocalDB("SELECT tablename FROM srPDARange");

				if(cursor.getErrorOccured())
				{
					ldm.closeDB();
					return -1;
				}

				Cursor rangeCursor = cursor.getResult();

				if(rangeCursor.getCount() == 0)
				{
					if(!rangeCursor.isClosed())
					{
						rangeCursor.close();
					}
					ldm.closeDB();
					return 0;
				}

				rangeCursor.moveToFirst();
				int total_size = 0;

				while(!rangeCursor.isAfterLast())
				{
					String tablename = rangeCursor.getString(0);
					DbResult pragma_cursor = ldm.executeQueryInLocalDB("PRAGMA table_info("+tablename+")");

					if(pragma_cursor.getErrorOccured())
					{
						rangeCursor.close();
						Cursor curs = (Cursor)pragma_cursor.getResult();
						if(curs!=null)
						{
							if(!curs.isClosed())
							{
								curs.close();
							}
						}
						ldm.closeDB();
						return -1;

					}

					DbResult dbResult = checkIfTableHasBinaryColumns(pragma_cursor);

					if(dbResult.getErrorOccured())
					{
						rangeCursor.close();
						Cursor curs = (Cursor)pragma_cursor.getResult();
						if(curs!=null)
						{
							if(!curs.isClosed())
							{
								curs.close();
							}
						}
						ldm.closeDB();
						return -1;
					}

					boolean has_binary_data_columns = (Boolean)dbResult.getResult();

					if(!has_binary_data_columns)
					{
						((Cursor)pragma_cursor.getResult()).close();
						rangeCursor.moveToNext();
						continue;
					}

					int table_size = calculateBinaryDataToSendForSingleTable(ldm,tablename,pragma_cursor);

					if(table_size == -1)
					{
						rangeCursor.close();
						Cursor curs = (Cursor)pragma_cursor.getResult();
						if(curs!=null)
						{
							if(!curs.isClosed())
							{
								curs.close();
							}
						}
						ldm.closeDB();
						return -1;
					}
					((Cursor)pragma_cursor.getResult()).close();
					total_size = total_size + table_size;
					rangeCursor.moveToNext();
				}
				rangeCursor.close();
				ldm.closeDB();
				return total_size;

			}
			catch(OutOfMemoryError oome){
				oome.printStackTrace();
				if(ldm != null)
					ldm.closeDB();

				return -1;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				if(ldm != null)
					ldm.closeDB();

				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.CaclulateBlobDataToSendProgressBar);
			progressBar.setVisibility(View.GONE);

			if(result == -1)
			{
				return;
			}

			// The number is grouped in the default locale, so 12345 shows as "~12,345KB" in an
			// English locale.
			NumberFormat numberFormatter = NumberFormat.getInstance();
			String size = numberFormatter.format(result.intValue());

			TextView calculateBlobDataToSendText = (TextView)findViewById(R.id.CaclulateBlobDataToSendTextView);
			calculateBlobDataToSendText.setText(getString(R.string.SyncCalculateBinaryDataSizeBtnText) + " ~"+size+"KB");
			// Autosync starts only after a successful size calculation.
			startAutoSyncIfIsPossible();
		}

	}

	/**
	 * Loads the configured logo by media id; every outcome goes on to
	 * showSyncErrorDialogActvity(true).
	 */
	private class GetLogoImageAsyncTask extends MediaProcessByID
	{
		public GetLogoImageAsyncTask(Context context, int mediaType) {
			super(context, mediaType);
		}


		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(
					myActivityContext,
					getString(R.string.CustomerListProgressDialogTitle),
					getString(R.string.SyncGetImageLogoDialog));
		}

		@Override
		protected void onPostExecute(File file) {
			dismissActivitysProgressDialog();
			// On an error, or when no file comes back, a message is shown. A file found becomes
			// the splash image path.
			if (this.errorOccured) {
				showInformativeMessage(this.errorMessage);
				showSyncErrorDialogActvity(true);
			}
			else {
				if(file!=null) {
					SharedPreferencesManager sharedPreferencesManager =	SharedPreferencesManager.getInstance();
					sharedPreferencesManager.setSplashImagePath(file.getAbsolutePath());
					showSyncErrorDialogActvity(true);
				}
				else
				{
					showInformativeMessage(getString(R.string.SyncGetImageLogoDialogError));
					showSyncErrorDialogActvity(true);
				}
			}
		}

	}

	/**
	 * This class runs the synchronization in the background
	 */
	private class SyncBackgroundTask extends
			AsyncTask<SynchronizationObject, Integer, IResult> {

		/**
		 * Both are read from the checkboxes on the UI thread in onPreExecute, so doInBackground
		 * does not touch views.
		 */
		boolean sendBlobData;
		boolean syncLargeFiles;

		/**
		 * When true, a successful sync is followed by backing up and deleting the database and
		 * syncing again with type 3.
		 */
		private boolean initAfterThat = false;
		/**
		 * Backup database file. On failure it is offered for restore; on success it is deleted.
		 */
		private File backUpDB = null;
		/**
		 * The replication type copied from the sync object; onPostExecute uses it to set
		 * init_completed.
		 */
		private int replType = -1;

		public SyncBackgroundTask(File db, boolean initAfterThat)
		{
			this.initAfterThat = initAfterThat;
			backUpDB = db;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Update the progress status
			activitysProgressDialog.setProgress(values[0]);
		}

		/**
		 * The secondary progress is set to 100 and the bar to MAX, and sync_errors is reset so
		 * each run starts with an empty error list.
		 */
		@Override
		protected void onPreExecute() {
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			activitysProgressDialog.setTitle(R.string.app_name);
			activitysProgressDialog
			.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activitysProgressDialog.setCancelable(false);
			activitysProgressDialog.setMessage(myActivityContext
					.getString(R.string.StartingSyncMessage));
			activitysProgressDialog.setSecondaryProgress(100);
			activitysProgressDialog.setMax(MAX);
			activitysProgressDialog.show();
			sync_errors = new ArrayList<SyncErrorObject>();
			CheckBox chb = (CheckBox)findViewById(R.id.SendBlobDataCheckBox);
			sendBlobData = chb.isChecked();
			chb = (CheckBox)findViewById(R.id.SyncLargeFilesCheckBox);
			syncLargeFiles = chb.isChecked();
		}

		@Override
		protected IResult doInBackground(SynchronizationObject... params) {
			IResult result;
			IResult sendDataResult;
			IResult schemaChangeMethodResult;
			IResult tablesMethodResult;
			IResult tableChangesResult;
			IResult endReplResult;
			boolean isForBatch = false;

			// Downloads enqueued in an earlier sync are reconciled before anything new is fetched.
			if(SynchronizationActivity.this.mConfiguration.isDownloadManagerUsed())
			{
				UpdateDownloadFilesPreferenceListBeforeSync();
			}

			//Record SyncStartTime
			startTime = SystemClock.uptimeMillis();

			// Start Replication
			result = startReplication(params[0]);
			// StartReplication failures return without EndReplication, since no replication id has
			// been parsed yet.
			if (result.getErrorOccured()) {
				return result;
			}

			// Get ReplId, and maxUv from result
			result = getReplIdAndMaxUvFromStartReplication(
					(SyncResult) result, params[0]);
			if (result.getErrorOccured()) {
				return result;
			}

			this.publishProgress((int) Math.round(MAX * weights[0]));

			//Get Reptype
			this.replType = params[0].getReplType();

			//Check if is forBatch
			isForBatch = (params[0].getReplType() == 2);


			// replid -2 returns a non-error result with the message "DROPE", which onPostExecute
			// turns into the forced-init dialog.
			if(params[0].getReplid() == -2)
			{
				result = new SyncResult();
				result.setErrorOccured(false);
				result.setErrorMessage("DROPE");
				return result;
			}

			//We need the slm id
			Slm slm = mSessionParams.getCurrentSlm();

			//We need a local database manager
			LocalDbManager ldm = new LocalDbManager(myActivityContext,
					slm.getSlmid());

			ldm.openDBWritable();


			// Types 3, 4 and 5 are init replications. Writing InitCompleted 2 first means an
			// interrupted init is detected by the next CheckForInitTask; a first init writes 1 at
			// its end.
			if(replType == 3 || replType == 4 || replType == 5)
			{

				//We set initCompleted = 2 on SlmUploadDb
				DbResult dbResult = updateInitCompleted(ldm, 2);

				if (dbResult.getErrorOccured()) {
					result.setErrorOccured(true);
					result.setErrorMessage(dbResult.getErrorMessage());
					callEndReplication(params[0], activitysProgressDialog,
							result);
					ldm.closeDB();
					return result;
				}
			}

			// A first init (InitCompleted 0) has nothing to upload, so sending is skipped.
			if(params[0].getInitCompleted() != 0)
			{
				//Send DATA
				sendDataResult = sendDataMethod((SyncResult) result, params[0],sendBlobData);
				if (sendDataResult.getErrorOccured()) {
					result.setErrorOccured(true);
					result.setErrorMessage(sendDataResult.getErrorMessage());
					callEndReplication(params[0], activitysProgressDialog,result);
					ldm.closeDB();
					return result;
				}
			}

			this.publishProgress((int) Math.round(MAX * weights[1]));


			// Outside a first init, upload tables are fetched before schema changes, into the 0.10
			// to 0.35 band; a first init fetches them near the end instead.
			if(params[0].getInitCompleted() != 0) {
				// Upload tables are synced before the schema changes
				if (params[0].getUploadDbVersion() != -1 && !isForBatch) {
					result = generalGetDataMethod(params[0], ldm,2,GetMethodType.GET_UPLOAD_TABLES);
					if (result.getErrorOccured()) {
						ldm.closeDB();
						return result;
					}
				}
			}

			this.publishProgress((int) Math.round(MAX * weights[2]));

			// count walks the weight checkpoints. Phases skipped in batch mode jump it forward, so
			// upload only goes from 0.35 straight to weights[4].
			int count = 3;

			if(!isForBatch) {
				schemaChangeMethodResult = getSchemaChangesMethod(
						(SyncResult) result, params[0]);

				if (schemaChangeMethodResult.getErrorOccured()) {
					result.setErrorOccured(true);
					result.setErrorMessage(schemaChangeMethodResult
							.getErrorMessage());
					callEndReplication(params[0], activitysProgressDialog, result);
					ldm.closeDB();
					return result;
				}
				this.publishProgress((int) Math.round(MAX * weights[count++]));

				// Apply schema changes

				result = applySchemaChanges(
						schemaChangeMethodResult, ldm, params[0]);

				// applySchemaChanges has already ended the replication on failure, so only the
				// database is closed here.
				this.publishProgress((int) Math.round(MAX * weights[count++]));

				if (result.getErrorOccured()) {
					ldm.closeDB();
					return result;
				}
			} else {
				count = 4;
			}



			if (!isForBatch) {
				//Download the new data
				result = generalGetDataMethod(params[0],ldm,count++,GetMethodType.GET_DOWNLOAD_TABLES);
				// The download interpolates between weights[count-2] and weights[count-1]: 0.49 to
				// 0.74 normally, 0.14 to 0.50 on a first init.
				this.publishProgress((int) Math.round(MAX * weights[count - 1]));
				if (result.getErrorOccured()) {
					ldm.closeDB();
					return result;
				}
			}


			if (!isForBatch) {
				//Check if we have to download Binary Blobs
				if (params[0].getBlobDbVersion() != -1) {
					result = generalGetDataMethod(params[0],ldm,count,GetMethodType.GET_DOWNLOAD_BLOB_TABLES);
					if (result.getErrorOccured()) {
						ldm.closeDB();
						return result;
					}
				}
				// The blob checkpoint is passed even when no blob version exists, so later indexes
				// do not depend on that.
				count++;
				this.publishProgress((int) Math.round(MAX * weights[count - 1]));
			}

			// Get column info
			tablesMethodResult = getTablesMethod(params[0]);
			if (tablesMethodResult.getErrorOccured()) {
				result.setErrorOccured(true);
				result.setErrorMessage(tablesMethodResult.getErrorMessage());
				callEndReplication(params[0], activitysProgressDialog, result);
				ldm.closeDB();
				return result;
			}

			this.publishProgress((int) Math.round(MAX * weights[count++]));

			// Apply column changes
			tableChangesResult = applyTablesLogic(tablesMethodResult, ldm,
					params[0], slm.getSlmid(),isForBatch);
			// Table rules and ranges are applied in batch mode as well, but then without deleting
			// local rows.
			this.publishProgress((int) Math.round(MAX * weights[count++]));

			if (tableChangesResult.getErrorOccured()) {
				result.setErrorOccured(true);
				result.setErrorMessage(tableChangesResult.getErrorMessage());
				callEndReplication(params[0], activitysProgressDialog, result);
				ldm.closeDB();
				return result;
			}


			if (!isForBatch) {
				// A first init fetches upload tables only after table rules and ranges are in
				// place, then marks local media as downloaded and sets InitCompleted to 1.
				if (params[0].getInitCompleted() == 0) {

					if (params[0].getUploadDbVersion() != -1) {
						result = generalGetDataMethod(params[0],
								ldm, count,
								GetMethodType.GET_UPLOAD_TABLES);
						if (result.getErrorOccured()) {
							ldm.closeDB();
							return result;
						}
					}

					this.publishProgress((int) Math.round(MAX
							* weights[count++]));

					//This is the first sync, we fill the download files
					updateMediaTable(ldm);

					//We set initCompleted = 1 on SlmUploadDb
					DbResult dbResult = updateInitCompleted(ldm, 1);

					if (dbResult.getErrorOccured()) {
						result.setErrorOccured(true);
						result.setErrorMessage(dbResult
								.getErrorMessage());
						callEndReplication(params[0], activitysProgressDialog,
								result);
						ldm.closeDB();
						return result;
					}
				}
			}

			//Call EndReplication
			endReplResult = callEndReplication(params[0],
					activitysProgressDialog, result);

			// EndReplication's own result is what onPostExecute sees. Media downloads and
			// end-visit records run only after it succeeds.
			if(endReplResult.getErrorOccured())
			{
				ldm.closeDB();
				return endReplResult;
			}
			this.publishProgress((int) Math.round(MAX * weights[count++]));

			// Large media files are either enqueued to the system download manager or downloaded
			// one by one here, as the configuration decides.
			if(syncLargeFiles)
			{
				if(mConfiguration.isDownloadManagerUsed())
				{
					getLargeMediaFilesNew(ldm);
				} else
				{
					getLargeMediaFiles(ldm);
				}
			}

			//Close the database
			ldm.closeDB();

			// Stored end-visit records are sent after the database is closed; their result does
			// not affect the sync result.
			SendEndVisitInfo();
			return endReplResult;
		}

		/**
		 * LastDownloadDate.txt in the Media folder holds a timestamp; line breaks are removed and
		 * local media rows modified at or before it are marked downloaded. A missing file changes
		 * nothing, and read errors are only printed.
		 */
		private void updateMediaTable(LocalDbManager ldm) {
			String backupPath = Utils.getWorkingFolderAbsolutePath()+"/Media";
			File lastDownloadDateFile = new File(backupPath, "LastDownloadDate.txt");
			if(lastDownloadDateFile.exists())
			{
				try {
					FileInputStream fin = new FileInputStream(lastDownloadDateFile);
					byte[] bytes = new byte[(int)lastDownloadDateFile.length()];
					fin.read(bytes, 0, (int)lastDownloadDateFile.length());
					fin.close();

					String downloadDate = new String(bytes);
					downloadDate = downloadDate.replace("\n","");

					ContentValues cv = new ContentValues();
					cv.put("Downloaded",1);
					ldm.makeUpdate("tblMedia", cv, "IsLocalFile=1 And DateModified <= ?", new String[]{downloadDate});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * True only when the file's canonical path starts with the folder's canonical path plus a
		 * separator. A name containing "../" that resolves elsewhere is rejected, and so is a
		 * sibling folder whose name merely begins the same way. Resolution errors give false.
		 */
		private boolean isInsideFolder(String folder, File file) {
			try {
				String basePath = new File(folder).getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}
		
		
		/**
		 * Fetches and applies one data kind batch by batch until the server reports no more
		 * batches. Each batch's rows and version commit together in updateLocalDB. loopPar is the
		 * weight checkpoint this phase ends at. Every failure ends the replication and closes the
		 * database before returning.
		 */
		private IResult generalGetDataMethod(SynchronizationObject objSynchronizationObject, LocalDbManager objDbManager, int loopPar, GetMethodType methodType) {
			
			SyncResult objSyncResult = new SyncResult();
			ReplicationObjectResult objReplicationObjectResult;
			
			// A Batch is a set of records from a large table, sent in parts (batches)
			// BatchNumber counts the batches received so far
			int BatchNumber = 1;
			
			
			do{
						
				objSyncResult = getDataToUpdateOrDelete(objSynchronizationObject, methodType);
				if (objSyncResult.getErrorOccured()){
					callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
					objDbManager.closeDB();
					return objSyncResult;
				}
				else{
					// Parse retrieved data
					objReplicationObjectResult = parseDataToUpdateOrDelete(objSyncResult);
					if (objReplicationObjectResult.getErrorOccured()){
						objSyncResult.setErrorOccured(true);
						objSyncResult.setErrorMessage(objReplicationObjectResult.getErrorMessage());
						callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
						objDbManager.closeDB();
						return objSyncResult;
					}
					
					// Progress moves from weights[loopPar-1] toward weights[loopPar] by
					// step/counter. Step 3 of 6 with loopPar 5 on a first init gives 50 and
					// round(14 + 0.36*50) = 32.
					int progress = objReplicationObjectResult.getDataStep();
					int progressMax = objReplicationObjectResult.getDataCounter();
					
					// Calculate progress increment (according to the weight of this step) and update the progress bar
					double userProgress = (double) progress * MAX / progressMax;
					int tmpProgress = (int) Math.round((MAX * weights[loopPar - 1]) + (weights[loopPar] - weights[loopPar - 1]) * userProgress);
					publishProgress(tmpProgress);
					
					// and display a message

					if(methodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
						progress = BatchNumber;
					runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, updateProgressBar(progress, progressMax, methodType)));

					// An empty result ends the replication with an error
					String errorMessage = objReplicationObjectResult.getErrorMessage();
					// An empty server result is treated as a failure: a toast is shown and the
					// replication ends.
					if(errorMessage != null && errorMessage.equals("JSON_RESULT_EMPTY")){ 
						runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.NoDataToUpdate), Toast.LENGTH_LONG));
						objSyncResult.setErrorOccured(true);
						objSyncResult.setErrorMessage("JSON RESULT EMPTY");
						
						callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
						objDbManager.closeDB();
						return objSyncResult;
					}
					
					//Update local DB with the retrieved Data
					IResult objUpdateLocalDbResult = updateLocalDB(objDbManager, objReplicationObjectResult, objSynchronizationObject, methodType);
					if (objUpdateLocalDbResult.getErrorOccured()){
						objSyncResult.setErrorOccured(true);
						objSyncResult.setErrorMessage(objUpdateLocalDbResult.getErrorMessage());
						
						callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
						objDbManager.closeDB();
						return objSyncResult;
					}
					
					// stop after the last batch
					if(!objReplicationObjectResult.getHasMoreBatches())
						break;
					
					// Counts blob batches for the progress message only.
					BatchNumber++;
				}
			}while(true);
				
			return objSyncResult;
		}
		
		/**
		 * Uses the Download Manager to download the media files from the web service to
		 * the Media folder.<br>
		 * Operates by creating a list of Network requests and enqueueing them to the OS.
		 * Returns when all files are enqueued
		 */
		private void getLargeMediaFilesNew(LocalDbManager mLocalDbManager){
			// Without a Media folder nothing is enqueued. On Android Q and above the destination
			// becomes a path relative to the flavored folder name instead of the absolute working
			// folder.
			if (!Utils.createFolder("Media")) return;
			publishProgress(0); //show that we have just started something
			SynchronizationActivity.this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.GetLargeMediaFiles)));
			
			/**** Get mediaFiles from the database ****/
			String selectSQL = "Select MediaID, FileName, URI From tblMedia Where Downloaded=0 And IsLocalFile=1";
			DbResult<Cursor> dbResult = mLocalDbManager.executeQueryInLocalDB(selectSQL);
			 
			// if there was an error retrieving image file info, return
			if (dbResult.getErrorOccured())
				return;
			
			// execute returned Cursor
			Cursor mediaCursor = dbResult.getResult();
			int mediaCount = mediaCursor.getCount();
			Log.d("DOWNLOADER_MANAGER", "DOWNLOAD -> Files count = " + mediaCount);
			String path = Utils.getWorkingFolderAbsolutePath() + "/Media";
			if (Utils.isAndroidQOrHigher())
				path = BuildConfig.FLAVORED_FOLDER_NAME + "/Media";
			
			// if no files to download, close cursor and upgrade last download date
			if (mediaCount == 0){
				// With nothing to download, the last-download marker is refreshed immediately.
				mediaCursor.close();
				DownloadManagerMethods.updateLastDownloadDate(path);
				return;
			}
			
			// get credentials and URIs
			String url, start;
			SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
			
			url = prefs.getURL();
			try{
				// The service URL loses a trailing slash, and everything after its last remaining
				// slash, so only the prefix ending in that slash is kept. URIs in tblMedia use
				// $webservice$ for this prefix. A URL without any slash throws, and the method
				// returns.
				if(url.endsWith("/")){ //if url ends with a slash then we need to take that slash away
					url = url.substring(0, url.length() - 1);
				}
				start = url.substring(0,url.lastIndexOf("/")+1);//retrieve the first part of the url, e.g. http://webservices.example/blem ==> http://webservices.example/
			}catch (Exception e){
				mediaCursor.close();
				return;
			}
			
			String user = prefs.getSyncUsername();
			String pass = prefs.getSyncPassword();
			int compId = prefs.getSyncCompanyID();
			
			//for every file to be downloaded, we add it to the queue to fetched
			for (int i = 0; i < mediaCount; i++){
				int mediaId;
				String mediaName;
				String mediaUri;
				try{
					mediaCursor.moveToPosition(i);
					mediaId = mediaCursor.getInt(0);
					// Target names are prefixed with the media id, so two rows with the same file
					// name do not collide.
					mediaName = mediaId + "-" + mediaCursor.getString(1); 
					// Credentials are URL-encoded before replacing the placeholders; the company
					// id goes in as plain digits.
					mediaUri = mediaCursor.getString(2)
							.replace("$webservice$", start)
							.replace("$username$", URLEncoder.encode(user))
							.replace("$password$", URLEncoder.encode(pass))
							.replace("$companyid$", compId + "");
				}catch (Exception e){
					e.printStackTrace();
					// A row that cannot be read still moves the bar, so progress reaches MAX.
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				
				//if file name or file URI are void, update progress and skip to next file
				if (mediaName.equalsIgnoreCase("-") || mediaUri.equalsIgnoreCase("")) {
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				
				File file = new File(path, mediaName );
				if (!isInsideFolder(path, file)) {
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				// remove a file already at the target location before enqueueing the download
				if(file.exists()){
					// A leftover file at the target is deleted before enqueueing.
					file.delete();
				}
				
				Uri fileURI = Uri.parse(mediaUri);
				
				long downId = mDownloadManager.enqueue(
							fileURI,
							mediaName,
							Uri.fromFile(file));
				// Downloaded is not set here. The cache entry lets the next sync's reconciliation
				// mark the row once the file exists.
				mDownloadFilesCache.add(downId, mediaId, file.getAbsolutePath());
				Log.d("DOWNLOADER_MANAGER", "ENQUEUE -> downaloadId: " + downId
						+ " mediaId: " + mediaId + " path: " + file.getAbsolutePath());
				
				// With 4 files the bar shows 25, 50, 75 and 100.
				publishProgress((i + 1) * MAX / mediaCount);
			}
			mediaCursor.close();
			
			publishProgress(MAX); //DONE	
		}

		
		/**
		 * Downloads the media files and puts them in the Media folder of the working folder.
		 * In order to do this, it runs thru the not yet downloaded records of tblMedia in local DB and extracts filename
		 * and URL from there. It also gets the sync settings from sharedPreferences.
		 * 
		 * @param mLocalDbManager	local database to select mediaIds, file names and URIs
		 * 
		 */
		private void getLargeMediaFiles(LocalDbManager mLocalDbManager){
			// try to create a work folder in case there is none already
			if (!Utils.createFolder("Media")) return;
		
			// The bar is reset because this phase reports its own 0 to MAX progress after
			// EndReplication.
			publishProgress(0); //show that we have just started something
			SynchronizationActivity.this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.GetLargeMediaFiles)));
			
			/**** Get mediaFiles from the database ****/
			String selectSQL = "Select MediaID, FileName, URI From tblMedia Where Downloaded=0 And IsLocalFile=1";
			DbResult<Cursor> dbResult = mLocalDbManager.executeQueryInLocalDB(selectSQL);
			 
			// if there was an error retrieving image file info, complete the progress and return
			if (dbResult.getErrorOccured()){
				publishProgress(MAX);
				return;
			}
			
			// execute returned Cursor
			Cursor mediaCursor = dbResult.getResult();
			int mediaCount = mediaCursor.getCount();
			
			// if no files to download, complete the progress and close cursor
			if (mediaCount == 0){
				publishProgress(MAX);
				mediaCursor.close();
				return;
			}
			
			// get credentials and URIs
			String url, start;
			// Set on any file that cannot be read, resolved, opened or saved; the last-download
			// marker is only refreshed when every file succeeded.
			boolean depthErrorFoundInSync = false;
			SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
			
			url = prefs.getURL();
			try{
				if(url.endsWith("/")){ //if url ends with a slash then we need to take that slash away
					url = url.substring(0, url.length() - 1);
				}
				start = url.substring(0,url.lastIndexOf("/")+1);//retrieve the first part of the url, e.g. http://webservices.example/blem ==> http://webservices.example/
			}catch (Exception e){
				publishProgress(MAX);
				mediaCursor.close();
				return;
			}
			
			String user = prefs.getSyncUsername();
			String pass = prefs.getSyncPassword();
			int compId = prefs.getSyncCompanyID();
			// Direct downloads always use the absolute working folder, with no Android Q branch.
			String path = Utils.getWorkingFolderAbsolutePath() + "/Media";
			
			String mediaName;	//variable for keeping the filename from tblMedia
			String mediaUri;	//variable to download the resource from
			int mediaId; 		//in order to get the media ID from tblMedia
			File file;			//target file of the download
			
			//for every file to be downloaded, we download it directly
			for (int i = 0; i < mediaCount; i++){
				try{
					mediaCursor.moveToPosition(i);
					mediaId = mediaCursor.getInt(0);
					mediaName = mediaId + "-" + mediaCursor.getString(1); 
					mediaUri = mediaCursor.getString(2)
							.replace("$webservice$", start)
							.replace("$username$", URLEncoder.encode(user))
							.replace("$password$", URLEncoder.encode(pass))
							.replace("$companyid$", compId + "");
				}
				catch (Exception e){
					e.printStackTrace();
					depthErrorFoundInSync = true;
					continue;
				}
				
				//if file name or file URI are void, update progress and skip to next file
				if (mediaName.equalsIgnoreCase("-") || mediaUri.equalsIgnoreCase("")) {
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				
				file = new File(path,mediaName);
				if (!isInsideFolder(path, file)) {
					publishProgress((i + 1) * MAX / mediaCount);
					depthErrorFoundInSync = true;
					continue;
				}
				
				//open the http connection and on fail go to the next file
				InputStream is = Utils.OpenHttpConnection(mediaUri);
				// A failed connection skips the file and leaves Downloaded at 0 for the next sync.
				if (is == null) {
					publishProgress((i + 1) * MAX / mediaCount);
					depthErrorFoundInSync = true;
					continue;
				}
				
				FileOutputStream fos = null;
				try{
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte [1024];
					fos = new FileOutputStream(file);
					int count;
					
					while ((count = bis.read(buffer)) != -1)
						fos.write(buffer, 0, count);
					
					fos.flush(); //finally flush the buffer	
					fos.close();
					is.close();
					
					//the file is downloaded, mark it in the DB
					ContentValues values = new ContentValues();
					// Only a completely written file is marked downloaded. The continue still runs
					// the finally block, so progress is published once per file either way.
					values.put("Downloaded", 1);
					mLocalDbManager.makeUpdate("tblMedia", values, "MediaId = " + mediaId, null);
					continue;
				}catch(Exception e){
					// A partly written file is deleted so that it is not mistaken for a finished
					// download.
					e.printStackTrace();
					if (file.exists()) //if for some reason we have created a file, go ahead and delete it directly
						file.delete();
				}catch(OutOfMemoryError o){
					o.printStackTrace();
					if (file.exists()) //if for some reason we have created a file, go ahead and delete it directly
						file.delete();
				}finally{
					try {
						if (fos != null)
							fos.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
					try {
						is.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
					//update the progress bar
					publishProgress((i + 1) * MAX / mediaCount);
				}
				// Reached only after a failure, since a successful download continues before this
				// line.
				depthErrorFoundInSync = true;
			}
			
			mediaCursor.close();
			
			if(!depthErrorFoundInSync){
				DownloadManagerMethods.updateLastDownloadDate(path);
			}
			
			publishProgress(MAX); //DONE
		
		}

		/**
		 * Runs on the UI thread. The progress dialog is closed and the result published under
		 * locker for dialog 2, then one of four outcomes follows: forced init, failure handling,
		 * re-init after a successful upload, or normal completion.
		 */
		@Override
		protected void onPostExecute(IResult result) {
			
			try{
				endTime = SystemClock.uptimeMillis();
				
				dismissActivitysProgressDialog();
				synchronized(locker){
					generalResult = result;
				}
				// The forced-init case arrives as a non-error result carrying the message "DROPE".
				if (!result.getErrorOccured() && result.getErrorMessage().equalsIgnoreCase("DROPE")){
					showForceInitDialog();
					return;
				}
				else if (result.getErrorOccured()){
					// on error for replication types 3, 4 and 5 set init_completed to 2
					if (replType == 3 || replType == 4 || replType == 5){
						// After a failed init-type replication, the next press of the start button
						// sends type 5.
						init_completed = 2;
					}
					// With a backup available the user may restore it instead of seeing the
					// generic error. dialogCode 2 keeps the error dialog pending across recreation
					// until onResume shows it.
					if (backUpDB != null)
						showRestoreDBDialog(result.getErrorMessage(), backUpDB);
					else{
						dialogCode = 2;
						showDialog(2);
						Button button = (Button) findViewById(R.id.SyncStartSyncBtn);
						button.setClickable(true);	
					}
					return;
				}
				((CheckBox)findViewById(R.id.UploadOnlyCheckBox)).setEnabled(true);
				// A successful sync re-enables upload only, which onCreate or CheckForInitTask may
				// have disabled.
				RelativeLayout uploadOnlyRelativelayout = (RelativeLayout) findViewById(R.id.UploadOnlyRelativelayout);
				uploadOnlyRelativelayout.setEnabled(true);
				uploadOnlyRelativelayout.setClickable(true);
				updateLastSyncDate();
				syncSuccessfullyCompleted = true;
				// A successful sync no longer needs the backup taken before it.
				clearBackUpDB();
			
				if (initAfterThat){
					// With per-row errors the user sees them first, and the re-init does not
					// start.
					if (showSyncErrorDialogActvity(false))
						return;
					CopyAndDeleteDBTask objCopyAndDeleteDBTask = new CopyAndDeleteDBTask();
					objCopyAndDeleteDBTask.execute();
					return;
				}
				else{
					// Type 2 (upload only) leaves init_completed as it was; the other listed types
					// mark init as complete.
					if (replType == 1 || replType == 3 || replType == 4 || replType == 5){
						init_completed = 1;
					}
					// dialogCode is set while the timer dialog is shown and cleared at the end of
					// this branch.
					dialogCode = TIMER;
					showDialog(TIMER);
					
					//set back the button on start sync button
					Button button = (Button) findViewById(R.id.SyncStartSyncBtn);
					button.setClickable(true);
					Toast.makeText(myActivityContext, myActivityContext.getString(R.string.SyncCompleteMessage), Toast.LENGTH_LONG).show();

					// Runs after a successful sync that does not re-init.
					mSessionParams.cleanXMLsAfterSuccessfulSynchronization();
					dialogCode = -1;
				}
		
				return;
			}catch(WindowManager.BadTokenException wte){
				// Showing a dialog after the activity's window is gone throws BadTokenException;
				// it is caught so the task ends quietly.
				wte.printStackTrace();
			}
		}
		
		/**
		 * A backup passed to the task is deleted. Without one, init-type replications delete the
		 * default DBBackup copy of the database.
		 */
		private void clearBackUpDB(){
			if (backUpDB != null)
				backUpDB.delete();
			else{
				if (replType == 3 || replType == 4 || replType == 5){
					mSessionParams.getCurrentSlm();
					SharedPreferencesManager sharedPrefs = SharedPreferencesManager.getInstance();
					String path = sharedPrefs.getFullDatabasePath() + "DBBackup/" + sharedPrefs.getDatabaseName();
					File backUpDB = new File(path);
					backUpDB.delete();
					
				}
					
			}
		}

		/**
		 * Sends stored end-visit records one by one, oldest first, and stops at the first error or
		 * non-200 status. The rest are saved back in finally. With five stored and the third
		 * failing, two are removed and three saved, with progress at 20, 40 and 60. An empty list
		 * skips the loop, so total is never used as a divisor.
		 */
		private void SendEndVisitInfo() {
			publishProgress(0);
			runOnUiThread( new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.SyncSendEndVisitInfo)));
			ArrayList<EndVisitInfo> EndVisitinfo = new ArrayList<EndVisitInfo>();
			SharedPreferences preferences = myActivityContext.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
			try {
				String endVisitInfo = 
						ObjectSerializeDeserialize.ObjectSerialization(new ArrayList<EndVisitInfo>());
				// Read from the "PREFERENCES" store under "endvisitinfo", with a serialized empty
				// list as the default; the remaining list is written back through
				// SharedPreferencesManager.
				endVisitInfo = preferences.getString("endvisitinfo", endVisitInfo);
				EndVisitinfo = (ArrayList<EndVisitInfo>)
						ObjectSerializeDeserialize.ObjectDeserialization(endVisitInfo);

				int total=EndVisitinfo.size();
				int index=0;
				// Send the stored end visit infos one by one, stopping at the first failure
				while (EndVisitinfo.size() > 0)
				{
					EndVisitInfo item = EndVisitinfo.get(0);
					HttpResponseResult ret = DatabaseFunctions.SlmMonitor(item.getSlmId(), 
							item.getDeviceId(), item.getLocalDateTime(), item.getAction(), item.getVisitId(), 
							"0", myActivityContext);
					index++;
					publishProgress(MAX*index/total);
					if(ret.getErrorOccured() || ret.getHttpStatusCode() != 200)
						break;
					EndVisitinfo.remove(0);
				}						
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				String endVisitInfo=ObjectSerializeDeserialize.ObjectSerialization(EndVisitinfo);
				SharedPreferencesManager.getInstance().setEndVisitInfo(endVisitInfo);				
				publishProgress(MAX);
			}
		}
	}

	//Perform the checkForInit task.
	private class CheckForInitTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The start button stays disabled while init_completed is read from the database.
		 */
		@Override
		protected void onPreExecute()
		{
			dismissActivitysProgressDialog();
			activitysProgressDialog =  ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), 
					myActivityContext.getString(R.string.SyncCheckingForInitDialogText));
			Button syncStartSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			syncStartSyncBtn.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			LocalDbManager dbManager = null;
			try
			{
				// The saved SLM id is used when the session has no current SLM, for example after
				// the process was recreated.
				Slm slm = mSessionParams.getCurrentSlm();
				if (slm != null)
					dbManager = new LocalDbManager(myActivityContext, slm.getSlmid());
				else
					dbManager = new LocalDbManager(myActivityContext, savedSlmid);
				dbManager.openDBReadable();

				long[] v = getDBVersionAndSchemaVersion(dbManager);
				dbManager.closeDB();
				// Index 4 exists only in the five-value layout. With the two-value layout the read
				// throws, and the catch turns that into -1.
				init_completed = (int) v[4];
			}
			catch (Exception e)
			{
				init_completed = -1;
				e.printStackTrace();
				if (dbManager != null)
					dbManager.closeDB();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissActivitysProgressDialog();
			Button syncStartSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			syncStartSyncBtn.setEnabled(true);
			// Any value other than 1 disables upload only, which therefore needs a completed init.
			if (init_completed != 1) {
				CheckBox uploadOnlyCheckBox = (CheckBox) findViewById(R.id.UploadOnlyCheckBox);
				uploadOnlyCheckBox.setEnabled(false);
				RelativeLayout uploadOnlyRelativelayout = (RelativeLayout) findViewById(R.id.UploadOnlyRelativelayout);
				uploadOnlyRelativelayout.setEnabled(false);
				uploadOnlyRelativelayout.setClickable(false);
			}
			return;
		}
	}

	//Perform the copy and delete DB task.
	private class CopyAndDeleteDBTask extends AsyncTask<Void, Integer, IResult> {

		/**
		 * Copies the database to DBBackup, deletes the original, and then starts a type 3 sync
		 * that carries the backup file so a failure can offer a restore.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			activitysProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			activitysProgressDialog.setTitle(R.string.app_name);
			activitysProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activitysProgressDialog.setCancelable(false);
			activitysProgressDialog.setMessage(myActivityContext.getString(R.string.SyncCopyAndDeleteAsyncTaskMsg));
			activitysProgressDialog.setSecondaryProgress(100);
			activitysProgressDialog.setMax(MAX);
			activitysProgressDialog.show();

			// The cached database helper is cleared before the file it uses is copied and deleted.
			DbHelper.clearInstance();
		}

		@Override
		protected IResult doInBackground(Void... arg0) {
			return copyDBAndSync();
		}

		@Override
		protected void onPostExecute(IResult result) {
			dismissActivitysProgressDialog();
			if (result.getErrorOccured()) {
				showInformativeMessage(result.getErrorMessage());
				Button startSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
				startSyncBtn.setEnabled(true);
			} else {
				File file = (File) result.getResult();
				// The backup file is passed on, so a failure of this init shows the restore
				// dialog.
				prepareForSync(false, 3, file);
			}
		}

		/**
		 * Copies in 1 KB blocks and publishes the percentage copied: 3 MB of 12 MB shows 25. A
		 * zero length is raised to 1 to avoid dividing by zero. Any failure returns a fixed
		 * message and leaves the original file in place.
		 */
		private SyncResult copyDBAndSync()
		{
			SyncResult result = new SyncResult();
			try {
				mSessionParams.getCurrentSlm();
				SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
				String fullDbFilePath = sharedPreferencesManager.getFullDatabasePath() +
						sharedPreferencesManager.getDatabaseName();
				String fullDbBackupPath = sharedPreferencesManager.getFullDatabasePath() + "DBBackup/" +
						sharedPreferencesManager.getDatabaseName();
				File dirDBBackup = new File(sharedPreferencesManager.getFullDatabasePath() + "DBBackup");
				if (!dirDBBackup.exists())
					dirDBBackup.mkdirs();

				File inputFile = new File(fullDbFilePath);
				File outputFile = new File(fullDbBackupPath);

				int count = 0;
				FileInputStream inputFileStream = new FileInputStream(inputFile);
				FileOutputStream outputFileStream = new FileOutputStream(outputFile);

				byte[] dataArray = new byte[1024];

				// Get the size of the file
				long length = inputFile.length();

				long total = 0;
				if(length == 0)
					length++;
				while ((count = inputFileStream.read(dataArray)) != -1) {
					total += count;
					// Publishing the progress....
					outputFileStream.write(dataArray, 0, count);
					publishProgress((int)Math.abs((((double)total/(double)length)*100)));
				}

				try {
					outputFileStream.flush();
					outputFileStream.close();
					inputFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// The original is deleted only after the copy has been written.
				inputFile.delete();

				result.setErrorOccured(false);
				result.setResult(outputFile);
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncCopyAndDeleteDBAsyncTaskErrorMsg));
				return result;
			}
			catch (Exception e) {
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncCopyAndDeleteDBAsyncTaskErrorMsg));
				return result;
			}
			return result;
		}
	}

	//Perform the restoreDB task.
	private class RestoreDBTask extends AsyncTask<Void, Integer, IResult> {
		/**
		 * Backup file whose contents replace the current database.
		 */
		private File dbFile = null;

		public RestoreDBTask(File dbFile) {
			this.dbFile = dbFile;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			activitysProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			activitysProgressDialog.setTitle(R.string.app_name);
			activitysProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activitysProgressDialog.setCancelable(false);
			activitysProgressDialog.setMessage(myActivityContext.getString(R.string.SyncRestoreDBAsyncTaskMsg));
			activitysProgressDialog.setSecondaryProgress(100);
			activitysProgressDialog.setMax(MAX);
			activitysProgressDialog.show();

			// The cached helper still holds the database that is replaced; it is closed so that the
			// next use opens the restored file.
			DbHelper.clearInstance();
		}

		@Override
		protected IResult doInBackground(Void... arg0) {
			return restoreDB(dbFile);
		}

		/**
		 * The start button is re-armed either way. A failed restore sets init_completed to -1,
		 * which makes the back key show the init-not-completed warning. The outcome is written to
		 * the communication log.
		 */
		@Override
		protected void onPostExecute(IResult result) {
			Button syncStartSyncBtn;

			dismissActivitysProgressDialog();
			syncStartSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			syncStartSyncBtn.setOnClickListener(StartSyncBtn_Click);
			syncStartSyncBtn.setEnabled(true);

			if (result.getErrorOccured()) {
				showInformativeMessage(result.getErrorMessage());
				init_completed = -1;
				CommunicationWithWSReporter.writeToFile("Error while restoring Db");
			}
			else
				CommunicationWithWSReporter.writeToFile("Restore Db successful");

		}

		/**
		 * Deletes the current database file, copies the backup into its place in 1 KB blocks with
		 * percentage progress, and then deletes the backup. A zero-length backup is counted as 1
		 * byte for the percentage.
		 */
		private SyncResult restoreDB(File backupFile)
		{
			SyncResult result = new SyncResult();
			try
			{
				mSessionParams.getCurrentSlm();
				SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
				String fullDbFilePath = sharedPreferencesManager.getFullDatabasePath() + sharedPreferencesManager.getDatabaseName();

				File oldDatabaseFile = new File(fullDbFilePath);
				// Once the current file is deleted, a failed copy leaves no database until another
				// init.
				oldDatabaseFile.delete();
				File databaseFile = new File(fullDbFilePath);

				int count = 0;
				FileInputStream inputFileStream = new FileInputStream(backupFile);
				FileOutputStream outputFileStream = new FileOutputStream(databaseFile);

				byte[] dataArray = new byte[1024];

				// Get the size of the file
				long length = backupFile.length();

				long total = 0;
				if(length == 0)
					length++;
				while ((count = inputFileStream.read(dataArray)) != -1) {
					total += count;
					// Publishing the progress....
					outputFileStream.write(dataArray, 0, count);
					publishProgress((int)Math.abs(((total/(double)length)*100)));
				}

				try {
					outputFileStream.flush();
					outputFileStream.close();
					inputFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				backupFile.delete();
				result.setErrorOccured(false);
			}
			catch (OutOfMemoryError e){
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncRestoreDBAsyncTaskErrorMsg));
				return result;
			}
			catch (Exception e) {
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncRestoreDBAsyncTaskErrorMsg));
				return result;
			}
			return result;
		}
	}

	/**
	 * Started from the timer dialog's OK button after a successful sync. It reloads the
	 * configuration for the current SLM, reparses the XML files and refreshes the logo; the chain
	 * ends in the sync error screen.
	 */
	private class GetConfigurationAsyncTask extends AsyncTask<Void, Void, IResult>{

		@Override
		protected void onPreExecute()
		{
			runOnUiThread( new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.SplashRetrievingSettings)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected IResult doInBackground(Void... params) {
			// The configuration is cleared before reloading, so nothing stale is kept if the
			// reload succeeds.
			mConfiguration.clear();

			String slmId = mSessionParams.getCurrentSlm().getSlmid();
			int slmType = mSessionParams.getCurrentSlm().getSlmType();
			return ConfigurationObject.getDefaultConfigurationObject(myActivityContext, activitysProgressDialog, slmId, slmType, true);
		}
		
		@Override
		protected void onPostExecute(IResult result){
			dismissActivitysProgressDialog();
			if(result.getErrorOccured()){
				showInformativeMessage(result.getErrorMessage());
				return;
			}

			// A reparse failure shows its message and skips the logo refresh, and with it the sync
			// error screen.
			IReparseXmlsProcess process = new ReparseXmlsProcess();
			try {
				process.start();
			} catch(Exception ex) {
				showInformativeMessage(ex.getMessage());
				return;
			}

			// Refresh the Logo
			initLogo(); 
		}
	}


}
