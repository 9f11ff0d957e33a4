package gr.mivilin.merchandize;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.ReplicationJSONArrayParser;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class SynchronizationActivity extends ThemeActivity
{

	private final ISessionParams mSessionParams;
	private final Configuration mConfiguration;

	/**
	 * Set back on the start button after the error dialog returns.
	 */
	private View.OnClickListener StartSyncBtn_Click;
	/**
	 * When not empty, these errors are shown before any size calculation.
	 */
	private ArrayList<SyncErrorObject> sync_errors;
	
	private void showRestoreWarningInfo(String message, File DbBackUp)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);		
		builder.setTitle((String)getString(R.string.WarningTitle));
		// Not cancelable, so the user must choose between going back and restoring.
		builder.setCancelable(false);
		builder.setMessage((String)message);
		builder.setIcon(R.drawable.attention);
		
		
		// The positive button carries the cancel label and leads back to the restore dialog
		// instead of closing the flow.
		builder.setPositiveButton(R.string.searchable_cancel, (dialogInterface, i) -> {
				showRestoreDBDialog(getString(R.string.sync_restore_warning_info_cancel), DbBackUp);
		});
		
		builder.setNegativeButton((String)getString(R.string.SyncRestoreDBRestoreButton), (dialogInterface, i) -> {
				new RestoreDBTask(DbBackUp).execute();
				dialogInterface.dismiss();
		});			
		
		builder.create().show();	
	}
	
	
	
	private void showForceInitDialog()
	{
	    
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);
		builder.setTitle((String)getString(R.string.WarningTitle));
		builder.setCancelable(true);
		
		// Every way out that does not start a sync re-enables the start button, so it cannot stay
		// unclickable. This covers cancel, the cancel button, and OK with nothing selected.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				((Button)findViewById(R.id.SyncStartSyncBtn)).setClickable(true);
			}
		}
		);
		
		View force_init_layout = LayoutInflater.from(myActivityContext).inflate(R.layout.sync_force_init_dialog, null);
		builder.setView(force_init_layout);
				
		
		RadioGroup ForceInitPatternRadioGroup= (RadioGroup)force_init_layout.findViewById(R.id.SyncForceInitDialogRadioGroup);
		RadioButton ForceInitPatternInitRadioBtn = (RadioButton)force_init_layout.findViewById(R.id.SyncForceInitDialogInitRadioButton);
		RadioButton ForceInitPatternUploadOnlyRadioBtn = (RadioButton)force_init_layout.findViewById(R.id.SyncForceInitDialogUploadOnlyRadioButton);
		
		
		String init_title = (String)getString(R.string.SyncMustForceInitDialogInitTitleRadioButton);
		String upload_only_title = (String)getString(R.string.SyncMustForceInitDialogUploadOnlyTitleRadioButton);
		String cancel_title = (String)getString(R.string.SyncMustForceInitDialogCancelTitleRadioButton);
		
		ForceInitPatternInitRadioBtn.setText(Html.fromHtml(init_title));
		ForceInitPatternUploadOnlyRadioBtn.setText(Html.fromHtml(upload_only_title));
		
		
		final Dialog dialog = builder.create();
		
		Button force_init_dialog_ok_button = (Button) force_init_layout.findViewById(R.id.SyncForceInitDialogOkButton);
		force_init_dialog_ok_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Init passes true and upload-only passes false. Otherwise both calls are the
				// same.
				if (ForceInitPatternRadioGroup.getCheckedRadioButtonId() == R.id.SyncForceInitDialogInitRadioButton)
				{
					prepareForSync(true, 2, null);
				}
				else if (ForceInitPatternRadioGroup.getCheckedRadioButtonId() == R.id.SyncForceInitDialogUploadOnlyRadioButton)
				{
					prepareForSync(false, 2, null);
				}
				else
				{
					((Button)findViewById(R.id.SyncStartSyncBtn)).setClickable(true);
				}
				dialog.dismiss();
			}
		});
		
		Button force_init_dialog_cancel_button = (Button) force_init_layout.findViewById(R.id.SyncForceInitDialogCancelButton);
		force_init_dialog_cancel_button.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((Button)findViewById(R.id.SyncStartSyncBtn)).setClickable(true);
					dialog.dismiss();
				}
			}
		);
		
		dialog.show();
	}
	
	private boolean checkIfSrVersionsExistsAndCreateIt(LocalDbManager localDbManager)
	{
		String querySql = "srDBVersions";
		DbResult tableExists = localDbManager.tableExists(querySql);
		if (tableExists.getErrorOccured())
		{
			// generalResult is always written under locker, in both methods here.
			synchronized(locker)
			{
				generalResult.setErrorOccured(true);
				generalResult.setErrorMessage(tableExists.getErrorMessage());
			}
			showDialog(2);
			return false;
		}
	
		// tableExists yields a count, and 0 means the table is missing and must be created.
		if (Integer.parseInt(tableExists.getResult().toString()) == 0)
		{			
			String createTableSql = "CREATE TABLE srDBVersions ( srDBVersionsID INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," + 
						"SchemaVersion INTEGER,DBVersion INTEGER,UploadDBVersion INTEGER,BlobDBVersion INTEGER,LastSync DATETIME," + 
						" InitCompleted INTEGER);";
						
			DbResult createRecResult  = localDbManager.executeCommand(createTableSql, 2);
			
			if (createRecResult.getErrorOccured())
			{
				synchronized(locker)
				{
					generalResult.setErrorOccured(true);
					generalResult.setErrorMessage(createRecResult.getErrorMessage());
				}
				showDialog(2);
				return false;
			}	
		}		
		return true;
	}
				
	private boolean checkIfSrPdaRangeExistsAndCreateIt(LocalDbManager localDbManager)
	{
		String querySql = "srPDARange";
		DbResult tableExists = localDbManager.tableExists(querySql);
		if (tableExists.getErrorOccured())
		{
			synchronized(locker)
			{
				generalResult.setErrorOccured(true);
				generalResult.setErrorMessage(tableExists.getErrorMessage());
			}
			showDialog(2);
			return false;
		}
	
		if (Integer.parseInt(tableExists.getResult().toString()) == 0)
		{			
			// NOCASE makes comparisons on table and column names ignore letter case.
			String createTableSql = "CREATE TABLE srPDARange ( TableName TEXT COLLATE NOCASE, IdentityColumn TEXT COLLATE NOCASE, " +
						"PrimeFrom INTEGER, PrimeTo INTEGER, SecondaryFrom INTEGER, SecondaryTo INTEGER, CurrentToGive INTEGER );";
						
			DbResult createRecResult  = localDbManager.executeCommand(createTableSql, 2);
			
			if (createRecResult.getErrorOccured())
			{
				synchronized(locker)
				{
					generalResult.setErrorOccured(true);
					generalResult.setErrorMessage(createRecResult.getErrorMessage());
				}
				showDialog(2);
				return false;
			}	
		}		
		return true;
	}	
	
	private SynchronizationObject setSynchronizationProperties(int replid, String protocol, String server, String port, 
																			 String deviceID, String username,String password,
																			 String dbName,String dbUsername, String dbPassword)
	{						
		return new  SynchronizationObject(replid, protocol, server, port, deviceID, username,password,dbName,dbUsername, dbPassword);
	}

	
	
	
	public void initLogo()
	{
		int logoID = mConfiguration.getLogoMediaID();

		// -1 means no logo. The splash path is cleared and the flow goes on without loading an
		// image.
		if (logoID != -1)
			new GetLogoImageAsyncTask(myActivityContext, logoID).execute();
		else
		{
			SharedPreferencesManager.getInstance().setSplashImagePath("");	
			showSyncErrorDialogActvity(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data)
	{
		switch(requestCode)
		{
			// On return from the sync error dialog the start button is rewired and re-enabled,
			// whatever the result code.
			case 1:
				Button SyncStartSyncBtn = (Button)myActivityContext.findViewById(R.id.SyncStartSyncBtn);
				SyncStartSyncBtn.setOnClickListener(StartSyncBtn_Click);
				SyncStartSyncBtn.setEnabled(true);
				new CalculateBinaryDataToSendAsyncTask().execute();
			break;

			case 4:
				// The toast appears only when the preferences screen reports RESULT_OK.
				if (resultCode == Activity.RESULT_OK)
				{
					Toast.makeText(myActivityContext, R.string.PreferencesSaved, Toast.LENGTH_SHORT).show();
				}
			break;
		
			default:
			break;
		}
	}

	/**
	 * Returns true only when the error list is shown in SyncErrorDialogActivity. Its result comes
	 * back in onActivityResult with request code 1, which recalculates there.
	 */
	private boolean showSyncErrorDialogActvity(boolean calculate)
	{
		
		if(sync_errors != null && !sync_errors.isEmpty())
		{
				
			Intent sync_errors_dialog = new Intent(myActivityContext, SyncErrorDialogActivity.class);
	        sync_errors_dialog.putExtra("sync_errors", (ArrayList<SyncErrorObject>)sync_errors);
	         
	        startActivityForResult(sync_errors_dialog,1);
	        return true;
		}
		else
		{
			// A checked box clears the upload and cache directories before the size is
			// recalculated.
			boolean delUploadFolder = ((CheckBox)findViewById(R.id.SendBlobDataCheckBox)).isChecked();
			if(delUploadFolder)
			{			
				Utils.clearUploadDirectory();
				Utils.clearCacheDirectory();
			}
			if(calculate)
				new CalculateBinaryDataToSendAsyncTask().execute();	
		}
		
		return false;
	}
	
	/**
	 * Updates every row of srDBVersions, not a single one.
	 */
	private DbResult updateInitCompleted(LocalDbManager localDbManager, int value)
	{
		DbResult getDBVersionsInfo = new DbResult();
			
		String srDBversionsTable = "srDBVersions";
					
		ContentValues contentValues = new ContentValues();
		contentValues.put("InitCompleted", value);
			
		return localDbManager.makeUpdateWholeTable(srDBversionsTable,contentValues);
	}
	
	/**
	 * Reads replid and maxUv from elements 0 and 1 of the parser output. Every outcome returns the
	 * same syncResult, with the error set on failure.
	 */
	private IResult getReplIdAndMaxUvFromStartReplication(SyncResult syncResult, SynchronizationObject syncObj)
	{
		JSONArray StartReplicationJSONArray = (JSONArray)syncResult.getResult();			
		
		
		ReplicationJSONArrayParser replicationParser= new ReplicationJSONArrayParser();				   					
		 
		ConversionResult replicationParserConversionResult = replicationParser.startReplication(StartReplicationJSONArray);
		if(replicationParserConversionResult.getErrorOccured())
		{
			syncResult.setErrorOccured(true);
			syncResult.setErrorMessage(replicationParserConversionResult.getErrorMessage());
			return syncResult;
		}
		
		try
		{
			Object[] parserConversionResult= (Object[]) replicationParserConversionResult.getResult();
			
			// The unboxing casts need an Integer and a Long. Any other type throws and is reported
			// as a parsing error.
			syncObj.setReplid((int)parserConversionResult[0]);
			syncObj.setMaxUv((long)parserConversionResult[1]);
		}
		catch (Exception ex)
		{
			syncResult.setErrorOccured(true);
			syncResult.setErrorMessage("Start Replication Parsing Error");
			return syncResult;
		}	
		
		return syncResult;
	}
	
	/**
	 * Sets LastSync on every row of srDBVersions. The update result is not checked.
	 */
	private void updateLastSyncDate()
	{			
		DateFormatter dateFormatter;
		Slm slm = mSessionParams.getCurrentSlm();
		LocalDbManager localDBManager = new LocalDbManager(myActivityContext, slm.getSlmid());
		
		localDBManager.openDBWritable();
		
		ContentValues contentValues = new ContentValues();
		dateFormatter = new DateFormatter();
		String strDate = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
		contentValues.put("LastSync", strDate);
		DbResult getDBVersionsInfo2 =  localDBManager.makeUpdateWholeTable("srDBVersions", contentValues);
		localDBManager.closeDB();												
	}
	
	/**
	 * Returns the result of the first step that fails, otherwise the raw start-replication
	 * response.
	 */
	private SyncResult startReplication(SynchronizationObject syncObj)
	{
		SyncResult syncResult = new SyncResult();
		
		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.StartReplication)) );

		
		syncResult = syncObj.StartReplication(myActivityContext, activitysProgressDialog);
		if(syncResult.getErrorOccured())
		{
			return syncResult;
		}
		
		syncResult = parseStartReplicationResponse(syncResult);
		if(syncResult.getErrorOccured())
		{
			return syncResult;
		}
		
		return syncResult;
	}
	
	/**
	 * Only the first element of the response array is checked. On success the input result is
	 * returned unchanged. Every failure returns a new result holding the message, and an empty
	 * array also ends up there through the exception.
	 */
	private SyncResult parseStartReplicationResponse(SyncResult syncResult)
	{		
		SyncResult res = new SyncResult();
			
		JSONObject startReplicationJSONObj;
		
		try
		{			
			JSONArray jsonArray = new JSONArray(syncResult.getResult().toString()); 
			
			startReplicationJSONObj = jsonArray.getJSONObject(0);
			
			if(startReplicationJSONObj.isNull("Success"))
			{
				res.setErrorOccured(true);
				res.setErrorMessage("SUCCESS NULL");
				return res;
			}
			if(!startReplicationJSONObj.getBoolean("Success"))
			{
				res.setErrorOccured(true);				
				if(startReplicationJSONObj.isNull("Description"))
					res.setErrorMessage("UNKNOWN ERROR");
				else
					res.setErrorMessage(startReplicationJSONObj.getString("Description"));
				return res;
			}
			
			return syncResult;
		}
		catch (JSONException e)
		{
			res.setErrorOccured(true);
			res.setErrorMessage(e.getMessage());
			e.printStackTrace();
			return res;
		}
		catch(Exception e)
		{
			res.setErrorOccured(true);
			res.setErrorMessage(e.getMessage());
			e.printStackTrace();
			return res;			
		}	
	}	
	
	/**
	 * Returns the kilobytes of blob data in rows not yet replicated (ReplID null), or -1 when the
	 * table has no columns or a query or cursor step fails.
	 */
	private int calculateBinaryDataToSendForSingleTable(LocalDbManager localDbManager, String tableName,  DbResult tableInfo)
	{	
		Cursor binaryDataToSend = null;
		Cursor result = null;
		
		try
		{						
			Cursor tableColumns = (Cursor) tableInfo.getResult(); 
			if (tableColumns.getCount() == 0)
			{		
				if (!tableColumns.isClosed())
					tableColumns.close();
				
				return -1;
			}
			
			tableColumns.moveToFirst();				 
			String fieldValues = constructColumnValuesAsString(tableColumns);	
				
			// Rewinds the cursor so this second read starts at the first row, wherever the earlier
			// call left it.
			tableColumns.moveToFirst();	
			String fieldNames = makeBinaryColumnsStringToSend(getFieldValues(tableColumns), constructColumnValuesAsStringArray(fieldValues));	
			String[] binaryColumnNames = constructColumnValuesAsStringArray(fieldNames);
			
			StringBuilder getBinaryDataToSendQuery = new StringBuilder();
			for(int i = 0; i < binaryColumnNames.length ; i++)	
			{	
				// hex() writes two characters per byte, so length(hex(col))/2 is the byte size of
				// each value. For example, a 3-byte blob becomes 6 hex characters, which counts as
				// 3 bytes.
				getBinaryDataToSendQuery.append("select sum(length(hex(");
				getBinaryDataToSendQuery.append(binaryColumnNames[i]);
				getBinaryDataToSendQuery.append("))/2) as binarysize from ");
				getBinaryDataToSendQuery.append(tableName);
				getBinaryDataToSendQuery.append(" where ReplID is NULL and ");
				getBinaryDataToSendQuery.append(binaryColumnNames[i]);
				getBinaryDataToSendQuery.append(" is not null ");
				
				// The thumbnail is only summed here when docimage is present. Rows with a null
				// docimage are counted further down, from the file on disk plus the thumbnail, so
				// no row is counted twice.
				if(tableName.trim().equalsIgnoreCase("tblDocImages") && binaryColumnNames[i].trim().equalsIgnoreCase("docimagethumbnail"))
					getBinaryDataToSendQuery.append("and docimage is not null ");
					
				if(i < (binaryColumnNames.length - 1))
					getBinaryDataToSendQuery.append("union ");
			}			 		
		
			DbResult getBinaryDataSizeResultSet = localDbManager.executeQueryInLocalDB(getBinaryDataToSendQuery.toString());
	        if(getBinaryDataSizeResultSet.getErrorOccured())
	        {
				localDbManager.closeDB();
				return -1;
	        }

			int DbFieldsBinaryDataSize = 0;
			binaryDataToSend = (Cursor)getBinaryDataSizeResultSet.getResult();
			if(binaryDataToSend.getCount() == 0)
			{
				if (!binaryDataToSend.isClosed())
					binaryDataToSend.close();
				else 
					result=null;

			}
			else
			{
				
			
					
				binaryDataToSend.moveToFirst();	
				while(!binaryDataToSend.isAfterLast())
				{
					// A result with no binarysize column aborts the whole calculation with -1.
					int idx = binaryDataToSend.getColumnIndex("binarysize");
					if(idx != -1)
					{
						if(!binaryDataToSend.isNull(idx))		
						{
							DbFieldsBinaryDataSize += binaryDataToSend.getInt(idx);
						}
					}
					else
					{
						if (!binaryDataToSend.isClosed())
							binaryDataToSend.close();
							
						return -1;
					}	
					binaryDataToSend.moveToNext();			
				}			
							
				binaryDataToSend.close();
			}
				
			// For tblDocImages, rows with no stored docimage add the size of the file at
			// DocImageFilePath and the size of their thumbnail.
			if (tableName.trim().equalsIgnoreCase("tbldocimages"))
			{				
				String getDocImageFilePathQuery = "select tblDocImages.DocImageFilePath, length(hex(docimagethumbnail))/2 as binarysize from tblDocImages where replid is null and docimage is null";
				
				DbResult getDocImageFilePathResultSet = localDbManager.executeQueryInLocalDB(getDocImageFilePathQuery);
		        if(getDocImageFilePathResultSet.getErrorOccured())
		        {
					localDbManager.closeDB();
					
					// If the file-path query fails, the sum from the blob columns is still
					// returned instead of -1.
					if (DbFieldsBinaryDataSize != 0)
						return DbFieldsBinaryDataSize/1024;
					else
						return 0;
		        }

		        result = (Cursor)getDocImageFilePathResultSet.getResult();
		        
		        if(result.getCount() == 0)
				{
					if (!result.isClosed())
						result.close();
					
					return DbFieldsBinaryDataSize/1024;
				}
				else
				{
					result.moveToFirst();	
					while(!result.isAfterLast())
					{
						int idx1 = result.getColumnIndex("DocImageFilePath");
						if(idx1 == -1)		
						{
							if (!result.isClosed())
								result.close();
							if (DbFieldsBinaryDataSize != 0)
								return DbFieldsBinaryDataSize/1024;
							else
								return 0;
						}
						
						int idx2 = result.getColumnIndex("binarysize");
						if(idx2 == -1)		
						{				
							if (!result.isClosed())
								result.close();
							if (DbFieldsBinaryDataSize != 0)
								return DbFieldsBinaryDataSize/1024;
							else
								return 0;
						}
						else
						{
							if(!result.isNull(idx1))
							{
								String HexFilePath = result.getString(idx1);
								try
								{
									File hexFile = new File(HexFilePath);									
									long len = hexFile.length();
									// File.length() returns 0 for a missing file, so such a row
									// adds nothing, not even its thumbnail.
									if (len != 0)
									{
										// Each 4 bytes of the file on disk count as 3 bytes to
										// send, rounded up. For example, a 10-byte file gives
										// ceil(2.5) = 3, times 3, so 9 bytes.
										long len1 = (long) Math.ceil(len / 4.0);
										len1 *= 3; 
										DbFieldsBinaryDataSize += len1;
										
										if(!result.isNull(idx2))		
										{
											DbFieldsBinaryDataSize += result.getInt(idx2);
										}	
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}							
							
						result.moveToNext();			
					}
				}
			}
	        
			// The result is in whole kilobytes, rounded down. For example, 2047 bytes gives 1 and
			// 1023 bytes gives 0. Only failures return -1.
			if (DbFieldsBinaryDataSize != 0)
				return DbFieldsBinaryDataSize/1024;
			else
				return 0;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			if (binaryDataToSend != null && !binaryDataToSend.isClosed())
				binaryDataToSend.close();
			if (result != null && !result.isClosed())
				result.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (binaryDataToSend != null && !binaryDataToSend.isClosed())
				binaryDataToSend.close();
			if (result != null && !result.isClosed())
				result.close();
		}	
		
		return -1;		
	}	
	
	/**
	 * Sends each table listed in srPDARange in row order and stops at the first table that fails.
	 * Tables with blob or varbinary columns are sent only when syncTable is true.
	 */
	private IResult sendDataMethod(SyncResult syncResult, SynchronizationObject syncObj, boolean syncTable)
	{	
		// The passed-in result is replaced, so the caller's object is never read or changed here.
		syncResult = new SyncResult();
		
		runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendData)) );

	
		
		Slm slm = mSessionParams.getCurrentSlm();		
		LocalDbManager localDBManager = new LocalDbManager(myActivityContext, slm.getSlmid());
		localDBManager.openDBWritable();
		
		
		
		String getTableNameQuery = "SELECT tablename FROM srPDARange";
		
		DbResult tableInfo = localDBManager.executeQueryInLocalDB(getTableNameQuery);	
		if(tableInfo.getErrorOccured())
		{
			localDBManager.closeDB();
			
			return tableInfo;
		}
		
		Cursor result = (Cursor) tableInfo.getResult(); 	
		
		// An empty srPDARange is not treated as an error; only the message is set.
		if (result.getCount() == 0)
		{			
			localDBManager.closeDB();
			syncResult.setErrorOccured(false);
			syncResult.setErrorMessage("Query '" + getTableNameQuery + "' has no results");
			
			return syncResult;
		}
		
		result.moveToFirst();	
				
		for (int j = 0; j < result.getCount(); j++)
		{
			String tableName = result.getString(0);
			
			tableInfo = localDBManager.executeQueryInLocalDB("PRAGMA table_info(" + tableName + ")");
					
			if(tableInfo.getErrorOccured())
			{
				result.close();
				localDBManager.closeDB();
				
				syncResult.setErrorOccured(true);
				syncResult.setErrorMessage(tableInfo.getErrorMessage());
				return syncResult;
			}
			
			DbResult tableHasBinaryColumn = checkIfTableHasBinaryColumns(tableInfo);
			if(tableHasBinaryColumn.getErrorOccured())
			{
				result.close();
				localDBManager.closeDB();
				// A table whose column info is empty ends the whole send without an error, and the
				// remaining tables are skipped.
				syncResult.setErrorOccured(false);

				
				return syncResult;
			}
			if ((Boolean)tableHasBinaryColumn.getResult() == false)
			{
				runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendData) + " for " + tableName) );
				
				syncResult = sendDataFromSingleTable(localDBManager, tableName, tableInfo, syncObj);	
			}
			else
			{
				if(syncTable)
				{					
					runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.SendBinary) + " for " + tableName) );
					
					syncResult = sendBinaryDataFromSingleTable(localDBManager, tableName, tableInfo, syncObj);
				}
			}			
			// When a binary table is skipped because syncTable is false, this checks the result
			// left by the previous table.
			if(syncResult.getErrorOccured())
			{
				result.close();
				localDBManager.closeDB();
				
				return syncResult;
			}
			
			result.moveToNext();
		}	
		
		result.close();
		localDBManager.closeDB();
		

		
		return syncResult;
	}
	
	/**
	 * Sets the result to true if any column type is blob or varbinary, ignoring case. It sets the
	 * error flag, with no result, when the column list is empty.
	 */
	private DbResult checkIfTableHasBinaryColumns(DbResult tableInfo)
	{
		DbResult dbRet = new DbResult();
		
		Cursor result = (Cursor) tableInfo.getResult(); 
					
		if (result.getCount() == 0)
		{
			dbRet.setErrorOccured(true);
			return dbRet;
		}
					
		result.moveToFirst();				 											
		
		for (int i = 0; i < result.getCount(); i++)
		{
            String colType = result.getString(2);
            if(colType.equalsIgnoreCase("blob") || colType.equalsIgnoreCase("varbinary"))          	
            {
                dbRet.setResult(true);
            	
            	return dbRet;
            }
    
            result.moveToNext();
		}
		
	    dbRet.setResult(false);
	    
		return dbRet;
	}

}
