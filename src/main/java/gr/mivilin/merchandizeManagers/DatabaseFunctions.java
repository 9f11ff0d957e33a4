/*
 * Builds SQL text and web-service calls for customers, visits, working days, service orders, fixed
 * assets, ledger balances, surveys, merchandising, reports, draft documents and local ID ranges.
 * Most methods either return query text or hand it to InteractingWithDatabaseManager, which runs
 * it on the local SQLite database or through the web service according to the offline/online mode
 * kept in the shared preferences. Customer-list queries start from the offline or online SQL of
 * the list XML: $-tokens are filled by SqlUtilities.replaceParameters, and then each list filter's
 * token is replaced by a condition built from its stored value. Writes that must stay together use
 * a LocalDbManager transaction or a DatabaseTransaction. Every web-service request goes through
 * executeHttpRequest, which posts name/value pairs to the preference URL plus a method name, using
 * a RestClient that receives the static mIsNew flag.
 */
package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.net.Uri;
import android.util.Base64;
import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.CommunicationWithWSReporter;
import gr.mivilin.databasecommunication.DBFieldsLRUCache;
import gr.mivilin.databasecommunication.DatabaseTransaction;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbHelper;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.databasecommunication.RequestMethod;
import gr.mivilin.databasecommunication.RestClient;
import gr.mivilin.databasecommunication.UpdateCommand;
import gr.mivilin.extras.ImageUtils;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.ConnectionTypes;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.MerchandizingProductColumns;
import gr.mivilin.merchandizeClasses.SQLConversionsMethods;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.supConnectors.SupDBConnector;
import gr.mivilin.temp.login.LoginCallFactory;
import gr.mivilin.temp.replication.startreplication.StartReplicationFactory;
import gr.mivilin.temp.webservice.version.WebServiceVersion;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * This class contains all database functions.<br>
 * It uses a SINGLETON, so always obtain an instance through newInstance
 * 
 */
public class DatabaseFunctions{
    /**
     * The single shared instance. newInstance creates it on first use and destroyDatabaseFunctions
     * drops it. Only the call that creates it decides mIsNew, because later newInstance calls
     * return the stored object without looking at their argument.
     */
    private static DatabaseFunctions sDatabaseFunctions;
    /**
     * Static even though the constructor sets it. Every constructor call, including a direct new
     * DatabaseFunctions(...), overwrites it, and each RestClient built by the static HTTP helpers
     * reads it. Dropping the singleton leaves the flag unchanged.
     */
    private static boolean mIsNew;

    //singleton instance, created with the given flag on first call
    public static DatabaseFunctions newInstance(boolean isNew) {
        if(sDatabaseFunctions== null) {
            sDatabaseFunctions = new DatabaseFunctions(isNew);
        }
        return sDatabaseFunctions;
    }
    //singleton instance, created with true on first call
    public static DatabaseFunctions newInstance() {
        if(sDatabaseFunctions== null) {
            sDatabaseFunctions = new DatabaseFunctions(true);
        }
        return sDatabaseFunctions;
    }
    //constructor with boolean argument
    public DatabaseFunctions(boolean isNew) {
        mIsNew = isNew;
    }

    /**
     * Only the reference is cleared. The next newInstance call builds a fresh object and sets
     * mIsNew again from its own argument.
     */
    public static void destroyDatabaseFunctions() {
        if (sDatabaseFunctions !=null) {
            sDatabaseFunctions = null;
        }
    }

    /**
     * Web-service method names. executeHttpRequest appends a name to the base URL with no
     * separator, so the stored URL must end exactly where the name begins.
     */
    private static final String COMMAND = "ExecuteQuery2";
    private static final String QUERY = "GetDataTable2";
    private static final String GETEXTENSIVEDATA = "GetExtensiveDataTable2";
    private static final String BINARY = "SendBinary2";
    private static final String GETWEBSERVICEVERSION = "GetWebServiceVersion2";

    /**
     * Names of the form fields that go with every SQL call: the statement, the sync company, the
     * user, the password and the application version.
     */
    private static final String USERNAME_PARAM = "UserName";
    private static final String PASSWORD_PARAM = "Password";
    private static final String COMPANYID_PARAM = "CompanyID";
    private static final String SQL_PARAM = "SqlString";
    private static final String APPLICATION_VERSION = "ApplicationVersion";

    /**
     * Placeholder tokens that SqlUtilities.replaceParameters swaps for values. Each one is passed
     * as a {token, value} row of a String[n][2] matrix.
     */
    private static final String NOW_PARAMETER = "$NOW$";
    private static final String DATE_PARAMETER = "$DATE$";
    private static final String SLMID_PARAMETER = "$SLMID$";
    private static final String LONGITUDE = "$LONG$";
    private static final String LATITUDE = "$LAT$";
    private static final String NEAR_PARAMETER = "$NEAR$";
    private static final String CUSID_PARAMETER = "$CUSID$";
    private static final String SCID_PARAMETER = "$SCID$";
    private static final String ADRIDDEST_PARAMETER = "$ADRIDDEST$";
    private static final String TODAY_PARAMETER = "$TODAY$";
    private static final String MERCHANDISE_COPIED_REPLID_PARAMETER = "$COPIED_REPLID$";
    private static final String SIMPLEVISITSLMTASKID_PARAMETER = "$SIMPLEVISITSLMTASKID$";

    /**
     * SQLite's implicit rowid, aliased to _id because Android cursor adapters require a column of
     * that name.
     */
    private static final String _ID_SQLITE_CURSOR_LOADER = "rowid AS _id";

    /**
     * Example: getTableId("cus") gives "cus.rowid AS _id", ready to use in a select list.
     */
    public static String getTableId(String tablename) {
        return tablename + "." + _ID_SQLITE_CURSOR_LOADER;
    }

    public static JSONArray getNearCustomersForMap(CustomerListActivityCachedObj customerListActivityCachedObj, String cusid, double Latitude, double Longitude,
        Activity activity, ProgressDialog progressDialog) {
        // Runs the customer list's near-me query for the map. The route SQL is used only when the
        // in-route box is checked and a date is chosen, and $CUSID$ is always filled with 0.
        Configuration configuration = Configuration.newInstance();
        String[][] parameters;
        // isInRouteChecked returns a Boolean that can be null. Null counts as unchecked, so the
        // four-row matrix is used and row 4, which carries $DATE$, is never touched.
        if (customerListActivityCachedObj.isInRouteChecked() == null || !customerListActivityCachedObj.isInRouteChecked() || customerListActivityCachedObj.getDateSelected() == null) {
            parameters = (String[][]) Array.newInstance(String.class, 4, 2);
        } else {
            parameters = (String[][]) Array.newInstance(String.class, 5, 2);
        }
        String sql = null;
        // The mode chooses between the offline and online SQL texts stored in the list XML. Both
        // branches fill the same tokens.
        int offlineOnlineCode = InteractingWithDatabaseManager.getOfflineOnlineCode(activity);
        if (offlineOnlineCode == SharedPreferencesManager.MODE_OFFLINE){
            sql = customerListActivityCachedObj.getListXmlParsing().getOfflineSql();
            // Here the near condition is always set. In getCustomersSQL it can become (1=1)
            // instead.
            parameters[0][0] = NEAR_PARAMETER;
            parameters[0][1] = customerListActivityCachedObj.getListXmlParsing().getOfflineNear();
            if (customerListActivityCachedObj.isInRouteChecked() != null && customerListActivityCachedObj.isInRouteChecked() && customerListActivityCachedObj.getDateSelected() != null){
                // Route mode swaps in the route SQL and puts quotes around the date itself, so
                // $DATE$ is replaced by '<formatted date time>' quotes included.
                sql = customerListActivityCachedObj.getListXmlParsing().getOfflineRoute();
                DateFormatter newDateFormatter = new DateFormatter();
                parameters[4][0] = DATE_PARAMETER;
                parameters[4][1] = "'" + newDateFormatter.formatDateTimeToDefaultTimeZone(customerListActivityCachedObj.getDateSelected()) + "'";
            }
        } else {
            sql = customerListActivityCachedObj.getListXmlParsing().getOnlineSql();
            parameters[0][0] = NEAR_PARAMETER;
            parameters[0][1] = customerListActivityCachedObj.getListXmlParsing().getOnlineNear();
            if (customerListActivityCachedObj.isInRouteChecked() != null && customerListActivityCachedObj.isInRouteChecked() && customerListActivityCachedObj.getDateSelected() != null){
                sql = customerListActivityCachedObj.getListXmlParsing().getOnlineRoute();
                DateFormatter newDateFormatter = new DateFormatter();
                parameters[4][0] = DATE_PARAMETER;
                parameters[4][1] = "'" + newDateFormatter.formatDateTimeToDefaultTimeZone(customerListActivityCachedObj.getDateSelected()) + "'";
            }
        }
        // The coordinates become plain decimal text through concatenation, e.g. 23.7 gives "23.7",
        // and are inserted without quotes.
        parameters[1][0] = LONGITUDE;
        parameters[1][1] = Longitude + "";
        parameters[2][0] = LATITUDE;
        parameters[2][1] = Latitude + "";
        parameters[3][0] = CUSID_PARAMETER;
        parameters[3][1] = "0";
        // The fixed tokens are replaced first. The filter tokens below are replaced afterwards
        // with plain String.replace on the result.
        sql = SqlUtilities.replaceParameters(activity, sql, parameters);
        ListViewXMLParsing listViewXMLParsing = customerListActivityCachedObj.getListXmlParsing();
        String[] alphabetReplacements = configuration.getAlphabetReplacements();

        // Filters run only when the list XML defines some. Each filter replaces its own token in
        // the SQL with a condition built from its stored value.
        if (!(listViewXMLParsing.getFilters() == null || listViewXMLParsing.getFilters().size() == 0)) {
            ArrayList<ListFilter> filters = listViewXMLParsing.getFilters();
            int len = filters.size();
            String sqlString = "";
            for (int i = 0; i < len; i++) {
                ListFilter listFilter = filters.get(i);
                // getReplaceToken is the literal text in the SQL that this filter's condition
                // replaces. Every occurrence is replaced.
                String asterisk = listFilter.getReplaceToken();
                // With the field name included, a complete comparison is built. Otherwise the
                // stored value is a fragment that joins text already in the SQL, such as a column
                // name written before the token.
                if (listFilter.getIncludeFieldName()) {
                    String fieldName = listFilter.getFieldName();
                    String storedValue = listFilter.getStoreValue();
                    // A null or blank value yields 1=1, which keeps any surrounding AND chain
                    // valid while filtering nothing.
                    if (storedValue != null && !storedValue.trim().equalsIgnoreCase("")) {
                        // Numeric, SQL and boolean types are compared unquoted. Example: field
                        // cus.typeid with value 5 gives cus.typeid=5. The value is inserted
                        // exactly as stored.
                        if (listFilter.getFieldType() == ListFilter.INT_FIELD_TYPE || listFilter.getFieldType() == ListFilter.FLOAT_FIELD_TYPE
                            || listFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE || listFilter.getFieldType() == ListFilter.BOOLEAN)
                            sqlString = fieldName + "=" + storedValue;
                        else if (listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE || listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {
                            // The stored value must already be a comma list in SQL form, e.g. 3,7
                            // gives field IN (3,7).
                            sqlString = fieldName + " IN (" + storedValue + ")";
                        }
                        else if (listFilter.getFieldType() == ListFilter.NVARCHAR_FIELD_TYPE) {
                            // With alphabet replacement and a configured table, the converted text
                            // is matched as a GLOB prefix (SQLite GLOB is case-sensitive and uses
                            // *). Otherwise a LIKE prefix is used. Quotes are doubled either way,
                            // so O'B gives like 'O''B%'.
                            if (listFilter.getAlphabetReplace() == 1) {
                                if (alphabetReplacements != null) {
                                    String value = ListFilter.findAndReplaceValues(alphabetReplacements, storedValue).replace("'", "''");
                                    sqlString = fieldName + " glob '" + value + "*'";
                                } else {
                                    sqlString = fieldName + " like '" + storedValue.replace("'", "''") + "%'";
                                }
                            } else {
                                sqlString = fieldName + " like '" + storedValue.replace("'", "''") + "%'";
                            }
                        }
                    } else {
                        sqlString = "1=1";
                    }
                } else {
                    // Fragment mode uses the raw stored value as the replacement, adjusted by
                    // field type below.
                    sqlString = listFilter.getStoreValue();

                    // A boolean filter with no value becomes (1=0), so it matches no rows at all.
                    if (listFilter.getFieldType() == ListFilter.BOOLEAN) {
                        if (sqlString == null) {
                            sqlString = "(1=0)";
                        }
                    } else if (listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE || listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
                        // The comma list is split and each item is quoted. Example: a,b becomes "
                        // IN ('a','b')". The SQL must place the column name just before the token.
                        if (sqlString != null && !sqlString.trim().equalsIgnoreCase("")) {
                            List<String> myList = Arrays.asList(sqlString.split(","));
                            StringBuilder sb = new StringBuilder();
                            sb.append(" IN (");
                            Iterator<String> iterator = myList.iterator();
                            while (iterator.hasNext()) {
                                sb.append("'" + iterator.next().replace("'", "''") + "'");
                                sb.append(",");
                                // trimToSize only shrinks the buffer's spare capacity. It does not
                                // change the text being built.
                                sb.trimToSize();
                            }
                            // Drops the comma the loop left after the last item. The value was
                            // non-blank, so at least one item and one comma exist.
                            sb.setLength(sb.length() - 1);
                            sqlString = sb.append(")").toString();
                        } else {
                            // An empty selection matches everything, which works because the token
                            // follows a column name, e.g. col LIKE '%'.
                            sqlString = "LIKE '%'";
                        }
                    }
                    else {
                        // A blank fragment removes the token entirely. A non-blank one is inserted
                        // unchanged.
                        if (sqlString == null || sqlString.trim().equalsIgnoreCase("")) sqlString = "";
                    }
                }
                // String.replace swaps every occurrence, so a token written twice in the SQL gets
                // the same condition twice.
                sql = sql.replace(asterisk, sqlString);
            }
        }
        return InteractingWithDatabaseManager.executeQuery(activity, sql, progressDialog);
    }


    public static String getCustomersSQL(ListViewXMLParsing listViewXMLParsing, boolean isInRouteChecked, boolean isNear, double Latitude, double Longitude, Date date,
        Context context) {
        // Builds the customer-list SQL without running it. isNear decides whether the distance
        // condition is kept, and route mode needs both the flag and a non-null date.
        Configuration configuration = Configuration.newInstance();
        String[][] parameters;
        // Row 4 exists only in route mode. Rows 0 to 3 are always filled below.
        if (isInRouteChecked == false || date == null) {
            parameters = (String[][]) Array.newInstance(String.class, 4, 2);
        } else {
            parameters = (String[][]) Array.newInstance(String.class, 5, 2);
        }
        String sql = null;
        int offlineOnlineCode = InteractingWithDatabaseManager.getOfflineOnlineCode(context);
        if (offlineOnlineCode == SharedPreferencesManager.MODE_OFFLINE) {
            DateFormatter newDateFormatter;
            if (isInRouteChecked && date != null) {
                newDateFormatter = new DateFormatter();
                sql = listViewXMLParsing.getOfflineRoute();
                parameters[4][0] = DATE_PARAMETER;
                parameters[4][1] = "'" + newDateFormatter.formatDateTimeToDefaultTimeZone(date) + "'";
            } else
                sql = listViewXMLParsing.getOfflineSql();
            if (isNear) {
                parameters[0][0] = NEAR_PARAMETER;
                parameters[0][1] = listViewXMLParsing.getOfflineNear();
                parameters[1][0] = LONGITUDE;
                parameters[1][1] = Longitude + "";
                parameters[2][0] = LATITUDE;
                parameters[2][1] = Latitude + "";
            } else {
                // (1=1) keeps any AND around $NEAR$ valid while turning off the distance
                // condition. The zero coordinates only fill the remaining tokens.
                parameters[0][0] = NEAR_PARAMETER;
                parameters[0][1] = "(1=1)";
                parameters[1][0] = LONGITUDE;
                parameters[1][1] = 0.0 + "";
                parameters[2][0] = LATITUDE;
                parameters[2][1] = 0.0 + "";
            }
        }
        else {
            DateFormatter newDateFormatter;
            if (isInRouteChecked && date != null) {
                newDateFormatter = new DateFormatter();
                sql = listViewXMLParsing.getOnlineRoute();
                parameters[4][0] = DATE_PARAMETER;
                parameters[4][1] = "'" + newDateFormatter.formatDateTimeToDefaultTimeZone(date) + "'";
            } else
                sql = listViewXMLParsing.getOnlineSql();

            if (isNear) {
                parameters[0][0] = NEAR_PARAMETER;
                parameters[0][1] = listViewXMLParsing.getOnlineNear();
                parameters[1][0] = LONGITUDE;
                parameters[1][1] = Longitude + "";
                parameters[2][0] = LATITUDE;
                parameters[2][1] = Latitude + "";
            } else {
                parameters[0][0] = NEAR_PARAMETER;
                parameters[0][1] = "(1=1)";
                // This branch lists $LAT$ before $LONG$. The order does not matter, because each
                // row pairs a token with its own value and both values are 0.0.
                parameters[1][0] = LATITUDE;
                parameters[1][1] = 0.0 + "";
                parameters[2][0] = LONGITUDE;
                parameters[2][1] = 0.0 + "";
            }
        }

        // List queries never target a single customer, so $CUSID$ is 0.
        parameters[3][0] = CUSID_PARAMETER;
        parameters[3][1] = "0";
        sql = SqlUtilities.replaceParameters(context, sql, parameters);
        String[] alphabetReplacements = configuration.getAlphabetReplacements();

        // Filter handling is the same as in getNearCustomersForMap, except that the last fragment
        // branch also applies alphabet replacement.
        if (!(listViewXMLParsing.getFilters() == null || listViewXMLParsing.getFilters().size() == 0)) {
            ArrayList<ListFilter> filters = listViewXMLParsing.getFilters();
            int len = filters.size();
            String sqlString = "";
            for (int i = 0; i < len; i++) {
                ListFilter listFilter = filters.get(i);
                String asterisk = listFilter.getReplaceToken();
                if (listFilter.getIncludeFieldName()) {
                    String fieldName = listFilter.getFieldName();
                    String storedValue = listFilter.getStoreValue();
                    if (storedValue != null && !storedValue.trim().equalsIgnoreCase("")) {
                        if (listFilter.getFieldType() == ListFilter.INT_FIELD_TYPE || listFilter.getFieldType() == ListFilter.FLOAT_FIELD_TYPE
                            || listFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE || listFilter.getFieldType() == ListFilter.BOOLEAN)
                            sqlString = fieldName + "=" + storedValue;
                        else if (listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE || listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {
                            sqlString = fieldName + " IN (" + storedValue + ")";
                        }
                        else if (listFilter.getFieldType() == ListFilter.NVARCHAR_FIELD_TYPE) {
                            if (listFilter.getAlphabetReplace() == 1) {
                                if (alphabetReplacements != null) {
                                    String value = ListFilter.findAndReplaceValues(alphabetReplacements, storedValue).replace("'", "''");
                                    sqlString = fieldName + " glob '" + value + "*'";
                                } else {
                                    sqlString = fieldName + " like '" + storedValue.replace("'", "''") + "%'";
                                }
                            } else {
                                sqlString = fieldName + " like '" + storedValue.replace("'", "''") + "%'";
                            }
                        }
                    } else {
                        sqlString = "1=1";
                    }
                } else {
                    sqlString = listFilter.getStoreValue();

                    if (listFilter.getFieldType() == ListFilter.BOOLEAN) {
                        if (sqlString == null) {
                            sqlString = "(1=0)";
                        }
                    } else if (listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE || listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
                        if (sqlString != null && !sqlString.trim().equalsIgnoreCase("")) {
                            List<String> myList = Arrays.asList(sqlString.split(","));
                            StringBuilder sb = new StringBuilder();
                            sb.append(" IN (");
                            Iterator<String> iterator = myList.iterator();
                            while (iterator.hasNext()) {
                                sb.append("'" + iterator.next().replace("'", "''") + "'");
                                sb.append(",");
                                sb.trimToSize();
                            }
                            sb.setLength(sb.length() - 1);
                            sqlString = sb.append(")").toString();
                        } else {
                            sqlString = "LIKE '%'";
                        }
                    }
                    else {
                        if (sqlString == null || sqlString.trim().equalsIgnoreCase("")) sqlString = "";
                        else if (listFilter.getAlphabetReplace() == 1 && alphabetReplacements != null) {
                            // Fragment values of other types get the alphabet conversion and quote
                            // doubling when the filter asks for it and a table is configured.
                            // Otherwise they are inserted unchanged.
                            sqlString = ListFilter.findAndReplaceValues(alphabetReplacements, sqlString).replace("'", "''");
                        }
                    }
                }
                sql = sql.replace(asterisk, sqlString);
            }
        }
        return sql;
    }

    public static String getCustomersSQLByCusID(ListViewXMLParsing listViewXMLParsing, boolean isNear, double Latitude, double Longitude, Context context, String cusid) {
        // Builds the list SQL for one customer by wrapping the whole list query. It always uses
        // the offline SQL whatever the mode, ignores route mode, and needs the list's result to
        // expose a cusid column.
        Configuration configuration = Configuration.newInstance();
        String sql = listViewXMLParsing.getOfflineSql();
        // Five rows are allocated but only rows 0 to 3 are filled below, so row 4 keeps null
        // entries.
        String[][] parameters = (String[][]) Array.newInstance(String.class, 5, 2);

        if (isNear) {
            parameters[0][0] = NEAR_PARAMETER;
            parameters[0][1] = listViewXMLParsing.getOfflineNear();
            parameters[1][0] = LONGITUDE;
            parameters[1][1] = Longitude + "";
            parameters[2][0] = LATITUDE;
            parameters[2][1] = Latitude + "";
        } else {
            parameters[0][0] = NEAR_PARAMETER;
            parameters[0][1] = "(1=1)";
            parameters[1][0] = LONGITUDE;
            parameters[1][1] = 0.0 + "";
            parameters[2][0] = LATITUDE;
            parameters[2][1] = 0.0 + "";
        }

        parameters[3][0] = CUSID_PARAMETER;
        parameters[3][1] = "0";

        sql = SqlUtilities.replaceParameters(context, sql, parameters);
        String[] alphabetReplacements = configuration.getAlphabetReplacements();

        if (!(listViewXMLParsing.getFilters() == null || listViewXMLParsing.getFilters().size() == 0)) {
            ArrayList<ListFilter> filters = listViewXMLParsing.getFilters();
            int len = filters.size();
            String sqlString = "";
            for (int i = 0; i < len; i++) {
                ListFilter listFilter = filters.get(i);
                String asterisk = listFilter.getReplaceToken();
                if (listFilter.getIncludeFieldName()) {
                    String fieldName = listFilter.getFieldName();
                    String storedValue = listFilter.getStoreValue();
                    if (storedValue != null && !storedValue.trim().equalsIgnoreCase("")) {
                        if (listFilter.getFieldType() == ListFilter.INT_FIELD_TYPE || listFilter.getFieldType() == ListFilter.FLOAT_FIELD_TYPE
                            || listFilter.getFieldType() == ListFilter.SQL_FIELD_TYPE || listFilter.getFieldType() == ListFilter.BOOLEAN)
                            sqlString = fieldName + "=" + storedValue;
                        else if (listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE || listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {
                            sqlString = fieldName + " IN (" + storedValue + ")";
                        }
                        else if (listFilter.getFieldType() == ListFilter.NVARCHAR_FIELD_TYPE) {
                            if (listFilter.getAlphabetReplace() == 1) {
                                if (alphabetReplacements != null) {
                                    String value = ListFilter.findAndReplaceValues(alphabetReplacements, storedValue).replace("'", "''");
                                    sqlString = fieldName + " glob '" + value + "*'";
                                } else {
                                    sqlString = fieldName + " like '" + storedValue.replace("'", "''") + "%'";
                                }
                            } else {
                                sqlString = fieldName + " like '" + storedValue.replace("'", "''") + "%'";
                            }
                        }
                    } else {
                        sqlString = "1=1";
                    }
                } else {
                    sqlString = listFilter.getStoreValue();

                    if (listFilter.getFieldType() == ListFilter.BOOLEAN) {
                        if (sqlString == null) {
                            sqlString = "(1=0)";
                        }
                    } else if (listFilter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE || listFilter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
                        if (sqlString != null && !sqlString.trim().equalsIgnoreCase("")) {
                            List<String> myList = Arrays.asList(sqlString.split(","));
                            StringBuilder sb = new StringBuilder();
                            sb.append(" IN (");
                            Iterator<String> iterator = myList.iterator();
                            while (iterator.hasNext()) {
                                sb.append("'" + iterator.next().replace("'", "''") + "'");
                                sb.append(",");
                                sb.trimToSize();
                            }
                            sb.setLength(sb.length() - 1);
                            sqlString = sb.append(")").toString();
                        } else {
                            sqlString = "LIKE '%'";
                        }
                    }
                    else {
                        if (sqlString == null || sqlString.trim().equalsIgnoreCase("")) sqlString = "";
                        else if (listFilter.getAlphabetReplace() == 1 && alphabetReplacements != null) {
                            sqlString = ListFilter.findAndReplaceValues(alphabetReplacements, sqlString).replace("'", "''");
                        }
                    }
                }
                sql = sql.replace(asterisk, sqlString);
            }
        }
        // Example: cusid 42 gives SELECT * FROM (...) AS temp WHERE cusid=42. The id is appended
        // unquoted.
        sql = "SELECT * FROM (" + sql + ") AS temp WHERE cusid="+cusid;
        return sql;
    }

/**
 * Short, general and frequently used Database Queries. In this class every query related to a short
 * function are located. These functions are easy readable and give the opportunity to not repeat
 * queries.
 */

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
    // Unlike the other builders, this one splices a rowid alias and an optional name search into
    // the SQL text before the tokens are replaced.
    Configuration config = Configuration.newInstance();
    StringBuilder sqlStr = new StringBuilder();
    String[][] replace;

    // Five rows only when route filtering applies, with $DATE$ in row 4. Otherwise four.
    if (filterByDate && routeDate != null) {
        replace = new String[5][2];
    } else {
        replace = new String[4][2];
    }

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_OFFLINE) {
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
            replace[0][1] = parsing.getOnlineNear();
            replace[1][0] = "$LONG$";
            replace[1][1] = String.valueOf(longitude);
            replace[2][0] = "$LAT$";
            replace[2][1] = String.valueOf(latitude);
        } else {
            replace[0][0] = "$NEAR$";
            replace[0][1] = "(1=1)";
            // The online non-near rows list $LAT$ first. Both values are 0.0, so the order has no
            // effect.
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
    // indexOf gives -1 when DISTINCT is absent, which makes whereLength 7 and switches to the
    // SELECT position. Example: "SELECT DISTINCT cus.cusid" gives 7+8=15 and the insert at 16,
    // right after the space. "SELECT cus.cusid" gives 6 and the insert at 7. The first occurrence
    // in the text is used, and exactly one space after the keyword is assumed.
    if (whereLength < 8) {
        whereLength = sqlStr.toString().toUpperCase().indexOf("SELECT") + 6;
    }
    // The leading space and trailing comma make the alias a new first column, as in "SELECT
    // DISTINCT  cus.rowid as _id,cus.cusid...". The list SQL must therefore alias its customer
    // table as cus.
    sqlStr.insert(whereLength + 1, " cus.rowid as _id,");

    String[] alphabetReplacements = config.getAlphabetReplacements();
    if (nameSearch != null) {
        // the search condition goes before the order by clause, if any
        int insertIndex = sqlStr.length();
        // The search is on lower-cased text, so ORDER BY in any letter case is found. A match at
        // index 0 is ignored, and with no match the clause goes at the very end. The clause starts
        // with AND, so the SQL must already have a WHERE.
        int orderByIndex = sqlStr.toString().toLowerCase().indexOf("order by");
        if (orderByIndex > 0) {
            insertIndex = orderByIndex;
        }

        StringBuilder searchClause = new StringBuilder();
        searchClause.append(" AND ");

        // A configured alphabet table switches to GLOB on the converted text. Otherwise LIKE is
        // used on the raw text. Single quotes are doubled in both cases.
        boolean useGlob = alphabetReplacements != null;
        String searchValue;
        if (useGlob) {
            searchValue = ListFilter.findAndReplaceValuesWithBuilder(alphabetReplacements, nameSearch).replace("'", "''");
        } else {
            searchValue = nameSearch.replace("'", "''");
        }

        // With no search fields configured, only leename is searched. Example: O'B with no table
        // gives " AND leename LIKE '%O''B%' ".
        if (parsing.getUseInSearchFields().size() == 0) {
            searchClause.append(useGlob ? "leename glob '*" : "leename LIKE '%");
            searchClause.append(searchValue);
            searchClause.append(useGlob ? "*' " : "%' ");
        } else {
            // Several fields are ORed inside parentheses: " AND (f1 LIKE '%x%' OR f2 LIKE '%x%')
            // ". The loop ends with "%' OR ", and its last four characters are then swapped for ")
            // ".
            searchClause.append("(");
            for (int i = 0; i < parsing.getUseInSearchFields().size(); i++) {
                searchClause.append(parsing.getUseInSearchFields().get(i));
                searchClause.append(useGlob ? " glob '*" : " LIKE '%");
                searchClause.append(searchValue);
                searchClause.append(useGlob ? "*' OR " : "%' OR ");
            }
            // replace the trailing " OR " with the closing parenthesis
            searchClause.replace(searchClause.length() - 4, searchClause.length(), ") ");
        }
        // insertIndex was measured after the rowid alias was added, so it points at the current
        // ORDER BY position in the text.
        sqlStr.insert(insertIndex, searchClause);
    }

    // The tokens are filled after both splices. The filter loop below works on this string.
    String sql = SqlUtilities.replaceParameters(context, sqlStr.toString(), replace);

    // are there easy filters ?
    if (parsing.getFilters() != null && parsing.getFilters().size() != 0) {
        // Same filter rules as getCustomersSQL, written as one flat if/else chain. A blank value
        // gives 1=1, and NVARCHAR uses GLOB only when both the filter flag and the table are set.
        ArrayList<ListFilter> filters = parsing.getFilters();
        int filtersCount = filters.size();
        String filterSql = "";
        for (int i = 0; i < filtersCount; i++) {
            ListFilter filter = filters.get(i);

            String filterName = filter.getReplaceToken();

            if (filter.getIncludeFieldName()) {
                String fieldName = filter.getFieldName();
                String storeValue = filter.getStoreValue();

                if (storeValue == null || storeValue.trim().equalsIgnoreCase("")) {
                    filterSql = "1=1";
                } else if (filter.getFieldType() == ListFilter.INT_FIELD_TYPE || filter.getFieldType() == ListFilter.FLOAT_FIELD_TYPE || filter.getFieldType() == ListFilter.SQL_FIELD_TYPE || filter.getFieldType() == ListFilter.BOOLEAN) {
                    filterSql = fieldName + "=" + storeValue;
                } else if (filter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE || filter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE) {
                    filterSql = fieldName + " IN (" + storeValue + ")";
                } else if (filter.getFieldType() == ListFilter.NVARCHAR_FIELD_TYPE) {
                    if (filter.getAlphabetReplace() == 1 && alphabetReplacements != null) {
                        filterSql = fieldName + " glob '" + ListFilter.findAndReplaceValues(alphabetReplacements, storeValue).replace("'", "''") + "*'";
                    } else {
                        filterSql = fieldName + " like '" + storeValue.replace("'", "''") + "%'";
                    }
                }
            } else {
                filterSql = filter.getStoreValue();
                if (filter.getFieldType() == ListFilter.BOOLEAN) {
                    if (filterSql == null) {
                        filterSql = "(1=0)";
                    }
                } else if (filter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE || filter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
                    if (filterSql == null || filterSql.trim().equalsIgnoreCase("")) {
                        filterSql = "LIKE '%'";
                    } else {
                        List<String> search = Arrays.asList(filterSql.split(","));

                        StringBuilder valuesBuilder = new StringBuilder();
                        valuesBuilder.append(" IN (");
                        Iterator<String> iterator = search.iterator();

                        while (iterator.hasNext()) {
                            valuesBuilder.append("'" + iterator.next().replace("'", "''") + "'");
                            valuesBuilder.append(",");
                            valuesBuilder.trimToSize();
                        }

                        valuesBuilder.setLength(valuesBuilder.length() - 1);
                        filterSql = valuesBuilder.append(")").toString();
                    }
                } else {
                    if (filterSql == null || filterSql.trim().equalsIgnoreCase("")) {
                        filterSql = "";
                    } else if ((filter.getAlphabetReplace() == 1) && (alphabetReplacements != null)) {
                        filterSql = ListFilter.findAndReplaceValues(alphabetReplacements, filterSql).replace("'", "''");
                    }
                }
            }
            sql = sql.replace(filterName, filterSql);
        }
    }
    return sql;
}

/**
 * The customers of the list XML, for the older customer list screen: its filters stand in the
 * parsing, so no name search is added.
 */
public static JSONArray getCustomers(ListViewXMLParsing parsing, boolean filterByDate, boolean nearBy, double latitude,
        double longitude, Date routeDate, Activity context, ProgressDialog dialog) {
    return InteractingWithDatabaseManager.executeQuery(context,
            getCustomersQuery(parsing, filterByDate, nearBy, latitude, longitude, routeDate, null, context), dialog);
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
    // The list XML is read from the session, so a customer list XML must already be loaded there.
    ISessionParams sessionParams = SessionParamsProvider.provide();
    String sql;
    String[][] replace;

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(activity) == SharedPreferencesManager.MODE_OFFLINE) {
        // Offline, the list SQL is wrapped and filtered by cusid with the distance condition off.
        // Example: cusid 42 gives ... AS temp WHERE cusid=42. No $LAT$ or $LONG$ values are
        // supplied in this branch.
        String sqlStr = "SELECT * FROM (" + sessionParams.getCustomerListXML().getListXmlParsing().getOfflineSql() + ") AS temp WHERE cusid=$CUSID$";
        replace = new String[2][2];
        replace[0][0] = "$CUSID$";
        replace[0][1] = String.valueOf(cusid);
        replace[1][0] = "$NEAR$";
        replace[1][1] = "1=1";
        sql = SqlUtilities.replaceParameters(activity, sqlStr, replace);
    } else {
        // Online, the list's online SQL runs with the distance condition off and zero coordinates.
        // No cusid condition is added in this branch.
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
            // Filter tokens are neutralised: full conditions become 1=1 and fragments are removed,
            // so the list screen's filter choices do not hide the customer.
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
    // Offline, this inserts the rowid alias and a cusid condition into the list SQL instead of
    // wrapping it, so the result can feed a cursor.
    String sql = "";
    Configuration config = Configuration.newInstance();
    ISessionParams sessionParams = SessionParamsProvider.provide();
    String[][] replace = null;
    StringBuilder sqlStr = new StringBuilder();

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_OFFLINE) {
        sqlStr.append(sessionParams.getCustomerListXML().getListXmlParsing().getOfflineSql());

        // find the placement for the Sqlite / SQLServer where string
        int whereLength = sqlStr.toString().toUpperCase().indexOf("DISTINCT") + 8;
        // Same DISTINCT-or-SELECT position rule as getCustomersQuery, with the alias inserted one
        // character after the keyword.
        if (whereLength < 8) {
            whereLength = sqlStr.toString().toUpperCase().indexOf("SELECT") + 6;
        }
        sqlStr.insert(whereLength + 1, " cus.rowid as _id,");

        // The search is on upper-cased text, and here a match at index 0 also counts.
        int orderByIndex = sqlStr.toString().toUpperCase().indexOf("ORDER BY");

        String idString = " AND cus.cusid=$CUSID$ ";

        // With field service on, the customer id is matched on tblServiceCalls instead of the cus
        // alias, so the list SQL must include that table.
        if (config.getFieldService() == 1) {
            idString = " AND tblServiceCalls.cusid=$CUSID$ ";
        }

        // Example: "... WHERE x=1 ORDER BY name" becomes "... WHERE x=1  AND cus.cusid=$CUSID$
        // ORDER BY name" before $CUSID$ is filled. The SQL must already contain a WHERE.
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
        // The online branch adds neither the alias nor a cusid condition. It only fills the
        // distance tokens.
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
            String filterSql;

            // Filter tokens are neutralised. Full conditions become 1=1, list fragments become
            // LIKE '%' so the column before them matches anything, and other fragments are
            // removed.
            if (filter.getIncludeFieldName()) {
                filterSql = "1=1";
            } else if (filter.getFieldType() == ListFilter.SEARCHABLE_LIST_TYPE || filter.getFieldType() == ListFilter.MULTI_SELECT_LIST_TYPE) {
                filterSql = "LIKE '%'";
            } else {
                filterSql = "";
            }
            sql = sql.replace(filterName, filterSql);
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

    // Wraps the new-customer XML's offline SQL and selects by request id. Example: requestID 5
    // gives ... WHERE requestid=5 once the token is replaced.
    sqlStr = "SELECT * FROM (" + sessionParams.getCustomerListXML().getNewCustomerXmlParsing().getOfflineSql() + ") WHERE requestid=$REQUESTID$";

    DateFormatter df = new DateFormatter();
    String[][] replace = new String[2][2];

    replace[0][0] = "$TODAY$";
    // $TODAY$ becomes the current date in the default time zone, surrounded by quotes.
    replace[0][1] = "'" + df.formatCurrentDateToDefaultTimeZone() + "'";
    replace[1][0] = "$REQUESTID$";
    replace[1][1] = String.valueOf(requestID);

    sql = SqlUtilities.replaceParameters(context, sqlStr, replace);

    sql = "" + sql;

    // A second wrap adds rowid as _id, the column cursor adapters expect.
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
    // Open rows (EndTime null) of the salesman, newest first. Rows with a null cusid are
    // working-day rows and the rest are customer visits, the same split the close methods below
    // use.
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT visitid, cusid, slmtasklistid, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_ONLINE) {
        // The online text uses SQL Server CONVERT with style 103, which formats as dd/mm/yyyy.
        // Offline the column comes from convertSQLStatement. Either way the result has StartTime1
        // next to the raw StartTime.
        sql.append(" CONVERT(nvarchar(30), StartTime, 103) AS StartTime1, StartTime ");
        sql.append(",visittime");
    } else {
        sql.append(SQLConversionsMethods.convertSQLStatement("StartTime", 0, context) + " AS StartTime1, StartTime ");
        sql.append(",visittime");
    }

    // slmId is appended unquoted, so it must be a numeric string.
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
    // Returns the same text that selectPendingWorkingDaysAndVisits runs, for callers that execute
    // it themselves, for example through a cursor.
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT visitid, cusid, slmtasklistid, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_ONLINE) {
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
    // Field-service version. The LEFT OUTER JOIN keeps visits with no service order, whose SOID
    // and model columns come back null, and a visit with several orders appears once per order.
    final StringBuilder sql = new StringBuilder();

    sql.append("SELECT tblVisits.visitid, tblServiceOrders.SOID, tblVisits.cusid, tblVisits.slmtasklistid,tblVisits.relatedid,tblServiceOrders.SOFAModelID,tblServiceOrders.SOFACategoryID, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_ONLINE) {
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
    // Returns the same text that selectPendingWorkingDaysAndVisitsForFieldService runs.
    final StringBuilder sql = new StringBuilder();

    sql.append("SELECT tblVisits.visitid, tblServiceOrders.SOID, tblVisits.cusid, tblVisits.slmtasklistid,tblVisits.relatedid,tblServiceOrders.SOFAModelID,tblServiceOrders.SOFACategoryID, ");

    if (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_ONLINE) {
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
    // Builds a comma list of ids, e.g. {10, 12} gives "10,12". An empty vector leaves it empty,
    // and the else branch below takes over.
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
        // Closing copies StartTime into EndTime, so the closed visit has zero duration.
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime WHERE visitid IN (" + valuesString + ") ");
    } else {
        // With no selection, every open customer visit of the salesman is closed. Working-day rows
        // (cusid null) are left alone.
        sqlStatement.append("UPDATE tblVisits SET EndTime=StartTime WHERE ");
        sqlStatement.append("EndTime IS NULL AND cusid IS NOT NULL ");
    }
    // Both branches end inside a WHERE, so this AND always attaches, e.g. "... WHERE visitid IN
    // (10,12)  AND slmid=7".
    sqlStatement.append(" AND slmid=" + slmId);
    // The code 101 is passed through to the web-service command helper as is.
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
    // Same statement as the online close plus ReplID=NULL, which puts the rows back among those
    // counted by getNonReplicatedVisitsSQL.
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

    // The local database is chosen by slmId and is opened and closed around this one command.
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
    // Same SQL as ClosePendingVisitOffline, but run as a compiled statement inside an explicit
    // transaction. The ids are still placed in the text, not bound.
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
    // beginTransaction is paired with endTransaction in finally. Only reaching
    // setTransactionSuccessful makes the update permanent, so an SQLiteException rolls it back.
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
        // Failures are reported in the returned DbResult and never thrown, so callers must check
        // getErrorOccured.
        result.setErrorOccured(true);
        result.setErrorMessage(e.getMessage());
    } finally {
        ldm.getSQLiteDatabase().endTransaction();
        ldm.closeDB();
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
    // SOIDs are joined unquoted, e.g. {A1, B2} gives "A1,B2". The offline variant quotes each one.
    final StringBuilder values = new StringBuilder();

    for (int i = 0; i < vector.size(); i++) {
        values.append(vector.get(i) + ",");
    }
    String valuesString = "";

    if (values.length() > 0) {
        valuesString = values.substring(0, values.length() - 1);
    }

    final StringBuilder sqlStatement = new StringBuilder();

    // Closing a service order copies its actual start into its actual end.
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
        // Each SOID is quoted, e.g. {A1, B2} gives 'A1','B2', so SOIDs are compared as text.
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

/*
 * Collection of Functions that read and write data, either in the local
 * database or through the web service installed on the server.
 * 
 * */

	private static String escapeLiteral(String value) {
		// Doubles single quotes for use inside '...', e.g. O'B becomes O''B. Null stays null,
		// which string concatenation then writes as the word null.
		return value == null ? null : value.replace("'", "''");
	}

	public static DbResult ClosePendingFieldServiceVisitWithStatement(Context context, String slmid, ArrayList<String> visitsToClose){
		String SOsStrTmp = "";
		for(int i=0; i<visitsToClose.size(); i++) {
			// One ? per SOID, so the values need no escaping. Example: three SOIDs give IN
			// (?,?,?), bound at indexes 1 to 3.
			SOsStrTmp += "?,";
		}

		String CmdStr = "UPDATE tblServiceOrders " +
				"SET SOActualEnd=SOActualStart " +
				"WHERE SOID IN (" + (SOsStrTmp.length() > 0 ? SOsStrTmp.substring(0, SOsStrTmp.length() - 1) : "") + ")";


		LocalDbManager oLocalDbManager = new LocalDbManager(context, slmid);

		oLocalDbManager.openDBWritable();
		// Success is marked only after execute. endTransaction in finally then commits, or rolls
		// back when an exception came first.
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
		// Closes the chosen working-day rows (cusid null). EndTime becomes the latest EndTime of
		// the salesman's customer visits that ended on the day the working day started, or
		// StartTime when none did. On the server, FLOOR(CAST(datetime AS FLOAT)) gives the
		// whole-day number. Example: day started 08:00 and visits ended 11:30 and 16:45 that day,
		// so EndTime is 16:45.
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
		// SQLite version that compares strftime('%Y-%m-%d') dates. Inside MAX a still-open visit
		// counts as the day's StartTime, and only visits whose visittime falls on that day take
		// part. IFNULL falls back to StartTime when nothing matches. Example: one visit ended
		// 12:00 and one is open, giving MAX(12:00, 08:00) = 12:00.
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
			// The ? marks appear in text order: slmid in the subquery, then one per visit, then
			// slmid in the outer WHERE. Example: two visits bind slmid, v1, v2, slmid at positions
			// 1 to 4.
			closePendingDayStatement.bindString(bindIndex++, slmid);
			for (int i = 0; i < visitsToClose.size(); i++) {
				closePendingDayStatement.bindString(bindIndex++, visitsToClose.get(i));
			}
			closePendingDayStatement.bindString(bindIndex, slmid);
			// executeUpdateDelete runs the UPDATE. The statement is closed before the transaction
			// is marked successful, and errors land in the catch below.
			closePendingDayStatement.executeUpdateDelete();
			closePendingDayStatement.clearBindings();
			closePendingDayStatement.close();
			oLocalDbManager.getSQLiteDatabase().setTransactionSuccessful();


		} catch (SQLiteException e) {
			e.printStackTrace();
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
		} finally {
			oLocalDbManager.getSQLiteDatabase().endTransaction();
			oLocalDbManager.closeDB();
		}


		return result;

	}

	/**
	 * Fills $CUSID$ and $ADRIDDEST$ in a query supplied by the caller and always runs it on the
	 * local database.
	 */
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

	/**
	 * Also fills $SCID$, and runs through executeQueryWithoutProgressDialog instead of the
	 * offline-only executor.
	 */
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

	/**
	 * tcID is appended unquoted as the SLMTaskListID.
	 */
	public static String getSimpleVisitSQL(String tcID)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select ListName");
		sql.append(" from tblSLMTaskLists");
		sql.append(" where tblSLMTaskLists.SLMTaskListID = ");
		sql.append(tcID);

		return sql.toString();
	}

	/**
	 * The name of the simple-visit task list (ListName), for the older customer details screen.
	 */
	public static JSONArray getSimpleVisit(String tcID, Activity context, ProgressDialog dialog) {
		return InteractingWithDatabaseManager.executeQuery(context, getSimpleVisitSQL(tcID), dialog);
	}

	public static String getBarcodeScanningType(String SCID)
	{
		StringBuilder sql = new StringBuilder();

		// ifnull supplies defaults when the call has no setting: scanning type 0,
		// AllowOtherFixedAsset 1, CheckOneBarcode 1. The LEFT OUTER JOIN still returns the call
		// when it has no fixed asset, with null barcode and tag.
		sql.append("select ifnull(BarcodeScanningType,0) as BarcodeScanningType, ifnull(AllowOtherFixedAsset,1) as AllowOtherFixedAsset,ifnull(CheckOneBarcode,1) as CheckOneBarcode, tblFixedAssets.FABarcode,tblFixedAssets.AssetTag,tblServiceCalls.FAID ");
		sql.append(" from tblServiceCalls");
		sql.append(" left outer join tblFixedAssets on tblServiceCalls.FAID=tblFixedAssets.FAID");
		// SCID goes in quoted, after escapeLiteral doubles any single quotes in it.
		sql.append(" where SCid='" + escapeLiteral(SCID) + "'");

		return sql.toString();
	}

	/**
	 * The barcode scanning settings of the service call, for the older customer details screen.
	 */
	public static JSONArray getBarcodeScanningType(String SCID, Activity context, ProgressDialog dialog) {
		return InteractingWithDatabaseManager.executeQuery(context, getBarcodeScanningType(SCID), dialog);
	}

	/**
	 * The customer's fixed assets, with the id compared as quoted, escaped text.
	 */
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
		// The service call is the current customer's related id from the session. The INNER JOIN
		// returns no row when the call has no fixed asset.
		sql.append(" where tblServiceCalls.SCid='" + escapeLiteral(SessionParamsProvider.provide().getCurrentCus().getRelatedID()) + "'");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString() , dialog);
	}

	public static JSONArray getLEEID(Activity activity, ProgressDialog dilog){

		StringBuilder sql = new StringBuilder();

		sql.append("select leeid");
		sql.append(" from tblServiceCalls");
		sql.append(" inner join CUS on tblServiceCalls.cusid=CUS.cusid");
		// Same service-call lookup as getSelectedFACategory, here joined to CUS to read the
		// customer's leeid.
		sql.append(" where tblServiceCalls.SCid='" + escapeLiteral(SessionParamsProvider.provide().getCurrentCus().getRelatedID()) + "'");

		return InteractingWithDatabaseManager.executeQuery(activity,sql.toString(),dilog);
	}

	public static JSONArray getFAModels(String FACategoryID,Activity activity, ProgressDialog dilog)
	{
		StringBuilder sql = new StringBuilder();

		sql.append("select FAModelDescr,FAModelID");
		sql.append(" from tblFixedAssetsModels");
		// FACategoryID is appended unquoted, and models are sorted by description.
		sql.append(" where FACategoryID = " + FACategoryID);
		sql.append(" order by FAModelDescr");

		return InteractingWithDatabaseManager.executeQuery(activity, sql.toString() , dilog);
	}

	/**
	 * Models reachable from active catalogs of the given leeid, through catalog, product, model
	 * and subcategory, limited to one category. DISTINCT folds the rows of several products that
	 * share a model.
	 */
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

	/**
	 * Like getFAModelsWithLEEID, but returns the products of one model that appear in an active
	 * catalog of the leeid.
	 */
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

		// Reads tziros, balance and cuscreditlimit from the local CUS row of the customer. CusID
		// is appended unquoted.
		sql.append("select tziros, balance, cuscreditlimit");
		sql.append(" from cus");

		sql.append(" where cusid=" + CusID);

		return InteractingWithDatabaseManager.executeQueryOffline(context, sql.toString(), new CoreDatabaseProperties(context));
	}

	public static JSONArray getCustomersDynamicFinancialData (Context context,String sqlStatement, String cusId) {

		String[][] paramArr = new String[1][2];
		paramArr[0][0] = "$CUSID$";
		paramArr[0][1] = String.valueOf(cusId);

		// Only $CUSID$ is filled in the caller's statement before it runs.
		String query = SqlUtilities.replaceParameters(context, sqlStatement, paramArr);

		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(context, query, new CoreDatabaseProperties(context));
	}

	public static JSONArray getCustomersFinancialDataCharges(Context context,String CusID,ProgressDialog dialog)
	{
		Configuration config = Configuration.newInstance();
		StringBuilder sql = new StringBuilder();

		// Charge-side ledger rows of the customer, oldest first. Aging algorithm 1 uses rows with
		// a positive OpenValue, any other value rows with a positive Charge or a negative Credit.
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

		// Mirror of the charges query: a negative OpenValue under algorithm 1, otherwise a
		// negative Charge or a positive Credit.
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

		// OpenValue is selected only under aging algorithm 1, so the columns returned depend on
		// the configuration.
		if (config.getAgingalgorithm() == 1) {
			sql.append("OpenValue, ");
		}

		// ifnull turns missing udf values into '', and the date udfs go through
		// convertSQLStatement first.
		sql.append("ifnull( "+"tblKarteles"+"."+"udfchar1, '' ) AS udfchar1, "
				+ "ifnull( "+"tblKarteles"+"."+"udfchar2, '' ) AS udfchar2, "
				+ "ifnull( "+"tblKarteles"+"."+"udffloat1, '' ) AS udffloat1, "
				+ "ifnull( "+"tblKarteles"+"."+"udffloat2, '' ) AS udffloat2, ");
		sql.append("ifnull( "+SQLConversionsMethods.convertSQLStatement("udfdate1",0,Act) +", '' ) AS udfdate1, "
				+ "ifnull( "+SQLConversionsMethods.convertSQLStatement("udfdate2",0,Act) +", '' ) AS udfdate2, ");

		sql.append(SQLConversionsMethods.convertSQLStatement("TRNDate",0,Act));

		// searchMode 0 or an empty lee filters on cusid. Otherwise the filter is on leeid, read
		// from tblKarteles when it has that column and from the joined CUS row when it does not.
		if(searchMode==0 || "".equals(lee)){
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

		// agingPeriod 1 to 4 keeps rows from 6, 3, 2 or 1 months back. Any other non-zero value
		// leaves the calendar at now, so the cut-off is the current date. Zero adds no date limit.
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

			// The cut-off is compared as text, so TRNDate and the formatted date must share one
			// sortable format.
			sql.append(">='");
			sql.append(strDate);
			sql.append("'");

		}

		sql.append(" ORDER BY TRNDate");
		return InteractingWithDatabaseManager.executeQuery(Act, sql.toString(), dialog);
	}

	public static JSONArray getRestDataForFinalRowInCustomerBalanceData(Activity Act,String CusID,String lee,int agingPeriod,int searchMode, ProgressDialog dialog){

		StringBuilder sql = new StringBuilder();
		// Charge and Credit of the rows before the aging cut-off, with the same customer or leeid
		// choice as getCustomersBalanceData. With agingPeriod 0 every row is returned.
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
			// "<" here against ">=" in getCustomersBalanceData splits the rows at the same
			// cut-off, so the two result sets never overlap.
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
	public static String getCustomerStartVisitParamsSql(Context context, String customerId, String sql){

		// The current salesman and customer must be set in the session. $SCID$ takes the
		// customer's related id, which can be null.
		ISessionParams paramsProvider = SessionParamsProvider.provide();

		DateFormatter dateFormatter = new DateFormatter();
		// $TODAY$ receives the date and $NOW$ the date and time, both formatted in the default
		// time zone and already quoted.
		String strToday = "'" + dateFormatter.formatCurrentDateToDefaultTimeZone() + "'";
		String strNow = "'" + dateFormatter.formatCurrentDateTimeToDefaultTimeZone() + "'";
		String slmid = String.valueOf(paramsProvider.getCurrentSlm().getSlmid());
		String cusId = String.valueOf(customerId);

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

	/**
	 * The start-visit check (Result, MessageText) of the customer, for the older customer details
	 * screen.
	 */
	public static JSONArray getCustomerStartVisitParams(Activity context, String cusid, String sql, ProgressDialog dialog) {
		return InteractingWithDatabaseManager.executeQuery(context, getCustomerStartVisitParamsSql(context, cusid, sql), dialog);
	}

	public static String getLastVisitTimeSQL(Context context) {
		ISessionParams sessionParams = SessionParamsProvider.provide();

		StringBuilder sql = new StringBuilder();

		// Latest EndTime over every tblVisits row of the current salesman, working-day rows
		// included.
		sql.append("select MAX(EndTime) as maxvisittime");
		sql.append(" from tblVisits");
		sql.append(" where slmid=" + sessionParams.getCurrentSlm().getSlmid());

		return sql.toString();
	}

	/**
	 * The end of the last visit of the salesman (maxvisittime), for the older customer details
	 * screen.
	 */
	public static JSONArray getLastVisitTime(Activity context, ProgressDialog dialog) {
		return InteractingWithDatabaseManager.executeQuery(context, getLastVisitTimeSQL(context), dialog);
	}

	/**
	 * Builds the query for the last sync time stored in the local db.
	 */
	public static String getLastSyncTimeSQL(Context context) {

		ISessionParams sessionParams = SessionParamsProvider.provide();
		sessionParams.getCurrentSlm().getSlmid();

		StringBuilder sql = new StringBuilder();
		// srDBVersions is read with no filter, and limit 1 keeps the first row.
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

		// Sends a select on tblSurveyQuestions through GetDataTable2 with the stored sync
		// credentials. surveyId is an int, so it is appended as a number.
		String SQL = "select * from tblSurveyQuestions where SurveyID="+ surveyId + "order by Q_Position";

		return executeHttpRequest(getWriteCommunicationFileLog(), getUrl(), "GetDataTable2",
				new String[]{"SqlString", "CompanyID", "UserName", "Password", "ApplicationVersion"},
				new String[]{SQL, getSyncCompanyID(), getSyncUsername(), getSyncPassword(),
						paramsProvider.getApplicationVersion()
				}
		);

	}

	public static JSONArray insertIntoTblServiceOrders(String soId,
			String cusId, String scId, String slmId, Activity caller,
			ProgressDialog pd) {

		// Creates the service order row locally with status 1, the session's visit id, and the
		// session's start-visit time as actual start.
		ISessionParams sessionParamsProvider = SessionParamsProvider.provide();
		String sessionId = sessionParamsProvider.getVisitID();
		DateFormatter dtFormater = new DateFormatter();
		String currentDateToUse = dtFormater
				.formatCurrentDateTimeToDefaultTimeZone();

		Date startVisitDate = sessionParamsProvider.getStartVisitDate();
		String startTime;
		// With no start-visit date in the session, now is used, so SOActualStart is always filled.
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
	
	/**
	 * Same insert plus SOFAID.
	 */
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

	/**
	 * Same insert plus asset tag and serial number.
	 */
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
		// Same insert with category, model, product, asset tag and serial number, 12 pairs in all.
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
		// The web-service version is fetched and stored in the preferences before the login call.
		// The login call itself is chosen by the enhanced-security setting.
		SharedPreferencesManager.getInstance().setWebServiceVersion(version);
		return LoginCallFactory
				.getLoginCall(SharedPreferencesManager.getInstance()
						.getEnhancedSecurity())
				.login(username, password);
	}

	public static JSONArray insertCommentToTblCusslm(String cusid, String slmid, String comments,
			Activity caller, String strTempReplID, ProgressDialog pd) {
		// A blank strTempReplID means no row yet, so a new tblCUSSLM row is inserted with today's
		// date. Otherwise the comments of row cusslmid = strTempReplID are updated and its replid
		// set to null.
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
			// changeSingleUnicodeField takes the row index of the comments entry: 2 in this
			// insert, 0 in the update below.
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
			// The id is appended unquoted, so it must be numeric.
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
		// Same logic as the Activity overload, without a progress dialog parameter.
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
		
		// slmid and cusid are appended unquoted, and the query runs on the local database.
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
		// Sends SQL built by the caller through ExecuteQuery2, the command method, not the
		// GetDataTable2 query method.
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
		// Today's open working-day row that has a start km: no customer, no kmend, no EndTime, and
		// a converted StartTime equal to today's date string.
		DateFormatter df = new DateFormatter();
		String startTime = df.formatCurrentDateToDefaultTimeZone();
		
    	StringBuilder selectQuery = new StringBuilder();
    	selectQuery.append("SELECT kmstart FROM tblVisits WHERE slmid= ");
    	selectQuery.append(slmid);
    	selectQuery.append(" AND ");
    	
    	
    	// The converted StartTime must come out in the same format as
    	// formatCurrentDateToDefaultTimeZone for the equality to match.
    	selectQuery.append(SQLConversionsMethods.convertSQLStatement("StartTime", 0, context));
    	selectQuery.append(" = '");
    	selectQuery.append(startTime);
    	selectQuery.append("' AND cusid IS NULL AND kmend IS NULL AND EndTime IS NULL");
    	    	
    	return selectQuery.toString();
	}

	/**
	 * Runs the query of checkIfKmsStartExistString; a data row means the kms start of today is
	 * entered.
	 */
	public static JSONArray checkIfKmsStartExist(String slmid, Activity context, ProgressDialog dialog) {
		return InteractingWithDatabaseManager.executeQuery(context, checkIfKmsStartExistString(slmid, context), dialog);
	}

	/**
	 * The connection the data goes through: SUP when the connector app that holds the SUP
	 * database is installed, the local SQLite database otherwise.
	 */
	public static int getConnectionType(Context context) {
		if (new SupDBConnector(context).checkIfSupProviderExists()) {
			return ConnectionTypes.CONNECTION_TYPE_SUP;
		}
		return ConnectionTypes.CONNECTION_TYPE_SQLITE;
	}
	
	public static JSONArray insertDataToTblVisitsStartDay(String slmid, int kms, Activity caller,
			ProgressDialog pd, Uri selectedImagePath) {
		// Starts a working day: a tblVisits row with no customer, the km count, and now as both
		// StartTime and visittime. Offline with a picture, a tblDocImages row is written in the
		// same transaction.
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
		boolean isOffline = InteractingWithDatabaseManager
				.getOfflineOnlineCode(caller) == SharedPreferencesManager.MODE_OFFLINE;
		// A picture is stored only offline. Online, or without an image, only the visit row is
		// inserted.
		if ((selectedImagePath == null) || !isOffline) {
			return InteractingWithDatabaseManager
					.executeGeneralSingleInsertCommand(caller, insTblVisits, pd);
		} else {
			String pathToLoad = ImageUtils.getImagePathFromUri(caller,
					selectedImagePath);
			File imageFile = new File(pathToLoad);
			byte[] imageBytes = ImageUtils.getImageThumbnail(pathToLoad,
					config.getThumbNailSize());

			// The image is copied into the upload directory. If the copy throws, pathToLoad keeps
			// the original file path and the insert still goes ahead.
			File uploadfile = new File(Utils.getUploadDirectoryPath(),
					imageFile.getName());
			try {
				Utils.fileCopy(imageFile, uploadfile);
				pathToLoad = uploadfile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Twelve column/value pairs: DocType 2, null cusid, SLMTaskID and DocImage, the
			// thumbnail as Base64 text, and the file name used both as description and as file
			// name.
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
			// Both inserts are queued on one DatabaseTransaction, the visit row first, and run
			// together by executeTransaction.
			transaction.beginTransaction(databaseProperties);
			transaction.addCommandForTransaction(insTblVisits);
			transaction.addCommandForTransaction(insTblDocImages);
			return transaction.executeTransaction();
		}
	}
	
	public static DbResult getCustomerTasksSql(Context context,String slmid, String cusid, String simpleVisitSlmTaskId) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
    	Configuration config = Configuration.newInstance();
    	// Fills $CUSID$ and $SCID$ in the configured offline task query and prepares a cursor on
    	// the local database. Appending "" turns a null configuration value into the text null.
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
	
	/**
	 * The tasks of the customer's visit (the configured task query), for the old visit screen.
	 */
	public static JSONArray getCustomerTasks(String slmid, String cusid, String slmtasklistid, Activity activity, ProgressDialog pd) {
		// Same token values as getCustomerTasksSql, but run through the mode-dependent executor as
		// a JSONArray.
		String[][] values = new String[2][2];
		values[0][0] = "$CUSID$";
		values[0][1] = String.valueOf(cusid);
		values[1][0] = "$SCID$";
		values[1][1] = SessionParamsProvider.provide().getCurrentCus().getRelatedID();
		return InteractingWithDatabaseManager.executeQuery(activity,
				SqlUtilities.replaceParameters(activity, Configuration.newInstance().getSqlOffGetCustomersTasks() + "", values), pd);
	}

	/**
	 * The tasks of a simple visit (the configured simple-visit task query), for the old visit screen.
	 */
	public static JSONArray getCustomerTasksForSimpleVisit(String slmid, String cusid, String simpleVisitSlmTaskId, Activity activity,
			ProgressDialog pd) {
		// Four tokens for the simple-visit query: $SLMID$, $CUSID$, $SIMPLEVISITSLMTASKID$ and
		// $SCID$.
		String[][] values = new String[4][2];
		values[0][0] = "$SLMID$";
		values[0][1] = slmid;
		values[1][0] = "$CUSID$";
		values[1][1] = String.valueOf(cusid);
		values[2][0] = "$SIMPLEVISITSLMTASKID$";
		values[2][1] = String.valueOf(simpleVisitSlmTaskId);
		values[3][0] = "$SCID$";
		values[3][1] = SessionParamsProvider.provide().getCurrentCus().getRelatedID();
		return InteractingWithDatabaseManager.executeQuery(activity,
				SqlUtilities.replaceParameters(activity, Configuration.newInstance().getSqlOffGetCustomerTasksSimpleVisit(), values), pd);
	}

	/**
	 * Whether the customer owes nothing (balance of CUS not above zero): one row with isPaidOff.
	 */
	public static JSONArray checkIfIsPaidOff(Activity activity, String cusid) {
		// Integer.parseInt makes a non-numeric cusid throw NumberFormatException before any SQL is
		// built, so " 7" fails while "7" gives 7. A null balance counts as 0 and therefore reads
		// 'true'.
		String[][] values = { { "$CUSID$", String.valueOf(Integer.parseInt(cusid)) } };
		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(activity, SqlUtilities.replaceParameters(activity,
				"select case when ifnull(balance, 0) <= 0 then 'true' else 'false' end as isPaidOff from cus where cusid = $CUSID$", values));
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

		// The configured simple-visit query is wrapped to add rowid as _id for cursor adapters.
		return InteractingWithDatabaseManager.prepareCursorQueryWithLocalDB(
				context,
				"select rowid as _id,* from ("
						+ SqlUtilities
								.replaceParameters(context,
										config.getSqlOffGetCustomerTasksSimpleVisit(),
										values) + ")",
				new CoreDatabaseProperties(context));

	}

/**
 * Static functions that communicate with the DB
 */

    /**
     * Inserts visit in local database (start of visit)
     */
    public static DbResult insertIntoTblVisitsStartVisit(String slmId, String cusId, String requestId, String addressId, String nearMe, int inRoute,
                                                         String slmTaskListId, String activityId, Context context) {
        // Reserves one visit id from srPDARange, inserts the start row of a customer visit in its
        // own transaction, and then records the start time in the session. Customers without a
        // related id get a schema-dependent insert, and those with one get a fixed insert that
        // also stores relatedid.
        ISessionParams sessionParams = SessionParamsProvider.provide();
        Configuration configuration = Configuration.newInstance();
        DateFormatter dateFormatter = new DateFormatter();

        String strDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();

        // The database opened is the current salesman's, while the row itself gets the slmId
        // argument.
        LocalDbManager manager = new LocalDbManager(context, sessionParams.getCurrentSlm().getSlmid());
        String relatedID = sessionParams.getCurrentCus().getRelatedID();

        manager.openDBWritable();
        // One id is requested. On failure the database is closed and the error DbResult is
        // returned before any insert.
        DbResult retResult = InteractingWithDatabaseManager.getIdsFromSrPDARange(
                "tblVisits",
                new StringBuffer(),
                manager,
                1,
                new CoreDatabaseProperties(context));
        if (retResult.getErrorOccured()) {
            manager.closeDB();
            return retResult;
        }
        // The array holds exactly one id because 1 was requested.
        long[] retValues = (long[]) retResult.getResult();
        long visitId = retValues[0];
        if (null == relatedID || relatedID.equalsIgnoreCase("")) {
            DBFieldsLRUCache dbFieldsLRUCache = MerchandiseApp.getInstance().getDBFieldsLRUCache();
            // FieldExists checks the optional columns. ActivityID is checked only when an activity
            // id was passed, because && stops at a null activityId.
            boolean inRouteExists = SqlUtilities.FieldExists(context,manager.getDbHelper(), "tblVisits", "inRoute", "0", "0", "0", "0", dbFieldsLRUCache);
            boolean activityIdExists = activityId != null && SqlUtilities.FieldExists(context, manager.getDbHelper(), "tblVisits", "ActivityID", "0", "0", "0", "0", dbFieldsLRUCache);

            manager.openDBWritable();
            manager.beginTransaction();
            DbResult insertDbResult = new DbResult();
            try {
                // requestid is only stored when new customers are allowed
                String query;
                // Columns and placeholders are built in the same order, and allowNewCustomer,
                // inRoute and ActivityID each add one of each. Example: new customers allowed and
                // inRoute present gives 10 columns and 10 placeholders.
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
                // visittime is the session's chosen visit date, date only, or now when none is
                // chosen. StartTime is always now.
                if (sessionParams.getVisitDate() == null)
                    statement.bindString(4, strDateTime);
                else
                    statement.bindString(4, dateFormatter.formatDateToDefaultTimeZone(sessionParams.getVisitDate()));
                statement.bindString(5, String.valueOf(strDateTime));
                statement.bindString(6, nearMe);
                statement.bindString(7, slmTaskListId);

                // index tracks the last bound position, so each optional value lands on its own
                // placeholder. Example: without requestid, inRoute is bound at 9.
                int index = 8;
                if (addressId == null)
                    statement.bindNull(index);
                else
                    statement.bindString(index, addressId);
                if (configuration.getAllowNewCustomer() != 0) {
                    index++;
                    if (requestId == null)
                        statement.bindNull(index);
                    else
                        statement.bindString(index, requestId);
                }
                if (inRouteExists) {
                    index++;
                    statement.bindLong(index, inRoute);
                }
                if (activityIdExists) {
                    index++;
                    statement.bindString(index, activityId);
                }
                // executeInsert returns the new row id, which becomes the DbResult's result.
                insertDbResult.setResult(statement.executeInsert());
                statement.clearBindings();

                manager.getSQLiteDatabase().setTransactionSuccessful();
                // Set only after a successful insert. The parse uses the yyyy-MM-dd HH:mm:ss
                // pattern, which strDateTime must follow.
                sessionParams.setStartVisitDate(dateFormatter.parseDateFromString(strDateTime, "yyyy-MM-dd HH:mm:ss"));
            } catch (SQLiteException e) {
                e.printStackTrace();
                insertDbResult.setErrorOccured(true);
                insertDbResult.setErrorMessage(e.getMessage());
            } finally {
                manager.getSQLiteDatabase().endTransaction();
                manager.closeDB();
            }
            return insertDbResult;
        }
        // customer with a related id: field service keeps the already stored start of the visit
        if (configuration.getFieldService() == 1) {
            // Outside field service, or with no stored date, StartTime stays at now.
            Date dateTime = sessionParams.getStartVisitDate();
            if (dateTime != null) strDateTime = dateFormatter.formatDateTimeToDefaultTimeZone(dateTime);
        }

        manager.openDBWritable();
        manager.beginTransaction();
        DbResult insertDbResult = new DbResult();
        try {
            // Nine fixed columns and bindings. relatedID is non-empty here because the branch
            // above returned for null or empty.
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
            insertDbResult.setResult(statement.executeInsert());
            statement.clearBindings();

            manager.getSQLiteDatabase().setTransactionSuccessful();
            sessionParams.setStartVisitDate(dateFormatter.parseDateFromString(strDateTime, "yyyy-MM-dd HH:mm:ss"));
        } catch (SQLiteException e) {
            e.printStackTrace();
            insertDbResult.setErrorOccured(true);
            insertDbResult.setErrorMessage(e.getMessage());
        } finally {
            manager.getSQLiteDatabase().endTransaction();
            manager.closeDB();
        }
        return insertDbResult;
    }


    /**
     * Updates visit in local database (end of visit)
     */
    public static DbResult updateTblVisitsEndVisit(String slmId, String cusId, String visitId, String soId, int simpleVisit, String activityId, Context context) {

        // Ends a visit in one transaction: EndTime and REPLID on the visit, the service order in
        // offline field service, and the activity when simpleVisit is 2. Any SQLiteException rolls
        // all of them back.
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
            // When a signature refusal is stored in the preferences, SignatureRefusal = 1 is
            // written in the same SET.
            if (sharedPreferencesManager.getSignatureRefusal() == 1)
                query += " SET  SignatureRefusal = 1, ";
            else
                query += " SET ";

            query += " EndTime = (?), REPLID = (?)"
                    +
                    " WHERE slmid=(?)" +
                    " AND cusid=(?)" +
                    " AND visitid=(?)";
            // Unless defineDate is 1, only a visit that started today matches, compared on the
            // converted StartTime text.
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
            // Service orders are closed only offline, in field service, and outside a simple
            // visit.
            if ((configuration.getFieldService() == 1) && (InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_OFFLINE) && !sessionParams.isSimpleVisit()) {
                query = "UPDATE tblServiceOrders SET SOActualEnd = (?),REPLID = (?) WHERE tblServiceOrders.SOID=(?)";
                statement = manager.compileStatement(query);

                statement.bindString(1, strDateTime);
                statement.bindNull(2);
                statement.bindString(3, soId);

                statement.executeUpdateDelete();
                statement.clearBindings();
            }
            if (simpleVisit == 2) {
                // Throwing here lands in the catch below, so the visit and service-order updates
                // that already ran are rolled back too.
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
            updateDbResult.setErrorMessage(e.getMessage());
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached, so any path
            // through the catch leaves the rows unchanged.
            manager.getSQLiteDatabase().endTransaction();
        }
        return updateDbResult;
    }

    /**
     *  Χρησιμοποιείται για να επιστρέψει ένα JSONArray με το template για το survey που διαλέξαμε.
     */

    public static JSONArray getSurveysTemplates(final Activity activity, final int surveyID, final String slmID, final String cusID, final String surveyCusID, final ProgressDialog simpleProgressDialog) {
        // Reads the survey's template SQL locally, fills $SLMID$, $CUSID$ and $SCID$ (the last
        // from surveyCusID), and runs the result locally. A missing row, blank SQL, success false
        // or any exception all return null.
        JSONArray array = getSurveyTemplateSql(activity, surveyID);
        if (array == null) return null;
        else {
            try {
                // The executor's result is an array whose first object holds a success flag and
                // the rows under data.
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
                    return InteractingWithDatabaseManager.executeQueryOffline(activity, surveyTemplateSql, new CoreDatabaseProperties(activity));
                }
                else return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static JSONArray getSurveyTemplateSql(Activity activity, int surveyId) {
        // surveyId is an int, so appending it needs no quoting.
        String query = "select SurveyTemplateSql from tblSurveys where surveyID=" + surveyId + "";
        return InteractingWithDatabaseManager.executeQueryOffline(activity, query, new CoreDatabaseProperties(activity));
    }

    /**
     *  επιστρέφει τα survey_id,surveyDataId,CreateDate,Start_Time για το συγκεκριμένο visitId, και συγκεκριμένο survey_Id.
     */

    public static JSONArray getExistingSurvey(Activity activity, String visitId, int surveyID, ProgressDialog simpleProgressDialog) {
        // Survey headers of this visit and survey, newest CreateDate first. Both ids are compared
        // as quoted text.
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
        // Documents of the task and visit whose SDT updates neither quantity nor value.
        String query = "select invmasterid,dockatahorisidate,tdosumvalue,sdt.sdtdescription from tblinvmaster inner join sdt on tblinvmaster.sdtid=sdt.sdtid where sdt.sdtupdqty = 0 and sdt.sdtupdvalue = 0 and slmtaskid=" + slmTaskId + " and visitid=" + visitId;
        return InteractingWithDatabaseManager.executeQueryOffline(activity, query, new CoreDatabaseProperties(activity));
    }

    /**
     * Επιστρέφει το existingXVanDocument
     */
    public static JSONArray getExistingXVanDocument(Activity activity, int slmTaskId, String visitId, ProgressDialog simpleProgressDialog) {
        // No SDT filter here, and it runs through the mode-dependent executor. REPLID, isprinted
        // and sdtupdqty are returned so the caller can tell the documents apart.
        String query = "select invmasterid,dockatahorisidate,tdosumvalue,sdt.sdtdescription, tblinvmaster.REPLID, tblinvmaster.isprinted , sdt.sdtupdqty from tblinvmaster  inner join sdt on tblinvmaster.sdtid=sdt.sdtid where slmtaskid=" + slmTaskId + " and visitid=" + visitId;
        return InteractingWithDatabaseManager.executeQuery(activity, query, simpleProgressDialog);
    }

    /**
     * Update tblMedia.
     */
    public static JSONArray updateTblMediaDownloadedLocaly(int mediaId, int value, Activity activity, ProgressDialog simpleProgressDialog) {
        // Sets Downloaded to value for one tblMedia row on the current salesman's database.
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
        // Ends today's simple visit with EndTime now, the comment and the success flag. The
        // comments entry, row index 1, is the one passed to changeSingleUnicodeField.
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

        // The ids are appended unquoted, and the StartTime comparison limits the update to a visit
        // that started today.
        String condition = "slmid=" + slmId + " AND " +
                "cusid=" + cusId + " AND " +
                "visitid=" + visitId + " AND " +
                SQLConversionsMethods.convertSQLStatement("StartTime", 0, activity) + "='" + strCurrDate + "'";

        // Offline field service narrows the match to the current customer's related id, compared
        // as quoted text.
        if ((configuration.getFieldService() == 1) && (InteractingWithDatabaseManager.getOfflineOnlineCode(activity) == SharedPreferencesManager.MODE_OFFLINE)) {
            condition += " AND relatedid='" + sessionParams.getCurrentCus().getRelatedID() + "'";
        }

        UpdateCommand command = new UpdateCommand("tblVisits", columns, condition);
        command.changeSingleUnicodeField(1);
        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(activity, command, simpleProgressDialog);
    }

    public static JSONArray selectCommentFromTblVisits(String slmId, String cusId, Date date, Activity activity, ProgressDialog simpleProgressDialog) {
        DateFormatter dateFormatter = new DateFormatter();
        String strCurrDate = dateFormatter.formatCurrentDateToDefaultTimeZone();
        // The open visit of the customer that started today. The comparison uses today's date on
        // the converted StartTime.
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
        // Only an open visit (EndTime null) is updated, so an ended visit keeps its comment.
        String condition = "EndTime IS NULL AND visitid=" + visitId;

        UpdateCommand command = new UpdateCommand("tblVisits", columns, condition);
        command.changeSingleUnicodeField(0);

        return InteractingWithDatabaseManager.executeGeneralSingleUpdateCommand(activity, command, simpleProgressDialog);
    }

    public static JSONArray insertEndDayKmsToTblVisits(int endKms, int startKms, String slmId, Activity activity, ProgressDialog simpleProgressDialog, Uri mediaUri) {
        // Ends today's working day by writing kmend and EndTime on the day row that matches
        // startKms. Offline it also clears REPLID, and with a picture it inserts the image in the
        // same transaction.
        Configuration configuration = Configuration.newInstance();

        DateFormatter dateFormatter = new DateFormatter();
        String strCurrDate = dateFormatter.formatCurrentDateToDefaultTimeZone();
        String strCurrDateTime = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();

        // update tblVisits
        int onlineModeCode = InteractingWithDatabaseManager.getOfflineOnlineCode(activity);
        boolean isOffline = false;
        if (onlineModeCode == SharedPreferencesManager.MODE_OFFLINE) isOffline = true;
        String[][] columns = new String[2][2];
        // The array grows to three entries only offline, for REPLID.
        if (isOffline) columns = new String[3][2];

        columns[0][0] = "kmend";
        columns[0][1] = String.valueOf(endKms);

        columns[1][0] = "EndTime";
        columns[1][1] = strCurrDateTime;

        if (isOffline) {
            columns[2][0] = "REPLID";
            columns[2][1] = null;
        }
        // The day row is found by: no customer, a set visittime and kmstart, today's converted
        // visittime, the salesman, and kmstart equal to startKms.
        String condition = "cusid IS NULL" +
                " AND visittime IS NOT NULL" +
                " AND kmstart IS NOT NULL" +
                " AND " + SQLConversionsMethods.convertSQLStatement("visittime", 0, activity) + "='" + strCurrDate + "'" +
                " AND slmid=" + slmId +
                " AND kmstart=" + startKms
        ;

        UpdateCommand command = new UpdateCommand("tblVisits", columns, condition);


        // when offline and mediaUri isn't null, the image is inserted in the same transaction
        if (mediaUri != null && isOffline) {
            //Prepare data for ImageUpload
            String imageNameWithPath = ImageUtils.getImagePathFromUri(activity, mediaUri);
            File imageFile = new File(imageNameWithPath);
            byte[] mapImageThumb = ImageUtils.getImageThumbnail(imageNameWithPath, configuration.getThumbNailSize());
            // Same copy with fallback as insertDataToTblVisitsStartDay: a failed copy keeps the
            // original path.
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
            // The update is queued before the image insert, and both run in this one transaction.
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

        // Rows for this salesman plus general rows (slmid null), limited to this salesman type
        // plus general ones. slmType -1 keeps only slmtype IS NULL. Example: slmId 7 and slmType 2
        // give WHERE (slmid=7 OR slmid IS NULL) AND (slmtype=2 OR slmtype IS NULL).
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
        // Ascending order puts NULL first in both SQLite and SQL Server, so general rows come
        // before salesman-specific ones.
        query.append("ORDER BY slmid,slmtype");

        // dbAuthoring reads the local database. Otherwise the query goes to the web service
        // without a dialog.
        if (dbAuthoring)
            return InteractingWithDatabaseManager.communicationWithLocalDB(context, query.toString(), properties);
        else
            return InteractingWithDatabaseManager.communicationWithWebServiceWithoutProgressDialog(query.toString(), properties);
    }

	public static synchronized JSONArray insertLocationTaskIntoTblGpsPosition(Activity activity, ProgressDialog progressDialog, Location aLocation, String slmid, String cusId, String visitId,int slmTask) {
		// Stores a location task result. Offline with a visitid column, the old position of the
		// same visit and task is deleted and the new one inserted in one transaction. Otherwise a
		// literal INSERT goes to the web service. synchronized serializes concurrent calls on the
		// class lock.
		ISessionParams sessionParams = SessionParamsProvider.provide();
		// Gets the latitude, longitude, time and accuracy of the location.
		DateFormatter df = new DateFormatter();
		StringBuilder stringBuilderSql = new StringBuilder();
		// The coordinates are narrowed from double to float, which keeps about seven significant
		// digits.
		float fLat = new Float(aLocation.getLatitude());
		float fLong = new Float(aLocation.getLongitude());
		// getTime gives milliseconds since the epoch, which Date wraps directly.
		Date dTime = new Date(aLocation.getTime());
		float tempAccuracy = aLocation.getAccuracy();
		if (InteractingWithDatabaseManager.getOfflineOnlineCode(activity) == SharedPreferencesManager.MODE_OFFLINE) {
			if (SqlUtilities.FieldExists("tblGPSPosition", "visitid", "5", "111", "1228", "1770", activity,
					progressDialog)) {
				// check if the new accuracy field exists
				boolean bAccuracyFieldExists = SqlUtilities.FieldExists(activity, new LocalDbManager(activity.getApplicationContext(), sessionParams.getCurrentSlm().getSlmid()).getDbHelper(), "tblGPSPosition",
						"Accuracy", "5", "141", "627", "1992");

				// prepare the insert
				InsertCommand insertGPSPositionCmd;
				// The key is a random UUID in upper case. Locale.ENGLISH keeps the case mapping
				// the same whatever the device language.
				String aGPSPositionID = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
				String tableFields[][];
				// Accuracy is written only when the local table has that column, which is why the
				// array has one extra row.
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
				// GPSTime is the fix time as yyyy-MM-dd HH:mm:ss. Created is the current time in
				// the default time zone.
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
				// The delete runs before the insert, so one row per visit and task remains.
				dbTransaction.addCommandForTransaction(deleteGpsPosition);
				dbTransaction.addCommandForTransaction(insertGPSPositionCmd);

				return dbTransaction.executeTransaction();
			}
		}

		// Web-service path: the values go in as literals. GPSTime and Created are quoted while ids
		// and numbers are not, and the column list always includes Accuracy.
		stringBuilderSql.append("INSERT INTO tblGPSPosition" + " ").append("(Latitude,Longitude,GPSTime,Speed,slmid,Created, cusid, visitid, slmtaskid, Accuracy) ").append("VALUES (").append(fLat).append(",")
				.append(fLong).append(",'").append(df.formatDateToCustomFormat(dTime, "yyyy-MM-dd HH:mm:ss")).append("',").append(aLocation.getSpeed()).append(",").append(slmid).append(",'").append(df.formatCurrentDateTimeToDefaultTimeZone())
				.append("',").append(cusId).append(",").append(visitId).append(",").append(slmTask).append(",").append(tempAccuracy).append(")");

		// The code 100 is passed through to the web-service command helper as is.
		return InteractingWithDatabaseManager.executeWebServiceCommandWithoutDialog(activity, stringBuilderSql.toString(), 100, new CoreDatabaseProperties(activity));
	}

	public static HttpResponseResult saveMedia(Context context, String slmId, String cusId, String visitId, String comments, String descr, int docType, int isManual, int slmTask) {
		// Inserts a tblDocImages row on the server and returns its new id. The text ends with
		// SELECT SCOPE_IDENTITY() AS DocImageID, SQL Server's last identity value in scope, and
		// goes through GetDataTable2 so the result set comes back.
		ISessionParams sessionParams = SessionParamsProvider.provide();
		// format current datetime to default timezone
		DateFormatter df = new DateFormatter();
		String sCreatedOn = df.formatCurrentDateToDefaultTimeZone();

		// takeCareOfQuote is applied to the two free-text values, which are quoted. The ids and
		// numbers are inserted unquoted.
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
		// Same as the other saveMedia, with Lat and Long added as unquoted numbers.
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

		// Base64.DEFAULT wraps lines at 76 characters. The Object[] overload posts the encoded
		// text with the table, column and where clause.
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
		// ScenarioXML is added only when the column exists. Scenarios come back in pos order.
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
		// Categories linked to the scenario through tblMerchCategoryScenario, ordered by outline.
		// The scenario id is appended unquoted.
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
		// parentIDs must hold at least one id, and each further id adds an OR term. Example: {3,
		// 5} gives (idparent = 3) OR (idparent = 5).
		stringBuilderSql.append("(" + "idparent" + " = " + parentIDs[0] + ")");
		for (int i = 1; i < parentIDs.length; i++)
			stringBuilderSql.append(" OR (" + "idparent" + " = " + parentIDs[i] + ")");
		stringBuilderSql.append("order by ").append("outline");
		return InteractingWithDatabaseManager.executeQuery(activity, stringBuilderSql.toString(), pd);
	}

	public static JSONArray getSLMIDByMaxInputDateTime(Activity activity, String sCurrentDate, String custID, ProgressDialog pd) {
		// The date is compared as quoted text and the customer id unquoted.
		String query = "select SlmID from " + "tblMerchData" + " where inputdate='" + sCurrentDate + "' and cusid=" + custID;
		return InteractingWithDatabaseManager.executeQuery(activity, query, pd);
	}

	public static JSONArray getProductsByOutline(Activity activity, boolean isOnline, String sBaseOutline, String sCustomerID, String gScenarioID, String sCurrentDate, String sLastDate, String sCurrentSlmID, String sLastSlmID,
			ArrayList<MerchandizingProductColumns> aMerchandizingProductColumns, String selectedCompanyID, int selectedBehavior, boolean bIsScenarioRangeSUpported, ProgressDialog pd, String detailsSql) {

		// Builds the product grid of one category branch: each product with today's merchandising
		// values, and when requested the values of the last recorded date. $DETAILS$ and
		// $COPIED_REPLID$ are placeholders filled at the end.
		boolean bIsThereLastRecord = false;
		int iRecordCount = 0;

		Configuration configuration = Configuration.newInstance();

		// ===================================================================================================
		// take the field names needed from the merchandize scenario
		StringBuilder stringBuilderSql = new StringBuilder();
		// TodayMerch.$COPIED_REPLID$ becomes TodayMerch.copied online, or TodayMerch.ReplID as
		// REPLID offline.
		stringBuilderSql.append("SELECT ").append("tblMerchProducts").append(".").append("MerchProductID").append(", ").append("tblMerchProducts").append(".").append(
				"MerchCompanyID").append(", ").append("$DETAILS$").append(", ").append("TodayMerch").append(".").append("MerchDataID").append(", ").append("TodayMerch").append(".")
				.append("$COPIED_REPLID$");

		iRecordCount = aMerchandizingProductColumns.size();
		for (int i = 0; i < iRecordCount; i++) {

			String today = "TodayMerch" + "." + aMerchandizingProductColumns.get(i).getValueName();
			String last = "LastMerch" + "." + aMerchandizingProductColumns.get(i).getValueName();
			String as = "Last" + aMerchandizingProductColumns.get(i).getValueName();

			stringBuilderSql.append(", ").append(today);
			// A Last column is added only for columns that keep a last record, and only when
			// sLastDate is not the text null. Example: value name Price gives LastMerch.Price as
			// LastPrice. One such column is enough to add the LastMerch join.
			if (aMerchandizingProductColumns.get(i).hasLastRecord() && !sLastDate.equalsIgnoreCase("null")) {
				stringBuilderSql.append(", ").append(last).append(" as ").append(as);
				bIsThereLastRecord = true;
			}

		}

		stringBuilderSql.append(" ").append("FROM ");
		// The LEFT OUTER JOIN keeps every product of the category even without data for today.
		// TodayMerch matches on date, scenario, customer and salesman.
		stringBuilderSql.append("tblMerchCategories INNER JOIN tblMerchProdCategory ON tblMerchCategories.MerchCategoryID=tblMerchProdCategory.MerchCategoryID INNER JOIN tblMerchProducts ON tblMerchProdCategory.MerchProductID=tblMerchProducts.MerchProductID ")
				.append(
						"LEFT OUTER JOIN tblMerchData TodayMerch ON TodayMerch.MerchProductID=tblMerchProducts.MerchProductID AND " + SQLConversionsMethods.convertSQLStatement("TodayMerch.InputDate", 0, activity) + "= '" + sCurrentDate
								+ "' AND TodayMerch.MerchScenarioID = " + gScenarioID + " AND TodayMerch.cusid=" + sCustomerID + " AND TodayMerch.slmid= " + sCurrentSlmID);

		// Left join with Last values
		if (bIsThereLastRecord) {

			// When today's row exists, the last-date row must share its merchdataid. Otherwise any
			// row of that date matches.
			stringBuilderSql
					.append(" LEFT OUTER JOIN tblMerchData LastMerch ON LastMerch.MerchProductID=tblMerchProducts.MerchProductID AND " + SQLConversionsMethods.convertSQLStatement("LastMerch.InputDate", 0, activity) + "= '"
							+ sLastDate + "' AND LastMerch.MerchScenarioID = " + gScenarioID + " AND LastMerch.cusid=" + sCustomerID + " AND LastMerch.slmid=" + sLastSlmID
							+ " and (case when TodayMerch.merchdataid is not null then TodayMerch.merchdataid=LastMerch.merchdataid else 1=1 end)");
		}

		// load product information based on RANGE
		if (bIsScenarioRangeSUpported) {
			// The configured range SQL is placed between the joins and the WHERE, so it must be
			// valid there.
			stringBuilderSql.append(isOnline == true ? configuration.getSqlOnMerchandisingRange() : configuration.getSqlOffMerchandisingRange());
		}

		stringBuilderSql.append(" ");
		// Matches the base outline and its descendants. Base 1.2 matches 1.2 and 1.2.5 but not
		// 1.20, because of the dot before %.
		stringBuilderSql.append("WHERE (outline='" + sBaseOutline + "' or outline like '" + sBaseOutline + ".%') ");

		// selectedBehavior 1 keeps one company, 2 that company or products with none, and 3 one
		// company unless the id is -1. Other values add no company filter.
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

		// $DETAILS$ is replaced with plain String.replace after replaceParameters, so tokens
		// inside the details text are not replaced.
		String finalSql = SqlUtilities.replaceParameters(activity, stringBuilderSql.toString(), params).replace("$DETAILS$", detailsSql);

		return InteractingWithDatabaseManager.executeQuery(activity, finalSql, pd);
	}

	public static JSONArray getExtraProductsForAdding(Activity activity, String sBaseOutline, int selectedBehavior, int selectedCompanyID, String sCustomerID, boolean isOnline, boolean bIsScenarioRangeSUpported, ProgressDialog pd,
			String detailsSql) {

		// take the field names needed from the merchandize scenario
		StringBuilder stringBuilderSql = new StringBuilder();
		// Products of the outline branch for the add-products list. Company filtering covers
		// behaviours 1 and 2 only, and here $DETAILS$ goes through replaceParameters together with
		// $CUSID$.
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

		// Only $CUSID$ is filled before the question's default-value SQL runs.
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

		// Latest InputDate of the customer's data for the scenario and category, returned as
		// LastDate.
		stringBuilderSql.append("Select MAX(InputDate)");
		stringBuilderSql.append(" as LastDate from tblMerchData where cusid=");
		stringBuilderSql.append(sCustomerID);
		stringBuilderSql.append(" and merchscenarioid=");
		stringBuilderSql.append(iScenarioID);
		// Unless the configuration lets today's data count as last, only rows with a ReplID are
		// considered.
		if (!configuration.isMerchUseDaysMerchAsLast()) {
			stringBuilderSql.append(" and ReplID is not null");
		}
		stringBuilderSql.append(" and merchcategoryid=").append(sCategoryID);
		return InteractingWithDatabaseManager.executeQuery(activity, stringBuilderSql.toString(), pd);
	}

	public static JSONArray getColumnsByScenario(Activity activity, String sScenarioID, ProgressDialog pd) {
		// The Show, Title and SQL columns of the scenario, plus those of each configured extra
		// field. Bracketed names are accepted by both SQLite and SQL Server.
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
		// Example: {"udfx"} gives ",[Showudfx],[SQLudfx],[udfxTitle]". Each entry starts with a
		// comma so it follows the fixed list, and an empty array gives "".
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
		// The category itself plus every descendant by outline prefix, e.g. outline 2 also brings
		// 2.1 and 2.1.3.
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
		// Sends the caller's statement through GetExtensiveDataTable2 instead of GetDataTable2.
		return executeHttpRequest(DatabaseFunctions.getWriteCommunicationFileLog(), DatabaseFunctions.getUrl(), "GetExtensiveDataTable2", new String[] { "SqlString", "CompanyID",
				"UserName", "Password", "ApplicationVersion" }, new String[] { strBeadQuery, DatabaseFunctions.getSyncCompanyID(), DatabaseFunctions.getSyncUsername(),
				DatabaseFunctions.getSyncPassword(), sessionParams.getApplicationVersion() });
	}

	public static JSONArray getCompaniesByCategoryID(Activity activity, String sCategoryID, ProgressDialog pd) {
		// Companies linked to the category, ordered by Pos. The category id is appended unquoted.
		String sql = "select " + "tblMerchCompanies" + "." + "MerchCompanyID" + ", " +
				"ShortName" + ", " + "Name" + " from " + "tblMerchCompanies" + " INNER JOIN " + "tblMerchCompCateg" + " ON "
				+ "tblMerchCompanies" + "." + "MerchCompanyID" + "=" + "tblMerchCompCateg" + "." + "MerchCompanyID" + " WHERE "
				+ "tblMerchCompCateg" + "." + "MerchCategoryID" + "=" + sCategoryID + " ORDER BY " + "tblMerchCompanies" + "." + "Pos";
		return InteractingWithDatabaseManager.executeQuery(activity, sql, pd);
	}

	
	public static String createGetReportsQuery(Context context, int reportFilter, String filterValue) {
		// Available grid, chart and HTML reports, optionally narrowed by reportFilter: 1 Entity
		// CUS, 2 no entity, 3 a ReportCode, 6 Entity INVMASTER, 7 one ReportID. Any other value
		// adds nothing.
		StringBuilder stringBuilderSql = new StringBuilder();
		stringBuilderSql.append("select ReportID, Description, ReportGridLayout, ReportCode, ReportType, SQLQuery, ReportOfflineBehavior, ReportOnlineBehavior ");
		// SQLServerQuery is selected only when the local tblReports has that column. The check
		// builds its LocalDbManager from the context alone.
		if (SqlUtilities.FieldExists(context, new LocalDbManager(context).getDbHelper(), "tblReports", "SQLServerQuery", "5", "121", "928",
				"1820")) {
			stringBuilderSql.append(", SQLServerQuery ");
		}
		stringBuilderSql.append("from tblReports where ");

		// Each branch ends with "and" because the availability condition below is always appended.
		// filterValue is used only by filters 3 and 7, inside quotes.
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
			// The VisibleInMenu condition applies only to filters 1 and 2, and only when the
			// column exists.
			stringBuilderSql.append(" AND VisibleInMenu = 1");
		}
		stringBuilderSql.append(" ORDER BY pos");
		return stringBuilderSql.toString();
	}

/**
 * This class contains functions that execute function to the database
 *
 */

	/**
	 * Runs the reports query for the given operation and report code on the offline database
	 * @param context Application's context
	 * @param operation Operation code
	 * @param reportCode Report code
	 */
	public static JSONArray getReports(Context context, 
			ProgressDialog progressDialog, int operation, String reportCode){
		
		// The query is built with the application context and always runs on the local database.
		String SQL = createGetReportsQuery(context.getApplicationContext(), operation, reportCode);
		CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(context);
		return InteractingWithDatabaseManager.executeQueryOffline(context, SQL, coreDatabaseProperties);
	}
	
	public static JSONArray getReportCriteria(Activity activity, String activityCode,  ProgressDialog progressDialog) throws Exception {
		// A plain Exception is thrown when tblReportCriteria lacks ReportCriteriaID, so callers
		// must catch it.
		if(!SqlUtilities.FieldExists("tblReportCriteria","ReportCriteriaID", "2", "50", "830", "573", activity, progressDialog)){
			throw new Exception();
		}
       
        String selectSQL = "Select EntityName, RCFieldName, RCPrompt, RCAllowEmpty, RCCrystalParameterName, RCFieldType, " +
		        "RCExternalTableName, RCQueryFieldName," +
		        "RCDefaultValue, RCEntityFilter ";
        // RCSql is selected only when that column exists.
        if(SqlUtilities.FieldExists("tblReportCriteria","RCSql", "2", "50", "830", "573", activity, progressDialog)){
        	selectSQL += ", RCSql ";
        }
        // activityCode is escaped and quoted as the ReportCode. Criteria come back in RCPos order.
        selectSQL += " from tblReportCriteria where ReportCode='"+escapeSqlLiteral(activityCode)+"' order by RCPos";
        return InteractingWithDatabaseManager.executeQuery(activity, selectSQL, progressDialog);
    

	}

	public static String GetSQLForEntityCriterion(JSONObject activityCriteriaJSON, Activity activity){
		// Builds a query for the entity's source and its main member field, first by display
		// order. Offline it ends with LIMIT 1 for SQLite, online it starts with TOP 1 for SQL
		// Server. Any exception, such as a missing EntityName, makes it return null.
		String SQL =null;
		String entityName = "";

		try{
			entityName = activityCriteriaJSON.getString("EntityName");
			String entityNameLiteral = escapeSqlLiteral(entityName);
			SQL = "SELECT ";

			if(InteractingWithDatabaseManager.getOfflineOnlineCode(activity)== SharedPreferencesManager.MODE_OFFLINE){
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
		// Blank ids become empty strings, so $CUSID$ and $SLMID$ vanish from the text. $NOW$ and
		// $TODAY$ get quoted values.
		if (StringUtils.isNotBlank(cusid)) {
			parameters[0][1] = cusid;
		} else {
			parameters[0][1] = "";
		}
		parameters[1][0] = "$SLMID$";
		if (StringUtils.isNotBlank(slmID)) {
			parameters[1][1] = slmID;
		} else {
			parameters[1][1] = "";
		}
		parameters[2][0] = "$NOW$";
		parameters[2][1] = "'" + df.formatCurrentDateTimeToDefaultTimeZone() + "'";
		parameters[3][0] = "$TODAY$";
		parameters[3][1] = "'" + df.formatCurrentDateToDefaultTimeZone() + "'";

		return SqlUtilities.replaceParameters(c, chartDataSql.toString(), parameters);
	}


	public static Cursor getReport(Context mContext, DbHelper db, int operation) {		
		// operation is used as the REPORTID, and the wrap adds _id. It returns null on error, or
		// else a case-insensitive cursor wrapper that the caller must close.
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
		
		// Column indexes: 1 PrimeTo, 2 SecondaryFrom, 3 SecondaryTo, 4 CurrentToGive. PrimeFrom at
		// index 0 is not read.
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
			
			// No row for the table is returned as an error result.
			if(c.getCount()==0)
			{
				idResult.setErrorMessage("No results available");
				idResult.setErrorOccured(true);
				c.close();
				mDBManager.closeDB();
				return idResult;
			}
			
			c.moveToFirst();
			
			// A null CurrentToGive or PrimeTo returns an error that asks for a synchronization.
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
		
			
			// The ids fit when the last one needed, CurrentToGive + n - 1, is at most PrimeTo.
			// Example: current 10 and n 3 give 10, 11, 12 as long as PrimeTo is 12 or more.
			if(((giveCurrent+numOfIDs)-1)>primeTo)
			{				
				if((!c.isNull(2)) && (!c.isNull(3)))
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
				// Example: current 98, PrimeTo 100, n 5. The loop runs idx 0 to 2 for 98, 99 and
				// 100, which leaves remaining 2.
				for(;idx<=(primeTo-giveCurrent);idx++)
				{
					idResults[idx] = idx + giveCurrent;
				}
				int remaining = numOfIDs - idx;
				
				// The secondary range must hold the rest. Its size is SecondaryTo - SecondaryFrom
				// + 1.
				if((secTo-secFrom)+1<remaining)
				{
					c.close();
					mDBManager.closeDB();
					return createErrorResponse("Not enough array values from secondary range");
				}
				
				// the rest comes from the start of the secondary range
				for(int i=0;i<remaining;i++)
				{
					// Continuing the example with SecondaryFrom 500 gives 500 and 501.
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
				if((!c.isNull(2)) && (!c.isNull(3)))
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
				
				if((secTo-secFrom)+1<remaining)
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
				// Exact use of the prime range. Example: current 98, n 3 and PrimeTo 100 give new
				// current 101, and 101 - 1 equals 100.
				if(newCUrrToGive-1==primeTo)
				{
					// prime range used up, the secondary range becomes the prime one
					primeFrom = c.getLong(2);
					secTo = c.getLong(3);
					// CurrentToGive starts at SecondaryFrom. If SecondaryFrom reads as 0,
					// updateFromAndTo clears the prime fields as well.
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
		// The table name is escaped and quoted in the where clause, and no where arguments are
		// passed.
		return mDBManager.makeUpdate("srPDARange", values, "tablename = '"+escapeSqlLiteral(tableName)+"'", null);
	}

	// Sets the prime range (cleared when primeFrom is 0) and clears the secondary range
	private static  DbResult  updateFromAndTo(long primeFrom,long primeTo,long newCurrToGive,String tablename, LocalDbManager mDBManager) 
	{
		ContentValues values = new ContentValues();
		
		// primeFrom 0 means there is no range to promote, so all five range columns become null.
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
		// Customer, address and task list of one visit, with requestid, inRoute and ActivityID
		// added when those columns exist. The INNER JOIN with CUS drops visits whose cusid has no
		// CUS row, working-day rows included.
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
	
	public static JSONArray selectCusAndVisitInfoFromTblVisits(String slmid, String visitid, Activity context, ProgressDialog dialog) {
		return InteractingWithDatabaseManager.executeQuery(context, getSelectCusAndVisitInfoFromTblVisitsSQL(context, slmid, visitid), dialog);
	}

	public static String getSelectCusAndVisitInfoFromTblVisitsSQL(Context c, String slmid, String visitID){
		
		// Shorter twin where only requestid is optional. The schema is checked on the salesman's
		// database.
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
		// Answers of one survey run, each with its question type. The LEFT OUTER JOIN adds an
		// image path and id when the answer's SPicklist_ID equals a DocImageID, and nulls
		// otherwise.
		String selectSQL=   "SELECT Store_Value,Q_Position,SPicklist_ID,SurveyQuestion_ID,QType,DocImageFilePath,DocImageID FROM " +
				"(SELECT Store_Value,tblSurveyDataDetail.Q_Position,SPicklist_ID,SurveyQuestion_ID,QType FROM tblSurveyDataDetail  " +
				"inner join tblSurveyQuestions on " +
				"tblSurveyQuestions.Survey_QID = tblSurveyDataDetail.SurveyQuestion_ID where " +
				"SurveyData_ID='"+escapeSqlLiteral(surveyDataId)+"' order by QType) " +
				"LEFT OUTER JOIN tblDocImages ON tblDocImages.DocImageID=SPicklist_ID";
		return InteractingWithDatabaseManager.executeQuery(activity, selectSQL, progressDialog);
	}

	/**
	 * The questions of a survey in their order, each with its media (tblMedia) when it has one.
	 */
	public static JSONArray getSurveyDataBySurveyID(Activity activity, String surveyId, ProgressDialog pd) {
		String sql = "SELECT Survey_QID, QTitle, QType, Picklist_Code, CanIgnore, DependOnQuestionID, Q_Position," +
				" DefaultSQLValue, QuestionLayout, tblMedia.MediaID, FileName, IsLocalFile, URI, Downloaded" +
				" FROM tblSurveyQuestions LEFT OUTER JOIN tblMedia ON tblMedia.MediaID = tblSurveyQuestions.MediaID" +
				" WHERE SurveyID = $SURVEYID$ ORDER BY Q_Position";
		// Integer.parseInt rejects a non-numeric surveyId with NumberFormatException before any
		// SQL is sent.
		String[][] params = { { "$SURVEYID$", String.valueOf(Integer.parseInt(surveyId)) } };
		return InteractingWithDatabaseManager.executeQuery(activity, SqlUtilities.replaceParameters(activity, sql, params), pd);
	}

	/**
	 * The possible answers of a picklist, each with its media (image picklists).
	 * @param filter the picklist id answered on the question this one depends on, or null
	 * @param displayValue a part of the display value to look for, or null
	 */
	private static JSONArray getPicklists(Activity activity, String picklistCode, String filter, String displayValue, ProgressDialog pd) {
		// Tokens are appended only for the filters in use, while the parameter matrix always lists
		// all three, with null values for the ones not used.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SPicklist_ID AS SPicklistID, Display_Value, Store_Value, other,");
		sql.append(" tblMedia.MediaID, FileName, IsLocalFile, URI");
		sql.append(" FROM tblSurveyPicklist LEFT OUTER JOIN tblMedia ON tblMedia.MediaID = tblSurveyPicklist.MediaID");
		sql.append(" WHERE Picklist_Code = $CODE$");
		if (filter != null) {
			sql.append(" AND Filter_ID = $FILTER$");
		}
		if (displayValue != null) {
			sql.append(" AND Display_Value LIKE $DISPLAYVALUE$");
		}
		sql.append(" ORDER BY Pos");
		// picklistCode is escaped and quoted, filter must parse as an integer, and displayValue
		// becomes a contains pattern, e.g. ab gives '%ab%'.
		String[][] params = {
				{ "$CODE$", "'" + SqlUtilities.takeCareOfQuote(picklistCode) + "'" },
				{ "$FILTER$", filter == null ? null : String.valueOf(Integer.parseInt(filter)) },
				{ "$DISPLAYVALUE$", displayValue == null ? null : "'%" + SqlUtilities.takeCareOfQuote(displayValue) + "%'" } };
		return InteractingWithDatabaseManager.executeQuery(activity, SqlUtilities.replaceParameters(activity, sql.toString(), params), pd);
	}

	public static JSONArray getPicklistsByPicklistCode(Activity activity, String picklistCode, ProgressDialog pd) {
		return getPicklists(activity, picklistCode, null, null, pd);
	}

	public static JSONArray getPicklistsByPicklistCodeAndFilter(Activity activity, String picklistCode, String filter, ProgressDialog pd) {
		return getPicklists(activity, picklistCode, filter, null, pd);
	}

	public static JSONArray getPicklistsByPicklistCodeAndDisplayValue(Activity activity, String picklistCode, String displayValue, ProgressDialog pd) {
		return getPicklists(activity, picklistCode, null, displayValue, pd);
	}

	public static JSONArray getPicklistsByPicklistCodeAndFilterAndDisplayValue(Activity activity, String picklistCode, String filter,
			String displayValue, ProgressDialog pd) {
		return getPicklists(activity, picklistCode, filter, displayValue, pd);
	}

	/**
	 * Whether a media file of tblMedia has been downloaded to the device (column Downloaded).
	 */
	public static JSONArray getMediaDownloadedInLocalDb(Activity activity, int mediaId, ProgressDialog pd) {
		String[][] params = { { "$MEDIAID$", String.valueOf(mediaId) } };
		return InteractingWithDatabaseManager.executeQuery(activity,
				SqlUtilities.replaceParameters(activity, "SELECT Downloaded FROM tblMedia WHERE MediaID = $MEDIAID$", params), pd);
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
		// mediaID is appended unquoted, and the query always runs on the local database.
		selectSQL.append(mediaID);
		
		CoreDatabaseProperties coreDatabaseProperties = new CoreDatabaseProperties(activity);
		return InteractingWithDatabaseManager.executeQueryOffline(activity, selectSQL.toString(), coreDatabaseProperties);
	}
	
	public static String getVisitActionsForDeleteSQL(Context context, DbHelper dbHelper, String visitID){
		// Builds one SELECT of scalar counts of everything attached to a visit. Which count
		// columns exist depends on the schema checks below, so callers must test each name before
		// reading it.
		StringBuilder selectSQL = new StringBuilder();
		//we want to know if there are other images, surveys, tasks and collections in this visit
		selectSQL.append(" select (select count(tblDocImages.DocImageID) from tblDocImages, tblVisits " +
				" where tblVisits.visitid = tblDocImages.visitid and tblVisits.visitid = "+visitID+") as numOfImages," +
				" (select count(tblSurveyDataHeader.SurveyData_ID) from tblSurveyDataHeader, tblVisits " +
						" where tblVisits.visitid = tblSurveyDataHeader.visitid and tblVisits.visitid = "+visitID+") as numOfSurveys ");
		
		//check if merchandising exists
		if(tableExists("tblMerchData")){
			// tableExists checks the current salesman's database, not dbHelper.
			selectSQL.append(", (select count(tblMerchData.MerchDataID) from tblMerchData, tblVisits " +
					" where tblVisits.visitid = tblMerchData.visitid and tblVisits.visitid = "+visitID+") as numOfMerch ");
		}
		
		// GPS task counts are added only offline, and only when tblGPSPosition has visitid.
		if(InteractingWithDatabaseManager.getOfflineOnlineCode(context) == SharedPreferencesManager.MODE_OFFLINE){
			
			if(SqlUtilities.FieldExists(context, dbHelper, "tblGPSPosition", "visitid", "5","111","1228","1770")){
				selectSQL.append(", (select count(tblGPSPosition.GPSPositionID) from tblGPSPosition " +
						"WHERE tblGPSPosition.visitid = "+visitID+") as numOfLocationTasks ");
				
			}
		}
		
		// numOfDocuments counts documents whose SDT leaves quantity alone, and numOfXVNDocuments
		// those that change it.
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
		// The music-use, music-document and merchandising-header counts follow the same pattern,
		// each gated on its table's column.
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
		
	/**
	 * The counts of the actions of a visit (getVisitActionsForDeleteSQL), for the old visit screen.
	 */
	public static JSONArray getVisitActionsForDelete(Activity activity, String visitID, ProgressDialog pd) {
		// The database is opened only to give FieldExists a DbHelper, and it is closed before the
		// query runs through the mode-dependent executor.
		LocalDbManager localDbManager = new LocalDbManager(activity, SessionParamsProvider.provide().getCurrentSlm().getSlmid());
		localDbManager.openDBReadable();
		String sql = getVisitActionsForDeleteSQL(activity, localDbManager.getDbHelper(), visitID);
		localDbManager.closeDB();
		return InteractingWithDatabaseManager.executeQuery(activity, sql, pd);
	}

	public static JSONArray getVisitSurveyDataDetailsForDelete(Activity activity, String visitID, ProgressDialog pd) {
		return InteractingWithDatabaseManager.executeQuery(activity, getVisitSurveyDataDetailsForDeleteSQL(visitID), pd);
	}

	public static JSONArray getDocumentDataDetailsForDelete(Activity activity, String visitID, ProgressDialog pd) {
		return InteractingWithDatabaseManager.executeQuery(activity, getDocumentDataDetailsForDeleteSQL(visitID), pd);
	}

	public static JSONArray getCollectionDocumentDataDetailsForDelete(Activity activity, String visitID, ProgressDialog pd) {
		return InteractingWithDatabaseManager.executeQuery(activity, getCollectionDocumentDataDetailsForDeleteSQL(visitID), pd);
	}

	public static String getVisitSurveyDataDetailsForDeleteSQL(String visitID){
		return "select tblSurveyDataHeader.SurveyData_ID from tblSurveyDataHeader where tblSurveyDataHeader.visitid = "+visitID;
		
	}
	
	public static String getDocumentDataDetailsForDeleteSQL(String visitID){
		// Documents of the visit whose SDT leaves quantity unchanged, highest document number
		// first.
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
		// Customer visits (cusid set) whose ReplID is null. The local close methods clear ReplID,
		// so the rows they close count here again.
		selectSQL.append("select count(*) as nonReplicatedVisits from tblVisits ");
		selectSQL.append("where ReplID is null and cusid is not null");
		return selectSQL.toString();
	}

	/**
	 * The count of the visits not sent yet (nonReplicatedVisits), for the older customer list
	 * screen.
	 */
	public static JSONArray getNonReplicatedVisits(Activity context, ProgressDialog dialog) {
		return InteractingWithDatabaseManager.executeQuery(context, getNonReplicatedVisitsSQL(), dialog);
	}
	
	public static JSONArray insertDataToTblActivities(Activity act,
			InsertCommand insertCommand, ProgressDialog progressDialog) {
		CoreDatabaseProperties coreDbProperties = new CoreDatabaseProperties(act);
		return InteractingWithDatabaseManager
		.executeGeneralSingleInsertCommandOffline(act, insertCommand, coreDbProperties);
	}

	public static JSONArray getMediaInfoFromTblDocImages(Activity act,
			ProgressDialog progressDialog, String docImageID) {
		// docImageID is appended unquoted.
		String sql = "select DocImageFilePath from tblDocImages where DocImageID="+docImageID;
		return InteractingWithDatabaseManager.executeQuery(null, sql, progressDialog);
	}
	
	public static String getCollectionDocumentDataDetailsForDeleteSQL(String visitID){
		// Collection documents (FID joined with FDT) of the visit, highest document number first.
		String selectSQL =  "SELECT fidid, dosid, docnumber";
		selectSQL += " FROM FID ";
		selectSQL += "INNER JOIN FDT ON FDT.fdtid=FID.fdtid ";
		selectSQL += "WHERE visitid = "+visitID+" ";
		selectSQL += "ORDER BY docnumber DESC";
		return selectSQL;
		
	}

	public static JSONArray getPrevioudsDayKm(Activity act, String slmid){
		
		// Latest end-of-day km: rows with kmend and no customer or request, newest EndTime first,
		// one row only.
		String sql = "SELECT kmend FROM tblVisits WHERE kmend IS NOT NULL " +
				"AND cusid IS NULL AND requestid IS NULL AND slmid = '"+escapeSqlLiteral(slmid)+"' ORDER BY EndTime DESC LIMIT 1";
		
		return InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(act, sql, new CoreDatabaseProperties(act));
	}
	public static HttpResponseResult SetPassword(String slmId, String loginName, String oldPassword, String newPassword, String pattern1,
			String pattern2, String pattern3, String pattern4, String pattern5, String pattern6, Context context) {

		ISessionParams params = SessionParamsProvider.provide();

		// Both passwords go through Utils.Encrypt. pattern1 to pattern6 fill Digits, LowerCase,
		// UpperCase, WhiteSpaces, Symbols and PasswordLength, in that order.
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

		// IMEI is sent as DeviceId and Now as LocalDateTime, as the caller formatted them.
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
		// The factory picks the start-replication call from the synchronization object.
		return StartReplicationFactory.getStartReplication(synchronizationObject).startReplication();
	}

	public static HttpResponseResult callSendData(SynchronizationObject synchronizationObject, Context c, String jsonString) {

		// Posts the JSON payload with the replication object's credentials and id, with the log
		// flag off.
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

    public static HttpResponseResult callSendBlobData(SynchronizationObject replicationObject, Context context, String jsonString) {
        // Same call shape as callSendData, with method SendBlobData2.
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

    public static HttpResponseResult callSendBlobData(SharedPreferencesManager sharedPrefManager, Context context, String jsonString) {
        // The credentials come from the preferences instead of a replication object.
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "SendBlobData2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "ReplicationID", "JsonString", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        // This overload has no replication object to read an id from, so ReplicationID is always
        // sent as -1.
        Object[] values = new Object[]{sharedPrefManager.getSyncCompanyID(), sharedPrefManager.getSyncUsername(),
                sharedPrefManager.getSyncPassword(), -1, jsonString, sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callSendBlobDataOnlineBatch(SharedPreferencesManager sharedPrefManager, Context context, String jsonString,
                                                          int offset, int batchNumber, int totalBatches, String pkValue,
                                                          String slmid) {
        // The upload is identified by SlmId and PKValue instead of a replication id.
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "SendBlobDataOnlineBatch2"; //$NON-NLS-1$
        // Offset, BatchNumber and TotalBatches are forwarded unchanged. The batch arithmetic
        // belongs to the caller.
        String[] names = new String[]{"CompanyID", "UserName", "Password", "JsonString", "SlmId", "PKValue", "Offset", "BatchNumber", "TotalBatches", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        Object[] values = new Object[]{sharedPrefManager.getSyncCompanyID(), sharedPrefManager.getSyncUsername(),
                sharedPrefManager.getSyncPassword(), jsonString, slmid, pkValue, offset, batchNumber, totalBatches, sessionParams.getApplicationVersion()};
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
        // SchemaVersion carries the replication object's schema version.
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
        // The range request names a table and no replication id.
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String url = getUrl();
        String methodName = "GetNewRangeForTable2"; //$NON-NLS-1$
        String[] names = new String[]{"CompanyID", "UserName", "Password", "TableName", "ApplicationVersion"};//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        Object[] values = new Object[]{replicationObject.getCompanyID(), replicationObject.getUsername(),
                replicationObject.getPassword(), tableName, sessionParams.getApplicationVersion()};
        return executeHttpRequest(false, url, methodName, names, values);
    }

    public static HttpResponseResult callGetData(SynchronizationObject replicationObject, Context context) {
        // MaxUV and DBVersion are forwarded as read from the replication object.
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
        // ReplicationSuccessful is the negation of the sync result's error flag, and its message
        // goes as FailureMessage.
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
        // Exceptions set the error flag and message on the placeholder result. Nothing is thrown
        // to the caller.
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
            // The method name is appended to the URL with no separator.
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
        // Read on every call, so a change in the preferences applies to the next request.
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
        // Stored as an int and sent as its decimal text.
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();
        return Integer.toString(sharedPrefManager.getSyncCompanyID());
    }

    private static boolean getWriteCommunicationFileLog() {
        // The value callers pass as executeHttpRequest's debug flag.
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

    /**
     * Loadings of the salesman's warehouse that have not been unloaded (UnloadDate null).
     */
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
        // getExistingSalesOrderDocument selects the SDT types where both values are 0.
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
        // A null result throws here too, and getWrhid turns that into -1.
        JSONObject jo = result.getJSONObject(0);
        if (!jo.getBoolean("success")) {
            throw new Exception(jo.getString("description"));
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
        // The database here is named by the preference's database name, not by the salesman id.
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
            // The transaction uses properties built from the application context and runs through
            // the offline executor.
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
        // Same database choice as the sales variant, the preference's database name.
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
        // Counts this visit's drafts whose SDT changes quantity or value, the opposite of the
        // types deleteSalesAsdraftDocuments removes.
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
        // Open drafts of the visit: quantity-changing types only while not printed, and any type
        // that leaves quantity alone. ASDraft = 1 is compared directly, so NULL does not match.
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


        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));
    }

    public static JSONArray getOpenMerchandiseAsDraftDocument(Context context, String visitid) {
        // Merchandising draft headers of the visit, with their task, scenario and request ids.
        String query = "" +
                "SELECT tblMerchDataHeader.MerchDataHeaderID, " +
                "       tblMerchDataHeader.taskid, " +
                "       tblMerchDataHeader.ScenarioID, " +
                "       tblMerchDataHeader.RequestID " +
                "  FROM tblMerchDataHeader " +
                " WHERE ASDraft = 1 AND " +
                "        tblMerchDataHeader.VisitID = " + visitid + ";";

        return InteractingWithDatabaseManager.executeQueryOffline(context, query, new CoreDatabaseProperties(context));
    }

    public static boolean tableExists(String tableName) {
        ISessionParams sessionParams = SessionParamsProvider.provide();
        String slmID = sessionParams.getCurrentSlm().getSlmid();
        // The database opened is the one named after the current salesman's id, so a current
        // salesman must be set.
        LocalDbManager dbManager = new LocalDbManager(MerchandiseApp.getAppContext(), slmID);
        dbManager.openDBWritable();
        DbResult tableExistsDb = dbManager.tableExists(tableName);
        dbManager.closeDB();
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
        // The four null arguments are passed to FieldExists as given.
        return SqlUtilities.FieldExists(MerchandiseApp.getAppContext(), tableName, columnName, null, null, null, null);
    }


    public static int GetPendingVisitTaskListID(String SlmID, Activity context, String SlmTaskListID) {
        // Counts today's open visits of one task list. %1s inserts the id as text with a minimum
        // width of 1, so it appears unchanged. The strftime part stays outside String.format,
        // where %Y and %m would be read as format specifiers.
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
