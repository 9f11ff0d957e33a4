package gr.mivilin.merchandize;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "gr.mivilin.merchandize";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "classic";
  public static final int VERSION_CODE = 240207124;
  public static final String VERSION_NAME = "9.4.6.240207(1248)-78e75c80";
  public static final String FLAVORED_FOLDER_NAME = "PocketBizEnterprise";
  public static final boolean REPORT_CRASHES = true;
  public static final boolean DEVELOPMENT_URLS = false;
  public static final boolean DEBUG_D_LOGS = false;
  public static final boolean DEBUG_E_LOGS = true;
  public static final boolean DEBUG_W_LOGS = true;
  public static final boolean DEBUG_I_LOGS = true;
  public static final boolean DEBUG_V_LOGS = false;
  public static final boolean DEBUG_E_MSGS = false;
  public static final boolean LOG_HTTP_REQUESTS = false;
  public static final boolean DEV_DEVELOPMENMTAIDS = false;
  public static final boolean DEV_WATERMARK = false;
  public static final String PACKAGE_PREFIX = "gr.mivilin";
  public static final String ACCOUNT_TYPE = "account";
  public static final String AUTHORITY = "provider";
  public static final String APPLICATION_ID_SUFFIX = "";
}
