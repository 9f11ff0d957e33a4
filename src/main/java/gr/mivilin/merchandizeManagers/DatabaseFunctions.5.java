package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Base64;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.extras.ImageUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.SQLConversionsMethods;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Static functions that communicate with the DB
 */
public class DatabaseFunctions {

    /**
     * Inserts visit in local database (start of visit)
     */
    public static DbResult insertIntoTblVisitsStartVisit(String slmId, String cusId, String requestId, String addressId, String nearMe, int inRoute,
                                                         String slmTaskListId, String activityId, Context context) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        Configuration configuration = Configuration.newInstance();
        DateFormatter dateFormatter = new DateFormatter();

        String strDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();

        LocalDbManager manager = new LocalDbManager(context, sessionParams.getCurrentSlm().getSlmid());
        String relatedID = sessionParams.getCurrentCus().getRelatedID();

        manager.openDBWritable();
        DbResult retResult = InteractingWithDatabaseManager.getIdsFromSrPDARange(
                "tblVisits",
                new StringBuffer(),
                manager,
                1,
                new CoreDatabaseProperties(context));
        if (retResult.getErrorOccured()) {
            return retResult;
        }
        long[] retValues = (long[]) retResult.getResult();
        long visitId = retValues[0];
        if (null == relatedID || relatedID.equalsIgnoreCase("")) {
            DBFieldsLRUCache dbFieldsLRUCache = MerchandiseApp.getInstance().getDBFieldsLRUCache();
            boolean inRouteExists = SqlUtilities.FieldExists(context,manager.getDbHelper(), "tblVisits", "inRoute", "0", "0", "0", "0", dbFieldsLRUCache);
            boolean activityIdExists = activityId != null && SqlUtilities.FieldExists(context, manager.getDbHelper(), "tblVisits", "ActivityID", "0", "0", "0", "0", dbFieldsLRUCache);

            manager.openDBWritable();
            manager.beginTransaction();
            DbResult insertDbResult = new DbResult();
            try {
                // requestid is only stored when new customers are allowed
                String query;
                if (configuration.getAllowNewCustomer() == 0)
                    query = "INSERT INTO tblVisits (visitId, slmid, cusid, visittime, StartTime, NearMe, slmtasklistid, adrid";
                else
                    query = "INSERT INTO tblVisits (visitId, slmid, cusid, visittime, StartTime, NearMe, slmtasklistid, adrid, requestid";
                if (inRouteExists)
                    query += ", inRoute";

                if (activityIdExists) query += ", ActivityID";

                query += ") VALUES ((?), (?), (?), (?), (?), (?), (?), (?)";
                if (configuration.getAllowNewCustomer() != 0)
                    query += ", (?)";

                if (inRouteExists)
                    query += ", (?)";

                if (activityIdExists) query += ", (?)";

                query += ")";

                SQLiteStatement statement = manager.compileStatement(query);
                statement.bindLong(1, visitId);
                statement.bindString(2, slmId);
                statement.bindString(3, String.valueOf(cusId));
                if (sessionParams.getVisitDate() == null)
                    statement.bindString(4, strDateTime);
                else
                    statement.bindString(4, dateFormatter.formatDateToDefaultTimeZone(sessionParams.getVisitDate()));
                statement.bindString(5, String.valueOf(strDateTime));
                statement.bindString(6, nearMe);
                statement.bindString(7, slmTaskListId);

                int index = 8;
                if (addressId == null)
                    statement.bindNull(index);
                else
                    statement.bindString(index, addressId);
                if (configuration.getAllowNewCustomer() != 0) {
                    index++;
                    statement.bindString(index, String.valueOf(requestId));
                }
                if (inRouteExists) {
                    index++;
                    statement.bindLong(index, inRoute);
                }
                if (activityIdExists) {
                    index++;
                    statement.bindString(index, activityId);
                }
                insertDbResult.setResult((Long) statement.executeInsert());
                statement.clearBindings();

                manager.getSQLiteDatabase().setTransactionSuccessful();
                sessionParams.setStartVisitDate(dateFormatter.parseDateFromString(strDateTime, "yyyy-MM-dd HH:mm:ss"));
            } catch (SQLiteException e) {
                e.printStackTrace();
                insertDbResult.setErrorOccured(true);
            } finally {
                manager.getSQLiteDatabase().endTransaction();
            }
            return insertDbResult;
        }
        // customer with a related id: field service keeps the already stored start of the visit
        if (configuration.getFieldService() == 1) {
            Date dateTime = sessionParams.getStartVisitDate();
            if (dateTime != null) strDateTime = dateFormatter.formatDateTimeToDefaultTimeZone(dateTime);
        }

        manager.openDBWritable();
        manager.beginTransaction();
        DbResult insertDbResult = new DbResult();
        try {
            String query = "INSERT INTO tblVisits (visitid, slmid, cusid, adrid, visittime, StartTime, NearMe, slmtasklistid, relatedid) VALUES ((?), (?), (?), (?), (?), (?), (?), (?), (?))";
            SQLiteStatement statement = manager.compileStatement(query);
            statement.bindLong(1, visitId);
            statement.bindString(2, slmId);
            statement.bindString(3, cusId);
            if (addressId == null)
                statement.bindNull(4);
            else
                statement.bindString(4, addressId);
            if (sessionParams.getVisitDate() == null)
                statement.bindString(5, strDateTime);
            else
                statement.bindString(5, dateFormatter.formatDateToDefaultTimeZone(sessionParams.getVisitDate()));
            statement.bindString(6, strDateTime);
            statement.bindString(7, nearMe);
            statement.bindString(8, slmTaskListId);
            statement.bindString(9, relatedID);
            insertDbResult.setResult((Long) statement.executeInsert());
            statement.clearBindings();

            manager.getSQLiteDatabase().setTransactionSuccessful();
            sessionParams.setStartVisitDate(dateFormatter.parseDateFromString(strDateTime, "yyyy-MM-dd HH:mm:ss"));
        } catch (SQLiteException e) {
            e.printStackTrace();
            insertDbResult.setErrorOccured(true);
        } finally {
            manager.getSQLiteDatabase().endTransaction();
        }
        return insertDbResult;
    }


    /**
     * Updates visit in local database (end of visit)
     */
    public static DbResult updateTblVisitsEndVisit(String slmId, String cusId, String visitId, String soId, int simpleVisit, String activityId, Context context) {

        ISessionParams sessionParams = SessionParamsProvider.provide();
        Configuration configuration = Configuration.newInstance();
        DbResult updateDbResult = new DbResult();
        DateFormatter dateFormatter = new DateFormatter();

        String strDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
        String strCurrDate = dateFormatter.formatCurrentDateToDefaultTimeZone();

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();

        LocalDbManager manager = new LocalDbManager(context, sessionParams.getCurrentSlm().getSlmid());
        manager.openDBWritable();
        manager.beginTransaction();

        try {
            String query = "UPDATE tblVisits";
            if (sharedPreferencesManager.getSignatureRefusal() == 1)
                query += " SET  SignatureRefusal = 1, ";
            else
                query += " SET ";

            query += " EndTime = (?), REPLID = (?)"
                    +
                    " WHERE slmid=(?)" +
                    " AND cusid=(?)" +
                    " AND visitid=(?)";
            if (configuration.getDefineDate() != 1)
                query += " AND " + SQLConversionsMethods.convertSQLStatement("StartTime", 0, context) + "='" + strCurrDate + "'";
            SQLiteStatement statement = manager.compileStatement(query);

            statement.bindString(1, String.valueOf(strDateTime));
            statement.bindNull(2);
            statement.bindString(3, slmId);
            statement.bindString(4, String.valueOf(cusId));
            statement.bindString(5, visitId);

            statement.executeUpdateDelete();
            statement.clearBindings();
            if ((configuration.getFieldService() == 1) && (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 2) && !sessionParams.isSimpleVisit()) {
                query = "UPDATE tblServiceOrders SET SOActualEnd = (?),REPLID = (?) WHERE tblServiceOrders.SOID=(?)";
                statement = manager.compileStatement(query);

                statement.bindString(1, strDateTime);
                statement.bindNull(2);
                statement.bindString(3, soId);

                statement.executeUpdateDelete();
                statement.clearBindings();
            }
            if (simpleVisit == 2) {
                if (activityId == null) throw new SQLiteException("ActivityId is null");
                query = "UPDATE tblActivities SET completed = (?) WHERE activityId = (?)";
                statement = manager.compileStatement(query);

                statement.bindLong(1, 1);
                statement.bindString(2, String.valueOf(activityId));

                statement.executeUpdateDelete();
                statement.clearBindings();
            }
            manager.getSQLiteDatabase().setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            updateDbResult.setErrorOccured(true);
        } finally {
            manager.getSQLiteDatabase().endTransaction();
        }
        return updateDbResult;
    }

    /**
     *  Χρησιμοποιείται για να επιστρέψει ένα JSONArray με το template για το survey που διαλέξαμε.
     */

    public static JSONArray getSurveysTemplates(final Activity activity, final int surveyID, final String slmID, final String cusID, final String surveyCusID, final ProgressDialog simpleProgressDialog) {
        JSONArray array = getSurveyTemplateSql(activity, surveyID);
        if (array == null) return null;
        else {
            try {
                JSONObject obj = array.getJSONObject(0);
                if (obj.getBoolean("success")) {
                    JSONArray sqlTemplate = obj.getJSONArray("data");
                    if (sqlTemplate == null) {
                        return null;
                    }
                    else if(sqlTemplate.length()==0) return null;
                    String surveyTemplateSql = sqlTemplate.getJSONObject(0).getString("SurveyTemplateSQL");
                    if (surveyTemplateSql == null || surveyTemplateSql.equals("")) {
                        return null;
                    }
                    String[][] parameters = new String[3][2];
                    parameters[0][0] = "$SLMID$";
                    parameters[0][1] = String.valueOf(slmID);
                    parameters[1][0] = "$CUSID$";
                    parameters[1][1] = String.valueOf(cusID);
                    parameters[2][0] = "$SCID$";
                    parameters[2][1] = String.valueOf(surveyCusID);
                    surveyTemplateSql = SqlUtilities.replaceParameters(activity, surveyTemplateSql, parameters);
                    String query = surveyTemplateSql;
                    return InteractingWithDatabaseManager.executeQueryOffline(activity, query, new CoreDatabaseProperties(activity));
                }
                else return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static JSONArray getSurveyTemplateSql(Activity activity, int surveyId) {
        String query = "select SurveyTemplateSql from tblSurveys where surveyID=" + surveyId + "";
        return InteractingWithDatabaseManager.executeQueryOffline(activity, query, new CoreDatabaseProperties(activity));
    }

    /**
     *  επιστρέφει τα survey_id,surveyDataId,CreateDate,Start_Time για το συγκεκριμένο visitId, και συγκεκριμένο survey_Id.
     */

    public static JSONArray getExistingSurvey(Activity activity, String visitId, int surveyID, ProgressDialog simpleProgressDialog) {
        String query = "SELECT Survey_ID,SurveyData_ID,CreateDate,Start_Time" +
                " FROM tblSurveyDataHeader" +
                " WHERE tblSurveyDataHeader.visitid='" + visitId + "'" +
                "and tblSurveyDataHeader.survey_id='" + surveyID + "'" + " ORDER BY CreateDate" +
                " DESC";
        return InteractingWithDatabaseManager.executeQueryOffline(activity, query, new CoreDatabaseProperties(activity));
    }

    /**
     * Επιστρέφει το SalesOrderDocument
     */
    public static JSONArray getExistingSalesOrderDocument(Activity activity, int slmTaskId, String visitId, ProgressDialog simpleProgressDialog) {
        String query = "select invmasterid,dockatahorisidate,tdosumvalue,sdt.sdtdescription from tblinvmaster inner join sdt on tblinvmaster.sdtid=sdt.sdtid where sdt.sdtupdqty = 0 and sdt.sdtupdvalue = 0 and slmtaskid=" + slmTaskId + " and visitid=" + visitId;
        return InteractingWithDatabaseManager.executeQueryOffline(activity, query, new CoreDatabaseProperties(activity));
    }

    /**
     * Επιστρέφει το existingXVanDocument
     */
    public static JSONArray getExistingXVanDocument(Activity activity, int slmTaskId, String visitId, ProgressDialog simpleProgressDialog) {
        String query = "select invmasterid,dockatahorisidate,tdosumvalue,sdt.sdtdescription, tblinvmaster.REPLID, tblinvmaster.isprinted , sdt.sdtupdqty from tblinvmaster  inner join sdt on tblinvmaster.sdtid=sdt.sdtid where slmtaskid=" + slmTaskId + " and visitid=" + visitId;
        return InteractingWithDatabaseManager.executeQuery(activity, query, simpleProgressDialog);
    }

    /**
     * Update tblMedia.
     */
    public static JSONArray updateTblMediaDownloadedLocaly(int mediaId, int value, Activity activity, ProgressDialog simpleProgressDialog) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String[][] columns = new String[1][2];
        columns[0][0] = "Downloaded";
        columns[0][1] = String.valueOf(value);
        String condition = "MediaID = " + String.valueOf(mediaId);

        UpdateCommand updateCommand = new UpdateCommand("tblMedia", columns, condition);
        String slmId = sessionParams.getCurrentSlm().getSlmid();

        return InteractingWithDatabaseManager.executeAndTransformUpdateCommand(activity.getApplicationContext(), slmId, updateCommand);
    }

    public static JSONArray updateTblVisitsEndSimpleVisit(String slmId,
                                                          String cusId,
                                                          String visitId,
                                                          String comments,
                                                          int succesfull,
                                                          Activity activity,
                                                          ProgressDialog simpleProgressDialog) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        Configuration configuration = Configuration.newInstance();
        DateFormatter dateFormatter = new DateFormatter();

        String strDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
        String strCurrDate = dateFormatter.formatCurrentDateToDefaultTimeZone();

        String[][] columns = new String[3][2];

        columns[0][0] = "EndTime";
        columns[0][1] = strDateTime;

        columns[1][0] = "comments";
        columns[1][1] = comments;

        columns[2][0] = "succesfull";
        columns[2][1] = String.valueOf(succesfull);

        String condition = "slmid=" + slmId + " AND " +
                "cusid=" + cusId + " AND " +
                "visitid=" + visitId + " AND " +
                SQLConversionsMethods.convertSQLStatement("StartTime", 0, activity) + "='" + strCurrDate + "'";

        if ((configuration.getFieldService() == 1) && (InteractingWithDatabaseManager.getOfflineOnlineCode(activity) == 2)) {
            condition += " AND relatedid='" + sessionParams.getCurrentCus().getRelatedID() + "'";
        }

        UpdateCommand command = new UpdateCommand("tblVisits", columns, condition);
        command.changeSingleUnicodeField(1);
        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(activity, command, simpleProgressDialog);
    }

    public static JSONArray selectCommentFromTblVisits(String slmId, String cusId, Date date, Activity activity, ProgressDialog simpleProgressDialog) {
        DateFormatter dateFormatter = new DateFormatter();
        String strCurrDate = dateFormatter.formatCurrentDateToDefaultTimeZone();
        String query = "SELECT visitid,comments FROM tblVisits WHERE " +
                "EndTime IS NULL AND cusid=" + cusId + " AND " +
                "slmid=" + slmId + " AND " +
                SQLConversionsMethods.convertSQLStatement("StartTime", 0, activity) + "= '" + strCurrDate + "'";

        return InteractingWithDatabaseManager.executeQuery(activity, query, simpleProgressDialog);
    }

    public static JSONArray insertCommentToTblVisits(String visitId, String comment, Activity activity, ProgressDialog simpleProgressDialog) {
        // update the open visit in tblVisits
        String[][] columns = new String[1][2];
        columns[0][0] = "comments";
        columns[0][1] = comment;
        String condition = "EndTime IS NULL AND visitid=" + visitId;

        UpdateCommand command = new UpdateCommand("tblVisits", columns, condition);
        command.changeSingleUnicodeField(0);

        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(activity, command, simpleProgressDialog);
    }

    public static JSONArray insertEndDayKmsToTblVisits(int endKms, int startKms, String slmId, Activity activity, ProgressDialog simpleProgressDialog, Uri mediaUri) {
        Configuration configuration = Configuration.newInstance();

        DateFormatter dateFormatter = new DateFormatter();
        String strCurrDate = dateFormatter.formatCurrentDateToDefaultTimeZone();
        String strCurrDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();

        // update tblVisits
        int onlineModeCode = InteractingWithDatabaseManager.getOfflineOnlineCode(activity);
        boolean isOnline = false;
        if (onlineModeCode == 2) isOnline = true;
        String[][] columns = new String[2][2];
        if (isOnline) columns = new String[3][2];

        columns[0][0] = "kmend";
        columns[0][1] = String.valueOf(endKms);

        columns[1][0] = "EndTime";
        columns[1][1] = strCurrDateTime;

        if (isOnline) {
            columns[2][0] = "REPLID";
            columns[2][1] = null;
        }
        String condition = "cusid IS NULL" +
                " AND visittime IS NOT NULL" +
                " AND kmstart IS NOT NULL" +
                " AND " + SQLConversionsMethods.convertSQLStatement("visittime", 0, activity) + "='" + strCurrDate + "'" +
                " AND slmid=" + slmId +
                " AND kmstart=" + startKms
        ;

        UpdateCommand command = new UpdateCommand("tblVisits", columns, condition);


        // when online and mediaUri isn't null, the image is inserted in the same transaction
        if (mediaUri != null && isOnline) {
            //Prepare data for ImageUpload
            String imageNameWithPath = ImageUtils.getImagePathFromUri(activity, mediaUri);
            File imageFile = new File(imageNameWithPath);
            byte[] mapImageThumb = ImageUtils.getImageThumbnail(imageNameWithPath, configuration.getThumbNailSize());
            File newImage = new File(Utils.getUploadDirectoryPath(), imageFile.getName());
            try {
                Utils.fileCopy(imageFile, newImage);
                imageNameWithPath = newImage.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String[][] newColumns = new String[12][2];

            newColumns[0][0] = "slmid";
            newColumns[1][0] = "createdon";
            newColumns[2][0] = "cusid";
            newColumns[3][0] = "SLMTaskID";
            newColumns[4][0] = "DocType";
            newColumns[5][0] = "DocImage";
            newColumns[6][0] = "DocImageThumbnail";
            newColumns[7][0] = "ImageDescr";
            newColumns[8][0] = "DocImageFilename";
            newColumns[9][0] = "isManual";
            newColumns[10][0] = "DocImageFilePath";
            newColumns[11][0] = "rotationStep";

            newColumns[0][1] = slmId;
            newColumns[1][1] = strCurrDateTime;
            newColumns[2][1] = null;
            newColumns[3][1] = null;
            newColumns[4][1] = "2";
            newColumns[5][1] = null;
            newColumns[6][1] = Base64.encodeToString(mapImageThumb, Base64.DEFAULT);
            newColumns[7][1] = imageFile.getName();
            newColumns[8][1] = imageFile.getName();
            newColumns[9][1] = "0";
            newColumns[10][1] = imageNameWithPath;
            newColumns[11][1] = ImageUtils.getImageRotation(imageNameWithPath);

            InsertCommand transInsertCommand = new InsertCommand("tblDocImages", newColumns);
            transInsertCommand.setScopeIdentity(false);

            CoreDatabaseProperties dbProperties = new CoreDatabaseProperties(activity.getApplicationContext());
            DatabaseTransaction databaseTransaction = new DatabaseTransaction(activity, simpleProgressDialog, dbProperties);
            databaseTransaction.beginTransaction(dbProperties);

            // update tblVisits
            databaseTransaction.addCommandForTransaction(command);

            // insert into tblDocImages
            databaseTransaction.addCommandForTransaction(transInsertCommand);

            return databaseTransaction.executeTransaction();
        }

        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(activity, command, simpleProgressDialog);
    }

    /**
     * Returns a JSONArray with configcode, configvalue, extraconfigvalue,
     * read from the local DB when dbAuthoring is true, otherwise from the web service.
     */
    public static JSONArray getConfiguration(final Context context, String slmId, final int slmType, ProgressDialog simpleProgressDialog, boolean dbAuthoring) {
        CoreDatabaseProperties properties = new CoreDatabaseProperties(context);

        StringBuilder query = new StringBuilder();

        query.append("SELECT configcode,configvalue,extraconfigvalue FROM Configuration ");
        query.append("WHERE (slmid=");
        query.append(slmId);
        query.append(" OR slmid IS NULL) AND (");
        if (slmType != -1) {
            query.append("slmtype=");
            query.append(slmType);
            query.append(" OR ");
        }
        query.append("slmtype IS NULL) ");
        query.append("ORDER BY slmid,slmtype");

        if (dbAuthoring)
            return InteractingWithDatabaseManager.communicationWithLocalDB(context, query.toString(), properties);
        else
            return InteractingWithDatabaseManager.communicationWithWebServiceWithoutProgressDialog(query.toString(), properties);
    }

}
