package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.extras.ImageUtils;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.SQLConversionsMethods;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.temp.login.LoginCallFactory;
import gr.mivilin.temp.webservice.version.WebServiceVersion;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class DatabaseFunctions {

	public static JSONArray insertIntoTblServiceOrders(String soId,
			String cusId, String scId, String slmId, Activity caller,
			ProgressDialog pd) {

		ISessionParams sessionParamsProvider = SessionParamsProvider.provide();
		String sessionId = sessionParamsProvider.getVisitID();
		DateFormatter dtFormater = new DateFormatter();
		String currentDateToUse = dtFormater
				.formatCurrentDateTimeToDefaultTimeZone();

		Date startVisitDate = sessionParamsProvider.getStartVisitDate();
		String startTime;
		if (startVisitDate != null)
			startTime = dtFormater.formatDateTimeToDefaultTimeZone(startVisitDate);
		else
			startTime = currentDateToUse;

		String[][] saVals = new String[7][2];
		saVals[0][0] = "SOID";
		saVals[0][1] = soId;

		saVals[1][0] = "cusid";
		saVals[1][1] = String.valueOf(cusId);

		saVals[2][0] = "SCid";
		saVals[2][1] = scId;

		saVals[3][0] = "SOStatus";
		saVals[3][1] = "1";

		saVals[4][0] = "SOTechnician_slmid";
		saVals[4][1] = slmId;

		saVals[5][0] = "SOActualStart";
		saVals[5][1] = startTime;

		saVals[6][0] = "visitid";
		saVals[6][1] = String.valueOf(sessionId);
		
		return InteractingWithDatabaseManager
				.executeGeneralSingleInsertCommandOffline(
						caller,
						new InsertCommand("tblServiceOrders", saVals),
						new CoreDatabaseProperties(caller));
	}
	
	public static JSONArray insertIntoTblServiceOrders(String soId,
			String cusId, String scId, String slmId,String sofaId, Activity caller,
			ProgressDialog pd) {

		ISessionParams sessionParamsProvider = SessionParamsProvider.provide();
		String sessionId = sessionParamsProvider.getVisitID();
		DateFormatter dtFormater = new DateFormatter();
		String currentDateToUse = dtFormater
				.formatCurrentDateTimeToDefaultTimeZone();
		Date startVisitDate = sessionParamsProvider.getStartVisitDate();
		
		String startTime;
		if (startVisitDate != null)
			startTime = dtFormater.formatDateTimeToDefaultTimeZone(startVisitDate);
		else
			startTime = currentDateToUse;

		String[][] saVals = new String[8][2];
		saVals[0][0] = "SOID";
		saVals[0][1] = soId;

		saVals[1][0] = "cusid";
		saVals[1][1] = String.valueOf(cusId);

		saVals[2][0] = "SCid";
		saVals[2][1] = scId;

		saVals[3][0] = "SOStatus";
		saVals[3][1] = "1";

		saVals[4][0] = "SOTechnician_slmid";
		saVals[4][1] = slmId;

		saVals[5][0] = "SOActualStart";
		saVals[5][1] = startTime;
		
		saVals[6][0] = "SOFAID";
		saVals[6][1] = sofaId;
		
		saVals[7][0] = "visitid";
		saVals[7][1] = String.valueOf(sessionId);
		
		return InteractingWithDatabaseManager
				.executeGeneralSingleInsertCommandOffline(
						caller,
						new InsertCommand("tblServiceOrders", saVals),
						new CoreDatabaseProperties(caller));
	}

	public static JSONArray insertIntoTblServiceOrders(String soId,
			String cusId, String scId, String slmId, String assetTag,
			String serialNo, Activity caller, ProgressDialog pd) {

		ISessionParams sessionParamsProvider = SessionParamsProvider.provide();
		String sessionId = sessionParamsProvider.getVisitID();
		DateFormatter dtFormater = new DateFormatter();
		String currentDateToUse = dtFormater
				.formatCurrentDateTimeToDefaultTimeZone();
		
		Date startVisitDate = sessionParamsProvider.getStartVisitDate();
		String startTime;
		if (startVisitDate != null)
			startTime = dtFormater.formatDateTimeToDefaultTimeZone(startVisitDate);
		else
			startTime = currentDateToUse;

		String[][] saVals = new String[9][2];
		saVals[0][0] = "SOID";
		saVals[0][1] = soId;

		saVals[1][0] = "cusid";
		saVals[1][1] = String.valueOf(cusId);

		saVals[2][0] = "SCid";
		saVals[2][1] = scId;

		saVals[3][0] = "SOStatus";
		saVals[3][1] = "1";

		saVals[4][0] = "SOTechnician_slmid";
		saVals[4][1] = slmId;

		saVals[5][0] = "SOActualStart";
		saVals[5][1] = startTime;

		saVals[6][0] = "SOAssetTag";
		saVals[6][1] = assetTag;

		saVals[7][0] = "SOSerialNo";
		saVals[7][1] = serialNo;

		saVals[8][0] = "visitid";
		saVals[8][1] = String.valueOf(sessionId);
		
		return InteractingWithDatabaseManager
				.executeGeneralSingleInsertCommandOffline(
						caller,
						new InsertCommand("tblServiceOrders", saVals),
						new CoreDatabaseProperties(caller));
	}

	public static JSONArray insertIntoTblServiceOrders(String soId,
			String cusId, String scId, String slmId, String sofactid,
			String sofamdlid, String sofapdid, String assetTag, String serialNo,
			Activity caller, ProgressDialog pd) {
		ISessionParams sessionParamsProvider = SessionParamsProvider.provide();
		String sessionId = sessionParamsProvider.getVisitID();
		DateFormatter dtFormater = new DateFormatter();
		String currentDateToUse = dtFormater
				.formatCurrentDateTimeToDefaultTimeZone();
		
		Date startVisitDate = sessionParamsProvider.getStartVisitDate();
		String startTime;
		if (startVisitDate != null)
			startTime = dtFormater.formatDateTimeToDefaultTimeZone(startVisitDate);
		else
			startTime = currentDateToUse;

		String[][] saVals = new String[12][2];
		saVals[0][0] = "SOID";
		saVals[0][1] = soId;

		saVals[1][0] = "cusid";
		saVals[1][1] = String.valueOf(cusId);

		saVals[2][0] = "SCid";
		saVals[2][1] = scId;

		saVals[3][0] = "SOStatus";
		saVals[3][1] = "1";

		saVals[4][0] = "SOTechnician_slmid";
		saVals[4][1] = slmId;

		saVals[5][0] = "SOActualStart";
		saVals[5][1] = startTime;

		saVals[6][0] = "SOFACategoryID";
		saVals[6][1] = sofactid;

		saVals[7][0] = "SOFAModelID";
		saVals[7][1] = sofamdlid;

		saVals[8][0] = "SOAssetTag";
		saVals[8][1] = assetTag;

		saVals[9][0] = "SOSerialNo";
		saVals[9][1] = serialNo;

		saVals[10][0] = "SOFAProductID";
		saVals[10][1] = sofapdid;

		saVals[11][0] = "visitid";
		saVals[11][1] = String.valueOf(sessionId);
		
		return InteractingWithDatabaseManager
				.executeGeneralSingleInsertCommandOffline(
						caller,
						new InsertCommand("tblServiceOrders", saVals),
						new CoreDatabaseProperties(caller));
	}

	public static HttpResponseResult Authenticate(String username,
			String password) {
		String version = WebServiceVersion.getVersion();
		SharedPreferencesManager.getInstance().setWebServiceVersion(version);
		return LoginCallFactory
				.getLoginCall(SharedPreferencesManager.getInstance()
						.getEnhancedSecurity())
				.login(username, password);
	}

	public static JSONArray insertCommentToTblCusslm(String cusid, String slmid, String comments,
			Activity caller, String strTempReplID, ProgressDialog pd) {
		if (StringUtils.isBlank(strTempReplID)) {
			DateFormatter dtFormater = new DateFormatter();
			String currentDateToUse = dtFormater
					.formatCurrentDateToDefaultTimeZone();

			String[][] saVals = new String[4][2];
			saVals[0][0] = "slmid";
			saVals[1][0] = "cusid";
			saVals[2][0] = "comments";
			saVals[3][0] = "CreatedOn";

			saVals[0][1] = slmid;

			saVals[1][1] = String.valueOf(cusid);

			saVals[2][1] = comments;

			saVals[3][1] = currentDateToUse;
			InsertCommand insert = new InsertCommand("tblCUSSLM", saVals);
			insert.changeSingleUnicodeField(2);
			insert.setScopeIdentity(true);
			return InteractingWithDatabaseManager
					.executeGeneralSingleInsertCommandOffline(caller, insert,
							new CoreDatabaseProperties(caller));
		} else {
			String[][] saVals = new String[2][2];
			saVals[0][0] = "comments";
			saVals[0][1] = comments;
			saVals[1][0] = "replid";
			saVals[1][1] = null;
			String whereString = "cusslmid = " + strTempReplID;
			UpdateCommand update = new UpdateCommand("tblCUSSLM", saVals,
					whereString);
			update.changeSingleUnicodeField(0);
			return InteractingWithDatabaseManager
					.executeGeneralSingleUpdateCommandOffline(caller, update,
							new CoreDatabaseProperties(caller));
		}
	}
	
	public static JSONArray insertCommentToTblCusslm(String cusid, String slmid, String comments,
			Context caller, String strTempReplID) {
		if (StringUtils.isBlank(strTempReplID)) {
			DateFormatter dtFormater = new DateFormatter();
			String currentDateToUse = dtFormater
					.formatCurrentDateToDefaultTimeZone();

			String[][] saVals = new String[4][2];
			saVals[0][0] = "slmid";
			saVals[1][0] = "cusid";
			saVals[2][0] = "comments";
			saVals[3][0] = "CreatedOn";

			saVals[0][1] = slmid;

			saVals[1][1] = String.valueOf(cusid);

			saVals[2][1] = comments;

			saVals[3][1] = currentDateToUse;
			InsertCommand insert = new InsertCommand("tblCUSSLM", saVals);
			insert.changeSingleUnicodeField(2);
			insert.setScopeIdentity(true);
			return InteractingWithDatabaseManager
					.executeGeneralSingleInsertCommandOffline(caller, insert,
							new CoreDatabaseProperties(caller));
		} else {
			String[][] saVals = new String[2][2];
			saVals[0][0] = "comments";
			saVals[0][1] = comments;
			saVals[1][0] = "replid";
			saVals[1][1] = null;
			String whereString = "cusslmid = " + strTempReplID;
			UpdateCommand update = new UpdateCommand("tblCUSSLM", saVals,
					whereString);
			update.changeSingleUnicodeField(0);
			return InteractingWithDatabaseManager
					.executeGeneralSingleUpdateCommandOffline(caller, update,
							new CoreDatabaseProperties(caller));
		}
	}
	
	public static JSONArray selectFromTblCusSlm(String slmid,String cusid, Context context,
			ProgressDialog pd) {
		
		return InteractingWithDatabaseManager.executeQueryOffline(
				context,
				"SELECT cusslmid,comments FROM tblCUSSLM WHERE slmid=" + slmid +" AND cusid="+cusid,
				new CoreDatabaseProperties(context));
	}
	
	public static JSONArray selectFromTblCusSlm(String slmid,String cusid, Context context) {

		return InteractingWithDatabaseManager.executeQueryOffline(
				context,
				"SELECT cusslmid,comments FROM tblCUSSLM WHERE slmid=" + slmid +" AND cusid="+cusid,
				new CoreDatabaseProperties(context));
	}
	
	public static HttpResponseResult insertDataForSurvey(String sqlString, Context context) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		String[] columnNames = new String[] { "SqlString", "CompanyID",
				"UserName", "Password", "ApplicationVersion" };
		String[] columnValues = new String[] { sqlString, getSyncCompanyID(),
				getSyncUsername(), getSyncPassword(),
				sessionParams.getApplicationVersion() };
		
		return executeHttpRequest(getWriteCommunicationFileLog(),
				getUrl(), "ExecuteQuery2", columnNames,
				columnValues);	
	}
	
	public static String checkIfKmsStartExistString(String slmid, Context context){
		DateFormatter df = new DateFormatter();
		String startTime = df.formatCurrentDateToDefaultTimeZone();
		
    	StringBuilder selectQuery = new StringBuilder();
    	selectQuery.append("SELECT kmstart FROM tblVisits WHERE slmid= ");
    	selectQuery.append(slmid);
    	selectQuery.append(" AND ");
    	
    	
    	selectQuery.append(SQLConversionsMethods.convertSQLStatement("StartTime", 0, context));
    	selectQuery.append(" = '");
    	selectQuery.append(startTime);
    	selectQuery.append("' AND cusid IS NULL AND kmend IS NULL AND EndTime IS NULL");
    	    	
    	return selectQuery.toString();
	}
	
	public static JSONArray insertDataToTblVisitsStartDay(String slmid, int kms, Activity caller,
			ProgressDialog pd, Uri selectedImagePath) {
		Configuration config = Configuration.newInstance();
		DateFormatter dtFormater = new DateFormatter();
		String currentDateToUse = dtFormater
				.formatCurrentDateTimeToDefaultTimeZone();

		String[][] visitsparams = new String[4][2];
		visitsparams[0][0] = "slmid";
		visitsparams[1][0] = "visittime";
		visitsparams[2][0] = "kmstart";
		visitsparams[3][0] = "StartTime";

		visitsparams[0][1] = slmid;
		visitsparams[1][1] = currentDateToUse;
		visitsparams[2][1] = String.valueOf(kms);
		visitsparams[3][1] = currentDateToUse;

		InsertCommand insTblVisits = new InsertCommand("tblVisits",
				visitsparams);
		insTblVisits.setScopeIdentity(false);

		// connection mode 2 is online
		boolean connectedOnline = InteractingWithDatabaseManager
				.getOfflineOnlineCode(caller) == 2;
		if ((selectedImagePath == null) || !connectedOnline) {
			return InteractingWithDatabaseManager
					.executeGeneralSingleInsertCommand(caller, insTblVisits, pd);
		} else {
			String pathToLoad = ImageUtils.getImagePathFromUri(caller,
					selectedImagePath);
			File imageFile = new File(pathToLoad);
			byte[] imageBytes = ImageUtils.getImageThumbnail(pathToLoad,
					config.getThumbNailSize());

			File uploadfile = new File(Utils.getUploadDirectoryPath(),
					imageFile.getName());
			try {
				Utils.fileCopy(imageFile, uploadfile);
				pathToLoad = uploadfile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[][] docParams = new String[12][2];
			docParams[0][0] = "slmid";
			docParams[1][0] = "createdon";
			docParams[2][0] = "cusid";
			docParams[3][0] = "SLMTaskID";
			docParams[4][0] = "DocType";
			docParams[5][0] = "DocImage";
			docParams[6][0] = "DocImageThumbnail";
			docParams[7][0] = "ImageDescr";
			docParams[8][0] = "DocImageFilename";
			docParams[9][0] = "isManual";
			docParams[10][0] = "DocImageFilePath";
			docParams[11][0] = "rotationStep";

			docParams[0][1] = slmid;
			docParams[1][1] = currentDateToUse;
			docParams[2][1] = null;
			docParams[3][1] = null;
			docParams[4][1] = "2";
			docParams[5][1] = null;
			docParams[6][1] = Base64.encodeToString(imageBytes, Base64.DEFAULT);
			docParams[7][1] = imageFile.getName();
			docParams[8][1] = imageFile.getName();
			docParams[9][1] = "0";
			docParams[10][1] = pathToLoad;
			docParams[11][1] = ImageUtils.getImageRotation(pathToLoad);

			InsertCommand insTblDocImages = new InsertCommand("tblDocImages",
					docParams);
			insTblDocImages.setScopeIdentity(false);

			CoreDatabaseProperties databaseProperties = new CoreDatabaseProperties(
					caller.getApplicationContext());
			DatabaseTransaction transaction = new DatabaseTransaction(caller,
					pd, databaseProperties);
			transaction.beginTransaction(databaseProperties);
			transaction.addCommandForTransaction(insTblVisits);
			transaction.addCommandForTransaction(insTblDocImages);
			return transaction.executeTransaction();
		}
	}
	
	public static DbResult getCustomerTasksSql(Context context,String slmid, String cusid, String simpleVisitSlmTaskId) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
    	Configuration config = Configuration.newInstance();
    	String[][] values = new String[2][2];

    	values[0][0] = "$CUSID$";
    	values[0][1] = String.valueOf(cusid);
    	
    	
		values[1][0] = "$SCID$";
		values[1][1] = sessionParams.getCurrentCus().getRelatedID();

		return InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(
				context,
				SqlUtilities.replaceParameters(context,
						config.getSqlOffGetCustomersTasks()+"",
						values), new CoreDatabaseProperties(context));
    }
	
	public static JSONArray getVisitReasons(Activity caller, ProgressDialog pd) {
    	
    	StringBuilder query = new StringBuilder();
    	
    	query.append("select visitreasonid, visitreasondescr, issuccessful");
    	query.append(" from tblvisitreasons");
    	
    	return InteractingWithDatabaseManager.executeQuery(caller,query.toString(), pd);
    	
    }
	
	public static DbResult getCustomerTasksForSimpleVisitCursor(Context context,String slmid, String cusid, String simpleVisitSlmTaskId) {
		ISessionParams sessionParams = SessionParamsProvider.provide();

		Configuration config = Configuration.newInstance();
		String[][] values = new String[4][2];		
		
		values[0][0] = "$SLMID$";
		values[0][1] = slmid;

		values[1][0] = "$CUSID$";
		values[1][1] = String.valueOf(cusid);
		
		values[2][0] = "$SIMPLEVISITSLMTASKID$";
		values[2][1] = String.valueOf(simpleVisitSlmTaskId);
		
		values[3][0] = "$SCID$";
		values[3][1] = sessionParams.getCurrentCus().getRelatedID();

		return InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(
				context,
				"select rowid as _id,* from ("
						+ SqlUtilities
								.replaceParameters(context,
										config.getSqlOffGetCustomerTasksSimpleVisit(),
										values) + ")",
				new CoreDatabaseProperties(context));

	}
	
}
