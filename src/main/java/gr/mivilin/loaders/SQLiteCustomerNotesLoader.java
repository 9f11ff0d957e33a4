package gr.mivilin.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeClasses.Comment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

/**
 * Loads the salesman's note on a customer from tblCUSSLM (cusslmid, comments) as
 * [{success, description, data:[rows]}]; the comment gives the salesman and the customer.
 */
public class SQLiteCustomerNotesLoader extends AsyncTaskLoader<JSONArray> {

	private JSONArray mData;
	private final Comment comment;

	public SQLiteCustomerNotesLoader(Context context, Comment comment) {
		super(context);
		this.comment = comment;
	}

	@Override
	public JSONArray loadInBackground() {
		return DatabaseFunctions.selectFromTblCusSlm(comment.getSlmid(), comment.getCusid(), getContext());
	}

	@Override
	public void deliverResult(JSONArray data) {
		if (isReset())
			return;
		mData = data;
		if (isStarted())
			super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		// A cached result is delivered at once; a new load starts only when nothing is cached or
		// the content changed.
		if (mData != null)
			deliverResult(mData);
		if (takeContentChanged() || mData == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mData = null;
	}
}
