/*
 * Shows the current customer's media files in a list and loads the local copies of the files that
 * are already downloaded. When the view is created, a configured SQL query runs on the offline
 * database in a background task, with $CUSID$ and $SLMID$ filled in from the session. Its rows
 * become CustomerMediaFile entries in the shared files list. downloadMediaFilesIfNeeded then walks
 * that list one index at a time, and each getMediaFilesAsyncTask continues the walk from its
 * onPostExecute. So file loads run one after another, and the list is shown only when the walk
 * reaches the last entry. Tapping an entry that is not yet downloaded asks whether to fetch it,
 * skip it, or fetch it and every later entry.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.MediaProcessByID;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.CustomerDetailsFilesFragmentListAdapter;
import gr.mivilin.merchandizeClasses.CustomerMediaFile;
import gr.mivilin.merchandizeClasses.EnqueuedFile;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.sync.FileUtils;
import gr.mivilin.usecase.sync.media.DownloadManagerSharedPreferences;
import gr.mivilin.usecase.sync.media.GoogleDownloadManager;
import gr.mivilin.usecase.sync.media.IDownloadManager;

import java.io.File;
import java.util.ArrayList;

public class CustomerDetailsFilesFragment extends AbstractListFragment {

	/**
	 * Parsed rows in query order. List positions, adapter rows and async-task positions all index
	 * into this one list, and the tasks write the loaded File and the downloaded flag back into
	 * its entries.
	 */
	private ArrayList<CustomerMediaFile> files;
	
	CustomerDetailsFilesFragmentListAdapter filesAdapter;
	
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	
    ProgressBar MediaFilesFragmentProgressBar;
    
    private LayoutInflater inflater;
    private OnCustomerDetailsListener listener;
    /**
     * Read from the viewMode argument; when true, the edit menu item is hidden.
     */
    private boolean isInViewMode;    

	public static Fragment newInstance(Bundle args) {		
        CustomerDetailsFilesFragment fragment = new CustomerDetailsFilesFragment();
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Arguments are expected to be set through newInstance; a missing viewMode key defaults to
		// false.
		isInViewMode = getArguments().getBoolean("viewMode", false);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.inflater = inflater;
		
		return inflater.inflate(R.layout.customers_mediafiles_fragment, container, false);		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		
		MediaFilesFragmentProgressBar=(ProgressBar) view.findViewById(R.id.MediaFilesFragmentProgressBar);
		
		String sql = mConfiguration.getCustomersMediaSQL();
		
		// With no configured SQL, nothing is queried and the list is never filled.
		if(sql != null)
			new getItemsFromTblMediaUsingItemsMediaSQL(getActivity().getApplicationContext()).execute(sql);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The hosting activity must implement OnCustomerDetailsListener, or this cast throws
		// ClassCastException; viewer commands are sent to it along with the files list and the
		// chosen position.
		listener = (OnCustomerDetailsListener) activity;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.customerdetails_fragment_menu, menu);
		
		if(isInViewMode)
			menu.findItem(R.id.editMenu).setVisible(false);
		
		// The balance item stays visible only when getKartela() returns exactly 1.
		if(mConfiguration.getKartela() != 1)
			menu.findItem(R.id.balanceMenu).setVisible(false);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void parseResponce(JSONArray results) throws Exception {
		files = new ArrayList<CustomerMediaFile>(results.length());
		
		for (int i = 0; i< results.length(); i++) {
			CustomerMediaFile file = new CustomerMediaFile();
			
			JSONObject json = results.getJSONObject(i);
			
			// Media rows and document-image rows carry different columns, and each group is read
			// only when its ID column is not null; fields of the other group stay unset.
			if(!json.isNull("MediaID")) {				
				file.setMediaID(String.valueOf(json.optInt("MediaID")));
				file.setIsLocalFile(json.optInt("IsLocalFile"));
				file.setFileName(json.optString("FileName"));
				file.setURI(json.optString("URI"));
			}
			
			if(!json.isNull("DocImageID")) {
				file.setDocImageId(String.valueOf(json.optInt("DocImageID")));
				// For document images the URI is used directly as a local file path, so these
				// entries are not loaded by the walk below.
				file.setMediaFile(new File(json.optString("URI")));
			}				
			
			file.setFileType(json.optString("Filetype"));
			file.setDateModified(json.optString("DateModified"));
			file.setDescription(json.optString("Description"));
			
			files.add(file);
    	}
		
		  // The walk starts at index 0; parseResponce is only reached with a non-empty result, so
		  // index 0 exists.
		  downloadMediaFilesIfNeeded(files, 0);
	}
	
	/**
	 * Recursive walk from fileNumber to the end of the list. For example, with MediaIDs 5
	 * (downloaded), 0 and 7 (not downloaded): index 0 starts a task, its onPostExecute calls back
	 * with index 1, MediaID 0 is skipped, index 2 is skipped as not downloaded, and since it is
	 * last, populateList runs.
	 */
	private void downloadMediaFilesIfNeeded (ArrayList<CustomerMediaFile> files, int fileNumber) {		
		boolean isDownloaded=true;
		
		try {
			// For MediaID 0 no lookup is made and isDownloaded stays true, which routes it to the
			// skip branch below. Any exception shows its message and ends the walk without
			// populating the list.
			if (Integer.valueOf(files.get(fileNumber).getMediaID()) != 0) 
				isDownloaded = isFileDownloaded(files.get(fileNumber).getMediaID(),getActivity());
		} catch (Exception e) {
			showInformativeMessage(e.getMessage());
			return;
		}
		if (!isDownloaded) {
			if (fileNumber < files.size()-1) {
				downloadMediaFilesIfNeeded(files, ++fileNumber);
			}
			else {
				populateList(files);
			}
		}
		else {
			if (Integer.valueOf(files.get(fileNumber).getMediaID()) != 0) {
				// Loading is asynchronous, so this call returns at once and the task's
				// onPostExecute continues the walk at the next index.
				new getMediaFilesAsyncTask(getActivity(),files.get(fileNumber).getIsLocalFile(),files.get(fileNumber).getURI(),files.get(fileNumber).getFileName(),files,fileNumber,false).execute();
			}
			else {
				if (fileNumber < files.size()-1) {
					downloadMediaFilesIfNeeded(files, ++fileNumber);
				}
				else {
					populateList(files);
				}					
			}
		}		
	}	
	
	private void populateList(ArrayList<CustomerMediaFile> files) {
		// The walk can finish after the fragment has lost its view; in that case nothing is shown.
		if (getView() == null)
			return;
		
		// The adapter holds the same files list, so on later passes a notify is enough to show the
		// updated entries.
		if (filesAdapter != null)
			filesAdapter.notifyDataSetChanged();
		else
			setListAdapter(filesAdapter = new CustomerDetailsFilesFragmentListAdapter(getActivity(), inflater, files));
		
		View view = getView();
    	ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.MediaFilesFragmentProgressBar);
    	progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// Document-image entries already point at a local file, so they open in the viewer
			// without a download check.
			if (!files.get(position).getDocImageId().equalsIgnoreCase("0")) {
				listener.SendCommand(OnCustomerDetailsListener.COMMAND.SHOW_SALES_ORDER_MEDIA_FILE_VIEWER_AS_DIALOG, files, position);
			}
			else {
				if (isFileDownloaded(files.get(position).getMediaID(), getActivity()))
					listener.SendCommand(OnCustomerDetailsListener.COMMAND.SHOW_SALES_ORDER_MEDIA_FILE_VIEWER_AS_DIALOG, files, position);
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
					builder.setTitle(getActivity().getString(R.string.CustomerDetailsFilesFragmentMoreButtonAlertTitle));    
					
					builder.setMessage(R.string.CustomerDetailsFilesFragmentDownloadMediaFile);    
		            // Positive fetches just this file and then resumes the normal walk; negative
		            // skips to the next index; the neutral "All Files" button fetches this file
		            // and every following one in a chain.
		            builder.setPositiveButton(R.string.WarningOKText, new downloadMediaFileClickListner(position, "positive", files));    
		            builder.setNegativeButton(R.string.WarningNOTOKText, new downloadMediaFileClickListner(position, "negative",files)); 
		            builder.setNeutralButton("All Files", new downloadMediaFileClickListner(position, "neutral", files)); 
		          
		            // Create and show the alert dialog  
		            AlertDialog dialog = builder.create();  
		            dialog.show(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Resolves one media ID to a File through MediaProcessByID and then chains to the next entry.
	 * With comesFromListItemClick false, it goes back through downloadMediaFilesIfNeeded, which
	 * skips files that are not downloaded. With true, it starts a new task for each following
	 * entry without that check.
	 */
	class getMediaFilesAsyncTask extends MediaProcessByID {
		private int position;
		private boolean comesFromListItemClick;
	
		@Override
		protected void onPreExecute() {
			// Each task in a chain shows the bar again; it is hidden only on failure or by
			// populateList.
			MediaFilesFragmentProgressBar.setVisibility(View.VISIBLE);				
		};
		
		public getMediaFilesAsyncTask(Context activity, int source, String localUri, String fileName, ArrayList<CustomerMediaFile> files,int position, boolean comesFromListItemClick) {
			super(activity, Integer.valueOf(files.get(position).getMediaID()));		
			this.position = position;
			this.comesFromListItemClick = comesFromListItemClick;
		}
				
		@Override
		protected void onPostExecute(File description) {
			
			// A null file or an error ends the chain here: the progress bar is hidden and
			// populateList is not called.
			if(description == null || errorOccured)
				MediaFilesFragmentProgressBar.setVisibility(View.GONE);
			
			else {
				files.get(position).setMediaFile(description);
				files.get(position).setDownloaded(true);
				// For example, with three files and a chain started at position 0 with true: the
				// tasks for 0, 1 and 2 run in turn, and at position 2 the last branch calls
				// populateList.
				if (position < files.size()-1 && !comesFromListItemClick) {
					++position;
					downloadMediaFilesIfNeeded(files, position);
				}
				else if (position < files.size()-1 && comesFromListItemClick) {
					++position;
					new getMediaFilesAsyncTask(CustomerDetailsFilesFragment.this.getActivity(),files.get(position).getIsLocalFile(),files.get(position).getURI(),files.get(position).getFileName(),files,position,true).execute();
				}
				else if (position >= files.size()-1) {
					populateList(files);
				}
			}
		} 		
	}  	
	
	public class getItemsFromTblMediaUsingItemsMediaSQL extends AsyncTask<String, Void, JSONArray> {
		
		private MerchandiseApp appContext;
		
		public getItemsFromTblMediaUsingItemsMediaSQL(Context context)
		{
			// Only the application context is kept, and it must be a MerchandiseApp or the cast
			// throws.
			this.appContext = (MerchandiseApp)context.getApplicationContext();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			String originalSql = params[0];
			
    		// Each row pairs a placeholder with its value, from the session's current customer and
    		// salesman, for SqlUtilities.replaceParameters.
    		String[][] tokens = new String[2][2];
    		tokens[0][0] = "$CUSID$";
    		tokens[0][1] = String.valueOf(mSessionParams.getCurrentCus().getCusid());
    		tokens[1][0] = "$SLMID$";
    		tokens[1][1] = mSessionParams.getCurrentSlm().getSlmid();
    		
    		String sql = SqlUtilities.replaceParameters(appContext,originalSql,tokens);
    		    		
			return InteractingWithDatabaseManager.executeQueryOffline(appContext, sql, new CoreDatabaseProperties(appContext));
		}

		@Override
		protected void onPostExecute(JSONArray JsonResultArr) {
			// A null result means the offline query itself failed, and it is treated as fatal; the
			// failures below are only reported.
			if (JsonResultArr == null) {
				showFatalMessage(getString(R.string.ErrorRetrievingDataFromDatabase));
				return;
			}
			
    		try {
    			// The response is expected as an array whose first object holds success,
    			// description and data.
    			JSONObject json = JsonResultArr.getJSONObject(0);
    			if (json.getBoolean("success") == false) {
    				showInformativeMessage(json.getString("description"));
    				return;
    			}
    						 
    			JSONArray results = json.getJSONArray("data");
				if (results == null) {
					showInformativeMessage(getActivity().getString(R.string.ErrorRetrievingDataFromDatabase));
					return;
				} else {
					// With no rows, this returns before parseResponce, so no list or adapter is
					// created.
					if (results.length() == 0) {
						return;
					}
					
					parseResponce(results);						
				}
			} catch (Exception e) {
				e.printStackTrace();
				showInformativeMessage(e.getMessage());
			}
		}   		
	}
	
	/**
	 * Reads the Downloaded flag from tblMedia. When the row is still unmarked and the download
	 * manager is in use, it also checks any queued system download for that media, which may mark
	 * the row downloaded as a side effect. It returns false, with a message shown, on a query
	 * error or a missing row.
	 */
	public boolean isFileDownloaded(String MediaID, Activity activity){
		String slmid = mSessionParams.getCurrentSlm()
				.getSlmid();
		LocalDbManager manager = new LocalDbManager(activity, slmid);

		// Integer.valueOf puts only a numeric ID into the SQL text; a non-numeric MediaID throws
		// NumberFormatException to the caller.
		String query = "select Downloaded from tblMedia where MediaID="
				+ Integer.valueOf(MediaID);

		manager.openDBReadable();

		DbResult<Cursor> result = manager.executeQueryInLocalDB(query);
		if (result.getErrorOccured()) {
			manager.closeDB();
			showInformativeMessage(result.getErrorMessage());
			return false;
		}

		Cursor res = result.getResult();
		res.moveToFirst();
		if (res.getCount() == 0) {
			res.close();
			manager.closeDB();
			showInformativeMessage(activity.getString(R.string.MediaProcessDownloadedForTheMediaIDNotFound) + MediaID);
			return false;
		}
		boolean isDownloaded = false;
		// Only a stored value of exactly 1 counts as downloaded.
		if (res.getInt(0) == 1) {
			isDownloaded = true;
		}
		res.close();
		manager.closeDB();
		
		boolean useDownloadManager = mConfiguration.isDownloadManagerUsed();
		
		// A file still marked as not downloaded may have been handed to the system download
		// manager; if so, its queued entry decides the answer.
		if(!isDownloaded && useDownloadManager) {
			DownloadManagerSharedPreferences downloadManagerSharedPreferences = DownloadManagerSharedPreferences.getInstance();
			EnqueuedFile enqueuedFile = downloadManagerSharedPreferences.getEnqueuedFileFromMediaId(MediaID);
			
			if(enqueuedFile != null)					
				return UpdateDownloadFileStatus(enqueuedFile, downloadManagerSharedPreferences, slmid);
		}
		return isDownloaded;
	}
	
	/**
	 * Polls the system download for a queued file. A completed download whose file exists is
	 * recorded in tblMedia, and a failed download is cleaned up.
	 */
	private boolean UpdateDownloadFileStatus(EnqueuedFile enqueuedFile, DownloadManagerSharedPreferences downloadManagerSharedPreferences, String slmid) {
		IDownloadManager downloadManager = new GoogleDownloadManager();
		long downloadId = enqueuedFile.getId();
		
		int status = downloadManager.getDownloadStatus(downloadId);
		String fileName = enqueuedFile.getFileName();
		
		if(status == DownloadManager.STATUS_SUCCESSFUL) {
			if(FileUtils.exists(fileName)) {
				boolean result = UpdateDownloadedField(slmid, enqueuedFile.getMediaId(), 1);
				 
				// If the database update fails, the queued entry is kept, so a later check sees
				// the finished download again and retries the update. True is returned either way,
				// because the file exists.
				if(result)
					downloadManagerSharedPreferences.removeEnqueuedFile(enqueuedFile);
				
				return true;
			}
		}
		else if(status == DownloadManager.STATUS_FAILED) {
			// A failed download is removed from the system queue and from the stored entries, and
			// any partial file is deleted, so the file counts as not downloaded.
			downloadManager.remove(downloadId);
			downloadManagerSharedPreferences.removeEnqueuedFile(enqueuedFile);
			FileUtils.delete(fileName);
		}
			
		// Pending, running or paused downloads, and successful ones whose file is missing, report
		// false and keep their queued entry.
		return false;
	}
	
	/**
	 * Sets the Downloaded column for one MediaID. It returns false on a database error, which is
	 * also written to the reporter's log file.
	 */
	private boolean UpdateDownloadedField(String slmid, int mediaID, int downloaded) {
		LocalDbManager manager = new LocalDbManager(getActivity(), slmid);
		manager.openDBWritable();
		
		ContentValues values = new ContentValues();
		values.put("Downloaded", downloaded);
		DbResult result = manager.makeUpdate("tblMedia", values, "MediaID = " + mediaID, null);
		
		manager.closeDB();
		
		if(result.getErrorOccured())
			CommunicationWithWSReporter.writeToFile("CustomerDetailsFilesFragment -> UpdateDownloadedField Error: " + result.getErrorMessage());
		
		return !result.getErrorOccured();
	}
	
	/**
	 * Handles the buttons of the dialog that asks whether to download a media file.
	 */
	private class downloadMediaFileClickListner implements DialogInterface.OnClickListener {

		private int position;
		private ArrayList<CustomerMediaFile> files;
		private String buttonPressed;
		
		public downloadMediaFileClickListner(int position, String buttonPressed, ArrayList<CustomerMediaFile> files) {
			this.position = position;
			this.buttonPressed = buttonPressed;
			this.files = files;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The button is identified by the string given at construction, not by the which
			// argument.
			if (buttonPressed.equalsIgnoreCase("positive"))
				new getMediaFilesAsyncTask(getActivity(),files.get(position).getIsLocalFile(),files.get(position).getURI(),files.get(position).getFileName(),files,position, false).execute();
			else if (buttonPressed.equalsIgnoreCase("negative")) {
				// Skip: the walk resumes at the next index, or the list is shown if this was the
				// last entry.
				if (++position < files.size()) 
					downloadMediaFilesIfNeeded(files, position);
				else
					populateList(files);
			}	
			else
				new getMediaFilesAsyncTask(getActivity(),files.get(position).getIsLocalFile(),files.get(position).getURI(),files.get(position).getFileName(),files,position, true).execute();
		}		
	}
}
