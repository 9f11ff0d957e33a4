/*
 * Turns the configuration rows returned by DatabaseFunctions.getConfiguration into a filled
 * Configuration, and wraps it, or an error message, in a ConversionResult. Each row carries a
 * code, a value and an extra value. A long if/else chain matches the code against the constants
 * declared here, ignoring case, and calls one setter, reading the row as an int, a double, a 0/1
 * flag or text joined from both columns. The first matching branch handles a row, and a later row
 * with the same code overwrites an earlier one. Parsing also writes two pieces of shared state,
 * Globals.RoundPriceDecimals and the allow-return-ignore-loading flag in SharedPreferencesManager.
 */
package gr.mivilin.merchandizeClasses;

import android.app.ProgressDialog;
import android.content.Context;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.Globals;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Holds no instance state; all of its work is in static members. Because it is Serializable with a
 * fixed serialVersionUID, changing that number makes Java reject streams written with the old
 * value.
 */
public class ConfigurationObject implements Serializable {

	private static final long serialVersionUID = -3090386527107595109L;

	/**
	 * Column names of a configuration row, always used by index. Index 0 is the code that picks a
	 * branch, 1 is the main value and 2 is the extra value. Reordering this array changes which
	 * column every branch reads.
	 */
	private static String[] STANDAR_CONFIGURATION_COLUMNS = { "configcode",
			"configvalue", "extraconfigvalue" };

	/**
	 * Row codes the parser recognises. Matching ignores case, so a row coded "gps" or "Gps" still
	 * reaches the GPS branch. Most branches also trim the row's code before comparing.
	 */
	private static final String GPSCODE = "GPS";
	private static final String STATISTICSCODE = "STATISTICS";
	private static final String SQLOFFGETCUSTOMERSTASKSCODE = "sqlOffGetCustomerTasks";
	private static final String SQLONGETCUSTOMERSTASKSCODE = "sqlOnGetCustomerTasks";
	private static final String SQLOFFGETCUSTOMERSDETAILSCODE = "sqlOffGetCustomerDetails";
	private static final String SQLONGETCUSTOMERSDETAILSCODE = "sqlOnGetCustomerDetails";
	/**
	 * Public and private codes are matched by the same chain, so visibility has no effect on how a
	 * row is parsed.
	 */
	public static final String XVAN_MODE = "EXVAN";
	public static final String CUSTOMER_LIST_XML = "CustomerListXML";
	public static final String SLMMONITOR = "SLMMONITOR";
	public static final String ALPHABET_REPLACE = "AlphabetReplace";
	public static final String AGENDA = "AGENDA";
	public static final String CUSTOMERSMEDIASQL = "CustomersMediaSQL";
	public static final String DEFINEDATE = "DEFINEDATE";
	public static final String ALLOW_NEW_CUSTOMER = "ALLOWNEWCUSTOMER";
	public static final String VATREGCHECK = "VATREGCHECK";
	public static final String NEWCUS_AFM_UNIQUE = "NEWCUS_AFM_UNIQUE";
	public static final String NEWCUSPATTERN = "NEWCUSPATTERN";
	public static final String NEWCUSTOMERSLISTXML = "NewCustomersListXML";
	public static final String NEWCUSTOMERXML = "NewCustomerXML";
	public static final String EDITCUSTOMERXML = "EditCustomerXML";
	public static final String THEME = "Theme";
	public static final String DASHBOARDID = "DashboardID";
	public static final String DASHBOARDXML = "DashboardXML";
	public static final String CUSTOMERDASHBOARDID = "CustomerDashboardID";
	public static final String CUSTOMERDASHBOARDXML = "CustomerDashboardXML";
	public static final String STARTDAY = "StartDay";
	public static final String ALLOW_DELETE_OUT_OF_SYNC_IMAGES = "ALLOWDELETEOFUNSYNCEDIMAGES";
	public static final String MAX_MEDIA_BATCH_SIZE = "MaxMediaBatchSize";
	public static final String THUMBNAIL_SIZE = "Thumbnailsize";
	public static final String SHOWCUSCOMMENTS = "SHOWCUSCOMMENTS";
	public static final String ALLOWDOCIMAGEIMPORT= "AllowDocImageImport";
	public static final String LOG_EMAIL_RECEIVERS= "LogEmailReceivers";
	public static final String VEHICLEID= "vehicleid";
	public static final String BARCODESTARTINDEX = "BARCODESTARTINDEX";
	public static final String SQLSIMPLEVISITSLMTASKID = "SimpleVisitSLMTaskID";
	public static final String SQLONGETCUSTOMERTASKSSIMPLEVISIT = "sqlOnGetCustomerTasksSimpleVisit";
	public static final String SQLOFFGETCUSTOMERTASKSSIMPLEVISIT = "sqlOffGetCustomerTasksSimpleVisit";
	public static final String SQLONMERCHANDISINGRANGE = "sqlOnMerchandisingRange";
	public static final String SQLOFFMERCHANDISINGRANGE = "sqlOffMerchandisingRange";
	public static final String LOGO_MEDIA_ID = "LogoMediaID";
	public static final String MAX_VIDEO_SIZE = "MAXVIDEOSIZE";
	public static final String GPSOPENMETHOD = "GPSOpenMethod";
	public static final String FIELDSERVICE = "FIELDSERVICE";
	public static final String CHECKS_BEFORE_SYNC = "CHECKS_BEFORE_SYNC";

	/**
	 * Read with getDouble, so a fractional number of minutes such as 0.5 is kept rather than cut
	 * to an integer.
	 */
	public static final String SERVERPOLLMINUTES = "SERVERPOLLMINUTES";
	/**
	 * MaxMediaSize and DBMaxMediaSize are separate codes with separate setters, and each is read
	 * only from the main value column.
	 */
	public static final String MAX_MEDIA_SIZE = "MaxMediaSize";
	public static final String DB_MAX_MEDIA_SIZE = "DBMaxMediaSize";
	public static final String BALANCEXML="CUSBALANCEXML";
	public static final String SIGNATURE_WITH_PHOTO="SIGNATUREWITHPHOTO";

	public static final String LOCATIONTASKMETHOD = "LOCATIONTASKMETHOD";

	/**
	 * Each of the three period codes and the aging algorithm code passes one integer from the main
	 * value to its own setter; the extra value is ignored.
	 */
	public static final String ENILPERIOD1 = "ENILPERIOD1";
	public static final String ENILPERIOD2 = "ENILPERIOD2";
	public static final String ENILPERIOD3 = "ENILPERIOD3";
	public static final String AGINGALGORITHM = "AGINGALGORITHM";
	public static final String KARTELA = "KARTELLES";
	public static final String GPSINTERVALMINUTES = "GPSINTERVALMINUTES";
	public static final String REPLICATEIFMORETHAN = "REPLICATEIFMORETHAN";
	public static final String TnTSUPERVISORCODE = "SupervisorCode";
	/**
	 * The parser turns any value other than 1 into 0, so setTrackTrace only ever receives 0 or 1.
	 */
	public static final String TRACKnTRACE = "TrackAndTrace";
	public static final String SLMTASKLISTID = "slmtasklistid";
	private static final String BLOCKVISITSQLCODE = "BLOCKVISITSQL";
	private static final String CUS_ACTIONS_INVOICES_LIST_CONFIG_XML = "CusActionsInvoicesListConfigXML";
	/**
	 * Stored in the Configuration and also copied into the static Globals.RoundPriceDecimals.
	 */
	public static final String ROUND_PRICE = "ROUND_PRICE";

	private static final String SHOWFINANCIAL = "SHOWFINANCIAL";
	private static final String SQLFINANCIAL = "SQLFINANCIAL";

	private static final String GETAFMDATA = "GETAFMDATA";

	/**
	 * Read as a string from the main value column, not as a number.
	 */
	public static final String DEFAULT_SLMTASKLISTID = "DEFAULT_SLMTASKLISTID";
	/**
	 * Read only from the extra value column; a value placed in the main column is not looked at.
	 */
	private static final String VISITLESS_TASK_QUERY = "VISITLESS_TASK_QUERY";
	public static final String WEATHER_API_KEY = "WeatherApiKey";
	public static final String TIMECHECK = "TIMECHECK";
	private static final String LOADINGXDTID = "LOADINGXDTID";
	private static final String UNLOADINGXDTID = "UNLOADINGXDTID";
	private static final String ALIGN_STOCK = "ALIGNSTOCK";
	private static final String ALLOWRETURN_IGNORELOADING = "ALLOWRETURN_IGNORELOADING";

	/**
	 * Scaled by 1024 when parsed, so the stored number is not the one written in the row.
	 */
	private static final String UPLOADFILESMAXSIZE = "UPLOADFILESMAXSIZE";

	private static final String ALLOWSHARERECEIVE = "ALLOWSHARERECEIVE";

	private static final String FORMAT_VALUE = "FORMAT_VALUE";
	private static final String FORMAT_QTY = "FORMAT_QTY";
	private static final String FORMAT_DISC = "FORMAT_DISC";
	private static final String FORMAT_PRICE = "FORMAT_PRICE";

	private static final String UPLOADBATCHSIZE = "UPLOADBATCHSIZE";
	private static final String ALWAYSCHECKBIGFILES = "ALWAYSCHECKBIGFILES";
	private static final String MERCH_USE_TODAYS_MERCH_AS_LAST = "MERCHUSETODAYSMERCHASLAST";
	private static final String FORCESTARTDAY = "FORCESTARTDAY";
	private static final String PROMPT_POSITION_REC = "PROMPT_POSITION_REC";

	/**
	 * AutoSync, like the other flag codes below, becomes true only for the integer 1.
	 */
	private static final String AUTOSYNC = "AutoSync";

	private static String SHOW_SET_FILES_DOWLOADED = "SHOWSETFILESDOWNLOADED";
	private static final String USE_DOWNLOAD_MANAGER= "USEDOWNLOADMANAGER";
	private static final String PUSH_NOTIFICATIONS= "PushNotifications";

	private static final String MERCH_MARKOLDRECORDS = "MERCH_MARKOLDRECORDS";
	
	/**
	 * Read only from the extra value column, as are the invoices list XML and CHECKS_BEFORE_SYNC
	 * codes.
	 */
	private static final String SALES_CONFIG = "SalesConfig";
	
	private static final String MERCH_ALLOW_EDIT_IF_SYNCED = "MERCHALLOWEDITIFSYNCED";
	
	private static final String MERCHDISABLENOCOMPANYCODE = "MERCHDISABLENOCOMPANY";
	private static final String DEFAULTMERCHCOMPANYIDCODE = "DEFAULTMERCHCOMPANYID";
	private static final String MERCHPRODRELATIONCODE = "MERCHPRODRELATION";
	

	private static final String ALTERNATIVE_AGENDA_LAYOUT = "AlternativeAgendaLayout";
	
	private static final String MERCH_EXTRA_FIELDS = "MERCHEXTRAFIELDS";
	
	private static final String PREFILL_KMS_ON_START_DAY = "PREFILLKMSONSTARTDAY";
	
	private static final String SHOWFILESMENU = "ShowFilesMenu";
	
	private static final String MAX_IMAGE_SIZE = "MaxImageSize";
	
	private static final String SYNC_BEFORE_START_DAY = "SyncBeforeStartDay";

	/**
	 * Three public start-day states, 0 to 2. The StartDay branch stores the row's raw integer and
	 * does not check it against these.
	 */
	public static final int START_DAY_UNAVAILABLE = 0;
	public static final int START_DAY_AVAILABLE = 1;
	public static final int START_DAY_AVAILABLE_MANDATORY_PHOTO = 2;
	
	private static final String EXPORT_EXCEL_TO_DOCUMENTS_FOLDER = "ExportExcelToDocumentsFolder";
	
	private static final String SURVEY_SEARCH_THREASHOLD = "SurveyListSearchThreshold";
	
	/**
	 * The draft check query comes from the extra column. The report id comes from the main column
	 * and is handled by the final catch-all branch.
	 */
	private static final String DRAFT_CHECK_QUERY = "DraftCheckQuery";
	
	private static final String REPORT_TO_OPEN_AFTER_DRAFT_CHECK = "ReportIDToOpenAfterDraftCheck";
	
	/**
	 * Loads the configuration for appId and executionId, and returns a ConversionResult whose
	 * result is the Configuration on success. Failures come back as errorOccured true with a
	 * message. A null response or data array uses the localized ErrorRetrievingDataFromDatabase
	 * text, a response flagged unsuccessful uses the server's description, and a JSONException
	 * uses its own message. A JSONException part way through discards everything parsed so far.
	 */
	public static IResult getDefaultConfigurationObject(Context context,
			ProgressDialog progressDialog, String appId, int executionId,
			boolean showCommunProgggres) {

		// A new Configuration for each call. Settings with no matching row keep whatever value
		// newInstance gives them.
		Configuration configurationObj = Configuration.newInstance();

		JSONArray jsonResults = null;

		SharedPreferencesManager sharPrefManager = SharedPreferencesManager
				.getInstance();

		// The last argument to getConfiguration is true only when the app is in offline mode and
		// the caller asked for progress. Online mode passes false even when showCommunProgggres is
		// true.
		if (sharPrefManager.getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE
				&& showCommunProgggres) {
			jsonResults = DatabaseFunctions.getConfiguration(context, appId,
					executionId, progressDialog, true);
		} else {
			jsonResults = DatabaseFunctions.getConfiguration(context, appId,
					executionId, progressDialog, false);
		}

		// Reset before parsing so that a true left by an earlier load does not survive when the
		// new rows no longer contain ALLOWRETURN_IGNORELOADING. Only that row can set it back to
		// true. The reset also happens when the load fails below.
		sharPrefManager.setAllowReturnIgnoreLoading(false);

		ConversionResult result = new ConversionResult();

		// No response at all is reported with the generic localized message and no server text.
		if (null == jsonResults) {
			result.setErrorOccured(true);
			result.setErrorMessage(context
					.getString(R.string.ErrorRetrievingDataFromDatabase));
			return result;
		}

		try {
			// Element 0 is an envelope holding success, description and data; only this first
			// element is read.
			JSONObject descObject = jsonResults.getJSONObject(0);

			// When the envelope reports failure, its description becomes the error message and no
			// row is parsed.
			if (!descObject.getBoolean("success")) {

				result.setErrorOccured(true);
				result.setErrorMessage(descObject.getString("description"));
				return result;
			}

			JSONArray dataArray = descObject.getJSONArray("data");
			// A missing data array is reported the same way as a missing response.
			if (dataArray == null) {
				result.setErrorOccured(true);
				result.setErrorMessage(context
						.getString(R.string.ErrorRetrievingDataFromDatabase));

				return result;
			}

			JSONObject object = null;
			// Rows are handled in array order, so when two rows share a code, the later setter
			// call wins. An empty data array gives a successful result holding only default
			// settings.
			for (int count = 0; count < dataArray.length(); count++) {

				object = dataArray.getJSONObject(count);

				// A row with no code cannot match any branch and is skipped. A row with a code but
				// a null value is still matched, and in most branches leaves the setting
				// untouched.
				if (object.isNull(STANDAR_CONFIGURATION_COLUMNS[0])) {
					continue;
				}

				// Each branch reads and trims the code again before comparing. The first branch
				// whose constant matches handles the row, and no later branch sees it.
				if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(ConfigurationObject.GPSCODE)) {

					// Integer settings like this one read only the main value column and keep
					// their default when that column is null.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setGPS(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(ConfigurationObject.EXPORT_EXCEL_TO_DOCUMENTS_FOLDER)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Flag settings compare the integer with 1: 1 gives true, while 0, 2 or -1
						// give false.
						configurationObj.setExportExcelToDocumentsFolder(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}

				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(ConfigurationObject.SURVEY_SEARCH_THREASHOLD)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// A JSONException from any getter in this loop ends the whole load with an
						// error result. The only per-row recovery is in the SLMMONITOR branch, and
						// only for NumberFormatException.
						configurationObj.setSurveyListSearchThreshold(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(ConfigurationObject.STATISTICSCODE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setStatistics(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								ConfigurationObject.MERCHDISABLENOCOMPANYCODE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The next three merchandise codes each pass a single integer from the
						// main value to their setters; null leaves the default.
						configurationObj
								.setMerchandiseDisableNoCompanyId(object
										.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.DEFAULTMERCHCOMPANYIDCODE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setDefaultMerchCompanyID(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.MERCHPRODRELATIONCODE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setMerchandiseProdRelation(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLONGETCUSTOMERSTASKSCODE)) {

					// Text settings join the main and extra values with no separator, so text too
					// long for one column can continue in the second. For example, "SELECT * FROM
					// t " and "WHERE x = 1" give "SELECT * FROM t WHERE x = 1". If both columns
					// are null, the setter still receives an empty string, which replaces any
					// default.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setSqlOnGetCustomersTasks(query.toString());

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLOFFGETCUSTOMERSTASKSCODE)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					// Same join as the online variant above, stored through the offline setter.
					configurationObj.setSqlOffGetCustomersTasks(query
							.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLOFFGETCUSTOMERSDETAILSCODE)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					// Offline and online customer detail queries come from separate codes, so a
					// server can supply one without the other.
					configurationObj.setSqlOffGetCustomersDetails(query
							.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLONGETCUSTOMERSDETAILSCODE)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setSqlOnGetCustomersDetails(query
							.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.BLOCKVISITSQLCODE)) {

					// The block-visit query uses the same two-column join; any spacing between the
					// parts must already be in the stored text.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setBlockVisitSql(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.UPLOADBATCHSIZE)) {

					// Both columns are read, and the extra value overrides the main one when
					// present. For example, 50 and 200 give 200, while 50 and null give 50.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setUploadBatchSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setUploadBatchSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SERVERPOLLMINUTES)) {

					// A null main value leaves the poll interval at its default.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setServerPollMinutes(object
								.getDouble(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.MAX_MEDIA_SIZE)) {

					// Only the main column is read; an extra value on this row has no effect.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setMaxMediaSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.DB_MAX_MEDIA_SIZE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setDbMaxMediaSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.MAX_MEDIA_BATCH_SIZE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setMaxMediaBatchSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.ALLOW_DELETE_OUT_OF_SYNC_IMAGES)) {

					// Stored as the raw integer, not turned into a flag, so values other than 0
					// and 1 pass through unchanged.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setAllowDeleteOutOfSyncImages(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SIGNATURE_WITH_PHOTO)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Also passed as a raw integer; the setter receives whatever number the
						// row holds.
						configurationObj.setSignatureWithPhoto(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLSIMPLEVISITSLMTASKID)) {

					// Read as text from both columns, with the extra value replacing the main one
					// when it is not null.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setSimpleVisitSLMTaskID(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setSimpleVisitSLMTaskID(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.LOGO_MEDIA_ID)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The logo media id follows the same rule: the extra column wins over the
						// main column whenever both are present.
						configurationObj.setLogoMediaID(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setLogoMediaID(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.MAX_VIDEO_SIZE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Extra column overrides main column: 10 and 25 store 25.
						configurationObj.setMaxVideoSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setMaxVideoSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.GPSOPENMETHOD)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Open method and location task method below both follow the
						// extra-overrides-main rule.
						configurationObj.setGPSOpenMethod(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setGPSOpenMethod(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.LOCATIONTASKMETHOD)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setLocationTaskMethod(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setLocationTaskMethod(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLONGETCUSTOMERTASKSSIMPLEVISIT)) {

					StringBuilder query = new StringBuilder();

					// Unlike the other text branches, this one also drops a column whose text is
					// the literal word null in any case. So a value stored as the string "NULL" is
					// not added to the query.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])
							&& !object.getString(
									STANDAR_CONFIGURATION_COLUMNS[1])
									.equalsIgnoreCase("null")) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])
							&& !object.getString(
									STANDAR_CONFIGURATION_COLUMNS[2])
									.equalsIgnoreCase("null")) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					// The setter is called only when the joined text is neither empty nor a single
					// space. So a row whose columns are both null or "null" leaves the default
					// query in place. Text made of two spaces still passes.
					if (!query.toString().equalsIgnoreCase("")
							&& !query.toString().equalsIgnoreCase(" ")) {
						configurationObj
								.setSqlOnGetCustomerTasksSimpleVisit(query
										.toString());
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLOFFGETCUSTOMERTASKSSIMPLEVISIT)) {

					StringBuilder query = new StringBuilder();

					// Same literal-"null" filter and empty check as the online simple-visit
					// branch.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])
							&& !object.getString(
									STANDAR_CONFIGURATION_COLUMNS[1])
									.equalsIgnoreCase("null")) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])
							&& !object.getString(
									STANDAR_CONFIGURATION_COLUMNS[2])
									.equalsIgnoreCase("null")) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					if (!query.toString().equalsIgnoreCase("")
							&& !query.toString().equalsIgnoreCase(" ")) {
						configurationObj.setSqlOffGetCustomerTasksSimpleVisit(
								query.toString());
					}
				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLONMERCHANDISINGRANGE)) {

					StringBuilder query = new StringBuilder();

					// Merchandising range queries use the plain join without the literal-"null"
					// filter, so a column holding the text "null" is appended as is.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setSqlOnMerchandisingRange(query
							.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLOFFMERCHANDISINGRANGE)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setSqlOffMerchandisingRange(query
							.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.ALLOWDOCIMAGEIMPORT)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Extra column overrides main column when both are present.
						configurationObj.setAllowDocImageImport(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setAllowDocImageImport(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.GPSINTERVALMINUTES)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The GPS interval follows the same rule: 5 and 15 give 15.
						configurationObj.setGPSIntervalMinutes(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setGPSIntervalMinutes(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.STARTDAY)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Stored as the raw integer; any number, not only 0, 1 or 2, is passed on.
						configurationObj.setStartDay(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}


				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.FIELDSERVICE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Field service and the time check below both store the raw integer from
						// the main column.
						configurationObj.setFieldService(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}


				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.TIMECHECK)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setTimeCheck(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}


				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.THUMBNAIL_SIZE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Thumbnail size is passed as the integer read; no range is applied here.
						configurationObj.setThumbNailSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.TRACKnTRACE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Maps 1 to 1 and every other integer, such as 2 or -1, to 0.
						if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
							configurationObj.setTrackTrace(1);
						} else {
							configurationObj.setTrackTrace(0);
						}
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.TnTSUPERVISORCODE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The supervisor code is kept as text, so leading zeros in the stored
						// value are preserved.
						configurationObj
								.setTnTSupervisorCode(object
										.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.BARCODESTARTINDEX)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The barcode start index is passed on as read; nothing here checks it
						// against a barcode length.
						configurationObj.setBarcodeStartIndex(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SLMTASKLISTID)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Task list id is stored as a string, unlike the integer ids nearby.
						configurationObj.setSLMTaskListID(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.VEHICLEID)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Vehicle id is read as an integer from the main column.
						configurationObj.setVehicleID(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.REPLICATEIFMORETHAN)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Replicate threshold, an integer taken from the main value only.
						configurationObj.setReplicateIfMoreThan(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								ConfigurationObject.XVAN_MODE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Mode value stored as the raw integer.
						configurationObj.setXvanMode(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.CUSTOMER_LIST_XML)) {

					// The customer list XML is assembled with the two-column join, so XML longer
					// than one column can be split across both.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setCustomerListXML(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.LOG_EMAIL_RECEIVERS)) {

					// Receivers split across the two columns are joined directly, so any delimiter
					// between addresses must be in the stored text itself.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setLogEmailReceivers(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SLMMONITOR)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					// The joined text is parsed as a decimal integer, so the two columns act as
					// one number written in parts. For example, "1" with a null extra value gives
					// 1, while "1" and "2" give 12.
					// Text that is empty or not a number leaves the default in place.
					try {
						configurationObj.setSlmMonitor(Integer.valueOf(query
								.toString()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.ALPHABET_REPLACE)) {

					// Replacement text is joined the same way and passed to
					// setAlphabetReplacements as a single string.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setAlphabetReplacements(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.KARTELA)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Kartela, aging and the three period codes each take the main value as an
						// int and ignore the extra column.
						configurationObj.setKartela(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.AGINGALGORITHM)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setAgingAlgorithm(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.ENILPERIOD1)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setEnilPeriod1(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.ENILPERIOD2)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setEnilPeriod2(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.ENILPERIOD3)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setEnilPeriod3(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(ConfigurationObject.ROUND_PRICE)) {

					// This comparison uses the code untrimmed. Only a code spelled ROUND_PRICE
					// with no surrounding spaces, in any case, reaches this branch.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setRoundPrice(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
						// The static Globals.RoundPriceDecimals keeps this value until a later
						// load changes it. A configuration without a ROUND_PRICE row leaves the
						// previous value in place, and a value written here stays even if a later
						// row makes the load fail.
						Globals.RoundPriceDecimals = object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]);
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.BALANCEXML)) {

					// The balance XML uses the usual two-column join.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setBalanceXML(query.toString());

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(
                                ConfigurationObject.SHOWCUSCOMMENTS)) {

					// The code is compared untrimmed here too, and the flag is true only for 1.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setShowCusComments(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.CUSTOMERSMEDIASQL)) {

					// Customers media SQL is joined from both columns and set even when the result
					// is empty.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setCustomersMediaSQL(query.toString());
				}

				else if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(ConfigurationObject.AGENDA)) {

					// AGENDA, DEFINEDATE, ALLOW_NEW_CUSTOMER, VATREGCHECK and NEWCUS_AFM_UNIQUE
					// are all compared without trimming, and each stores the raw integer.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setAgenda(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				} else if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(ConfigurationObject.DEFINEDATE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setDefineDate(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				} else if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(
                                ConfigurationObject.ALLOW_NEW_CUSTOMER)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setAllowNewCustomer(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(ConfigurationObject.VATREGCHECK)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setVatRegCheck(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(
                                ConfigurationObject.NEWCUS_AFM_UNIQUE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setNewCusAfmUnique(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.NEWCUSPATTERN)) {

					// The new-customer pattern is joined text; it is not compiled or checked here.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setNewCusPattern(query.toString());

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.NEWCUSTOMERSLISTXML)) {

					// The list, new and edit customer XML codes below all use the same join and
					// always call their setter.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setNewCustomersListXML(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.NEWCUSTOMERXML)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setNewCustomerXML(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.EDITCUSTOMERXML)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setEditCustomerXML(query.toString());

				} else if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(ConfigurationObject.THEME)) {

					// Theme is matched untrimmed and stored as an integer.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setTheme(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

				}

				else if (configValueExists(object, DASHBOARDXML)) {
					// getStringValueFromConfig joins both columns, so a row whose values are both
					// null still sets an empty dashboard XML.
					configurationObj
							.setDashboardXml(getStringValueFromConfig(object));
				} else if (configValueExists(object, DASHBOARDID)) {
					// The id is set only when the main column is present; the extra column is
					// ignored.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1]))
						configurationObj.setDashboardId(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
				} else if (configValueExists(object, CUSTOMERDASHBOARDXML)) {
					// The customer dashboard pair mirrors the main dashboard pair: XML joined, id
					// from the main column.
					configurationObj
							.setCustomerDashboardXml(getStringValueFromConfig(object));
				} else if (configValueExists(object, CUSTOMERDASHBOARDID)) {
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1]))
						configurationObj.setCustomerDashboardId(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
				} else if (configValueExists(object, ALLOWSHARERECEIVE)) {
					// Stored as the raw integer from the main column through setAllowReceive.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setAllowReceive(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(
                                ConfigurationObject.UPLOADFILESMAXSIZE)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The value is multiplied by 1024 before it is stored, so 500 becomes
						// 512000. The product is an int, so any value above 2097151 wraps; for
						// example, 2097152 is stored as -2147483648. The code is matched
						// untrimmed.
						configurationObj.setUploadFilesMaxSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) * 1024);
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.FORMAT_VALUE)) {

					// The FORMAT_* rows are joined text passed to their setters as is; no format
					// pattern is checked here.
					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setFormatValue(query.toString());

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.FORMAT_QTY)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setFormatQty(query.toString());

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.FORMAT_DISC)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setFormatDisc(query.toString());

				} else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.FORMAT_PRICE)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setFormatPrice(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SHOWFINANCIAL)) {

					// The financial flag is true only for 1. The financial SQL below is joined
					// text.
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setShowFinancial(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.SQLFINANCIAL)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					configurationObj.setSqlfinancial(query.toString());

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.GETAFMDATA)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// AFM data flag, true only when the main value is 1.
						configurationObj.setAfmdata(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}

				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.PREFILL_KMS_ON_START_DAY)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
                        // Prefill, auto-sync and the flag codes that follow set false explicitly
                        // for any value other than 1, which overrides a true default.
                        if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
                            configurationObj.prefillKmsOnStartDay(true);
                        }
                        else {
                            configurationObj.prefillKmsOnStartDay(false);
                        }
					}

				}

                else if (object
                        .getString(STANDAR_CONFIGURATION_COLUMNS[0])
                        .trim()
                        .equalsIgnoreCase(
                                ConfigurationObject.AUTOSYNC)) {

                    if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
                        if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
                            configurationObj.autoSync(true);
                        }
                        else {
                            configurationObj.autoSync(false);
                        }
                    }

                }
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
                                ConfigurationObject.MERCH_EXTRA_FIELDS)) {

					StringBuilder query = new StringBuilder();

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						query.append(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}

					// Extra fields are joined from both columns with no separator added.
					configurationObj.setMerchExtraFields(query.toString());
				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								MERCH_ALLOW_EDIT_IF_SYNCED)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
	                        // The edit-if-synced permission becomes true only for 1.
	                        configurationObj.setMerchAllowEditIfSynced(true);
	                    }
	                    else {
	                    	configurationObj.setMerchAllowEditIfSynced(false);
	                    }
					}
				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								ALWAYSCHECKBIGFILES)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
	                        // The big-files check follows the same 1-means-true rule.
	                        configurationObj.setAlwaysCheckBigFiles(true);
	                    }
	                    else {
	                    	configurationObj.setAlwaysCheckBigFiles(false);
	                    }
					}
				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								MERCH_MARKOLDRECORDS)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
							configurationObj.setMerchMarkOldRecords(true);
	                    }
	                    else {
	                    	configurationObj.setMerchMarkOldRecords(false);
	                    }
					}
				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								FORCESTARTDAY)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
							// The FORCESTARTDAY code is stored through setStartAppStartDay, true
							// only for 1.
							configurationObj.setStartAppStartDay(true);
	                    }
	                    else {
	                    	configurationObj.setStartAppStartDay(false);
	                    }
					}
				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								MERCH_USE_TODAYS_MERCH_AS_LAST)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
							// The MERCHUSETODAYSMERCHASLAST code is stored through
							// setMerchUseDaysMerchAsLast.
							configurationObj.setMerchUseDaysMerchAsLast(true);
	                    }
	                    else {
	                    	configurationObj.setMerchUseDaysMerchAsLast(false);
	                    }
					}
				}
				
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								SHOW_SET_FILES_DOWLOADED)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setShowSetFilesDownloaded(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}
				}


				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								PROMPT_POSITION_REC)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Passed as the raw integer rather than a flag, so values beyond 0 and 1
						// reach the setter.
						configurationObj.setPromptPositionRecording(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								USE_DOWNLOAD_MANAGER)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Download manager use and push notifications below are 1-means-true
						// flags.
						configurationObj.setUseDownloadManager(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}
				}


				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								PUSH_NOTIFICATIONS)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setPushNotifications(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}
				}

				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								ALTERNATIVE_AGENDA_LAYOUT)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The alternative agenda layout flag is true only for 1.
						configurationObj.setAlternativeAgendaLayout(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}
				}
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								SHOWFILESMENU)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
				        if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
					       // The files menu is shown only for the value 1.
					       configurationObj.setShowFilesMenu(true);
					    }
				        else {
				    	   configurationObj.setShowFilesMenu(false);
				        }
					}
				}
				else if(object.getString(STANDAR_CONFIGURATION_COLUMNS[0]).trim().equalsIgnoreCase(SALES_CONFIG))
				{
					// Only the extra column is read. A SalesConfig row whose text sits in the main
					// column leaves the setting untouched.
					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2]))
					{
						configurationObj.setSalesConfig(object.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}
				}
				
				else if(object.getString(STANDAR_CONFIGURATION_COLUMNS[0]).trim().equalsIgnoreCase(CUS_ACTIONS_INVOICES_LIST_CONFIG_XML))
				{
					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2]))
					{
						// The invoices list configuration XML is also taken from the extra column
						// alone, with no join.
						configurationObj.setCusActionsInvoicesListConfigXML(object.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}
				}
				
				else if(object.getString(STANDAR_CONFIGURATION_COLUMNS[0]).trim().equalsIgnoreCase(MAX_IMAGE_SIZE))
				{
					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1]))
					{
						// Max image size is an integer from the main column.
						configurationObj.setMaxImageSize(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}
				
				else if(object.getString(STANDAR_CONFIGURATION_COLUMNS[0]).trim().equalsIgnoreCase(SYNC_BEFORE_START_DAY))
				{
					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1]))
					{
						// Sync-before-start-day is true only for 1.
						configurationObj.setSyncBeforeStartDay(object
								.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1);
					}
				}
				
				else if(object.getString(STANDAR_CONFIGURATION_COLUMNS[0]).trim().equalsIgnoreCase(VISITLESS_TASK_QUERY))
				{
					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2]))
					{
						// The visitless task query is read from the extra column only.
						configurationObj.setVisitlessTaskQuery(object.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}
				}


				else if(object.getString(STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(WEATHER_API_KEY))
				{
					// Compared untrimmed. The key comes from the main column, and the URL is set
					// only when the extra column is present; otherwise it keeps its earlier value.
					configurationObj.setWeatherApiKey(object.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						configurationObj.setWeatherApiUrl(object.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}
				}
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim().equalsIgnoreCase(CHECKS_BEFORE_SYNC))
				{
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
						// The checks string is taken from the extra column as a whole.
						configurationObj.setChecksBeforeSync(object.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}
				}
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								DEFAULT_SLMTASKLISTID)) {

					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The default task list id is stored as text from the main column.
						configurationObj.setDefaultSlmtasklistId(object
								.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(UNLOADINGXDTID)) {

					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// The unloading and loading codes are compared untrimmed and stored as
						// strings.
						configurationObj.setUnloadingXDTID(object.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(LOADINGXDTID)) {

					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						configurationObj.setLoadingXDTID(object.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.equalsIgnoreCase(ALIGN_STOCK)) {

					if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						// Align stock is matched untrimmed and passed as the raw integer.
						configurationObj.setAlignStock(object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}
				else if (object
						.getString(STANDAR_CONFIGURATION_COLUMNS[0])
						.trim()
						.equalsIgnoreCase(
								ALLOWRETURN_IGNORELOADING)) {
					
					if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
						if (object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]) == 1) {
							// Written straight to SharedPreferencesManager rather than to the
							// Configuration, so it outlives this result. It is also set even if a
							// later row makes the load return an error.
							SharedPreferencesManager.getInstance().setAllowReturnIgnoreLoading(true);
					    }
					    else {
					    	SharedPreferencesManager.getInstance().setAllowReturnIgnoreLoading(false);
					    }
					}
				}

				else if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2]) && object.getString(STANDAR_CONFIGURATION_COLUMNS[0]).equalsIgnoreCase(DRAFT_CHECK_QUERY)) {
					// The branch is entered only when the extra column holds a value and the code
					// matches. A DraftCheckQuery row with a null extra value falls through to the
					// final branch, where it is ignored because its code is not the report code.
					if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
							.equalsIgnoreCase(DRAFT_CHECK_QUERY)) {
						configurationObj.setDraftCheckQuery(object.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
					}
				}

				else if(!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
					// Catch-all branch: it receives every remaining row with a non-null main
					// value, but acts only on ReportIDToOpenAfterDraftCheck, compared untrimmed.
					// So unknown codes are ignored without error, and a report row with a null
					// main value matches nothing.
					if (object.getString(STANDAR_CONFIGURATION_COLUMNS[0])
							.equalsIgnoreCase(REPORT_TO_OPEN_AFTER_DRAFT_CHECK)) {
						configurationObj.setReportIdToOpen(object.getInt(STANDAR_CONFIGURATION_COLUMNS[1]));
					}
				}

			}

		} catch (JSONException e) {
			// The exception message becomes the error text, and the partly filled Configuration is
			// dropped.
			e.printStackTrace();

			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());

			return result;
		}

		// Reached only after every row has been read without a JSONException.
		result.setErrorOccured(false);
		result.setResult(configurationObj);

		return result;

	}

	/**
	 * True when the row's trimmed code equals value, ignoring case. Callers in the loop reach it
	 * only after the null-code check has passed.
	 */
	private static boolean configValueExists(JSONObject object, String value)
			throws JSONException {
		return object
				.getString(STANDAR_CONFIGURATION_COLUMNS[0])
				.trim()
				.equalsIgnoreCase(value);
	}

	/**
	 * Joins the main and extra values in that order, skipping a null column. It returns an empty
	 * string when both are null, never null.
	 */
	private static String getStringValueFromConfig(JSONObject object)
			throws JSONException {
		StringBuilder query = new StringBuilder();

		if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[1])) {
			query.append(object.getString(STANDAR_CONFIGURATION_COLUMNS[1]));
		}

		if (!object.isNull(STANDAR_CONFIGURATION_COLUMNS[2])) {
			query.append(object.getString(STANDAR_CONFIGURATION_COLUMNS[2]));
		}
		return query.toString();
	}

}
