package gr.mivilin.CursorLoader.online.support;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.databasecommunication.DatabaseCommunicationProperties;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs one query on the company's web service off the main thread and hands the returned rows on
 * as a Cursor, like SiebenSQLiteCursorLoader does for the local database. The columns are the
 * keys of the first row; with no rows the cursor is empty. A failed call gives the error flag and
 * the service's description.
 */
public class SiebenOnlineCursorLoader extends AsyncTaskLoader<DbResult> {

	private DbResult mData;
	private final String mSql;
	private final DatabaseCommunicationProperties mDbProperties;

	public SiebenOnlineCursorLoader(Context context, String sql, DatabaseCommunicationProperties dbProperties) {
		super(context);
		mSql = sql;
		mDbProperties = dbProperties;
	}

	@Override
	public DbResult loadInBackground() {
		DbResult<Cursor> result = new DbResult<Cursor>();
		try {
			JSONArray response = InteractingWithDatabaseManager.communicationWithWebServiceWithoutProgressDialog(mSql, mDbProperties);
			// The answer is [{success, description, data:[rows]}].
			JSONObject status = response.getJSONObject(0);
			if (!status.getBoolean("success")) {
				result.setErrorOccured(true);
				result.setErrorMessage(status.getString("description"));
				return result;
			}
			result.setResult(toCursor(status.getJSONArray("data")));
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(mDbProperties.getErrorMessageFromOnlineDatabase() + " " + e.getMessage());
		}
		return result;
	}

	private Cursor toCursor(JSONArray rows) throws Exception {
		ArrayList<String> columns = new ArrayList<String>();
		if (rows.length() > 0) {
			Iterator<String> keys = rows.getJSONObject(0).keys();
			while (keys.hasNext())
				columns.add(keys.next());
		}

		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[columns.size()]));
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			Object[] values = new Object[columns.size()];
			for (int j = 0; j < columns.size(); j++)
				values[j] = row.isNull(columns.get(j)) ? null : row.get(columns.get(j));
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public void deliverResult(DbResult data) {
		// A reset loader discards incoming data. A stopped loader caches it without delivering it.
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
