package gr.mivilin.merchandize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.extras.ConnectionInfo;
import gr.mivilin.extras.DoubleTapProtector;
import gr.mivilin.extras.Utils;
import gr.mivilin.managers.IntentManager;
import gr.mivilin.merchandize.synccheck.Check;
import gr.mivilin.merchandize.synccheck.CheckBeforeSync;
import gr.mivilin.merchandize.synccheck.CheckEngine;
import gr.mivilin.merchandize.synccheck.CheckResult;
import gr.mivilin.merchandizeClasses.DownloadManagerMethods;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.sync.media.DownloadFilesCacheInPreferences;
import gr.mivilin.usecase.sync.media.GoogleDownloadManager;
import gr.mivilin.usecase.sync.media.IDownloadFilesCache;
import gr.mivilin.usecase.sync.media.IDownloadManager;
import java.io.File;
import java.util.ArrayList;

public class SynchronizationActivity extends ThemeActivity {
    private long startTime, endTime;
    private boolean mAutoSyncAlreadyExecuted;

    private final int TIMER = 10;
    private final int ALERT = 11;

    private int SYNC_PHASES = 11;
    private int MAX = 100;
    /**
     * Sized by SYNC_PHASES, and initWeightsArray fills every index from 0 to 10.
     */
    private double[] weights = new double[SYNC_PHASES];

    private boolean syncSuccessfullyCompleted = false;
    private boolean mStartedFromEndVisit;
    private ArrayList<SyncErrorObject> sync_errors = null; //lista me errors apo to sync

    private int init_completed = 1;

    private int dialogCode = -1;
    private String savedSlmid = "";
    private boolean savedAlwaysCheckBigFiles;

    private IDownloadManager mDownloadManager = new GoogleDownloadManager();
    private IDownloadFilesCache mDownloadFilesCache = new DownloadFilesCacheInPreferences();

    private final ISessionParams mSessionParams;
    private final Configuration mConfiguration;

    DoubleTapProtector mDoubleTapProtector = new DoubleTapProtector();

    private View.OnClickListener StartSyncBtn_Click = new View.OnClickListener() {
        public void onClick(View v) {
            // A second tap inside the protector's window is ignored, so sync is prepared only
            // once.
            if (mDoubleTapProtector.doubleTapDetected()) {
                return;
            }
            // Init state 2 forces repl type 5, while -1 keeps the type that prepareForSync derives
            // from the local database.
            if (init_completed == 2) {
                prepareForSync(false, 5, null);
            } else {
                prepareForSync(false, -1, null);
            }
        }
    };

    private DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            // Removing the managed dialog makes the next showDialog(TIMER) build it again, so the
            // elapsed time is recomputed instead of reused.
            removeDialog(TIMER);
            new GetConfigurationAsyncTask().execute();
        }
    };

    private DialogInterface.OnClickListener btnAlertOK_Click = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            // Removed so that the next showDialog(ALERT) creates a fresh dialog.
            removeDialog(ALERT);
        }
    };

    // Marks local media files as already downloaded
    private MenuItem.OnMenuItemClickListener updateTblMedia_Click = new MenuItem.OnMenuItemClickListener() {
        // Only rows still not downloaded and flagged as local are updated. The download date is
        // stamped only when the update succeeds; on a database error it returns false.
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

    private MenuItem.OnMenuItemClickListener query_analyzer_Click = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            Intent intent = new Intent(myActivityContext, QueryAnalyzerActivity.class);
            startActivity(intent);
            return true;
        }
    };

    private MenuItem.OnMenuItemClickListener error_log_Click = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            CharSequence[] items = {myActivityContext.getString(R.string.LogChoiceDialogErrorLogItem),
                    myActivityContext.getString(R.string.LogChoiceDialogDataBaseQueriesItem)};
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
            builder.setTitle(R.string.LogChoiceDialogTitle);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 opens the error log, and any other index opens it with
                    // databaseQueries set.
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

    private MenuItem.OnMenuItemClickListener Setting_Click = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick(MenuItem item) {
            startActivityForResult(new Intent(myActivityContext, ApplicationPreferencesActivity.class), 4);
            return true;
        }
    };

    /**
     * The session params and configuration are fetched when the object is constructed, before
     * onCreate runs.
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

        // After recreation, the dialog code, slm id and big-file flag come from the saved state.
        // On a fresh start they come from the session and the configuration.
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
        // The default of 1 starts the init check. Any other value disables the upload-only option
        // and its row.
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
        // mConfiguration is assigned in the constructor, so the saved value is only a fallback.
        boolean alwaysCheckBigFiles = mConfiguration != null ?
                mConfiguration.isAlwaysCheckBigFiles() :
                savedAlwaysCheckBigFiles;
        // Off WiFi, blob data and large files start unchecked unless the configuration always asks
        // for big files.
        if (!ConnectionInfo.getConnectionType(myActivityContext).equalsIgnoreCase("WIFI") && !alwaysCheckBigFiles) {
            syncLargeFilesCheckBox.setChecked(false);
            sendBlobDataCheckBox.setChecked(false);
        } else {
            syncLargeFilesCheckBox.setChecked(true);
            sendBlobDataCheckBox.setChecked(true);
        }


        RelativeLayout relativeLayout_SendBlobData = (RelativeLayout) findViewById(R.id.SendBlobDataRelativelayout);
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
        relativeLayout_SyncLargeFiles.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                if (syncLargeFilesCheckBox.isChecked()) {                    
                    syncLargeFilesCheckBox.setChecked(false);
                } else {                    
                    syncLargeFilesCheckBox.setChecked(true);
                    // Large files and upload-only exclude each other: checking one unchecks the
                    // other. Blob data is independent.
                    uploadOnlyCheckBox.setChecked(false);
                }
            }
        });

        // Upload-only always starts unchecked, even after the activity is recreated.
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

        // This runs on every create, including after recreation.
        new CalculateBinaryDataToSendAsyncTask().execute();


    }

    private void initWeightsArray(int init_completed) {
        if (init_completed == 0) {
            // Each table rises to 1.00 at index 10, the last of the SYNC_PHASES slots, so both
            // tables must keep exactly 11 entries.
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


    private void prepareForSync(boolean isAutosync, int replType, File restoredDatabase) {

        // Run checks to make sure everything is okay for sync
        CheckResult checkResult = new CheckResult();
        CheckEngine checkEngine = new CheckEngine();        
        // A null result means no checks are configured, and sync goes on. Checks run in list
        // order, and the first failure shows a fatal message and stops before any connectivity
        // check or button change.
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


        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network the dialog is shown and nothing else happens. The start button is
        // still clickable, because it is disabled only further down.
        if (networkInfo == null) {
            showNoConnectionDialog(myActivityContext);
            return;
        }

        // When the network is neither connected nor connecting, no toast is shown, but preparation
        // still continues.
        if (networkInfo.isConnected()) { //if the network is available
            Toast.makeText(myActivityContext, R.string.NetworkConnected, Toast.LENGTH_LONG).show();
        } else if (networkInfo.isConnectedOrConnecting()) {
            Toast.makeText(myActivityContext, R.string.NetworkConnecting, Toast.LENGTH_LONG).show();
        }

        final Button BtnSyncStart = (Button) findViewById(R.id.SyncStartSyncBtn);
        BtnSyncStart.setClickable(false);

        final Slm currentSlm = mSessionParams.getCurrentSlm();
        //create the dbHelper
        LocalDbManager dbHelper = new LocalDbManager(myActivityContext, currentSlm.getSlmid());
        dbHelper.openDBWritable();
        // Both rows must exist or be created before versions are read. On failure the database is
        // closed and sync is not started.
        if (!checkIfSrVersionsExistsAndCreateIt(dbHelper)) {
            dbHelper.closeDB();
            return;
        }
        if (!checkIfSrPdaRangeExistsAndCreateIt(dbHelper)) {
            dbHelper.closeDB();
            return;
        }

        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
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

        long[] dbSchemaVersion = getDBVersionAndSchemaVersion(dbHelper);

        boolean gettingDBVersionAndSchemaVersionError = false;
        // A two-entry result holds only the DB and schema versions. Any other length is read as
        // having at least five entries: upload DB version, blob DB version and init state follow
        // at indexes 2 to 4. A -1 in any entry that is read counts as a failed read.
        if (dbSchemaVersion.length == 2) {
            if (dbSchemaVersion[0] == -1 || dbSchemaVersion[1] == -1)
                gettingDBVersionAndSchemaVersionError = true;
        } else {
            if (dbSchemaVersion[0] == -1 || dbSchemaVersion[1] == -1 || dbSchemaVersion[2] == -1 || dbSchemaVersion[3] == -1 || dbSchemaVersion[4] == -1)
                gettingDBVersionAndSchemaVersionError = true;
        }
        if (gettingDBVersionAndSchemaVersionError) {
            // generalResult is written only while holding locker.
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
        // With only two versions known, the upload, blob and init values are sent as -1 and repl
        // type 1 is used. The user is then warned that the local database will be deleted.
        if (dbSchemaVersion.length == 2) {
            sync_obj.setUploadDBVersion(-1);
            sync_obj.setBlobDBVersion(-1);
            sync_obj.setInitCompleted(-1);
            sync_obj.setReplType(1);
            showDialog(ALERT); // warns that the local database will be deleted
        } else {
            sync_obj.setUploadDBVersion(dbSchemaVersion[2]);
            sync_obj.setBlobDBVersion(dbSchemaVersion[3]);
            // Init state 0 or 2 is sent as 0, and any other state passes through; the repl type is
            // 4 only when the state is 0, otherwise 1. For example, state 2 gives initCompleted 0
            // and repl type 1, state 0 gives 0 and 4, and state 1 gives 1 and 1.
            sync_obj.setInitCompleted((dbSchemaVersion[4] == 0 || dbSchemaVersion[4] == 2) ? 0 : (int) dbSchemaVersion[4]);
            sync_obj.setReplType(dbSchemaVersion[4] != 0 ? 1 : 4);
        }

        final CheckBox uploadOnlyCheckBox = (CheckBox) findViewById(R.id.UploadOnlyCheckBox);
        // Upload-only wins over everything and forces repl type 2, ignoring the replType argument.
        // Otherwise any argument other than -1 replaces the type derived from the database.
        if (uploadOnlyCheckBox.isChecked()) {
            sync_obj.setReplType(2);
        } else {
            if (replType != -1) {
                sync_obj.setReplType(replType);
            }
        }


        final CheckBox sendBlobDataCheckBox = (CheckBox) findViewById(R.id.SendBlobDataCheckBox);
        final CheckBox syncLargeFilesCheckBox = (CheckBox) findViewById(R.id.SyncLargeFilesCheckBox);
        String extraData = null;
        // The letter encodes the two checkboxes: B means both, U means blob data only, D means
        // large files only, N means neither.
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

        // The database is closed here, before the background task starts.
        dbHelper.closeDB();
        // This uses the value actually sent as initCompleted, so states 0 and 2 both pick the
        // first table, and -1 or 1 pick the second.
        initWeightsArray(sync_obj.getInitCompleted());

        new SyncBackgroundTask(restoredDatabase, isAutosync).execute(sync_obj);
    }


    /**
     * All three exits (positive, negative and cancel) re-attach the start listener and re-enable
     * the button.
     */
    public void showNoConnectionDialog(final Activity ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(R.string.SyncNoActiveConnectionMessage);
        builder.setTitle(R.string.SyncNoActiveConnectionTitle);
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


    @Override
    protected Dialog onCreateDialog(int dialogId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
        switch (dialogId) {
            case TIMER:
                builder.setCancelable(false);
                builder.setTitle(R.string.app_name);
                // Integer division gives whole seconds; for example, 65400 ms shows as 65.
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
     * The dialog is not cancelable, so the user must either init again from the backup file with
     * repl type 5 or go on to the restore warning.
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


}
