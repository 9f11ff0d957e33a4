/*
 * Loads the main dashboard layout XML and parses it in the background, in the same way as the
 * customer dashboard task but from different configuration settings. onCreate starts
 * ParseDashboardXml. Only a configured id of -1 takes the XML straight from the configuration; any
 * other id, zero included, reads it from the reports table. There is no built-in default, so a
 * blank XML ends in an error result.
 */
package gr.mivilin.headlessfragments.dashboard;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.dashboard.DashboardXMLParsing;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class ParseDashboardXMLTaskFragment extends TaskFragment {

	public static final String TAG = "parseDashboardXMLTaskFragment";
	private static final String REPORTCOLUMN = "ReportGridLayout";
	private static final String REPORTTYPE = "Dashboard";

	private final Configuration mConfiguration = Configuration.newInstance();

	private class ParseDashboardXml extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... args) {

			DbResult result = new DbResult();

			String dashboardXml = null;
			Cursor c;

			// Example: a configured id of -1 uses getDashboardXml, while an id of 0 or 5 runs the
			// reports query for that id.
			int id = mConfiguration.getDashboardId();
			if (id == -1) {
				dashboardXml = mConfiguration.getDashboardXml();
			} else {
				c = executeQuery(DatabaseFunctions.getDashboardColumnFromReports(
						getApplicationContext(), id,
						new String[] { REPORTCOLUMN }, REPORTTYPE));
				if (hasError()) {
					result.setErrorOccured(true);
					result.setErrorMessage(UtilitiesCore
							.getErrorFormatedMessage(getApplicationContext(),
									"ParseDashboardXMLTaskFragment",
									"getDashboardXMLFromReports", getErrorMsg()));
					return result;
				}

				c.moveToFirst();
				// Every row overwrites dashboardXml, so the last row's value is kept; a missing
				// column leaves it null.
				while (!c.isAfterLast()) {
					try {
						if (c.getColumnIndex(REPORTCOLUMN) != -1)
							dashboardXml = c.getString(c.getColumnIndex(REPORTCOLUMN));

					} catch (Exception e) {
						e.printStackTrace();
						result.setErrorOccured(true);
						result.setErrorMessage(UtilitiesCore
								.getErrorFormatedMessage(getApplicationContext(),
										"ParseDashboardXMLTaskFragment",
										"ParseDashboardXml", e.getMessage()));
						c.close();
						return result;
					}
					c.moveToNext();
				}
				c.close();
			}

			// A null XML from the configuration and an empty query result both end here with the
			// missing-dashboard message.
			if (StringUtils.isBlank(dashboardXml)) {
				result.setErrorOccured(true);
				result.setErrorMessage(getApplicationContext().getString(
						R.string.DashboardXMLMissing));
				return result;
			}

			DashboardXMLParsing dashboardXMLParsing = new DashboardXMLParsing(
					getApplicationContext(), dashboardXml);
			// On success the parser object itself becomes the result, with its parsed layout ready
			// for the receiving callback.
			if (dashboardXMLParsing.hasErrorOccured()) {
				result.setErrorOccured(true);
				result.setErrorMessage("Dashboard XML Parsing error : "
						+ dashboardXMLParsing.getErrorMessage());
			} else {
				result.setResult(dashboardXMLParsing);
			}
			return result;
		}

	}

	public static ParseDashboardXMLTaskFragment newInstance() {
		Log.d("parseDashboardXMLTask", "new instance");
		ParseDashboardXMLTaskFragment fragment = new ParseDashboardXMLTaskFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentId = TaskCallBacks.FRAGMENT_ID.PARSE_DASHBOARD_XML;
		task = new ParseDashboardXml();
		task.execute();
	}
}
