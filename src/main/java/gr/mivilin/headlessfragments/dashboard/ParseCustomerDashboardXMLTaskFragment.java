/*
 * Finds the customer dashboard layout XML and parses it in the background. onCreate starts
 * ParseCustDashboardXml, which takes the dashboard id from the session or, if that is not
 * positive, from the configuration. Ids 0 and -1 take the XML from the configuration or the
 * built-in default; any other id reads it from the reports table. A blank XML or a parser error
 * gives an error result; otherwise the DashboardXMLParsing object itself is the result.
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
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class ParseCustomerDashboardXMLTaskFragment extends TaskFragment {

	public static final String TAG = "parseCustomerDashboardXMLTaskFragment";
	private static final String REPORTCOLUMN = "ReportGridLayout";
	private static final String REPORTTYPE = "Dashboard";

	/**
	 * Source of the customer dashboard id, which takes priority over the configured id whenever it
	 * is positive.
	 */
	private final ISessionParams mSessionParams = SessionParamsProvider
			.provide();

	private final Configuration mConfiguration = Configuration.newInstance();

    /**
     * Default layout used when neither the id nor the configuration supplies XML: a header with a
     * welcome item and a shortcuts item, and a grid with one text item. The padding whitespace
     * sits between the elements.
     */
    private String customerDashboardXml = "<Androidlayout>" +
            "                                                                                                             <Header>                                                                                                                    <Item type=\"Welcome\" position=\"1\" src=\"\" />                                              <Item type=\"Shortcuts\" widthSpan=\"2\" src=\"reportid:-1\" position=\"2\"/>                                        </Header>                                                                                                                   <Grid showdrawer=\"true\"> <Item position=\"1\" type=\"Text\" widthSpan=\"6\" heightSpan=\"1\" src=\"reportid:-1\" target=\"\"  title=\"\"/>              </Grid>                                                                                                                     </Androidlayout>                                                                                                            ";

	private class ParseCustDashboardXml extends GeneralAsyncTask {

		@Override
		protected IResult doInBackground(Object... args) {

			DbResult result = new DbResult();

			String dashboardXml = null;
			Cursor c;
			// Example: a session id of 0 with a configured id of -1 leads to the configuration
			// XML, while a session id of 12 queries report 12 whatever the configuration holds.
			int id = mSessionParams.getCusDashboardId();
			if (id <= 0)
				id = mConfiguration.getCustomerDashboardId();

			if (id == 0 || id == -1) {
				dashboardXml = mConfiguration.getCustomerDashboardXml();
				if (dashboardXml == null || dashboardXml.isEmpty()) {
					// Fall back to the built-in default layout
					dashboardXml = customerDashboardXml;
				}

			} else {
				// Reads the ReportGridLayout column of the Dashboard-type report with this id.
				c = executeQuery(DatabaseFunctions.getDashboardColumnFromReports(
						getApplicationContext(), id,
						new String[] { REPORTCOLUMN }, REPORTTYPE));
				if (hasError()) {
					result.setErrorOccured(true);
					result.setErrorMessage(UtilitiesCore
							.getErrorFormatedMessage(getApplicationContext(),
									"ParseCustomerDashboardXMLTaskFragment",
									"getDashboardXMLFromReports", getErrorMsg()));
					return result;
				}

				c.moveToFirst();
				// Each row overwrites dashboardXml, so with several rows the last one wins. If the
				// column is absent from the cursor, the value stays null and the blank check below
				// reports the XML as missing.
				while (!c.isAfterLast()) {
					try {
						if (c.getColumnIndex(REPORTCOLUMN) != -1)
							dashboardXml = c.getString(c.getColumnIndex(REPORTCOLUMN));

					} catch (Exception e) {
						e.printStackTrace();
						result.setErrorOccured(true);
						result.setErrorMessage(UtilitiesCore
								.getErrorFormatedMessage(getApplicationContext(),
										"ParseCustomerDashboardXMLTaskFragment",
										"ParseDashboardXml", e.getMessage()));
						c.close();
						return result;
					}
					c.moveToNext();
				}
				c.close();
			}

			// An empty cursor or a null column value ends here with the customer-specific
			// missing-XML message.
			if (StringUtils.isBlank(dashboardXml)) {
				result.setErrorOccured(true);
				result.setErrorMessage(getApplicationContext().getString(
						R.string.CustomerDashboardXMLMissing));
				return result;
			}

			// Failure is read from the parser's error flag right after construction, and its
			// message is prefixed to mark it as a customer dashboard error.
			DashboardXMLParsing dashboardXMLParsing = new DashboardXMLParsing(
					getApplicationContext(), dashboardXml);
			if (dashboardXMLParsing.hasErrorOccured()) {
				result.setErrorOccured(true);
				result.setErrorMessage("Customer Dashboard XML Parsing error : "
						+ dashboardXMLParsing.getErrorMessage());
			} else {
				result.setResult(dashboardXMLParsing);
			}
			return result;
		}

	}

	/**
	 * Takes no arguments; everything the task needs comes from the session and the configuration.
	 */
	public static ParseCustomerDashboardXMLTaskFragment newInstance() {
		Log.d("CustDashboardXML task", "new instance");
		ParseCustomerDashboardXMLTaskFragment fragment = new ParseCustomerDashboardXMLTaskFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentId = TaskCallBacks.FRAGMENT_ID.PARSE_CUSTOMER_DASHBOARD_XML;
		task = new ParseCustDashboardXml();
		// The task starts as soon as the fragment is created and takes no parameters.
		task.execute();
	}
}
