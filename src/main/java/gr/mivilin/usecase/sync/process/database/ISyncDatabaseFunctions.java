package gr.mivilin.usecase.sync.process.database;

import android.database.Cursor;

import gr.mivilin.usecase.sync.process.database.models.TblMediaRow;
import gr.mivilin.usecase.sync.process.net.results.GetSchemaChangesResult;
import gr.mivilin.usecase.sync.process.net.results.GetTablesResultData;

import java.util.ArrayList;

/**
 * Sync database functions required by the use case.
 */
public interface ISyncDatabaseFunctions {

	// ============================================================================================
	// Versions Functions
	// ============================================================================================

	/**
	 * Get current database version.
	 *
	 * @return DB version.
	 */
	long getDbVersion() throws Exception;

	/**
	 * Updates db version to requested value.
	 *
	 * @param version Value for the db version update.
	 * @throws Exception
	 */
	void updateDbVersion(long version) throws Exception;

	/**
	 * Get current upload database version.
	 * 
	 * @return Upload DB version.
	 */
	long getUploadDbVersion() throws Exception;

	/**
	 * Updates upload db version to requested value.
	 * 
	 * @param version Value for the upload db version update.
	 * @throws Exception
	 */
	void updateUploadDbVersion(long version) throws Exception;
	
	/**
	 * Get current blob db version.
	 * 
	 * @return Blob DB version.
	 */
	long getBlobDbVersion() throws Exception;

	/**
	 * Updates blob db version to requested value.
	 * 
	 * @param version Value for the blob db version update.
	 * @throws Exception
	 */
	void updateBlobDbVersion(long version) throws Exception;

	/**
	 * Updates schema version to requested value.
	 * 
	 * @param version Value for the schema version update.
	 * @throws Exception
	 */
	void updateSchemaVersion(long version) throws Exception;

	// ============================================================================================
	// Applications Specific Functions
	// ============================================================================================

	/**
	 * Applies the requested changes in the SQLite database, i.e. adding / removing columns to / from
	 * existing tables belonging to the current schema.
	 *
	 * @param schemaChanges Object, containing information about available schema changes.
	 * @throws Exception
	 */
	void applySchemaChanges(ArrayList<GetSchemaChangesResult> schemaChanges) throws Exception;

	/**
     * Gets the requested table data paged.
     * 
     * @param currentTableName   Table to fetch data from.
     * @param currentReplId      ReplId (mobile created records only) to check data with.
     * @param unidirectionalMode States whether the synchronization mode is unidirectional or not.
     * @return Rows cursor.
     * @throws Exception
     */
	Cursor getRowsToSend(String currentTableName, String currentReplId, int unidirectionalMode) throws Exception;

    /**
     * Gets the requested table data in whole concat string batches.
     *
     * @param currentTableName Table to fetch data from.
     * @param currentReplId    ReplId (mobile created records only) to check data with.
     * @return Rows cursor.
     * @throws Exception
     */
    Cursor getRowsToSend(String currentTableName, String currentReplId) throws Exception;

    /**
	 * Update repl ids for upload rows.
	 * 
	 * @param resultCount    Integer value showing the total number of records updated.
	 * @param rowPrimaryKey  Row primary key.
	 * @param repInfo        Column to be updated.
	 */
	void updateReplIds(short resultCount, long rowPrimaryKey, String repInfo) throws Exception;
	
	/**
     * Update the "replid" field for upload rows.
     *
	 * @param tableId        Table schemaTableId
     * @param resultCount    Integer value showing the total number of records updated.
     * @param rowPrimaryKey  Row primary key.
     */
	void updateReplId(short tableId, long resultCount, String rowPrimaryKey) throws Exception;
	
	/**
	 * Update primary range of tables.
	 * 
	 * @param tableName  Table name to update primary range.
	 * @param rangeFrom  From value of primary range.
	 * @param rangeTo    To value of primary range.
	 */
	void updatePrimeRange(String tableName, long rangeFrom, long rangeTo) throws Exception;
	
	/**
	 * Update Secondary range of tables.
	 * 
	 * @param tableName  Table name to update secondary range.
	 * @param rangeFrom  From value of secondary range.
	 * @param rangeTo    To value of secondary range.
	 */
	void updateSecondaryRange(String tableName, long rangeFrom, long rangeTo) throws Exception;
	
    /**
     * Adds a record in the SR range for PDA.
     * 
     * @param tableId   Id for tblSRPDA
     * @param rangeFrom From value of range.
     */
	void addRecordInSrPdaRange(String tableId, String rangeFrom) throws Exception;
	
	/**
     * Checks if there is a record in SR Range for PDA.
     * 
     * @param tableId Id for tblSRPDA
     */
	boolean hasRecordInSrPdaRange(String tableId) throws Exception;

	/**
	 * Gets all the tables that have no secondary range.
	 * 
	 * @return Cursor with the mentioned tables.
	 */
	Cursor getTablesWithNoSecondaryRange() throws Exception;

	// ============================================================================================
	// Generic Functions
	// ============================================================================================

	/**
	 * Deletes the data described by the downloaded result.
	 * 
	 * @param jsonResult Downloaded data.
	 * @throws Exception
	 */
	void deleteData(GetTablesResultData jsonResult) throws Exception;

	/**
	 * Will save the Data to the DB.
	 * 
	 * @param downloadedData Downloaded data.
	 * @throws Exception
	 */
	void changeDataValues(DownloadedDataBatch downloadedData) throws Exception;

	/**
	 * Check if the Table still exists on local DB.
	 * 
	 * @param tableName Table to check.
	 * @return True if table exists, false otherwise.
	 */
	boolean tableExists(String tableName) throws Exception;

	/**
	 * Is the Primary Range for the Table given null?
	 * 
	 * @param tableName Table to check.
	 * @return True if primary range is null, false otherwise.
	 */
	boolean isPrimeRangeNull(String tableName) throws Exception;

	/**
	 * @return Files to be downloaded
	 */
	ArrayList<TblMediaRow> getFilesToDownload() throws Exception;

	/**
	 * Update the DB with the list of downloaded files.
	 *
	 * @param filenameList Filenames list to update DB with.
	 */
	void updatePreviouslyDownloadedFiles(String filenameList) throws Exception;

	/**
	 * Updates last sync date field in db.
	 */
	void updateLastSyncDate() throws Exception;

	/**
	 * Updates download bit mask field.
	 *
	 * @param oldValue Current value of download bit mask.
	 * @param newValue New value of download bit mask.
	 */
	void updateDownloadField(int oldValue, int newValue) throws Exception;

	/**
	 * Updates init completed field in db.
	 *
	 * @param value Value of init completed field.
	 */
	void updateInitCompletedField(int value) throws Exception;
}
