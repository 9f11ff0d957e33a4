package gr.mivilin.databasecommunication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import gr.mivilin.extras.Utils;

/**
 * Handle on the local SQLite database of a salesman. The database file lies in the folder of the
 * properties and is named after an identifier (the slm id, or the file name already in use). All
 * managers share one DbHelper, so they share one connection; every call asks the helper for the
 * database, which opens it again if someone closed it meanwhile.
 */
public class LocalDbManager {

	/**
	 * Version given to SQLiteOpenHelper. The schema itself comes from the replication, so it never
	 * changes.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Ending of the database files.
	 */
	private static final String DB_FILE_EXTENSION = ".sqlite";

	private Context mContext;

	private DatabaseCommunicationProperties mDbProperties;

	private DbHelper mDbHelper;

	private String mDatabaseName;

	/**
	 * True when closeDB really closes the shared connection. Otherwise the connection stays open
	 * for the other managers and the loaders that read through it.
	 */
	private boolean mAutoClose;

	/**
	 * True after openDBReadable, false after openDBWritable.
	 */
	private boolean mReadOnly = false;

	/**
	 * Opens the database in use: the file name stored in the properties, or else the one of the
	 * salesman of the properties.
	 */
	public LocalDbManager(Context context, DatabaseCommunicationProperties dbProperties) {
		this(context, (dbProperties.getDatabaseName() == null || dbProperties.getDatabaseName().length() == 0)
				? dbProperties.getSLMID() : dbProperties.getDatabaseName(), false, dbProperties);
	}

	public LocalDbManager(Context context, String dbIdentifier, DatabaseCommunicationProperties dbProperties) {
		this(context, dbIdentifier, false, dbProperties);
	}

	public LocalDbManager(Context context, String dbIdentifier, boolean autoClose, DatabaseCommunicationProperties dbProperties) {
		mContext = context;
		mDbProperties = dbProperties;
		mAutoClose = autoClose;
		mDatabaseName = createDatabaseName(dbIdentifier);
		// The name in use is kept, so that the managers built without an identifier, and the sync,
		// find the same file.
		if (!mDatabaseName.equals(dbProperties.getDatabaseName())) {
			dbProperties.setDatabaseName(mDatabaseName);
		}
		String fullPath = getFullPath();
		Context dbContext = dbProperties.getDBContext() != null ? dbProperties.getDBContext() : context;
		mDbHelper = DbHelper.getInstance(dbContext, fullPath, null, DB_VERSION);
		if (mDbHelper != null && !fullPath.equals(mDbHelper.getDatabaseName())) {
			// Another salesman's database was open: it is closed before this one is opened.
			DbHelper.clearInstance();
			mDbHelper = DbHelper.getInstance(dbContext, fullPath, null, DB_VERSION, true);
		}
	}

	/**
	 * The file name is the flavored folder name, the identifier and ".sqlite". An identifier
	 * that already is such a file name is kept as it is.
	 */
	private String createDatabaseName(String dbIdentifier) {
		if (dbIdentifier.endsWith(DB_FILE_EXTENSION)) {
			return dbIdentifier;
		}
		return Utils.getFlavoredFolder() + dbIdentifier + DB_FILE_EXTENSION;
	}

	private String getFullPath() {
		String path = mDbProperties.getDatabasePath();
		return (path == null ? "" : path) + mDatabaseName;
	}

	/**
	 * @return The file name of the database, without its folder.
	 */
	public String getDatabaseName() {
		return mDatabaseName;
	}

	public DbHelper getDbHelper() {
		return mDbHelper;
	}

	public void openDBWritable() {
		mReadOnly = false;
		mDbHelper.getDatabase(true);
	}

	public void openDBReadable() {
		mReadOnly = true;
		mDbHelper.getDatabase(false);
	}

	/**
	 * Ends the use of the database by this manager. The shared connection is closed only by a
	 * manager made with autoClose; it is opened again by the next call of any manager.
	 */
	public void closeDB() {
		if (mAutoClose) {
			mDbHelper.close();
		}
	}

	/**
	 * @return The open database of this manager.
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		return mDbHelper.getDatabase(!mReadOnly);
	}

	/**
	 * Begins an exclusive transaction.
	 */
	public void beginTransaction() {
		getSQLiteDatabase().beginTransaction();
	}

	/**
	 * Begins a transaction of the given kind: 1 immediate (others may still read), any other value
	 * exclusive.
	 */
	public void beginTransaction(int transactionType) {
		if (transactionType == 1) {
			getSQLiteDatabase().beginTransactionNonExclusive();
		} else {
			getSQLiteDatabase().beginTransaction();
		}
	}

	/**
	 * Marks the transaction successful, so that endTransaction commits it.
	 */
	public void commitTransaction() {
		getSQLiteDatabase().setTransactionSuccessful();
	}

	/**
	 * Commits the transaction if commitTransaction was called, otherwise rolls it back.
	 */
	public void endTransaction() {
		getSQLiteDatabase().endTransaction();
	}

	public SQLiteStatement compileStatement(String sql) {
		return getSQLiteDatabase().compileStatement(sql);
	}

	/**
	 * Runs a command. With code 0 the sql is one statement and the result holds the number of rows
	 * it changed; with any other code the sql is a script whose statements run one after the other
	 * (schema changes, table creations).
	 */
	public DbResult executeCommand(String sql, int commandCode) {
		DbResult<Object> result = new DbResult<Object>();
		try {
			SQLiteDatabase db = getSQLiteDatabase();
			if (commandCode == 0) {
				SQLiteStatement statement = db.compileStatement(sql);
				try {
					result.setResult(statement.executeUpdateDelete());
				} finally {
					statement.close();
				}
			} else {
				for (String statement : SqlUtilities.splitStatements(sql)) {
					db.execSQL(statement);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Runs a query. The rows are read once before returning, so an error of the statement shows
	 * here and a statement that changes rows has run. The caller closes the cursor.
	 */
	public DbResult<Cursor> executeQueryInLocalDB(String sql) {
		DbResult<Cursor> result = new DbResult<Cursor>();
		Cursor cursor = null;
		try {
			cursor = getSQLiteDatabase().rawQuery(sql, null);
			cursor.getCount();
			result.setResult(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	public DbResult<Cursor> querySingleTable(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		DbResult<Cursor> result = new DbResult<Cursor>();
		Cursor cursor = null;
		try {
			cursor = getSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			cursor.getCount();
			result.setResult(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * @return The row id of the new row as the result.
	 */
	public DbResult makeInsert(String table, ContentValues values) {
		DbResult<Long> result = new DbResult<Long>();
		try {
			result.setResult(getSQLiteDatabase().insertOrThrow(table, null, values));
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Inserts the row, or replaces the row that has the same key.
	 * 
	 * @return The row id of the row as the result.
	 */
	public DbResult makeReplace(String table, ContentValues values) {
		DbResult<Long> result = new DbResult<Long>();
		try {
			result.setResult(getSQLiteDatabase().replaceOrThrow(table, null, values));
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * @return The number of changed rows as the result.
	 */
	public DbResult makeUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
		DbResult<Integer> result = new DbResult<Integer>();
		try {
			result.setResult(getSQLiteDatabase().update(table, values, whereClause, whereArgs));
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Updates every row of the table (e.g. the single row of srDBVersions).
	 */
	public DbResult makeUpdateWholeTable(String table, ContentValues values) {
		return makeUpdate(table, values, null, null);
	}

	/**
	 * @return The number of deleted rows as the result.
	 */
	public DbResult makeDelete(String table, String whereClause, String[] whereArgs) {
		DbResult<Integer> result = new DbResult<Integer>();
		try {
			result.setResult(getSQLiteDatabase().delete(table, whereClause, whereArgs));
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * @return The number of tables with that name as the result: 1 when it exists, 0 when not.
	 */
	public DbResult tableExists(String table) {
		DbResult<Integer> result = new DbResult<Integer>();
		Cursor cursor = null;
		try {
			cursor = getSQLiteDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
					new String[] { table });
			cursor.moveToFirst();
			result.setResult(cursor.getInt(0));
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Adds to the local database the columns that only the application uses and older databases
	 * lack: the file path of the media of tblDocImages, and the last batch of them sent.
	 */
	public void updateDB() {
		DbResult tableExistsResult = tableExists("tblDocImages");
		if (tableExistsResult.getErrorOccured() || ((Integer) tableExistsResult.getResult()) == 0) {
			return;
		}
		SQLiteDatabase db = getSQLiteDatabase();
		if (!SqlUtilities.columnExists(db, "tblDocImages", "DocImageFilePath")) {
			db.execSQL("ALTER TABLE tblDocImages ADD COLUMN DocImageFilePath TEXT");
		}
		if (!SqlUtilities.columnExists(db, "tblDocImages", "LastSentBatch")) {
			db.execSQL("ALTER TABLE tblDocImages ADD COLUMN LastSentBatch INTEGER");
		}
	}

	/**
	 * @return A cursor on the file of the media, already on its row (column 0 holds the bytes),
	 *         or null when the media is not in the database.
	 */
	public Cursor getMediaFromTblMediaFiles(int mediaId) {
		Cursor cursor = getSQLiteDatabase().rawQuery("SELECT MediaFile FROM tblMediaFiles WHERE MediaID = ?",
				new String[] { String.valueOf(mediaId) });
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}

	/**
	 * @return The rules of the survey question as a cursor, which the caller closes.
	 */
	public DbResult<Cursor> getQuestionsRules(int questionId) {
		return querySingleTable("tblSurveyRules", null, "SurveyQuestion_ID = ?", new String[] { String.valueOf(questionId) }, null, null, null);
	}

	/**
	 * @return The conditions of the survey rule as a cursor, which the caller closes.
	 */
	public DbResult<Cursor> getRulesConditions(int surveyRuleId) {
		return querySingleTable("tblSurveyConditions", null, "SurveyRule_ID = ?", new String[] { String.valueOf(surveyRuleId) }, null, null, null);
	}
}
