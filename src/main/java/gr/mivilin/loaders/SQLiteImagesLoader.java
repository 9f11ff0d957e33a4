/*
 * Background loader that lists the images and videos on external storage from the MediaStore files
 * table. Each row becomes a MediaFileObject holding a video flag, a content URI in the matching
 * image or video collection, the file path and the orientation. The caching callbacks keep the
 * last list in mData, redeliver it on restart and reload only when content has changed or nothing
 * is cached.
 */
package gr.mivilin.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.merchandizeClasses.MediaFileObject;

import java.util.ArrayList;
import java.util.List;

public class SQLiteImagesLoader extends AsyncTaskLoader<List<MediaFileObject>> {

	private List<MediaFileObject> mData;

	public List<MediaFileObject> getmData() {
		return mData;
	}

	public SQLiteImagesLoader(final Context context) {
		super(context);
	}

	@Override
	public List<MediaFileObject> loadInBackground() {
		List<MediaFileObject> mediaFiles = new ArrayList<MediaFileObject>();
		// Only these columns are read; ORIENTATION is taken from the files table so images and
		// videos share one projection.
		String[] projection = { Media._ID, Media.TITLE, Media.DATA,
				Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.ORIENTATION };
		// Rows of any other media type, such as audio, are excluded by this selection.
		String selection = Files.FileColumns.MEDIA_TYPE + "="
				+ Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
				+ Files.FileColumns.MEDIA_TYPE + "="
				+ Files.FileColumns.MEDIA_TYPE_VIDEO;
		Cursor mFileCursor = getContext().getContentResolver().query(
				Files.getContentUri("external"), projection, selection, null,
				null);
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
		// an empty list is returned.
		mFileCursor.moveToFirst();
		while (!mFileCursor.isAfterLast()) {
			MediaFileObject mediaFile = new MediaFileObject();
			// The selection admits only images and videos, so any non-image type seen here is a
			// video.
			boolean isVideo = mFileCursor.getInt(mFileCursor
					.getColumnIndex(Files.FileColumns.MEDIA_TYPE)) != Files.FileColumns.MEDIA_TYPE_IMAGE;
			final Uri contentUri = isVideo ? Video.Media.EXTERNAL_CONTENT_URI
					: Images.Media.EXTERNAL_CONTENT_URI;
			// Both collections use the same _ID column name, so either branch reads the same
			// column; appending that id to the collection URI gives the item's content URI.
			final String id = isVideo ? mFileCursor.getString(mFileCursor
					.getColumnIndex(Video.Media._ID)) : mFileCursor
					.getString(mFileCursor.getColumnIndex(Images.Media._ID));
			mediaFile.setmIsVideo(isVideo);
			mediaFile.setmMediaFileUri(Uri.withAppendedPath(contentUri, id));
			mediaFile.setMediaFileData(mFileCursor.getString(mFileCursor
					.getColumnIndex(Files.FileColumns.DATA)));
			mediaFile
					.setmOrientation(mFileCursor.getInt(mFileCursor
							.getColumnIndex(MediaStore.Files.FileColumns.ORIENTATION)));
			mediaFiles.add(mediaFile);
			mFileCursor.moveToNext();
		}
		// The cursor is closed once every row has been read and turned into an object.
		mFileCursor.close();
		return mediaFiles;
	}

	@Override
	public void deliverResult(List<MediaFileObject> data) {
		if (isReset()) {
			releaseResources(data);
			return;
		}
		List<MediaFileObject> oldData = mData;
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		// The previous list is released only when a different list replaces it.
		if (oldData != null && oldData != mData) {
			releaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		if (mData != null) {
			releaseResources(mData);
			mData = null;
		}
	}

	@Override
	public void onCanceled(List<MediaFileObject> data) {
		super.onCanceled(data);
		releaseResources(data);
	}

	/**
	 * This method has no body, so every release call in this loader does nothing.
	 */
	private void releaseResources(List<MediaFileObject> data) {
	}
}
