/*
 * Stores and reads the app's settings in one SharedPreferences file, opened through another
 * installed package's context, behind a process-wide singleton. Getters go through private
 * getPreference overloads that return a given default whenever the key is absent. Most setters
 * write one key and commit synchronously, returning whether the write succeeded; a few use apply
 * and return nothing. Users, the login token, the onboarding map and per-user login settings are
 * kept as Gson JSON strings and parsed again on each read. initializeInstance must run once with
 * the Application before any getInstance call, and every caller then shares the same instance and
 * backing file.
 */
package gr.mivilin.merchandizeManagers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import gr.mivilin.extras.ArrayMapJsonDeserializer;
import gr.mivilin.extras.ArrayMapJsonSerializer;
import gr.mivilin.managers.TapTarget.ITapTargetSharedPreferences;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.usecase.login.models.LoginSettings;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;
import java.util.Date;

public class SharedPreferencesManager implements ITapTargetSharedPreferences {
    /**
     * Every key below lives in this one file, so changing this name would leave all previously
     * stored values behind.
     */
    public static final String PREFERENCES_NAME = "PREFERENCES";

    //Objects
    public static final String PREFERENCES_SETTINGS_SETS = "previousSettingsSets";

    //primitive shared preference keys
    public static final String USERS_ARRAY = "usersarray";
    /**
     * The pending-visit keys (id, tasks completed, visit reason, is successful) are cleared
     * together by InitializePreferencesForPendingVisit, along with the current task action.
     */
    public static final String PREFERENCES_PENDING_VISITID = "pendingvisitid";
    public static final String PREFERENCES_START_VISIT_DATETIME = "startvisitdatetime";
    public static final String PREFERENCES_SIGNATURE_REFUSAL = "signaturerefusal";
    public static final String PREFERENCES_NUMBER_OF_SIGNATURES = "numberofsignatures";
    public static final String PREFERENCES_WSURL = "webserviceurl";
    public static final String PREFERENCES_DATEFORMAT = "dateformat";
    public static final String PREFERENCES_APPLICATION_MODE = "applicationmode";
    public static final String PREFERENCES_PENDING_VISIT_TASKS_COMPLETED = "pendingvisittaskscompleted";
    public static final String PREFERENCES_PENDING_VISIT_VISITREASON = "pendingvisitvisitreason";
    public static final String PREFERENCES_PENDING_VISIT_VISITISSUCCESSFUL = "pendingvisitvisitissuccessful";
    public static final String PREFERENCES_SCANNER = "scanner";
    public static final String PREFERENCES_PREVIOUS_SLM = "previousloginslmid";
    /**
     * Private, so the last logged-in username can only be changed through setLastLoggedUsername.
     */
    private static final String PREFERENCES_LAST_LOGGED_USERNAME = "lastloggedusername";
    public static final String PREFERENCES_PREVIOUS_USER = "previousloginUser";
    public static final String IS_LANGUAGE_DEFAULT = "islanguagedefault";
    public static final String SPINNER_WEBSERVICE = "spinnerwebservice";
    public static final String SPINNER_LANGUAGE = "spinnerlanguage";
    public static final String PREFERENCES_SYNC_COMPANYID = "synccompanyid";
    public static final String PREFERENCES_SYNC_USERNAME = "syncusername";
    public static final String PREFERENCES_SYNC_PASSWORD = "syncpassword";
    public static final String PREFERENCES_LOCK_SCREEN = "lockorientation";
    public static final String PREFERENCES_SAVE_DATABASE_IN_SD_CARD = "dbinsdcard";
    public static final String PREFERENCES_ENABLE_SAVE_DATABASE_IN_SD_CARD = "locksdcardcheckbox";
    public static final String PREFERENCES_DATABASE_PATH = "databasepath";
    public static final String PREFERENCES_SUP_DATABASE_PATH = "supdatabasepath";
    public static final String PREFERENCES_CONNECTION_TYPE = "connectiontype";
    public static final String PREFERENCES_MERCHANDIZEAPP_HOLDER = "merchandizeappholder";
    public static final String PREFERENCES_SPLASH_IMAGE_PATH = "splashimagepath";
    public static final String PREFERENCES_XVAN_CRASHED = "xvancrashed";
    public static final String PREFERENCES_LAST_MAX_MEDIA_BATCH_SIZE = "lastmaxmediabatchsize";
    public static final String PREFERENCES_SALES_CRASHED = "salescrashed";
    public static final String PREFERENCES_ENHANCED_SECURITY = "enhancedsecurity";
    public static final String PREFERENCES_END_VISIT_INFO = "endvisitinfo";
    public static final String PREFERENCES_COMPANY_NAME = "companyname";
    public static final String PREFERENCES_ERROR_LOG_FILE_SIZE = "errorlogfilesize";
    public static final String PREFERENCES_DATABASE_QUERIES_LOG_FILE_SIZE = "databasequerieslogfilesize";
    public static final String PREFERENCES_DEBUG_FILE = "debugenabled";
    public static final String PREFERENCES_MESSAGE_UV = "messageUv";
    /**
     * Declared long so that getMessagesUv resolves to the long getPreference overload.
     */
    public static final long PREFERENCES_MESSAGE_UV_DEFAULT = 0;
    public static final String PREFERENCES_SURVEY_SEARCH_THREASHOLD = "surveysearchthreashold";
    public static final String PREFERENCES_CURRENT_TASK_ACTION = "currentAction";
    public static final String SCANNER_ADDRESS = "scannerAddress";
    public static final String ENQUEUED_FILES = "EnqueuedFiles";
    public static final String SELECTED_LANGUAGE = "selectedlanguage";
    public static final String DEVICE_NAME = "deviceName";
    public static final String FOLDER_NAME = "folderName";
    public static final String AUTHORIZATION_TOKEN = "authorizationToken";
    public static final String MULTIPLE_COMPANY_IDS = "multipleCompanyIDs";
    public static final String DATABASE_NAME = "databaseName";
    public static final String LAST_IDENTITY_SERVER_URL = "lastIdentityServerUrl";
    public static final String DEVICE_STATUS = "deviceStatus";
    public static final String WEB_SERVICE_VERSION = "webServiceVersion";
    public static final String WEB_SERVICE_METHODS = "webServiceMethods";
    //Scanner integers
    public static final int PREFERENCES_SCANNER_NONE = 0;
    //modes
    public static final int MODE_ONLINE = 1;
    /**
     * MODE_OFFLINE (2) is what getApplicationMode returns when no mode has been stored.
     */
    public static final int MODE_OFFLINE = 2;
    public static final int PREFERENCES_SCANNER_CAMERA = 1;
    public static final int PREFERENCES_SCANNER_OBSARA = 2;
    /**
     * Scanner mode values continue from OBSARA: DATAWEDGE is 2 + 1 = 3, BLUETOOTH_SPP is 3 + 1 = 4
     * and KEYBOARD_EMULATOR is 3 + 2 = 5, so the values from NONE (0) to 5 are all distinct.
     * getScannerMode returns NONE when nothing is stored.
     */
    public static final int PREFERENCES_SCANNER_DATAWEDGE = PREFERENCES_SCANNER_OBSARA + 1;
    public static final int PREFERENCES_SCANNER_BLUETOOTH_SPP = PREFERENCES_SCANNER_DATAWEDGE + 1;
    public static final int PREFERENCES_SCANNER_KEYBOARD_EMULATOR = PREFERENCES_SCANNER_DATAWEDGE + 2;
    /**
     * Screen ids used as keys in the onboarding map handled by setOnboardingFinishedScreens and
     * getOnboardingFinishedScreens. Each id must stay unique, because a repeated id would make two
     * screens share one finished flag.
     */
    public static final int ONBOARDING_FINISHED_AGENDA = 200;
    public static final int ONBOARDING_FINISHED_REPORT = 300;
    public static final int ONBOARDING_FINISHED_FOREDIT = 400;
    /**
     * Fallback for getErrorLogSize when no size has been stored.
     */
    private static final int DEFAULT_ERRORLOG_SIZE = 1024;
    public static final String PREFERENCES_DROP_SURVEY_DB = "dropsurveydb";
    public static final String PREFERENCES_SHOW_POS_REC_PROMPT = "showPosRecPrompt";
    /**
     * Further onboarding screen ids, 100 to 105, kept apart from 200, 300 and 400 above.
     */
    public static final int ONBOARDING_FINISHED_REPORTS = 105;
    public static final int ONBOARDING_FINISHED_NEWCUSTOMER = 104;
    public static final int ONBOARDING_FINISHED_LOCATIONTASK = 103;
    public static final int ONBOARDING_FINISHED_VISITACTIONS = 102;
    public static final int ONBOARDING_FINISHED_CUSTOMERS = 101;
    public static final int ONBOARDING_FINISHED_DASHBOARD = 100;
    /**
     * Holds five keys: sync company id, username, password, web service URL and date format.
     * setSyncPreferences writes the first four of these in one commit, but not the date format.
     */
    public static final String[] NECESSARY_SETTINGS = {
            PREFERENCES_SYNC_COMPANYID,
            PREFERENCES_SYNC_USERNAME,
            PREFERENCES_SYNC_PASSWORD,
            PREFERENCES_WSURL,
            PREFERENCES_DATEFORMAT
    };
    /**
     * Written with apply rather than commit, so setAllowReturnIgnoreLoading reports no success
     * result.
     */
    private static final String KEY_ALLOWRETURN_IGNORELOADING = "KEY_ALLOWRETURN_IGNORELOADING";
    /**
     * The single shared instance. Only initializeInstance creates it, under the class lock that
     * both static methods take.
     */
    private static SharedPreferencesManager sInstance;
    private static final String KEY_CONNECTION_METHOD = "KEY_CONNECTION_METHOD";
    /**
     * Backing store for every getter and setter; it is set once in the constructor and never
     * reassigned.
     */
    private final SharedPreferences mPreferences;

    /**
     * Private, so initializeInstance is the only way to build the manager.
     */
    private SharedPreferencesManager(Application application) {
        Context context = null;
        try {
            // Preferences are read from the context of the `gr.mivilin.merchandize` package.
            context = application.createPackageContext("gr.mivilin.merchandize", Context.CONTEXT_INCLUDE_CODE);
        } catch (Exception e) {
            // Exceptions from createPackageContext are printed and not rethrown, which leaves
            // context null.
            e.printStackTrace();
        }
        // Opens the file that belongs to the package context obtained above, not this
        // Application's own default preferences.
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A second call, even with a different Application, keeps the first instance. The method is
     * synchronized so that two threads racing at startup cannot build two managers.
     */
    public static synchronized void initializeInstance(Application application) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager(application);
        }
    }

    /**
     * Throws IllegalStateException until initializeInstance has run, so startup code must call
     * that first.
     */
    public static synchronized SharedPreferencesManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(SharedPreferencesManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }

    public Date getStartVisitDate() {
        // -1 serves as the "no date" marker, so a stored -1 and a missing key both give null. Any
        // other stored millisecond value becomes a Date.
        if (mPreferences.contains(PREFERENCES_START_VISIT_DATETIME)) {
            long date = mPreferences.getLong(PREFERENCES_START_VISIT_DATETIME, -1);
            return date != -1 ? new Date(date) : null;
        }
        return null;
    }

    /**
     * getTime is called before anything is written, so date must not be null. Both overloads store
     * epoch milliseconds under the same key, and getStartVisitDate reads that key back.
     */
    public boolean setStartVisitDate(Date date) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(PREFERENCES_START_VISIT_DATETIME, date.getTime());
        return editor.commit();
    }

    /**
     * putLong unboxes the Long, so a null argument throws before any write.
     */
    public boolean setStartVisitDate(Long date) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(PREFERENCES_START_VISIT_DATETIME, date);
        return editor.commit();
    }

    public boolean getShowPositionRecordingPrompt() {
        // Stored as an int but read as a boolean. A missing key gives 1 and so true, a stored 0
        // gives false, and any other value, e.g. 2, gives true.
        return (mPreferences.contains(PREFERENCES_SHOW_POS_REC_PROMPT) ? mPreferences.getInt(PREFERENCES_SHOW_POS_REC_PROMPT, 1) : 1) != 0;
    }

    public boolean setShowPositionRecordingPrompt(int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_SHOW_POS_REC_PROMPT, value);
        return editor.commit();
    }

    /**
     * 0 when the key was never written, the same default used for the signature count below.
     */
    public int getSignatureRefusal() {
        return getPreference(PREFERENCES_SIGNATURE_REFUSAL, 0);
    }

    public boolean setSignatureRefusal(int state) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_SIGNATURE_REFUSAL, state);
        return editor.commit();
    }

    public int getNumberOfSignatures() {
        return getPreference(PREFERENCES_NUMBER_OF_SIGNATURES, 0);
    }

    public boolean setNumberOfSignatures(int number) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_NUMBER_OF_SIGNATURES, number);
        return editor.commit();
    }

    /**
     * Reads the current count (0 when unset) and commits that count plus one; for example, a
     * stored 2 becomes 3.
     */
    public boolean NUmberOfSignaturesPlusPlus() {
        int number = getNumberOfSignatures() + 1;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_NUMBER_OF_SIGNATURES, number);
        return editor.commit();
    }

    public String getURL() {
        // Falls back to the built-in sync service address when no URL is stored. Both setURL and
        // setSyncPreferences write this key.
        return getPreference(PREFERENCES_WSURL, "http://sync.example/syncservice/prod/sync.asmx/");
    }

    public boolean setURL(String url) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_WSURL, url);
        return editor.commit();
    }

    /**
     * putInt unboxes the Integer, so null throws. Any int is stored as given, with no check
     * against MODE_ONLINE or MODE_OFFLINE.
     */
    public boolean setApplicationMode(Integer iApplicationMode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_APPLICATION_MODE, iApplicationMode);
        return editor.commit();
    }

    public int getApplicationMode() {
        return getPreference(PREFERENCES_APPLICATION_MODE, MODE_OFFLINE);
    }

    public int getSearchThreashold() {
        // The threshold defaults to 11 when none has been stored.
        return getPreference(PREFERENCES_SURVEY_SEARCH_THREASHOLD, 11);
    }

    public boolean setSearchThreashold(int searchThreashold) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_SURVEY_SEARCH_THREASHOLD, searchThreashold);
        return editor.commit();
    }

    public String getDateTimeFormat() {
        // Date pattern that defaults to dd/MM/yyyy when unset; it is one of the NECESSARY_SETTINGS
        // keys.
        return getPreference(PREFERENCES_DATEFORMAT, "dd/MM/yyyy");
    }

    public boolean setDateTimeFormat(String format) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_DATEFORMAT, format);
        return editor.commit();
    }

    public int getScannerMode() {
        return getPreference(PREFERENCES_SCANNER, PREFERENCES_SCANNER_NONE);
    }

    public boolean setScannerMode(int scannerMode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_SCANNER, scannerMode);
        return editor.commit();
    }

    public int getSyncCompanyID() {
        // Returns -1 when no company id has been stored, so callers can test for that value.
        return getPreference(PREFERENCES_SYNC_COMPANYID, -1);
    }

    public boolean setSyncCompanyID(int companyID) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_SYNC_COMPANYID, companyID);
        return editor.commit();
    }

    public String getSyncUsername() {
        // The username and password getters return an empty string, not null, when unset.
        return getPreference(PREFERENCES_SYNC_USERNAME, "");
    }

    public boolean setSyncUsername(String username) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_SYNC_USERNAME, username);
        return editor.commit();
    }

    public String getSyncPassword() {
        return getPreference(PREFERENCES_SYNC_PASSWORD, "");
    }

    public boolean setSyncPassword(String syncPassword) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_SYNC_PASSWORD, syncPassword);
        return editor.commit();
    }

    public int getErrorLogSize() {
        return getPreference(PREFERENCES_ERROR_LOG_FILE_SIZE, DEFAULT_ERRORLOG_SIZE);
    }

    /**
     * Boxed argument, so null throws on unboxing before anything is written. The same holds for
     * setDatabaseQueriesLogSize, setMessagesUv and setLastMaxMediaBatchSize.
     */
    public boolean setErrorLogSize(Integer errorLogSize) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_ERROR_LOG_FILE_SIZE, errorLogSize);
        return editor.commit();
    }

    public int getDatabaseQueriesLogSize() {
        // Defaults to 100 when unset.
        return getPreference(PREFERENCES_DATABASE_QUERIES_LOG_FILE_SIZE, 100);
    }

    public boolean setDatabaseQueriesLogSize(Integer size) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_DATABASE_QUERIES_LOG_FILE_SIZE, size);
        return editor.commit();
    }

    /**
     * Stays off unless something has stored true.
     */
    public boolean getDebugFileEnabled() {
        return getPreference(PREFERENCES_DEBUG_FILE, false);
    }

    public boolean setDebugFileEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREFERENCES_DEBUG_FILE, enabled);
        return editor.commit();
    }

    /**
     * Read with getLong, so this key must always be written as a long, as setMessagesUv does.
     */
    public long getMessagesUv() {
        return getPreference(PREFERENCES_MESSAGE_UV, PREFERENCES_MESSAGE_UV_DEFAULT);
    }

    public boolean setMessagesUv(Long messages) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(PREFERENCES_MESSAGE_UV, messages);
        return editor.commit();
    }

    /**
     * An empty string, not null, means no pending visit id is stored or the id was cleared.
     */
    public String getPendingVisitID() {
        return getPreference(PREFERENCES_PENDING_VISITID, "");
    }

    public boolean setPendingVisitID(String pendingVisit) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_PENDING_VISITID, pendingVisit);
        return editor.commit();
    }

    public String getPendingVisitTasksCompleted() {
        return getPreference(PREFERENCES_PENDING_VISIT_TASKS_COMPLETED, "");
    }

    public boolean setPendingVisitTasksCompleted(String pendingtasksscompleted) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_PENDING_VISIT_TASKS_COMPLETED, pendingtasksscompleted);
        return editor.commit();
    }

    public String getPendingVisitVisitReason() {
        return getPreference(PREFERENCES_PENDING_VISIT_VISITREASON, "");
    }

    public boolean setPendingVisitVisitReason(String pendingvisitreason) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_PENDING_VISIT_VISITREASON, pendingvisitreason);
        return editor.commit();
    }

    /**
     * 0 when unset, which is also the value InitializePreferencesForPendingVisit writes.
     */
    public int getPendingVisitVisitIsSuccessful() {
        return getPreference(PREFERENCES_PENDING_VISIT_VISITISSUCCESSFUL, 0);
    }

    public boolean setPendingVisitVisitIsSuccessful(int pendingvisitvisitissuccessful) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_PENDING_VISIT_VISITISSUCCESSFUL, pendingvisitvisitissuccessful);
        return editor.commit();
    }

    public boolean setPreviousLoggedInSLMID(String previousloginslmid) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_PREVIOUS_SLM, previousloginslmid);
        return editor.commit();
    }

    public String getPreviousLoggedInSLMID() {
        return getPreference(PREFERENCES_PREVIOUS_SLM, "");
    }

    public boolean getLockScreenOrientation() {
        return getPreference(PREFERENCES_LOCK_SCREEN, false);
    }

    public boolean setLockScreenOrientation(boolean lock) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREFERENCES_LOCK_SCREEN, lock);
        return editor.commit();
    }

    public boolean getSaveDatabaseInSdCard() {
        return getPreference(PREFERENCES_SAVE_DATABASE_IN_SD_CARD, false);
    }

    public boolean setSaveDatabaseInSdCard(boolean saveInSdCard) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREFERENCES_SAVE_DATABASE_IN_SD_CARD, saveInSdCard);
        return editor.commit();
    }

    public boolean getEnableSaveDatabaseInSdCardCheckbox() {
        // Unlike the other boolean flags, this one defaults to true, so the checkbox counts as
        // enabled until false is stored.
        return getPreference(PREFERENCES_ENABLE_SAVE_DATABASE_IN_SD_CARD, true);
    }

    public boolean setEnableSaveDatabaseInSdCardCheckbox(boolean enabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREFERENCES_ENABLE_SAVE_DATABASE_IN_SD_CARD, enabled);
        return editor.commit();
    }

    /**
     * Kept under SCANNER_ADDRESS rather than a PREFERENCES_ key; returns an empty string when
     * unset.
     */
    public String getObsaraScannerAddress() {
        return getPreference(SCANNER_ADDRESS, "");
    }

    public boolean setObsaraScannerAddress(String pObsaraScannerAddress) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(SCANNER_ADDRESS, pObsaraScannerAddress);
        return editor.commit();
    }

    public String getFullDatabasePath() {
        return getPreference(PREFERENCES_DATABASE_PATH, "");
    }

    public String getSUPDatabasePath() {
        return getPreference(PREFERENCES_SUP_DATABASE_PATH, "");
    }

    public int getConnectionType() {
        // Defaults to ConnectionTypes.CONNECTION_TYPE_SQLITE when no connection type is stored.
        return getPreference(PREFERENCES_CONNECTION_TYPE, ConnectionTypes.CONNECTION_TYPE_SQLITE);
    }

    public String getSplashImagePath() {
        return getPreference(PREFERENCES_SPLASH_IMAGE_PATH, "");
    }

    public boolean setSplashImagePath(String splashpath) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_SPLASH_IMAGE_PATH, splashpath);
        return editor.commit();
    }

    public int getLastMaxMediaBatchSize() {
        // Defaults to 512 when unset.
        return getPreference(PREFERENCES_LAST_MAX_MEDIA_BATCH_SIZE, 512);
    }

    public boolean setLastMaxMediaBatchSize(Integer lastmaxmediabatchsize) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_LAST_MAX_MEDIA_BATCH_SIZE, lastmaxmediabatchsize);
        return editor.commit();
    }

    public String getCompanyName() {
        return getPreference(PREFERENCES_COMPANY_NAME, "");
    }

    public boolean setCompanyName(String companyname) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_COMPANY_NAME, companyname);
        return editor.commit();
    }

    public boolean getEnhancedSecurity() {
        // Off until true is stored.
        return getPreference(PREFERENCES_ENHANCED_SECURITY, false);
    }

    public boolean setEnhancedSecurity(boolean enhancedsecurity) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREFERENCES_ENHANCED_SECURITY, enhancedsecurity);
        return editor.commit();
    }

    /**
     * Each overload checks contains first and only then asks for the typed value, returning
     * defaultValue for a missing key. Android's typed getters throw ClassCastException when a key
     * holds another type, so each key must always be written and read with one type. For example,
     * PREFERENCES_SHOW_POS_REC_PROMPT is an int even though it is read as a flag.
     */
    private long getPreference(String code, long defaultValue) {
        if (mPreferences.contains(code)) {
            return mPreferences.getLong(code, defaultValue);
        }
        return defaultValue;
    }

    private int getPreference(String code, int defaultValue) {
        if (mPreferences.contains(code)) {
            return mPreferences.getInt(code, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Also serves the JSON-backed keys. For an absent key it returns whatever default the caller
     * passes, which may be null, as in getBluetoothDeviceName.
     */
    private String getPreference(String code, String defaultValue) {
        if (mPreferences.contains(code)) {
            return mPreferences.getString(code, defaultValue);
        }
        return defaultValue;
    }

    private boolean getPreference(String code, boolean defaultValue) {
        if (mPreferences.contains(code)) {
            return mPreferences.getBoolean(code, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Clears all pending-visit fields in one editor and sets the current task action back to -1,
     * the same value getCurrentTaskAction reports when unset. Because it uses apply, memory
     * updates at once and the disk write happens in the background. The start visit date is left
     * unchanged.
     */
    public void InitializePreferencesForPendingVisit() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_PENDING_VISITID, "");
        editor.putString(PREFERENCES_PENDING_VISIT_TASKS_COMPLETED, "");
        editor.putString(PREFERENCES_PENDING_VISIT_VISITREASON, "");
        editor.putInt(PREFERENCES_PENDING_VISIT_VISITISSUCCESSFUL, 0);
        editor.putInt(PREFERENCES_CURRENT_TASK_ACTION, -1);
        editor.apply();
    }

    public boolean isXvanCrashed() {
        // Defaults to true, so this reports true until setXvanCrashed(false) has been stored;
        // isSalesCrashed uses the same default.
        return getPreference(PREFERENCES_XVAN_CRASHED, true);
    }

    public boolean setXvanCrashed(boolean xvancrashed) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREFERENCES_XVAN_CRASHED, xvancrashed);
        return editor.commit();
    }

    public boolean isSalesCrashed() {
        return getPreference(PREFERENCES_SALES_CRASHED, true);
    }

    public boolean setSalesCrashed(boolean salescrashed) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREFERENCES_SALES_CRASHED, salescrashed);
        return editor.commit();
    }

    public boolean setFullDatabasePath(String fulldatabasepath) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_DATABASE_PATH, fulldatabasepath);
        return editor.commit();
    }

    public String getEndVisitInfo() {
        return getPreference(PREFERENCES_END_VISIT_INFO, "");
    }

    public boolean setEndVisitInfo(String endvisitinfo) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_END_VISIT_INFO, endvisitinfo);
        return editor.commit();
    }

    public boolean setCurrentTaskAction(int currentaction) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(PREFERENCES_CURRENT_TASK_ACTION, currentaction);
        return editor.commit();
    }

    public int getCurrentTaskAction() {
        // Returns -1 when unset or after InitializePreferencesForPendingVisit has run.
        return getPreference(PREFERENCES_CURRENT_TASK_ACTION, -1);
    }

    public boolean setLastLoggedUsername(String username) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_LAST_LOGGED_USERNAME, username);
        return editor.commit();
    }

    public String getLastLoggedUsername() {
        return getPreference(PREFERENCES_LAST_LOGGED_USERNAME, "");
    }

    /**
     * Serializes the whole list into one JSON string that replaces any earlier list.
     */
    public boolean setUserList(ArrayList<User> userList) {
        Gson gson = new Gson();
        String json = gson.toJson(userList);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(USERS_ARRAY, json);
        return editor.commit();
    }

    public ArrayList<User> getUserList() {
        // With nothing stored, the JSON is an empty string, for which Gson's fromJson returns
        // null. Callers therefore get null rather than an empty list.
        String json = getPreference(USERS_ARRAY, "");
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());
    }

    public boolean setAuthorizationToken(LoginToken loginToken) {
        Gson gson = new Gson();
        // Uses default Gson settings, so getAuthorizationToken must parse with the same LoginToken
        // class for the round trip to work.
        String json = gson.toJson(loginToken);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(AUTHORIZATION_TOKEN, json);
        return editor.commit();
    }

    public LoginToken getAuthorizationToken() {
        String json = getPreference(AUTHORIZATION_TOKEN, "");
        Gson gson = new Gson();
        // Returns null when no token has been stored, because the default read is an empty string.
        return gson.fromJson(json, LoginToken.class);
    }


    /**
     * The argument goes straight to the Date constructor as milliseconds. Zero and negative values
     * give null: convertToDate(0) is null, while convertToDate(1000) is one second after the
     * epoch.
     */
    private Date convertToDate(long secs) {
        return secs > 0 ? new Date(secs) : null;
    }

    public boolean setMultipleCompanyIDs(boolean multipleCompanyIDs) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(MULTIPLE_COMPANY_IDS, multipleCompanyIDs);
        return editor.commit();
    }

    public boolean getMultipleCompanyIDs() {
        // false when unset.
        return getPreference(MULTIPLE_COMPANY_IDS, false);
    }

    /**
     * Rewrites the whole map: it loads the current map, sets the flag for screen, and writes the
     * full JSON back, so other screens' flags are kept. For example, a stored {100: true} updated
     * with (101, true) becomes {"100": true, "101": true}, since Gson writes Integer keys as JSON
     * strings and turns them back into Integers through the TypeToken on reading.
     */
    @Override
    public boolean setOnboardingFinishedScreens(int screen, Boolean finished) {
        SharedPreferences.Editor editor = mPreferences.edit();
        ArrayMap<Integer, Boolean> onboardingFinishedScreens = getOnboardingFinishedScreens();
        onboardingFinishedScreens.put(screen, finished);
        editor.putString("OnboardingFinishedNEW", new Gson().toJson(onboardingFinishedScreens));
        return editor.commit();
    }

    @Override
    public ArrayMap<Integer, Boolean> getOnboardingFinishedScreens() {
        ArrayMap<Integer, Boolean> onboardingfinished = null;
        String jsonObject = getPreference("OnboardingFinishedNEW", "");
        onboardingfinished = new Gson().fromJson(jsonObject, new TypeToken<ArrayMap<Integer, Boolean>>() {
        }.getType());
        // Gson returns null for the empty string left by resetOnboarding, or when nothing was ever
        // written. An empty map is returned instead, so callers can put into it directly.
        if (onboardingfinished == null) {
            onboardingfinished = new ArrayMap<>();
        }
        return onboardingfinished;
    }

    /**
     * Writes an empty string rather than removing the key. contains("OnboardingFinishedNEW")
     * therefore stays true, while getOnboardingFinishedScreens yields an empty map.
     */
    public boolean resetOnboarding(){
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("OnboardingFinishedNEW", "");
        return editor.commit();

    }

    /**
     * Stored as JSON under PREFERENCES_PREVIOUS_USER; getPreviousLoggedInUser returns null when
     * nothing has been saved.
     */
    public boolean setPreviousLoggedInUser(User user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_PREVIOUS_USER, json);
        return editor.commit();
    }

    public User getPreviousLoggedInUser() {
        String json = getPreference(PREFERENCES_PREVIOUS_USER, "");
        Gson gson = new Gson();
        return gson.fromJson(json, User.class);
    }

    /**
     * Parses with a Gson instance that has ArrayMapJsonDeserializer registered for ArrayMap, given
     * the User key class and LoginSettings value class. The JSON comes from
     * setPreferencesSettingsSets, which uses the matching ArrayMapJsonSerializer, so the two
     * formats must change together.
     */
    public ArrayMap<User, LoginSettings> getPreferencesSettingsSets() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ArrayMap.class, new ArrayMapJsonDeserializer(User.class, LoginSettings.class));
        Gson gson = gsonBuilder.create();
        String json = getPreference(PREFERENCES_SETTINGS_SETS, "");
        ArrayMap<User, LoginSettings> prefsSets = gson.fromJson(json, new TypeToken<ArrayMap<User, LoginSettings>>() {
        }.getType());
        // Empty or absent JSON gives null from Gson. It is replaced by an empty map so callers can
        // add entries and pass it back to setPreferencesSettingsSets.
        if (prefsSets == null) {
            prefsSets = new ArrayMap<>();
        }
        return prefsSets;
    }

    /**
     * Replaces the whole stored map. To add one entry, read it with getPreferencesSettingsSets,
     * put the entry, and write the map back here.
     */
    public boolean setPreferencesSettingsSets(ArrayMap<User, LoginSettings> preferencesSettingsSets) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ArrayMap.class, new ArrayMapJsonSerializer());
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(preferencesSettingsSets);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREFERENCES_SETTINGS_SETS, json);
        return editor.commit();
    }

    /**
     * companyID arrives as text and is parsed first: "42" is stored as 42, while a non-numeric
     * value throws NumberFormatException before commit, so none of the five keys is written. All
     * five writes share one editor and a single commit.
     */
    public boolean setSyncPreferences(String companyID, String companyName, String syncPassword, String syncUsername, String url) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(SharedPreferencesManager.PREFERENCES_SYNC_COMPANYID, Integer.parseInt(companyID));
        editor.putString(SharedPreferencesManager.PREFERENCES_COMPANY_NAME, companyName);
        editor.putString(SharedPreferencesManager.PREFERENCES_SYNC_PASSWORD, syncPassword);
        editor.putString(SharedPreferencesManager.PREFERENCES_SYNC_USERNAME, syncUsername);
        editor.putString(SharedPreferencesManager.PREFERENCES_WSURL, url);
        return editor.commit();
    }

    public String getDatabaseName() {
        return getPreference(DATABASE_NAME, "");
    }

    public boolean setDatabaseName(String databaseName) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(DATABASE_NAME, databaseName);
        return editor.commit();
    }



    public String getLastIdentityServerUrl() {
        return getPreference(LAST_IDENTITY_SERVER_URL, "");
    }

    public boolean setLastIdentityServerUrl(String lastIdentityServerUrl) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(LAST_IDENTITY_SERVER_URL, lastIdentityServerUrl);
        return editor.commit();
    }

    public boolean setLanguage(String language) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        return editor.commit();
    }

    public String getSelectedLanguage() {
        // Returns "system" when no language has been chosen.
        return getPreference(SELECTED_LANGUAGE, "system");
    }

    public boolean setBluetoothDeviceName(String bluetoothDeviceName) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(DEVICE_NAME, bluetoothDeviceName);
        return editor.commit();
    }

    public String getBluetoothDeviceName() {
        // Unlike the other string getters, this one defaults to null, so an unset name comes back
        // as null rather than "".
        return getPreference(DEVICE_NAME, null);
    }

    public boolean setFolderName(String folderName) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(FOLDER_NAME, folderName);
        return editor.commit();
    }

    public String getFolderName() {
        return getPreference(FOLDER_NAME, "");
    }

    /**
     * Plain presence test on any key. A key holding "" or false still counts as present, for
     * example after resetOnboarding.
     */
    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public boolean setDeviceStatus(int status) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(DEVICE_STATUS, status);
        return editor.commit();
    }

    public int getDeviceStatus() {
        // Defaults to 1 when unset.
        return getPreference(DEVICE_STATUS, 1);
    }

    public boolean setWebServiceVersion(String version) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(WEB_SERVICE_VERSION, version);
        return editor.commit();
    }

    public String getWebServiceVersion() {
        // Returns a fixed default version string when none has been stored.
        return getPreference(WEB_SERVICE_VERSION, "0.0.0000.0000");
    }

    /**
     * Uses apply, so nothing is returned and the disk write happens in the background. A later
     * getAllowReturnIgnoreLoading on this instance already sees the new value; setConnectionMethod
     * works the same way.
     */
    public void setAllowReturnIgnoreLoading(boolean allowgoingBack) {
        mPreferences.edit().putBoolean(KEY_ALLOWRETURN_IGNORELOADING, allowgoingBack).apply();
    }

    public boolean getAllowReturnIgnoreLoading() {
        return getPreference(KEY_ALLOWRETURN_IGNORELOADING, false);
    }

    public void setConnectionMethod(boolean status) {
        mPreferences.edit().putBoolean(KEY_CONNECTION_METHOD, status).apply();
    }

    public boolean getConnectionMethod() {
        // Boolean.parseBoolean(null) is false, so the default is false when no connection method
        // has been stored.
        return getPreference(KEY_CONNECTION_METHOD, Boolean.parseBoolean(null));
    }



}
