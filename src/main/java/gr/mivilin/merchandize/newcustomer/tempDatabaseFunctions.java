/*
 * Static SQL helpers for customer requests. They build query strings, or InsertCommand and
 * UpdateCommand objects from column-value pairs, and pass them to InteractingWithDatabaseManager,
 * which returns a JSONArray. The calls are independent of each other; their inputs come from the
 * session parameters, the configuration, shared preferences and the calling activity's intent
 * extras. Callers read the response as an array whose first object carries a success flag and a
 * data array of rows.
 */
package gr.mivilin.merchandize.newcustomer;

import android.app.Activity;
import android.app.ProgressDialog;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Contains database queries used for creating, viewing and editing new customers.
 */
public class tempDatabaseFunctions {

	public static final String REQUESTID_PARAMETER = "$REQUESTID$";

	/**
	 * Fetches Information from SLM, according to the New Customer Pattern of the configuration.
	 */
	public static JSONArray parseNewCusPattern(Activity act, ProgressDialog progressDialog){

		String query;
		ISessionParams params = SessionParamsProvider.provide();

		Configuration config = Configuration.newInstance();

		// Double quotes become single quotes and '$$' collapses to '$' before the split on '$'.
		// Example: '$slmcode$counter' splits into ['', 'slmcode', 'counter'] and builds SELECT
		// slmcode AS "1", counter AS "2" FROM SLM WHERE slmid=....
		String newCusPattern = config.getNewCusPattern().replace("\"", "'").replace("$$", "$");

		String[] preParsedPattern = newCusPattern.split("\\$");

		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ");
		// Starts at 1, so the text before the first '$' is never selected; each later piece
		// becomes a column aliased by its index.
		for (int i = 1; i < preParsedPattern.length; i++) {
			builder.append(preParsedPattern[i]);
			builder.append(" AS \"");
			builder.append(i);
			builder.append("\"");
			if (i < preParsedPattern.length - 1) {
				builder.append(", ");
			}
		}
		builder.append(" FROM SLM WHERE slmid=").append(params.getCurrentSlm().getSlmid());
		query = builder.toString();

		return InteractingWithDatabaseManager.executeQuery(act, query,progressDialog);

	}

	/**
	 * Fetches the new customers' requests with the query of the new customers list XML, whose
	 * $TODAY$ is today's date.
	 */
	public static JSONArray getNewCustomers(Activity act, ProgressDialog progressDialog, String sql){

		String[][] parameters = new String[1][2];
		parameters[0][0] = "$TODAY$";
		// Wrapped in single quotes so the date is substituted as a SQL string literal.
		parameters[0][1] = "'" + new DateFormatter().formatCurrentDateToDefaultTimeZone() + "'";

		String query = SqlUtilities.replaceParameters(act, sql, parameters);

		return InteractingWithDatabaseManager.executeQuery(act, query, progressDialog);
	}

	/**
	 * Fetches information regarding new customer's request.
	 */
	public static JSONArray getNewCustomerByRequestID(String requestID, Activity act, ProgressDialog progressDialog){

		String query = "SELECT * FROM tblSLMRequest WHERE requestid = " + REQUESTID_PARAMETER;

		// Offline, the id goes through SqlUtilities.replaceParameters; online, the placeholder is
		// replaced as plain text.
		int onlineCode = InteractingWithDatabaseManager.getOfflineOnlineCode(act);

		// 2 = offline mode
		if (onlineCode == SharedPreferencesManager.MODE_OFFLINE){
			String[][] parameters = new String[2][2];
			parameters[0][0] = REQUESTID_PARAMETER;
			parameters[0][1] = String.valueOf(requestID);

			query = SqlUtilities.replaceParameters(act, "SELECT * FROM tblSLMRequest WHERE requestid = " + REQUESTID_PARAMETER, parameters);
		} else {
			query = query.replace(REQUESTID_PARAMETER, String.valueOf(requestID));
		}


		return InteractingWithDatabaseManager.executeQuery(act, query, progressDialog);
	}

	/**
	 * Inserts a new customer record in tblSLMRequest and increases newcuslastusedcounter of the current SLM by 1
	 * @param attributes alternating column names and values
	 */
	public static JSONArray saveNewCustomer(Activity act, ArrayList<String> attributes, String requestID, ProgressDialog progressDialog){

		ISessionParams params = SessionParamsProvider.provide();

		// Pairs become rows of [column, value], so [name, 'A', afm, '1'] gives
		// {{name,'A'},{afm,'1'}}. Integer division drops the last element of an odd-length list.
		String[][] attributesTable = new String[attributes.size()/2][2];

		for (int i = 0, j = 0; i < attributesTable.length; i++) {
			attributesTable[i][0] = attributes.get(j);
			attributesTable[i][1] = attributes.get(j+1);
			j+=2;
		}

		// The counter starts at 1 when NULL. It is updated before the insert and its response is
		// not checked.
		String nusedid = "UPDATE SLM SET newcuslastusedcounter = CASE WHEN newcuslastusedcounter IS NULL THEN 1 ELSE newcuslastusedcounter + 1 END WHERE slmid = " + params.getCurrentSlm().getSlmid();
		InteractingWithDatabaseManager.executeQuery(act, nusedid, progressDialog);

		InsertCommand ins = new InsertCommand("tblSLMRequest",attributesTable);
		return InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(act,ins,progressDialog);

	}

	/**
	 * Updates current record values based on ArrayList attributes.
	 * @param attributes alternating column names and values
	 */
	public static JSONArray editNewCustomer(Activity act, ArrayList<String> attributes, String requestID, ProgressDialog progressDialog){

		String[][] attributesTable = new String[attributes.size()/2][2];

		for (int i = 0, j = 0; i < attributesTable.length; i++) {
			attributesTable[i][0] = attributes.get(j);
			attributesTable[i][1] = attributes.get(j+1);
			j+=2;
		}

		// The request id is joined into the filter as text, so it must be a literal the database
		// accepts as-is.
		UpdateCommand save = new UpdateCommand("tblSLMRequest", attributesTable, "requestid=" + requestID);
		return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(act, save, progressDialog);
	}

	/**
	 * Inserts a customer record in tblSLMRequest.
	 * @param attributes alternating column names and values
	 */
	public static JSONArray editOldCustomer(Activity act, ArrayList<String> attributes, ProgressDialog progressDialog){

		String[][] attributesTable = new String[attributes.size()/2][2];

		for (int i = 0, j = 0; i < attributesTable.length; i++) {
			attributesTable[i][0] = attributes.get(j);
			attributesTable[i][1] = attributes.get(j+1);
			j+=2;
		}

		InsertCommand ins = new InsertCommand("tblSLMRequest",attributesTable);
		return InteractingWithDatabaseManager.executeGeneralSingleInsertCommand(act,ins,progressDialog);
	}

	/**
	 * Checks if the table param exists in the local database.
	 */
	public static boolean tableExists(Activity act, String tableName){

		boolean exists = false;
		// Both sides are compared in lower case, and single quotes are doubled so the name stays
		// one SQL string literal.
		String query = "SELECT name FROM sqlite_master WHERE type='table' AND LOWER(name)='" + tableName.toLowerCase().replace("'", "''") +"'";

		JSONArray response = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(act, query);
		try {
			JSONObject currentRow = response.getJSONObject(0);

			// exists becomes true only when the query succeeds and the first row's name matches,
			// ignoring case.
			if (currentRow.getBoolean("success")){
				if (currentRow.getJSONArray("data").getJSONObject(0).optString("name").equalsIgnoreCase(tableName)){
					exists=true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return exists;

	}

	/**
	 * Checks if the afm param already exists in lee and tblSLMRequest
	 */
	public static boolean isAFMUnique(String afm, Activity act, ProgressDialog progressDialog){

		boolean unique = false;

		// The query returns the text 'true' only when the AFM is in neither lee nor tblSLMRequest.
		// unique stays false when the text differs or when reading the response throws
		// JSONException.
		String query = "SELECT case when exists(Select leeafm from lee where leeafm =$LEEAFM$) OR exists(Select leeafm from tblSLMRequest where leeafm =$LEEAFM$) then 'false' else 'true' end as result";
		query = query.replace("$LEEAFM$", "'" + afm.replace("'", "''") + "'");

		JSONArray response = InteractingWithDatabaseManager.executeQuery(act, query, progressDialog);

		try {
			unique = response.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("result").equals("true");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return unique;
	}

	/**
	 * Fetches information regarding the available new customer types from CUS.
	 */
	public static JSONArray getNewCustomerTypes(Activity act, ProgressDialog progressDialog) {

		ISessionParams sessionParams = SessionParamsProvider.provide();

		// getCusids() is appended straight after IN, so it must already be a parenthesised list.
		String query = "SELECT cusid, cusname From CUS WHERE cusid IN " + sessionParams.getCustomerCreateOrEditXML().getNewCustomerXMLparsed().getCusids();

		return InteractingWithDatabaseManager.executeQuery(act, query, progressDialog);
	}

	/**
	 * Fetches the customer attributes using the online or offline SQL of the given parser,
	 * depending on the application mode.
	 */
	public static JSONArray getAttributesForNewCustomerOrEdit(boolean inView, String requestID, String customerID, CustomerCreateOrEditXmlParser parser, Activity act, ProgressDialog progressDialog){


		ISessionParams params = SessionParamsProvider.provide();
		String query = "";
		SharedPreferencesManager pf = SharedPreferencesManager.getInstance();

		// Application mode: 2 = offline, 1 = online
		if (!inView){

			if (pf.getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE){
				query = parser.getOfflinelineSql();
			} else if (pf.getApplicationMode() == SharedPreferencesManager.MODE_ONLINE){
				query = parser.getOnlineSql();
			}

		} else if (inView && requestID != null ){

			if (pf.getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE){
				query = parser.getOfflinelineSql();
			} else if (pf.getApplicationMode() == SharedPreferencesManager.MODE_ONLINE){
				query = parser.getOnlineSql();
			}

		} else {


			if (pf.getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE){
				query = parser.getOfflinelineSql();
			} else if (pf.getApplicationMode() == SharedPreferencesManager.MODE_ONLINE){
				query = parser.getOnlineSql();
			}

			query = query.replace("$ADRID$", act.getIntent().getExtras().getString("adriddest")).replace("$SLMID$", params.getCurrentSlm().getSlmid());
		}

		// $CUSID$ is always taken from the intent's 'cusid' extra.
		query = query.replace("$CUSID$", act.getIntent().getExtras().getString("cusid"));

		return InteractingWithDatabaseManager.executeQuery(act, query, progressDialog);
	}

	/**
	 * Fetches actual values from tblSLMRequest that the user had previously filled.
	 */
	public static JSONArray getValuesOfAttributesToEdit(boolean inView, String requestID, String customerID, ArrayList<String> attributesDatamembers, Activity act, ProgressDialog progressDialog) {

		int attributesDatamembersSize = attributesDatamembers.size();

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		for (int i = 0; i < attributesDatamembersSize; i++){
			query.append(attributesDatamembers.get(i)).append(", ");
		}

		// Trims the ', ' after the last column; for example, [name, afm] gives 'SELECT name, afm
		// FROM tblSLMRequest WHERE ...'.
		query.setLength(query.length() - 2);
		query.append(" FROM tblSLMRequest WHERE ");

		// The request id takes precedence; the customer id is used as the filter only when
		// requestID is null.
		if (requestID != null){
			query.append("requestid =").append(requestID);
		} else {
			query.append("cusid =").append(customerID);
		}

		return InteractingWithDatabaseManager.executeQuery(act, query.toString(), progressDialog);
	}
}
