/*
 * Loads one report definition in the background and turns its first result row into a Reports
 * object for the dashboard. newInstance puts the report id in the fragment arguments. onCreate
 * starts GetReportAsyncTask with that id; the task builds and runs the reports query, then hands
 * the first row to getReportFromQuery. That method maps the report type to a numeric code and uses
 * the current online/offline mode and the row's availability columns to decide whether the report
 * runs offline, online or not at all. The report or an error message goes back inside a DbResult.
 */
package gr.mivilin.headlessfragments.dashboard;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Reports;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class GetReportTaskFragment extends TaskFragment {

	public static final String TAG = "getReportTaskFragment";

	/**
	 * Receives the report id as parameters[0], boxed from the int passed to execute in onCreate.
	 */
	private class GetReportAsyncTask extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... parameters) {

			DbResult result = new DbResult();
			Cursor c;
			String sql = DatabaseFunctions.createGetReportsQuery(getApplicationContext(), 7, String.valueOf(parameters[0]));
			c = executeQuery(sql);
			// A failure reported by executeQuery ends the task with a formatted error message, and
			// no cursor is read.
			if (hasError()) {
				result.setErrorOccured(true);
				result.setErrorMessage(UtilitiesCore.getErrorFormatedMessage(
						getApplicationContext(), "GetReportTaskFragment",
						"GetReportAsyncTask", getErrorMsg()));
				return result;
			}
			Reports rep = null;

			// Only the first row is used: break leaves the loop after one read and an exception
			// leaves through return, so the cursor never advances. On an empty cursor isAfterLast
			// is already true and rep stays null.
			c.moveToFirst();
			while (!c.isAfterLast()) {

				try {
					rep = getReportFromQuery(c);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					result.setErrorOccured(true);
					result.setErrorMessage(UtilitiesCore.getErrorFormatedMessage(
							getApplicationContext(), "GetReportTaskFragment",
							"GetReportAsyncTask", e.getMessage()));
					c.close();
					return result;

				}

			}

			c.close();
			// Null covers both an empty result and a report that cannot run in the current mode,
			// and both give the same no-data message.
			if (rep == null) {
				result.setErrorOccured(true);
				result.setErrorMessage(getApplicationContext().getString(R.string.DashboardGetReportNoData));
				return result;
			}
			result.setResult(rep);
			return result;
		}

	}

	/**
	 * Fragment arguments survive recreation of the fragment, so the ids go into the Bundle rather
	 * than into fields.
	 */
	public static GetReportTaskFragment newInstance(int reportid, int userid) {
		Log.d("getReportTaskFragment task", "new instance");
		GetReportTaskFragment fragment = new GetReportTaskFragment();
		Bundle args = new Bundle();
		args.putInt("reportid", reportid);
		args.putInt("childid", userid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_REPORT_FROM_DASHBOARD_ONCLICK;
		// The task starts as soon as the fragment is created, with the reportid argument as its
		// only parameter.
		task = new GetReportAsyncTask();
		task.execute(getArguments().getInt("reportid"));
	}

	// Returns null when the report is not available in the current online/offline mode
	private Reports getReportFromQuery(Cursor c) throws Exception {
		// getColumnIndexOrThrow throws if a column is missing; the caller catches this and returns
		// it as an error result.
		int reportID = c.getInt(c.getColumnIndexOrThrow("ReportID"));
		String description = c.getString(c.getColumnIndexOrThrow("Description"));
		String code = c.getString(c.getColumnIndexOrThrow("ReportCode"));
		String sqlQuery = c.getString(c.getColumnIndexOrThrow("SQLQuery"));
		String sqlServerQuery = c.getString(c.getColumnIndexOrThrow("SQLServerQuery"));
		String server = c.getString(c.getColumnIndexOrThrow("ReportOnlineBehavior"));
		String offline = c.getString(c.getColumnIndexOrThrow("ReportOfflineBehavior"));
		String reportGridLayout = c.getString(c.getColumnIndexOrThrow("ReportGridLayout"));
		String reportType = c.getString(c.getColumnIndexOrThrow("ReportType"));
		reportType = (reportType == null ? "" : reportType);
		int codeType;
		// Matching uses contains, so the order of the tests matters: GRID_MULTI must be tested
		// before GRID, or GRID_MULTI would give 4 instead of 8. Any type containing CHART gives 3,
		// whatever else it contains, and a null type, turned into an empty string, gives 0.
		if (reportType.contains("CHART")) {
			codeType = 3;
		} else if (reportType.contains("GRID_MULTI")) {
			codeType = 8;
		} else if (reportType.contains("GRID")) {
			codeType = 4;
		} else if (reportType.contains("HTML")) {
			codeType = 5;
		} else {
			codeType = 0;
		}
		// A null behaviour column counts as not available; the matching below ignores case, so
		// "available" also counts.
		if (offline == null) {
			offline = "NOTAVAILABLE";
		}
		if (server == null) {
			server = "NOTAVAILABLE";
		}

		boolean offlineAvailable = offline.equalsIgnoreCase("AVAILABLE");
		boolean onlineAvailable = server.equalsIgnoreCase("AVAILABLE");
		boolean isOffline;
		// In online mode the report must be available online. In any mode other than offline, or
		// when offline use is available, it runs offline. In offline mode with offline use
		// unavailable, it falls back to online if that is available. Example: offline mode with
		// offline NOTAVAILABLE and online AVAILABLE gives isOffline false.
		if (InteractingWithDatabaseManager.getOfflineOnlineCode(getApplicationContext()) == SharedPreferencesManager.MODE_ONLINE) {
			if (onlineAvailable) {
				isOffline = false;
			} else {
				return null;
			}

		} else if (InteractingWithDatabaseManager.getOfflineOnlineCode(getApplicationContext()) != SharedPreferencesManager.MODE_OFFLINE || offlineAvailable) {
			isOffline = true;
		} else if (onlineAvailable) {
			isOffline = false;
		} else {
			return null;
		}
		return new Reports(reportID, description, code, sqlQuery, sqlServerQuery, reportGridLayout, codeType, reportType, isOffline);
	}

}
