package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeClasses.SQLConversionsMethods;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/*
 * Collection of Functions that read and write data, either in the local
 * database or through the web service installed on the server.
 * 
 * */
public class DatabaseFunctions {

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static DbResult ClosePendingFieldServiceVisitWithStatement(Context context, String slmid, ArrayList<String> visitsToClose){
		String SOsStrTmp = "";
		for(int i=0; i<visitsToClose.size(); i++) {
			SOsStrTmp += "?,";
		}

		String CmdStr = "UPDATE tblServiceOrders " +
				"SET SOActualEnd=SOActualStart " +
				"WHERE SOID IN (" + (SOsStrTmp.length() > 0 ? SOsStrTmp.substring(0, SOsStrTmp.length() - 1) : "") + ")";


		LocalDbManager oLocalDbManager = new LocalDbManager(context, slmid);

		oLocalDbManager.openDBWritable();
		oLocalDbManager.beginTransaction();
		DbResult result = new DbResult();

		try {

			SQLiteStatement closePendingDayStatement = oLocalDbManager.compileStatement(CmdStr);
			for (int i = 0; i < visitsToClose.size(); i++) {
				closePendingDayStatement.bindString(i + 1, visitsToClose.get(i));
			}
			closePendingDayStatement.execute();
			closePendingDayStatement.clearBindings();
			oLocalDbManager.getSQLiteDatabase().setTransactionSuccessful();


		} catch (SQLiteException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		} finally {
			oLocalDbManager.getSQLiteDatabase().endTransaction();
		}


		return result;

	}

	public static JSONArray ClosePendingDayOnline(String SLMID,Vector<String> SelectedIDs,Activity activity, ProgressDialog dialog)

	{
		String VisitsStrTmp = "";
		for (int i=0;i<SelectedIDs.size();i++)
			VisitsStrTmp+= SelectedIDs.get(i)+ "," ;
		String CmdStr = "UPDATE tblVisits " +
				"SET Endtime= (CASE " +
				"WHEN (SELECT MAX(v1.EndTime) FROM tblVisits v1 " +
				"WHERE v1.cusid IS NOT NULL AND v1.slmid=" + SLMID + " AND FLOOR(CAST(tblVisits.StartTime AS FLOAT))=FLOOR(CAST(v1.EndTime AS FLOAT))) IS NULL THEN tblVisits.StartTime " +
				"ELSE (SELECT MAX(v1.EndTime) FROM tblVisits v1 " +
				"WHERE v1.cusid IS NOT NULL AND v1.slmid=" + SLMID + " AND FLOOR(CAST(tblVisits.StartTime AS FLOAT))=FLOOR(CAST(v1.EndTime AS FLOAT))) END) " +
				"WHERE visitid IN (" + (VisitsStrTmp.length() > 0 ? VisitsStrTmp.substring(0, VisitsStrTmp.length() - 1) : "") + ") " +
				"AND tblVisits.cusid IS NULL AND tblVisits.EndTime IS NULL AND tblVisits.slmid=" + SLMID;
		return InteractingWithDatabaseManager.executeWebServiceCommand(activity, CmdStr,101, dialog);}


	public static DbResult ClosePendingDayOffline(String SLMID,Vector<String> SelectedIDs,Activity activity, ProgressDialog dialog)

	{
		String VisitsStrTmp = "";
		for (int i=0;i<SelectedIDs.size();i++)
			VisitsStrTmp+= SelectedIDs.get(i)+ "," ;
		String CmdStr = "UPDATE tblVisits " +
				"SET Endtime=IFNULL((SELECT MAX(CASE WHEN v1.EndTime IS NULL THEN tblVisits.StartTime ELSE v1.EndTime END) FROM tblVisits v1 " +
				"WHERE v1.cusid IS NOT NULL AND v1.slmid=" + SLMID + " AND ((strftime('%Y-%m-%d',tblVisits.StartTime)=strftime('%Y-%m-%d',v1.EndTime) OR v1.EndTime IS NULL) AND strftime('%Y-%m-%d',tblVisits.StartTime)=strftime('%Y-%m-%d',v1.visittime))), tblVisits.StartTime), " +
				"ReplID=NULL WHERE visitid IN (" + (VisitsStrTmp.length() > 0 ? VisitsStrTmp.substring(0, VisitsStrTmp.length() - 1) : "") + ") " +
				"AND tblVisits.cusid IS NULL AND tblVisits.EndTime IS NULL AND tblVisits.slmid=" + SLMID;

		LocalDbManager oLocalDbManager = new LocalDbManager(activity, SLMID);
		oLocalDbManager.openDBWritable();
		DbResult result = oLocalDbManager.executeCommand(CmdStr, 0);
		oLocalDbManager.closeDB();
		return result;
	}

	public static DbResult ClosePendingDayOfflineWithStatement(Context context, String slmid, ArrayList<String> visitsToClose){

		String VisitsStrTmp = "";
		for (int i=0;i<visitsToClose.size();i++) {
			VisitsStrTmp+= "?," ;
		}

		String CmdStr = "UPDATE tblVisits " +
				"SET Endtime=IFNULL((SELECT MAX(CASE WHEN v1.EndTime IS NULL THEN tblVisits.StartTime ELSE v1.EndTime END) FROM tblVisits v1 " +
				"WHERE v1.cusid IS NOT NULL AND v1.slmid=? AND ((strftime('%Y-%m-%d',tblVisits.StartTime)=strftime('%Y-%m-%d',v1.EndTime) OR v1.EndTime IS NULL) AND strftime('%Y-%m-%d',tblVisits.StartTime)=strftime('%Y-%m-%d',v1.visittime))), tblVisits.StartTime), " +
				"ReplID=NULL WHERE visitid IN (" + (VisitsStrTmp.length() > 0 ? VisitsStrTmp.substring(0, VisitsStrTmp.length() - 1) : "") + ") " +
				"AND tblVisits.cusid IS NULL AND tblVisits.EndTime IS NULL AND tblVisits.slmid=?";

		LocalDbManager oLocalDbManager = new LocalDbManager(context, slmid);

		oLocalDbManager.openDBWritable();
		oLocalDbManager.beginTransaction();
		DbResult result = new DbResult();

		try {

			SQLiteStatement closePendingDayStatement = oLocalDbManager.compileStatement(CmdStr);
			int bindIndex = 1;
			closePendingDayStatement.bindString(bindIndex++, slmid);
			for (int i = 0; i < visitsToClose.size(); i++) {
				closePendingDayStatement.bindString(bindIndex++, visitsToClose.get(i));
			}
			closePendingDayStatement.bindString(bindIndex, slmid);
			closePendingDayStatement.executeUpdateDelete();
			closePendingDayStatement.clearBindings();
			oLocalDbManager.getSQLiteDatabase().setTransactionSuccessful();


		} catch (SQLiteException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		} finally {
			oLocalDbManager.getSQLiteDatabase().endTransaction();
		}


		return result;

	}

	public static JSONArray getCustomersDetailsJSONArray (Context context,
														  String slmId,
														  String cusId,
														  String adridDest,
														  String dbQuery) {
		String[][] paramArr = new String[2][2];
		paramArr[0][0] = "$CUSID$";
		paramArr[0][1] = String.valueOf(cusId);
		paramArr[1][0] = "$ADRIDDEST$";
		paramArr[1][1] = adridDest;

		String query = SqlUtilities.replaceParameters(context, dbQuery, paramArr);

		return InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));
	}

	public static JSONArray getCustomersDetailsJSONArray (Context context,
														  String slmId,
														  String cusId,
														  String adridDest,
														  String scId,
														  String dbQuery) {
		String[][] paramArr = new String[3][2];
		paramArr[0][0] = "$CUSID$";
		paramArr[0][1] = String.valueOf(cusId);
		paramArr[1][0] = "$ADRIDDEST$";
		paramArr[1][1] = adridDest;
		paramArr[2][0] = "$SCID$";
		paramArr[2][1] = scId;

		String query = SqlUtilities.replaceParameters(context, dbQuery, paramArr);

		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(context, query, new CoreDatabaseProperties(context));
	}

	public static String getSimpleVisitSQL(String tcID)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select ListName");
		sql.append(" from tblSLMTaskLists");
		sql.append(" where tblSLMTaskLists.SLMTaskListID = ");
		sql.append(tcID);

		return sql.toString();
	}

	public static String getBarcodeScanningType(String SCID)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select ifnull(BarcodeScanningType,0) as BarcodeScanningType, ifnull(AllowOtherFixedAsset,1) as AllowOtherFixedAsset,ifnull(CheckOneBarcode,1) as CheckOneBarcode, tblFixedAssets.FABarcode,tblFixedAssets.AssetTag,tblServiceCalls.FAID ");
		sql.append(" from tblServiceCalls");
		sql.append(" left outer join tblFixedAssets on tblServiceCalls.FAID=tblFixedAssets.FAID");
		sql.append(" where SCid='" + escapeLiteral(SCID) + "'");

		return sql.toString();
	}

	public static JSONArray getBarcodesForSelectedCusID(String cusid_added,Activity activity, ProgressDialog dilog)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select FAID,FABarcode,AssetTag");
		sql.append(" from tblFixedAssets");
		sql.append(" where tblFixedAssets.cusid='" + escapeLiteral(cusid_added) + "'");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString() , dilog);
	}
	public static JSONArray getFACategories(Activity activity, ProgressDialog dilog)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select FACategoryDescription,FACategoryID");
		sql.append(" from tblFixedAssetsCategories");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString() , dilog);
	}

	public static JSONArray getSelectedFACategory(Activity activity,ProgressDialog dialog)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select tblFixedAssets.facategoryid");
		sql.append(" from tblServiceCalls");
		sql.append(" inner join tblFixedAssets on tblFixedAssets.FAID=tblServiceCalls.FAID");
		sql.append(" where tblServiceCalls.SCid='" + escapeLiteral(SessionParamsProvider.provide().getCurrentCus().getRelatedID()) + "'");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString() , dialog);
	}

	public static JSONArray getLEEID(Activity activity, ProgressDialog dilog){

		StringBuilder sql = new StringBuilder();

		sql.append("select leeid");
		sql.append(" from tblServiceCalls");
		sql.append(" inner join CUS on tblServiceCalls.cusid=CUS.cusid");
		sql.append(" where tblServiceCalls.SCid='" + escapeLiteral(SessionParamsProvider.provide().getCurrentCus().getRelatedID()) + "'");

		return InteractingWithDatabaseManager.executeQuery(activity,sql.toString(),dilog);
	}

	public static JSONArray getFAModels(String FACategoryID,Activity activity, ProgressDialog dilog)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select FAModelDescr,FAModelID");
		sql.append(" from tblFixedAssetsModels");
		sql.append(" where FACategoryID = " + FACategoryID);
		sql.append(" order by FAModelDescr");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString() , dilog);
	}

	public static JSONArray getFAModelsWithLEEID(String FACategoryID,String LEEID, Activity activity, ProgressDialog dialog){

		StringBuilder sql = new StringBuilder();

		sql.append("select distinct tblFixedAssetsModels.FAModelID,tblFixedAssetsModels.FAModelDescr");
		sql.append(" from tblFixedAssetsProductsPerCatalogue");
		sql.append(" inner join tblFixedAssetsCatalogs on tblFixedAssetsProductsPerCatalogue.faCatalogid=tblFixedAssetsCatalogs.facatalogid");
		sql.append(" inner join tblFixedAssetsProducts on tblFixedAssetsProducts.FAProductID=tblFixedAssetsProductsPerCatalogue.faproductid");
		sql.append(" inner join tblFixedAssetsModels on tblFixedAssetsModels.FAModelID=tblFixedAssetsProducts.FAModelID");
		sql.append(" inner join tblfixedassetssubcategories on tblFixedAssetsModels.FASubcategoryID=tblFixedAssetsSubCategories.FASubcategoryID");
		sql.append(" where tblFixedAssetsCatalogs.leeid=" + LEEID);
		sql.append(" and tblFixedAssetsCatalogs.isactive=1");
		sql.append(" and tblfixedassetssubcategories.facategoryid="+FACategoryID);
		sql.append(" order by tblFixedAssetsModels.FAModelDescr");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString(), dialog);
	}
	public static JSONArray getFAProducts (String FAModelID, Activity activity,ProgressDialog dilog)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select FAProductID,FAProductDescr");
		sql.append(" from tblFixedAssetsProducts");
		sql.append(" where FAModelID=" + FAModelID);
		sql.append(" order by FAProductDescr");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString(), dilog);
	}

	public static JSONArray getFAProductsWithLEEID (String FAModelID,String LEEID, Activity activity, ProgressDialog dialog) {

		StringBuilder sql = new StringBuilder();

		sql.append("select distinct tblFixedAssetsProducts.FAProductID,tblFixedAssetsProducts.FAProductDescr");
		sql.append(" from tblFixedAssetsProductsPerCatalogue");
		sql.append(" inner join tblFixedAssetsCatalogs on tblFixedAssetsProductsPerCatalogue.faCatalogid=tblFixedAssetsCatalogs.facatalogid");
		sql.append(" inner join tblFixedAssetsProducts on tblFixedAssetsProducts.FAProductID=tblFixedAssetsProductsPerCatalogue.faproductid");
		sql.append(" where tblFixedAssetsCatalogs.leeid=" + LEEID);
		sql.append(" and tblFixedAssetsCatalogs.isactive=1");
		sql.append(" and tblFixedAssetsProducts.FAModelID=" + FAModelID);
		sql.append(" order by tblFixedAssetsProducts.FAProductDescr");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString(), dialog);
	}



	public static JSONArray getCustomersRestFinancialData(Context context,String CusID,ProgressDialog dialog)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select tziros, balance, cuscreditlimit");
		sql.append(" from cus");

		sql.append(" where cusid=" + CusID);

		return InteractingWithDatabaseManager.executeQueryOffline(context, sql.toString(), new CoreDatabaseProperties(context));
	}

	public static JSONArray getCustomersDynamicFinancialData (Context context,String sqlStatement, String cusId) {

		String[][] paramArr = new String[1][2];
		paramArr[0][0] = "$CUSID$";
		paramArr[0][1] = String.valueOf(cusId);

		String query = SqlUtilities.replaceParameters(context, sqlStatement, paramArr);

		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(context, query, new CoreDatabaseProperties(context));
	}

	public static JSONArray getCustomersFinancialDataCharges(Context context,String CusID,ProgressDialog dialog)
	{
		Configuration config = Configuration.newInstance();
		StringBuilder sql = new StringBuilder();

		if (config.getAgingalgorithm() == 1) {
			sql.append("SELECT ");
			sql.append(SQLConversionsMethods.convertSQLStatement("TRNDate",0,context));
			sql.append(" as TRNDate, OpenValue FROM tblKarteles");
			sql.append(" INNER JOIN CUS ON tblKarteles.CusID = CUS.cusid ");
			sql.append("WHERE (tblKarteles.OpenValue > 0) AND (tblKarteles.CusID=" + CusID + ") ORDER BY tblKarteles.TRNDate");
		} else {
			sql.append("SELECT ");
			sql.append(SQLConversionsMethods.convertSQLStatement("TRNDate",0,context));
			sql.append(" as TRNDate, Charge, Credit FROM tblKarteles");
			sql.append(" INNER JOIN CUS ON tblKarteles.CusID = CUS.cusid ");
			sql.append("WHERE (tblKarteles.Charge > 0 OR tblKarteles.Credit < 0)");
			sql.append("AND (tblKarteles.CusID=" + CusID + ") ORDER BY tblKarteles.TRNDate");
		}

		return InteractingWithDatabaseManager.executeQueryOffline(context, sql.toString(), new CoreDatabaseProperties(context));
	}

	public static JSONArray getCustomersFinancialDataCredit (Context context,String CusID,ProgressDialog dialog)
	{
		Configuration config = Configuration.newInstance();
		StringBuilder sql = new StringBuilder();

		if (config.getAgingalgorithm() == 1) {
			sql.append("SELECT ");
			sql.append(SQLConversionsMethods.convertSQLStatement("TRNDate",0,context));
			sql.append(" as TRNDate, OpenValue FROM tblKarteles");
			sql.append(" INNER JOIN CUS ON tblKarteles.CusID = CUS.cusid ");
			sql.append("WHERE (tblKarteles.OpenValue < 0) AND (tblKarteles.CusID=" + CusID + ") ORDER BY tblKarteles.TRNDate");
		} else {
			sql.append("SELECT ");
			sql.append(SQLConversionsMethods.convertSQLStatement("TRNDate",0,context));
			sql.append(" as TRNDate, Charge, Credit FROM tblKarteles");
			sql.append(" INNER JOIN CUS ON tblKarteles.CusID = CUS.cusid ");
			sql.append("WHERE (tblKarteles.Charge < 0 OR tblKarteles.Credit > 0)");
			sql.append("AND (tblKarteles.CusID=" + CusID + ") ORDER BY tblKarteles.TRNDate");
		}

		return InteractingWithDatabaseManager.executeQueryOffline(context, sql.toString(), new CoreDatabaseProperties(context));
	}

	public static JSONArray getCustomersBalanceData(Activity Act,String CusID,String lee,int agingPeriod,int searchMode,ProgressDialog dialog){

		Configuration config = Configuration.newInstance();
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT TRNReason, DosCode, DOCNumber, Charge, Credit, FiyID, ");

		if (config.getAgingalgorithm() == 1) {
			sql.append("OpenValue, ");
		}

		sql.append("ifnull( "+"tblKarteles"+"."+"udfchar1, '' ) AS udfchar1, "
				+ "ifnull( "+"tblKarteles"+"."+"udfchar2, '' ) AS udfchar2, "
				+ "ifnull( "+"tblKarteles"+"."+"udffloat1, '' ) AS udffloat1, "
				+ "ifnull( "+"tblKarteles"+"."+"udffloat2, '' ) AS udffloat2, ");
		sql.append("ifnull( "+SQLConversionsMethods.convertSQLStatement("udfdate1",0,Act) +", '' ) AS udfdate1, "
				+ "ifnull( "+SQLConversionsMethods.convertSQLStatement("udfdate2",0,Act) +", '' ) AS udfdate2, ");

		sql.append(SQLConversionsMethods.convertSQLStatement("TRNDate",0,Act));

		if(searchMode==1 || "".equals(lee)){
			sql.append(" as TRNDate FROM tblKarteles");
			sql.append(" WHERE tblKarteles.cusid="+CusID);
		}else{
			if(SqlUtilities.FieldExists(Act, "tblKarteles", "leeid", "0", "0", "0", "0")){
				sql.append(" as TRNDate FROM tblKarteles ");
				sql.append(" where tblKarteles.leeid = " + lee);
			}else{
				sql.append(" as TRNDate FROM tblKarteles");
				sql.append(" INNER JOIN CUS on tblkarteles.cusid = CUS.cusid");
				sql.append(" where cus.leeid = " + lee);
			}
		}

		if (agingPeriod != 0) {

			sql.append(" AND TRNDate");
			Calendar cal = Calendar.getInstance();
			switch(agingPeriod) {
				case 1:
					cal.add(Calendar.MONTH, -6);
					break;
				case 2:
					cal.add(Calendar.MONTH, -3);
					break;
				case 3:
					cal.add(Calendar.MONTH, -2);
					break;
				case 4:
					cal.add(Calendar.MONTH, -1);
					break;
			}

			DateFormatter dateFormatter = new DateFormatter();
			String strDate = dateFormatter.formatDateToDefaultTimeZone(cal.getTime());

			sql.append(">='");
			sql.append(strDate);
			sql.append("'");

		}

		sql.append(" ORDER BY TRNDate");
		return InteractingWithDatabaseManager.executeQuery(Act, sql.toString(), dialog);
	}

	public static JSONArray getRestDataForFinalRowInCustomerBalanceData(Activity Act,String CusID,String lee,int agingPeriod,int searchMode, ProgressDialog dialog){

		StringBuilder sql = new StringBuilder();
		if(searchMode==0 || "".equals(lee)){
			sql.append("SELECT Charge, Credit FROM tblKarteles");
			sql.append(" WHERE tblKarteles.cusid="+CusID);
		}else{
			if(SqlUtilities.FieldExists(Act, "tblKarteles", "leeid", "0", "0", "0", "0")){
				sql.append("SELECT Charge, Credit FROM tblKarteles");
				sql.append(" WHERE tblKarteles.leeid=" + lee);
			}else{
				sql.append("SELECT Charge, Credit FROM tblkarteles");
				sql.append(" INNER JOIN CUS on tblkarteles.cusid = CUS.cusid");
				sql.append(" where cus.leeid = " + lee);
			}
		}

		if (agingPeriod != 0) {

			sql.append(" AND TRNDate");
			Calendar cal = Calendar.getInstance();
			switch(agingPeriod) {
				case 1 :
					cal.add(Calendar.MONTH, -6);
					break;
				case 2 :
					cal.add(Calendar.MONTH, -3);
					break;
				case 3 :
					cal.add(Calendar.MONTH, -2);
					break;
				case 4 :
					cal.add(Calendar.MONTH, -1);
					break;
			}

			DateFormatter dateFormatter = new DateFormatter();
			String strDate = dateFormatter.formatDateToDefaultTimeZone(cal.getTime());
			sql.append("<'");
			sql.append(strDate);
			sql.append("'");

		}

		return InteractingWithDatabaseManager.executeQuery(Act, sql.toString(), dialog);
	}

	/**
	 * Fills the customer, date, salesman and service call
	 * parameters of the given start-visit sql.
	 */
	public static String getCustomerStartVisitParamsSql(Context context, String customerBalance, String sql){

		ISessionParams paramsProvider = SessionParamsProvider.provide();

		DateFormatter dateFormatter = new DateFormatter();
		String strToday = "'" + dateFormatter.formatCurrentDateToDefaultTimeZone() + "'";
		String strNow = "'" + dateFormatter.formatCurrentDateTimeToDefaultTimeZone() + "'";
		String slmid = String.valueOf(paramsProvider.getCurrentSlm().getSlmid());
		String cusId = String.valueOf(customerBalance);

		String [][] paramArr = new String[5][2];
		paramArr[0][0] = "$CUSID$";
		paramArr[0][1] = cusId;
		paramArr[1][0] = "$TODAY$";
		paramArr[1][1] = strToday;
		paramArr[2][0] = "$NOW$";
		paramArr[2][1] = strNow;
		paramArr[3][0] = "$SLMID$";
		paramArr[3][1] = slmid;
		paramArr[4][0] = "$SCID$";
		paramArr[4][1] = paramsProvider.getCurrentCus().getRelatedID();
		String query = SqlUtilities.replaceParameters(context, sql, paramArr);
		return query;

	}

	public static String getLastVisitTimeSQL(Context context) {
		ISessionParams sessionParams = SessionParamsProvider.provide();

		StringBuilder sql = new StringBuilder();

		sql.append("select MAX(EndTime) as maxvisittime");
		sql.append(" from tblVisits");
		sql.append(" where slmid=" + sessionParams.getCurrentSlm().getSlmid());

		return sql.toString();
	}

	/**
	 * Builds the query for the last sync time stored in the local db.
	 */
	public static String getLastSyncTimeSQL(Context context) {

		ISessionParams sessionParams = SessionParamsProvider.provide();
		sessionParams.getCurrentSlm().getSlmid();

		StringBuilder sql = new StringBuilder();
		sql.append("select LastSync ");
		sql.append(" from srDBVersions");
		sql.append(" limit 1");

		return sql.toString();
	}

	/**
	 * Requests the questions of the given survey
	 * from the web service.
	 */
	public static HttpResponseResult getSurveyQuestionsFromWS(String cusId, String relatedId, int surveyId,Context context) {

		ISessionParams paramsProvider = SessionParamsProvider.provide();

		String SQL = "select * from tblSurveyQuestions where SurveyID="+ surveyId + "order by Q_Position";

		return executeHttpRequest(getWriteCommunicationFileLog(), getUrl(), "GetDataTable2",
				new String[]{"SqlString", "CompanyID", "UserName", "Password", "ApplicationVersion"},
				new String[]{SQL, getSyncCompanyID(), getSyncUsername(), getSyncPassword(),
						paramsProvider.getApplicationVersion()
				}
		);

	}


}
