package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import org.json.JSONException;

/**
 * Runs the queries and commands of the application on the database of its mode: the local SQLite
 * database of the salesman when the application works offline (mode 2), the web service when it
 * works online (mode 1), to which the sql goes as the SqlString field of an HTTP POST.
 * 
 * A query returns [{success, description, data:[rows]}], a command returns
 * [{success, description, jsonresult:"[...]"}]; a failure returns [{success:false, description}].
 */
public class InteractingWithDatabaseManager {

	private static final int JSONHTTPERRORCODE = 0;

	private static final int JSONLOCALDBERRORCODE = 1;

	private static final int JSONGENERALERRORCODE = 2;

	private static final String JSONSTATUS = "success";
	private static final String JSONDESCRIPTION = "description";
	private static final String JSONDATA = "data";
	private static final String JSONRESULT = "jsonresult";

	/**
	 * Web method that returns the rows of a query.
	 */
	private static final String QUERY = "GetDataTable2";

	/**
	 * Web method that runs a command or a transaction.
	 */
	private static final String COMMAND = "ExecuteQuery2";

	private static final String SQL_PARAM = "SqlString";
	private static final String COMPANYID_PARAM = "CompanyID";
	private static final String USERNAME_PARAM = "UserName";
	private static final String PASSWORD_PARAM = "Password";
	private static final String APPLICATIONVERSION_PARAM = "ApplicationVersion";

	/**
	 * The code of the application mode: 1 online, 2 offline.
	 */
	public static int getOfflineOnlineCode(DatabaseCommunicationProperties dbProperties) {
		return dbProperties.getOfflineOnlineMode();
	}

	// region queries

	/**
	 * Runs the query on the database of the application mode; online the dialog tells the steps.
	 */
	public static JSONArray executeQuery(Activity activity, String commandSQL, ProgressDialog pd, DatabaseCommunicationProperties dbProperties) {
		if (getOfflineOnlineCode(dbProperties) == 2) {
			return communicationWithLocalDB(activity, commandSQL, dbProperties);
		}
		return communicationWithWebService(activity, commandSQL, pd, dbProperties);
	}

	/**
	 * Runs the query on the database of the application mode, without a dialog.
	 */
	public static JSONArray executeQueryWithoutProgressDialog(Context context, String commandSQL, DatabaseCommunicationProperties dbProperties) {
		if (getOfflineOnlineCode(dbProperties) == 2) {
			return communicationWithLocalDB(context, commandSQL, dbProperties);
		}
		return communicationWithWebServiceWithoutDialog(commandSQL, dbProperties);
	}

	/**
	 * Runs the sql on the local database in use, whatever the application mode is. A statement
	 * that changes rows (e.g. an UPDATE) runs too, and gives no rows.
	 */
	public static JSONArray executeQueryOffline(Context context, String commandSQL, DatabaseCommunicationProperties dbProperties) {
		return communicationWithLocalDB(context, commandSQL, dbProperties);
	}

	/**
	 * Runs the sql on the local database of the salesman, whatever the application mode is.
	 */
	public static JSONArray executeQueryOffline(Context context, String commandSQL, DatabaseCommunicationProperties dbProperties, String slmId) {
		return queryLocalDB(new LocalDbManager(context, slmId, dbProperties), commandSQL, dbProperties);
	}

	/**
	 * Runs the query on the local database in use.
	 */
	public static JSONArray communicationWithLocalDB(Context context, String commandSQL, DatabaseCommunicationProperties dbProperties) {
		return queryLocalDB(new LocalDbManager(context, dbProperties), commandSQL, dbProperties);
	}

	private static JSONArray queryLocalDB(LocalDbManager dbManager, String commandSQL, DatabaseCommunicationProperties dbProperties) {
		dbManager.openDBWritable();
		DbResult<Cursor> dbResult = dbManager.executeQueryInLocalDB(commandSQL);
		if (dbResult.getErrorOccured()) {
			dbManager.closeDB();
			return createErrorJsonArray(dbResult.getErrorMessage(), JSONLOCALDBERRORCODE, dbProperties);
		}
		Cursor cursor = dbResult.getResult();
		JSONArray rows = transformCursorToJSONArray(cursor, dbProperties, true);
		cursor.close();
		dbManager.closeDB();
		return createSuccessJsonArray(JSONDATA, rows);
	}

	/**
	 * Runs the query on the local database in use and returns its cursor as the result; the
	 * caller closes it.
	 */
	public static DbResult<Cursor> prepareCursorQueryWithLocalDB(Context context, String commandSQL, DatabaseCommunicationProperties dbProperties) {
		LocalDbManager dbManager = new LocalDbManager(context, dbProperties);
		dbManager.openDBReadable();
		DbResult<Cursor> dbResult = dbManager.executeQueryInLocalDB(commandSQL);
		if (dbResult.getErrorOccured()) {
			dbManager.closeDB();
		}
		return dbResult;
	}

	/**
	 * Sends the query to the web service (GetDataTable2); the dialog tells the conversion steps.
	 */
	public static JSONArray communicationWithWebService(Activity activity, String commandSQL, ProgressDialog pd, DatabaseCommunicationProperties dbProperties) {
		HttpResponseResult httpResponseResult = executeHttpRequest(QUERY, commandSQL, dbProperties);
		if (httpResponseResult.getErrorOccured()) {
			return createErrorJsonArray(httpResponseResult.getErrorMessage(), JSONHTTPERRORCODE, dbProperties);
		}
		IResult conversionResult = new HttpResponseProcessor(dbProperties).processHttpResponseResultReturnResult(activity, pd, httpResponseResult);
		return transformQueryReply(conversionResult, dbProperties);
	}

	/**
	 * Sends the query to the web service (GetDataTable2), without a dialog.
	 */
	public static JSONArray communicationWithWebServiceWithoutDialog(String commandSQL, DatabaseCommunicationProperties dbProperties) {
		HttpResponseResult httpResponseResult = executeHttpRequest(QUERY, commandSQL, dbProperties);
		if (httpResponseResult.getErrorOccured()) {
			return createErrorJsonArray(httpResponseResult.getErrorMessage(), JSONHTTPERRORCODE, dbProperties);
		}
		IResult conversionResult = new HttpResponseProcessor(dbProperties).processHttpResponseResultReturnResultWithoutDialog(httpResponseResult);
		return transformQueryReply(conversionResult, dbProperties);
	}

	/**
	 * The reply of GetDataTable2 is the array of the rows.
	 */
	private static JSONArray transformQueryReply(IResult conversionResult, DatabaseCommunicationProperties dbProperties) {
		if (conversionResult.getErrorOccured()) {
			return createErrorJsonArray(conversionResult.getErrorMessage(), JSONGENERALERRORCODE, dbProperties);
		}
		return createSuccessJsonArray(JSONDATA, (JSONArray) conversionResult.getResult());
	}

	/**
	 * The rows of the cursor, from its first, as an array of objects with a key per column.
	 * Integers and reals stay numbers, NULL is JSON null, a blob is its Base64 text. The cursor is
	 * left open.
	 * 
	 * @param keepColumnNameCase True to keep the names of the columns as the query gives them,
	 *            false to write them in lower case.
	 */
	public static JSONArray transformCursorToJSONArray(Cursor cursor, DatabaseCommunicationProperties dbProperties, boolean keepColumnNameCase) {
		JSONArray rows = new JSONArray();
		int columnCount = cursor.getColumnCount();
		cursor.moveToPosition(-1);
		try {
			while (cursor.moveToNext()) {
				org.json.JSONObject row = keepColumnNameCase ? new org.json.JSONObject() : new JSONObject();
				for (int i = 0; i < columnCount; i++) {
					String name = cursor.getColumnName(i);
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_NULL:
						row.put(name, org.json.JSONObject.NULL);
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						row.put(name, cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row.put(name, cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						row.put(name, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
						break;
					default:
						row.put(name, cursor.getString(i));
						break;
					}
				}
				rows.put(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rows;
	}

	// endregion

	// region commands

	/**
	 * Sends the command to the web service (ExecuteQuery2), whatever the application mode is. The
	 * network method code that callers pass (100, 101) is not used: the method comes from
	 * DatabaseFunctions.newInstance.
	 */
	public static JSONArray executeWebServiceCommand(Activity activity, String commandSQL, int networkMethod, ProgressDialog pd,
			DatabaseCommunicationProperties dbProperties) {
		HttpResponseResult httpResponseResult = executeHttpRequest(COMMAND, commandSQL, dbProperties);
		if (httpResponseResult.getErrorOccured()) {
			return createErrorJsonArray(httpResponseResult.getErrorMessage(), JSONHTTPERRORCODE, dbProperties);
		}
		IResult conversionResult = new HttpResponseProcessor(dbProperties).processHttpResponseResultReturnResult(activity, pd, httpResponseResult);
		return transformCommandReply(conversionResult, dbProperties);
	}

	/**
	 * Sends the command to the web service (ExecuteQuery2), without a dialog.
	 */
	public static JSONArray executeWebServiceCommandWithoutDialog(Context context, String commandSQL, int networkMethod,
			DatabaseCommunicationProperties dbProperties) {
		HttpResponseResult httpResponseResult = executeHttpRequest(COMMAND, commandSQL, dbProperties);
		if (httpResponseResult.getErrorOccured()) {
			return createErrorJsonArray(httpResponseResult.getErrorMessage(), JSONHTTPERRORCODE, dbProperties);
		}
		IResult conversionResult = new HttpResponseProcessor(dbProperties).processHttpResponseResultReturnResultWithoutDialog(httpResponseResult);
		return transformCommandReply(conversionResult, dbProperties);
	}

	/**
	 * The reply of ExecuteQuery2 is [{Success, Description, JsonResult}].
	 */
	private static JSONArray transformCommandReply(IResult conversionResult, DatabaseCommunicationProperties dbProperties) {
		if (conversionResult.getErrorOccured()) {
			return createErrorJsonArray(conversionResult.getErrorMessage(), JSONGENERALERRORCODE, dbProperties);
		}
		JSONArray reply = (JSONArray) conversionResult.getResult();
		try {
			JSONObject replyObject = reply.getJSONObject(0);
			JSONArray jArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put(JSONSTATUS, replyObject.getBoolean(JSONSTATUS));
			obj.put(JSONDESCRIPTION, replyObject.optString(JSONDESCRIPTION, ""));
			obj.put(JSONRESULT, replyObject.isNull(JSONRESULT) ? new JSONArray().toString() : replyObject.getString(JSONRESULT));
			jArray.put(obj);
			return jArray;
		} catch (JSONException e) {
			e.printStackTrace();
			return createErrorJsonArray(e.getMessage(), JSONGENERALERRORCODE, dbProperties);
		}
	}

	/**
	 * Inserts the row on the database of the application mode. With scope identity set, the
	 * jsonresult holds [{"tempid":id}] of the new row.
	 */
	public static JSONArray executeGeneralSingleInsertCommand(Activity activity, InsertCommand ic, ProgressDialog pd,
			DatabaseCommunicationProperties dbProperties) {
		if (getOfflineOnlineCode(dbProperties) == 2) {
			return executeGeneralSingleInsertCommandOffline(activity, ic, dbProperties);
		}
		return executeWebServiceCommand(activity, createInsertCommandForOnlineExecution(ic, ic.hasScopeIdentity()), 101, pd, dbProperties);
	}

	public static JSONArray executeGeneralSingleUpdateCommand(Activity activity, UpdateCommand uc, ProgressDialog pd,
			DatabaseCommunicationProperties dbProperties) {
		if (getOfflineOnlineCode(dbProperties) == 2) {
			return executeGeneralSingleUpdateCommandOffline(activity, uc, dbProperties);
		}
		return executeWebServiceCommand(activity, createUpdateCommandForOnlineExecution(uc), 101, pd, dbProperties);
	}

	public static JSONArray executeGeneralSingleDeleteCommand(Activity activity, DeleteCommand dc, ProgressDialog pd,
			DatabaseCommunicationProperties dbProperties) {
		if (getOfflineOnlineCode(dbProperties) == 2) {
			LocalDbManager dbManager = new LocalDbManager(activity, dbProperties);
			dbManager.openDBWritable();
			DbResult dbResult = executeDeletesInLocalDb(dbManager, new DeleteCommand[] { dc }, dbProperties);
			dbManager.closeDB();
			return transformCommandResult(dbResult, new JSONArray().toString(), dbProperties);
		}
		return executeWebServiceCommand(activity, createDeleteCommandForOnlineExecution(dc), 101, pd, dbProperties);
	}

	/**
	 * Inserts the row on the local database in use, whatever the application mode is. With scope
	 * identity set, the jsonresult holds [{"tempid":id}] of the new row.
	 */
	public static JSONArray executeGeneralSingleInsertCommandOffline(Context context, InsertCommand ic, DatabaseCommunicationProperties dbProperties) {
		LocalDbManager dbManager = new LocalDbManager(context, dbProperties);
		dbManager.openDBWritable();
		DbResult dbResult = InteractingWithLocalDbManager.executeInsertsInLocalDB(dbManager, new InsertCommand[] { ic });
		dbManager.closeDB();
		String jsonResult = new JSONArray().toString();
		if (!dbResult.getErrorOccured() && ic.hasScopeIdentity()) {
			try {
				JSONArray identity = new JSONArray();
				JSONObject tempId = new JSONObject();
				tempId.put("tempid", dbResult.getResult());
				identity.put(tempId);
				jsonResult = identity.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return createErrorJsonArray(e.getMessage(), JSONGENERALERRORCODE, dbProperties);
			}
		}
		return transformCommandResult(dbResult, jsonResult, dbProperties);
	}

	/**
	 * Updates the rows on the local database in use, whatever the application mode is.
	 */
	public static JSONArray executeGeneralSingleUpdateCommandOffline(Context context, UpdateCommand uc, DatabaseCommunicationProperties dbProperties) {
		LocalDbManager dbManager = new LocalDbManager(context, dbProperties);
		dbManager.openDBWritable();
		DbResult dbResult = executeUpdatesInLocalDb(dbManager, new UpdateCommand[] { uc }, dbProperties);
		dbManager.closeDB();
		return transformCommandResult(dbResult, new JSONArray().toString(), dbProperties);
	}

	/**
	 * Updates the rows on the local database of the identifier (a salesman id or a database file
	 * name), whatever the application mode is, and gives the outcome as a command reply.
	 */
	public static JSONArray executeAndTransformUpdateCommand(Context context, String dbIdentifier, UpdateCommand uc,
			DatabaseCommunicationProperties dbProperties) {
		LocalDbManager dbManager = new LocalDbManager(context, dbIdentifier, dbProperties);
		dbManager.openDBWritable();
		DbResult dbResult = executeUpdatesInLocalDb(dbManager, new UpdateCommand[] { uc }, dbProperties);
		dbManager.closeDB();
		return transformCommandResult(dbResult, new JSONArray().toString(), dbProperties);
	}

	private static JSONArray transformCommandResult(DbResult dbResult, String jsonResult, DatabaseCommunicationProperties dbProperties) {
		if (dbResult.getErrorOccured()) {
			return createErrorJsonArray(dbResult.getErrorMessage(), JSONLOCALDBERRORCODE, dbProperties);
		}
		return createSuccessJsonArray(JSONRESULT, jsonResult);
	}

	/**
	 * Inserts the rows through the given manager; see InteractingWithLocalDbManager. The screens read
	 * the result of a save as the JSONArray of an online reply, so a local save carries none.
	 */
	public static DbResult executeInsertsInLocalDB(LocalDbManager dbManager, InsertCommand[] ic, DatabaseCommunicationProperties dbProperties) {
		DbResult result = InteractingWithLocalDbManager.executeInsertsInLocalDB(dbManager, ic);
		result.setResult(null);
		return result;
	}

	/**
	 * Updates the rows through the given manager; see InteractingWithLocalDbManager.
	 */
	public static DbResult executeUpdatesInLocalDb(LocalDbManager dbManager, UpdateCommand[] uc, DatabaseCommunicationProperties dbProperties) {
		return InteractingWithLocalDbManager.executeUpdatesInLocalDb(dbManager, uc);
	}

	/**
	 * Deletes the rows through the given manager; see InteractingWithLocalDbManager.
	 */
	public static DbResult executeDeletesInLocalDb(LocalDbManager dbManager, DeleteCommand[] dc, DatabaseCommunicationProperties dbProperties) {
		return InteractingWithLocalDbManager.executeDeletesInLocalDb(dbManager, dc);
	}

	// endregion

	// region T-SQL of the commands for the web service

	/**
	 * The insert as T-SQL, ended with "; ". With scope identity it also selects the id of the new
	 * row as tempid.
	 */
	public static String createInsertCommandForOnlineExecution(InsertCommand ic, boolean scopeIdentity) {
		String[][] values = ic.getValues();
		boolean[] unicodeFields = ic.getUnicodeFields();
		StringBuilder columns = new StringBuilder();
		StringBuilder literals = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				columns.append(", ");
				literals.append(", ");
			}
			columns.append(values[i][0]);
			literals.append(toLiteral(values[i][1], unicodeFields[i]));
		}
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(ic.getTable()).append(" (").append(columns).append(") VALUES (").append(literals).append("); ");
		if (scopeIdentity) {
			sql.append("SELECT SCOPE_IDENTITY() AS tempid; ");
		}
		return sql.toString();
	}

	/**
	 * The update as T-SQL, ended with "; ".
	 */
	public static String createUpdateCommandForOnlineExecution(UpdateCommand uc) {
		String[][] values = uc.getValues();
		boolean[] unicodeFields = uc.getUnicodeFields();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(uc.getTable()).append(" SET ");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(values[i][0]).append(" = ").append(toLiteral(values[i][1], unicodeFields[i]));
		}
		appendWhere(sql, uc.getWhereStatement());
		return sql.append("; ").toString();
	}

	/**
	 * The delete as T-SQL, ended with "; ".
	 */
	public static String createDeleteCommandForOnlineExecution(DeleteCommand dc) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(dc.getTable());
		appendWhere(sql, dc.getWhereStatement());
		return sql.append("; ").toString();
	}

	private static void appendWhere(StringBuilder sql, String whereStatement) {
		if (whereStatement != null && whereStatement.trim().length() > 0) {
			sql.append(" WHERE ").append(whereStatement);
		}
	}

	/**
	 * A value as a T-SQL literal: NULL, or the text between quotes (N'' for a unicode field)
	 * with its quotes doubled.
	 */
	private static String toLiteral(String value, boolean unicode) {
		if (value == null) {
			return "NULL";
		}
		return (unicode ? "N'" : "'") + value.replace("'", "''") + "'";
	}

	// endregion

	/**
	 * Takes ids for new rows of the table from its ranges in srPDARange: first what is left of the
	 * prime range, then the start of the secondary range, which becomes the prime range once the
	 * old one is used up. The ranges are updated through the given manager, which must be open.
	 * 
	 * @param ids Receives the ids, separated by commas.
	 * @return The ids (long[]) as the result, or the error when the ranges do not hold enough.
	 */
	public static DbResult getIdsFromSrPDARange(String tableName, StringBuffer ids, LocalDbManager dbManager, int numOfIDs,
			DatabaseCommunicationProperties dbProperties) {
		DbResult<long[]> idResult = new DbResult<long[]>();
		DbResult<Cursor> rangeResult = dbManager.querySingleTable("srPDARange",
				new String[] { "PrimeFrom", "PrimeTo", "SecondaryFrom", "SecondaryTo", "CurrentToGive" }, "TableName = ?",
				new String[] { tableName }, null, null, null);
		if (rangeResult.getErrorOccured()) {
			return rangeResult;
		}
		Cursor c = rangeResult.getResult();
		try {
			if (!c.moveToFirst()) {
				return createErrorResult("No results available");
			}
			if (c.isNull(4)) {
				return createErrorResult("The GiveCurrent field of the " + tableName + " is empty, please synchronize");
			}
			if (c.isNull(1)) {
				return createErrorResult("The PrimeTo field of the " + tableName + " is empty, please synchronize");
			}
			long currToGive = c.getLong(4);
			long primeTo = c.getLong(1);
			long[] idResults = new long[numOfIDs];
			ContentValues values = new ContentValues();
			if ((currToGive + numOfIDs) - 1 > primeTo) {
				if (c.isNull(2) || c.isNull(3)) {
					return createErrorResult("The available ranges for the " + tableName + " are currently exhausted, please synchronize and try again");
				}
				long secFrom = c.getLong(2);
				long secTo = c.getLong(3);
				// take what is left of the prime range first
				int idx = 0;
				for (; idx <= (primeTo - currToGive); idx++) {
					idResults[idx] = idx + currToGive;
				}
				int remaining = numOfIDs - idx;
				if ((secTo - secFrom) + 1 < remaining) {
					return createErrorResult("Not enough array values from secondary range");
				}
				// the rest comes from the start of the secondary range, which becomes the prime one
				for (int i = 0; i < remaining; i++) {
					idResults[idx] = i + secFrom;
					idx++;
				}
				putRanges(values, secFrom, secTo, secFrom + remaining);
			} else {
				for (int i = 0; i < numOfIDs; i++) {
					idResults[i] = i + currToGive;
				}
				long newCurrToGive = currToGive + numOfIDs;
				if (newCurrToGive - 1 == primeTo) {
					// prime range used up, the secondary range becomes the prime one
					if (c.isNull(2)) {
						putRanges(values, 0, 0, 0);
					} else {
						putRanges(values, c.getLong(2), c.getLong(3), c.getLong(2));
					}
				} else {
					values.put("CurrentToGive", newCurrToGive);
				}
			}
			DbResult updateResult = dbManager.makeUpdate("srPDARange", values, "TableName = ?", new String[] { tableName });
			if (updateResult.getErrorOccured()) {
				return createErrorResult("Update of the ranges of " + tableName + " failed because:\n" + updateResult.getErrorMessage());
			}
			for (int i = 0; i < idResults.length; i++) {
				if (i > 0) {
					ids.append(",");
				}
				ids.append(idResults[i]);
			}
			idResult.setResult(idResults);
			return idResult;
		} finally {
			c.close();
		}
	}

	/**
	 * Sets the prime range (cleared when primeFrom is 0) and clears the secondary range.
	 */
	private static void putRanges(ContentValues values, long primeFrom, long primeTo, long newCurrToGive) {
		if (primeFrom == 0) {
			values.putNull("PrimeFrom");
			values.putNull("PrimeTo");
			values.putNull("CurrentToGive");
		} else {
			values.put("PrimeFrom", primeFrom);
			values.put("PrimeTo", primeTo);
			values.put("CurrentToGive", newCurrToGive);
		}
		values.putNull("SecondaryFrom");
		values.putNull("SecondaryTo");
	}

	private static DbResult createErrorResult(String message) {
		DbResult result = new DbResult();
		result.setErrorOccured(true);
		result.setErrorMessage(message);
		return result;
	}

	/**
	 * Posts the sql to the web method with the credentials of the properties. A status other than
	 * 200 is an error.
	 */
	private static HttpResponseResult executeHttpRequest(String methodName, String commandSQL, DatabaseCommunicationProperties dbProperties) {
		if (dbProperties.getWriteDBCommunicationFile()) {
			CommunicationWithWSReporter.writeToFile(commandSQL);
		}
		RestClient client = new RestClient(dbProperties.getSyncURL() + methodName, DatabaseFunctions.isNew());
		client.AddParam(SQL_PARAM, commandSQL);
		client.AddParam(COMPANYID_PARAM, String.valueOf(dbProperties.getSyncCompanyID()));
		client.AddParam(USERNAME_PARAM, dbProperties.getSyncUsername());
		client.AddParam(PASSWORD_PARAM, dbProperties.getSyncPassword());
		client.AddParam(APPLICATIONVERSION_PARAM, dbProperties.getApplicationVersion());
		HttpResponseResult result = client.Execute(RequestMethod.POST);
		if (!result.getErrorOccured() && result.getHttpStatusCode() != 200) {
			result.setErrorOccured(true);
		}
		return result;
	}

	private static JSONArray createSuccessJsonArray(String resultKey, Object resultValue) {
		JSONArray jArray = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSONSTATUS, true);
			obj.put(JSONDESCRIPTION, "");
			obj.put(resultKey, resultValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jArray.put(obj);
		return jArray;
	}

	/**
	 * [{success:false, description}]: the message of the properties for the kind of error, the
	 * detail, and " Error Code: n" (0 http, 1 local database, 2 other).
	 */
	private static JSONArray createErrorJsonArray(String detail, int errorCode, DatabaseCommunicationProperties dbProperties) {
		String message;
		if (errorCode == JSONHTTPERRORCODE) {
			message = dbProperties.getErrorMessageFromOnlineDatabase();
		} else if (errorCode == JSONLOCALDBERRORCODE) {
			message = dbProperties.getErrorMessageFromLocalDatabase();
		} else {
			message = dbProperties.getGeneralErrorMessageInInteractingWithDatabase();
		}
		if (detail != null && detail.length() > 0) {
			message = message + ": " + detail;
		}
		JSONArray jArray = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put(JSONSTATUS, false);
			obj.put(JSONDESCRIPTION, message + " Error Code: " + errorCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jArray.put(obj);
		return jArray;
	}
}
