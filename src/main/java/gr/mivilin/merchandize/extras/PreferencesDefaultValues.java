/*
 * Holds fixed fallback values for preference entries as compile-time constants that callers read
 * directly, with one exception: the web-service method list is computed when the class is first
 * initialized. Nothing here reads or writes stored preferences.
 */
package gr.mivilin.merchandize.extras;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Final and made only of static constants, so each value is shared and no instance state exists.
 */
public final class PreferencesDefaultValues {

    /**
     * This flag defaults to true, while the separate flag below defaults to false, so the two are
     * not interchangeable.
     */
    public static final boolean ENABLE_SAVE_DATABASE_IN_SD_CARD = true;

    public static final int DEVICE_STATUS = 1;
    public static final boolean SALES_CRASHED = true;
    public static final boolean XVAN_CRASHED = true;

    public static final String AUTHORIZATION_TOKEN = "";


    public static final String SYNC_USERNAME = "";
    public static final String SYNC_PASSWORD = "";
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final int SCANNER_MODE = 0;
    public static final String SCANNER_ADDRESS = "";
    public static final String SELECTED_LANGUAGE = "system";
    public static final int SHOW_POSITION_RECORDING_PROMPT = 1;

    /**
     * A plain-HTTP endpoint used as the fallback service address.
     */
    public static final String WEB_SERVICE_URL = "http://www.sync-host.example/syncservice/prod/sync.asmx";

    public static final String WEB_SERVICE_VERSION = "0.0.0000.0000";

    /**
     * Built by serializing an empty list with Gson, so the default is the JSON text of an empty
     * array rather than an empty string; because it is not a compile-time constant, it is
     * evaluated once at class initialization.
     */
    public static final String WEB_SERVICE_METHODS = new Gson().toJson(new ArrayList<Object>());
    public static final String ONBOARDING_FINISHED = "";

    public static final String FOLDER_NAME = "";


    public static final boolean SAVE_DATABASE_IN_SD_CARD = false;
    public static final boolean LOCK_SCREEN = false;
    public static final boolean MULTIPLE_COMPANY_IDS = false;

    public static final String DATABASE_PATH = "";
    public static final String DATABASE_NAME = "";


    /**
     * The log size limits are plain counts whose units are set by whichever code applies them.
     */
    public static final int DATABASE_QUERIES_LOG_SIZE = 100;
    public static final int ERRORLOG_SIZE = 1024;

    /**
     * Two integer defaults and the long visit start time below use -1, whereas most numeric
     * defaults in this class start at zero or a positive count.
     */
    public static final int SYNC_COMPANYID = -1;
    public static final int CURRENT_TASK_ACTION = -1;

    public static final String COMPANY_NAME = "";

    public static final int APPLICATION_MODE_OFFLINE = 2;
    public static final long START_VISIT_DATE_TIME = -1L;


    public static final int NUMBER_OF_SIGNATURES = 0;


    public static final boolean DEFAULT_NEW_NETWORK_METHOD = false;

    public static final String SETTINGS_SETS = "";

    public static final String SPLASH_IMAGE_PATH = "";

    public static final String LAST_IDENTITY_SERVER_URL = "";

    public static final String PREVIOUS_SLM = "";
    public static final String PREVIOUS_USER = "";
    public static final String PENDING_VISITID = "";
    public static final String USERS_ARRAY = "";

    public static final String LAST_LOGGED_USERNAME = "";
    public static final String PENDING_VISIT_VISITREASON = "";

    public static final int PENDING_VISIT_VISITISSUCCESSFUL = 0;
    public static final String PENDING_VISIT_TASKS_COMPLETED = "";

    public static final int SURVEY_SEARCH_THREASHOLD = 11;

    public static final long MESSAGE_UV = 0;
    public static final boolean ENHANCED_SECURITY = false;


    public static final String END_VISIT_INFO = "";
    /**
     * Unlike most defaults here, which are zero, -1, an empty string or false, this batch size
     * starts at a positive value.
     */
    public static final int LAST_MAX_MEDIA_BATCH_SIZE = 512;

    public static final int SIGNATURE_REFUSAL = 0;
    public static final boolean DEBUG_FILE_ENABLED = false;
}
