package gr.mivilin.merchandize;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeClasses.EnqueuedFile;
import gr.mivilin.merchandizeClasses.ReplicationObjectData;
import gr.mivilin.merchandizeClasses.ReplicationObjectResult;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.ReplicationJSONArrayParser;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.usecase.sync.FileUtils;
import gr.mivilin.usecase.sync.media.IDownloadFilesCache;
import gr.mivilin.usecase.sync.media.IDownloadManager;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;

public class SynchronizationActivity extends ThemeActivity
{
	private boolean syncSuccessfullyCompleted; 
	private boolean mStartedFromEndVisit;

	private int init_completed;
	
	private int dialogCode;
	private String savedSlmid;
	private boolean savedAlwaysCheckBigFiles;
	
	private final Configuration mConfiguration;
	private final ISessionParams mSessionParams;
	
	private boolean mAutoSyncAlreadyExecuted;

	private IDownloadFilesCache mDownloadFilesCache;
	private IDownloadManager mDownloadManager;
	
	/**
	 * The result is false when no row with an identity column exists for the table. It is true
	 * only when the first matching row has a NULL PrimeFrom. Query errors come back through the
	 * error flag.
	 */
	private SyncResult isPrimeRangeNull(String tableName, LocalDbManager localDBManager)
	{
		SyncResult result = new SyncResult();
		String selection = "IdentityColumn Is Not Null and Tablename = ?";
		DbResult<Cursor> dbResult = localDBManager.querySingleTable("srPDARange", new String[] { "PrimeFrom" }, selection, new String[] { tableName }, null, null, null);
		if (dbResult.getErrorOccured())
		{
			result.setErrorOccured(true);
			result.setErrorMessage(dbResult.getErrorMessage());
			return result;
		}

		Cursor dbResultCursor =  dbResult.getResult();
		if (dbResultCursor.getCount() == 0)
		{
			dbResultCursor.close();
			result.setResult(false);
			return result;
		}
		
		dbResultCursor.moveToFirst();
		result.setResult(dbResultCursor.isNull(0));
		dbResultCursor.close();

		return result;
	}

	/**
	 * tableName and whereClause are joined into the SQL text as given. A null or blank whereClause
	 * counts all rows. The returned object is the query's own DbResult, carrying either the count
	 * as a long or an error message.
	 */
	private DbResult getRecordsCount(LocalDbManager localDBManager, String tableName, String whereClause)
	{
		DbResult result;
		StringBuilder query = new StringBuilder();
		query.append("Select Count(*) from ").append(tableName);
		
		if (whereClause != null && ! whereClause.trim().equals(""))
		{
			query.append(" Where ").append(whereClause);
		}

		DbResult<Cursor> dbResult = localDBManager.executeQueryInLocalDB(query.toString());
		if (dbResult.getErrorOccured())
		{
			result = dbResult;
			return result;
		}

		Cursor dbResultCursor = dbResult.getResult();

		if (dbResultCursor.getCount() == 0)
		{
			result = dbResult;
			result.setErrorOccured(true);
			result.setErrorMessage("No results available");
			dbResultCursor.close();
			return result;
		}
		
		dbResultCursor.moveToFirst();
		
		if (dbResultCursor.isNull(0))
		{
			result = dbResult;
			dbResultCursor.close();
			result.setErrorOccured(true);
			result.setErrorMessage("Result is null");
			return result;
		}
		
		long recordsCount = dbResultCursor.getLong(0);
		dbResultCursor.close();
		result = dbResult;
		result.setResult(recordsCount);
		return result;
	}

	private enum NewRangeType
	{
		Prime,
		Secondary
	}
	
	/**
	 * Only the first element of the range array is used. A prime range also resets CurrentToGive
	 * to its From value. A secondary range leaves CurrentToGive untouched.
	 */
	private IResult updateNewRangeForTable(IResult newRangeResult, LocalDbManager localDBManager, NewRangeType newRangeType)
	{
		SyncResult result = new SyncResult();
		
		try
		{
			JSONArray newRangeResultJsonArray = (JSONArray) newRangeResult.getResult();
			JSONObject newRangeResultJsonObject = newRangeResultJsonArray.getJSONObject(0);
			String tableName = newRangeResultJsonObject.getString("TableName");
			ContentValues cv = new ContentValues();

			if (newRangeType == NewRangeType.Prime)
			{
				cv.put("PrimeFrom", newRangeResultJsonObject.getLong("From"));
				cv.put("PrimeTo", newRangeResultJsonObject.getLong("To"));
				cv.put("CurrentToGive", newRangeResultJsonObject.getLong("From"));
			}
			else 
			{
				cv.put("SecondaryFrom", newRangeResultJsonObject.getLong("From"));
				cv.put("SecondaryTo", newRangeResultJsonObject.getLong("To"));
			}

			String whereClause = "TableName = ?";
			DbResult dbResult = localDBManager.makeUpdate("srPDARange", cv, whereClause, new String[] { tableName });
			if (dbResult.getErrorOccured())
			{
				result.setErrorOccured(true);
				result.setErrorMessage(dbResult.getErrorMessage());
			}
			
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		}
		
		return result;
	}

	// Requests a new secondary range for every table that has none yet
	private IResult updateRangeForAllTables(LocalDbManager localDBManager, SynchronizationObject syncObject)
	{
		SyncResult result = new SyncResult();
		String query = "Select TableName, SecondaryFrom From srPDARange Where IdentityColumn Is Not Null";
		DbResult<Cursor> dbResult = localDBManager.executeQueryInLocalDB(query);
		if (dbResult.getErrorOccured())
		{
			result.setErrorOccured(true);
			result.setErrorMessage(dbResult.getErrorMessage());
			return result;
		}

		Cursor dbResultCursor =  dbResult.getResult();
		int count = dbResultCursor.getCount();
		if (count == 0)
		{
			dbResultCursor.close();
			return result;
		}

		try
		{
			for (int i = 0; i < count; i++)
			{
				dbResultCursor.moveToPosition(i);
				String tablename = dbResultCursor.getString(0);
				long secondaryFrom = 0;
				// A NULL SecondaryFrom counts as 0, so it also triggers a new range request.
				if (!dbResultCursor.isNull(1))
				{
					secondaryFrom = dbResultCursor.getLong(1);
				}
					
				if (secondaryFrom != 0) continue;
				
				IResult newRangeResult = callGetNewRangeForTable(syncObject, tablename);
				// The loop stops at the first failure. Ranges already stored for earlier tables
				// remain.
				if (newRangeResult.getErrorOccured())
				{
					result.setErrorOccured(true);
					result.setErrorMessage(newRangeResult.getErrorMessage());
					return result;
				}
				
				IResult updateResult = updateNewRangeForTable(newRangeResult, localDBManager, NewRangeType.Secondary);
				if (updateResult.getErrorOccured())
				{
					result.setErrorOccured(true);
					result.setErrorMessage(updateResult.getErrorMessage());
					return result;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(ex.getMessage());
			return result;
		}
		finally
		{
			dbResultCursor.close();
		}

		return result;
	}

	/**
	 * On a server error, EndReplication is already called here before the error is returned.
	 * Callers must not end replication again.
	 */
	private IResult callGetNewRangeForTable(SynchronizationObject syncObject, String tablename)
	{
		// The progress text is posted with runOnUiThread, so this can run on a worker thread.
		this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.GetNewRangeForTable)));
		SyncResult resultObject = syncObject.GetNewRangeForTable(myActivityContext, activitysProgressDialog, tablename);
		if (resultObject.getErrorOccured())
		{
			callEndReplication(syncObject, activitysProgressDialog, resultObject);
			return resultObject;
		}
		JSONArray JSonArray = (JSONArray) resultObject.getResult();
		ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();
		IResult newRangeResult = replicationJSONArrayParser.getNewRange(JSonArray);
		return newRangeResult;
	}

	private SyncResult callEndReplication(SynchronizationObject syncObject, ProgressDialog progressDialog, IResult endReplicationResult)
	{
		this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.EndReplication)));
		// endReplicationResult must be a SyncResult, or this cast throws.
		SyncResult resultObject = (SyncResult) syncObject.EndReplication(myActivityContext, progressDialog, (SyncResult) endReplicationResult);
		return resultObject;
	}

	/**
	 * Returns 2 or 5 values depending on how many columns srDBVersions has. Index 0 is DBVersion
	 * and 1 is SchemaVersion, the reverse of the query column order, because values are read by
	 * column name. With five columns the result is {DBVersion, SchemaVersion, UploadDBVersion,
	 * BlobDBVersion, InitCompleted}. Every slot is -1 on a query error, and every slot stays 0 if
	 * the table has no rows.
	 */
	private long[] getDBVersionAndSchemaVersion(LocalDbManager localDBManager)
	{
		long sizeToReturn = 0;
		
		sizeToReturn = getUsedColumnsCount(localDBManager);
		
		long[] dbVersionOrSchemaVersion = new long[(int)sizeToReturn];
		
		String[] columns = new String[(int)sizeToReturn];
		
		columns[0] = "SchemaVersion";
		columns[1] = "DBVersion";
		
		if (sizeToReturn > 2)
		{
			columns[2] = "UploadDBVersion";
			columns[3] = "BlobDBVersion";
			columns[4] = "InitCompleted";
		}

		DbResult<Cursor> dbResult = localDBManager.querySingleTable("srDBVersions", columns, null, null, null, null, null);
		if (dbResult.getErrorOccured())
		{
			if (sizeToReturn > 2)
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
				dbVersionOrSchemaVersion[2] = -1;
				dbVersionOrSchemaVersion[3] = -1;
				dbVersionOrSchemaVersion[4] = -1;
			}
			else
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
			}
			return dbVersionOrSchemaVersion;
		}

		Cursor dbResultCursor =  dbResult.getResult();
		try
		{
			int numberOfRows = dbResultCursor.getCount();
			// If there are several rows, the last row's values win.
			for (int i = 0; i < numberOfRows; i++) 
			{
				dbResultCursor.moveToPosition(i);
				dbVersionOrSchemaVersion[0] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("DBVersion"));
				dbVersionOrSchemaVersion[1] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("SchemaVersion"));
				
				if (sizeToReturn > 2)
				{
					dbVersionOrSchemaVersion[2] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("UploadDBVersion"));
					dbVersionOrSchemaVersion[3] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("BlobDBVersion"));
					dbVersionOrSchemaVersion[4] = dbResultCursor.getLong(dbResultCursor.getColumnIndex("InitCompleted"));
				}
			}
		}
		catch (SQLiteException e)
		{
			if (sizeToReturn > 2)
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
				dbVersionOrSchemaVersion[2] = -1;
				dbVersionOrSchemaVersion[3] = -1;
				dbVersionOrSchemaVersion[4] = -1;
			}
			else
			{
				dbVersionOrSchemaVersion[0] = -1;
				dbVersionOrSchemaVersion[1] = -1;
			}
			return dbVersionOrSchemaVersion;
		}
		dbResultCursor.close();

		return dbVersionOrSchemaVersion;
	}

	private int getUsedColumnsCount(LocalDbManager localDBManager)
	{	
		int sizeToReturn = 2;
		
		String query = "PRAGMA table_info(srDBVersions)";
		
		DbResult<Cursor> dbResult = localDBManager.executeQueryInLocalDB(query);
		if (dbResult.getErrorOccured())
		{
			return sizeToReturn;
		}

		
		Cursor dbResultCursor =  dbResult.getResult();
		
		int rowsFound = dbResultCursor.getCount();
		
		dbResultCursor.close();
		
		if (rowsFound > 4)
		{
			sizeToReturn = 5;
		}
		
		return sizeToReturn;
	}

	/**
	 * The successful result from the local write is replaced by a fresh DbResult, so callers see
	 * only the error flag.
	 */
	private DbResult saveAndDeleteData(LocalDbManager localDBManager, ReplicationObjectData[] dataToUpsertOrDelete)
	{
		DbResult dbResult = saveAndDeleteDataInLocalDB(localDBManager, dataToUpsertOrDelete);
		if (dbResult.getErrorOccured())
		{
			return dbResult;
		}
		dbResult = new DbResult();
		return dbResult;
	}

	/**
	 * Each upsert entry is an Object[] of {operation code, String[] values}. "I" replaces a row
	 * and "D" deletes each listed id. Any other code is skipped silently. The first failed write
	 * returns at once and leaves the remaining entries unprocessed.
	 */
	private DbResult saveAndDeleteDataInLocalDB(LocalDbManager localDBManager, ReplicationObjectData[] dataToUpsertOrDelete)
	{
		for (ReplicationObjectData replicationObjectData : dataToUpsertOrDelete) 
		{
			ArrayList upsertValues = replicationObjectData.getUpsertValues();
			String[] dataTypes = replicationObjectData.getDataTypes();

			String tablename = replicationObjectData.getTableName();
			int arrayListSize = upsertValues.size();
			for (int i = 0; i < arrayListSize; i++) 
			{
				String data = (String) ((Object[]) upsertValues.get(i))[0];
				String[] dataStringArray = (String[]) ((Object[]) upsertValues.get(i))[1];
				if (data.equalsIgnoreCase("I"))
				{
					ContentValues cv = new ContentValues();
					cv.clear();
					try 
					{
						int dataStringArrayLength = dataStringArray.length;
						for (int k = 0; k < dataStringArrayLength; k++)
						{
							// dataTypes is indexed in step with the value array, so both must list
							// fields in the same order.
							if (dataTypes[k].toLowerCase().equals("varbinary"))
							{
								// tblSignature keeps its varbinary value as the received string.
								// Other varbinary columns are Base64-decoded to bytes.
								if (tablename.equalsIgnoreCase("tblSignature"))
								{
									cv.put(replicationObjectData.getUpsertFieldAt(k), dataStringArray[k]);
								}
								else
								{
									byte[] blobData = Base64.decode(dataStringArray[k], Base64.DEFAULT);
									cv.put(replicationObjectData.getUpsertFieldAt(k), blobData);
								}
							}
							else
							{
								String dataToAdd = dataStringArray[k];
								// The literal text "null", in any case, becomes SQL NULL. Every
								// other value has each '^' turned back into ','.
								if (dataToAdd.equalsIgnoreCase("null"))
								{
									dataToAdd = null;
								}
								else
								{
									dataToAdd = dataToAdd.replace('^', ',');
								}

								cv.put(replicationObjectData.getUpsertFieldAt(k), dataToAdd);
							}
						}
					}
					catch (Exception e)
					{
						// A failing field is only logged. The row is still written with whichever
						// columns were put before the failure.
						e.printStackTrace();	
					}

					// If replace reports an error, a plain insert is tried. Only the insert's
					// error is returned.
					DbResult writeDBResult = localDBManager.makeReplace(tablename, cv);
					
					if (writeDBResult.getErrorOccured())
					{
						writeDBResult = localDBManager.makeInsert(tablename, cv);
						if (writeDBResult.getErrorOccured())
						{
							return writeDBResult;
						}
					}
				}
				else if (data.equalsIgnoreCase("D"))
				{
					for (String ids : dataStringArray)
					{
						DbResult writeDBResult = localDBManager.makeDelete(tablename, ids, null);
						if (writeDBResult.getErrorOccured())
						{
							return writeDBResult;
						}
					}
				}
			}
		}
		return new DbResult();
	}
	
	/**
	 * Updates every row of srDBVersions. Each method type writes only its own version column.
	 */
	private DbResult updateDbVersion(LocalDbManager localDBManager, long dataToUpdate, GetMethodType getMethodType)
	{
		DbResult result = new DbResult();
		ContentValues cv = new ContentValues();

		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			cv.put("DBVersion", dataToUpdate);
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			cv.put("UploadDBVersion", dataToUpdate);
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			cv.put("BlobDBVersion", dataToUpdate);
		}

		return localDBManager.makeUpdateWholeTable("srDBVersions", cv);	
	}
	
	private SyncResult getDataToUpdateOrDelete(SynchronizationObject syncObject, GetMethodType getMethodType)
	{
		SyncResult resultObject = new SyncResult();
		
		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			resultObject = syncObject.GetData(myActivityContext, activitysProgressDialog);
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			resultObject = syncObject.GetUploadTablesData(myActivityContext, activitysProgressDialog);
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			resultObject = syncObject.GetBlobData(myActivityContext, activitysProgressDialog);
		}
		
		return resultObject;
	}	
		
	private ReplicationObjectResult parseDataToUpdateOrDelete(SyncResult resultObject)
	{
		JSONArray JSonArray = (JSONArray) resultObject.getResult();
		ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();
		ReplicationObjectResult replicationObjectResult = replicationJSONArrayParser.getData(JSonArray);
		return replicationObjectResult;
	}
	
	/**
	 * The data writes and the version bump share one transaction. The commit is reached only when
	 * both succeed, and both error paths end the transaction without it.
	 */
	private IResult updateLocalDB(LocalDbManager localDBManager, ReplicationObjectResult replicationObjectResult, SynchronizationObject syncObject, 
			GetMethodType getMethodType)
	{
		localDBManager.beginTransaction();
		
		DbResult dbResult = saveAndDeleteData(localDBManager, replicationObjectResult.getResult());
		if (dbResult.getErrorOccured())
		{
			localDBManager.endTransaction();
			return dbResult;
		}

		// The in-memory version on syncObject is set before the version row is written. If that
		// write then fails, syncObject already holds the new value.
		long dbVersion = replicationObjectResult.getDbVersion();
		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			syncObject.setDBVersion(dbVersion);
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			syncObject.setUploadDBVersion(dbVersion);
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			syncObject.setBlobDBVersion(dbVersion);
		}
		
		dbResult = updateDbVersion(localDBManager, dbVersion, getMethodType);

		if (dbResult.getErrorOccured())
		{
			localDBManager.endTransaction();
			return dbResult;
		}
		
		localDBManager.commitTransaction();
		
		localDBManager.endTransaction();
		
		SyncResult result = new SyncResult();
		
		return result;
	}
	
	/**
	 * For example, item 3 of 10 while downloading tables gives the GetData text followed by "
	 * 3/10". Blob progress has no known total and shows only " 3".
	 */
	private String updateProgressBar(int i, int totalNumberOfTables, GetMethodType getMethodType)
	{
		StringBuilder stringBuilder = new StringBuilder();
		if (getMethodType == GetMethodType.GET_DOWNLOAD_TABLES)
		{
			stringBuilder.append(myActivityContext.getString(R.string.GetData));
		}
		else if (getMethodType == GetMethodType.GET_UPLOAD_TABLES)
		{
			stringBuilder.append(myActivityContext.getString(R.string.GetUploadData));
		}
		else if (getMethodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			stringBuilder.append(myActivityContext.getString(R.string.GetBlobData));
		}
		stringBuilder.append(" ").append(i);
		if (getMethodType != GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
		{
			stringBuilder.append("/").append(totalNumberOfTables);
		}
		return stringBuilder.toString();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Leaving is blocked until init_completed is 1. The dialog offers either staying or
		// exiting anyway.
		if (this.init_completed != 1)
		{
			showInitNotCompletedDialog();
			return;
		}
		
		if (syncSuccessfullyCompleted)
		{
			setResult(Activity.RESULT_OK);
		}
		else
		{
			setResult(Activity.RESULT_CANCELED);
		}
		
		// When the fromAgenda extra is present, the dashboard check is skipped even if its value
		// is false.
		if (getIntent().hasExtra("fromAgenda"))
		{	
			
			if (getIntent().getBooleanExtra("fromAgenda", false))
				NavigationUtils.goToAgenda(myActivityContext);
			
		}
		
		else {
			if (getIntent().getBooleanExtra("fromDashBoard", false)) {
				
				Intent dashBoardIntent = new Intent(this, DashboardActivity.class);
				
				startActivity(dashBoardIntent);
			}
		
		}
		// The end-visit navigation happens in addition to the agenda or dashboard navigation
		// above.
		if (mStartedFromEndVisit)
		{
			Intent intent = new Intent(this,CustomerListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	private void showInitNotCompletedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
		builder.setTitle(R.string.WarningTitle);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.SyncInitNotCompletedDialogMsg));
		builder.setPositiveButton(R.string.OKAlertBtn, new DialogInterface.OnClickListener() 
		{	
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		// Exiting here skips setResult, so the caller receives the default cancelled result.
		builder.setNegativeButton(R.string.SyncInitNotCompletedDialogExitBtn, new DialogInterface.OnClickListener() 
		{	
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				SynchronizationActivity.this.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		savedInstanceState.putInt("dialogCode", dialogCode);
		savedInstanceState.putString("savedSlmid", this.savedSlmid);
		savedInstanceState.putBoolean("savedAlwaysCheckBigFiles", this.savedAlwaysCheckBigFiles);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() 
	{
		// -1 means no pending dialog. The code is reset after showing, so a restored dialog
		// appears only once.
		if (dialogCode != -1)
		{
			showDialog(dialogCode);
			dialogCode = -1;
		}

		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
	
	
	private boolean isAutoSyncAllowed()
	{
		// Auto sync runs at most once per activity instance and only when started from an ended
		// visit.
		return mConfiguration.isAutoSyncAllowed() && mStartedFromEndVisit && !mAutoSyncAlreadyExecuted;
	}
	
	private void startAutoSyncIfIsPossible()
	{
		if (isAutoSyncAllowed())
		{
			Button startSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			if (startSyncBtn != null)
			{
				startSyncBtn.performClick();
				// The flag is set only when the button exists, so a later call can still trigger
				// the sync.
				mAutoSyncAlreadyExecuted = true;
			}
		}
	}
	
	
	private void cancelAll()
	{
		Set<String> keyList = mDownloadFilesCache.getDownloadIds();
		
		for (String key: keyList)
		{
			// Cache keys are download ids stored as decimal strings. A non-numeric key throws
			// NumberFormatException.
			long downloadID = Long.parseLong(key);
			mDownloadManager.remove(downloadID);
		}
		
		mDownloadFilesCache.clear();
	}
	
	private enum GetMethodType
	{
		GET_DOWNLOAD_TABLES,
		GET_UPLOAD_TABLES,
		GET_DOWNLOAD_BLOB_TABLES
	}

	private void UpdateDownloadFilesPreferenceListBeforeSync()
	{		
		Set<String> keyList = mDownloadFilesCache.getDownloadIds();
		
		Slm currentSlm = mSessionParams.getCurrentSlm();
		LocalDbManager localDbManager = new LocalDbManager(myActivityContext, currentSlm.getSlmid());
		localDbManager.openDBWritable();
		
		for (String key: keyList)
		{
			long downloadID = Long.parseLong(key);
			EnqueuedFile file = mDownloadFilesCache.getFile(downloadID);
			int mediaID = file.getMediaId();
			// A file found on disk counts as downloaded whatever the DownloadManager status. A
			// successful status with no file on disk changes nothing and keeps the download.
			boolean exist = FileUtils.exists(file.getFileName());
			if(mDownloadManager.getDownloadStatus(downloadID) == DownloadManager.STATUS_SUCCESSFUL)
			{
				if(exist)
				{
					UpdateDownloadedField(localDbManager, 1, mediaID, downloadID);
				}
			}
			else
			{
				if(exist)
				{
					UpdateDownloadedField(localDbManager, 1, mediaID, downloadID);
				}
				else
				{
					// An unfinished download with no file on disk is marked not downloaded and
					// removed from DownloadManager.
					UpdateDownloadedField(localDbManager, 0, mediaID, downloadID);
					mDownloadManager.remove(downloadID);
				}
			}
		}
		
		// The cache is cleared for every id, including ones whose status was left unchanged.
		mDownloadFilesCache.clear();
	}

	private boolean UpdateDownloadedField(LocalDbManager localDbManager, int newValue, int mediaID, long downloadID)
	{
		ContentValues cv = new ContentValues();
		cv.put("Downloaded", newValue);
		
		// mediaID is an int, so it is placed directly into the where clause.
		DbResult result = localDbManager.makeUpdate("tblMedia", cv, "MediaId = " + mediaID, null);
		
		Log.d("DOWNLOADER_MANAGER", "BEFORE_SYNC -> SET tblMedia.Downloaded = " + newValue + ": Id = " + downloadID + ", MediaId = " + mediaID);
		
		if (result.getErrorOccured())
		{
			// Failures are written to the report file rather than thrown. The return value tells
			// the caller whether the update succeeded.
			CommunicationWithWSReporter.writeToFile("UpdateDownloadFilesPreferenceListBeforeSync Error: " + result.getErrorMessage());
		}
		else
		{
			Log.d("DOWNLOADER_MANAGER", "BEFORE_SYNC -> UPDATED tblMedia for Id = " + downloadID);
			
		}
		
		return !result.getErrorOccured();
	}
}
