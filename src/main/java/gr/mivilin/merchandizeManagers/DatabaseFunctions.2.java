package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeClasses.SQLConversionsMethods;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Short, general and frequently used Database Queries. In this class every query related to a short
 * function are located. These functions are easy readable and give the opportunity to not repeat
 * queries.
 */
public class DatabaseFunctions {

/**
 * Create SQL query command to select the customers based on the XML filter and the Online/Offline
 *
 * @param parsing      the list XML settings
 * @param filterByDate if it is true then the route sql is used for the given date
 * @param nearBy       if it is true then only the customers near the given position are selected
 * @param latitude     the latitude of the position
 * @param longitude    the longitude of the position
 * @param routeDate    the date of the route
 * @param nameSearch   only customers that match the name search
 * @param context      the application Context, from any activity we can access it
 * @return The correct sql query depending on the Offline/Online and the XML settings
 */
public static String getCustomersQuery(ListViewXMLParsing parsing, boolean filterByDate, boolean nearBy, double latitude,
        double longitude, Date routeDate, String nameSearch, Context context) {
    Configuration config = Configuration.newInstance();
    StringBuilder sqlStr = new StringBuilder();
    String[][] replace;

    if (filterByDate && routeDate != null) {
        replace = new String[5][2];
    } else {
        replace = new String[4][2];
    }

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 2) {
        if (filterByDate && routeDate != null) {
            DateFormatter df = new DateFormatter();
            sqlStr.append(parsing.getOfflineRoute());
            replace[4][0] = "$DATE$";
            replace[4][1] = "'" + df.formatDateTimeToDefaultTimeZone(routeDate) + "'";
        } else {
            sqlStr.append(parsing.getOfflineSql());
        }
        if (nearBy) {
            replace[0][0] = "$NEAR$";
            replace[0][1] = parsing.getOfflineNear();
            replace[1][0] = "$LONG$";
            replace[1][1] = String.valueOf(longitude);
            replace[2][0] = "$LAT$";
            replace[2][1] = String.valueOf(latitude);
        } else {
            replace[0][0] = "$NEAR$";
            replace[0][1] = "(1=1)";
            replace[1][0] = "$LONG$";
            replace[1][1] = String.valueOf(0.0);
            replace[2][0] = "$LAT$";
            replace[2][1] = String.valueOf(0.0);
        }
    } else {
        if (filterByDate && routeDate != null) {
            DateFormatter df = new DateFormatter();
            sqlStr.append(parsing.getOnlineRoute());
            replace[4][0] = "$DATE$";
            replace[4][1] = "'" + df.formatDateTimeToDefaultTimeZone(routeDate) + "'";
        } else {
            sqlStr.append(parsing.getOnlineSql());
        }
        if (nearBy) {
            replace[0][0] = "$NEAR$";
            replace[0][1] = parsing.getOfflineNear();
            replace[1][0] = "$LONG$";
            replace[1][1] = String.valueOf(longitude);
            replace[2][0] = "$LAT$";
            replace[2][1] = String.valueOf(latitude);
        } else {
            replace[0][0] = "$NEAR$";
            replace[0][1] = "(1=1)";
            replace[1][0] = "$LAT$";
            replace[1][1] = String.valueOf(0.0);
            replace[2][0] = "$LONG$";
            replace[2][1] = String.valueOf(0.0);
        }
    }
    replace[3][0] = "$CUSID$";
    replace[3][1] = "0";

    // find the placement for the SQlite / SQLServer where string
    int whereLength = sqlStr.toString().toUpperCase().indexOf("DISTINCT") + 8;
    if (whereLength < 8) {
        whereLength = sqlStr.toString().toUpperCase().indexOf("SELECT") + 6;
    }
    sqlStr.insert(whereLength + 1, " cus.rowid as _id,");

    String[] alphabetReplacements = config.getAlphabetReplacements();
    if (nameSearch != null) {
        // the search condition goes before the order by clause, if any
        int insertIndex = sqlStr.length();
        int orderByIndex = sqlStr.toString().toLowerCase().indexOf("order by");
        if (orderByIndex > 0) {
            insertIndex = orderByIndex;
        }

        StringBuilder searchClause = new StringBuilder();
        searchClause.append(" AND ");

        boolean useGlob = alphabetReplacements != null;
        String searchValue;
        if (useGlob) {
            searchValue = ListFilter.findAndReplaceValuesWithBuilder(alphabetReplacements, nameSearch).replace("'", "''");
        } else {
            searchValue = nameSearch.replace("'", "''");
        }

        if (parsing.getUseInSearchFields().size() == 0) {
            searchClause.append(useGlob ? "leename glob '*" : "leename LIKE '%");
            searchClause.append(searchValue);
            searchClause.append(useGlob ? "*' " : "%' ");
        } else {
            searchClause.append("(");
            for (int i = 0; i < parsing.getUseInSearchFields().size(); i++) {
                searchClause.append((String) parsing.getUseInSearchFields().get(i));
                searchClause.append(useGlob ? " glob '*" : " LIKE '%");
                searchClause.append(searchValue);
                searchClause.append(useGlob ? "*' OR " : "%' OR ");
            }
            // replace the trailing " OR " with the closing parenthesis
            searchClause.replace(searchClause.length() - 4, searchClause.length(), ") ");
        }
        sqlStr.insert(insertIndex, searchClause);
    }

    String sql = SqlUtilities.replaceParameters(context, sqlStr.toString(), replace);

    // are there easy filters ?
    if (parsing.getFilters() != null && parsing.getFilters().size() != 0) {
        ArrayList<ListFilter> filters = parsing.getFilters();
        int filtersCount = filters.size();
        String val1 = "";
        for (int i = 0; i < filtersCount; i++) {
            ListFilter filter = filters.get(i);

            String filterName = filter.getReplaceToken();

            if (filter.getIncludeFieldName()) {
                String fieldName = filter.getFieldName();
                String storeValue = filter.getStoreValue();

                if (storeValue == null || storeValue.trim().equalsIgnoreCase("")) {
                    val1 = "1=1";
                } else if (filter.getFieldType() == ListFilter.INT_FIELD_TYPE || filter.getFieldType() == ListFilter.FLOAT_FIELD_TYPE || filter.getFieldType() == ListFilter.SQL_FIELD_TYPE || filter.getFieldType() == ListFilter.BOOLEAN) {
                    val1 = fieldName + "=" + storeValue;
                } else if (filter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE || filter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {
                    val1 = fieldName + " IN (" + storeValue + ")";
                } else if (filter.getFieldType() == ListFilter.NVARCHAR_FIELD_TYPE) {
                    if (filter.getAlphabetReplace() == 1 && alphabetReplacements != null) {
                        val1 = fieldName + " glob '" + ListFilter.findAndReplaceValues(alphabetReplacements, storeValue).replace("'", "''") + "*'";
                    } else {
                        val1 = fieldName + " like '" + storeValue.replace("'", "''") + "%'";
                    }
                }
            } else {
                val1 = filter.getStoreValue();
                if (filter.getFieldType() == ListFilter.BOOLEAN) {
                    if (val1 == null) {
                        val1 = "(1=0)";
                    }
                } else if (filter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE || filter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
                    if (val1 == null || val1.trim().equalsIgnoreCase("")) {
                        val1 = "LIKE '%'";
                    } else {
                        List<String> search = Arrays.asList(val1.split(","));

                        StringBuilder valuesBuilder = new StringBuilder();
                        valuesBuilder.append(" IN (");
                        Iterator<String> iterator = search.iterator();

                        while (iterator.hasNext()) {
                            valuesBuilder.append("'" + iterator.next().replace("'", "''") + "'");
                            valuesBuilder.append(",");
                            valuesBuilder.trimToSize();
                        }

                        valuesBuilder.setLength(valuesBuilder.length() - 1);
                        val1 = valuesBuilder.append(")").toString();
                    }
                } else {
                    if (val1 == null || val1.trim().equalsIgnoreCase("")) {
                        val1 = "";
                    } else if ((filter.getAlphabetReplace() == 1) && (alphabetReplacements != null)) {
                        val1 = ListFilter.findAndReplaceValues(alphabetReplacements, val1).replace("'", "''");
                    }
                }
            }
            sql = sql.replace(filterName, val1);
        }
    }
    return sql;
}

/**
 * Select customer from the database by cusid and add additional sql from the XML file
 *
 * @param cusid    The Id of the customer
 * @param activity The activity that executes the query
 * @param dialog   The progress bar
 * @return The result of the query
 */
public static JSONArray getCustomersFromDatabaseByCusid(String cusid, Activity activity, ProgressDialog dialog) {
    ISessionParams sessionParams = SessionParamsProvider.provide();
    String sql;
    String[][] replace;

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(activity) == 2) {
        String sqlStr = "SELECT * FROM (" + sessionParams.getCustomerListXML().getListXmlParsing().getOfflineSql() + ") AS temp WHERE cusid=$CUSID$";
        replace = new String[2][2];
        replace[0][0] = "$CUSID$";
        replace[0][1] = String.valueOf(cusid);
        replace[1][0] = "$NEAR$";
        replace[1][1] = "1=1";
        sql = SqlUtilities.replaceParameters(activity, sqlStr, replace);
    } else {
        String sqlStr = sessionParams.getCustomerListXML().getListXmlParsing().getOnlineSql();
        replace = new String[3][2];
        replace[0][0] = "$NEAR$";
        replace[0][1] = "1=1";
        replace[1][0] = "$LAT$";
        replace[1][1] = "0";
        replace[2][0] = "$LONG$";
        replace[2][1] = "0";
        sql = SqlUtilities.replaceParameters(activity, sqlStr, replace);
    }

    // do we have easy filters ?
    ListViewXMLParsing listXmlParsing = sessionParams.getCustomerListXML().getListXmlParsing();
    if (listXmlParsing.getFilters() != null && listXmlParsing.getFilters().size() != 0) {
        ArrayList<ListFilter> filters = listXmlParsing.getFilters();
        int filtersCount = filters.size();
        for (int i = 0; i < filtersCount; i++) {
            ListFilter filter = filters.get(i);
            sql = sql.replace(filter.getReplaceToken(), filter.getIncludeFieldName() ? "1=1" : "");
        }
    }
    return InteractingWithDatabaseManager.executeQuery(activity, sql, dialog);
}

/**
 * Select customer from the database by cusid and add additional sql from the XML file
 *
 * @param cusid   The Id of the customer
 * @param context The application context
 * @return The sql query that selects the customer
 */
public static String getCustomersFromDatabaseByCusidSQL(String cusid, Context context) {
    String sql = "";
    Configuration config = Configuration.newInstance();
    ISessionParams sessionParams = SessionParamsProvider.provide();
    String[][] replace = null;
    StringBuilder sqlStr = new StringBuilder();

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 2) {
        sqlStr.append(sessionParams.getCustomerListXML().getListXmlParsing().getOfflineSql());

        // find the placement for the Sqlite / SQLServer where string
        int whereLength = sqlStr.toString().toUpperCase().indexOf("DISTINCT") + 8;
        if (whereLength < 8) {
            whereLength = sqlStr.toString().toUpperCase().indexOf("SELECT") + 6;
        }
        sqlStr.insert(whereLength + 1, " cus.rowid as _id,");

        int orderByIndex = sqlStr.toString().toUpperCase().indexOf("ORDER BY");

        String idString = " AND cus.cusid=$CUSID$ ";

        if (config.getFieldService() == 1) {
            idString = " AND tblServiceCalls.cusid=$CUSID$ ";
        }

        if (orderByIndex > -1) {
            sqlStr.insert(orderByIndex, idString);
        } else {
            sqlStr.append(idString);
        }

        replace = new String[2][2];
        replace[0][0] = "$CUSID$";
        replace[0][1] = String.valueOf(cusid);
        replace[1][0] = "$NEAR$";
        replace[1][1] = "1=1";
        sql = SqlUtilities.replaceParameters(context, sqlStr.toString(), replace);

    } else {
        sqlStr.append(sessionParams.getCustomerListXML().getListXmlParsing().getOnlineSql());
        replace = new String[3][2];
        replace[0][0] = "$NEAR$";
        replace[0][1] = "1=1";
        replace[1][0] = "$LAT$";
        replace[1][1] = "0";
        replace[2][0] = "$LONG$";
        replace[2][1] = "0";
        sql = SqlUtilities.replaceParameters(context, sqlStr.toString(), replace);
    }

    // do we have easy filters ?
    if (sessionParams.getCustomerListXML().getListXmlParsing().getFilters() != null && sessionParams.getCustomerListXML().getListXmlParsing().getFilters().size() != 0) {
        ArrayList<ListFilter> filters = sessionParams.getCustomerListXML().getListXmlParsing().getFilters();
        int filtersCount = filters.size();
        ListFilter filter = null;
        for (int i = 0; i < filtersCount; i++) {
            filter = filters.get(i);

            String filterName = filter.getReplaceToken();
            String val1;

            if (filter.getIncludeFieldName()) {
                val1 = "1=1";
            } else if (filter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE || filter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
                val1 = "LIKE '%'";
            } else {
                val1 = "";
            }
            sql = sql.replace(filterName, val1);
        }
    }
    return sql;
}

/**
 * Select a new customer based on his requestid and add to the result a rowId
 *
 * @param requestID The requestid
 * @param context   The application context
 * @return The sql query that selects the new customer
 */
public static String getNewCustomerFromDatabaseByRequestIdSQL(String requestID, Context context) {
    ISessionParams sessionParams = SessionParamsProvider.provide();
    String sql = "";
    String sqlStr = "";

    sqlStr = "SELECT * FROM (" + sessionParams.getCustomerListXML().getNewCustomerXmlParsing().getOfflineSql() + ") WHERE requestid=$REQUESTID$";

    DateFormatter df = new DateFormatter();
    String[][] replace = new String[2][2];

    replace[0][0] = "$TODAY$";
    replace[0][1] = "'" + df.formatCurrentDateToDefaultTimeZone() + "'";
    replace[1][0] = "$REQUESTID$";
    replace[1][1] = String.valueOf(requestID);

    sql = SqlUtilities.replaceParameters(context, sqlStr, replace);

    sql = "" + sql;

    sql = "SELECT rowid as _id,* FROM ( " + sql + ")";
    return sql;
}


/**
 * Select pending working days and visits.
 *
 * @param slmId   the slmid
 * @param context the application Context
 * @param dialog  the progress bar
 * @return 0:visitId 1:cusId 2:slmtasklistid 3:converted startTime 4:StartTime 5:Visittime
 */
public static JSONArray selectPendingWorkingDaysAndVisits(String slmId, Activity context, ProgressDialog dialog) {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT visitid, cusid, slmtasklistid, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 1) {
        sql.append(" CONVERT(nvarchar(30), StartTime, 103) AS StartTime1, StartTime ");
        sql.append(",visittime");
    } else {
        sql.append(SQLConversionsMethods.convertSQLStatement("StartTime", 0, context) + " AS StartTime1, StartTime ");
        sql.append(",visittime");
    }

    sql.append(" FROM tblVisits WHERE EndTime IS NULL AND slmid=").append(slmId);
    sql.append(" ORDER BY StartTime DESC, cusid");

    return InteractingWithDatabaseManager.executeQuery(context, sql.toString(), dialog);
}

/**
 * Select pending working days and visits.
 *
 * @param slmId   the slmId
 * @param context the application context
 * @return the sql statement to select pending working days and visits
 */
public static String getPendingWorkingDaysAndVisitsSQL(String slmId, Context context) {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT visitid, cusid, slmtasklistid, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 1) {
        sql.append(" CONVERT(nvarchar(30), StartTime, 103) AS StartTime1, StartTime ");
        sql.append(",visittime");
    } else {
        sql.append(SQLConversionsMethods.convertSQLStatement("StartTime", 0, context) + " AS StartTime1, StartTime ");
        sql.append(",visittime");
    }

    sql.append(" FROM tblVisits WHERE EndTime IS NULL AND slmid=").append(slmId);
    sql.append(" ORDER BY StartTime DESC, cusid");

    return sql.toString();
}

// ------------------- Field Service Functions -------------------------------


/**
 * Select pending working days and the field service visits.
 *
 * @param slmId   the slmid
 * @param context the application Context
 * @param dialog  the progress bar
 * @return the pending visits together with their service orders
 */
public static JSONArray selectPendingWorkingDaysAndVisitsForFieldService(String slmId, Activity context, ProgressDialog dialog) {
    final StringBuilder sql = new StringBuilder();

    sql.append("SELECT tblVisits.visitid, tblServiceOrders.SOID, tblVisits.cusid, tblVisits.slmtasklistid,tblVisits.relatedid,tblServiceOrders.SOFAModelID,tblServiceOrders.SOFACategoryID, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 1) {
        sql.append(" CONVERT(nvarchar(30), StartTime, 103) AS StartTime1, StartTime ");
    } else {
        sql.append(SQLConversionsMethods.convertSQLStatement("StartTime", 0, context) + " AS StartTime1, StartTime ");
    }

    sql.append("FROM tblVisits ");
    sql.append("LEFT OUTER JOIN tblServiceOrders on tblVisits.visitid = tblServiceOrders.visitid ");
    sql.append("WHERE EndTime IS NULL AND slmid=").append(slmId);
    sql.append(" ORDER BY StartTime DESC, tblVisits.cusid");

    return InteractingWithDatabaseManager.executeQuery(context, sql.toString(), dialog);
}

/**
 * @param slmId   The slmId
 * @param context the application context
 * @return select the sql command to select the pending working days and the field service visits
 */
public static String getPendingWorkingDaysAndVisitsForFieldServiceSQl(String slmId, Context context) {
    final StringBuilder sql = new StringBuilder();

    sql.append("SELECT tblVisits.visitid, tblServiceOrders.SOID, tblVisits.cusid, tblVisits.slmtasklistid,tblVisits.relatedid,tblServiceOrders.SOFAModelID,tblServiceOrders.SOFACategoryID, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == 1) {
        sql.append(" CONVERT(nvarchar(30), StartTime, 103) AS StartTime1, StartTime ");
    } else {
        sql.append(SQLConversionsMethods.convertSQLStatement("StartTime", 0, context) + " AS StartTime1, StartTime ");
    }
    sql.append("FROM tblVisits ");
    sql.append("LEFT OUTER JOIN tblServiceOrders on tblVisits.visitid = tblServiceOrders.visitid ");
    sql.append("WHERE EndTime IS NULL AND slmid=").append(slmId);
    sql.append(" ORDER BY StartTime DESC, tblVisits.cusid");
    return sql.toString();
}


/**
 * Close pending visit on Online enviromental through a web service command.
 * <p>
 * If the Vector<String> contains selected items then the update statement will update only
 * these items, otherwise it will update all pending items for this slmId.
 *
 * @param slmId   The slmId
 * @param visitId This list contains the visitsId that we want to update.
 * @param context The application Context
 * @param dialog  The progress bar
 * @return The result of the web service command
 */
public static JSONArray ClosePendingVisitOnline(String slmId, Vector<String> visitId, Activity context, ProgressDialog dialog) {
    StringBuilder values = new StringBuilder();

    for (int i = 0; i < visitId.size(); i++) {
        values.append(visitId.get(i) + ",");
    }
    String valuesString = "";

    if (values.length() > 0) {
        valuesString = values.substring(0, values.length() - 1);
    }

    StringBuilder sqlStatement = new StringBuilder();

    if (!visitId.isEmpty()) {
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime WHERE visitid IN (" + valuesString + ") ");
    } else {
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime WHERE ");
        sqlStatement.append("EndTime IS NULL AND cusid IS NOT NULL ");
    }
    sqlStatement.append(" AND slmid=" + slmId);
    return InteractingWithDatabaseManager.executeWebServiceCommand(context, sqlStatement.toString(), 101, dialog);

}

/**
 * Close pending visit offiline on local database. This method gets the connection from
 * the LocalDbManager class.
 *
 * @param slmId   The slmId that the visit is belong. Also with this parameter we get the
 *                correct connection to the local database.
 * @param visitId A list that contains all the visits that need to be updated.
 * @param context The application Context
 * @param dialog  The progress bar
 * @return A DbResult<String> object that contain the error status and error message
 */
public static DbResult ClosePendingVisitOffline(String slmId, Vector<String> visitId, Activity context, ProgressDialog dialog) {
    StringBuilder values = new StringBuilder();

    for (int i = 0; i < visitId.size(); i++) {
        values.append(visitId.get(i) + ",");
    }
    String valuesString = "";

    if (values.length() > 0) {
        valuesString = values.substring(0, values.length() - 1);
    }

    StringBuilder sqlStatement = new StringBuilder();

    if (!visitId.isEmpty()) {
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime, ReplID=NULL WHERE visitid IN (" + valuesString + ") ");
    } else {
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime, ReplID=NULL WHERE ");
        sqlStatement.append("EndTime IS NULL AND cusid IS NOT NULL ");
    }
    sqlStatement.append(" AND slmid=" + slmId);

    LocalDbManager ldm = new LocalDbManager(context, slmId);
    ldm.openDBWritable();
    DbResult result = ldm.executeCommand(sqlStatement.toString(), 0);
    ldm.closeDB();
    return result;
}

/**
 * Close pending visit offiline on local database. This method gets the connection from
 * the LocalDbManager class.
 *
 * @param slmId   The slmId that the visit is belong. Also with this parameter we get the
 *                correct connection to the local database.
 * @param visitId A list that contains all the visits that need to be updated.
 * @param context The application Context
 * @return A DbResult<String> object that contain the error status and error message
 */
public static DbResult ClosePendingVisitOfflineWithStatement(Context context, String slmId, ArrayList<String> visitId) {
    // keep the values
    StringBuilder values = new StringBuilder();
    for (int i = 0; i < visitId.size(); i++) {
        values.append(visitId.get(i) + ",");
    }

    String valuesString = "";
    if (values.length() > 0) {
        valuesString = values.substring(0, values.length() - 1);
    }

    StringBuilder sqlStatement = new StringBuilder();

    if (!visitId.isEmpty()) {
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime, ReplID=NULL WHERE visitid IN (" + valuesString + ") ");
    } else {
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime, ReplID=NULL WHERE ");
        sqlStatement.append("EndTime IS NULL AND cusid IS NOT NULL ");
    }
    sqlStatement.append(" AND slmid=" + slmId);

    LocalDbManager ldm = new LocalDbManager(context, slmId);
    ldm.openDBWritable();
    ldm.beginTransaction();

    SQLiteStatement sqliteStatement = null;

    // the result
    DbResult result = new DbResult();
    try {
        sqliteStatement = ldm.compileStatement(sqlStatement.toString());
        sqliteStatement.execute();
        sqliteStatement.clearBindings();

        ldm.getSQLiteDatabase().setTransactionSuccessful();
    } catch (SQLiteException e) {
        e.printStackTrace();
        result.setErrorOccured(true);
        result.setErrorMessage(e.getMessage());
    } finally {
        ldm.getSQLiteDatabase().endTransaction();
    }
    return result;
}

/**
 * @param slmId   The slmId
 * @param vector  A Vector that contains the SOID of the service orders to close.
 * @param context The application context
 * @param dialog  The progress bar
 * @return The result of the web service command
 */
public static JSONArray ClosePendingFieldServiceVisitOnline(String slmId, Vector<String> vector, Activity context, ProgressDialog dialog) {
    final StringBuilder values = new StringBuilder();

    for (int i = 0; i < vector.size(); i++) {
        values.append(vector.get(i) + ",");
    }
    String valuesString = "";

    if (values.length() > 0) {
        valuesString = values.substring(0, values.length() - 1);
    }

    final StringBuilder sqlStatement = new StringBuilder();

    sqlStatement.append("UPDATE tblServiceOrders SET SOActualEnd=SOActualStart WHERE SOID IN (" + valuesString + ")");
    return InteractingWithDatabaseManager.executeWebServiceCommand(context, sqlStatement.toString(), 101, dialog);

}

/**
 * @param slmId   The slmId
 * @param vector  A Vector that contains the SOID of the service orders to close.
 * @param context The application context
 * @param dialog  The progress bar
 * @return A DbResult that contains the error status and error message
 */
public static DbResult ClosePendingFieldServiceVisitOffline(String slmId, Vector<String> vector, Activity context, ProgressDialog dialog) {
    final StringBuilder sqlStatement = new StringBuilder();
    final StringBuilder results = new StringBuilder();

    for (int i = 0; i < vector.size(); i++) {
        results.append("'" + vector.get(i) + "',");
    }
    String valuesString = "";

    if (results.length() > 0) {
        valuesString = results.substring(0, results.length() - 1);
    }

    sqlStatement.append("UPDATE tblServiceOrders SET SOActualEnd=SOActualStart WHERE SOID IN (" + valuesString + ")");

    LocalDbManager ldm = new LocalDbManager(context, slmId);
    ldm.openDBWritable();
    DbResult errorResult = ldm.executeCommand(sqlStatement.toString(), 0);
    ldm.closeDB();

    return errorResult;
}
}
