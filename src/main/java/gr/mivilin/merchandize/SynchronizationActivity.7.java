package gr.mivilin.merchandize;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.MediaProcessByID;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Main form of the sync for this application
 */
public class SynchronizationActivity extends ThemeActivity {


	private final Configuration mConfiguration;
	private final ISessionParams mSessionParams;

	private ArrayList<SyncErrorObject> sync_errors;
	private enum GetMethodType {
		GET_DOWNLOAD_TABLES,
		GET_UPLOAD_TABLES,
		GET_DOWNLOAD_BLOB_TABLES
	}


	/**
	 * Sync options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Query analyzer, error log and media update items appear only when a slm is in session.
		// Settings is always added.
		if (this.mSessionParams.getCurrentSlm() != null) {
			// Every item uses id 0, so clicks are handled by the per-item listeners rather than by
			// item id.
			MenuItem item = menu.add(0, 0, 0, R.string.OptionsMenuQueryAnalyzer);

			item.setIcon(R.drawable.database);
			item.setAlphabeticShortcut('q');
			item.setOnMenuItemClickListener(query_analyzer_Click);

			item = menu.add(0, 0, 0, R.string.OptionsMenuErrorLog);
			item.setIcon(R.drawable.errorlog);
			item.setAlphabeticShortcut('e');
			item.setOnMenuItemClickListener(error_log_Click);

			if (this.mConfiguration.isShowSetFilesDownloaded()) {
				item = menu.add(0, 0, 0, R.string.OptionsMenuUpdateTblMedia);
				item.setIcon(R.drawable.sync);
				item.setAlphabeticShortcut('m');
				item.setOnMenuItemClickListener(updateTblMedia_Click);
			}
		}
		MenuItem item = menu.add(0, 0, 0, myActivityContext.getString(R.string.MenuItemSettings));
		item.setAlphabeticShortcut('a');
		item.setIcon(R.drawable.settings);
		item.setOnMenuItemClickListener(Setting_Click);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Re-formats a date string of any known format in the UK locale, UTC.
	 */
	private String convertDateToUkLocale(String date) throws ParseException {
		// Parsing and formatting use the same pattern and UTC zone, so the text keeps its layout
		// with no hour shift. Only locale-dependent parts such as month names change to the UK
		// form.
		String pattern = DateFormatter.determineDateFormat(date);
		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.UK);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(formatter.parse(date));
	}

	private long startTime;

	private MenuItem.OnMenuItemClickListener updateTblMedia_Click;

	private MenuItem.OnMenuItemClickListener query_analyzer_Click;

	private MenuItem.OnMenuItemClickListener error_log_Click;

	private MenuItem.OnMenuItemClickListener Setting_Click;

	private double[] weights;
	private int MAX;

	/**
	 * Calculates the size in KB of the binary data waiting to be sent
	 */
	private class CalculateBinaryDataToSendAsyncTask extends AsyncTask<Void,Void,Integer>
	{
		@Override
		protected void onPreExecute() {
			((ProgressBar) findViewById(R.id.CaclulateBlobDataToSendProgressBar)).setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			LocalDbManager ldm = null;
			try {
				// The size is summed over every table listed in srPDARange for the current slm.
				// The result is -1 on any failure, 0 when the range table is empty, and otherwise
				// the total in KB.
				String slmid = SynchronizationActivity.this.mSessionParams.getCurrentSlm().getSlmid();
				ldm = new LocalDbManager(SynchronizationActivity.this.myActivityContext,slmid);

				ldm.openDBWritable();

				DbResult<Cursor> cursor = ldm.executeQueryInLocalDB("SELECT tablename FROM srPDARange");

				if(cursor.getErrorOccured())
				{
					ldm.closeDB();
					return -1;
				}

				Cursor rangeCursor = cursor.getResult();

				if(rangeCursor.getCount() == 0)
				{
					if(!rangeCursor.isClosed())
					{
						rangeCursor.close();
					}
					ldm.closeDB();
					return 0;
				}

				rangeCursor.moveToFirst();
				int total_size = 0;

				while(!rangeCursor.isAfterLast())
				{
					String tablename = rangeCursor.getString(0);
					DbResult pragma_cursor = ldm.executeQueryInLocalDB("PRAGMA table_info("+tablename+")");

					if(pragma_cursor.getErrorOccured())
					{
						Cursor curs = (Cursor)pragma_cursor.getResult();
						if(curs!=null)
						{
							if(!curs.isClosed())
							{
								curs.close();
							}
						}
						ldm.closeDB();
						return -1;

					}

					DbResult dbResult = checkIfTableHasBinaryColumns(pragma_cursor);

					if(dbResult.getErrorOccured())
					{
						Cursor curs = (Cursor)pragma_cursor.getResult();
						if(curs!=null)
						{
							if(!curs.isClosed())
							{
								curs.close();
							}
						}
						ldm.closeDB();
						return -1;
					}

					boolean has_binary_data_columns = (Boolean)dbResult.getResult();

					// Tables without binary columns add nothing to the total and are skipped.
					if(!has_binary_data_columns)
					{
						rangeCursor.moveToNext();
						continue;
					}

					int table_size = calculateBinaryDataToSendForSingleTable(ldm,tablename,pragma_cursor);

					if(table_size == -1)
					{
						Cursor curs = (Cursor)pragma_cursor.getResult();
						if(curs!=null)
						{
							if(!curs.isClosed())
							{
								curs.close();
							}
						}
						ldm.closeDB();
						return -1;
					}
					total_size = total_size + table_size;
					rangeCursor.moveToNext();
				}
				ldm.closeDB();
				return total_size;

			}
			catch(OutOfMemoryError oome){
				oome.printStackTrace();
				if(ldm != null)
					ldm.closeDB();

				return -1;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				if(ldm != null)
					ldm.closeDB();

				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.CaclulateBlobDataToSendProgressBar);
			progressBar.setVisibility(View.GONE);

			// -1 is the failure marker from doInBackground. On failure the label keeps its old
			// text and auto sync is not started.
			if(result == -1)
			{
				return;
			}

			NumberFormat numberFormatter = NumberFormat.getInstance();
			String size = numberFormatter.format(result.intValue());

			TextView calculateBlobDataToSendText = (TextView)findViewById(R.id.CaclulateBlobDataToSendTextView);
			calculateBlobDataToSendText.setText(getString(R.string.SyncCalculateBinaryDataSizeBtnText) + " ~"+size+"KB");
			// Auto sync is attempted only after the blob size has been worked out successfully.
			startAutoSyncIfIsPossible();
		}

	}

	private class GetLogoImageAsyncTask extends MediaProcessByID
	{
		public GetLogoImageAsyncTask(Context context, int mediaType) {
			super(context, mediaType);
		}


		@Override
		protected void onPreExecute() {
			activitysProgressDialog = ProgressDialog.show(
					myActivityContext,
					getString(R.string.CustomerListProgressDialogTitle),
					getString(R.string.SyncGetImageLogoDialog));
		}

		@Override
		protected void onPostExecute(File file) {
			dismissActivitysProgressDialog();
			// Every outcome ends by showing the sync error dialog. The splash image path is stored
			// only when a file was returned.
			if (this.errorOccured) {
				showInformativeMessage(this.errorMessage);
				showSyncErrorDialogActvity(true);
			}
			else {
				if(file!=null) {
					SharedPreferencesManager sharedPreferencesManager =	SharedPreferencesManager.getInstance();
					sharedPreferencesManager.setSplashImagePath(file.getAbsolutePath());
					showSyncErrorDialogActvity(true);
				}
				else
				{
					showInformativeMessage(getString(R.string.SyncGetImageLogoDialogError));
					showSyncErrorDialogActvity(true);
				}
			}
		}

	}

	private class SyncBackgroundTask extends
			AsyncTask<SynchronizationObject, Integer, IResult> {

		boolean sendBlobData;
		boolean syncLargeFiles;

		private boolean initAfterThat = false;
		private File backUpDB = null;
		private int replType = -1;

		public SyncBackgroundTask(File db, boolean initAfterThat)
		{
			this.initAfterThat = initAfterThat;
			backUpDB = db;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Update the progress status
			activitysProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			// The checkbox states are read here on the UI thread, because doInBackground cannot
			// touch views. sync_errors is reset for each run.
			activitysProgressDialog = new ProgressDialog(myActivityContext);
			activitysProgressDialog.setTitle(R.string.app_name);
			activitysProgressDialog
			.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activitysProgressDialog.setCancelable(false);
			activitysProgressDialog.setMessage(myActivityContext
					.getString(R.string.StartingSyncMessage));
			activitysProgressDialog.setSecondaryProgress(100);
			// The dialog maximum matches MAX, so the values published from weights fill the bar in
			// the same scale.
			activitysProgressDialog.setMax(MAX);
			activitysProgressDialog.show();
			sync_errors = new ArrayList<SyncErrorObject>();
			CheckBox chb = (CheckBox)findViewById(R.id.SendBlobDataCheckBox);
			sendBlobData = chb.isChecked();
			chb = (CheckBox)findViewById(R.id.SyncLargeFilesCheckBox);
			syncLargeFiles = chb.isChecked();
		}

		@Override
		protected IResult doInBackground(SynchronizationObject... params) {
			IResult result;
			IResult sendDataResult;
			IResult schemaChangeMethodResult;
			IResult tablesMethodResult;
			IResult tableChangesResult;
			IResult endReplResult;
			boolean isForBatch = false;

			if(SynchronizationActivity.this.mConfiguration.isDownloadManagerUsed())
			{
				UpdateDownloadFilesPreferenceListBeforeSync();
			}

			//Record SyncStartTime
			startTime = SystemClock.uptimeMillis();

			// Start Replication
			result = startReplication(params[0]);
			if (result.getErrorOccured()) {
				return result;
			}

			// Get ReplId, and maxUv from result
			result = getReplIdAndMaxUvFromStartReplication(
					(SyncResult) result, params[0]);
			if (result.getErrorOccured()) {
				return result;
			}

			// Progress is scaled to the dialog maximum. For example, with MAX = 100 and weights[0]
			// = 0.1 this publishes 10.
			this.publishProgress((int) Math.round(MAX * weights[0]));

			//Get Reptype
			this.replType = params[0].getReplType();

			//Check if is forBatch
			isForBatch = (params[0].getReplType() == 2);


			// A replid of -2 ends the task early with no error and the marker message "DROPE". No
			// local database is opened and EndReplication is not called.
			if(params[0].getReplid() == -2)
			{
				result = new SyncResult();
				result.setErrorOccured(false);
				result.setErrorMessage("DROPE");
				return result;
			}

			//We need the slm id
			Slm slm = mSessionParams.getCurrentSlm();

			//We need a local database manager
			LocalDbManager ldm = new LocalDbManager(myActivityContext,
					slm.getSlmid());

			ldm.openDBWritable();


			// For replication types 3, 4 and 5, initCompleted is set to 2 before any data is sent.
			if(replType == 3 || replType == 4 || replType == 5)
			{

				//We set initCompleted = 2 on SlmUploadDb
				DbResult dbResult = updateInitCompleted(ldm, 2);

				if (dbResult.getErrorOccured()) {
					result.setErrorOccured(true);
					result.setErrorMessage(dbResult.getErrorMessage());
					callEndReplication(params[0], activitysProgressDialog,
							result);
					ldm.closeDB();
					return result;
				}
			}

			// Pending data is sent only after a first sync has been completed (initCompleted not
			// 0).
			if(params[0].getInitCompleted() != 0)
			{
				//Send DATA
				sendDataResult = sendDataMethod((SyncResult) result, params[0],sendBlobData);
				if (sendDataResult.getErrorOccured()) {
					result.setErrorOccured(true);
					result.setErrorMessage(sendDataResult.getErrorMessage());
					callEndReplication(params[0], activitysProgressDialog,result);
					return result;
				}
			}

			this.publishProgress((int) Math.round(MAX * weights[1]));


			// On later syncs, upload tables are fetched before the schema changes are requested.
			// On the first sync they are fetched after the table logic instead.
			if(params[0].getInitCompleted() != 0) {
				// Upload tables are synced before the schema changes
				if (params[0].getUploadDbVersion() != -1 && !isForBatch) {
					result = generalGetDataMethod(params[0], ldm,2,GetMethodType.GET_UPLOAD_TABLES);
					if (result.getErrorOccured()) {
						ldm.closeDB();
						return result;
					}
				}
			}

			this.publishProgress((int) Math.round(MAX * weights[2]));

			// Index into weights for the next progress step. Non-batch runs use weights[3] through
			// weights[9] or weights[10]. Batch runs jump to 4 and use weights[4] to weights[6].
			// weights therefore needs at least 11 entries.
			int count = 3;

			if(!isForBatch) {
				schemaChangeMethodResult = getSchemaChangesMethod(
						(SyncResult) result, params[0]);

				if (schemaChangeMethodResult.getErrorOccured()) {
					result.setErrorOccured(true);
					result.setErrorMessage(schemaChangeMethodResult
							.getErrorMessage());
					callEndReplication(params[0], activitysProgressDialog, result);
					return result;
				}
				this.publishProgress((int) Math.round(MAX * weights[count++]));

				// Apply schema changes

				result = (SyncResult) applySchemaChanges(
						schemaChangeMethodResult, ldm, params[0]);

				this.publishProgress((int) Math.round(MAX * weights[count++]));

				if (result.getErrorOccured()) {
					ldm.closeDB();
					return result;
				}
			} else {
				count = 4;
			}



			if (!isForBatch) {
				//Download the new data
				result = generalGetDataMethod(params[0],ldm,count++,GetMethodType.GET_DOWNLOAD_TABLES);
				this.publishProgress((int) Math.round(MAX * weights[count - 1]));
				if (result.getErrorOccured()) {
					ldm.closeDB();
					return result;
				}
			}


			if (!isForBatch) {
				//Check if we have to download Binary Blobs
				if (params[0].getBlobDbVersion() != -1) {
					result = generalGetDataMethod(params[0],ldm,count,GetMethodType.GET_DOWNLOAD_BLOB_TABLES);
					if (result.getErrorOccured()) {
						ldm.closeDB();
						return result;
					}
				}
				// count advances even when there is no blob database (version -1), so the later
				// weights indices stay the same either way.
				count++;
				this.publishProgress((int) Math.round(MAX * weights[count - 1]));
			}

			// Get column info
			tablesMethodResult = getTablesMethod(params[0]);
			if (tablesMethodResult.getErrorOccured()) {
				result.setErrorOccured(true);
				result.setErrorMessage(tablesMethodResult.getErrorMessage());
				callEndReplication(params[0], activitysProgressDialog, result);
				return result;
			}

			this.publishProgress((int) Math.round(MAX * weights[count++]));

			// Apply column changes
			tableChangesResult = applyTablesLogic(tablesMethodResult, ldm,
					params[0], slm.getSlmid(),isForBatch);
			this.publishProgress((int) Math.round(MAX * weights[count++]));

			if (tableChangesResult.getErrorOccured()) {
				result.setErrorOccured(true);
				result.setErrorMessage(tableChangesResult.getErrorMessage());
				callEndReplication(params[0], activitysProgressDialog, result);
				ldm.closeDB();
				return result;
			}


			if (!isForBatch) {
				// First sync only: fetch upload tables, mark already present local media as
				// downloaded, then set initCompleted = 1 so later runs take the normal path.
				if (params[0].getInitCompleted() == 0) {

					if (params[0].getUploadDbVersion() != -1) {
						result = generalGetDataMethod(params[0],
								ldm, count,
								GetMethodType.GET_UPLOAD_TABLES);
						if (result.getErrorOccured()) {
							ldm.closeDB();
							return result;
						}
					}

					this.publishProgress((int) Math.round(MAX
							* weights[count++]));

					//This is the first sync, we fill the download files
					updateMediaTable(ldm);

					//We set initCompleted = 1 on SlmUploadDb
					DbResult dbResult = updateInitCompleted(ldm, 1);

					if (dbResult.getErrorOccured()) {
						result.setErrorOccured(true);
						result.setErrorMessage(dbResult
								.getErrorMessage());
						callEndReplication(params[0], activitysProgressDialog,
								result);
						ldm.closeDB();
						return result;
					}
				}
			}

			//Call EndReplication
			endReplResult = callEndReplication(params[0],
					activitysProgressDialog, result);

			if(endReplResult.getErrorOccured())
			{
				ldm.closeDB();
				return endReplResult;
			}
			this.publishProgress((int) Math.round(MAX * weights[count++]));

			// Large media files are fetched after EndReplication, so their outcome does not change
			// the returned result.
			if(syncLargeFiles)
			{
				if(mConfiguration.isDownloadManagerUsed())
				{
					getLargeMediaFilesNew(ldm);
				} else
				{
					getLargeMediaFiles(ldm);
				}
			}

			//Close the database
			ldm.closeDB();

			// Visit end info is sent only when EndReplication succeeded.
			SendEndVisitInfo();
			return endReplResult;
		}

		private void updateMediaTable(LocalDbManager ldm) {
			// Marks local media files modified on or before the date stored in
			// LastDownloadDate.txt as downloaded. If the file is absent, nothing changes.
			String backupPath = Utils.getWorkingFolderAbsolutePath()+"/Media";
			File lastDownloadDateFile = new File(backupPath, "LastDownloadDate.txt");
			if(lastDownloadDateFile.exists())
			{
				try {
					FileInputStream fin = new FileInputStream(lastDownloadDateFile);
					byte[] bytes = new byte[(int)lastDownloadDateFile.length()];
					fin.read(bytes, 0, (int)lastDownloadDateFile.length());
					fin.close();

					String downloadDate = new String(bytes);
					// Newlines are stripped so the date can be bound as the query argument without
					// trailing line breaks.
					downloadDate = downloadDate.replace("\n","");

					ContentValues cv = new ContentValues();
					cv.put("Downloaded",1);
					ldm.makeUpdate("tblMedia", cv, "IsLocalFile=1 And DateModified <= ?", new String[]{downloadDate});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
