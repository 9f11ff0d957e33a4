package gr.mivilin.merchandize;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.ReplicationJSONArrayParser;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UnknownFormatConversionException;

import org.json.JSONException;

/**
 * Builds and sends replication data for local tables, applies server schema changes and refreshes
 * identity ranges. Progress text is posted through runOnUiThread, so these steps can run off the
 * UI thread.
 */
public class SynchronizationActivity extends ThemeActivity {
	private final Configuration mConfiguration;

	private enum NewRangeType {
		Prime, Secondary,
	}

	/**
	 * The cursor must already be on its first row, because that row is read before moveToNext.
	 * Column 1 holds the column name and column 5 the primary-key flag. ReplId is left out
	 * wherever it appears and then added once as the last field, so the list always ends with
	 * ReplID. If several rows are flagged as key, the last one wins; if none are, the key name is
	 * null.
	 */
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

		String columnName2 = "ReplID";
		fieldStringBuilder.append(columnName2);

		String fieldString = fieldStringBuilder.toString();

		return new String[] { fieldString, primaryKeyColumnName };
	}

	private String[] constructColumnValuesAsStringArray(String fieldString) {
		return fieldString.split(",");
	}

	/**
	 * The cursor must already be on its first row. The result has one slot per cursor row.
	 * Non-ReplId types fill the slots from index 0 in order, and the last slot is forced to
	 * INTEGER to match the ReplID field appended last. For rows Id INT, ReplID INTEGER, Name
	 * VARCHAR this gives [INT, VARCHAR, INTEGER]. This lines up only when exactly one ReplId row
	 * exists.
	 */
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
	 * fieldType is indexed by cursor column position, so its order must match the cursor's
	 * columns. The last two cursor columns are never sent; the replID argument is appended in
	 * their place. Each row becomes one comma-joined string in the returned array.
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
					// Text-like values are sent as N'...' literals. Single quotes are doubled, and
					// commas become ^ because a comma separates the values. For example, O'Hara,
					// Ltd becomes N'O''Hara^ Ltd'. Null is sent as the bare word null, and other
					// types are sent unquoted.
					if (fieldType[i].contains("VARCHAR") || fieldType[i].contains("TEXT") || fieldType[i].contains("DATE") || fieldType[i].contains("UNIQUEIDENTIFIER")) {
						if (fieldType[i].contains("DATE")) {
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
	 * Leaves out binary columns and, for tblDocImages, the three local-only columns. This must
	 * skip exactly what makeDataStringToSend skips, or names and values will not line up. With no
	 * columns left, the result is an empty string.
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
	 * At least one BLOB or BINARY column must exist. With none, the builder is empty and
	 * substring(0, -2) throws.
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

	private String makeDataStringToSend(String[] fieldType, String[] fieldName, Cursor cursor, int replID, String tableName) throws ParseException {
		StringBuilder dataToSendStringBuilder = new StringBuilder();
		String[] dataString;

		// Uses the same skips as makeColumnsStringToSend so each value falls under its column
		// name.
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
	 * Returns Base64 of the file, or a one-character code: "0" when the file is missing, "2" when
	 * out of memory, "1" for any other failure. A non-empty file always encodes to at least four
	 * characters, so callers can test for these codes.
	 */
	private String getBinaryDataFromPath(String path) {
		try {
			File file = new File(path);
			// The file may have been deleted
			if ((!file.exists()) || (!file.isFile())) {
				return "0";
			}
			FileInputStream fileInput = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			fileInput.read(buffer, 0, (int) file.length());
			fileInput.close();
			// Base64.DEFAULT inserts line breaks into long output.
			final String result = Base64.encodeToString(buffer, Base64.DEFAULT);
			return result;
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
	 * a String with the platform default charset. With no binary column, the trailing-comma
	 * substring throws.
	 */
	private String makeBinaryDataStringToSendForMultipleWebServiceCalls(String[] fieldName, String[] fieldType, Cursor cursor, String tableName) {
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
		// Drops the last comma; this needs at least one appended value.
		binaryData = binaryData.substring(0, binaryData.length() - 1);

		return binaryData;
	}

	/**
	 * docImageFilePath must not be null, since equalsIgnoreCase is called on it.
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
							// The error code is returned on its own instead of a joined list, so
							// the caller can tell a failed file read from real data.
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
	 * Stamps ReplID only on rows that have none and whose rowid is at most lastRowInserted. Rows
	 * added after that point keep a null ReplID and are picked up by a later run.
	 */
	private DbResult updateReplIDInTable(String tableName, LocalDbManager stLocalDbManager, long lastRowInserted, SynchronizationObject stSynchronizationObject) {
		DbResult dbResult = null;
		ContentValues values = new ContentValues();
		values.put("ReplID", Integer.valueOf(stSynchronizationObject.getReplid()));

		dbResult = stLocalDbManager.makeUpdate(tableName, values, "ReplID is null AND rowid<=" + lastRowInserted, null);

		return dbResult;
	}

	private IResult sendData(SynchronizationObject stSynchronizationObject, JSONArray ReplicJSONArray) {
		// Sending data
		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendingData)));

		// On error, callEndReplication has already run before returning, so callers must not end
		// replication again. The same applies to the other send and get methods here.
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
	 * Each change runs in its own transaction together with the srDBVersions update, so the stored
	 * version moves only when its script succeeds. Processing stops at the first failure, and
	 * later changes stay unapplied. An empty array returns a result with no error.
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
				// The version is taken from the change's UV field.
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
	 * A missing field and the literal string "null" are both treated as empty. The whole loop must
	 * finish before updateRangeForAllTables runs once for all tables; any earlier error returns
	 * without it.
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
					if (!parentFilterTable.equalsIgnoreCase("")) {
						// Builds a condition that selects rows whose filter value is not reached
						// through the parent join, e.g. CustId Not In (Select tblOrders.CustId
						// From tblOrders Inner Join tblCust On ...). $SLMID$ is replaced with
						// activeSLMId.
						condition = filterColumn + " Not In (Select " + tableName + "." + filterColumn + " From " + tableName + " Inner Join " + parentFilterTable + " On " + parentTableJoinCondition
								+ ")";

						condition = condition.replace("$SLMID$", activeSLMId);
					}

					if (!articleFilter.equals("")) {
						if (!parentFilterTable.equalsIgnoreCase("")) {
							// Rows are removed if they fail either the parent join or the article
							// filter.
							condition = condition + " Or ";
						}
						// AND binds tighter than Or in SQL, so the ReplID clause added below
						// limits only the article-filter part.
						condition = condition + "(NOT (" + articleFilter.replace("$SLMID$", activeSLMId) + "))";
						if (articleType.equalsIgnoreCase("UPLOAD")) {
							// Only delete rows that already have a ReplID
							condition = condition + " AND (ReplID is not null)";
						}
					}
					if (!condition.equalsIgnoreCase("")) {
						DbResult deleteCommandResult = stLocalDbManager.makeDelete(tableName, condition, null);
						// A failed delete is logged to file and shown as a toast, but processing
						// continues.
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
					// Quotes in the table name are doubled so it stays a valid string literal.
					DbResult getCountResult = getRecordsCount(stLocalDbManager, "srPDARange", "TableName = '" + tableName.replace("'", "''") + "'");

					if (getCountResult.getErrorOccured()) {
						tResult.setErrorOccured(true);
						tResult.setErrorMessage(getCountResult.getErrorMessage());

						return tResult;
					} else {
						// Ensures srPDARange has exactly one row per upload table before any range
						// is read.
						if (Long.parseLong(getCountResult.getResult().toString()) == 0) {
							// If the table does not exist then insert it
							ContentValues values = new ContentValues();
							values.put("TableName", tableName);

							if (pKColumnName.equals("")) {
								// An empty key column is stored as SQL NULL instead of an empty
								// string.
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

					// A new prime range is fetched only for tables that use identity ranges and do
					// not have a prime range yet.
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

		IResult tempResult = updateRangeForAllTables(stLocalDbManager, stSynchronizationObject);
		if (tempResult.getErrorOccured()) {
			tResult.setErrorOccured(true);
			tResult.setErrorMessage(tempResult.getErrorMessage());
		}

		return tResult;
	}
}
