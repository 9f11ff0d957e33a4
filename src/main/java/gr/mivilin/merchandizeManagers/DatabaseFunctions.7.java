package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.temp.replication.startreplication.StartReplicationFactory;
import gr.mivilin.temp.webservice.version.WebServiceVersion;

/**
 * This class contains functions that execute function to the database
 *
 */

public class DatabaseFunctions {

	/**
	 * Runs the reports query for the given operation and report code on the offline database
	 * @param context Application's context
	 * @param operation Operation code
	 * @param reportCode Report code
	 */
	public static JSONArray getReports(Context context, 
			ProgressDialog progressDialog, int operation, String reportCode){
		
		String SQL = createGetReportsQuery(context.getApplicationContext(), operation, reportCode);
		CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(context);
		JSONArray JSONArray = InteractingWithDatabaseManager.executeQueryOffline(context, SQL, coreDatabaseProperties);
		return JSONArray;
	}
	
	public static JSONArray getReportCriteria(Activity activity, String activityCode,  ProgressDialog progressDialog) throws Exception {
		if(!SqlUtilities.FieldExists("tblReportCriteria","ReportCriteriaID", "2", "50", "830", "573", activity, progressDialog)){
			throw new Exception();
		}
       
        String selectSQL = "Select EntityName, RCFieldName, RCPrompt, RCAllowEmpty, RCCrystalParameterName, RCFieldType, " +
		        "RCExternalTableName, RCQueryFieldName," +
		        "RCDefaultValue, RCEntityFilter ";
        if(SqlUtilities.FieldExists("tblReportCriteria","RCSql", "2", "50", "830", "573", activity, progressDialog)){
        	selectSQL += ", RCSql ";
        }
        selectSQL += " from tblReportCriteria where ReportCode='"+escapeSqlLiteral(activityCode)+"' order by RCPos";
        return InteractingWithDatabaseManager.executeQuery(activity, selectSQL, progressDialog);
    

	}

	public static String GetSQLForEntityCriterion(JSONObject activityCriteriaJSON, Activity activity){
		String SQL =null;
		String entityName = "";

		try{
			entityName = activityCriteriaJSON.getString("EntityName");
			String entityNameLiteral = escapeSqlLiteral(entityName);
			SQL = "SELECT ";

			if(InteractingWithDatabaseManager.getOfflineOnlineCode(activity)== 2){
				SQL += "tblEntities.EntitySource, tblEntityMembers.EntityMemberFieldName FROM tblEntities " +
						"INNER JOIN tblEntityMembers ON tblEntities.EntityName = tblEntityMembers.EntityName WHERE " +
						"tblEntities.EntityName ='"+entityNameLiteral+"'" +
						" AND EntityMemberFieldIsMain=1 ORDER By EntityMemberFieldDisplayOrder LIMIT 1 ";
			}else{
				SQL +="TOP 1 tblEntities.EntitySource, tblEntityMembers.EntityMemberFieldName FROM tblEntities " +
						"INNER JOIN tblEntityMembers ON tblEntities.EntityName = tblEntityMembers.EntityName WHERE " +
						"tblEntities.EntityName ='"+entityNameLiteral+"'" +
						" AND EntityMemberFieldIsMain=1 ORDER By EntityMemberFieldDisplayOrder ";
			}
		}catch(Exception e){
			new Exception("Error in getting entity "+entityName+" member data. "+e.getMessage());
			return null;
		}
		return SQL;
	}

	/**
	 * Returns the query created for the chart data. The parameters $NOW$, $TODAY$, $CUSID$, $SLMID$ are replaced
	 * with the corresponding values.
	 * @param c Context
	 * @param sql The query that contains the parameters
	 * @param slmID SLMID for which we want to show the chart
	 * @param cusid CUSID for which we want to show the chart
	 * @return A string containing the sql statement with the missing parameters filled
	 */
	public static String getChartData(Context c, String sql, String slmID, String cusid){
		StringBuilder chartDataSql = new StringBuilder();
		chartDataSql.append(sql);

		DateFormatter df = new DateFormatter();
		String[][] parameters = new String[4][2];
		parameters[0][0] = "$CUSID$";
		if (StringUtils.isNotBlank(cusid)) {
			parameters[0][1] = cusid;
		} else {
			parameters[0][1] = "";
		}
		parameters[1][0] = "$SLMID$";
		if (StringUtils.isNotBlank(cusid)) {
			parameters[1][1] = slmID;
		} else {
			parameters[1][1] = "";
		}
		parameters[2][0] = "$NOW$";
		parameters[2][1] = "'" + df.formatCurrentDateToDefaultTimeZone() + "'";
		parameters[3][0] = "$TODAY$";
		parameters[3][1] = "'" + df.formatCurrentDateTimeToDefaultTimeZone() + "'";

		return SqlUtilities.replaceParameters(c, chartDataSql.toString(), parameters);
	}


	public static Cursor getReport(Context mContext, DbHelper db, int operation) {		
		DbResult  result= InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(mContext, 
				"select   rowid as _id,* from (SELECT * FROM TBLREPORTS WHERE REPORTID ="+operation+")");
		if(result.getErrorOccured()){
			return null;
		}else{
			
			Cursor c = (Cursor) result.getResult();
			return  new CursorCaseInsensitiveWrapper(c);
		}
	}
		
	
	public static DbResult getNewID(LocalDbManager mDBManager, String tableName, int numOfIDs)
	{
		DbResult<Cursor>  result;
		long primeTo = 0;
		long giveCurrent = 0;
		long secFrom = 0;
		long secTo = 0;
		mDBManager.openDBReadable();
		long[] idResults = new long[numOfIDs];
		DbResult<long[]> idResult = new DbResult<long[]>();
		
		String       SQL = "select PrimeFrom,PrimeTo,SecondaryFrom,SecondaryTo,CurrentToGive"
				+" from srPDARange where TableName='"+escapeSqlLiteral(tableName)+"'";
		
		result = mDBManager.executeQueryInLocalDB(SQL);
		
		if(result.getErrorOccured())
		{
			mDBManager.closeDB();
			return result;
		}
		else
		{
			Cursor c = result.getResult();
			
			if(c.getCount()==0)
			{
				idResult.setErrorMessage("No results available");
				idResult.setErrorOccured(true);
				c.close();
				mDBManager.closeDB();
				return idResult;
			}
			
			c.moveToFirst();
			
			if(!c.isNull(4))
			{
			giveCurrent = c.getLong(4);
			}
			else
			{
				c.close();
				mDBManager.closeDB();
				return createErrorResponse("The GiveCurrent field of the "+tableName+" is empty, please synchronize");
			}
			
			if(!c.isNull(1))
			{
			primeTo = c.getLong(1);
			}
			else
			{
				c.close();
				mDBManager.closeDB();
				return createErrorResponse("The PrimeTo field of the "+tableName+" is empty, please synchronize");
			}
		
			
			if(((giveCurrent+numOfIDs)-1)>primeTo)
			{				
				if((!c.isNull(2)) && (!c.isNull(2)))
				{
				secFrom = c.getLong(2);
				secTo = c.getLong(3);
				}
				else
				{
					c.close();
					mDBManager.closeDB();
					return createErrorResponse("The available ranges for the "+tableName+" are currently exhausted, please synchronize " +
							"and try again");
				}
				
				// take what is left of the prime range first
				int idx = 0;
				for(;idx<=(primeTo-giveCurrent);idx++)
				{
					idResults[idx] = idx + giveCurrent;
				}
				int remaining = numOfIDs - idx;
				
				if((secTo-secFrom)<remaining)
				{
					c.close();
					mDBManager.closeDB();
					return createErrorResponse("Not enough array values from secondary range");
				}
				
				// the rest comes from the start of the secondary range
				for(int i=0;i<remaining;i++)
				{
					idResults[idx] = i+secFrom;
					idx++;
				}
				idResult.setErrorOccured(false);
				idResult.setResult(idResults);
			}
			else
			{
				
			for(int i=0;i<numOfIDs;i++)
			{
				idResults[i] = i + giveCurrent;				
			}
			
			idResult.setErrorOccured(false);
			idResult.setResult(idResults);
			}
			c.close();
			mDBManager.closeDB();
			return idResult;
		}
	}
	
	public static DbResult getNewIDAndUpdateDB(LocalDbManager mDBManager, String tableName, int numOfIDs)
	{			
		DbResult<Cursor>  result;
		long currToGive = 0;		
		long newCUrrToGive = 0;
		long primeFrom = 0;	
		long primeTo = 0;
		long secFrom = 0;
		long secTo = 0;

		long idResults[] = new long[numOfIDs];
		
		DbResult<long[]> idResult = new DbResult<long[]>();
		
		String       SQL = "select PrimeFrom,PrimeTo,SecondaryFrom,SecondaryTo,CurrentToGive"
				+" from srPDARange where TableName='"+escapeSqlLiteral(tableName)+"'";
			
		result = mDBManager.executeQueryInLocalDB(SQL);
		
		if(result.getErrorOccured())
		{
			return result;
		}
		else
		{
			Cursor c = result.getResult();
			
			if(c.getCount()==0)
			{
				idResult.setErrorMessage("No results available");
				idResult.setErrorOccured(true);
				c.close();
				return idResult;
			}
			
			c.moveToFirst();
			
			if(!c.isNull(4))
			{
				currToGive = c.getLong(4);
			}
			else
			{
				c.close();
				return createErrorResponse("The GiveCurrent field of the "+tableName+" is empty, please synchronize");
			}
			
			if(!c.isNull(1))
			{
				primeTo = c.getLong(1);
			}
			else
			{
				c.close();
				return createErrorResponse("The PrimeTo field of the "+tableName+" is empty, please synchronize");
			}
		
			
			if(((currToGive+numOfIDs)-1)>primeTo)
			{				
				if((!c.isNull(2)) && (!c.isNull(2)))
				{
				secFrom = c.getLong(2);
				secTo = c.getLong(3);
				}
				else
				{
					c.close();
					return createErrorResponse("The available ranges for the "+tableName+" are currently exhausted, please synchronize " +
							"and try again");
				}
				// take what is left of the prime range first
				int idx = 0;
				for(;idx<=(primeTo-currToGive);idx++)
				{
					idResults[idx] = idx + currToGive;
				}
				int remaining = numOfIDs - idx;
				
				if((secTo-secFrom)<remaining)
				{
					c.close();
					return createErrorResponse("Not enough array values from secondary range");
				}				
				// the rest comes from the start of the secondary range
				for(int i=0;i<remaining;i++)
				{
					idResults[idx] = i+secFrom;
					idx++;
				}	
				//updating secondary range in PDA db
				DbResult secUpdate = updateFromAndTo(secFrom, secTo, secFrom + remaining,tableName, mDBManager);
								
				if(secUpdate.getErrorOccured())
				{
					c.close();
					return createErrorResponse("Update of the whole table in "+tableName+" wasn't succesfull due to:\n"+secUpdate.getErrorMessage());
				}
				idResult.setErrorOccured(false);
				idResult.setResult(idResults);
			}
			else
			{				
				for(int i=0;i<numOfIDs;i++)
				{
					idResults[i] = i + currToGive;	
				}
				newCUrrToGive = currToGive+numOfIDs;
								
				DbResult updateResult;
				if(newCUrrToGive-1==primeTo)
				{
					// prime range used up, the secondary range becomes the prime one
					primeFrom = c.getLong(2);
					secTo = c.getLong(3);
					updateResult = updateFromAndTo(primeFrom,secTo,primeFrom,tableName,mDBManager);					
				}
				else				
					updateResult = updateCurrentToGiveInLocalDb(newCUrrToGive,tableName,mDBManager);

				if(updateResult.getErrorOccured())
				{
					c.close();
					return createErrorResponse("Update of CurrentToGive field in "+tableName+" failed because:\n"+updateResult.getErrorMessage());					
				}

				idResult.setErrorOccured(false);
				idResult.setResult(idResults);
			}
			c.close();			
			return idResult;
		}
	}
	
	private static DbResult updateCurrentToGiveInLocalDb(long newCurrToGive, String tableName, LocalDbManager mDBManager) {
		ContentValues values = new ContentValues();
		values.put("CurrentToGive", newCurrToGive);
		return mDBManager.makeUpdate("srPDARange", values, "tablename = '"+escapeSqlLiteral(tableName)+"'", null);
	}

	// Sets the prime range (cleared when primeFrom is 0) and clears the secondary range
	private static  DbResult  updateFromAndTo(long primeFrom,long primeTo,long newCurrToGive,String tablename, LocalDbManager mDBManager) 
	{
		ContentValues values = new ContentValues();
		
		if(primeFrom == 0){
			values.putNull("PrimeFrom");
			values.putNull("PrimeTo");
			values.putNull("CurrentToGive");
		} else {			
			values.put("PrimeFrom", primeFrom);
			values.put("PrimeTo", primeTo);
			values.put("CurrentToGive", newCurrToGive);
		}		
		values.putNull("SecondaryFrom");
		values.putNull("SecondaryTo");
		return mDBManager.makeUpdate("srPDARange", values, "tablename = '"+escapeSqlLiteral(tablename)+"'", null);
	}
	
	public static String selectCusAndVisitInfoFromTblVisitsSql(Context context, DbHelper dbHelper, String slmid, String visitid) 
	{		
		StringBuilder selectSb = new StringBuilder();
		selectSb.append("SELECT tblVisits.cusid, CUS.adriddest, tblVisits.slmtasklistid ");
		if(SqlUtilities.FieldExists(context, dbHelper,"tblVisits", "requestid","0","0","0","0"))
		{
			selectSb.append(", tblVisits.requestid");
		}
		if(SqlUtilities.FieldExists(context, dbHelper,"tblVisits", "inRoute","0","0","0","0"))
		{
			selectSb.append(", tblVisits.inRoute");
		}
		if(SqlUtilities.FieldExists(context, dbHelper,"tblVisits", "ActivityID","0","0","0","0"))
		{
			selectSb.append(", tblVisits.ActivityID");
		}
		selectSb.append(" FROM tblVisits ");
		selectSb.append("INNER JOIN CUS ON tblVisits.cusid=CUS.cusid ");
		selectSb.append("WHERE visitid="+visitid+" AND tblVisits.slmid="+slmid); 
		return selectSb.toString();
	}
	
	public static String getSelectCusAndVisitInfoFromTblVisitsSQL(Context c, String slmid, String visitID){
		
		LocalDbManager mDBManager = new LocalDbManager(c, slmid);
		
		StringBuilder selectSb = new StringBuilder();
		selectSb.append("SELECT tblVisits.cusid, CUS.adriddest, tblVisits.slmtasklistid ");
		if(SqlUtilities.FieldExists(c, mDBManager.getDbHelper(), "tblVisits", "requestid","0","0","0","0"))
		{
			selectSb.append(", tblVisits.requestid");
		}
		selectSb.append(" FROM tblVisits ");
		selectSb.append("INNER JOIN CUS ON tblVisits.cusid=CUS.cusid ");
		selectSb.append("WHERE visitid="+visitID+" AND tblVisits.slmid="+slmid); 
		return selectSb.toString();
	}
	
	private static DbResult createErrorResponse(String errorMessage)
	{
		DbResult<long[]> idResult = new DbResult<long[]>();
		idResult.setErrorMessage(errorMessage);
		idResult.setErrorOccured(true);
		return idResult;
	}	

	// Doubles single quotes so the value can be placed inside a quoted SQL string literal
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public static JSONArray getSurveyAnswersDataBySurveyDataId(Activity activity,
			String surveyDataId, ProgressDialog progressDialog) {
		String selectSQL=   "SELECT Store_Value,Q_Position,SPicklist_ID,SurveyQuestion_ID,QType,DocImageFilePath,DocImageID FROM " +
				"(SELECT Store_Value,tblSurveyDataDetail.Q_Position,SPicklist_ID,SurveyQuestion_ID,QType FROM tblSurveyDataDetail  " +
				"inner join tblSurveyQuestions on " +
				"tblSurveyQuestions.Survey_QID = tblSurveyDataDetail.SurveyQuestion_ID where " +
				"SurveyData_ID='"+escapeSqlLiteral(surveyDataId)+"' order by QType) " +
				"LEFT OUTER JOIN tblDocImages ON tblDocImages.DocImageID=SPicklist_ID";
		return InteractingWithDatabaseManager.executeQuery(activity, selectSQL, progressDialog);
	}

	public static JSONArray getMediaDataByMediaID(Context activity, String mediaID) {
		
		StringBuilder selectSQL = new StringBuilder();
		selectSQL.append("select ");
		selectSQL.append("MediaID");
		selectSQL.append(", ");
		selectSQL.append("FileName");
		selectSQL.append(", ");
		selectSQL.append("IsLocalFile");
		selectSQL.append(", ");
		selectSQL.append("URI");
		selectSQL.append(", ");
		selectSQL.append("Downloaded");
		selectSQL.append(" from ");
		selectSQL.append("tblMedia");
		selectSQL.append(" where ");
		selectSQL.append("MediaID");
		selectSQL.append("=");
		selectSQL.append(mediaID);
		
		CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(activity);
		JSONArray JSONArray = InteractingWithDatabaseManager.executeQueryOffline(activity, selectSQL.toString(), coreDatabaseProperties);
		return JSONArray;
	}
	
	public static String getVisitActionsForDeleteSQL(Context context, DbHelper dbHelper, String visitID){
		StringBuilder selectSQL = new StringBuilder();
		//we want to know if there are other images, surveys, tasks and collections in this visit
		selectSQL.append(" select (select count(tblDocImages.DocImageID) from tblDocImages, tblVisits " +
				" where tblVisits.visitid = tblDocImages.visitid and tblVisits.visitid = "+visitID+") as numOfImages," +
				" (select count(tblSurveyDataHeader.SurveyData_ID) from tblSurveyDataHeader, tblVisits " +
						" where tblVisits.visitid = tblSurveyDataHeader.visitid and tblVisits.visitid = "+visitID+") as numOfSurveys ");
		
		//check if merchandising exists
		if(tableExists("tblMerchData")){
			selectSQL.append(", (select count(tblMerchData.MerchDataID) from tblMerchData, tblVisits " +
					" where tblVisits.visitid = tblMerchData.visitid and tblVisits.visitid = "+visitID+") as numOfMerch ");
		}
		
		if(InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 2){
			
			if(SqlUtilities.FieldExists(context, dbHelper, "tblGPSPosition", "visitid", "5","111","1228","1770")){
				selectSQL.append(", (select count(tblGPSPosition.GPSPositionID) from tblGPSPosition " +
						"WHERE tblGPSPosition.visitid = "+visitID+") as numOfLocationTasks ");
				
			}
		}
		
		if(SqlUtilities.FieldExists(context, dbHelper, "tblInvMaster", "tdopaymentdisc","2","3","1","240") 
				&& SqlUtilities.FieldExists(context, dbHelper, "SDT", "AllowFID","2","3","1","215")){
			selectSQL.append(", (select count(tblInvMaster.invmasterid) from tblInvMaster ");
			selectSQL.append("INNER JOIN SDT ON SDT.sdtid=tblInvMaster.sdtid ");	
			selectSQL.append("INNER JOIN tblVisits ON tblVisits.visitid = tblInvMaster.visitid ");
			selectSQL.append("WHERE tblVisits.visitid = "+visitID+" AND sdtupdqty=0");
			selectSQL.append(") as numOfDocuments");
			
			selectSQL.append(", (select count(tblInvMaster.invmasterid) from tblInvMaster ");
			selectSQL.append("INNER JOIN SDT ON SDT.sdtid=tblInvMaster.sdtid ");	
			selectSQL.append("INNER JOIN tblVisits ON tblVisits.visitid = tblInvMaster.visitid ");
			selectSQL.append("WHERE tblVisits.visitid = "+visitID+" AND sdtupdqty<>0");
			selectSQL.append(") as numOfXVNDocuments ");
		}
		
		//check if fid documents (collections) exist in this visit
		if(SqlUtilities.FieldExists(context, dbHelper, "FID", "visitid", "5","131","1213","1946")
				&& SqlUtilities.FieldExists(context, dbHelper, "FDT", "allowprint", "3","0","1206","695")){
			selectSQL.append(", (select count(FID.fidid) from FID inner join FDT on FDT.fdtid=FID.fdtid ");
			selectSQL.append("inner join tblVisits on tblVisits.visitid=FID.visitid ");
			selectSQL.append("where tblVisits.visitid="+visitID+") as numOfCollections ");
			
			
		}
		if(SqlUtilities.FieldExists(context, dbHelper, "MUMusicUses", "UseCode", "0","0","0","0")){
			selectSQL.append(", (select count(MUMusicUses.UseCode) from MUMusicUses ");
			selectSQL.append("inner join tblVisits on tblVisits.visitid=MUMusicUses.visitid ");
			selectSQL.append("where tblVisits.visitid="+visitID+") as numOfNewMusicUses ");
			
			
		}
		if(SqlUtilities.FieldExists(context, dbHelper, "MUDocumentHeader", "ID", "0","0","0","0")){
			selectSQL.append(", (select count(MUDocumentHeader.ID) from MUDocumentHeader ");
			selectSQL.append("INNER JOIN SDT ON SDT.sdtid=MUDocumentHeader.sdtid ");	
			selectSQL.append("INNER JOIN tblVisits ON tblVisits.visitid = MUDocumentHeader.visitid ");
			selectSQL.append("WHERE tblVisits.visitid = "+visitID+"");
			selectSQL.append(") as numOfMusicUseDocuments ");
			
		}
		if(SqlUtilities.FieldExists(context, dbHelper, "tblMerchDataHeader", "MerchDataHeaderID", "0","0","0","0")){
			selectSQL.append(", ( SELECT count(tblMerchDataHeader.MerchDataHeaderID)  ");
			selectSQL.append(" FROM tblMerchDataHeader ");
			selectSQL.append(" WHERE tblMerchDataHeader.visitid = "+visitID +
					" )  AS numOfNewMerch");	
		}
		
		return selectSQL.toString();
				
	}
		
	public static String getVisitSurveyDataDetailsForDeleteSQL(String visitID){
		String slectSQL = "select tblSurveyDataHeader.SurveyData_ID from tblSurveyDataHeader where tblSurveyDataHeader.visitid = "+visitID;
		return slectSQL;
		
	}
	
	public static String getDocumentDataDetailsForDeleteSQL(String visitID){
		String selectSQL =  "SELECT invmasterid, dosid, docnumber";
		selectSQL += " FROM tblInvMaster ";
		selectSQL += "INNER JOIN SDT ON SDT.sdtid=tblInvMaster.sdtid ";
		selectSQL += "WHERE sdtupdqty=0 AND visitid = "+visitID+" ";
		selectSQL += "ORDER BY docnumber DESC";
		return selectSQL;
		
	}
	
	public static String getMerchDataHeadersForDelete(String visitID){
		StringBuilder selectSQL = new StringBuilder();
		selectSQL.append("SELECT MerchDataHeaderID ");
		selectSQL.append(" FROM tblMerchDataHeader ");
		selectSQL.append("WHERE VisitID = "+visitID+"");
		
		return selectSQL.toString();
	}
	

	
	public static String getNonReplicatedVisitsSQL() {
		StringBuilder selectSQL = new StringBuilder();
		selectSQL.append("select count(*) as nonReplicatedVisits from tblVisits ");
		selectSQL.append("where ReplID is null and cusid is not null");
		return selectSQL.toString();
	}
	
	public static JSONArray insertDataToTblActivities(Activity act,
			InsertCommand insertCommand, ProgressDialog progressDialog) {
		CoreDatabaseProperties coreDbProperties = new CoreDatabaseProperties(act);
		JSONArray jsonString = InteractingWithDatabaseManager
		.executeGeneralSingleInsertCommandOffline(act, insertCommand, coreDbProperties);
		
		return jsonString;
	}

	public static JSONArray getMediaInfoFromTblDocImages(Activity act,
			ProgressDialog progressDialog, String docImageID) {
		String sql = "select DocImageFilePath from tblDocImage where DocImageID="+docImageID;
		return InteractingWithDatabaseManager.executeQuery(null, sql, progressDialog);
	}
	
	public static String getCollectionDocumentDataDetailsForDeleteSQL(String visitID){
		String selectSQL =  "SELECT fidid, dosid, docnumber";
		selectSQL += " FROM FID ";
		selectSQL += "INNER JOIN FDT ON FDT.fdtid=FID.fdtid ";
		selectSQL += "WHERE visitid = "+visitID+" ";
		selectSQL += "ORDER BY docnumber DESC";
		return selectSQL;
		
	}

	public static JSONArray getPrevioudsDayKm(Activity act, String slmid){
		
		String sql = "SELECT kmend FROM tblVisits WHERE kmend IS NOT NULL " +
				"AND cusid IS NULL AND requestid IS NULL AND slmid = '"+escapeSqlLiteral(slmid)+"' ORDER BY EndTime DESC LIMIT 1";
		
		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(act, sql, new CoreDatabaseProperties(act));
	}
	public static HttpResponseResult SetPassword(String slmId, String loginName, String oldPassword, String newPassword, String pattern1,
			String pattern2, String pattern3, String pattern4, String pattern5, String pattern6, Context context) {

		ISessionParams params = SessionParamsProvider.provide();

		boolean logFile = getWriteCommunicationFileLog();
		String url = getUrl();

		return executeHttpRequest(
				logFile,
				url, 
				"SetPassword2",
				new String[]{	"CompanyID", "UserName", "Password", 
						"SlmId", "LoginName", "OldPassword",
						"NewPassword", "Digits", "LowerCase",
						"UpperCase", "WhiteSpaces", "Symbols",
						"PasswordLength", "ApplicationVersion"}, 
						new String[]{	getSyncCompanyID(), getSyncUsername(), getSyncPassword(), slmId, loginName, Utils.Encrypt(oldPassword),
								Utils.Encrypt(newPassword), pattern1, pattern2, pattern3, pattern4, pattern5, pattern6, params.getApplicationVersion()} 
				);
	}

	public static HttpResponseResult SlmMonitor(String SlmId, String IMEI, String Now, String Action, String VisitId, String Live, Context context) {

		ISessionParams params = SessionParamsProvider.provide();

		boolean logFile = getWriteCommunicationFileLog();
		String url = getUrl();

		return executeHttpRequest(
				logFile,
				url, 
				"SlmMonitor2",
				new String[]{	"CompanyID", "UserName", "Password", "SlmId",
						"DeviceId", "LocalDateTime", "Action",
						"VisitId", "Live", "ApplicationVersion"}, 
						new String[]{	getSyncCompanyID(), getSyncUsername(), getSyncPassword(), SlmId, IMEI, Now, Action, VisitId, Live,
								params.getApplicationVersion()} 
				);
	}

	public static HttpResponseResult callStartReplication(SynchronizationObject synchronizationObject) {
		// Get the version of the WebService and store it
		String version = WebServiceVersion.getVersion();
		SharedPreferencesManager.getInstance().setWebServiceVersion(version);
		return StartReplicationFactory.getStartReplication(synchronizationObject).startReplication();
	}

	public static HttpResponseResult callSendData(SynchronizationObject synchronizationObject, Context c, String jsonString) {

		ISessionParams params = SessionParamsProvider.provide();

		return executeHttpRequest(
				false,
				getUrl(), 
				"SendData2",
				new String[]{	"CompanyID", "UserName", "Password", "ReplicationID", "JsonString", "ApplicationVersion"}, 
				new Object[]{ synchronizationObject.getCompanyID(), synchronizationObject.getUsername(), synchronizationObject.getPassword(),
						synchronizationObject.getReplid(),jsonString, params.getApplicationVersion()} 
				);

	}
}
