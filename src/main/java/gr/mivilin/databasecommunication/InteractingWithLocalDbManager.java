package gr.mivilin.databasecommunication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Runs queries and commands on the local database only, whatever the application mode is.
 */
public class InteractingWithLocalDbManager {

	/**
	 * Runs the query on the local database in use. The caller closes the cursor of the result.
	 */
	public static DbResult<Cursor> executeRawQuery(Context context, String sql, DatabaseCommunicationProperties dbProperties) {
		LocalDbManager dbManager = new LocalDbManager(context, dbProperties);
		dbManager.openDBReadable();
		return dbManager.executeQueryInLocalDB(sql);
	}

	/**
	 * Inserts the rows of the commands, in their order, through the given manager; the caller
	 * opens it and handles the transaction. It stops at the first failure.
	 * 
	 * @return The row id of the last inserted row as the result, or the error.
	 */
	public static DbResult executeInsertsInLocalDB(LocalDbManager dbManager, InsertCommand[] commands) {
		DbResult result = new DbResult();
		for (InsertCommand command : commands) {
			result = dbManager.makeInsert(command.getTable(), toContentValues(command.getValues()));
			if (result.getErrorOccured()) {
				return result;
			}
		}
		return result;
	}

	/**
	 * Runs the updates, in their order, through the given manager; the caller opens it and
	 * handles the transaction. It stops at the first failure.
	 * 
	 * @return The number of rows changed by the last update as the result, or the error.
	 */
	public static DbResult executeUpdatesInLocalDb(LocalDbManager dbManager, UpdateCommand[] commands) {
		DbResult result = new DbResult();
		for (UpdateCommand command : commands) {
			result = dbManager.makeUpdate(command.getTable(), toContentValues(command.getValues()), command.getWhereStatement(), null);
			if (result.getErrorOccured()) {
				return result;
			}
		}
		return result;
	}

	/**
	 * Runs the deletes, in their order, through the given manager; the caller opens it and
	 * handles the transaction. It stops at the first failure.
	 * 
	 * @return The number of rows deleted by the last delete as the result, or the error.
	 */
	public static DbResult executeDeletesInLocalDb(LocalDbManager dbManager, DeleteCommand[] commands) {
		DbResult result = new DbResult();
		for (DeleteCommand command : commands) {
			result = dbManager.makeDelete(command.getTable(), command.getWhereStatement(), null);
			if (result.getErrorOccured()) {
				return result;
			}
		}
		return result;
	}

	/**
	 * The values of a command (rows of column name and value) as content values; the values are
	 * bound, not written in the sql. A null value stores NULL.
	 */
	static ContentValues toContentValues(String[][] values) {
		ContentValues contentValues = new ContentValues();
		for (String[] value : values) {
			if (value[1] == null) {
				contentValues.putNull(value[0]);
			} else {
				contentValues.put(value[0], value[1]);
			}
		}
		return contentValues;
	}
}
