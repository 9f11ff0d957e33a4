package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.CreateMediaActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.UploadFilesAdapter;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The list of files the user picked for the visit task, each copied into the upload folder when
 * picked. Saving writes one tblDocImages row per file (file path, name, thumbnail for images,
 * task, visit, customer and the current location if known), all in one go, and then tells the
 * host (UploadFileListener.fileSavedSuccessfully).
 */
public class UploadFileFragment extends AbstractFragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String TBL_DOCIMAGE_NAME = "tblDocImages";
	private static final String DOC_TYPE = "1";
	// Files picked from the device, as CameraActivity marks gallery picks.
	private static final String IS_MANUAL = "1";

	private final ISessionParams mSessionParams = SessionParamsProvider.provide();
	private final Configuration mConfiguration = Configuration.newInstance();
	private UploadFileListener mListener;
	private UploadFilesAdapter mAdapter;

	public static UploadFileFragment newInstance(int sectionNumber) {
		UploadFileFragment fragment = new UploadFileFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement UploadFileListener, or this cast throws
		// ClassCastException.
		mListener = (UploadFileListener) activity;
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the picked files survive a configuration change.
		setRetainInstance(true);
		mAdapter = new UploadFilesAdapter(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upload_file, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = (ListView) view.findViewById(R.id.UploadFileFragmentListView);
		listView.setEmptyView(view.findViewById(R.id.UploadFileFragmentEmptyTextView));
		listView.setAdapter(mAdapter);
		view.findViewById(R.id.UploadFileFragmentAddFileButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.chooseFile();
			}
		});
	}

	/**
	 * True while picked files are not saved yet.
	 */
	public boolean hasPendingItems() {
		return mAdapter.getCount() > 0;
	}

	/**
	 * Copies the picked content into the upload folder (a name already there gets a time prefix)
	 * and lists the copy.
	 */
	public void addFileFromPicking(Uri uri) {
		try {
			File target = new File(Utils.getUploadDirectoryPath(), new File(getDisplayName(uri)).getName());
			if (target.exists())
				target = new File(Utils.getUploadDirectoryPath(), System.currentTimeMillis() + "_" + target.getName());

			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.flush();
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}

			mAdapter.add(target);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			showInformativeMessage(getString(R.string.CameraActivityErrorReadingMediaData));
		}
	}

	private String getDisplayName(Uri uri) {
		String name = null;
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(0))
				name = cursor.getString(0);
			cursor.close();
		}
		return name != null ? name : uri.getLastPathSegment();
	}

	/**
	 * Saves every listed file; nothing happens while the list is empty.
	 */
	public void saveFilesFromList() {
		if (mAdapter.getCount() == 0)
			return;

		File[] files = new File[mAdapter.getCount()];
		for (int i = 0; i < files.length; i++)
			files[i] = mAdapter.getItem(i);

		new SaveFilesAsyncTask(files, mListener.getCurrentLocation(),
				getActivity().getIntent().getIntExtra(CreateMediaActivity.SLMTASKLISTID_KEY_ARGS, 0)).execute();
	}

	private class SaveFilesAsyncTask extends AsyncTask<Void, Void, DbResult> {
		private final Context context = getActivity().getApplicationContext();
		private final File[] files;
		private final Location location;
		private final int slmTaskId;

		SaveFilesAsyncTask(File[] files, Location location, int slmTaskId) {
			this.files = files;
			this.location = location;
			this.slmTaskId = slmTaskId;
		}

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.CameraActivitySavingMediaMessage));
		}

		@Override
		protected DbResult doInBackground(Void... params) {
			String slmid = mSessionParams.getCurrentSlm().getSlmid();
			String cusid = mSessionParams.getCurrentCus().getCusid();
			String createdOn = new DateFormatter().formatCurrentDateTimeToDefaultTimeZone();

			InsertCommand[] commands = new InsertCommand[files.length];
			for (int i = 0; i < files.length; i++) {
				byte[] thumbnail = Utils.getImageThumbnail(files[i].getAbsolutePath(), mConfiguration.getThumbNailSize());
				int columns = location == null ? 12 : 14;
				String[][] values = new String[columns][2];
				values[0][0] = "slmid";
				values[0][1] = slmid;
				values[1][0] = "createdon";
				values[1][1] = createdOn;
				values[2][0] = "cusid";
				values[2][1] = cusid;
				values[3][0] = "visitid";
				values[3][1] = mSessionParams.getVisitID();
				values[4][0] = "DocImage";
				values[4][1] = null;
				values[5][0] = "ImageDescr";
				values[5][1] = files[i].getName();
				values[6][0] = "DocType";
				values[6][1] = DOC_TYPE;
				values[7][0] = "isManual";
				values[7][1] = IS_MANUAL;
				values[8][0] = "SLMTaskID";
				values[8][1] = String.valueOf(slmTaskId);
				values[9][0] = "DocImageFilename";
				values[9][1] = files[i].getName();
				values[10][0] = "DocImageThumbnail";
				values[10][1] = thumbnail != null ? Base64.encodeToString(thumbnail, Base64.DEFAULT) : null;
				values[11][0] = "DocImageFilePath";
				values[11][1] = files[i].getAbsolutePath();
				if (location != null) {
					values[12][0] = "Lat";
					values[12][1] = String.valueOf(location.getLatitude());
					values[13][0] = "Long";
					values[13][1] = String.valueOf(location.getLongitude());
				}
				commands[i] = new InsertCommand(TBL_DOCIMAGE_NAME, values);
			}

			LocalDbManager localDbManager = new LocalDbManager(context, slmid);
			localDbManager.openDBWritable();
			DbResult result = InteractingWithDatabaseManager.executeInsertsInLocalDB(localDbManager, commands,
					new CoreDatabaseProperties(context));
			localDbManager.closeDB();
			return result;
		}

		@Override
		protected void onPostExecute(DbResult result) {
			hideProgress();
			if (result.getErrorOccured()) {
				showInformativeMessage(result.getErrorMessage());
				return;
			}
			mAdapter.clear();
			if (mListener != null)
				mListener.fileSavedSuccessfully();
		}
	}

	/**
	 * Callbacks to the host activity.
	 */
	public interface UploadFileListener {
		/**
		 * Lets the user pick a file; the host hands it back through addFileFromPicking.
		 */
		void chooseFile();

		/**
		 * The current location, or null when there is no fix yet.
		 */
		Location getCurrentLocation();

		void fileSavedSuccessfully();
	}
}
