/*
 * Wraps calls to an external content provider as JSON results for the app's screens, plus helpers
 * that open the connector package's settings and sync screens and check whether that package is
 * installed. Almost every query method builds a content URI with a "function" query parameter and
 * passes its inputs through the projection, selection or sortOrder slot of ContentResolver.query.
 * It then copies the cursor's columns into a JSONArray that holds one root object with "Success"
 * true and a "Data" array of row objects. When the provider gives nothing back, methods either
 * return null or an empty array, and the choice differs from method to method. Built-in visit
 * actions and configuration stand in where the provider has no data, and some methods branch on
 * isXvanConnector.
 */
package gr.mivilin.supConnectors;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.merchandize.MainActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandizeClasses.VisitReasonItem;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class SupDBConnector {
	/**
	 * Used for the content resolver, package manager and string resources. isXvanConnector and
	 * createFiltersForGetCustomers cast it to Activity, so those two need an Activity whose
	 * application is a MerchandiseApp.
	 */
	private Context context;

	public SupDBConnector(Context context) {
		this.context = context;
	}

	/**
	 * Starts the connector package's settings activity through an explicit component with the MAIN
	 * action. startActivity throws ActivityNotFoundException when that component cannot be
	 * resolved, and checkIfSupProviderExists reports whether the package is present.
	 */
	public static void goToSyncSettings(Activity activity) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setComponent(new ComponentName("gr.mivilin.MBOConnector",
				"gr.mivilin.main.MBOSettingsActivity"));
		activity.startActivity(intent);
	}

	/**
	 * Same explicit-component launch as goToSyncSettings, but the intent carries no action, only
	 * the component of the sync activity.
	 */
	public static void goToSyncScreen(Activity activity) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("gr.mivilin.MBOConnector",
				"gr.mivilin.main.MBOSyncActivity"));
		activity.startActivity(intent);
	}

	/**
	 * Presence is decided only by whether getPackageInfo succeeds. NameNotFoundException maps to
	 * false, and the GET_META_DATA flag plays no part in the answer.
	 */
	public boolean checkIfSupProviderExists() {
		PackageManager pm = context.getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo("gr.mivilin.MBOConnector",
					PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * True only when the connector package is installed and its application class name equals
	 * gr.mivilin.main.XVanMBOConnectorApp, ignoring case. A missing package gives false.
	 */
	public boolean checkIfSupProviderXVANExists() {
		boolean app_installed;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo("gr.mivilin.MBOConnector",
					PackageManager.GET_META_DATA);
			 // getPackageInfo normally throws rather than returning null for an unknown package,
			 // so a null here is handled as "not installed" alongside the catch below.
			 if(pinfo==null){
				 app_installed = false;
			 }else{
				 if(pinfo.applicationInfo.className.equalsIgnoreCase("gr.mivilin.main.XVanMBOConnectorApp")){
					 app_installed = true;
				 }else{
					 app_installed = false;
				 }
			
			 }
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Builds a fixed action list for a simple visit without asking the provider. It uses the same
	 * wrapper shape as getVisitActions, so callers can treat both alike. The Data rows come in Pos
	 * order 1, 100, 102: the SIMPLEVISIT task with SLMTaskID 1 and Mandatory "1", then a BLANK
	 * row, then an ENDVISIT row. If building fails, the trace is printed and the array, possibly
	 * still empty, is returned.
	 */
	public JSONArray getSimpleVisitActions() {
		JSONArray rootJArray = new JSONArray();
		try {

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			// The only row with Mandatory "1" and a non-zero SLMTaskID. SLMTaskID "1" matches the
			// SimpleVisitSLMTaskID value "1" that the built-in configuration lists first.
			JSONObject rowObject = new JSONObject();
			rowObject.accumulate("SLMTaskID", "1");
			rowObject.accumulate("Action", "SIMPLEVISIT");
			rowObject.accumulate("TaskDescription", "ΑΙΤΙΟΛΟΓΙΑ");
			rowObject.accumulate("Mandatory", "1");
			rowObject.accumulate("MerchScenarioID", "0");
			rowObject.accumulate("MerchCategoryID", "0");
			rowObject.accumulate("MerchCompanyID", "0");
			rowObject.accumulate("SurveyID,", "0");
			rowObject.accumulate("Pos", "1");
			dataArray.put(rowObject);

			// A BLANK row at Pos 100 sits between the task rows and the closing action.
			// getVisitActions appends the same row.
			rowObject = new JSONObject();
			rowObject.accumulate("SLMTaskID", "0");
			rowObject.accumulate("Action", "BLANK");
			rowObject.accumulate("TaskDescription", "");
			rowObject.accumulate("Mandatory", "0");
			rowObject.accumulate("MerchScenarioID", "0");
			rowObject.accumulate("MerchCategoryID", "0");
			rowObject.accumulate("MerchCompanyID", "0");
			rowObject.accumulate("SurveyID,", "0");
			rowObject.accumulate("Pos", "100");
			dataArray.put(rowObject);

			// The closing ENDVISIT row at Pos 102 is always last in the list.
			rowObject = new JSONObject();
			rowObject.accumulate("SLMTaskID", "0");
			rowObject.accumulate("Action", "ENDVISIT");
			rowObject.accumulate("TaskDescription", "Λήξη Επίσκεψης");
			rowObject.accumulate("Mandatory", "0");
			rowObject.accumulate("MerchScenarioID", "0");
			rowObject.accumulate("MerchCategoryID", "0");
			rowObject.accumulate("MerchCompanyID", "0");
			rowObject.accumulate("SurveyID,", "0");
			rowObject.accumulate("Pos", "102");
			dataArray.put(rowObject);

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Reads the action list for a task list from the provider, then appends the same BLANK (Pos
	 * 100) and ENDVISIT (Pos 102) rows that getSimpleVisitActions uses. A null or empty cursor
	 * gives null. An exception thrown before the array is created also leaves null, while a later
	 * exception returns whatever rows were already built.
	 */
	public JSONArray getVisitActions(String slmtasklistid) {
		JSONArray rootJArray = null;
		try {
			Uri mProviderUri;
			// Only in isXvanConnector mode is the list id appended to the URI, as raw unencoded
			// text. A null slmtasklistid becomes the literal text "null" through string
			// concatenation. In the other mode the provider receives no list id at all.
			if(isXvanConnector()){
				mProviderUri = Uri
						.parse("content://gr.mivilin.provider.MBOContentProvider?function=getVisitActions&listid="+slmtasklistid);
			}else{
				mProviderUri = Uri
						.parse("content://gr.mivilin.provider.MBOContentProvider?function=getVisitActions");
			}
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					null, null, null);
			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			rootJArray = new JSONArray();
			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			// The cursor is walked from the first row until isAfterLast. Each provider row becomes
			// one Data row in cursor order, ahead of the two fixed rows.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				JSONObject rowObject = new JSONObject();
				// These columns are read by direct getColumnIndex. If one is missing from the
				// provider's cursor, the read throws and the method falls into its catch, unlike
				// jsonObjAccColumn, which skips absent columns.
				rowObject.accumulate("SLMTaskID",
						cur.getString(cur.getColumnIndex("SLMTaskID")));
				rowObject.accumulate("Action",
						cur.getString(cur.getColumnIndex("Action")));
				rowObject.accumulate("TaskDescription",
						cur.getString(cur.getColumnIndex("TaskDescription")));
				rowObject.accumulate("Mandatory",
						cur.getString(cur.getColumnIndex("Mandatory")));
				rowObject.accumulate("Pos", cur.getString(cur.getColumnIndex("Pos")));
				rowObject.accumulate("sdtid", cur.getString(cur.getColumnIndex("sdtid")));
				// startAfterPayOff is optional. It is copied as an int only when the provider's
				// cursor has the column, so rows from a provider without it simply lack the key.
				if(cur.getColumnIndex("startAfterPayOff")!=-1){
					rowObject.accumulate("startAfterPayOff", cur.getInt(cur.getColumnIndex("startAfterPayOff")));
				}
				dataArray.put(rowObject);

				cur.moveToNext();
			}
			cur.close();

			// The cursor is already closed here. The two fixed rows are appended after every
			// provider row, so their Pos values 100 and 102 follow the provider's own rows in the
			// list.
			JSONObject rowObject = new JSONObject();
			rowObject.accumulate("SLMTaskID", "0");
			rowObject.accumulate("Action", "BLANK");
			rowObject.accumulate("TaskDescription", "");
			rowObject.accumulate("Mandatory", "0");
			rowObject.accumulate("MerchScenarioID", "0");
			rowObject.accumulate("MerchCategoryID", "0");
			rowObject.accumulate("MerchCompanyID", "0");
			rowObject.accumulate("SurveyID,", "0");
			rowObject.accumulate("Pos", "100");
			dataArray.put(rowObject);

			rowObject = new JSONObject();
			rowObject.accumulate("SLMTaskID", "0");
			rowObject.accumulate("Action", "ENDVISIT");
			rowObject.accumulate("TaskDescription", "Λήξη Επίσκεψης");
			rowObject.accumulate("Mandatory", "0");
			rowObject.accumulate("MerchScenarioID", "0");
			rowObject.accumulate("MerchCategoryID", "0");
			rowObject.accumulate("MerchCompanyID", "0");
			rowObject.accumulate("SurveyID,", "0");
			rowObject.accumulate("Pos", "102");
			dataArray.put(rowObject);

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Starts a visit, passing the caller's arguments array as the projection. Only the first row's
	 * visit_number is read. It is returned as "tempID" inside a "JsonResult" array rather than
	 * under "Data", so readers must look up that key. A null or empty cursor gives null. An
	 * exception prints and returns the array as built so far.
	 */
	public JSONArray startVisit(String[] arguments) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=startVisit");
			Cursor cur = context.getContentResolver().query(mProviderUri,
					arguments, null, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			String visitNumber = cur.getString(cur.getColumnIndex("visit_number"));
			JSONObject rowObject = new JSONObject();
			rowObject.accumulate("tempID", visitNumber);
			dataArray.put(rowObject);

			rootJObject.accumulate("JsonResult", dataArray);
			rootJArray.put(rootJObject);

			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Fetches detail rows for one task list, which is passed as the selection string. Each row
	 * keeps only those of value, title, Group, titleSize and subtitleSize that the cursor has. A
	 * null or empty cursor gives null, and so does any exception.
	 */
	public JSONArray getCustomerDetails(String SLMTaskList) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getCustomerDetails");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					SLMTaskList, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "value");
				jsonObjAccColumn(rowObject, cur, "title");
				jsonObjAccColumn(rowObject, cur, "Group");
				jsonObjAccColumn(rowObject, cur, "titleSize");
				jsonObjAccColumn(rowObject, cur, "subtitleSize");

				dataArray.put(rowObject);

				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Turns each ListFilter into one JSON string, keeping the list's order, for the projection of
	 * getCustomers. For example, a filter with includeFieldName true, fieldName "STCD2", type
	 * NVARCHAR and storeValue "x" yields includefieldname "1", fieldname "STCD2", fieldtype
	 * "NVARCHAR" and storevalue set to "x" after the alphabet replacement. A null list returns
	 * null. Any exception, including a context that is not a MerchandiseApp Activity, also returns
	 * null rather than a partial array.
	 */
	public String[] createFiltersForGetCustomers(ArrayList<ListFilter> filters) {
		try {

			if (filters == null) {
				return null;
			}
			// The replacement table comes from the application object, so this cast fails when the
			// connector was built with a non-Activity context.
			MerchandiseApp app = (MerchandiseApp) ((Activity) context)
					.getApplication();
			String[] alphabetReplacenents = app.getAlphabetReplacenents();
			String[] args = new String[filters.size()];
			for (int i = 0; i < filters.size(); i++) {
				ListFilter filter = filters.get(i);
				String includeFieldName = "0";
				if (filter.getIncludeFieldName()) {
					includeFieldName = "1";
				}
				String fieldName = filter.getFieldName();
				// A field type outside the four known constants leaves fieldtype as the empty
				// string. Such a filter's store value is not passed through the replacement below.
				String fieldType = "";
				if (filter.getFieldType() == ListFilter.FLOAT_FIELD_TYPE) {
					fieldType = "FLOAT";
				} else if (filter.getFieldType() == ListFilter.INT_FIELD_TYPE) {
					fieldType = "INT";
				} else if (filter.getFieldType() == ListFilter.NVARCHAR_FIELD_TYPE) {
					fieldType = "NVARCHAR";
				} else if (filter.getFieldType() == ListFilter.SQL_FIELD_TYPE) {
					fieldType = "SQL";
				}

				String storeValue = filter.getStoreValue();
				JSONObject jObject = new JSONObject();
				jObject.accumulate("includefieldname", includeFieldName);
				jObject.accumulate("fieldname", fieldName);
				jObject.accumulate("fieldtype", fieldType);

				// Only NVARCHAR values go through findAndReplaceValues. A null store value is sent
				// as an empty string, so every filter object carries the storevalue key.
				if (storeValue != null) {
					if (fieldType.equals("NVARCHAR")) {
						storeValue = ListFilter.findAndReplaceValues(
								alphabetReplacenents, storeValue);
					}
					jObject.accumulate("storevalue", storeValue);
				} else {
					jObject.accumulate("storevalue", "");
				}

				args[i] = jObject.toString();
			}
			return args;
		} catch (Exception exp) {
			exp.printStackTrace();
			return null;
		}
	}

	/**
	 * Overload that fetches customers with no selected customer id; the null goes to the provider
	 * as the selection.
	 */
	public JSONArray getCustomers(String[] filters) {
		return (getCustomers(filters, null));
	}

	/**
	 * Queries customers with the filter strings from createFiltersForGetCustomers as the
	 * projection and an optional selected customer id as the selection. Unlike getCustomerDetails,
	 * a null or empty cursor returns an empty array rather than null. Columns missing from the
	 * cursor are left out of each row. An exception returns null.
	 */
	public JSONArray getCustomers(String[] filters, String SelectedCusID) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getCustomers");
			Cursor cur = context.getContentResolver().query(mProviderUri,
					filters, SelectedCusID, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return rootJArray;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "visited");
				jsonObjAccColumn(rowObject, cur, "destadrcity");
				jsonObjAccColumn(rowObject, cur, "coordsx");
				jsonObjAccColumn(rowObject, cur, "coordsy");
				jsonObjAccColumn(rowObject, cur, "destadrnumber");
				jsonObjAccColumn(rowObject, cur, "adriddest");
				jsonObjAccColumn(rowObject, cur, "destadrstreet");
				jsonObjAccColumn(rowObject, cur, "leename");
				jsonObjAccColumn(rowObject, cur, "cusid");
				jsonObjAccColumn(rowObject, cur, "destadrdistrict");
				jsonObjAccColumn(rowObject, cur, "destaddress");
				jsonObjAccColumn(rowObject, cur, "destvatregnumber");
				jsonObjAccColumn(rowObject, cur, "visitable");
				// The provider's remarks text is not copied. Any non-blank remarks value is
				// replaced by the localized CustomerBlockedMsg string, and a null or blank value
				// leaves the key out. The remarks column itself must exist, because its index is
				// read directly.
				if (cur.getString(cur.getColumnIndex("remarks")) != null
						&& !cur.getString(cur.getColumnIndex("remarks")).trim()
								.equalsIgnoreCase("")) {
					rowObject.accumulate("remarks", context
							.getString(R.string.CustomerBlockedMsg));
				}
				jsonObjAccColumn(rowObject, cur, "cusslmtasklistid");
				// row1 to row3 are the columns named by the row datamember entries in the
				// CustomerListXML layout of the built-in configuration.
				jsonObjAccColumn(rowObject, cur, "row1");
				jsonObjAccColumn(rowObject, cur, "row2");
				jsonObjAccColumn(rowObject, cur, "row3");

				dataArray.put(rowObject);
				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Checks credentials through the provider and returns them as an HttpResponseResult. This
	 * mirrors an online login, so callers can read either source the same way. The user name and
	 * password are URI-encoded into the query string. Nothing here is inside a try block, so
	 * provider or cursor exceptions reach the caller.
	 */
	public HttpResponseResult authenticateOnline(String userName, String password) {
		HttpResponseResult httpResult = new HttpResponseResult();

		Uri mProviderUri = Uri
				.parse("content://gr.mivilin.provider.MBOContentProvider?function=onlineLogin&username="
						+ Uri.encode(userName) + "&password=" + Uri.encode(password));
		String slmid = null, slmcode = null, slmname = null, slmtype = null;
		Cursor cur = context.getContentResolver().query(mProviderUri, null,
				null, null, null);

		// No row at all means rejected credentials. This path is the only one that sets status
		// code 1.
		if ((cur == null) || (cur.getCount() == 0)) {
			if (cur != null)
				cur.close();
			httpResult.setErrorOccured(true);
			httpResult.setErrorMessage("Wrong credentials");
			httpResult.setHttpStatusCode(1);
			return httpResult;
		}

		cur.moveToFirst();
		// A trimmed, case-insensitive "Error" status marks a failed login. The provider's message,
		// when present, is added on a new line after the fixed text. This path sets no status code
		// and reaches the final return with the error flag set.
		if (cur.getString(cur.getColumnIndex("status")) != null
				&& cur.getString(cur.getColumnIndex("status")).trim()
						.equalsIgnoreCase("Error")) {
			httpResult.setErrorOccured(true);
			String errormsg = "";
			errormsg = "Online Authorization Failed. Sync Failure.";
			if (cur.getString(cur.getColumnIndex("message")) != null) {
				errormsg += "\n"
						+ cur.getString(cur.getColumnIndex("message"));
			}
			httpResult.setErrorMessage(errormsg);
			cur.close();
		} else {
			// slmid and slmtype are placed in the JSON without quotes, so they must be numeric
			// text for the embedded array to parse. For example, slmid "5", slmcode "A1", slmname
			// "N" and slmtype "2" give [{"slmid":5,"slmcode":"A1","slmname":"N","slmtype":2}]
			// inside the string element.
			slmid = cur.getString(cur.getColumnIndex("slmid"));
			slmcode = cur.getString(cur.getColumnIndex("slmcode"));
			slmname = cur.getString(cur.getColumnIndex("slmname"));
			slmtype = cur.getString(cur.getColumnIndex("slmtype"));
			cur.close();

			// Wrap the login data in the same XML form the online web service returns
			String xmlResponseHelp = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://www.vendor.example/\">[{\"slmid\":"
					+ slmid
					+ ",\"slmcode\":\""
					+ slmcode
					+ "\",\"slmname\":\""
					+ slmname + "\",\"slmtype\":" + slmtype + "}]</string>";

			httpResult.setErrorOccured(false);
			httpResult.setErrorMessage("OK");
			httpResult.setHttpStatusCode(200);
			httpResult.setResult(xmlResponseHelp);
			return httpResult;
		}
		return httpResult;
	}

	/**
	 * Reads a customer's comment row, passing cusid as the single projection element. Only the
	 * first row's cusslmid and comments are used. A null or empty cursor returns an empty array
	 * instead of null.
	 */
	public JSONArray getCusComments(String cusid) {
		JSONArray rootJArray = new JSONArray();
		try {
			String[] arguments = new String[1];
			arguments[0] = cusid;
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getCusComment");
			Cursor cur = context.getContentResolver().query(mProviderUri,
					arguments, null, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return rootJArray;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "cusslmid");
			jsonObjAccColumn(rowObject, cur, "comments");
			dataArray.put(rowObject);

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Financial figures come from the provider only in isXvanConnector mode, with user name,
	 * customer id and werks as text in the projection. In the other mode a fixed row with tziros,
	 * balance and cuscreditlimit all "0.0" is returned without a query. In Xvan mode a null or
	 * empty cursor leaves the result null. An exception also returns null.
	 */
	public JSONArray getCusFinancial(String uname, String cusid,
			int werks) {
		JSONArray rootJArray = null;
		try {
			if (isXvanConnector()) {
				String[] arguments = new String[3];
				arguments[0] = uname;
				arguments[1] = cusid;
				arguments[2] = Integer.toString(werks);
				Uri mProviderUri = Uri
						.parse("content://gr.mivilin.provider.MBOContentProvider?function=getCusFinancial");
				Cursor cur = context.getContentResolver().query(mProviderUri,
						arguments, null, null, null);

				// Only the first row is used, and each of the three columns is added only if the
				// cursor has it.
				if ((cur != null) && (cur.getCount() != 0)) {

					rootJArray = new JSONArray();
					JSONObject rootJObject = new JSONObject();
					rootJObject.accumulate("Success", true);

					JSONArray dataArray = new JSONArray();

					cur.moveToFirst();
					JSONObject rowObject = new JSONObject();
					jsonObjAccColumn(rowObject, cur, "tziros");
					jsonObjAccColumn(rowObject, cur, "balance");
					jsonObjAccColumn(rowObject, cur, "cuscreditlimit");

					dataArray.put(rowObject);
					rootJObject.accumulate("Data", dataArray);
					rootJArray.put(rootJObject);

					cur.close();
				} else {
					if (cur != null) {
						cur.close();
					}
				}
			} else {
				rootJArray = new JSONArray();
				JSONObject rootJObject = new JSONObject();
				rootJObject.accumulate("Success", true);

				JSONArray dataArray = new JSONArray();

				JSONObject rowObject = new JSONObject();
				rowObject.accumulate("tziros","0.0");
				rowObject.accumulate("balance", "0.0");
				rowObject.accumulate("cuscreditlimit","0.0");
				dataArray.put(rowObject);
				rootJObject.accumulate("Data", dataArray);
				rootJArray.put(rootJObject);
			}

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Built-in configuration used by getDefaultConfigurationObject when the provider has none.
	 * Each Data row pairs a configcode with a configvalue string. Rows are appended in this order,
	 * and SimpleVisitSLMTaskID and StartDay each appear twice, so a change to one entry must be
	 * checked against its repeat further down. An exception prints and returns null.
	 */
	public JSONArray getConfigurationObjectToRollBack() {
		JSONArray rootJArray;
		try {
			rootJArray = new JSONArray();
			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);
			JSONArray dataArray = new JSONArray();

			JSONObject tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "0");
			tempRowObject.accumulate("configcode", "SERVERPOLLMINUTES");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			// AlphabetReplace holds comma-separated groups of characters. This text is a
			// configuration value, not code, and its format is whatever the reader of
			// AlphabetReplace parses.
			tempRowObject
					.accumulate(
							"configvalue",
							"Ααά,Ββ,Γγ,Δδ,Εεέ,Ζζ,Ηηή,Θθ,Ιιί,Κκ,Λλ,Μμ,Νν,Ξξ,Οοό,Ππ,Ρρ,Σσ,Ττ,Υυύ,Φφ,Χχ,Ψψ,Ωωώ");
			tempRowObject.accumulate("configcode", "AlphabetReplace");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			// sqlOffGetCustomerDetails holds an XML list of query elements keyed by $CUSID$. The
			// entries whose whereValue is $SQL$ fill sqlSelect, sqlFrom, sqlWhere and sqlValue to
			// name a second lookup, and the others leave those attributes empty. Each title,
			// Group, titleSize and subtitleSize matches the fields that getCustomerDetails copies
			// back from the provider.
			tempRowObject
					.accumulate(
							"configvalue",
							"<sql>  <query select=\"KUNNR,NAME1\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Επωνυμία\" Group=\"Customer\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"STRAS\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Διεύθυνση\" Group=\"Address\" titleSize=\"16\" subtitleSize=\"18\" sqlFrom=\"\" sqlSelect=\"\" sqlWhere=\"\" sqlValue=\"\"/>  "
									+ " <query select=\"ORT01,PSTLZ\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Πόλη\" Group=\"Address\" titleSize=\"16\" subtitleSize=\"18\" sqlFrom=\"\" sqlSelect=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"VTEXT\" from=\"region\" whereColumn=\"REGION\" whereValue=\"$SQL$\" title=\"Περιοχή\" Group=\"Address\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"BRAN2\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\"/> "
									+ " <query select=\"TELF1\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Τηλέφωνο\" Group=\"Info\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"TELF2\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Κινητό Τηλέφωνο\" Group=\"Info\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"TELFX\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Φαξ\" Group=\"Info\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"BRTXT\" from=\"profession\" whereColumn=\"BRSCH\" whereValue=\"$SQL$\" title=\"Επάγγελμα\" Group=\"Info\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"BRSCH\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\"/> "
									+ " <query select=\"STCD2\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"ΑΦΜ\" Group=\"Info\" titleSize=\"16\" subtitleSize=\"18\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"NAME1\" from=\"doy\" whereColumn=\"FISKN\" whereValue=\"$SQL$\" title=\"ΔΟΥ\" Group=\"Info\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"FISKN\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\"/> "
									+ " <query select=\"VTEXT\" from=\"visitable\" whereColumn=\"KATR5\" whereValue=\"$SQL$\" title=\"Επισκεψιμότητα\" Group=\"Details\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"KATR5\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\"/> "
									+ "  <query select=\"VTEXT\" from=\"gform\" whereColumn=\"GFORM\" whereValue=\"$SQL$\" title=\"Εξυπηρετείται με ΔΑ ή ΔΑΤΙΜ\" Group=\"Details\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"GFORM\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\"/> "
									+ "  <query select=\"TEXT1\" from=\"payment_terms\" whereColumn=\"ZTERM\" whereValue=\"$SQL$\" title=\"Όροι πληρωμής / πιστωτικό όριο\" Group=\"Details\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"ZTERM\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\"/> "
									+ "  <query select=\"TEXT1\" from=\"payment_method\" whereColumn=\"ZLSCH\" whereValue=\"$SQL$\" title=\"Τρόπος πληρωμής\" Group=\"Details\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"ZWELS\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\"/> "
									+ " <query select=\"BEZEI\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Πωλητής\" Group=\"Customer\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"KUNRG\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Κωδικός Κεντρικού\" Group=\"Details\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ " <query select=\"AUFSD\" from=\"customers\" whereColumn=\"KUNNR\" whereValue=\"$CUSID$\" title=\"Δείκτης Δέσμευσης\" Group=\"Details\" titleSize=\"16\" subtitleSize=\"18\" sqlSelect=\"\" sqlFrom=\"\" sqlWhere=\"\" sqlValue=\"\"/> "
									+ "  </sql>");
			tempRowObject.accumulate("configcode", "sqlOffGetCustomerDetails");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			// CustomerListXML is the customer list layout. It has empty offline queries, three row
			// definitions bound to row1, row2 and row3, and one filter on STCD2 of type NVARCHAR
			// with includefieldname "1". That shape is what createFiltersForGetCustomers turns
			// into provider arguments.
			tempRowObject
					.accumulate(
							"configvalue",
							"<AndroidLayout> \t"
									+ "<sql>"
									+ "\t\t<online query=\"\" routequery=\"\" near=\" 'Πελατολόγιο' AS Title, 'Slmtype' AS WhereAttribute, 'WERKS' AS FieldName \" />"
									+ "\t\t<offline query=\"\" routequery=\"\" near=\"\" /> \t"
									+ "</sql>"
									+ "\t<rows>"
									+ "\t\t<row datamember='row1' textsize='15' color='#FFFFFF'/>"
									+ "\t\t<row datamember='row2' textsize='14' color='#A9A9A9'/>"
									+ "\t\t<row datamember='row3' textsize='14' color='#A9A9A9'/>"
									+ "\t</rows>"
									+ "\t<filters>"
									+ "\t\t<filter caption=\"Α.Φ.Μ.:\" replacetoken=\"\" fieldname=\"STCD2\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" alphabetreplace=\"1\" />"
									+ "\t</filters>"
									+ "</AndroidLayout>");
			tempRowObject.accumulate("configcode", "CustomerListXML");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "0");
			tempRowObject.accumulate("configcode", "StartDay");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "1");
			tempRowObject.accumulate("configcode", "SimpleVisitSLMTaskID");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "1");
			tempRowObject.accumulate("configcode", "STATISTICS");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "1");
			tempRowObject.accumulate("configcode", "SHOWCUSCOMMENTS");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			// BLOCKVISITSQL is a JSON template with two placeholders, $CUSID$ and $TODAY$.
			// Whatever reads it must substitute them before use.
			tempRowObject.accumulate("configvalue",
					"{\"CUSID\":\"$CUSID$\",\"TODAY\":\"$TODAY$\"}");
			tempRowObject.accumulate("configcode", "BLOCKVISITSQL");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "0");
			tempRowObject.accumulate("configcode", "SimpleVisitSLMTaskID");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "0");
			tempRowObject.accumulate("configcode", "StartDay");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			// EXVAN is not fixed. It is computed on each call from checkIfSupProviderXVANExists,
			// so it reads "1" only when the installed connector's application class matches.
			tempRowObject
					.accumulate(
							"configvalue",
							checkIfSupProviderXVANExists() ? "1"
									: "0");
			tempRowObject.accumulate("configcode", "EXVAN");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "0");
			tempRowObject.accumulate("configcode", "TrackAndTrace");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "2");
			tempRowObject.accumulate("configcode", "ALLOWNEWCUSTOMER");
			dataArray.put(tempRowObject);

			// NewCustomersListXML reuses the three row1 to row3 bindings of the customer list but
			// has no filters and only empty online and offline queries.
			tempRowObject = new JSONObject();
			tempRowObject
					.accumulate(
							"configvalue",
							"<AndroidLayout>"
									+ "\t<sql>"
									+ "\t\t<online query=\"\" />"
									+ "\t\t<offline query=\"\" />"
									+ "\t</sql>"
									+ "\t<rows>"
									+ "\t\t<row datamember='row1' textsize='15' color='#FFFFFF'/>"
									+ "\t\t<row datamember='row2' textsize='14' color='#A9A9A9'/>"
									+ "\t\t<row datamember='row3' textsize='14' color='#A9A9A9'/>"
									+ "\t</rows></AndroidLayout>");
			tempRowObject.accumulate("configcode", "NewCustomersListXML");
			dataArray.put(tempRowObject);

			// NewCustomerXML describes the new-customer form, one query element per field. Only
			// ZTERM and ZWELS carry preset storevalue and displayvalue text. The BRAN2 entry's
			// sqlWhere2 refers to $BRAN1$ and the KATR3 entry's refers to $BRSCH$, both
			// datamembers of other entries, so those lookups depend on values chosen earlier in
			// the form.
			tempRowObject = new JSONObject();
			tempRowObject
					.accumulate(
							"configvalue",
							"<sql>"
									+ "\t<query storevalue=\"\" fieldtype=\"VATNUMBER\" category=\"Πληροφορίες\" title=\"Α.Φ.Μ.\" datamember=\"STCD2\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"STCD2\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"NVARCHAR\" category=\"Πληροφορίες\" title=\"Όνομα\" datamember=\"NAME1\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"NAME1\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"NVARCHAR\" category=\"Πληροφορίες\" title=\"Διεύθυνση\" datamember=\"STRAS\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"STRAS\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"NVARCHAR\" category=\"Πληροφορίες\" title=\"Πόλη\" datamember=\"ORT01\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"ORT01\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Δήμος\" datamember=\"BRAN1\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"BRAN1\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"city\" sqlWhere2=\"\" sqlValue2=\"BRACO\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Περιοχή\" datamember=\"BRAN2\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"BRAN2\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"region\" sqlWhere2=\"{#CITY#:#$BRAN1$#}\" sqlValue2=\"REGION\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Περιγραφή ΔΟΥ\" datamember=\"FISKN\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"DOY\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"NAME1\" sqlFrom2=\"doy\" sqlWhere2=\"\" sqlValue2=\"FISKN\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT\" category=\"Πληροφορίες\" title=\"Τηλέφωνο\" datamember=\"TELF1\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"TELF1\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Βιομηχανία - Επάγγελμα\" datamember=\"BRSCH\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"BRSCH\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"BRTXT\" sqlFrom2=\"profession\" sqlWhere2=\"\" sqlValue2=\"BRSCH\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Τύπος Καταστήματος\" datamember=\"KATR3\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"KATR3\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"shop_type_by_profession\" sqlWhere2=\"{#BRSCH#:#$BRSCH$#}\" sqlValue2=\"KATR3\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Επισκεψιμότητα\" datamember=\"KATR5\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"KATR5\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"visitable\" sqlWhere2=\"\" sqlValue2=\"KATR5\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT(5)\" category=\"Πληροφορίες\" title=\"T.K.\" datamember=\"PSTLZ\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" "
									+ " displayvalue=\"$SQL$\" sqlSelect=\"PSTLZ\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT\" category=\"Πληροφορίες\" title=\"Τηλέφωνο 2ο\" datamember=\"TELF2\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"TELF2\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT\" category=\"Πληροφορίες\" title=\"Fax\" datamember=\"TELFX\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"TELFX\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"Z025\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Όροι Πληρωμής\" datamember=\"ZTERM\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"ΑΠΟΛΥΤΩΣ ΜΕΤΡΗΤΟΙΣ$SQL$\" sqlSelect=\"ZTERM\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"TEXT1\" sqlFrom2=\"payment_terms\" sqlWhere2=\"\" sqlValue2=\"ZTERM\"/>"
									+ "\t<query storevalue=\"2\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Τρόπος Πληρωμής\" datamember=\"ZWELS\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"Απολυτως Μετρητοις$SQL$\" sqlSelect=\"ZWELS\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"TEXT1\" sqlFrom2=\"payment_method\" sqlWhere2=\"\" sqlValue2=\"ZLSCH\"/></sql>");
			tempRowObject.accumulate("configcode", "NewCustomerXML");
			dataArray.put(tempRowObject);

			// EditCustomerXML lists the same fields as NewCustomerXML, but STCD2, ZTERM and ZWELS
			// have editable "0" and no field has a preset storevalue.
			tempRowObject = new JSONObject();
			tempRowObject
					.accumulate(
							"configvalue",
							"<sql>"
									+ "\t<query storevalue=\"\" fieldtype=\"VATNUMBER\" category=\"Πληροφορίες\" title=\"Α.Φ.Μ.\" datamember=\"STCD2\" mandatory=\"1\" editable=\"0\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"STCD2\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"NVARCHAR\" category=\"Πληροφορίες\" title=\"Όνομα\" datamember=\"NAME1\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"NAME1\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"NVARCHAR\" category=\"Πληροφορίες\" title=\"Διεύθυνση\" datamember=\"STRAS\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"STRAS\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"NVARCHAR\" category=\"Πληροφορίες\" title=\"Πόλη\" datamember=\"ORT01\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"ORT01\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Δήμος\" datamember=\"BRAN1\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"BRAN1\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"city\" sqlWhere2=\"\" sqlValue2=\"BRACO\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Περιοχή\" datamember=\"BRAN2\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"BRAN2\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"region\" sqlWhere2=\"{#CITY#:#$BRAN1$#}\" sqlValue2=\"REGION\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Περιγραφή ΔΟΥ\" datamember=\"FISKN\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"DOY\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"NAME1\" sqlFrom2=\"doy\" sqlWhere2=\"\" sqlValue2=\"FISKN\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT\" category=\"Πληροφορίες\" title=\"Τηλέφωνο\" datamember=\"TELF1\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"TELF1\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Βιομηχανία - Επάγγελμα\" datamember=\"BRSCH\" mandatory=\"1\" titleSize=\"16\" subtitleSize=\"18\" editable=\"1\" displayvalue=\"$SQL$\" sqlSelect=\"BRSCH\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"BRTXT\" sqlFrom2=\"profession\" sqlWhere2=\"\" sqlValue2=\"BRSCH\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Τύπος Καταστήματος\" datamember=\"KATR3\" mandatory=\"1\" titleSize=\"16\" subtitleSize=\"18\" editable=\"1\" displayvalue=\"$SQL$\" sqlSelect=\"KATR3\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"shop_type_by_profession\" sqlWhere2=\"{#BRSCH#:#$BRSCH$#}\" sqlValue2=\"KATR3\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Επισκεψιμότητα\" datamember=\"KATR5\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"KATR5\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"VTEXT\" sqlFrom2=\"visitable\" sqlWhere2=\"\" sqlValue2=\"KATR5\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT(5)\" category=\"Πληροφορίες\" title=\"T.K.\" datamember=\"PSTLZ\" mandatory=\"1\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"PSTLZ\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT\" category=\"Πληροφορίες\" title=\"Τηλέφωνο 2ο\" datamember=\"TELF2\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"TELF2\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"INT\" category=\"Πληροφορίες\" title=\"Fax\" datamember=\"TELFX\" mandatory=\"0\" editable=\"1\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"TELFX\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"\" sqlFrom2=\"\" sqlWhere2=\"\" sqlValue2=\"\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Όροι Πληρωμής\" datamember=\"ZTERM\" mandatory=\"1\" editable=\"0\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"ZTERM\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"TEXT1\" sqlFrom2=\"payment_terms\" sqlWhere2=\"\" sqlValue2=\"ZTERM\"/>"
									+ "\t<query storevalue=\"\" fieldtype=\"SQL\" category=\"Πληροφορίες\" title=\"Τρόπος Πληρωμής\" datamember=\"ZWELS\" mandatory=\"1\" editable=\"0\" titleSize=\"16\" subtitleSize=\"18\" displayvalue=\"$SQL$\" sqlSelect=\"ZWELS\" sqlFrom=\"customers\" sqlWhere=\"KUNNR\" sqlValue=\"$CUSID$\" sqlSelect2=\"TEXT1\" sqlFrom2=\"payment_method\" sqlWhere2=\"\" sqlValue2=\"ZLSCH\"/></sql>");
			tempRowObject.accumulate("configcode", "EditCustomerXML");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "1");
			tempRowObject.accumulate("configcode", "VATREGCHECK");
			dataArray.put(tempRowObject);

			tempRowObject = new JSONObject();
			tempRowObject.accumulate("configvalue", "1");
			tempRowObject.accumulate("configcode", "NEWCUS_AFM_UNIQUE");
			dataArray.put(tempRowObject);

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception exp) {
			exp.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Reads visit reasons, copying visitreasonid, visitreasondescr and issuccessful from every
	 * row. These columns are read directly, so a missing one throws. A null or empty cursor
	 * returns null. An exception before the array is created also gives null, and a later one
	 * gives the partial array.
	 */
	public JSONArray getVisitReasons() {
		JSONArray rootJArray = null;
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getVisitReasons");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					null, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			rootJArray = new JSONArray();
			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				JSONObject rowObject = new JSONObject();
				rowObject.accumulate("visitreasonid",
						cur.getString(cur.getColumnIndex("visitreasonid")));
				rowObject.accumulate("visitreasondescr",
						cur.getString(cur.getColumnIndex("visitreasondescr")));
				rowObject.accumulate("issuccessful",
						cur.getString(cur.getColumnIndex("issuccessful")));
				dataArray.put(rowObject);

				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Fixed result whose single Data row carries ListName, with no provider query.
	 */
	public JSONArray getSimpleVisitName() {
		JSONArray rootJArray = null;
		try {
			rootJArray = new JSONArray();
			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			JSONObject rowObject = new JSONObject();
			rowObject.accumulate("ListName", "Start Simple Visit");
			dataArray.put(rowObject);
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return rootJArray;
	}

	/**
	 * Checks credentials for offline login, URI-encoding both values into the query string. On
	 * success the open cursor itself is stored in the DbResult, unpositioned, so the caller owns
	 * it, must move to a row before reading, and must close it. The mainActivity parameter is not
	 * read in this body. A null or empty cursor gives an error result with "Wrong credentials".
	 */
	public IResult authenticateOffline(MainActivity mainActivity,
			String userName, String password) {
		DbResult dbResult = new DbResult();

		String queryURI = "content://gr.mivilin.provider.MBOContentProvider?function=offlineLogin&username="
				+ Uri.encode(userName) + "&password=" + Uri.encode(password);
		Uri mProviderUri = Uri.parse(queryURI);

		Cursor cur = context.getContentResolver().query(mProviderUri, null,
				null, null, null);

		if ((cur == null) || (cur.getCount() == 0)) {
			if (cur != null)
				cur.close();
			dbResult.setErrorOccured(true);
			dbResult.setErrorMessage("Wrong credentials");
			return dbResult;
		}
		dbResult.setErrorOccured(false);
		dbResult.setResult(cur);

		return dbResult;
	}

	/**
	 * Asks the provider to close pending visits. Success depends only on getting a non-null
	 * cursor, and its row count is ignored. The result has an empty Data array. A null cursor
	 * returns null.
	 */
	public JSONArray closePendingVisits() {
		JSONArray rootJArray = new JSONArray();
		try {
			String queryURI = "content://gr.mivilin.provider.MBOContentProvider?function=closePendingVisits";
			Uri mProviderUri = Uri.parse(queryURI);

			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					null, null, null);

			if (cur == null) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootJArray;
	}

	/**
	 * Ends a simple visit with the arguments in order reason id, visit id, reason description and
	 * the current date-time from DateFormatter. When selVisitReason is null, the same call is made
	 * with an empty id and description but still with the current date. A null cursor returns
	 * null, and any other outcome gives Success with empty Data.
	 */
	public JSONArray endSimpleVisit(VisitReasonItem selVisitReason,
			String visit_ID) {
		JSONArray rootJArray = new JSONArray();
		DateFormatter df = new DateFormatter();
		try {
			String reasonID = "";
			String reasonDescr = "";
			String reasonDate = "";
			if (selVisitReason != null) {
				reasonID = selVisitReason.getReasonID();
				reasonDescr = selVisitReason.getVisitReasonDescription();
				reasonDate = df.formatCurrentDateTimeToDefaultTimeZone();
				String[] arguments = new String[4];
				arguments[0] = reasonID;
				arguments[1] = visit_ID;
				arguments[2] = reasonDescr;
				arguments[3] = reasonDate;
				String queryURI = "content://gr.mivilin.provider.MBOContentProvider?function=endSimpleVisit";
				Uri mProviderUri = Uri.parse(queryURI);

				Cursor cur = context.getContentResolver().query(mProviderUri,
						arguments, null, null, null);

				if (cur == null) {
					return null;
				}

				JSONObject rootJObject = new JSONObject();
				rootJObject.accumulate("Success", true);

				JSONArray dataArray = new JSONArray();
				rootJObject.accumulate("Data", dataArray);
				rootJArray.put(rootJObject);
				cur.close();
			} else {

				String[] arguments = new String[4];
				arguments[0] = reasonID;
				arguments[1] = visit_ID;
				arguments[2] = reasonDescr;
				arguments[3] = df.formatCurrentDateTimeToDefaultTimeZone();
				String queryURI = "content://gr.mivilin.provider.MBOContentProvider?function=endSimpleVisit";
				Uri mProviderUri = Uri.parse(queryURI);

				Cursor cur = context.getContentResolver().query(mProviderUri,
						arguments, null, null, null);

				if (cur == null) {
					return null;
				}

				JSONObject rootJObject = new JSONObject();
				rootJObject.accumulate("Success", true);

				JSONArray dataArray = new JSONArray();
				rootJObject.accumulate("Data", dataArray);
				rootJArray.put(rootJObject);
				cur.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Reads one visit's comment, passing visit_id as the only projection element. Only the first
	 * row's visitid and comments are used. A null or empty cursor returns an empty array rather
	 * than null.
	 */
	public JSONArray getVisitComment(String visit_id) {
		JSONArray rootJArray = new JSONArray();
		try {
			String[] arguments = new String[1];
			arguments[0] = visit_id;

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getVisitComment");
			Cursor cur = context.getContentResolver().query(mProviderUri,
					arguments, null, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return rootJArray;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);
			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "visitid");
			jsonObjAccColumn(rowObject, cur, "comments");
			dataArray.put(rowObject);

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Saves a comment through the provider's endSimpleVisit function, using the same four-slot
	 * argument layout as endSimpleVisit: empty reason id, the visit id, the comment in the
	 * description slot, and an empty date. Unlike endSimpleVisit, a null cursor returns an empty
	 * array instead of null.
	 */
	public JSONArray createVisitComment(String Comment, String visit_id) {
		JSONArray rootJArray = new JSONArray();
		try {
			String[] arguments = new String[4];
			arguments[0] = "";
			arguments[1] = visit_id;
			arguments[2] = Comment;
			arguments[3] = "";
			String queryURI = "content://gr.mivilin.provider.MBOContentProvider?function=endSimpleVisit";
			Uri mProviderUri = Uri.parse(queryURI);

			Cursor cur = context.getContentResolver().query(mProviderUri,
					arguments, null, null, null);

			if (cur == null) {
				return rootJArray;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Cancels a visit by id. The result holds only Success true with no Data key. A null cursor
	 * returns null, and any row count counts as success.
	 */
	public JSONArray cancelVisit(String visitid) {
		JSONArray rootJArray = new JSONArray();
		try {
			String[] arguments = new String[1];
			arguments[0] = visitid;

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=cancelVisit");
			Cursor cur = context.getContentResolver().query(mProviderUri,
					arguments, null, null, null);

			if ((cur == null)) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			rootJArray.put(rootJObject);

			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Overload with a null selection, which the provider receives as no report filter.
	 */
	public JSONArray getReports() {
		return getReports(null);
	}

	/**
	 * Lists reports, passing the caller's string as the selection. Each row keeps whichever of the
	 * nine report columns the cursor has. A null or empty cursor gives null, and so does an
	 * exception.
	 */
	public JSONArray getReports(String function) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getReports");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					function, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "ReportCode");
				jsonObjAccColumn(rowObject, cur, "ReportID");
				jsonObjAccColumn(rowObject, cur, "Description");
				jsonObjAccColumn(rowObject, cur, "ReportType");
				jsonObjAccColumn(rowObject, cur, "SQLQuery");
				jsonObjAccColumn(rowObject, cur, "SQLServerQuery");
				jsonObjAccColumn(rowObject, cur, "ReportGridLayout");
				jsonObjAccColumn(rowObject, cur, "ReportOfflineBehavior");
				jsonObjAccColumn(rowObject, cur, "ReportOnlineBehavior");

				dataArray.put(rowObject);

				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Loads configuration rows of configcode, configvalue and extraconfigvalue from the provider.
	 * A null or empty cursor, or any exception, logs the rollback and returns
	 * getConfigurationObjectToRollBack instead. A caller therefore gets the built-in set, which
	 * has no extraconfigvalue, whenever the provider cannot answer.
	 */
	public JSONArray getDefaultConfigurationObject() {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getConfiguration");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					null, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();

				Log.e("gr.mivilin.merchandize.shared",
						"Rollback to BuiltIn Configuration Parameters");
				return getConfigurationObjectToRollBack();
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "configcode");
				jsonObjAccColumn(rowObject, cur, "configvalue");
				jsonObjAccColumn(rowObject, cur, "extraconfigvalue");

				dataArray.put(rowObject);

				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("gr.mivilin.merchandize.shared",
					"Rollback to BuiltIn Configuration Parameters");
			rootJArray = getConfigurationObjectToRollBack();
		}
		return rootJArray;
	}

	/**
	 * Copies one column as a string under its own name only when the cursor has it, so a missing
	 * column leaves the key out instead of throwing. A JSONException is printed and swallowed,
	 * which lets the row continue without that key.
	 */
	private void jsonObjAccColumn(JSONObject rowObject, Cursor cur, String column) {
		try {
			if (cur.getColumnIndex(column) != -1) {
				rowObject.accumulate(column, cur.getString(cur
						.getColumnIndex(column)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the sales report. The exact request "salesreport:$CUSID$", matched ignoring case, still
	 * holds its placeholder, so it is sent as a null selection. Any other request has every
	 * "salesreport:" removed, so "salesreport:1234" sends "1234". A null function throws inside
	 * the try and returns null.
	 */
	public JSONArray getSalesReport(String function) {
		JSONArray rootJArray = new JSONArray();
		try {
			String function2send = null;
			if (!function.equalsIgnoreCase("salesreport:$CUSID$")) {
				function2send = function.replace("salesreport:", "");
			}
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getSalesReport");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					function2send, null, null);

			if (cur == null) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();
			// An empty result still yields one row with every display key set to an empty string,
			// so the report has a row to show. That placeholder row lacks ActionParameter1,
			// ActionType and ActionData.
			if (cur.getCount() == 0) {
				JSONObject rowObject = new JSONObject();
				rowObject.accumulate("cuscode", "");
				rowObject.accumulate("leename", "");
				rowObject.accumulate("destaddress", "");
				rowObject.accumulate("dockatahorisidate", "");
				rowObject.accumulate("ordtype", "");
				rowObject.accumulate("sync_status", "");
				rowObject.accumulate("status", "");
				rowObject.accumulate("dockatahorisitime", "");
				rowObject.accumulate("docrequestdate", "");
				rowObject.accumulate("destadrcity", "");
				rowObject.accumulate("EDATU_VBAK", "");
				dataArray.put(rowObject);
			} else {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					JSONObject rowObject = new JSONObject();
					jsonObjAccColumn(rowObject, cur, "cuscode");
					jsonObjAccColumn(rowObject, cur, "leename");
					jsonObjAccColumn(rowObject, cur, "destaddress");
					jsonObjAccColumn(rowObject, cur, "dockatahorisidate");
					jsonObjAccColumn(rowObject, cur, "ordtype");
					jsonObjAccColumn(rowObject, cur, "status");
					jsonObjAccColumn(rowObject, cur, "sync_status");
					jsonObjAccColumn(rowObject, cur, "dockatahorisitime");
					jsonObjAccColumn(rowObject, cur, "docrequestdate");
					jsonObjAccColumn(rowObject, cur, "destadrcity");
					jsonObjAccColumn(rowObject, cur, "ActionParameter1");
					jsonObjAccColumn(rowObject, cur, "EDATU_VBAK");
					// Every real row is tagged with ActionType "form" and ActionData "salesorder",
					// alongside its ActionParameter1, for the screen that opens a row.
					rowObject.accumulate("ActionType", "form");
					rowObject.accumulate("ActionData", "salesorder");

					dataArray.put(rowObject);

					cur.moveToNext();
				}
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}

		return rootJArray;
	}

	/**
	 * Returns the standard wrapper with Success true and an empty Data array. A JSONException
	 * gives null.
	 */
	public JSONArray createEmptyResult() {
		JSONArray rootJArray = new JSONArray();
		try {
			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (JSONException e) {
			e.printStackTrace();
			rootJArray = null;
		}

		return rootJArray;
	}

	/**
	 * Sends the caller's string as the selection and returns the first row's Result and
	 * MessageText. A null or empty cursor returns an empty array rather than null. An exception
	 * prints and returns the array as built so far.
	 */
	public JSONArray getCustomerStartVisitParams(String sqltoJson) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getCustomerStartVisitParams");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					sqltoJson, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return rootJArray;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "Result");
			jsonObjAccColumn(rowObject, cur, "MessageText");
			dataArray.put(rowObject);


			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
            cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Looks up the record behind a sales report row, passing xlsid as the selection. A null cursor
	 * returns null. An empty cursor still gives Success with empty Data. Otherwise only the first
	 * row's cusid, sdtid, slmtaskid and visitid are copied.
	 */
	public JSONArray getDrillDownFormForSalesReport(String xlsid) {
		JSONArray rootJArray = new JSONArray();
		try {

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getDrillDownFormForSalesReport");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					xlsid, null, null);

			if (cur == null) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "cusid");
				jsonObjAccColumn(rowObject, cur, "sdtid");
				jsonObjAccColumn(rowObject, cur, "slmtaskid");
				jsonObjAccColumn(rowObject, cur, "visitid");

				dataArray.put(rowObject);

			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Returns the first row's cusid, adriddest and slmtasklistid for a visit id given as the
	 * selection. A null or empty cursor gives null, and so does an exception.
	 */
	public JSONArray getCusAndVisitInfo(String visitid) {
		JSONArray rootJArray = new JSONArray();
		try {

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getCusAndVisitInfo");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					visitid, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "cusid");
			jsonObjAccColumn(rowObject, cur, "adriddest");
			jsonObjAccColumn(rowObject, cur, "slmtasklistid");
			dataArray.put(rowObject);

			cur.close();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Reads the first row of per-visit counts of images, surveys, merchandising, location tasks,
	 * documents and XVN documents, for a visit id given as the selection. A null or empty cursor
	 * gives null, and so does an exception.
	 */
	public JSONArray getVisitActionsForDelete(String visitID) {
		JSONArray rootJArray = new JSONArray();
		try {

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getVisitActionsForDelete");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					visitID, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "numOfImages");
			jsonObjAccColumn(rowObject, cur, "numOfSurveys");
			jsonObjAccColumn(rowObject, cur, "numOfMerch");
			jsonObjAccColumn(rowObject, cur, "numOfLocationTasks");
			jsonObjAccColumn(rowObject, cur, "numOfDocuments");
			jsonObjAccColumn(rowObject, cur, "numOfXVNDocuments");
			dataArray.put(rowObject);

			cur.close();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Returns the first row's invmasterid, dosid and docnumber for a visit. Further rows are not
	 * read. A null or empty cursor gives null.
	 */
	public JSONArray getDocumentDataDetailsForDelete(String visitID) {
		JSONArray rootJArray = new JSONArray();
		try {

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getDocumentDataDetailsForDelete");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					visitID, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "invmasterid");
			jsonObjAccColumn(rowObject, cur, "dosid");
			jsonObjAccColumn(rowObject, cur, "docnumber");
			dataArray.put(rowObject);

			cur.close();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Runs a query described by the caller's XML string, which is passed as the selection. A null
	 * or empty cursor gives null. The reply shape is chosen from the first row, as explained
	 * below.
	 */
	public JSONArray getDynamicSUPQuery(String supQueryXML) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getdynamicSUPQuery");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					supQueryXML, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			cur.moveToFirst();

			JSONObject rootJObject = new JSONObject();
			// A reply that has a Success column is a status reply: Success and Description from
			// the first row go onto the root object, and no Data key is added. Any other reply is
			// copied generically.
			if(cur.getColumnIndex("Success")!=-1){
				jsonObjAccColumn(rootJObject, cur, "Success");
				jsonObjAccColumn(rootJObject, cur, "Description");
			}else{
				
				rootJObject.accumulate("Success", true);
	
				JSONArray dataArray = new JSONArray();
	
				// Every column of every row is copied under its cursor column name as a string.
				// For example, a result with columns a and b in two rows gives two Data objects,
				// each with keys a and b.
				while (!cur.isAfterLast()) {
					JSONObject rowObject = new JSONObject();
					int countColumns = cur.getColumnCount();
					for (int i = 0; i < countColumns; i++) {
						rowObject.accumulate(cur.getColumnName(i),
								cur.getString(i));
					}
					dataArray.put(rowObject);
					cur.moveToNext();
				}
				rootJObject.accumulate("Data", dataArray);
			}
			cur.close();
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Routes a report request by its prefix. "salesreport:1234" goes to getSalesReport, and any
	 * other text is treated as query XML for getDynamicSUPQuery. This line is outside a try, so a
	 * null request throws to the caller.
	 */
	public JSONArray getReportData(String request) {
		if (request.startsWith("salesreport:")) {
			return getSalesReport(request);
		} else {
			return getDynamicSUPQuery(request);
		}
	}

	/**
	 * Lists existing sales order documents for a visit. The visit id goes in the selection, and
	 * the task id, padded by StringUtils.leftPad to width 2 with '0', goes in the sortOrder slot.
	 * A null cursor returns null. An empty cursor still gives Success with empty Data, because
	 * isAfterLast is true at once.
	 */
	public JSONArray getExistingSalesOrderDocument(int slmtaskid, String visitid) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getExistingSalesOrderDocument");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					visitid, null, StringUtils.leftPad(String.valueOf(slmtaskid), 2, '0'));

			if (cur == null) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "invmasterid");
				jsonObjAccColumn(rowObject, cur, "dockatahorisidate");
				jsonObjAccColumn(rowObject, cur, "tdosumvalue");
				jsonObjAccColumn(rowObject, cur, "sdtdescription");
				dataArray.put(rowObject);
				cur.moveToNext();
			}

			cur.close();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Asks the provider's deleteSalesOrder function to remove the document named by xlsid. Success
	 * needs at least one row back, and no row data is copied. A null or empty cursor returns null,
	 * and so does an exception.
	 */
	public JSONArray deleteSalesDoc(String xlsid) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=deleteSalesOrder");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					xlsid, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			rootJArray.put(rootJObject);

			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Reads the criteria rows for a report code given as the selection, with up to ten optional
	 * columns per row. When the cursor is null, isXvanConnector mode returns Success with an empty
	 * Data array, while the other mode returns null. A non-null empty cursor gives empty Data.
	 */
	public JSONArray getReportCriteria(String ReportCode) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getReportCriteria");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					ReportCode, null, null);

			if ((cur == null)) {
				if(isXvanConnector()){
					JSONObject rootJObject = new JSONObject();
					rootJObject.accumulate("Success", true);
					
					JSONArray dataArray = new JSONArray();
					
					JSONObject rowObject = new JSONObject();
					rowObject.accumulate("RCPrompt","");
					rowObject.accumulate("RCAllowEmpty", "");
					rowObject.accumulate("RCCrystalParameterName","");
					rowObject.accumulate("RCFieldType","");
					rowObject.accumulate("RCExternalTableName","");
					rowObject.accumulate("RCQueryFieldName","");
					rowObject.accumulate("RCDefaultValue","");
					rowObject.accumulate("SUPOperator","");
					rowObject.accumulate("SUPDefaultQuery","");
					rowObject.accumulate("SUPAlphabetReplace","");
					rootJObject.accumulate("Data", dataArray);
					rootJArray.put(rootJObject);
					return(rootJArray);
				}else{
					return null;
				}
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "RCPrompt");
				jsonObjAccColumn(rowObject, cur, "RCAllowEmpty");
				jsonObjAccColumn(rowObject, cur, "RCCrystalParameterName");
				jsonObjAccColumn(rowObject, cur, "RCFieldType");
				jsonObjAccColumn(rowObject, cur, "RCExternalTableName");
				jsonObjAccColumn(rowObject, cur, "RCQueryFieldName");
				jsonObjAccColumn(rowObject, cur, "RCDefaultValue");
				jsonObjAccColumn(rowObject, cur, "SUPOperator");
				jsonObjAccColumn(rowObject, cur, "SUPDefaultQuery");
				jsonObjAccColumn(rowObject, cur, "SUPAlphabetReplace");
				dataArray.put(rowObject);
				cur.moveToNext();
			}

			cur.close();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Lists new customers like getCustomers, but also copies requestid and replid, and passes no
	 * filters. A null cursor returns null, while an empty one gives Success with empty Data.
	 * Remarks get the same blocked-message substitution, and an exception returns null.
	 */
	public JSONArray getNewCustomers() {
		JSONArray rootJArray = new JSONArray();
		try {

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getNewCustomers");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					null, null, null);

			if ((cur == null)) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "visited");
				jsonObjAccColumn(rowObject, cur, "destadrcity");
				jsonObjAccColumn(rowObject, cur, "coordsx");
				jsonObjAccColumn(rowObject, cur, "coordsy");
				jsonObjAccColumn(rowObject, cur, "destadrnumber");
				jsonObjAccColumn(rowObject, cur, "adriddest");
				jsonObjAccColumn(rowObject, cur, "destadrstreet");
				jsonObjAccColumn(rowObject, cur, "leename");
				jsonObjAccColumn(rowObject, cur, "requestid");
				jsonObjAccColumn(rowObject, cur, "destadrdistrict");
				jsonObjAccColumn(rowObject, cur, "destaddress");
				jsonObjAccColumn(rowObject, cur, "destvatregnumber");
				jsonObjAccColumn(rowObject, cur, "visitable");
				if (cur.getString(cur.getColumnIndex("remarks")) != null
						&& !cur.getString(cur.getColumnIndex("remarks")).trim()
								.equalsIgnoreCase("")) {
					rowObject.accumulate("remarks", context
							.getString(R.string.CustomerBlockedMsg));
				}
				jsonObjAccColumn(rowObject, cur, "cusslmtasklistid");
				jsonObjAccColumn(rowObject, cur, "replid");
				jsonObjAccColumn(rowObject, cur, "cusid");
				jsonObjAccColumn(rowObject, cur, "row1");
				jsonObjAccColumn(rowObject, cur, "row2");
				jsonObjAccColumn(rowObject, cur, "row3");

				dataArray.put(rowObject);
				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}
	
	/**
	 * True only when the application's configuration has xvanMode equal to 1; any other value
	 * gives false. The context must be an Activity whose application is a MerchandiseApp, or the
	 * cast throws.
	 */
	public boolean isXvanConnector(){
		MerchandiseApp app = (MerchandiseApp) ((Activity) context)
				.getApplication();
		 if(app.getConfigObj().getXvanMode()==1){
			 return true;
		 }else{
			 return false;
		 }
	}
	
	/**
	 * Sends the caller's XML as the selection and returns the form field attributes of every row,
	 * each key added only if the cursor has that column. A null or empty cursor returns an empty
	 * array. An exception prints and returns whatever was built.
	 */
	public JSONArray getAttributesForNewCustomerOrEdit(String xml) {
		JSONArray rootJArray = new JSONArray();
		try {
			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getAttributesForNewCustomerOrEdit");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					xml, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return rootJArray;
			
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "datamember");
				jsonObjAccColumn(rowObject, cur, "title");
				jsonObjAccColumn(rowObject, cur, "displayvalue");
				jsonObjAccColumn(rowObject, cur, "storevalue");
				jsonObjAccColumn(rowObject, cur, "category");
				jsonObjAccColumn(rowObject, cur, "fieldtype");
				jsonObjAccColumn(rowObject, cur, "position");

				jsonObjAccColumn(rowObject, cur, "mandatory");
				jsonObjAccColumn(rowObject, cur, "editable");
				jsonObjAccColumn(rowObject, cur, "sql");

				jsonObjAccColumn(rowObject, cur, "titleSize");
				jsonObjAccColumn(rowObject, cur, "subtitleSize");

				dataArray.put(rowObject);
				cur.moveToNext();
			}
			
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootJArray;
	}

	/**
	 * Returns displayvalue and storevalue pairs for every row of the lookup described by the
	 * caller's JSON string, which is passed as the selection. A null cursor gives null, and an
	 * empty one gives Success with empty Data.
	 */
	public JSONArray getValuesFromSQLFieldtype(String sqlInJSON) {
		JSONArray rootJArray = new JSONArray();
		try {

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=getValuesFromSQLFieldtype");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					sqlInJSON, null, null);

			if ((cur == null)) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "displayvalue");
				jsonObjAccColumn(rowObject, cur, "storevalue");

				dataArray.put(rowObject);
				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);

		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Saves customer edits. The changed values go in the projection, and a JSON object with cusid,
	 * uname and vwerks goes in the selection; vwerks is put as a number, not text. The reply's
	 * root object holds only the first row's success and description, with no Success key or Data
	 * array, so callers must read those lowercase keys. A null cursor gives null.
	 */
	public JSONArray saveChangesInCustomer(String[] valuesToChange,
			String cusid, String username, int werks) {
		JSONArray rootJArray = new JSONArray();
		try {
			JSONObject jObj = new JSONObject();
			jObj.accumulate("cusid", cusid);
			jObj.accumulate("uname", username);
			jObj.accumulate("vwerks", werks);

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=saveChangesInCustomer");
			Cursor cur = context.getContentResolver().query(mProviderUri,
					valuesToChange, jObj.toString(), null, null);

			if ((cur == null)) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			cur.moveToFirst();
			jsonObjAccColumn(rootJObject, cur, "success");
			jsonObjAccColumn(rootJObject, cur, "description");
			cur.moveToNext();

			cur.close();
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}

		return rootJArray;
	}
	
	/**
	 * Checks a tax registration number, leeafm, passed as the selection. Each returned row becomes
	 * a Data object carrying afmOwner. An empty cursor gives empty Data, and a null cursor gives
	 * null.
	 */
	public JSONArray isAFMUnique (String leeafm) {
		JSONArray rootJArray = new JSONArray();
		
		try {
			
			Uri mProviderUri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=isAFMUnique");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					leeafm, null, null);

			if (cur == null) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("Success", true);

			JSONArray dataArray = new JSONArray();

			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "afmOwner");

				dataArray.put(rowObject);
				cur.moveToNext();
			}
			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
			
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
		
	}

	/**
	 * The visit id goes in the selection, and cancelVisit goes in the sortOrder slot as the text
	 * "true" or "false". The root object takes success and description from the first row, and the
	 * Data array holds one object with that row's result. A null cursor gives null.
	 */
	public JSONArray checkForXVanPrintedInvoices(String visitid,boolean cancelVisit) {
		JSONArray rootJArray = new JSONArray();
		try{

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=checkForXVanPrintedInvoices");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					visitid, null, String.valueOf(cancelVisit));

			if ((cur == null)) {
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			cur.moveToFirst();
			jsonObjAccColumn(rootJObject, cur, "success");
			jsonObjAccColumn(rootJObject, cur, "description");
			JSONArray dataArray = new JSONArray();
			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "result");
			dataArray.put(rowObject);

			cur.close();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	/**
	 * Lists charge rows of trndate, credit and charge for a customer id given as the selection.
	 * This result uses a lowercase "success" key. A null cursor or any exception returns null, and
	 * an empty cursor gives empty Data.
	 */
	public JSONArray getCustomersFinancialDataCharges(String cusid) {
		JSONArray rootJArray = new JSONArray();
		try {
			
			Uri mProviderUri = Uri.parse("content://gr.mivilin.provider.MBOContentProvider?function=getCustomersFinancialDataCharges");
			Cursor cur = context.getContentResolver().query(mProviderUri, null,
					cusid, null, null);
			if (cur == null) {
				return null;
			}
			
			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("success", true);
			cur.moveToFirst();
			JSONArray dataArray = new JSONArray();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "trndate");
				jsonObjAccColumn(rowObject, cur, "credit");
				jsonObjAccColumn(rowObject, cur, "charge");
				dataArray.put(rowObject);
				cur.moveToNext();
			}
			cur.close();
			
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return rootJArray;
	}

	/**
	 * The rows come from an in-memory MatrixCursor built with three column names and no added
	 * rows. The loop therefore never runs, and the result is always lowercase "success" true with
	 * an empty Data array.
	 */
	public JSONArray getCustomersFinancialDataCredit(String cusid ) {
		JSONArray rootJArray = new JSONArray();
		try {
						
			MatrixCursor cur = 
					new MatrixCursor(new String[] { "trndate", "credit", "charge" }   ); 
			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("success", true);
			cur.moveToFirst();
			JSONArray dataArray = new JSONArray();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				JSONObject rowObject = new JSONObject();
				jsonObjAccColumn(rowObject, cur, "trndate");
				jsonObjAccColumn(rowObject, cur, "credit");
				jsonObjAccColumn(rowObject, cur, "charge");
				dataArray.put(rowObject);
				cur.moveToNext();
			}
			cur.close();
			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
			
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}
		return rootJArray;
	}

	
	
	/**
	 * Asks whether a customer is paid off, passing the customer id and vwerks as text in the
	 * projection. The first row's ispaidoff goes into Data under a lowercase "success" root key. A
	 * null or empty cursor returns null, and so does an exception.
	 */
	public JSONArray checkIfIsPaidOff(String cusid, int vwerks) {
		JSONArray rootJArray = new JSONArray();
		try {
			String[] arguments = new String[2];
			arguments[0] = cusid;
			arguments[1] = Integer.toString(vwerks);

			Uri mProviderUri = Uri
					.parse("content://gr.mivilin.provider.MBOContentProvider?function=checkIfIsPaidOff");
			Cursor cur = context.getContentResolver().query(mProviderUri,
					arguments, null, null, null);

			if ((cur == null) || (cur.getCount() == 0)) {
				if (cur != null)
					cur.close();
				return null;
			}

			JSONObject rootJObject = new JSONObject();
			rootJObject.accumulate("success", true);
			cur.moveToFirst();
			JSONArray dataArray = new JSONArray();

			JSONObject rowObject = new JSONObject();
			jsonObjAccColumn(rowObject, cur, "ispaidoff");
			dataArray.put(rowObject);

			cur.close();

			rootJObject.accumulate("Data", dataArray);
			rootJArray.put(rootJObject);
		} catch (Exception e) {
			e.printStackTrace();
			rootJArray = null;
		}

		return rootJArray;
	}

	
}
