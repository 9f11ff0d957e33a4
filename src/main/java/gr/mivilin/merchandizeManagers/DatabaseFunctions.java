package gr.mivilin.merchandizeManagers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains all database functions.<br>
 * It uses a SINGLETON, so always obtain an instance through newInstance
 * 
 */
public class DatabaseFunctions{
    private static DatabaseFunctions sDatabaseFunctions;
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

    public static void destroyDatabaseFunctions() {
        if (sDatabaseFunctions !=null) {
            sDatabaseFunctions = null;
        }
    }

    private static final String COMMAND = "ExecuteQuery2";
    private static final String QUERY = "GetDataTable2";
    private static final String GETEXTENSIVEDATA = "GetExtensiveDataTable2";
    private static final String BINARY = "SendBinary2";
    private static final String GETWEBSERVICEVERSION = "GetWebServiceVersion2";

    private static final String USERNAME_PARAM = "UserName";
    private static final String PASSWORD_PARAM = "Password";
    private static final String COMPANYID_PARAM = "CompanyID";
    private static final String SQL_PARAM = "SqlString";
    private static final String APPLICATION_VERSION = "ApplicationVersion";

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

    private static final String _ID_SQLITE_CURSOR_LOADER = "rowid AS _id";

    public static String getTableId(String tablename) {
        return tablename + "." + _ID_SQLITE_CURSOR_LOADER;
    }

    public static JSONArray getNearCustomersForMap(CustomerListActivityCachedObj customerListActivityCachedObj, String cusid, double Latitude, double Longitude,
        Activity activity, ProgressDialog progressDialog) {
        Configuration configuration = Configuration.newInstance();
        String[][] parameters;
        if (customerListActivityCachedObj.isInRouteChecked() == null || !customerListActivityCachedObj.isInRouteChecked() || customerListActivityCachedObj.getDateSelected() == null) {
            parameters = (String[][]) Array.newInstance(String.class, 4, 2);
        } else {
            parameters = (String[][]) Array.newInstance(String.class, 5, 2);
        }
        String sql = null;
        int offlineOnlineCode = InteractingWithDatabaseManager.getOfflineOnlineCode(activity);
        if (offlineOnlineCode == 2){
            sql = customerListActivityCachedObj.getListXmlParsing().getOfflineSql();
            parameters[0][0] = NEAR_PARAMETER;
            parameters[0][1] = customerListActivityCachedObj.getListXmlParsing().getOfflineNear();
            if (customerListActivityCachedObj.isInRouteChecked() != null && customerListActivityCachedObj.isInRouteChecked() && customerListActivityCachedObj.getDateSelected() != null){
                sql = customerListActivityCachedObj.getListXmlParsing().getOfflineRoute();
                DateFormatter newDateFormatter = new DateFormatter();
                parameters[4][0] = DATE_PARAMETER;
                parameters[4][1] = "'" + newDateFormatter.formatDateTimeToDefaultTimeZone(customerListActivityCachedObj.getDateSelected()) + "'";
            }
        }
        parameters[1][0] = LONGITUDE;
        parameters[1][1] = Longitude + "";
        parameters[2][0] = LATITUDE;
        parameters[2][1] = Latitude + "";
        parameters[3][0] = CUSID_PARAMETER;
        parameters[3][1] = "0";
        sql = SqlUtilities.replaceParameters(activity, sql, parameters);
        ListViewXMLParsing listViewXMLParsing = customerListActivityCachedObj.getListXmlParsing();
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
                    }
                }
                sql = sql.replace(asterisk, sqlString);
            }
        }
        return InteractingWithDatabaseManager.executeQuery(activity, sql, progressDialog);
    }


    public static String getCustomersSQL(ListViewXMLParsing listViewXMLParsing, boolean isInRouteChecked, boolean isNear, double Latitude, double Longitude, Date date,
        Context context) {
        Configuration configuration = Configuration.newInstance();
        String[][] parameters;
        if (isInRouteChecked == false || date == null) {
            parameters = (String[][]) Array.newInstance(String.class, 4, 2);
        } else {
            parameters = (String[][]) Array.newInstance(String.class, 5, 2);
        }
        String sql = null;
        int offlineOnlineCode = InteractingWithDatabaseManager.getOfflineOnlineCode(context);
        if (offlineOnlineCode == 2) {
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
                parameters[0][1] = listViewXMLParsing.getOfflineNear();
                parameters[1][0] = LONGITUDE;
                parameters[1][1] = Longitude + "";
                parameters[2][0] = LATITUDE;
                parameters[2][1] = Latitude + "";
            } else {
                parameters[0][0] = NEAR_PARAMETER;
                parameters[0][1] = "(1=1)";
                parameters[1][0] = LATITUDE;
                parameters[1][1] = 0.0 + "";
                parameters[2][0] = LONGITUDE;
                parameters[2][1] = 0.0 + "";
            }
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
        return sql;
    }

    public static String getCustomersSQLByCusID(ListViewXMLParsing listViewXMLParsing, boolean isNear, double Latitude, double Longitude, Context context, String cusid) {
        Configuration configuration = Configuration.newInstance();
        String sql = listViewXMLParsing.getOfflineSql();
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
        sql = "SELECT * FROM (" + sql + ") AS temp WHERE cusid="+cusid;
        return sql;
    }
}
