/*
 * Android application object that sets up process-wide services once at start and hands them to
 * the rest of the app through static and instance getters. onCreate runs a fixed order: the
 * context and session params first, then configuration, preferences and locale, then error
 * reporting, the job queue, guard install, support communication, the version record and icon
 * fonts; later steps read what earlier ones stored. Session state (salesman, customer, visit,
 * pending ids, cached screen objects) is not kept here but passed through to the ISessionParams
 * chosen in onCreate. A few values (crash-restore holder, sync and used dates, location manager)
 * live only in fields of this object, so they last only as long as the process.
 */
package gr.mivilin.merchandize;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.collection.ArrayMap;
import androidx.multidex.MultiDex;

import com.obsara.android.baracodamanager.IObsaraReaderService;
import com.birbit.android.jobqueue.JobManager;
import com.google.gson.Gson;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.entypo_typeface_library.Entypo;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;
import com.lanlavio.mvp.Mvp;

import gr.jalrafen.guard.AuthorityConfig;
import gr.jalrafen.guard.GuardProvider;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.communication.SupportAndCommunication;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditCacheObj;
import gr.mivilin.merchandizeClasses.ConfigurationObject;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.SMLocationManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.PreferencesSessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.temp.DeviceData;
import gr.mivilin.usecase.initialization.states.InitializationStateManager;
import gr.mivilin.usecase.sync.media.DownloadManagerSharedPreferences;
import gr.mivilin.yammer.api.managers.YammerApiManager;

import java.util.Date;

public class MerchandiseApp extends Application {

    /**
     * Set at the start of onCreate to the application context, which is this object, so
     * getInstance can cast it; it is null before onCreate runs.
     */
    private static Context sContext;
    /**
     * Locale-adjusted wrapper of sContext that getAppString reads; it is rebuilt each time
     * refreshLocale is called.
     */
    private static Context localeSensitiveContext;
    private static String YAMMER_URL = "https://www.yammer.com/dialog/oauth?client_id=YOUR_YAMMER_CLIENT_ID&redirect_uri=https://www.yammer.com&response_type=token";
    /**
     * Static and changed through setYammerUrlWithToken, so the last value set is shared by every
     * caller until the process restarts and the initializer runs again.
     */
    private static String YAMMER_URL_WITH_TOKEN = "https://www.yammer.com/";
    private static String YAMMER_PACKAGE_NAME = "com.android.google";
    private static String apiBaseUrl = "https://www.yammer.com/api/v1/";
    private SupportAndCommunication supportAndCommunication;

    private static YammerApiManager mYammerApiManager;
    private IObsaraReaderService obsaraService;
    private ISessionParams mSessionParams;
    private JobManager mJobManager;
    /**
     * Lives as long as the application; clearDBFieldsLRUCache empties it in place, so callers
     * holding the reference keep seeing the same cache.
     */
    private DBFieldsLRUCache dbFieldsLRUCache = new DBFieldsLRUCache(100);
    private GuardProvider mGuardProvider;
    /**
     * Built when the object is constructed, before onCreate, so getInitializationStateManager
     * never returns null.
     */
    private InitializationStateManager mInitializationStateManager = new InitializationStateManager();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: refreshLocale, getInstance and getAppContext all read sContext.
        sContext = getApplicationContext();

        // The preferences-backed params are set up before the provider is asked for them, and
        // mSessionParams must be assigned before buildApplicationVersion writes to it.
        PreferencesSessionParams.init(this);
        mSessionParams = SessionParamsProvider.provide();

        Configuration.init(this);
        // Later steps (getInstance at the CommunicationWithWSReporter step, getGuardProvider) rely
        // on this instance already existing.
        SharedPreferencesManager.initializeInstance(this);

        // Runs after sContext is set because LocaleHelper.onAttach is given sContext; until this
        // line getAppString returns an empty string.
        refreshLocale();
        Mvp.install(this);

        DownloadManagerSharedPreferences.initializeInstance(this);

        mYammerApiManager = new YammerApiManager(getApplicationContext(), apiBaseUrl);

        Utils.setFlavoredFolder(BuildConfig.FLAVORED_FOLDER_NAME);
        ErrorManager.getInstance().register(this);
        // Passes the database-communication file path from CoreDatabaseProperties into the error
        // manager just registered on the line above.
        ErrorManager.getInstance().hasLogInPrefs(new CoreDatabaseProperties(this).getWriteDBCommunicationFile());

        // Uses the builder defaults with only this context supplied; the resulting JobManager is
        // kept for getJobManager.
        com.birbit.android.jobqueue.config.Configuration jobConfig = new com.birbit.android.jobqueue.config.Configuration.Builder(this)
                .build();
        mJobManager = new JobManager(jobConfig);

        // Only the static install runs here; the GuardProvider instance itself is built lazily by
        // getGuardProvider, which needs login and salesman data that may not exist yet at start.
        GuardProvider.install(this);

        supportAndCommunication = new SupportAndCommunication();
        supportAndCommunication.initializeCommunication(this, "YOUR_SUPPORT_API_KEY", "YOUR_SUPPORT_APP_ID");

        buildApplicationVersion();

        SharedPreferencesManager.getInstance();
        // Sizes the web-service query reporter from the log size stored in preferences, which is
        // why SharedPreferencesManager must be initialized first.
        CommunicationWithWSReporter.newInstance(SharedPreferencesManager.getInstance().getDatabaseQueriesLogSize());

        // The global context is handed to Utils only on Android Q and later; on older versions
        // this call is skipped.
        if (Utils.isAndroidQOrHigher()) {
            Utils.setGlobalContext(getApplicationContext());
        }

        // Iconics is initialized before the three icon fonts are registered with it.
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new FontAwesome());
        Iconics.registerFont(new CommunityMaterial());
        Iconics.registerFont(new Entypo());

    }

    public static Context getAppContext() {
        return sContext;
    }

    public static MerchandiseApp getInstance() {
        // Works because sContext holds getApplicationContext(), the Application instance; before
        // onCreate it returns null.
        return (MerchandiseApp) sContext;
    }

    /**
     * Returns an empty string, not an error, when refreshLocale has not yet run, so callers during
     * early start get "" instead of the resource text.
     */
    public static String getAppString(int resId) {
        if (localeSensitiveContext != null) {
            return localeSensitiveContext.getString(resId);
        }
        else {
            return "";
        }
    }

    public DBFieldsLRUCache getDBFieldsLRUCache() {
        return dbFieldsLRUCache;
    }

    public void clearDBFieldsLRUCache() {
        dbFieldsLRUCache.clear();
    }

    /**
     * Stores the installed version name in the session params ("0" if it cannot be read).
     */
    private void buildApplicationVersion() {
        // Starts as "0" so that a failure to read the package info still stores a value in the
        // session params.
        String applicationVersion = "0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            applicationVersion = pInfo.versionName;
        } catch (Exception e) {
            // do nothing
        }

        mSessionParams.setApplicationVersion(applicationVersion);

    }

    public IObsaraReaderService getObsaraService() {
        return obsaraService;
    }

    public void setObsaraService(IObsaraReaderService obsaraService) {
        this.obsaraService = obsaraService;
    }

    public static YammerApiManager getApiHttpManager() {
        return mYammerApiManager;
    }

    /**
     * The Yammer OAuth dialog url used for authentication
     */
    public static String getYammerUrl() {
        return YAMMER_URL;
    }

    public static String getYammerUrlWithToken() {
        return YAMMER_URL_WITH_TOKEN;
    }

    public static void setYammerUrlWithToken(String url) {
        YAMMER_URL_WITH_TOKEN = url;
    }

    public static String getYammerPackageName() {
        return YAMMER_PACKAGE_NAME;
    }

    /**
     * Reads the label of the installed application through the package manager; if the package
     * lookup throws NameNotFoundException it falls back to a fixed literal. The label comes back
     * as a CharSequence and is cast to String.
     */
    public static String getAppNameForDashboardAndWatermark(Context context) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        /* no-op */
        }
        return (String) (applicationInfo != null
                ? pm.getApplicationLabel(applicationInfo)
                : "PocketBiz");
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    public InitializationStateManager getInitializationStateManager() {
        return mInitializationStateManager;
    }

    /**
     * Reads the ANDROID_ID value from secure settings; getGuardProvider sends it inside the device
     * data.
     */
    public String getDeviceID() {
        return Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {
        return Settings.Global.getString(this.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    /**
     * Builds the GuardProvider on first call and returns the same object afterwards, so the
     * company id, user name, password, salesman id and device data are captured once and later
     * changes to them do not reach it. A current Slm must be set before the first call because
     * getSlmid is called on it. The authority is the stored sync URL and the method name is
     * GetExtraPin.
     */
    public GuardProvider getGuardProvider() {
        if (mGuardProvider == null){
            ISessionParams mSessionParams = SessionParamsProvider.provide();

            DeviceData deviceData = new DeviceData(mSessionParams.getApplicationVersion(),
                    Build.VERSION.RELEASE,
                    getDeviceID(),
                    getDeviceName());


            // The device record (app version, OS release, device id, device name) is sent as one
            // JSON string under the DeviceData key, next to the plain credential entries.
            String deviceDataJson = new Gson().toJson(deviceData);

            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();

            ArrayMap<String,String> extras = new ArrayMap<>();
            // The numeric company id is stored as text because all extras are String to String.
            extras.put("CompanyID", Integer.toString(sharedPreferencesManager.getSyncCompanyID()));
            extras.put("UserName", sharedPreferencesManager.getSyncUsername());
            extras.put("Password", sharedPreferencesManager.getSyncPassword());
            extras.put("SlmID", mSessionParams.getCurrentSlm().getSlmid());
            extras.put("DeviceData", deviceDataJson);

            AuthorityConfig config = new AuthorityConfig.Builder().
                    authority(sharedPreferencesManager.getURL()).
                    method("GetExtraPin").
                    params(extras).
                    build();

            mGuardProvider = new GuardProvider(config);
        }

        return mGuardProvider;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Call again after a language change so getAppString picks up the new locale; it reads
     * sContext, so it is only useful after onCreate has set it.
     */
    public static void refreshLocale() {
        localeSensitiveContext = LocaleHelper.onAttach(sContext);
    }

    // Default classic
    public String getFlavor() {
        // Returns the build flavor name from BuildConfig, fixed at build time.
        return BuildConfig.FLAVOR;
    }

    /**
     * Always returns an empty string.
     */
    public String getFlavorLiteralWithDot() {
        return "";
    }

    // region Old app-state API
    // Classes of older versions kept the session state in this object. It now lives in the
    // session params, the configuration and the preferences; these members hand each call on to
    // where the state lives. The crash-restore holder, the last sync and last used dates and the
    // location manager have no other home and stay here.

    private MerchandizeAppHolder mAppHolder;
    /**
     * Plain fields with no persistence here, so these dates, the holder and the location manager
     * are null again after the process is recreated until something sets them.
     */
    private Date mLastSyncDate;
    private Date mLastUsedDate;
    private SMLocationManager mLocationManager;

    public Configuration getConfigObj() {
        // Returns whatever Configuration.newInstance gives on each call; this object keeps no
        // copy.
        return Configuration.newInstance();
    }

    /**
     * Nothing to keep: the configuration is stored in its preferences and survives a crash.
     */
    public void setConfigObj(ConfigurationObject configObj) {
    }

    /**
     * Goes to the configuration each time, so the array reflects the currently stored
     * replacements.
     */
    public String[] getAlphabetReplacenents() {
        return Configuration.newInstance().getAlphabetReplacements();
    }

    public MerchandizeAppHolder getAppHolder() {
        return mAppHolder;
    }

    public void setAppHolder(MerchandizeAppHolder appHolder) {
        mAppHolder = appHolder;
    }

    public Date getLastSyncDate() {
        return mLastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        mLastSyncDate = lastSyncDate;
    }

    public Date getLastUsedDate() {
        return mLastUsedDate;
    }

    public void setLastUsedDate(Date lastUsedDate) {
        mLastUsedDate = lastUsedDate;
    }

    public SMLocationManager getLocationManager() {
        return mLocationManager;
    }

    public void setLocationManager(SMLocationManager locationManager) {
        mLocationManager = locationManager;
    }

    public Slm getCurrentSlm() {
        // This and the setters and getters below only forward to mSessionParams, so where the
        // values are stored and how long they last is decided by the ISessionParams implementation
        // chosen in onCreate.
        return mSessionParams.getCurrentSlm();
    }

    public void setSlm(Slm slm) {
        mSessionParams.setSlm(slm);
    }

    public Customer getCurrentCus() {
        return mSessionParams.getCurrentCus();
    }

    public void setCurrentCus(Customer customer) {
        mSessionParams.setCurrentCus(customer);
    }

    public String getVisitID() {
        return mSessionParams.getVisitID();
    }

    public void setVisitID(String visitID) {
        mSessionParams.setVisitID(visitID);
    }

    public Date getVisitDate() {
        return mSessionParams.getVisitDate();
    }

    public void setVisitDate(Date date) {
        mSessionParams.setVisitDate(date);
    }

    public Date getStartVisitDate() {
        return mSessionParams.getStartVisitDate();
    }

    public void setStartVisitDate(Date date) {
        mSessionParams.setStartVisitDate(date);
    }

    public int getStartDayCheck() {
        return mSessionParams.getStartDayCheck();
    }

    public void setStartDayCheck(int startDayCheck) {
        mSessionParams.setStartDayCheck(startDayCheck);
    }

    public boolean getBypassTimeCheck() {
        return mSessionParams.getBypassTimeCheck();
    }

    public void setBypassTimeCheck(boolean bypass) {
        mSessionParams.setBypassTimeCheck(bypass);
    }

    public Date getWorkingDate() {
        return mSessionParams.getWorkingDate();
    }

    public void setWorkingDate(Date workingDate) {
        mSessionParams.setWorkingDate(workingDate);
    }

    /**
     * Overwrites the version that buildApplicationVersion stored during onCreate.
     */
    public void setApplicationVersion(String applicationVersion) {
        mSessionParams.setApplicationVersion(applicationVersion);
    }

    public String getPendingCusID() {
        return mSessionParams.getPendingCusID();
    }

    public void setPendingCusID(String pendingCusId) {
        mSessionParams.setPendingCusID(pendingCusId);
    }

    public String getPendingVisitTaskListID() {
        return mSessionParams.getPendingVisitTaskListID();
    }

    public void setPendingVisitTaskListID(String pendingVisitTaskListId) {
        mSessionParams.setPendingVisitTaskListID(pendingVisitTaskListId);
    }

    public boolean getPendingVisitToBeDeleted() {
        return mSessionParams.getPendingVisitToBeDeleted();
    }

    public void setPendingVisitToBeDeleted(boolean pendingVisitToBeDeleted) {
        mSessionParams.setPendingVisitToBeDeleted(pendingVisitToBeDeleted);
    }

    public String getPendingRequestID() {
        return mSessionParams.getPendingRequestID();
    }

    public void setPendingRequestID(String pendingRequestID) {
        mSessionParams.setPendingRequestID(pendingRequestID);
    }

    public String getPendingSOID() {
        return mSessionParams.getPendingSOID();
    }

    public void setPendingSOID(String soid) {
        mSessionParams.setPendingSOID(soid);
    }

    public String getPendingRelatedId() {
        return mSessionParams.getPendingRelatedId();
    }

    public void setPendingRelatedId(String pendingRelatedId) {
        mSessionParams.setPendingRelatedId(pendingRelatedId);
    }

    public String getSOFAMODELID() {
        return mSessionParams.getSOFAMODELID();
    }

    public void setSOFAMODELID(String sofamodelid) {
        mSessionParams.setSOFAMODELID(sofamodelid);
    }

    public String getSOFACATEGORYID() {
        return mSessionParams.getSOFACATEGORYID();
    }

    public void setSOFACATEGORYID(String sofacategoryid) {
        mSessionParams.setSOFACATEGORYID(sofacategoryid);
    }

    public void InitializePendingData() {
        // Resets the pending ids and flags in the session params in one call instead of clearing
        // each setter above one by one.
        mSessionParams.InitializePendingData();
    }

    public String getSimpleVisitSLMTaskListName() {
        return mSessionParams.getSimpleVisitSLMTaskListName();
    }

    public void setSimpleVisitSLMTaskListName(String taskListName) {
        mSessionParams.setSimpleVisitSLMTaskListName(taskListName);
    }

    public boolean isSimpleVisitSLMTaskListNameSet() {
        // Lets callers tell an unset task list name apart from one that was set, without
        // inspecting the name returned by the getter.
        return mSessionParams.isSimpleVisitSLMTaskListNameSet();
    }

    public void setSimpleVisit(boolean simpleVisit) {
        mSessionParams.setSimpleVisit(simpleVisit);
    }

    public CustomerListActivityCachedObj getCustomerListXML() {
        // The cached customer list screen object is kept in the session params, so it follows the
        // same lifetime as the other session values.
        return mSessionParams.getCustomerListXML();
    }

    public void setCustomerListXML(CustomerListActivityCachedObj customerListXML) {
        mSessionParams.setCustomerListXML(customerListXML);
    }

    public CustomerCreateOrEditCacheObj getCustomerCreateOrEditXML() {
        return mSessionParams.getCustomerCreateOrEditXML();
    }

    public void setCustomerCreateOrEditXML(CustomerCreateOrEditCacheObj customerCreateOrEditXML) {
        mSessionParams.setCustomerCreateOrEditXML(customerCreateOrEditXML);
    }

    // endregion

}
