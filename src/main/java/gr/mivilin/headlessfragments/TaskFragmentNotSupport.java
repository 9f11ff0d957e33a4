/*
 * Keeps one AsyncTask running in a retained platform fragment with no UI (android.app.Fragment
 * rather than the androidx one in TaskFragment) and forwards its start, progress, cancellation and
 * result to the host Activity through TaskCallBacks. A subclass supplies task with doInBackground
 * overridden and then calls start. While the fragment is stopped, a finished result is stored and
 * onStart hands it over; the posted flag keeps each run's result from being delivered twice.
 */
package gr.mivilin.headlessfragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;

public class TaskFragmentNotSupport extends Fragment {

	// Callback interface through which the fragment will report the
	// task's progress and results back to the Activity.
	protected TaskCallBacks mCallbacks;

	protected GeneralAsyncTask task;

	private boolean mRunning;
	private boolean mHasFinished;
	protected Context mAppContext;
	private boolean mHasPostedResult;
	private IResult mPausedResult;
	private boolean mPaused;

	protected TaskCallBacks.FRAGMENT_ID mFragmentId = TaskCallBacks.FRAGMENT_ID.TASK_FRAGMENT_ID;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to an Activity that does not implement TaskCallBacks fails at once with
		// IllegalStateException.
		if (!(activity instanceof TaskCallBacks)) {
			throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
		}
		mCallbacks = (TaskCallBacks) activity;
		// executeQuery and parseJsonArrayResult use the application context kept here, which stays
		// set until onDestroy clears it.
		mAppContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mHasPostedResult = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// check if our task is done and has not yet passed it's result to activity, if so, do it.
		if (isFragmentPaused()) {
			postResult(mPausedResult);
		}
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Every callback site checks for null, so callbacks made while detached are dropped until
		// onAttach sets the next Activity.
		mCallbacks = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAppContext = null;
		cancel();
	}

	public void start() {
		if (!mRunning && task != null) {
			task.execute();
			mRunning = true;
		}
	}

	public void cancel() {
		// Does nothing unless a run is marked active. After cancelling, task is null, so start
		// does nothing until a new task is assigned.
		if (mRunning && task != null) {
			task.cancel(false);
			task = null;
			mRunning = false;
		}
	}

	public boolean isRunning() {
		return mRunning;
	}

	public boolean hasFinished() {
		return mHasFinished;
	}

	public boolean isFragmentPaused() {
		return mPaused;
	}

	private void initVariablesForTaskExecution() {
		mRunning = true;
		mHasFinished = false;
		mHasPostedResult = false;
	}

	protected boolean assertPostingResult() {
		// Guards postResult: the task must have stopped, must have finished through onPostExecute,
		// and its result must not already have been delivered.
		return !isRunning() && hasFinished() && !mHasPostedResult;
	}

	protected void postResult(IResult result) {
		if (assertPostingResult()) {
			if (mCallbacks != null) {
				// The flag is set before the callback, so a postResult call made from inside the
				// Activity's handler cannot deliver the same result again.
				mHasPostedResult = true;
				result = checkForNullResult(result);
				mCallbacks.onPostExecute(result, mFragmentId);
			}
		}
	}

	protected IResult checkForNullResult(IResult result) {
		if (result == null) {
			result = new DbResult<JSONArray>();
			result.setErrorOccured(true);
			result.setErrorMessage(new ErrorMessageFactoryCore(getApplicationContext(), TaskFragment.class.getSimpleName(), GeneralAsyncTask.class
					.getSimpleName()).createErrorMessage("null result in Fragment: " + mFragmentId.name()));
		}
		return result;
	}

	protected void setPausedResult(IResult result) {
		mPausedResult = result;
	}

	protected Context getApplicationContext() {
		return mAppContext;
	}

	/*
	 * Creating and initializing our async task
	 */
	protected class GeneralAsyncTask extends AsyncTask<Object, Integer, IResult> {

		private boolean mHasError = false;
		private String mErrorMsg = "";

		protected void setHasError(boolean error) {
			mHasError = error;
		}

		protected void setErrorMsg(String msg) {
			mErrorMsg = msg;
		}

		protected String getErrorMsg() {
			return mErrorMsg;
		}

		protected boolean hasError() {
			return mHasError;
		}

		protected Cursor executeQuery(final String sql) {
			// Query errors are stored in the task's fields rather than thrown, so callers check
			// hasError after a null return and read getErrorMsg.
			DbResult<Cursor> dbr = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(mAppContext,
					sql, new CoreDatabaseProperties(mAppContext));
			setHasError(dbr.getErrorOccured());
			setErrorMsg(dbr.getErrorMessage());

			if (!hasError()) {
				Cursor cur = dbr.getResult();
				if (cur != null) {

					return new CursorCaseInsensitiveWrapper(cur);
				} else {
					setHasError(true);
					setErrorMsg(mAppContext.getString(R.string.ErrorRetrievingDataFromDatabase));
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the thread that called execute, before doInBackground; it resets the flags
			// for this run and tells the Activity the task has started.
			initVariablesForTaskExecution();
			if (mCallbacks != null) {
				mCallbacks.onPreExecute(mFragmentId);
			}
		}

		@Override
		protected IResult doInBackground(Object... params) {
			DbResult<JSONArray> result = new DbResult<JSONArray>();
			result.setErrorOccured(true); // BE CAREFULL, IF YOU DON'T OVERWRITE doInBackground it will start with error
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mCallbacks != null) {
				// Only the first progress value is forwarded to the Activity.
				mCallbacks.onProgressUpdate(values[0], mFragmentId);
			}
		}

		@Override
		protected void onCancelled() {
			mRunning = false;
			if (mCallbacks != null) {
				mCallbacks.onCancelled(mFragmentId);
			}
		}

		@Override
		protected void onPostExecute(IResult result) {
			// Running must be cleared and finished set before postResult, because its guard checks
			// both.
			mRunning = false;
			mHasFinished = true;
			if (isFragmentPaused()) {
				setPausedResult(result);
			}
			else {
				postResult(result);
			}
		}

	}

	/**
	 * Expects the first element of result to be an object. "success" false gives an error with its
	 * "description", and true gives its "data" array. A null input or null data array gives the
	 * database-error string, and any exception while reading gives the exception's message.
	 */
	protected IResult parseJsonArrayResult(JSONArray result) {
		DbResult<JSONArray> dbr = new DbResult<JSONArray>();
		JSONArray resultArray = null;
		JSONObject json = null;

		// the result can not be null
		if (result == null) {
			dbr.setErrorOccured(true);
			dbr.setErrorMessage(mAppContext.getString(R.string.ErrorRetrievingDataFromDatabase));
			return dbr;
		}

		try {
			// Only index 0 is read; any further elements are ignored.
			json = result.getJSONObject(0);

			// the script finished but with some problems occurring and has not
			// returned anything in us
			if (!json.getBoolean("success")) {
				dbr.setErrorOccured(true);
				dbr.setErrorMessage(json.getString("description"));
				return dbr;
			} else {

				resultArray = json.getJSONArray("data");
				// the result can not be null
				if (resultArray == null) {
					dbr.setErrorOccured(true);
					dbr.setErrorMessage(mAppContext.getString(R.string.ErrorRetrievingDataFromDatabase));
				} else { // the script finished with no error
					dbr.setResult(resultArray);

				}
				return dbr;
			}
		} catch (Exception e) {

			dbr.setErrorOccured(true);
			dbr.setErrorMessage(e.getMessage());
			return dbr;
		}
	}
}
