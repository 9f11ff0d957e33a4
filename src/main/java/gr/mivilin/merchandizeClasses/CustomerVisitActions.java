/*
 * Records the start and end of a customer visit in the local database. A constructor fixes the
 * visit data (slmid, cusid, request id, task list id, inRoute, activity). startVisit or endVisit
 * then hands it to startOrEndVisit, which inserts or updates a visit row through DatabaseFunctions
 * and returns the DbResult. The overloads that take a ProgressDialog wrap that result as a
 * one-element JSON array. setSOID must be called before endVisit for the end update to get an
 * soid; otherwise null is passed.
 */
package gr.mivilin.merchandizeClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Date;

import org.json.JSONException;

public class CustomerVisitActions {
	private String soid;
	private String slmid;
	private String cusid;
	private String visitid;
	private String requestid;
	private String slmtasklistid;
	private int inRoute;
	private String activityId;
	private Date date;
	private String addriddest;

	/**
	 * 
	 * All the necessary data for a "Start of visit"
	 * 
	 */
	public CustomerVisitActions(String slmid, String cusid, String requestid,
			String addriddest, Date date, int inRoute, String slmtasklistid) {
		this.soid = null;
		this.slmid = slmid;
		this.cusid = cusid;
		this.date = date;
		this.requestid = requestid;
		this.inRoute = inRoute;
		this.slmtasklistid = slmtasklistid;
		this.addriddest = addriddest;
	}
	
	/**
	 * 
	 * All the necessary data for a "Start of visit"
	 * 
	 */
	public CustomerVisitActions(String slmid, String cusid, String requestid,
			String addriddest, Date date, int inRoute, String slmtasklistid, String activityID) {
		this(slmid, cusid, requestid, addriddest, date, inRoute, slmtasklistid);
		this.activityId = activityID;
	}

	
	/**
	 * 
	 * All the necessary data for an "End of visit"
	 * 
	 */
	public CustomerVisitActions(String slmid, String cusid, String requestid,
			String visitid, String slmtasklistid, int inRoute, String activityid) {
		// End-of-visit data: date and addriddest stay null, and soid stays null until setSOID is
		// called.
		this.slmid = slmid;
		this.cusid = cusid;
		this.visitid = visitid;
		this.requestid = requestid;
		this.slmtasklistid = slmtasklistid;
		this.inRoute = inRoute;
		this.activityId = activityid;
	}

	/**
	 * "Start of visit" of the old visit screen: no address and no route.
	 */
	public CustomerVisitActions(String slmid, String cusid, String requestid,
			Date date, Boolean nearMe, String slmtasklistid) {
		this(slmid, cusid, requestid, null, date, 0, slmtasklistid);
	}

	/**
	 * "End of visit" of the old visit screen: no route and no activity.
	 */
	public CustomerVisitActions(String slmid, String cusid, String requestid,
			String visitid, String slmtasklistid) {
		this(slmid, cusid, requestid, visitid, slmtasklistid, 0, null);
	}

	/**
	 * Start of visit for the old visit screen: [{success, description, jsonresult:"[{tempID}]"}].
	 */
	public JSONArray startVisit(Context currentContext, String tablet_location, ProgressDialog pd, Location recentLocation) {
		DbResult result = startVisit(currentContext, tablet_location, recentLocation);
		// On success the result value is wrapped as a JSON string; for example, a result of 42
		// gives [{"tempID":"42"}]. On failure the value is null.
		String visitId = result.getErrorOccured() ? null : "[{\"tempID\":\"" + result.getResult() + "\"}]";
		return toJSONResult(result, tablet_location, "jsonresult", visitId);
	}

	/**
	 * End of visit for the old visit screen: [{success, description, tempID}].
	 */
	public JSONArray endVisit(Context currentContext, String tablet_location, ProgressDialog pd) {
		return toJSONResult(endVisit(currentContext, tablet_location), tablet_location, "tempID", visitid);
	}

	/**
	 * Builds [{success, description, key: value}], where description is added only on failure. It
	 * falls back to the errorMessage argument when the result carries no message. A JSONException
	 * is printed and the array is returned empty.
	 */
	private static JSONArray toJSONResult(DbResult result, String errorMessage, String key, String value) {
		JSONArray jsonResult = new JSONArray();
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("success", !result.getErrorOccured());
			if (result.getErrorOccured()) {
				jObject.put("description", result.getErrorMessage() != null ? result.getErrorMessage() : errorMessage);
			}
			jObject.put(key, value);
			jsonResult.put(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}

	public void setSOID(String soid) {
		this.soid = soid;
	}

	public DbResult endVisit(Context currentContext,String tablet_location) {
		return startOrEndVisit(false,currentContext, tablet_location, null);
	}

	public DbResult startVisit(Context currentContext,String tablet_location,Location recentLocation) {
		return startOrEndVisit(true,currentContext, tablet_location, recentLocation);
	}

	/**
	 * Chooses insert or update by start_visit. For a start, isNear is "null" when
	 * getShowNearCustomers is -1, and "0" when there is no location or the setting is 2. Otherwise
	 * it is "1" only if the near-customer query for this cusid returns a row. Example: setting 1
	 * with a location and one matching row gives "1", while setting 2 gives "0" whatever the
	 * location.
	 */
	private DbResult startOrEndVisit(boolean start_visit,
			Context currentContext, String tablet_location, Location location) {
		ISessionParams params = SessionParamsProvider.provide();
		Configuration conf = Configuration.newInstance();
		
		DbResult results = null;
		
			if(start_visit){
				
				String isNear = "0";
				int showNearCustomers = conf
						.getShowNearCustomers();
				if (showNearCustomers == -1) {
					isNear = "null";
				} else if (location != null) {
					if (showNearCustomers != 2) {
						DbResult<Cursor> localDbResult = InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(
							currentContext,
							DatabaseFunctions.getCustomersSQLByCusID(
								params.getCustomerListXML()
										.getListXmlParsing(),
								true, location.getLatitude(),
								location.getLongitude(), currentContext,
								cusid),
							new CoreDatabaseProperties(currentContext));
						// A failed near query aborts the start: no visit row is inserted, and the
						// query's error result is returned.
						if (localDbResult.getErrorOccured() == true) 
							return localDbResult;
						Cursor nearCursor = localDbResult.getResult();
						if (nearCursor.getCount() != 0) 
							isNear = "1";
						// The cursor is closed once its count has been read, since nothing else
						// here uses it.
						nearCursor.close();
					}
				}
				results = DatabaseFunctions
						.insertIntoTblVisitsStartVisit(slmid,
								cusid, requestid,
								addriddest, isNear, inRoute,
								slmtasklistid, activityId,
								currentContext);
			}else{
				// The end of a visit updates by visitid and passes the soid set through setSOID,
				// which may be null.
				results=DatabaseFunctions.updateTblVisitsEndVisit(
					slmid, 
					cusid, 
					visitid, 
					this.soid, 
					inRoute, 
					activityId,
					currentContext);
			}
		return results;
	}

}
