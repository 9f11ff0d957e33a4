package gr.mivilin.CursorLoader.support;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;

/**
 * Runs one query on a local SQLite database off the main thread. The result holds the Cursor, or
 * the error flag and message when the query fails. The last result is kept and delivered again
 * when loading restarts; a replaced or reset result's cursor is closed. The Cursor comes wrapped in
 * CursorCaseInsensitiveWrapper, so that its columns are found in any case.
 */
public class SiebenSQLiteCursorLoader extends AsyncTaskLoader<DbResult> {

	private DbResult mData;
	private final DbHelper mDbHelper;
	private final String mSql;
	private final String[] mSelectionArgs;
	private final DatabaseCommunicationProperties mDbProperties;

	public SiebenSQLiteCursorLoader(Context context, DbHelper dbHelper, String sql, String[] selectionArgs,
			DatabaseCommunicationProperties dbProperties) {
		super(context);
		mDbHelper = dbHelper;
		mSql = sql;
		mSelectionArgs = selectionArgs;
		mDbProperties = dbProperties;
	}

	@Override
	public DbResult loadInBackground() {
		DbResult<Cursor> result = new DbResult<Cursor>();
		// The query goes to the queries log when the debug file is enabled in the preferences.
		if (mDbProperties.getWriteDBCommunicationFile())
			CommunicationWithWSReporter.writeToFile(mSql);
		Cursor cursor = null;
		try {
			cursor = mDbHelper.getReadableDatabase().rawQuery(mSql, mSelectionArgs);
			// Fills the cursor window here, on the loader's thread, rather than on first use.
			cursor.getCount();
			result.setResult(new CursorCaseInsensitiveWrapper(cursor));
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(mDbProperties.getErrorMessageFromLocalDatabase() + " " + e.getMessage());
		}
		return result;
	}

	@Override
	public void deliverResult(DbResult data) {
		// A reset loader discards incoming data. A stopped loader caches it without delivering it.
		// The previous result is released only after the new one is in place.
		if (isReset()) {
			releaseResources(data);
			return;
		}
		DbResult oldData = mData;
		mData = data;
		if (isStarted())
			super.deliverResult(data);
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
	public void onCanceled(DbResult data) {
		super.onCanceled(data);
		releaseResources(data);
	}

	private void releaseResources(DbResult data) {
		if (data != null && data.getResult() instanceof Cursor && !((Cursor) data.getResult()).isClosed())
			((Cursor) data.getResult()).close();
	}
}
