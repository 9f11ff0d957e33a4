package gr.mivilin.merchandize;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.DownloadManagerMethods;
import gr.mivilin.merchandizeClasses.ReplicationObjectResult;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.usecase.sync.media.IDownloadFilesCache;
import gr.mivilin.usecase.sync.media.IDownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class SynchronizationActivity extends ThemeActivity {

	private int dialogCode;
	private int MAX;					//is used to determine the progress bar's max value
	private double weights[];			// used to determine the weight of each step of the synchronization process
	private IDownloadManager mDownloadManager;
	private IDownloadFilesCache mDownloadFilesCache;
	private final ISessionParams mSessionParams;
	
	private int init_completed;
	
	private boolean syncSuccessfullyCompleted;
	
	
	private long endTime;
	
	
	
	/**
	 * Selects which table set a fetch reads. GET_DOWNLOAD_BLOB_TABLES also changes the progress
	 * message to a batch count.
	 */
	private enum GetMethodType{
		GET_DOWNLOAD_TABLES,
		GET_UPLOAD_TABLES,
		GET_DOWNLOAD_BLOB_TABLES
	}
	
	/**
	 * This class runs the synchronization in the background
	 */
	private class SyncBackgroundTask extends AsyncTask<SynchronizationObject, Integer, IResult>{

		private boolean initAfterThat = false;
		private File backUpDB = null;
		private int replType = -1;
		
		/**
		 * The separator is appended so a sibling folder sharing the prefix, such as "Media2", does
		 * not count as inside. If either canonical path fails, the file is treated as outside and
		 * skipped.
		 */
		private boolean isInsideFolder(String folder, File file) {
			try {
				String basePath = new File(folder).getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}
		
		
		private IResult generalGetDataMethod(SynchronizationObject objSynchronizationObject, LocalDbManager objDbManager, int loopPar, GetMethodType methodType) {
			
			SyncResult objSyncResult = new SyncResult();
			ReplicationObjectResult objReplicationObjectResult;
			
			// A Batch is a set of records from a large table, sent in parts (batches)
			// BatchNumber counts the batches received so far
			int BatchNumber = 1;
			
			
			// One batch per pass. Every error exit ends the replication and closes the DB before
			// returning. Only the break after the last batch leaves the DB open, and it returns
			// the last batch's result.
			do{
						
				objSyncResult = getDataToUpdateOrDelete(objSynchronizationObject, methodType);
				if (objSyncResult.getErrorOccured()){
					callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
					objDbManager.closeDB();
					return objSyncResult;
				}
				else{
					// Parse retrieved data
					objReplicationObjectResult = parseDataToUpdateOrDelete(objSyncResult);
					if (objReplicationObjectResult.getErrorOccured()){
						objSyncResult.setErrorOccured(true);
						objSyncResult.setErrorMessage(objReplicationObjectResult.getErrorMessage());
						callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
						objDbManager.closeDB();
						return objSyncResult;
					}
					
					int progress = objReplicationObjectResult.getDataStep();
					int progressMax = objReplicationObjectResult.getDataCounter();
					
					// Calculate progress increment (according to the weight of this step) and update the progress bar
					double userProgress = (double) progress * MAX / progressMax;
					// Each step owns the slice of the bar from MAX*weights[loopPar-1] to
					// MAX*weights[loopPar], so loopPar must be at least 1 and below
					// weights.length. For example, with MAX=1000, weights[0]=0.2, weights[1]=0.5,
					// loopPar=1 and 3 of 10 records, userProgress=300 and the bar shows
					// 200+0.3*300=290.
					int tmpProgress = (int) Math.round((MAX * weights[loopPar - 1]) + (weights[loopPar] - weights[loopPar - 1]) * userProgress);
					publishProgress(tmpProgress);
					
					// and display a message

					if(methodType == GetMethodType.GET_DOWNLOAD_BLOB_TABLES)
						progress = BatchNumber;
					runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, updateProgressBar(progress, progressMax, methodType)));

					// An empty result ends the replication with an error
					String errorMessage = objReplicationObjectResult.getErrorMessage();
					// The progress and message are already updated before the empty result is
					// detected. The stored message uses spaces, not underscores.
					if(errorMessage != null && errorMessage.equals("JSON_RESULT_EMPTY")){ 
						runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.NoDataToUpdate), Toast.LENGTH_LONG));
						objSyncResult.setErrorOccured(true);
						objSyncResult.setErrorMessage("JSON RESULT EMPTY");
						
						callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
						objDbManager.closeDB();
						return objSyncResult;
					}
					
					//Update local DB with the retrieved Data
					IResult objUpdateLocalDbResult = updateLocalDB(objDbManager, objReplicationObjectResult, objSynchronizationObject, methodType);
					if (objUpdateLocalDbResult.getErrorOccured()){
						objSyncResult.setErrorOccured(true);
						objSyncResult.setErrorMessage(objUpdateLocalDbResult.getErrorMessage());
						
						callEndReplication(objSynchronizationObject, activitysProgressDialog, objSyncResult);
						objDbManager.closeDB();
						return objSyncResult;
					}
					
					// stop after the last batch
					if(!objReplicationObjectResult.getHasMoreBatches())
						break;
					
					BatchNumber++;
				}
			}while(true);
				
			return objSyncResult;
		}
		
		/**
		 * Uses the Download Manager to download the media files from the web service to
		 * the Media folder.<br>
		 * Operates by creating a list of Network requests and enqueueing them to the OS.
		 * Returns when all files are enqueued
		 */
		private void getLargeMediaFilesNew(LocalDbManager mLocalDbManager){
			// If the Media folder cannot be created, the method returns before any progress is
			// published.
			if (!Utils.createFolder("Media")) return;
			publishProgress(0); //show that we have just started something
			SynchronizationActivity.this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.GetLargeMediaFiles)));
			
			/**** Get mediaFiles from the database ****/
			String selectSQL = "Select MediaID, FileName, URI From tblMedia Where Downloaded=0 And IsLocalFile=1";
			DbResult<Cursor> dbResult = mLocalDbManager.executeQueryInLocalDB(selectSQL);
			 
			// if there was an error retrieving image file info, return
			if (dbResult.getErrorOccured())
				return;
			
			// execute returned Cursor
			Cursor mediaCursor = dbResult.getResult();
			int mediaCount = mediaCursor.getCount();
			Log.d("DOWNLOADER_MANAGER", "DOWNLOAD -> Files count = " + mediaCount);
			String path = Utils.getWorkingFolderAbsolutePath() + "/Media";
			// On Android Q or higher the target path is relative instead of under the working
			// folder.
			if (Utils.isAndroidQOrHigher())
				path = "PocketBizEnterprise/Media";
			
			// if no files to download, close cursor and upgrade last download date
			if (mediaCount == 0){
				mediaCursor.close();
				DownloadManagerMethods.updateLastDownloadDate(path);
				return;
			}
			
			// get credentials and URIs
			String url, start;
			SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
			
			url = prefs.getURL();
			try{
				if(url.endsWith("/")){ //if url ends with a slash then we need to take that slash away
					url = url.substring(0, url.length() - 1);
				}
				// If the URL has no slash, start is empty. A null URL throws here and ends the
				// method.
				start = url.substring(0,url.lastIndexOf("/")+1);//retrieve the first part of the url, e.g. http://webservices.example/blem ==> http://webservices.example/
			}catch (Exception e){
				mediaCursor.close();
				return;
			}
			
			String user = prefs.getSyncUsername();
			String pass = prefs.getSyncPassword();
			int compId = prefs.getSyncCompanyID();
			
			//for every file to be downloaded, we add it to the queue to fetched
			for (int i = 0; i < mediaCount; i++){
				int mediaId;
				String mediaName;
				String mediaUri;
				try{
					mediaCursor.moveToPosition(i);
					mediaId = mediaCursor.getInt(0);
					mediaName = mediaId + "-" + mediaCursor.getString(1); 
					mediaUri = mediaCursor.getString(2)
							.replace("$webservice$", start)
							.replace("$username$", URLEncoder.encode(user))
							.replace("$password$", URLEncoder.encode(pass))
							.replace("$companyid$", compId + "");
				}catch (Exception e){
					e.printStackTrace();
					// Multiplying before dividing keeps the integer result from truncating to 0.
					// With MAX=100 and 3 files the bar goes 33, 66, 100.
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				
				//if file name or file URI are void, update progress and skip to next file
				if (mediaName.equalsIgnoreCase("-") || mediaUri.equalsIgnoreCase("")) {
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				
				File file = new File(path, mediaName );
				if (!isInsideFolder(path, file)) {
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				// remove a file already at the target location before enqueueing the download
				if(file.exists()){
					file.delete();
				}
				
				Uri fileURI = Uri.parse(mediaUri);
				
				long downId = mDownloadManager.enqueue(
							fileURI,
							mediaName,
							Uri.fromFile(file));
				mDownloadFilesCache.add(downId, mediaId, file.getAbsolutePath());
				Log.d("DOWNLOADER_MANAGER", "ENQUEUE -> downaloadId: " + downId
						+ " mediaId: " + mediaId + " path: " + file.getAbsolutePath());
				
				publishProgress((i + 1) * MAX / mediaCount);
			}
			mediaCursor.close();
			
			// This is reached once every file has been enqueued or skipped. It does not wait for
			// downloads to finish.
			publishProgress(MAX); //DONE	
		}

		
		/**
		 * Downloads the media files and puts them in the Media folder of the working folder.
		 * In order to do this, it runs thru the not yet downloaded records of tblMedia in local DB and extracts filename
		 * and URL from there. It also gets the sync settings from sharedPreferences.
		 * 
		 * @param mLocalDbManager	local database to select mediaIds, file names and URIs
		 * 
		 */
		private void getLargeMediaFiles(LocalDbManager mLocalDbManager){
			// try to create a work folder in case there is none already
			if (!Utils.createFolder("Media")) return;
		
			publishProgress(0); //show that we have just started something
			SynchronizationActivity.this.runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.GetLargeMediaFiles)));
			
			/**** Get mediaFiles from the database ****/
			String selectSQL = "Select MediaID, FileName, URI From tblMedia Where Downloaded=0 And IsLocalFile=1";
			DbResult<Cursor> dbResult = mLocalDbManager.executeQueryInLocalDB(selectSQL);
			 
			// if there was an error retrieving image file info, complete the progress and return
			if (dbResult.getErrorOccured()){
				publishProgress(MAX);
				return;
			}
			
			// execute returned Cursor
			Cursor mediaCursor = dbResult.getResult();
			int mediaCount = mediaCursor.getCount();
			
			// if no files to download, complete the progress and close cursor
			if (mediaCount == 0){
				publishProgress(MAX);
				mediaCursor.close();
				return;
			}
			
			// get credentials and URIs
			String url, start;
			// Any skipped or failed file keeps the last download date unchanged, so the next sync
			// sees the download as incomplete.
			boolean depthErrorFoundInSync = false;
			SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
			
			url = prefs.getURL();
			try{
				if(url.endsWith("/")){ //if url ends with a slash then we need to take that slash away
					url = url.substring(0, url.length() - 1);
				}
				start = url.substring(0,url.lastIndexOf("/")+1);//retrieve the first part of the url, e.g. http://webservices.example/blem ==> http://webservices.example/
			}catch (Exception e){
				publishProgress(MAX);
				mediaCursor.close();
				return;
			}
			
			String user = prefs.getSyncUsername();
			String pass = prefs.getSyncPassword();
			int compId = prefs.getSyncCompanyID();
			String path = Utils.getWorkingFolderAbsolutePath() + "/Media";
			
			String mediaName;	//variable for keeping the filename from tblMedia
			String mediaUri;	//variable to download the resource from
			int mediaId; 		//in order to get the media ID from tblMedia
			File file;			//target file of the download
			
			//for every file to be downloaded, we download it directly
			for (int i = 0; i < mediaCount; i++){
				try{
					mediaCursor.moveToPosition(i);
					mediaId = mediaCursor.getInt(0);
					mediaName = mediaId + "-" + mediaCursor.getString(1); 
					mediaUri = mediaCursor.getString(2)
							.replace("$webservice$", start)
							.replace("$username$", URLEncoder.encode(user))
							.replace("$password$", URLEncoder.encode(pass))
							.replace("$companyid$", compId + "");
				}
				catch (Exception e){
					e.printStackTrace();
					depthErrorFoundInSync = true;
					// This path sets the error flag but publishes no progress for the file.
					continue;
				}
				
				//if file name or file URI are void, update progress and skip to next file
				if (mediaName.equalsIgnoreCase("-") || mediaUri.equalsIgnoreCase("")) {
					publishProgress((i + 1) * MAX / mediaCount);
					continue;
				}
				
				file = new File(path,mediaName);
				if (!isInsideFolder(path, file)) {
					publishProgress((i + 1) * MAX / mediaCount);
					depthErrorFoundInSync = true;
					continue;
				}
				
				//open the http connection and on fail go to the next file
				InputStream is = Utils.OpenHttpConnection(mediaUri);
				if (is == null) {
					publishProgress((i + 1) * MAX / mediaCount);
					depthErrorFoundInSync = true;
					continue;
				}
				
				try{
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte [1024];
					FileOutputStream fos = new FileOutputStream(file);
					int count;
					
					while ((count = bis.read(buffer)) != -1)
						fos.write(buffer, 0, count);
					
					fos.flush(); //finally flush the buffer	
					fos.close();
					is.close();
					
					//the file is downloaded, mark it in the DB
					ContentValues values = new ContentValues();
					values.put("Downloaded", 1);
					// The row is marked only after the whole stream is written and both streams
					// are closed.
					mLocalDbManager.makeUpdate("tblMedia", values, "MediaId = " + mediaId, null);
					// The continue still runs the finally block, so progress is published, but it
					// skips the flag below. That means depthErrorFoundInSync is set only when the
					// copy throws.
					continue;
				}catch(Exception e){
					e.printStackTrace();
					// A partly written file is removed. Downloaded stays 0, so the file is
					// selected again on the next sync.
					if (file.exists()) //if for some reason we have created a file, go ahead and delete it directly
						file.delete();
				}catch(OutOfMemoryError o){
					o.printStackTrace();
					if (file.exists()) //if for some reason we have created a file, go ahead and delete it directly
						file.delete();
				}finally{
					//update the progress bar
					publishProgress((i + 1) * MAX / mediaCount);
				}
				// This is reached only after an exception or OutOfMemoryError, so a failed copy
				// blocks the last-download-date update.
				depthErrorFoundInSync = true;
			}
			
			mediaCursor.close();
			
			if(!depthErrorFoundInSync){
				DownloadManagerMethods.updateLastDownloadDate(path);
			}
			
			publishProgress(MAX); //DONE
		
		}

		@Override
		protected void onPostExecute(IResult result) {
			
			try{
				endTime = SystemClock.uptimeMillis();
				
				dismissActivitysProgressDialog();
				// generalResult is only written while holding locker.
				synchronized(locker){
					generalResult = result;
				}
				// A successful result must carry a non-null message. "DROPE" on success opens the
				// force-init dialog instead of the completion steps.
				if (!result.getErrorOccured() && result.getErrorMessage().equalsIgnoreCase("DROPE")){
					showForceInitDialog();
					return;
				}
				else if (result.getErrorOccured()){
					// on error for replication types 3, 4 and 5 set init_completed to 2
					if (replType == 3 || replType == 4 || replType == 5){
						init_completed = 2;
					}
					// When a backup is held, the user is offered a restore. Only the other branch
					// re-enables the start button here.
					if (backUpDB != null)
						showRestoreDBDialog(result.getErrorMessage(), backUpDB);
					else{
						dialogCode = 2;
						showDialog(2);
						Button button = (Button) findViewById(R.id.SyncStartSyncBtn);
						button.setClickable(true);	
					}
					return;
				}
				((CheckBox)findViewById(R.id.UploadOnlyCheckBox)).setEnabled(true);
				RelativeLayout uploadOnlyRelativelayout = (RelativeLayout) findViewById(R.id.UploadOnlyRelativelayout);
				uploadOnlyRelativelayout.setEnabled(true);
				uploadOnlyRelativelayout.setClickable(true);
				updateLastSyncDate();
				syncSuccessfullyCompleted = true;
				// The backup is removed only after a successful sync, never on error.
				clearBackUpDB();
			
				// After a successful sync, the copy-and-delete task runs unless the sync error
				// activity is shown.
				if (initAfterThat){
					if (showSyncErrorDialogActvity(false))
						return;
					CopyAndDeleteDBTask objCopyAndDeleteDBTask = new CopyAndDeleteDBTask();
					objCopyAndDeleteDBTask.execute();
					return;
				}
				else{
					if (replType == 1 || replType == 3 || replType == 4 || replType == 5){
						init_completed = 1;
					}
					dialogCode = 10;
					showDialog(10);
					
					//set back the button on start sync button
					Button button = (Button) findViewById(R.id.SyncStartSyncBtn);
					button.setClickable(true);
					Toast.makeText(myActivityContext, myActivityContext.getString(R.string.SyncCompleteMessage), Toast.LENGTH_LONG).show();

					mSessionParams.cleanXMLsAfterSuccessfulSynchronization();
					// dialogCode is reset only after the completion dialog is shown.
					dialogCode = -1;
				}
		
				return;
			}catch(WindowManager.BadTokenException wte){
				wte.printStackTrace();
			}
		}
		
		private void clearBackUpDB(){
			if (backUpDB != null)
				backUpDB.delete();
			else{
				if (replType == 3 || replType == 4 || replType == 5){
					mSessionParams.getCurrentSlm();
					SharedPreferencesManager sharedPrefs = SharedPreferencesManager.getInstance();
					String path = sharedPrefs.getFullDatabasePath() + "DBBackup/" + sharedPrefs.getDatabaseName();
					File backUpDB = new File(path);
					backUpDB.delete();
					
				}
					
			}
		}
		
	}


}
