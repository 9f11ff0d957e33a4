package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.RequestMethod;
import gr.mivilin.databasecommunication.RestClient;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class DatabaseFunctions {
    /**
     * Passed to every RestClient built here. Nothing in this class ever assigns it.
     */
    private static boolean mIsNew = false;

    public static HttpResponseResult callSendBlobData(SynchronizationObject replicationObject, Context context, String jsonString) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "SendBlobData2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "ReplicationID", "JsonString", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getReplid(), jsonString, sessionParams.getApplicationVersion()};
        // Every call in this group posts with debug off, so none of them writes the communication
        // log file.
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callSendBlobData(SharedPreferencesManager replicationObject, Context context, String jsonString) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "SendBlobData2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "ReplicationID", "JsonString", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        // This overload has no replication object to read an id from, so ReplicationID is always
        // sent as -1.
        Object[] values = new Object[]{replicationObject.getSyncCompanyID(), replicationObject.getSyncUsername(),
                replicationObject.getSyncPassword(), -1, jsonString, sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callSendBlobDataOnlineBatch(SharedPreferencesManager replicationObject, Context context, String jsonString,
                                                          int offset, int batchNumber, int totalBatches, String pkValue,
                                                          String slmid) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "SendBlobDataOnlineBatch2"; //$NON-NLS-1$
        // Offset, BatchNumber and TotalBatches are forwarded unchanged. The batch arithmetic
        // belongs to the caller.
        String[] names = new String[]{"CompanyID", "UserName", "Password", "JsonString", "SlmId", "PKValue", "Offset", "BatchNumber", "TotalBatches", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        Object[] values = new Object[]{replicationObject.getSyncCompanyID(), replicationObject.getSyncUsername(),
                replicationObject.getSyncPassword(), jsonString, slmid, pkValue, offset, batchNumber, totalBatches, sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callSendBlobDataOfflineBatch(SynchronizationObject replicationObject, Context context, String jsonString,
                                                           int offset, int batchNumber, int totalBatches, int method) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "SendBlobDataOfflineBatch2"; //$NON-NLS-1$
        // DecodeMethod carries the caller's method value as is.
        String[] names = new String[]{"CompanyID", "UserName", "Password", "ReplicationID", "JsonString", "Offset", "BatchNumber", "TotalBatches", "DecodeMethod", "ApplicationVersion"};//$NON-NLS-1$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getReplid(), jsonString, offset, batchNumber, totalBatches,
                method, sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callGetSchemaChanges(SynchronizationObject replicationObject, Context context) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "GetSchemaChanges2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "ReplicationID", "SchemaVersion", "ApplicationVersion"};//$NON-NLS-1$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getReplid(), replicationObject.getSchemaVersion(), sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callGetTables(SynchronizationObject replicationObject, Context context) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "GetTables2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "ReplicationID", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getReplid(), sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callGetNewRange(SynchronizationObject replicationObject, Context context, String tableName) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "GetNewRangeForTable2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "TableName", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), tableName, sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callGetData(SynchronizationObject replicationObject, Context context) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "GetData2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "DBVersion", "ReplicationID", "Slmid", "MaxUV",
                "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getDbVersion(), replicationObject.getReplid(), replicationObject.getSlmid(),
                replicationObject.getMaxUv(), sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callGetUploadData(SynchronizationObject replicationObject, Context context) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "GetUploadTablesData2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "DBVersion", "ReplicationID", "Slmid", "MaxUV",
                "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
        // This call differs from callGetData only in its method name and in using
        // getUploadDbVersion for DBVersion.
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getUploadDbVersion(), replicationObject.getReplid(), replicationObject.getSlmid(),
                replicationObject.getMaxUv(), sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callGetBlobData(SynchronizationObject replicationObject, Context context) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "GetBlobData2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "DBVersion", "ReplicationID", "Slmid",
                "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
        // Blob downloads carry their own DB version and send no MaxUV.
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getBlobDbVersion(), replicationObject.getReplid(), replicationObject.getSlmid(),
                sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callEndReplication(SynchronizationObject replicationObject, Context context, SyncResult syncResult) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "EndReplication2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "ReplicationID", "ReplicationSuccessful", "FailureMessage",
                "DBVersion", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), replicationObject.getReplid(), !syncResult.getErrorOccured(), syncResult.getErrorMessage(),
                replicationObject.getDbVersion(), sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }


    /**
     * The method name is appended to the endpoint with no separator, so apiEndPointUrl must
     * already end where the name begins. No parameters are sent.
     */
    public static HttpResponseResult executeHttpGetRequest(String apiEndPointUrl, String apiMethodName) {
        String url = apiEndPointUrl + apiMethodName;
        RestClient client = new RestClient(url, mIsNew);
        HttpResponseResult result = new HttpResponseResult();
        try {
            result = client.Execute(RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
        }
        return result;
    }

    public static HttpResponseResult executeHttpRequest(boolean debug, String apiEndPointUrl, String apiMethodName, String[] reqParamNames, String[] reqParamValues) {
        HttpResponseResult result = new HttpResponseResult();
        // Same positional pairing as the Object[] overload, but values are passed to the client
        // without any null substitution.
        if (reqParamNames.length == reqParamValues.length) {
            RestClient client = new RestClient(apiEndPointUrl + apiMethodName, mIsNew);
            try {
                for (int i = 0; i < reqParamNames.length; i++) {
                    client.AddParam(reqParamNames[i], reqParamValues[i]);
                }
                // A failed call is not thrown; callers must check the error flag on the returned
                // result.
                result = client.Execute(RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(e.getMessage());
            }
        } else {
            result.setErrorOccured(true);
            result.setErrorMessage("NAME AND VALUE ARRAY SHOULD HAVE THE SAME LENGTH");
        }
        // This runs after the request, including when the lengths did not match, and writes only
        // the first parameter value.
        if (debug) {
            CommunicationWithWSReporter.writeToFile(reqParamValues[0]);
        }
        return result;
    }

    public static HttpResponseResult executeHttpRequest(boolean debug, String apiEndPointUrl, String apiMethodName, String[] reqParamNames, Object[] reqParamValues) {
        // The instance returned here is not kept.
        SharedPreferencesManager.getInstance();
        HttpResponseResult result = new HttpResponseResult();
        // Names and values are matched by position. A length mismatch is reported in the result
        // and no request is sent.
        if (reqParamNames.length == reqParamValues.length) {
            RestClient client = new RestClient(apiEndPointUrl + apiMethodName, mIsNew);
            try {
                // null values are sent as empty parameters
                for (int i = 0; i < reqParamNames.length; i++) {
                    if (reqParamValues[i] != null)
                        client.AddParam(reqParamNames[i], reqParamValues[i].toString());
                    else
                        client.AddParam(reqParamNames[i], "");
                }
                // On success the client's own result replaces the placeholder. If Execute or
                // AddParam throws, the placeholder is returned with the error flag and message
                // set.
                result = client.Execute(RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(e.getMessage());
            }
        } else {
            result.setErrorOccured(true);
            result.setErrorMessage("NAME AND VALUE ARRAY SHOULD HAVE THE SAME LENGTH");
        }
        return result;
    }

    private static String getUrl() {
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        return sharedPrefManager.getURL();
    }

    private static String getSyncUsername() {
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        return sharedPrefManager.getSyncUsername();
    }

    private static String getSyncPassword() {
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        return sharedPrefManager.getSyncPassword();
    }

    private static String getSyncCompanyID() {
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        return Integer.toString(sharedPrefManager.getSyncCompanyID());
    }

    private static boolean getWriteCommunicationFileLog() {
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        return sharedPrefManager.getDebugFileEnabled();
    }

    public static String getDashboardColumnFromReports(Context context, int reportID, String[] columns, String reportType) {
        StringBuilder query = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            // A comma goes after every column but the last. For example {"A","B"} gives "A, B".
            // The array needs at least one entry for the SELECT to be valid.
            query.append(columns[i]).append(columns.length - 1 == i ? "" : ", ");
        }
        // ReportID is written inside quotes. For example, reportType "D" and id 5 give "WHERE
        // ReportType='D' AND ReportID='5'".
        query.append(" FROM tblReports WHERE ReportType='").append(reportType).append("' AND ReportID='").append(reportID).append("'");

        return query.toString();
    }

    public static String getDashboardFragmentListQuery(Context context, String query) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String[][] dashboardQueryParams = new String[1][2];

        Customer cus = (sessionParams.getCurrentCus());
        // With no current customer, $CUSID$ is replaced by an empty string, not left in the query.
        String cusID = cus == null ? "" : cus.getCusid();

        dashboardQueryParams[0][0] = "$CUSID$";
        dashboardQueryParams[0][1] = String.valueOf(cusID);

        query = SqlUtilities.replaceParameters(context, query, dashboardQueryParams);
        // Wrapping the query as a subquery gives every row an _id column taken from rowid, which
        // Android cursor adapters require.
        StringBuilder query2 = new StringBuilder("SELECT rowid as _id,* FROM ( ").append(query).append(")");
        return query2.toString();
    }

    public static JSONArray getLoadings(Context context, String slmid, Integer wrhid) {
        // HasAvailableStock holds a VehicleStockID, or NULL when no undeleted, not-unloaded stock
        // row has a positive remainder. For example LoadQty 10, SalesQty 7, FreshQty 0 leaves 3,
        // which counts as available.
        String query = "SELECT ExVanLoadID, (SELECT VehicleStockID FROM tblVehicleStock " +
                "WHERE IsUnloaded=0 AND (tblVehicleStock.IsDeleted=0 OR tblVehicleStock.IsDeleted IS NULL) " +
                "AND LoadQty-SalesQty+FreshQty>0 AND slmid=" + slmid + " AND wrhid=" + wrhid + ") AS HasAvailableStock " +
                "FROM tblExVanLoaded WHERE UnloadDate IS NULL AND slmid=" + slmid + " AND wrhid=" + wrhid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));
    }

    public static JSONArray getSdtDetails(Context context, int sdtid) {
        String query = "SELECT sdtupdqty, sdtupdvalue FROM SDT " +
                "WHERE SDTID = " + sdtid;

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));
    }

    /**
     * Returns -1 when the query fails, reports failure, or finds no vehicle for the salesman.
     * Otherwise returns the first row's wrhid.
     */
    public static int getWrhid(Context context, String slmid) {
        try {
            JSONArray data = unwrapResult(InteractingWithDatabaseManager.executeQueryOffline(
                    context,
                    "SELECT wrhid from Vehicles where slmid = " + slmid,
                    new CoreDatabaseProperties(context)
            ), context);

            return parseWrhid(data, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The first element wraps the query outcome. When success is false an exception is thrown;
     * when it is true, the rows are under "data".
     */
    private static JSONArray unwrapResult(JSONArray result, Context context) throws Exception {
        JSONObject jo = result.getJSONObject(0);
        if (!jo.getBoolean("success")) {
            throw new Exception("description");
        }
        JSONArray data = jo.getJSONArray("data");
        if (data == null) {
            throw new Exception(context.getString(R.string.ErrorRetrievingDataFromDatabase));
        }
        return data;
    }

    private static int parseWrhid(JSONArray data, Context context) throws Exception {
        // An empty row set is an error here, and getWrhid turns it into -1 like every other
        // failure.
        if (data.length() == 0) {
            throw new Exception(context.getString(R.string.NoWrhidFound));
        }
        return data.getJSONObject(0).getInt("wrhid");
    }

    public static JSONArray deleteSalesAsdraftDocuments(Context context)
    {
        String dbName = SharedPreferencesManager.getInstance().getDatabaseName();
        LocalDbManager dbManager = new LocalDbManager(context, dbName);
        dbManager.openDBWritable();
        DbResult tableExistsDb = dbManager.tableExists("tblInvMaster");
        // Returns null both when the existence check fails and when tblInvMaster is absent (count
        // other than 1). Otherwise returns the transaction result.
        if (tableExistsDb.getErrorOccured()) return null;
        int count = Integer.parseInt(tableExistsDb.getResult().toString());
        if (count == 1) {
            // The detail rows go first because their filter selects through tblInvMaster. Deleting
            // the masters first would leave those details unmatched, so they would never be
            // removed. Both deletes run in one transaction.
            DeleteCommand detailsCmd = new DeleteCommand("tblInvDetail", " tblinvdetail.InvMasterID in  (select invmasterid from tblInvMaster inner join sdt on tblinvmaster.sdtid=sdt.sdtid  where IfNULL(tblInvMaster.asdraft,0) = 1 and sdt.sdtupdqty = 0 and sdt.sdtupdvalue = 0 and tblInvMaster.replid is null) ");
            // Only drafts are removed (a NULL asdraft counts as 0) that were never replicated
            // (replid is null) and whose SDT changes neither quantity nor value.
            DeleteCommand masterCmd = new DeleteCommand("tblInvMaster", " IfNULL(tblInvMaster.asdraft,0) = 1  and tblInvMaster.replid is null  and tblInvMaster.sdtid in (select sdtid from SDT where sdt.sdtupdqty = 0 and sdt.sdtupdvalue = 0) ");
            CoreDatabaseProperties coreDBProperties = new CoreDatabaseProperties(MerchandiseApp.getAppContext());
            DatabaseTransaction databaseTransaction = new DatabaseTransaction(context, coreDBProperties);
            databaseTransaction.beginTransaction(coreDBProperties);
            databaseTransaction.addCommandForTransaction(detailsCmd);
            databaseTransaction.addCommandForTransaction(masterCmd);
            JSONArray deleteResult = databaseTransaction.executeTransactionOffline();
            return deleteResult;
        }
        return null;
    }

    public static JSONArray deleteMerchandiseAsdraftDocuments(Context context)
    {
        String dbName = SharedPreferencesManager.getInstance().getDatabaseName();
        LocalDbManager dbManager = new LocalDbManager(context, dbName);
        dbManager.openDBWritable();
        DbResult tableExistsDb = dbManager.tableExists("tblMerchDataHeader");
        // Same null rules as the sales variant, keyed on tblMerchDataHeader.
        if (tableExistsDb.getErrorOccured()) return null;
        int count = Integer.parseInt(tableExistsDb.getResult().toString());
        if (count == 1) {
            String deleteQuery1 =
                    " tblMerchData.MerchDataHeaderID IN (" +
                            "     SELECT MerchDataHeaderID" +
                            "       FROM tblMerchDataHeader" +
                            "      WHERE ifnull(AsDraft, 0) = 1 " +
                            ") ";

            // As with the sales drafts, the details are deleted before their headers because the
            // filter reads tblMerchDataHeader. Unlike the sales case there is no replid check, so
            // every draft header goes.
            DeleteCommand detailsCmd = new DeleteCommand("tblMerchData", deleteQuery1);
            String deleteQuery2 = " ifnull(AsDraft, 0) = 1 ";
            DeleteCommand masterCmd = new DeleteCommand("tblMerchDataHeader", deleteQuery2);
            CoreDatabaseProperties coreDBProperties = new CoreDatabaseProperties(MerchandiseApp.getAppContext());
            DatabaseTransaction databaseTransaction = new DatabaseTransaction(context, coreDBProperties);
            databaseTransaction.beginTransaction(coreDBProperties);
            databaseTransaction.addCommandForTransaction(detailsCmd);
            databaseTransaction.addCommandForTransaction(masterCmd);
            JSONArray deleteResult = databaseTransaction.executeTransactionOffline();
            return deleteResult;
        }
        return null;
    }


    public static int getXVanAsDraftDocumentsCount(Context context, String visitid) {
        // Counting has a side effect. Printed drafts are turned into final documents first, so
        // they drop out of the count below.
        String query = "update tblInvMaster set asDraft = 0 where isprinted = 1 and asDraft = 1";
        InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));
        query =
                " select count(*) from tblInvMaster " +
                        " inner join sdt on tblinvmaster.sdtid=sdt.sdtid " +
                        " where IfNULL(tblInvMaster.asdraft,0) = 1  and tblInvMaster.visitid = " +
                        visitid + "  and not(sdt.sdtupdqty = 0 and sdt.sdtupdvalue = 0) ";

        JSONArray SalesAsDraftDocumentsCount = InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));
        try {
            // SQLite names an unaliased aggregate column by its expression text, so the key must
            // stay "count(*)". Any failure reading the result returns -1, so a real count of 0
            // stays distinct from an error.
            return SalesAsDraftDocumentsCount.getJSONObject(0).getJSONArray("data").getJSONObject(0).getInt("count(*)");
        } catch (Exception ex) {

        }
        return -1;
    }


    public static JSONArray getOpenSalesAsDraftDocument(Context context, String visitid) {
        String query = "" +
                "SELECT tblInvMaster.invmasterid, " +
                "       tblInvMaster.sdtid, " +
                "       tblInvMaster.slmtaskid, " +
                "       tblInvMaster.requestid " +
                "  FROM tblInvMaster " +
                "       INNER JOIN " +
                "       SDT ON SDT.sdtid = tblInvMaster.sdtid " +
                "       INNER JOIN " +
                "       tblVisits ON tblVisits.visitid = tblInvMaster.visitid " +
                " WHERE ASDraft = 1  AND " +
                " ((sdtupdqty <> 0 AND ifnull(tblInvMaster.isprinted , 0)= 0) " +
                "OR sdtupdqty = 0) " +
                " AND " +
                "       tblVisits.visitid = " + visitid + ";";


        JSONArray openSalsAsDraftDocumentResult = InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));

        return openSalsAsDraftDocumentResult;
    }

    public static JSONArray getOpenMerchandiseAsDraftDocument(Context context, String visitid) {
        String query = "" +
                "SELECT tblMerchDataHeader.MerchDataHeaderID, " +
                "       tblMerchDataHeader.taskid, " +
                "       tblMerchDataHeader.ScenarioID, " +
                "       tblMerchDataHeader.RequestID " +
                "  FROM tblMerchDataHeader " +
                " WHERE ASDraft = 1 AND " +
                "        tblMerchDataHeader.VisitID = " + visitid + ";";

        JSONArray openSalsAsDraftDocumentResult = InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));

        return openSalsAsDraftDocumentResult;
    }

    public static boolean tableExists(String tableName) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String slmID = sessionParams.getCurrentSlm().getSlmid();
        // The database opened is the one named after the current salesman's id, so a current
        // salesman must be set.
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), slmID);
        dbManager.openDBWritable();
        DbResult tableExistsDb = dbManager.tableExists(tableName);
        if (tableExistsDb.getErrorOccured()) return false;
        // The existence check yields a count, and only exactly 1 means the table is present.
        int count = Integer.parseInt(tableExistsDb.getResult().toString());
        return count == 1;
    }

    public static boolean tableExists(String tableName, String databaseName) {

        // Here the database is chosen by name and opened with the extra flag set to true.
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), databaseName, true);
        dbManager.openDBWritable();
        DbResult tableExistsDb = dbManager.tableExists(tableName);
        if (tableExistsDb.getErrorOccured()) return false;
        int count = Integer.parseInt(tableExistsDb.getResult().toString());
        return count == 1;
    }

    public static boolean columnExists(String tableName, String columnName) {
        return SqlUtilities.FieldExists(MerchandiseApp.getAppContext(), tableName, columnName, null, null, null, null);
    }


    public static int GetPendingVisitTaskListID(String SlmID, Activity context, String SlmTaskListID) {
        String query = "SELECT Count(visitid) as TodayPendingSimpleVisitCount  " +
                String.format("from tblVisits where slmtasklistid = %1s ", SlmTaskListID) +
                " and EndTime is null and strftime('%Y-%m-%d',tblVisits.StartTime) = Date()\n";

        JSONArray result = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(context, query);
        // -1 means the query returned nothing, reported failure, or gave no rows. A genuine count
        // of zero returns 0.
        if (result == null)
            return -1;

        try {
            JSONObject jobj = result.getJSONObject(0);
            if (!jobj.getBoolean("success"))
                return -1;
            JSONArray jarray = jobj.getJSONArray("data");
            if (jarray == null)
                return -1;
            if (jarray.length() == 0)
                return -1;
            return jarray.getJSONObject(0).getInt("TodayPendingSimpleVisitCount");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }



    /**
     * Returns the cusid of the first visit for this salesman that has no EndTime, or "" on a query
     * error or when there is none. The database opened is the one named by slmid. The cursor and
     * database are closed on every path.
     */
    public static String getCurrentVisitCustomerId(String slmid) {
        LocalDbManager pdbManager = new LocalDbManager(MerchandiseApp.getAppContext(), slmid);
        pdbManager.openDBWritable();
        DbResult<Cursor> getCustomerResult = pdbManager.executeQueryInLocalDB(
                "SELECT cusid FROM tblVisits WHERE EndTime IS NULL AND slmid=" +
                        slmid + " AND cusid IS NOT NULL;"
        );
        if (getCustomerResult.getErrorOccured()) {
            pdbManager.closeDB();
            return "";
        }
        Cursor result = getCustomerResult.getResult();
        if (result.getCount() == 0) {
            result.close();
            pdbManager.closeDB();
            return "";
        }
        result.moveToFirst();
        String cusId = result.getString(0);
        result.close();
        pdbManager.closeDB();
        return cusId;
    }
}
