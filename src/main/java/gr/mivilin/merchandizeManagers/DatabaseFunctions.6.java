package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.util.Base64;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeClasses.MerchandizingProductColumns;
import gr.mivilin.merchandizeClasses.SQLConversionsMethods;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.temp.webservice.version.WebServiceVersion;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DatabaseFunctions {

	public static synchronized JSONArray insertLocationTaskIntoTblGpsPosition(Activity activity, ProgressDialog progressDialog, Location aLocation, String slmid, String cusId, String visitId,int slmTask) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		// Gets the latitude, longitude, time and accuracy of the location.
		DateFormatter df = new DateFormatter();
		StringBuilder stringBuilderSql = new StringBuilder();
		float fLat = new Float(aLocation.getLatitude());
		float fLong = new Float(aLocation.getLongitude());
		Date dTime = new Date(aLocation.getTime());
		float tempAccuracy = aLocation.getAccuracy();
		if (InteractingWithDatabaseManager.getOfflineOnlineCode(activity) == 2) {
			if (SqlUtilities.FieldExists("tblGPSPosition", "visitid", "5", "111", "1228", "1770", activity,
					progressDialog)) {
				// check if the new accuracy field exists
				boolean bAccuracyFieldExists = SqlUtilities.FieldExists(activity, new LocalDbManager(activity.getApplicationContext(), sessionParams.getCurrentSlm().getSlmid()).getDbHelper(), "tblGPSPosition",
						"Accuracy", "5", "141", "627", "1992");

				// prepare the insert
				InsertCommand insertGPSPositionCmd;
				String aGPSPositionID = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
				String tableFields[][];
				if (bAccuracyFieldExists == true) {
					tableFields = new String[11][2];
				} else {
					tableFields = new String[10][2];
				}
				tableFields[0][0] = "GPSPositionID";
				tableFields[0][1] = aGPSPositionID;
				tableFields[1][0] = "Latitude";
				tableFields[1][1] = String.valueOf(fLat);
				tableFields[2][0] = "Longitude";
				tableFields[2][1] = String.valueOf(fLong);
				tableFields[3][0] = "GPSTime";
				tableFields[3][1] = df.formatDateToCustomFormat(dTime, "yyyy-MM-dd HH:mm:ss");
				tableFields[4][0] = "Speed";
				tableFields[4][1] = String.valueOf(aLocation.getSpeed());
				tableFields[5][0] = "slmid";
				tableFields[5][1] = slmid;
				tableFields[6][0] = "Created";
				tableFields[6][1] = df.formatCurrentDateTimeToDefaultTimeZone();
				tableFields[7][0] = "cusid";
				tableFields[7][1] = String.valueOf(cusId);

				tableFields[8][0] = "visitid";
				tableFields[8][1] = String.valueOf(visitId);
				
				tableFields[9][0] = "slmtaskid";
				tableFields[9][1] = String.valueOf(slmTask);

				if (bAccuracyFieldExists == true) {
					tableFields[10][0] = "Accuracy";
					tableFields[10][1] = String.valueOf(tempAccuracy);
				}
				insertGPSPositionCmd = new InsertCommand("tblGPSPosition", tableFields);
				// delete from tblGPSPosition
				DeleteCommand deleteGpsPosition = new DeleteCommand("tblGPSPosition", "tblGPSPosition.visitid = " + visitId + " AND " + "tblGPSPosition" + 
						"." +
						"slmtaskid = " + String.valueOf(slmTask));
				// create object for commit data transaction.
				CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(activity.getApplicationContext());
				DatabaseTransaction dbTransaction = new DatabaseTransaction(activity, progressDialog, coreDatabaseProperties);

				dbTransaction.beginTransaction(coreDatabaseProperties);
				dbTransaction.addCommandForTransaction(deleteGpsPosition);
				dbTransaction.addCommandForTransaction(insertGPSPositionCmd);

				return dbTransaction.executeTransaction();
			}
		}

		stringBuilderSql.append("INSERT INTO tblGPSPosition" + " ").append("(Latitude,Longitude,GPSTime,Speed,slmid,Created, cusid, visitid, slmtaskid, Accuracy) ").append("VALUES (").append(fLat).append(",")
				.append(fLong).append(",'").append(df.formatDateToCustomFormat(dTime, "yyyy-MM-dd HH:mm:ss")).append("',").append(aLocation.getSpeed()).append(",").append(slmid).append(",'").append(df.formatCurrentDateTimeToDefaultTimeZone())
				.append("',").append(cusId).append(",").append(visitId).append(",").append(slmTask).append(",").append(tempAccuracy).append(")");

		return InteractingWithDatabaseManager.executeWebServiceCommandWithoutDialog(activity, stringBuilderSql.toString(), 100, new CoreDatabaseProperties(activity));
	}

	public static HttpResponseResult saveMedia(Context context, String slmId, String cusId, String visitId, String comments, String descr, int docType, int isManual, int slmTask) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		// format current datetime to default timezone
		DateFormatter df = new DateFormatter();
		String sCreatedOn = df.formatCurrentDateToDefaultTimeZone();

		comments = SqlUtilities.takeCareOfQuote(comments);
		descr = SqlUtilities.takeCareOfQuote(descr);

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("INSERT INTO tblDocImages (slmid,CreatedOn,cusid,visitid,ImageComments,ImageDescr,DocType,isManual,SLMTaskID) VALUES (").append(slmId).append(",")
				.append("'").append(sCreatedOn).append("'").append(",").append(cusId).append(",").append(visitId).append(",").append("'")
				.append(comments).append("'").append(",").append("'").append(descr).append("'").append(",").append(docType).append(",")
				.append(isManual).append(",").append(slmTask).append(")").append(";").append(" SELECT SCOPE_IDENTITY() AS DocImageID");

		return executeHttpRequest(DatabaseFunctions.getWriteCommunicationFileLog(), DatabaseFunctions.getUrl(), "GetDataTable2", new String[] { "SqlString", "CompanyID",
				"UserName", "Password", "ApplicationVersion" }, new String[] { stringBuilder.toString(), DatabaseFunctions.getSyncCompanyID(),
				DatabaseFunctions.getSyncUsername(), DatabaseFunctions.getSyncPassword(), sessionParams.getApplicationVersion() });
	}

	public static HttpResponseResult saveMedia(Context context, String slmId, String cusId, String visitId, String comments, String descr, int docType, int isManual, double lat, double lng, int slmTask) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		// format current datetime to default timezone
		DateFormatter df = new DateFormatter();
		String sCreatedOn = df.formatCurrentDateToDefaultTimeZone();

		comments = SqlUtilities.takeCareOfQuote(comments);
		descr = SqlUtilities.takeCareOfQuote(descr);

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("INSERT INTO tblDocImages (slmid,CreatedOn,cusid,visitid,ImageComments,ImageDescr,DocType,isManual,Lat,Long,SLMTaskID) VALUES (").append(slmId).append(",").append("'").append(sCreatedOn).append("'").append(",").append(cusId)
				.append(",").append(visitId).append(",").append("'").append(comments).append("'").append(",").append("'").append(descr)
				.append("'").append(",").append(docType).append(",").append(isManual).append(",").append(lat).append(",").append(lng)
				.append(",").append(slmTask).append(")").append(";").append(" SELECT SCOPE_IDENTITY() AS DocImageID");

		return executeHttpRequest(DatabaseFunctions.getWriteCommunicationFileLog(), DatabaseFunctions.getUrl(), "GetDataTable2", new String[] { "SqlString", "CompanyID",
				"UserName", "Password", "ApplicationVersion" }, new String[] { stringBuilder.toString(), DatabaseFunctions.getSyncCompanyID(),
				DatabaseFunctions.getSyncUsername(), DatabaseFunctions.getSyncPassword(), sessionParams.getApplicationVersion() });
	}

	

	/**
	 * Method for uploading a binary as a Base64 string
	 * 
	 * @param context
	 *            of the activity,service
	 * @param binary
	 *            the binary to upload
	 * @param tableName
	 *            Table where the binary will be uploaded
	 * @param columnName
	 *            column where the binary will uploaded
	 * @param whereClause
	 *            where clause for uniquely identifying the row
	 * @return Result of the call to the webservice
	 */
	public static HttpResponseResult saveBinary(Context context, byte[] binary, String tableName, String columnName, String whereClause) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		// encode the binary to base64 string
		String base64 = Base64.encodeToString(binary, Base64.DEFAULT);

		return executeHttpRequest(DatabaseFunctions.getWriteCommunicationFileLog(), DatabaseFunctions.getUrl(), "SendBinary2", new String[] { "CompanyID",
				"UserName", "Password", "TableName", "ColumnName", "WhereClause",
				"Binary", "ApplicationVersion" }, new Object[] { DatabaseFunctions.getSyncCompanyID(), DatabaseFunctions.getSyncUsername(), DatabaseFunctions.getSyncPassword(),
				tableName, columnName, whereClause, base64, sessionParams.getApplicationVersion() });
	}

	/**
	 * Method used to test the connection in the settings dialog to the webservice
	 * 
	 * @param strUrl
	 *            Webservice url
	 * @param asCompanyName
	 *            The company name to use to login
	 * @param sUsername
	 *            The username to use to login
	 * @param sPassword
	 *            The password to use to login
	 * @return Result of the connection to the webservice
	 */
	public static HttpResponseResult testSyncSettings(String strUrl, String asCompanyName, String sUsername, String sPassword) {
		return WebServiceVersion.getVersion(strUrl, asCompanyName, sUsername, sPassword);
	}
	

	public static JSONArray getMerchScenarios(Activity activity, ProgressDialog pd) {
		StringBuilder stringBuilderSql = new StringBuilder();
		// Get all the available merchandising scenarios
		String strQueryForMerchandizingScenarios = "SELECT MerchScenarioID, ScenarioName, WriteToAllLines, SaveAllLines, ScenarioHasRange, AddProducts ";
		stringBuilderSql.append(strQueryForMerchandizingScenarios);
		if (SqlUtilities.FieldExists("tblMerchScenarios", "ScenarioXML", "5", "121", "723",
				"1812", activity, pd)) {
			stringBuilderSql.append(", " + "ScenarioXML" + " ");
		}
		stringBuilderSql.append("FROM " + "tblMerchScenarios" + " ");
		stringBuilderSql.append("ORDER BY pos");
		strQueryForMerchandizingScenarios = stringBuilderSql.toString();
		return (InteractingWithDatabaseManager.executeQuery(activity, strQueryForMerchandizingScenarios, pd));
	}

	public static JSONArray getTopLevelMerchCategoriesByScenario(Activity activity, String gScenarioID, ProgressDialog pd) {
		StringBuilder stringBuilderSql = new StringBuilder();
		stringBuilderSql.append("SELECT  ").append("tblMerchCategories").append(".").append("MerchCategoryID");
		stringBuilderSql.append(", ").append("descr").append(", ").append("outline").append(" ");
		stringBuilderSql.append("from ").append("tblMerchCategories").append(" ");
		stringBuilderSql.append("INNER JOIN ").append("tblMerchCategoryScenario").append(" ON ").append("tblMerchCategories").append(".").append("MerchCategoryID").append(" = ").append(
				"tblMerchCategoryScenario").append(".").append("MerchCategoryID").append(" ");
		stringBuilderSql.append("WHERE").append(" " + "MerchScenarioID" + " = ").append(gScenarioID).append(" ");
		stringBuilderSql.append("ORDER BY ").append("outline");

		return InteractingWithDatabaseManager.executeQuery(activity, stringBuilderSql.toString(), pd);
	}

	public static JSONArray getInnerMerchCategoriesByScenario(Activity activity, String[] parentIDs, ProgressDialog pd) {
		StringBuilder stringBuilderSql = new StringBuilder();
		stringBuilderSql.append("SELECT     ").append("MerchCategoryID");
		stringBuilderSql.append(", ").append("descr").append(", ").append("idparent").append(", ").append("outline").append(" ");

		stringBuilderSql.append("FROM ").append("tblMerchCategories").append(" ").append("WHERE ");
		stringBuilderSql.append("(" + "idparent" + " = " + parentIDs[0] + ")");
		for (int i = 1; i < parentIDs.length; i++)
			stringBuilderSql.append(" OR (" + "idparent" + " = " + parentIDs[i] + ")");
		stringBuilderSql.append("order by ").append("outline");
		return InteractingWithDatabaseManager.executeQuery(activity, stringBuilderSql.toString(), pd);
	}

	public static JSONArray getSLMIDByMaxInputDateTime(Activity activity, String sCurrentDate, String custID, ProgressDialog pd) {
		String query = "select SlmID from " + "tblMerchData" + " where inputdate='" + sCurrentDate + "' and cusid=" + custID;
		return InteractingWithDatabaseManager.executeQuery(activity, query, pd);
	}

	public static JSONArray getProductsByOutline(Activity activity, boolean isOnline, String sBaseOutline, String sCustomerID, String gScenarioID, String sCurrentDate, String sLastDate, String sCurrentSlmID, String sLastSlmID,
			ArrayList<MerchandizingProductColumns> aMerchandizingProductColumns, String selectedCompanyID, int selectedBehavior, boolean bIsScenarioRangeSUpported, ProgressDialog pd, String detailsSql) {

		boolean bIsThereLastRecord = false;
		int iRecordCount = 0;

		Configuration configuration = Configuration.newInstance();

		// ===================================================================================================
		// take the field names needed from the merchandize scenario
		StringBuilder stringBuilderSql = new StringBuilder();
		stringBuilderSql.append("SELECT ").append("tblMerchProducts").append(".").append("MerchProductID").append(", ").append("tblMerchProducts").append(".").append(
				"MerchCompanyID").append(", ").append("$DETAILS$").append(", ").append("TodayMerch").append(".").append("MerchDataID").append(", ").append("TodayMerch").append(".")
				.append("$COPIED_REPLID$");

		iRecordCount = aMerchandizingProductColumns.size();
		for (int i = 0; i < iRecordCount; i++) {

			String today = "TodayMerch" + "." + aMerchandizingProductColumns.get(i).getValueName();
			String last = "LastMerch" + "." + aMerchandizingProductColumns.get(i).getValueName();
			String as = "Last" + aMerchandizingProductColumns.get(i).getValueName();

			stringBuilderSql.append(", ").append(today);
			if (aMerchandizingProductColumns.get(i).hasLastRecord() && !sLastDate.equalsIgnoreCase("null")) {
				stringBuilderSql.append(", ").append(last).append(" as ").append(as);
				bIsThereLastRecord = true;
			}

		}

		stringBuilderSql.append(" ").append("FROM ");
		stringBuilderSql.append("tblMerchCategories INNER JOIN tblMerchProdCategory ON tblMerchCategories.MerchCategoryID=tblMerchProdCategory.MerchCategoryID INNER JOIN tblMerchProducts ON tblMerchProdCategory.MerchProductID=tblMerchProducts.MerchProductID ")
				.append(
						"LEFT OUTER JOIN tblMerchData TodayMerch ON TodayMerch.MerchProductID=tblMerchProducts.MerchProductID AND " + SQLConversionsMethods.convertSQLStatement("TodayMerch.InputDate", 0, activity) + "= '" + sCurrentDate
								+ "' AND TodayMerch.MerchScenarioID = " + gScenarioID + " AND TodayMerch.cusid=" + sCustomerID + " AND TodayMerch.slmid= " + sCurrentSlmID);

		// Left join with Last values
		if (bIsThereLastRecord) {

			stringBuilderSql
					.append(" LEFT OUTER JOIN tblMerchData LastMerch ON LastMerch.MerchProductID=tblMerchProducts.MerchProductID AND " + SQLConversionsMethods.convertSQLStatement("LastMerch.InputDate", 0, activity) + "= '"
							+ sLastDate + "' AND LastMerch.MerchScenarioID = " + gScenarioID + " AND LastMerch.cusid=" + sCustomerID + " AND LastMerch.slmid=" + sLastSlmID
							+ " and (case when TodayMerch.merchdataid is not null then TodayMerch.merchdataid=LastMerch.merchdataid else 1=1 end)");
		}

		// load product information based on RANGE
		if (bIsScenarioRangeSUpported) {
			stringBuilderSql.append(isOnline == true ? configuration.getSqlOnMerchandisingRange() : configuration.getSqlOffMerchandisingRange());
		}

		stringBuilderSql.append(" ");
		stringBuilderSql.append("WHERE (outline='" + sBaseOutline + "' or outline like '" + sBaseOutline + ".%') ");

		if (selectedBehavior == 1) {
			stringBuilderSql.append("AND (tblMerchProducts.MerchCompanyID = " + selectedCompanyID + ") ");
		} else if (selectedBehavior == 2) {
			stringBuilderSql.append("AND (tblMerchProducts.MerchCompanyID = " + selectedCompanyID + " OR tblMerchProducts.MerchCompanyID is null) ");
		}

		else if (selectedBehavior == 3) {

			if (!selectedCompanyID.equalsIgnoreCase("-1")) {
				stringBuilderSql.append("AND (tblMerchProducts.MerchCompanyID");

				stringBuilderSql.append("=").append(selectedCompanyID);

				stringBuilderSql.append(") ");
			}

		}

		stringBuilderSql.append("ORDER BY ").append("tblMerchProdCategory.MerchProdCatPos").append(", ").append("tblMerchProducts.priority");

		// execute the statement
		String productReplId;

		if (isOnline) {
			productReplId = "copied";
		} else {
			productReplId = "ReplID as REPLID";
		}

		String[][] params = new String[2][2];
		params[0][0] = "$COPIED_REPLID$";
		params[0][1] = productReplId;
		params[1][0] = "$CUSID$";
		params[1][1] = String.valueOf(sCustomerID);

		String finalSql = SqlUtilities.replaceParameters(activity, stringBuilderSql.toString(), params).replace("$DETAILS$", detailsSql);

		return InteractingWithDatabaseManager.executeQuery(activity, finalSql, pd);
	}

	public static JSONArray getExtraProductsForAdding(Activity activity, String sBaseOutline, int selectedBehavior, int selectedCompanyID, String sCustomerID, boolean isOnline, boolean bIsScenarioRangeSUpported, ProgressDialog pd,
			String detailsSql) {

		// take the field names needed from the merchandize scenario
		StringBuilder stringBuilderSql = new StringBuilder();
		stringBuilderSql.append("select tblMerchProducts.MerchProductID,");
		stringBuilderSql.append("$DETAILS$");
		stringBuilderSql.append(" FROM tblMerchCategories INNER JOIN tblMerchProdCategory ON tblMerchCategories.MerchCategoryID=tblMerchProdCategory.MerchCategoryID ")
				.append("INNER JOIN tblMerchProducts ON tblMerchProdCategory.MerchProductID=tblMerchProducts.MerchProductID");

		stringBuilderSql.append(" WHERE (outline='" + sBaseOutline + "' or outline like '" + sBaseOutline + ".%')");

		if (selectedBehavior == 1) {
			stringBuilderSql.append(" AND (tblMerchProducts.MerchCompanyID = ");
			stringBuilderSql.append(selectedCompanyID);
			stringBuilderSql.append(") ");

		} else if (selectedBehavior == 2) {
			stringBuilderSql.append(" AND (tblMerchProducts.MerchCompanyID = ");
			stringBuilderSql.append(selectedCompanyID);
			stringBuilderSql.append(" OR tblMerchProducts.MerchCompanyID is null) ");
		}

		stringBuilderSql.append(" ORDER BY tblMerchProdCategory.MerchProdCatPos, tblMerchProducts.priority");
		// execute the statement
		String[][] params = new String[2][2];
		params[0][0] = "$CUSID$";
		params[0][1] = String.valueOf(sCustomerID);
		params[1][0] = "$DETAILS$";
		params[1][1] = detailsSql;
		String finalSql = SqlUtilities.replaceParameters(activity, stringBuilderSql.toString(), params);

		return InteractingWithDatabaseManager.executeQuery(activity, finalSql, pd);

	}

	public static JSONArray getSurveySQLDefaultValue(Activity activity, String customerID, String sql, ProgressDialog pd) {

		String[][] params = new String[1][2];
		params[0][0] = "$CUSID$";
		params[0][1] = String.valueOf(customerID);

		sql = SqlUtilities.replaceParameters(activity, sql, params);

		return InteractingWithDatabaseManager.executeQuery(activity, sql, pd);
	}

	public static JSONArray checkForExistingRules(Activity activity, int surveyId, ProgressDialog pd) {
		// Count the rules defined for the survey
		String strSQL = "select count(SurveyRule_ID) as result from tblsurveyrules where survey_ID = " + surveyId;
		return InteractingWithDatabaseManager.executeQuery(activity, strSQL, pd);
	}

	public static JSONArray getMaxInputDate(Activity activity, String inputDate, String sCustomerID, String iScenarioID, String sCategoryID, ProgressDialog pd) {
		StringBuilder stringBuilderSql = new StringBuilder();
		Configuration configuration = Configuration.newInstance();

		stringBuilderSql.append("Select MAX(InputDate)");
		stringBuilderSql.append(" as LastDate from tblMerchData where cusid=");
		stringBuilderSql.append(sCustomerID);
		stringBuilderSql.append(" and merchscenarioid=");
		stringBuilderSql.append(iScenarioID);
		if (!configuration.isMerchUseDaysMerchAsLast()) {
			stringBuilderSql.append(" and ReplID is not null");
		}
		stringBuilderSql.append(" and merchcategoryid=").append(sCategoryID);
		return InteractingWithDatabaseManager.executeQuery(activity, stringBuilderSql.toString(), pd);
	}

	public static JSONArray getColumnsByScenario(Activity activity, String sScenarioID, ProgressDialog pd) {
		String sql = "select [ShowPrice],[ShowFace],[Showudfchar1],[Showudfchar2],[Showudfchar3],[Showudfint1],[Showudfint2],[Showudfint3],[Showudffloat1],[Showudffloat2],[Showudffloat3],[Showudfmoney1],[Showudfmoney2],[Showudfmoney3],[Showudfdate1],[Showudfdate2],[Showudfdate3],[PriceTitle],[FaceTitle],[udfchar1Title],[udfchar2Title],[udfchar3Title],[udfint1Title],[udfint2Title],[udfint3Title],[udffloat1Title],[udffloat2Title],[udffloat3Title],[udfmoney1Title],[udfmoney2Title],[udfmoney3Title],[udfdate1Title],[udfdate2Title],[udfdate3Title],[SQLUdfchar1], [SQLUdfchar2], [SQLUdfchar3], [SQLUdffloat1], [SQLUdffloat2], [SQLUdffloat3],[SQLUdfint1], [SQLUdfint2], [SQLUdfint3], [SQLUdfdate1], [SQLUdfdate2], [SQLUdfdate3],[SQLUdfmoney1], [SQLUdfmoney2], [SQLUdfmoney3]" +

				// configurable merchandizing scenario extra fields
				getMerchScenarioExtraFields(Configuration.newInstance().getMerchExtraFields()) +

				" from " + "tblMerchScenarios" + " where " + "MerchScenarioID" + " = " + sScenarioID;

		return InteractingWithDatabaseManager.executeQuery(activity, sql, pd);
	}

	/**
	 * <p>
	 * Method used to automatically create the merchanidzing scenario extra fields which are configurable
	 * </p>
	 * 
	 * @param extraFields
	 *            extra fields to add
	 * @return the extra fields to add in the sql as string.
	 */
	private static String getMerchScenarioExtraFields(String[] extraFields) {
		StringBuilder extraFieldsQuery = new StringBuilder();
		for (int i = 0; i < extraFields.length; i++) {
			extraFieldsQuery.append(",[Show" + extraFields[i] + "],");
			extraFieldsQuery.append("[SQL" + extraFields[i] + "],");
			extraFieldsQuery.append("[" + extraFields[i] + "Title]");
		}
		return extraFieldsQuery.toString();
	}

	public static JSONArray getCategoryNameByCategoryID(Activity activity, String sCategoryID, ProgressDialog pd) {
		String sql = "select [outline] from " + "tblMerchCategories" + " where " + "MerchCategoryID" + " = " + sCategoryID;
		return InteractingWithDatabaseManager.executeQuery(activity, sql, pd);
	}

	public static JSONArray getCategoryTreeByCategoryId(Activity activity, int sCategoryID, String sOutline, ProgressDialog progressDialog) {
		return InteractingWithDatabaseManager.executeQuery(activity, "select " + "merchcategoryid" + ", " + "descr" + ", " + "outline" + " from "
				+ "tblmerchcategories" + " where " + "merchcategoryid" + "=" + sCategoryID + " or " + "outline" + " like '" + sOutline + ".%' order by "
				+ "outline", progressDialog);
	}

	public static JSONArray getScenarioDetailsByScenarioID(Activity activity, int sScenarioID, ProgressDialog progresDialog) {
		StringBuilder stringBuilderSql = new StringBuilder();
		stringBuilderSql.append("select SaveAllLines, WriteToAllLines, ScenarioName, ScenarioHasRange, AddProducts ");
		if (SqlUtilities.FieldExists("tblMerchScenarios", "ScenarioXML", "5", "121", "723",
				"1812", activity, progresDialog)) {
			stringBuilderSql.append(", " + "ScenarioXML" + " ");
		}
		stringBuilderSql.append("from " + "tblMerchScenarios" + " where " + "MerchScenarioID" + " = " + sScenarioID);
		return InteractingWithDatabaseManager.executeQuery(activity, stringBuilderSql.toString(), progresDialog);

	}

	public static HttpResponseResult saveProductDataInWebService(Context context, String strBeadQuery) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		return executeHttpRequest(DatabaseFunctions.getWriteCommunicationFileLog(), DatabaseFunctions.getUrl(), "GetExtensiveDataTable2", new String[] { "SqlString", "CompanyID",
				"UserName", "Password", "ApplicationVersion" }, new String[] { strBeadQuery, DatabaseFunctions.getSyncCompanyID(), DatabaseFunctions.getSyncUsername(),
				DatabaseFunctions.getSyncPassword(), sessionParams.getApplicationVersion() });
	}

	public static JSONArray getCompaniesByCategoryID(Activity activity, String sCategoryID, ProgressDialog pd) {
		String sql = "select " + "tblMerchCompanies" + "." + "MerchCompanyID" + ", " +
				"ShortName" + ", " + "Name" + " from " + "tblMerchCompanies" + " INNER JOIN " + "tblMerchCompCateg" + " ON "
				+ "tblMerchCompanies" + "." + "MerchCompanyID" + "=" + "tblMerchCompCateg" + "." + "MerchCompanyID" + " WHERE "
				+ "tblMerchCompCateg" + "." + "MerchCategoryID" + "=" + sCategoryID + " ORDER BY " + "tblMerchCompanies" + "." + "Pos";
		return InteractingWithDatabaseManager.executeQuery(activity, sql, pd);
	}

	
	public static String createGetReportsQuery(Context context, int reportFilter, String filterValue) {
		StringBuilder stringBuilderSql = new StringBuilder();
		stringBuilderSql.append("select ReportID, Description, ReportGridLayout, ReportCode, ReportType, SQLQuery, ReportOfflineBehavior, ReportOnlineBehavior ");
		if (SqlUtilities.FieldExists(context, new LocalDbManager(context).getDbHelper(), "tblReports", "SQLServerQuery", "5", "121", "928",
				"1820")) {
			stringBuilderSql.append(", SQLServerQuery ");
		}
		stringBuilderSql.append("from tblReports where ");

		if (reportFilter == 1) {
			stringBuilderSql.append("(Entity='CUS') and ");
		} else if (reportFilter == 2) {
			stringBuilderSql.append("(Entity='' OR Entity is null) and ");
		} else if (reportFilter == 3) {
			stringBuilderSql.append("(ReportCode = '").append(filterValue).append("') and ");
		} else if (reportFilter == 6) {
			stringBuilderSql.append("(Entity='INVMASTER') and ");

		} else if (reportFilter == 7) {
			stringBuilderSql.append(" ReportID = '").append(filterValue).append("' and ");
		}

		stringBuilderSql.append("(ReportOfflineBehavior='" + "AVAILABLE" + "' or ReportOnlineBehavior='" + "AVAILABLE" + "') and (REPORTTYPE like 'GRID%' or  REPORTTYPE  like 'CHART%' ")
				.append(" or  REPORTTYPE  = 'HTML') ");

		/**
		 * <p>
		 * update the stringBuilderSql in order to support the isVisibleInManu if the report is from CUS entity or ZeroEntity
		 */
		if ((reportFilter == 1 || reportFilter == 2)
				&& SqlUtilities.FieldExists(context, new LocalDbManager(context).getDbHelper(), "tblReports", "VisibleInMenu", "5",
						"121", "1022", "1821")) {
			stringBuilderSql.append(" AND VisibleInMenu = 1");
		}
		stringBuilderSql.append(" ORDER BY pos");
		return stringBuilderSql.toString();
	}

}
