package gr.mivilin.merchandize;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.customerlist.listxml.IReparseXmlsProcess;
import gr.mivilin.customerlist.listxml.ReparseXmlsProcess;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.merchandizeClasses.ConfigurationObject;
import gr.mivilin.merchandizeClasses.EndVisitInfo;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SynchronizationActivity extends ThemeActivity {

	private View.OnClickListener StartSyncBtn_Click;

	private String savedSlmid;
	//Init state read from the local database of the slm; -1 if the check failed.
	private int init_completed;
	
	/**
	 * Maximum value of the progress dialogs of the synchronization tasks.
	 */
	private int MAX;

	/**
	 * The session parameters, holding the current active SLM.
	 */
	private final ISessionParams mSessionParams;
	
	private final Configuration mConfiguration;

	private enum GetMethodType { 
		GET_DOWNLOAD_TABLES, GET_UPLOAD_TABLES, GET_DOWNLOAD_BLOB_TABLES }
	private enum NewRangeType { Prime, Secondary }


	//Perform the checkForInit task.
	private class CheckForInitTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute()
		{
			dismissActivitysProgressDialog();
			activitysProgressDialog =  ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), 
					myActivityContext.getString(R.string.SyncCheckingForInitDialogText));
			Button syncStartSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			syncStartSyncBtn.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			LocalDbManager dbManager = null;
			try
			{
				Slm slm = mSessionParams.getCurrentSlm();
				// Falls back to savedSlmid when the session has no current SLM.
				if (slm != null)
					dbManager = new LocalDbManager(myActivityContext, slm.getSlmid());
				else
					dbManager = new LocalDbManager(myActivityContext, savedSlmid);
				dbManager.openDBReadable();

				// Only element 4 of the returned array is used here, as the init state.
				long[] v = getDBVersionAndSchemaVersion(dbManager);
				dbManager.closeDB();
				init_completed = (int) v[4];
			}
			catch (Exception e)
			{
				init_completed = -1;
				e.printStackTrace();
				if (dbManager != null)
					dbManager.closeDB();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissActivitysProgressDialog();
			Button syncStartSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			syncStartSyncBtn.setEnabled(true);
			// Upload-only stays available only when the init state is exactly 1, so a failed check
			// (-1) also disables it.
			if (init_completed != 1) {
				CheckBox uploadOnlyCheckBox = (CheckBox) findViewById(R.id.UploadOnlyCheckBox);
				uploadOnlyCheckBox.setEnabled(false);
				RelativeLayout uploadOnlyRelativelayout = (RelativeLayout) findViewById(R.id.UploadOnlyRelativelayout);
				uploadOnlyRelativelayout.setEnabled(false);
				uploadOnlyRelativelayout.setClickable(false);
			}
			return;
		}
	}

	//Perform the copy and delete DB task.
	private class CopyAndDeleteDBTask extends AsyncTask<Void, Integer, IResult> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			activitysProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			activitysProgressDialog.setTitle(R.string.app_name);
			activitysProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activitysProgressDialog.setCancelable(false);
			activitysProgressDialog.setMessage(myActivityContext.getString(R.string.SyncCopyAndDeleteAsyncTaskMsg));
			activitysProgressDialog.setSecondaryProgress(100);
			activitysProgressDialog.setMax(MAX);
			activitysProgressDialog.show();

			// Runs on the UI thread before doInBackground, so the cached helper is cleared before
			// the database file is copied and deleted.
			DbHelper.clearInstance();
		}

		@Override
		protected IResult doInBackground(Void... arg0) {
			IResult result = copyDBAndSync();
			return result;
		}

		@Override
		protected void onPostExecute(IResult result) {
			dismissActivitysProgressDialog();
			if (result.getErrorOccured()) {
				showInformativeMessage(result.getErrorMessage());
				Button startSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
				startSyncBtn.setEnabled(true);
			} else {
				File file = (File) result.getResult();
				prepareForSync(false, 3, file);
			}
		}

		/**
		 * Copies the database file into the "DBBackup" folder under the database path, then
		 * deletes the original. On success the result holds the backup File, which onPostExecute
		 * passes to prepareForSync. Any exception or OutOfMemoryError gives an error result and
		 * skips the delete.
		 */
		private SyncResult copyDBAndSync()
		{
			SyncResult result = new SyncResult();
			try {
				mSessionParams.getCurrentSlm();
				SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
				String fullDbFilePath = sharedPreferencesManager.getFullDatabasePath() +
						sharedPreferencesManager.getDatabaseName();
				String fullDbBackupPath = sharedPreferencesManager.getFullDatabasePath() + "DBBackup/" +
						sharedPreferencesManager.getDatabaseName();
				File dirDBBackup = new File(sharedPreferencesManager.getFullDatabasePath() + "DBBackup");
				if (!dirDBBackup.exists())
					dirDBBackup.mkdirs();

				File inputFile = new File(fullDbFilePath);
				File outputFile = new File(fullDbBackupPath);

				int count = 0;
				FileInputStream inputFileStream = new FileInputStream(inputFile);
				FileOutputStream outputFileStream = new FileOutputStream(outputFile);

				byte[] dataArray = new byte[1024];

				// Get the size of the file
				long length = inputFile.length();

				long total = 0;
				// Guards the percentage below against division by zero when the database file is
				// empty.
				if(length == 0)
					length++;
				while ((count = inputFileStream.read(dataArray)) != -1) {
					total += count;
					// Publishing the progress....
					outputFileStream.write(dataArray, 0, count);
					// Progress is the percentage of bytes copied so far, e.g. 512 of 2048 bytes
					// gives 25.
					publishProgress((int)Math.abs((((double)total/(double)length)*100)));
				}

				try {
					outputFileStream.flush();
					outputFileStream.close();
					inputFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// The original is removed only after the whole copy has been written and the
				// streams closed.
				inputFile.delete();

				result.setErrorOccured(false);
				result.setResult(outputFile);
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncCopyAndDeleteDBAsyncTaskErrorMsg));
				return result;
			}
			catch (Exception e) {
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncCopyAndDeleteDBAsyncTaskErrorMsg));
				return result;
			}
			return result;
		}
	}

	//Perform the restoreDB task.
	private class RestoreDBTask extends AsyncTask<Void, Integer, IResult> {
		private File dbFile = null;

		public RestoreDBTask(File dbFile) {
			this.dbFile = dbFile;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			activitysProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			activitysProgressDialog.setTitle(R.string.app_name);
			activitysProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activitysProgressDialog.setCancelable(false);
			activitysProgressDialog.setMessage(myActivityContext.getString(R.string.SyncRestoreDBAsyncTaskMsg));
			activitysProgressDialog.setSecondaryProgress(100);
			activitysProgressDialog.setMax(MAX);
			activitysProgressDialog.show();
		}

		@Override
		protected IResult doInBackground(Void... arg0) {
			IResult result = restoreDB(dbFile);
			return result;
		}

		@Override
		protected void onPostExecute(IResult result) {
			Button syncStartSyncBtn;

			dismissActivitysProgressDialog();
			syncStartSyncBtn = (Button) findViewById(R.id.SyncStartSyncBtn);
			syncStartSyncBtn.setOnClickListener(StartSyncBtn_Click);
			syncStartSyncBtn.setEnabled(true);

			if (result.getErrorOccured()) {
				showInformativeMessage(result.getErrorMessage());
				// A failed restore marks the init state as unknown.
				init_completed = -1;
				CommunicationWithWSReporter.writeToFile("Error while restoring Db");
			}
			else
				CommunicationWithWSReporter.writeToFile("Restore Db successful");

		}

		/**
		 * Replaces the current database file with the given backup, then deletes the backup. Any
		 * exception or OutOfMemoryError gives an error result, and the backup file is then kept.
		 */
		private SyncResult restoreDB(File backupFile)
		{
			SyncResult result = new SyncResult();
			try
			{
				mSessionParams.getCurrentSlm();
				SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
				String fullDbFilePath = sharedPreferencesManager.getFullDatabasePath() + sharedPreferencesManager.getDatabaseName();

				// The existing database is deleted before the copy, so a failure after this point
				// leaves no database at that path.
				File oldBackup = new File(fullDbFilePath);
				oldBackup.delete();
				// Here inputFile is the destination (the database path) and outputFile is the
				// source backup.
				File inputFile = new File(fullDbFilePath);
				File outputFile = backupFile;

				int count = 0;
				FileInputStream inputFileStream = new FileInputStream(outputFile);
				FileOutputStream outputFileStream = new FileOutputStream(inputFile);

				byte[] dataArray = new byte[1024];

				// Get the size of the file
				long length = outputFile.length();

				long total = 0;
				// Avoids division by zero for an empty backup file.
				if(length == 0)
					length++;
				while ((count = inputFileStream.read(dataArray)) != -1) {
					total += count;
					// Publishing the progress....
					outputFileStream.write(dataArray, 0, count);
					publishProgress((int)Math.abs(((total/(double)length)*100)));
				}

				try {
					outputFileStream.flush();
					outputFileStream.close();
					inputFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				outputFile.delete();
				result.setErrorOccured(false);
			}
			catch (OutOfMemoryError e){
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncRestoreDBAsyncTaskErrorMsg));
				return result;
			}
			catch (Exception e) {
				e.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(getString(R.string.SyncRestoreDBAsyncTaskErrorMsg));
				return result;
			}
			return result;
		}
	}

	private class GetConfigurationAsyncTask extends AsyncTask<Void, Void, IResult>{

		@Override
		protected void onPreExecute()
		{
			// Reuses the existing progress dialog, so one must already be showing when this task
			// starts.
			runOnUiThread( new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.SplashRetrievingSettings)));
			activitysProgressDialog.setCancelable(false);
		}

		@Override
		protected IResult doInBackground(Void... params) {
			// The held configuration is cleared before the new one is fetched.
			mConfiguration.clear();

			String slmId = mSessionParams.getCurrentSlm().getSlmid();
			int slmType = mSessionParams.getCurrentSlm().getSlmType();
			return ConfigurationObject.getDefaultConfigurationObject(myActivityContext, activitysProgressDialog, slmId, slmType, true);
		}
		
		@Override
		protected void onPostExecute(IResult result){
			dismissActivitysProgressDialog();
			// On error, the XML reparse and the logo refresh are skipped.
			if(result.getErrorOccured()){
				showInformativeMessage(result.getErrorMessage());
				return;
			}

			IReparseXmlsProcess process = new ReparseXmlsProcess();
			try {
				process.start();
			} catch(Exception ex) {
				showInformativeMessage(ex.getMessage());
				return;
			}

			// Refresh the Logo
			initLogo(); 
		}
	}

	private class SyncBackgroundTask extends AsyncTask<SynchronizationObject, Integer, IResult> {

		/**
		 * Sends the stored end visit infos in order and saves back only the ones not yet sent.
		 */
		private void SendEndVisitInfo() {
			publishProgress(0);
			runOnUiThread( new ChangeProgressDialogMessageInUIThread(myActivityContext,
					activitysProgressDialog, myActivityContext.getString(R.string.SyncSendEndVisitInfo)));
			ArrayList<EndVisitInfo> EndVisitinfo = new ArrayList<EndVisitInfo>();
			SharedPreferences preferences = myActivityContext.getSharedPreferences("PREFERENCES", 0);
			try {
				// Used as the default when no stored list exists, so the loop below then runs zero
				// times.
				String endVisitInfo = 
						ObjectSerializeDeserialize.ObjectSerialization(new ArrayList<EndVisitInfo>());
				endVisitInfo = preferences.getString("endvisitinfo", endVisitInfo);
				EndVisitinfo = (ArrayList<EndVisitInfo>)
						ObjectSerializeDeserialize.ObjectDeserialization(endVisitInfo);

				int total=EndVisitinfo.size();
				int index=0;
				// Send the stored end visit infos one by one, stopping at the first failure
				while (EndVisitinfo.size() > 0)
				{
					EndVisitInfo item = EndVisitinfo.get(0);
					HttpResponseResult ret = DatabaseFunctions.SlmMonitor(item.getSlmId(), 
							item.getDeviceId(), item.getLocalDateTime(), item.getAction(), item.getVisitId(), 
							"0", myActivityContext);
					index++;
					// Progress scales to MAX by items tried, e.g. MAX 100 with 4 items gives 25
					// after the first. Inside the loop total is at least 1, so there is no
					// division by zero.
					publishProgress(MAX*index/total);
					// An item counts as sent only on status 200 with no error. Otherwise it stays
					// at the head of the list, and all later items are kept too.
					if(ret.getErrorOccured() || ret.getHttpStatusCode() != 200)
						break;
					EndVisitinfo.remove(0);
				}						
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				// Runs even after an exception, so whatever is still in the list is saved for the
				// next attempt.
				String endVisitInfo=ObjectSerializeDeserialize.ObjectSerialization(EndVisitinfo);
				SharedPreferencesManager.getInstance().setEndVisitInfo(endVisitInfo);				
				publishProgress(MAX);
			}
		}
	}

}
