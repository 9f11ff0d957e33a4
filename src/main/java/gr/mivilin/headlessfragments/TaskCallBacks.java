/*
 * Sets the contract between a host Activity and its headless task fragments, which require the
 * Activity to implement it and report each stage of a task through these methods.
 */
package gr.mivilin.headlessfragments;

import gr.mivilin.databasecommunication.IResult;

public interface TaskCallBacks {

	/**
	 * Tags every callback with the task it came from, so one Activity can tell several fragments
	 * apart; TaskFragment reports TASK_FRAGMENT_ID unless a subclass sets another value.
	 */
	enum FRAGMENT_ID{
		TASK_FRAGMENT_ID,
		GET_SIMPLE_VISIT_FRAGMENT_ID,
		GET_CUSTOMER_STARTVISIT_FRAGMENT_ID,
		GET_LAST_VISITTIME_FOR_TIMECHECK_FRAGMENT_ID,
		GET_BACODE_SCANNING_TYPE_FRAGMENT_ID,
		GET_NON_REPLICATED_VISIT_FRAGMENT_ID,
		GET_VISIT_ACTIONS_FOR_DELETE_FRAGMENT_ID,
		DELETE_VISIT_FRAGMENT_ID,
		CHECK_IF_KMS_START_EXISTS,
		WORKING_DATE_FRAGMENT_ID,
		CLOSE_PENDING_DETAILS_FRAGMENT_ID,
		GET_PENDING_VISIT_FRAGMENT_ID,
		PARSE_DASHBOARD_XML,
		PARSE_CUSTOMER_DASHBOARD_XML,
		GET_PENDING_CUSTOMER_FRAGMENT_ID,
		GET_REPORT_FROM_DASHBOARD_ONCLICK,
		GET_REPORT_FROM_CUSTOMER_DASHBOARD_ONCLICK,
		HANDLE_INTENT_FRAGMENT_ID,
		GET_CUS_DETAILS_BY_CUSID,
		END_VISIT_FRAGMENT_ID,
		INSERT_COMMENTS_IN_DB_FRAGMENT_ID,
		SAVE_MEDIA,
		SAVE_MEDIA_AND_CONTINUE,
		DELETE_SALES_AND_MERCHANDISE_ASDRAFT,
		GET_ASDRAFT_DOCUMENTS_COUNT
	};
	
	void onProgressUpdate(int progressCode, FRAGMENT_ID fragment);
	void onCancelled(FRAGMENT_ID fragment);
	void onPreExecute(FRAGMENT_ID fragment);
	void onPostExecute(IResult result, FRAGMENT_ID fragment);
}
