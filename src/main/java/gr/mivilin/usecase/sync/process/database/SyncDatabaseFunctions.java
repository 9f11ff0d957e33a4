/*
 * Provides the local-database side of the sync process. It reads unsent rows and stamps them after
 * upload, stores downloaded data and schema scripts, keeps the version counters in srDBVersions,
 * manages the per-table id ranges in srPDARange, and tracks which tblMedia files still need
 * fetching. Every method goes through the one LocalDbManager opened writable in the constructor,
 * and each failed DbResult becomes an Exception carrying its message. Upload is a two-step cycle:
 * getRowsToSend returns rows whose ReplID is null, in rowid order, and updateReplId or
 * updateReplIds then stamps them so later calls skip them. changeDataValues and applySchemaChanges
 * do their work inside one transaction, so the version fields are written in the same transaction
 * as the data.
 */
package gr.mivilin.usecase.sync.process.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.usecase.sync.process.database.models.TblMediaRow;
import gr.mivilin.usecase.sync.process.net.results.GetSchemaChangesResult;
import gr.mivilin.usecase.sync.process.net.results.GetTablesResultData;

import java.util.ArrayList;

public class SyncDatabaseFunctions implements ISyncDatabaseFunctions {
	/**
	 * Opened writable once in the constructor and shared by every method for the life of this
	 * instance.
	 */
	private LocalDbManager mDbManager;
	/**
	 * Fixed at construction; deleteData(GetTablesResultData) copies it into the delete filter in
	 * place of each $SLMID$ marker.
	 */
	private final String mSlmId;

	/**
	 * 
	 * @param slmId value substituted for the $SLMID$ marker in delete filters
	 */
	public SyncDatabaseFunctions(String slmId) {
		mSlmId = slmId;
		mDbManager = new LocalDbManager(MerchandiseApp.getAppContext());
		// Opening here means no method needs its own open call before it runs.
		mDbManager.openDBWritable();
	}

	@Override
	public void updateInitCompletedField(int initCompleted) throws Exception {
		// Update field
		ContentValues dbVersionValue = new ContentValues();
		dbVersionValue.put("InitCompleted", initCompleted);
		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		// Writes the value into every row of srDBVersions, because the update has no row filter.
		DbResult dbResult = mDbManager.makeUpdateWholeTable("srDBVersions", dbVersionValue);
		if (dbResult.getErrorOccured())
			throw new Exception(dbResult.getErrorMessage());
	}

	@Override
	public Cursor getRowsToSend(String columnNames, String tableName) throws Exception {
		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		// rowid is appended to the selected columns so the caller can pass the last rowid it sent
		// to updateReplId or updateReplIds.
		DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("Select " + columnNames + ",rowid from " + tableName + " where (ReplID is null) order by rowid ");

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}
		return dbResult.getResult();
	}

	@Override
	public Cursor getRowsToSend(String columnNames, String tableName, int limit) throws Exception {
		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		// Same query as the two-argument overload but capped at limit rows; because of the rowid
		// ordering, the batch is always the oldest unsent rows.
		DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("Select " + columnNames + ",rowid from " + tableName + " where (ReplID is null) order by rowid limit " + limit);

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}
		return dbResult.getResult();
	}

	@Override
	public void updateReplIds(short replId, long rowId, String tableName) throws Exception {
		ContentValues values = new ContentValues();
		values.put("ReplID", replId);

		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		// Stamps every unsent row up to and including rowId in one statement. For example, if a
		// batch holds rows with rowid 3, 5 and 9, passing 9 marks all three, and unsent rows with
		// a higher rowid stay null.
		DbResult mDbManagerResult = mDbManager.makeUpdate(tableName, values, "ReplID is null AND rowid <= " + rowId, null);

		if (mDbManagerResult.getErrorOccured()) {
			throw new Exception(mDbManagerResult.getErrorMessage());
		}
	}

	@Override
	public void updateReplId(short replId, long rowId, String tableName) throws Exception {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ReplID", replId);
		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		// Stamps only the single row with this rowid, and only if it has not already been stamped.
		DbResult mDbManagerResult = mDbManager.makeUpdate(tableName, contentValues, "ReplID is null AND rowid=" + rowId, null);

		if (mDbManagerResult.getErrorOccured())
			throw new Exception(mDbManagerResult.getErrorMessage());
	}

	@Override
	public void updateDbVersion(long dbVersion) throws Exception {
		// Update field
		ContentValues contentValues = new ContentValues();
		contentValues.put("DBVersion", dbVersion);

		DbResult dbResult = mDbManager.makeUpdateWholeTable("srDBVersions", contentValues);
		if (dbResult.getErrorOccured())
			throw new Exception(dbResult.getErrorMessage());
	}

	@Override
	public void updateUploadDbVersion(long uploadDbVersion) throws Exception {
		// Update field
		ContentValues contentValues = new ContentValues();
		contentValues.put("UploadDBVersion", uploadDbVersion);

		DbResult dbResult = mDbManager.makeUpdateWholeTable("srDBVersions", contentValues);
		if (dbResult.getErrorOccured())
			throw new Exception(dbResult.getErrorMessage());
	}

	@Override
	public void updateBlobDbVersion(long blobDbVersion) throws Exception {
		// Update field
		ContentValues contentValues = new ContentValues();
		contentValues.put("BlobDBVersion", blobDbVersion);

		DbResult dbResult = mDbManager.makeUpdateWholeTable("srDBVersions", contentValues);
		if (dbResult.getErrorOccured())
			throw new Exception(dbResult.getErrorMessage());
	}

	@Override
	public boolean hasRecordInSrPdaRange(String tableName) throws Exception {
		if (TextUtils.isEmpty(tableName)) {
			throw new Exception("No table was defined");
		}

		// Count(*) always yields exactly one row, so the moveToFirst below always lands on a
		// value.
		DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("Select Count(*) from srPDARange where TableName = '"
				+ tableName + "'");

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}

		Cursor cursor = dbResult.getResult();
		cursor.moveToFirst();

		// A count of 0 means no srPDARange entry exists yet for this table; any other count
		// returns true.
		if (cursor.getInt(0) == 0) {
			cursor.close();
			return false;
		}

		cursor.close();
		return true;
	}

	@Override
	public void addRecordInSrPdaRange(String tableName, String identityColumn) throws Exception {
		if (TextUtils.isEmpty(tableName)) {
			throw new Exception("No table was defined");
		}

		if (TextUtils.isEmpty(identityColumn)) {
			// An empty identity column is stored as NULL, so the IS NOT NULL filters in
			// getTablesWithNoSecondaryRange and isPrimeRangeNull leave this table out.
			identityColumn = null;
		}

		ContentValues contentValues = new ContentValues();

		contentValues.put("TableName", tableName);
		contentValues.put("IdentityColumn", identityColumn);
		DbResult dbResult = mDbManager.makeInsert("srPDARange", contentValues);

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}
	}

	@Override
	public boolean tableExists(String tableName) throws Exception {
		DbResult tableExistsResult = mDbManager.tableExists(tableName);

		if (tableExistsResult.getErrorOccured()) {
			throw new Exception(tableExistsResult.getErrorMessage());
		}

		else {
			// The manager's result is read as an integer, where any non-zero value means the table
			// exists.
			return Integer.parseInt(tableExistsResult.getResult().toString()) != 0;
		}
	}

	@Override
	public void updatePrimeRange(String tableName, long primeFrom, long primeTo) throws Exception {
		ContentValues contentValues = new ContentValues();

		contentValues.put("PrimeFrom", primeFrom);
		contentValues.put("PrimeTo", primeTo);
		// CurrentToGive is reset to the start of the new prime range. For example, a range of 1000
		// to 1999 sets CurrentToGive to 1000.
		contentValues.put("CurrentToGive", primeFrom);
		DbResult dbResult = mDbManager.makeUpdate("srPDARange", contentValues,
				"TableName = '" + tableName + "'", null);

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}
	}

	@Override
	public void updateSecondaryRange(String tableName, long secondaryForm, long secondaryTo) throws Exception {
		ContentValues contentValues = new ContentValues();

		contentValues.put("SecondaryFrom", secondaryForm);
		contentValues.put("SecondaryTo", secondaryTo);

		DbResult dbResult = mDbManager.makeUpdate("srPDARange", contentValues,
				"TableName = '" + tableName + "'", null);

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}
	}

	@Override
	public Cursor getTablesWithNoSecondaryRange() throws Exception {
		DbResult<Cursor> dbResult = mDbManager
				.executeQueryInLocalDB("Select TableName, SecondaryFrom From srPDARange Where IdentityColumn Is Not Null and SecondaryFrom is Null");

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}

		return dbResult.getResult();
	}

	@Override
	public void deleteData(GetTablesResultData table) throws Exception {
		StringBuilder whereClause = new StringBuilder();
		String parentFilterTable = table.getParentFilterTable();
		String parentTableJoinCondition = table.getParentTableJoinCondition();
		String tableName = table.getTableName();
		String filterColumn = table.getFilterColumn();
		String articleFilter = table.getArticleFilter();
		String tableType = table.getArticleType();

		// First condition: delete rows whose filter column has no match in the join with the
		// parent filter table.
		if (!TextUtils.isEmpty(parentFilterTable)) {
			whereClause.append(filterColumn).append(" Not In (Select ").append(tableName).append(".").append(filterColumn).append(" From ").append(tableName)
					.append(" Inner Join ").append(parentFilterTable).append(" On ").append(parentTableJoinCondition).append(")");
		}

		if (!TextUtils.isEmpty(articleFilter)) {
			if (!TextUtils.isEmpty(parentFilterTable)) {
				whereClause.append(" Or ");
			}
			// Second condition: delete rows that fail the article filter. When an article filter
			// is set, the article type must not be null, because equalsIgnoreCase is called on it.
			whereClause.append("(NOT (").append(articleFilter).append("))");

			if (tableType.equalsIgnoreCase("UPLOAD")) {
				// SQL gives AND higher precedence than Or, so for UPLOAD tables the clause reads
				// "parent condition Or (fails filter AND already sent)". Only rows that already
				// carry a ReplID are removed by the article filter, and rows still waiting to be
				// sent are kept.
				whereClause.append(" AND (ReplID is not null)");
			}
		}

		// Substitute every $SLMID$ marker with the actual id
		int slmPos = whereClause.indexOf("$SLMID$");
		while (slmPos != -1) {
			whereClause.replace(slmPos, slmPos + "$SLMID$".length(), mSlmId);
			// The search resumes after the inserted id, so an id that itself contains the marker
			// is not substituted again. For example, "SlmID = $SLMID$" with id 42 becomes "SlmID =
			// 42".
			slmPos = whereClause.indexOf("$SLMID$", slmPos + mSlmId.length());
		}

		// If neither a parent filter table nor an article filter is set, the clause is empty and
		// nothing is deleted.
		if (whereClause.length() > 0) {
			DbResult dbResult = mDbManager.makeDelete(tableName, whereClause.toString(), null);
			if (dbResult.getErrorOccured())
				throw new Exception(dbResult.getErrorMessage());
		}
	}

	@Override
	public void applySchemaChanges(ArrayList<GetSchemaChangesResult> schemaChanges) throws Exception {
		DbResult dbResult = null;

		try {
			mDbManager.beginTransaction();

			for (GetSchemaChangesResult schemaChange : schemaChanges) {
				String sql = schemaChange.getScScriptSQLite();
				dbResult = mDbManager.executeCommand(sql, 2);

				if (dbResult.getErrorOccured()) {
					throw new Exception(dbResult.getErrorMessage());
				}
				// The schema version advances after each script succeeds, inside the same
				// transaction, so a script that fails is never recorded as applied.
				updateSchemaVersion(schemaChange.getUv());
			}
			mDbManager.commitTransaction();
		}

		finally {
			// Runs whether or not commitTransaction was reached, so an exception from any script
			// still ends the transaction.
			mDbManager.endTransaction();
		}
	}

	@Override
	public void updateSchemaVersion(long schemaVersion) throws Exception {
		// Update field
		ContentValues contentValues = new ContentValues();
		contentValues.put("SchemaVersion", schemaVersion);

		DbResult dbResult = mDbManager.makeUpdateWholeTable("srDBVersions", contentValues);
		if (dbResult.getErrorOccured())
			throw new Exception(dbResult.getErrorMessage());
	}

	@Override
	public void changeDataValues(DownloadedDataBatch dataBatch) throws Exception {
		try {
			mDbManager.beginTransaction();

			for (DownloadedDataForTable tableData : dataBatch.getDataPerTable()) {
				String tableName = tableData.getTableName();

				ArrayList<ContentValues> saveList = tableData.getSaves();
				ArrayList<String> deleteList = tableData.getDeletes();

				// Saves for a table run before its deletes, so a key that appears in both lists
				// ends up deleted.
				saveData(tableName, saveList);
				deleteData(tableName, deleteList);
			}

			long dbVersion = dataBatch.getDbVersion();
			// A version of 0 or less means the batch carries no new value of that kind, and the
			// stored field is left unchanged.
			if(dbVersion > 0) {
				updateDbVersion(dbVersion);
			}

			long uploadDbVersion = dataBatch.getUploadDbVersion();
			if(uploadDbVersion > 0) {
				updateUploadDbVersion(uploadDbVersion);
			}

			long blobDbVersion  = dataBatch.getBlobDbVersion();
			if(blobDbVersion > 0) {
				updateBlobDbVersion(blobDbVersion);
			}

			mDbManager.commitTransaction();
		}

		finally {
			mDbManager.endTransaction();
		}
	}

	private void saveData(String tableName, ArrayList<ContentValues> saveList) throws Exception {
		DbResult dbResult;

		for (ContentValues save : saveList) {
			// Each ContentValues is tried as a replace first; only if that reports an error is a
			// plain insert tried, and a failed insert aborts the whole batch.
			dbResult = mDbManager.makeReplace(tableName, save);

			if (dbResult.getErrorOccured()) // replace failed, fall back to insert
			{
				dbResult = mDbManager.makeInsert(tableName, save);
				if (dbResult.getErrorOccured())
					throw new Exception(dbResult.getErrorMessage());
			}
		}
	}

	private void deleteData(String tableName, ArrayList<String> deleteList) throws Exception {
		DbResult dbResult;

		for (String delete : deleteList) {
			// Each entry in the list is used directly as the WHERE clause of its own delete on the
			// table.
			dbResult = mDbManager.makeDelete(tableName, delete, null);

			if (dbResult.getErrorOccured()) {
				throw new Exception(dbResult.getErrorMessage());
			}
		}
	}

	@Override
	public long getDbVersion() throws Exception {
		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		DbResult<Cursor> dbVersionResult = mDbManager.executeQueryInLocalDB("Select DBVersion from srDBVersions");
		if (dbVersionResult.getErrorOccured()) {
			throw new Exception(dbVersionResult.getErrorMessage());
		}

		long dbVersion = 0;
		Cursor cursor = dbVersionResult.getResult();
		// An empty srDBVersions returns 0 instead of failing; otherwise only the first row is
		// read.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			dbVersion = cursor.getLong(0);
		}

		cursor.close();
		return dbVersion;
	}

	@Override
	public long getUploadDbVersion() throws Exception {
		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		DbResult<Cursor> dbVersionResult = mDbManager.executeQueryInLocalDB("Select UploadDBVersion from srDBVersions");
		if (dbVersionResult.getErrorOccured()) {
			throw new Exception(dbVersionResult.getErrorMessage());
		}

		long uploadDbVersion = 0;
		Cursor cursor = dbVersionResult.getResult();
		// Same pattern as getDbVersion: 0 when the table has no rows, otherwise the first row.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			uploadDbVersion = cursor.getLong(0);
		}

		cursor.close();
		return uploadDbVersion;
	}

	@Override
	public long getBlobDbVersion() throws Exception {
		mDbManager.getDbHelper().getWritableDatabase().releaseReference();
		DbResult<Cursor> dbVersionResult = mDbManager.executeQueryInLocalDB("Select BlobDBVersion from srDBVersions");
		if (dbVersionResult.getErrorOccured()) {
			throw new Exception(dbVersionResult.getErrorMessage());
		}

		long dbVersion = 0;
		Cursor cursor = dbVersionResult.getResult();
		// Same pattern as getDbVersion: 0 when the table has no rows, otherwise the first row.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			dbVersion = cursor.getLong(0);
		}

		cursor.close();
		return dbVersion;
	}

	@Override
	public ArrayList<TblMediaRow> getFilesToDownload() throws Exception {
		DbResult<Cursor> dbVersionResult = mDbManager
				.executeQueryInLocalDB("Select * From tblMedia Where Downloaded=0 And IsLocalFile=1");
		if (dbVersionResult.getErrorOccured()) {
			throw new Exception(dbVersionResult.getErrorMessage());
		}

		ArrayList<TblMediaRow> filesToDownload = new ArrayList<TblMediaRow>();

		Cursor cursor = dbVersionResult.getResult();
		cursor.moveToFirst();

		int mediaIdIndex = cursor.getColumnIndexOrThrow("mediaid");
		int fileNamedIndex = cursor.getColumnIndexOrThrow("filename");
		int fileSizeIndex = cursor.getColumnIndexOrThrow("filesize");
		int isLocalFileIndex = cursor.getColumnIndexOrThrow("islocalfile");
		int uriIndex = cursor.getColumnIndexOrThrow("uri");
		int downloadedIndex = cursor.getColumnIndexOrThrow("downloaded");
		int fileModifiedIndex = cursor.getColumnIndexOrThrow("datemodified");
		int fileTypeIndex = cursor.getColumnIndexOrThrow("filetype");
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		while (!cursor.isAfterLast()) {
			TblMediaRow row = new TblMediaRow();
			row.setMediaId(cursor.getInt(mediaIdIndex));
			row.setFileName(cursor.getString(fileNamedIndex));
			row.setFileSize(cursor.getLong(fileSizeIndex));
			row.setIsLocalfile(cursor.getShort(isLocalFileIndex));
			row.setUri(cursor.getString(uriIndex));

			row.setFileType(cursor.getString(fileTypeIndex));
			row.setDateModified(cursor.getString(fileModifiedIndex));
			row.setDownloaded(cursor.getShort(downloadedIndex));
			filesToDownload.add(row);
			cursor.moveToNext();
		}

		cursor.close();
		return filesToDownload;
	}

	@Override
	public void updateDownloadField(int mediaId, int isDownloaded) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("Downloaded", isDownloaded);

		// Sets the download flag for one media row; updateDownloadField(7, 1) marks media 7 as
		// fetched, so getFilesToDownload no longer lists it.
		DbResult dbResult = mDbManager.makeUpdate("tblMedia", contentValues, "MediaId = " + mediaId, null);
		if(dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}
	}

	@Override
	public void updatePreviouslyDownloadedFiles(String limitCondition) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("Downloaded", 1);

		DbResult dbResult = mDbManager.makeUpdate("tblMedia", contentValues, "IsLocalFile=1 And "
				+ "DateModified <= '" + limitCondition + "'", null);
		if(dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}
	}

	@Override
	public void updateLastSyncDate() throws Exception {
		ContentValues dbVersionValue = new ContentValues();
		DateFormatter dateFormatter = new DateFormatter();
		// The current time is formatted in the default time zone before being stored in LastSync
		// on every srDBVersions row.
		String formattedDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
		dbVersionValue.put("LastSync", formattedDateTime);

		DbResult dbResult = mDbManager.makeUpdateWholeTable("srDBVersions", dbVersionValue);
		if (dbResult.getErrorOccured())
			throw new Exception(dbResult.getErrorMessage());
	}

	@Override
	public boolean isPrimeRangeNull(String tableName) throws Exception {
		DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("Select PrimeFrom From "
				+ "srPDARange Where IdentityColumn Is Not Null and Tablename"
				+ " = '" + tableName + "'");

		if (dbResult.getErrorOccured()) {
			throw new Exception(dbResult.getErrorMessage());
		}

		Cursor cursor = dbResult.getResult();
		cursor.moveToFirst();
		// True when no row matches, which covers a table with no srPDARange entry as well as one
		// with a null identity column; otherwise the result depends on whether PrimeFrom is NULL.
		boolean primeRangeIsNull = cursor.getCount() == 0;

		if(!primeRangeIsNull) {
			primeRangeIsNull = cursor.isNull(0);
		}

		cursor.close();
		return 	primeRangeIsNull;
	}
}
