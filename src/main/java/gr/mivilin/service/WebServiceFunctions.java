package gr.mivilin.service;

import android.app.Activity;
import android.app.Service;
import android.location.Location;

import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.RequestMethod;
import gr.mivilin.databasecommunication.RestClient;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Date;

import org.json.JSONException;

public class WebServiceFunctions {
	
	public static final int JSONHTTPERRORCODE = 0;
	
	public static final int JSONLOCALDBERRORCODE = 1;

	public static final int JSONGENERALERRORCODE = 2;

	
	private static WebServiceFunctions sDatabaseFunctions;

	public static final String JSONSTATUS = "success";
	public static final String JSONDESCRIPTION = "description";
	public static final String JSONDATA = "data";
	
	private static final String SQL_PARAM = "SqlString";
	private static final String COMPANYID_PARAM = "CompanyID";
	private static final String USERNAME_PARAM = "UserName";
	private static final String PASSWORD_PARAM = "Password";
	
	private static final String ApplicationVersion = "ApplicationVersion";
	
	/*
	 * Passed to every RestClient created by this class.
	 */
	private static boolean mIsNew;

	public static WebServiceFunctions newInstance(boolean isNew) {
		if (sDatabaseFunctions == null) {
			sDatabaseFunctions = new WebServiceFunctions(isNew);
		}
		return sDatabaseFunctions;
	}
	
	public static WebServiceFunctions newInstance() {
		if (sDatabaseFunctions == null) {
			sDatabaseFunctions = new WebServiceFunctions(true);
		}
		return sDatabaseFunctions;
	}

	public WebServiceFunctions(boolean isNew) {
		mIsNew = isNew;
	}

	public static void destroyDatabaseFunctions() {
		if (sDatabaseFunctions != null) {
			sDatabaseFunctions = null;
		}
	}
	
	
	public static JSONArray communicationWithWebServiceForAllMessagesService(Activity contextActivity, String sqlString, String url, String username, String password, int companyID) {

		ISessionParams sessionParams = SessionParamsProvider.provide();
		
		HttpResponseResult httpResponseResult = executeHttpRequestService(false, url, "GetDataTable2", new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, ApplicationVersion },
				new String[] { sqlString, String.valueOf(companyID), username, password, sessionParams.getApplicationVersion() });
		
		if (httpResponseResult.getErrorOccured() || httpResponseResult.getHttpStatusCode() != 200) {
			httpResponseResult.setErrorOccured(true);
			JSONArray httpResponseJson = createErrorJsonArrayService(httpResponseResult);
			return httpResponseJson;
		}
		
		IResult postProcessorResult = new HttpResponseProcessorService(contextActivity).processHttpResponseResultReturnResultActivity(httpResponseResult);
		
		if (postProcessorResult.getErrorOccured()) {
			JSONArray httpResponseJson = createErrorJsonArrayService(postProcessorResult);
			return httpResponseJson;
		} else if (((JSONArray) postProcessorResult.getResult()) == null) {
			JSONArray httpResponseJson = createErrorJsonArrayService(null);
			return httpResponseJson;
		}		
		
		JSONArray resultHttpResponseJson = new JSONArray();
		JSONObject keyValuePair = new JSONObject();
		try {
			keyValuePair.put(JSONSTATUS, true);
			keyValuePair.put(JSONDATA, ((JSONArray) postProcessorResult.getResult()));
			resultHttpResponseJson.put(keyValuePair);

		} catch (JSONException e) {
			e.printStackTrace();
			JSONArray httpResponseJson = createErrorJsonArrayService(null);
			return httpResponseJson;
		}		
		
		return resultHttpResponseJson;
	}
	
	public static JSONArray communicationWithWebServiceForUpdateService(Service activity, String appversion, String url, String username, String password, int companyID) {

		HttpResponseResult httpResponseResult = executeHttpRequestService(false, url, "CheckForUpdate", new String[] {ApplicationVersion, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM },
				new String[] { appversion, String.valueOf(companyID), username, password });
		
		if (httpResponseResult.getErrorOccured() || httpResponseResult.getHttpStatusCode() != 200) {
			httpResponseResult.setErrorOccured(true);
			JSONArray httpResponseJson = createErrorJsonArrayService(httpResponseResult);
			return httpResponseJson;
		}
		
		IResult postProcessorResult = new HttpResponseProcessorService(activity).processHttpResponseResultReturnResultService(httpResponseResult);
		
		if (postProcessorResult.getErrorOccured()) {
			JSONArray httpResponseJson = createErrorJsonArrayService(postProcessorResult);
			return httpResponseJson;
		} else if (((JSONArray) postProcessorResult.getResult()) == null) {
			JSONArray httpResponseJson = createErrorJsonArrayService(null);
			return httpResponseJson;
		}		
		
		JSONArray resultHttpResponseJson = new JSONArray();
		JSONObject keyValuePair = new JSONObject();
		try {
			keyValuePair.put(JSONSTATUS, true);
			keyValuePair.put(JSONDATA, ((JSONArray) postProcessorResult.getResult()));
			resultHttpResponseJson.put(keyValuePair);

		} catch (JSONException e) {
			e.printStackTrace();
			JSONArray httpResponseJson = createErrorJsonArrayService(null);
			return httpResponseJson;
		}		
		
		return resultHttpResponseJson;
	}
	
	public static JSONArray communicationWithWebServiceForMessagesService(Service activity, String sqlString, String url, String username, String password, int companyID) {

		ISessionParams sessionParams = SessionParamsProvider.provide();
		
		HttpResponseResult httpResponseResult = executeHttpRequestService(false, url, "GetExtensiveDataTable2", new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, ApplicationVersion },
				new String[] { sqlString, String.valueOf(companyID), username, password, sessionParams.getApplicationVersion() });
		
		if (httpResponseResult.getErrorOccured() ||  httpResponseResult.getHttpStatusCode() != 200) {
			httpResponseResult.setErrorOccured(true);
			JSONArray httpResponseJson = createErrorJsonArrayService(httpResponseResult);
			return httpResponseJson;
		}
		
		IResult postProcessorResult = new HttpResponseProcessorService(activity).processHttpResponseResultReturnResultService(httpResponseResult);
		
		if (postProcessorResult.getErrorOccured()) {
			JSONArray httpResponseJson = createErrorJsonArrayService(postProcessorResult);
			return httpResponseJson;
		} else if (((JSONArray) postProcessorResult.getResult()) == null) {
			JSONArray httpResponseJson = createErrorJsonArrayService(null);
			return httpResponseJson;
		}		
		
		JSONArray resultHttpResponseJson = new JSONArray();
		JSONObject keyValuePair = new JSONObject();
		try {
			JSONObject resultJSONObject = new JSONObject();
			
			resultJSONObject = ((JSONArray) postProcessorResult.getResult()).getJSONObject(0);
			
			String success = resultJSONObject.getString("success");
			String description = resultJSONObject.getString("description");
			String jsonresult = resultJSONObject.getString("jsonresult");
			JSONArray data = null;
			
			try {
				data = new JSONArray(jsonresult);
			}
			catch (JSONException e) {
				data = null;
			}
			
			keyValuePair.put("success", success);
			keyValuePair.put("description", description);
			keyValuePair.put("data", data);
			resultHttpResponseJson.put(keyValuePair);
		}
		
		catch (JSONException jsonException) {
			jsonException.printStackTrace();
			JSONArray httpResponseJson = createErrorJsonArrayService(null);
			return httpResponseJson;
		}
		
		return resultHttpResponseJson;
	}
	
	private static JSONArray createErrorJsonArrayService(IResult errorResult) {
		
		JSONArray httpResponseJson = new JSONArray();
		
		JSONObject keyValuePair = new JSONObject();
		try {		
			keyValuePair.put(JSONSTATUS, false);
			if (errorResult == null) {
				keyValuePair.put(JSONDESCRIPTION, " Error Code: " + JSONLOCALDBERRORCODE);						//Error in local database
			} else if (errorResult instanceof HttpResponseResult) {
				keyValuePair.put(JSONDESCRIPTION, errorResult.getErrorMessage() + " Error Code: " + JSONHTTPERRORCODE);						//Error in http request
			} else if (errorResult instanceof DbResult) {
				keyValuePair.put(JSONDESCRIPTION, errorResult.getErrorMessage() + " Error Code: " + JSONHTTPERRORCODE);
			} else {
				keyValuePair.put(JSONDESCRIPTION, errorResult.getErrorMessage() + " Error Code: " + JSONGENERALERRORCODE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		httpResponseJson.put(keyValuePair);
		
		return httpResponseJson;
	}
	
	
	
	private static HttpResponseResult executeHttpRequestService(boolean writeToFile, String url, String httpRequestName, String[] names, String[] values) {
		
		SharedPreferencesManager.getInstance();

		HttpResponseResult restResult = new HttpResponseResult();
		
		if (names.length != values.length) {
			restResult.setErrorOccured(true);
			restResult.setErrorMessage("NAME AND VALUE ARRAY SHOULD HAVE THE SAME LENGTH");
		} else {
			RestClient client = new RestClient(url + httpRequestName, mIsNew);
			try {	
				for (int i = 0, nameslen =  names.length; i < nameslen; i++) {
					client.AddParam(names[i], values[i]);
				}
				restResult = client.Execute(RequestMethod.POST);
			}
			catch (Exception e) {
				e.printStackTrace();
				restResult.setErrorOccured(true);
				restResult.setErrorMessage(e.getMessage());
			}
		}
		if (writeToFile) {
			CommunicationWithWSReporter.writeToFile(values[0]);
		}
		return restResult;		
	}
	
	public static IResult insertGPSPosition(Service contextActivity, Location gpsPosition, String slmid) {

		ISessionParams sessionParams = SessionParamsProvider.provide();
		
		DateFormatter dateFormatter = new DateFormatter();
		
		SharedPreferencesManager prefManager = SharedPreferencesManager.getInstance();
		
		double latitude = gpsPosition.getLatitude();
		double longnitude = gpsPosition.getLongitude();
		String gpstime = dateFormatter.formatDateToCustomFormat(new Date(gpsPosition.getTime()), "yyyy-MM-dd HH:mm:ss");
		float speed = gpsPosition.getSpeed();
		String created = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
	    
		String insertSql = "INSERT INTO tblGPSPosition (Latitude,Longitude,GPSTime,Speed,slmid,Created) VALUES (" + latitude + ", " + longnitude + ", '" + gpstime + "', " + speed + ", " + slmid + ", '" + created + "');";		

		HttpResponseResult httpResponseResult = executeHttpRequestService(false, prefManager.getURL(), "GetDataTable2", new String[] {SQL_PARAM, COMPANYID_PARAM, USERNAME_PARAM, PASSWORD_PARAM, ApplicationVersion },
				new String[] { insertSql, String.valueOf(prefManager.getSyncCompanyID()), prefManager.getSyncUsername(), prefManager.getSyncPassword(), sessionParams.getApplicationVersion() });
		
		if (httpResponseResult.getErrorOccured() ||  httpResponseResult.getHttpStatusCode() != 200) {
			httpResponseResult.setErrorOccured(true);
			return httpResponseResult;
		}
		
		IResult postProcessorResult = new HttpResponseProcessorService(contextActivity).processHttpResponseResultReturnResultService(httpResponseResult);
		
		return postProcessorResult;
	}
}
