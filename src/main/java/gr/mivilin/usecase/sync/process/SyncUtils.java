/*
 * Static helpers that read the local version counters and turn table rows into upload text and
 * binary attachments. getDBVersionAndSchemaVersion reads the srDBVersions row into a fixed-order
 * long array that the presenter maps onto sync parameters. For a TableInfo,
 * makeColumnsStringToSend and makeDataStringToSend apply the same column filter, so the column
 * list and each row's value list line up position by position. getBlobData and getFilesData split
 * the binary columns of a row between them. prepareParamsForInit copies request parameters with
 * every version counter reset.
 */
package gr.mivilin.usecase.sync.process;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Base64;

import androidx.collection.SimpleArrayMap;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.usecase.sync.calculateBinaryData.ColumnInfo;
import gr.mivilin.usecase.sync.calculateBinaryData.TableInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SyncUtils {

    /**
     * Returns {DBVersion, SchemaVersion, UploadDBVersion, BlobDBVersion, InitCompleted} in that
     * order, which differs from the order of the queried column names. If the query reports an
     * error or a cursor read throws SQLiteException, all five entries are -1. With no rows all
     * five stay 0, and with several rows the last row's values win.
     */
    public static long[] getDBVersionAndSchemaVersion(){
        LocalDbManager db = new LocalDbManager(MerchandiseApp.getAppContext());
        db.openDBWritable();
        long[]  array = new long[5];
        DbResult dbResult =db.querySingleTable("srDBVersions", new String[]{"SchemaVersion", "DBVersion", "UploadDBVersion", "BlobDBVersion", "InitCompleted"}, null, null, null, null, null);
        if (dbResult.getErrorOccured()){
            return new long[]{-1L, -1L, -1L, -1L, -1L};
        }
        Cursor cursor = (Cursor) dbResult.getResult();
        try {
            int limit = cursor.getCount();
            for (int i = 0; i < limit; i++) {
                cursor.moveToPosition(i);
                array[0] = cursor.getLong(cursor.getColumnIndex("DBVersion"));
                array[1] = cursor.getLong(cursor.getColumnIndex("SchemaVersion"));
                array[2] = cursor.getLong(cursor.getColumnIndex("UploadDBVersion"));
                array[3] = cursor.getLong(cursor.getColumnIndex("BlobDBVersion"));
                array[4] = cursor.getLong(cursor.getColumnIndex("InitCompleted"));
            }
        }catch (SQLiteException e){
            cursor.close();
            return new long[]{-1L, -1L, -1L, -1L, -1L};
        }
        cursor.close();
        return array;
    }

    /**
     * Joins the column names with commas and then drops the final comma, so columns A and B give
     * "A," then "A,B," and finally "A,B". The trim needs at least one column to be present.
     */
    public static String constructColumnValuesAsString(TableInfo tableInfo){
        StringBuilder columns = new StringBuilder();
        for (ColumnInfo columnInfo : tableInfo.getColumnInfos()) {
            columns.append(columnInfo.getName()).append(",");
        }
        int len = columns.length();
        columns.setLength(len-1);
        return columns.toString();
    }

    /**
     * Skips any column whose declared type contains "BLOB" or "BINARY" (a case-sensitive test),
     * and for tblDocImages also skips DocImageFilePath, LastSentBatch and IsCompleted. This filter
     * must stay identical to the one in makeDataStringToSend, or values would shift against their
     * column names.
     */
    public static String makeColumnsStringToSend(TableInfo table){
        StringBuilder allColumnsBuilder = new StringBuilder();
        String tableName = table.getTableName();
        for (ColumnInfo columnInfo : table.getColumnInfos()) {
            String columnName = columnInfo.getName();
            String columnType = columnInfo.getType();
            if (!columnType.contains("BLOB")  &&
                    !columnType.contains("BINARY") &&
                    !(tableName.equalsIgnoreCase("tblDocImages") &&
                            (columnName.equalsIgnoreCase("DocImageFilePath") ||
                                    columnName.equalsIgnoreCase("LastSentBatch") ||
                                    columnName.equalsIgnoreCase("IsCompleted") )
                     )
               ){
                allColumnsBuilder.append(columnName).append(",");
            }
        }
        // Removes the trailing comma left by the loop; as above, this needs at least one column to
        // survive the filter.
        allColumnsBuilder.setLength(allColumnsBuilder.length() - 1);
        return allColumnsBuilder.toString();
    }

    /**
     * Reads the whole file into memory and returns it Base64-encoded with Android's DEFAULT flags,
     * which break the output into lines. Failures come back as short codes in place of data: "0"
     * when the path is not an existing regular file or cannot be opened, "2" on OutOfMemoryError,
     * and "1" on any other exception.
     */
    private static String getBinaryDataFromPath(final String path){
        try {
          final File binaryDataFile = new File(path);
          if(binaryDataFile.exists() && binaryDataFile.isFile()){
            try (FileInputStream inputStream = new FileInputStream(binaryDataFile)) {
              final int fileLen = (int) binaryDataFile.length();
              byte[] byteArray = new byte[fileLen];
              inputStream.read(byteArray, 0, (int) binaryDataFile.length());
              return Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
          }
        }catch (FileNotFoundException e){
          e.printStackTrace();
          return "0";
        }catch (OutOfMemoryError outEx){
          outEx.printStackTrace();
          return "2";
        }catch (Exception e){
          e.printStackTrace();
          return "1";
        }
        return "0";
    }

    /**
     * Builds one row's values in the order produced by makeColumnsStringToSend, each followed by a
     * comma, including after the last value. Any Replid column takes the replid argument in place
     * of the cursor value. A column missing from the cursor, or holding null, becomes the bare
     * word null. Values of other types, such as numbers, are appended as the cursor returns them.
     */
    public static String makeDataStringToSend(TableInfo table,final Cursor cursor, final short replid) throws ParseException {
        StringBuilder sb = new StringBuilder();
        String data;
        String tableName = table.getTableName();
        for (ColumnInfo columnInfo : table.getColumnInfos()) {
            data = null;
            String columnName = columnInfo.getName();
            String columnType = columnInfo.getType();
            if (!columnType.contains("BLOB") && !columnType.contains("BINARY") &&
                  (!tableName.equalsIgnoreCase("tblDocImages") ||
                     (
                        !columnName.equalsIgnoreCase("DocImageFilePath") &&
                        !columnName.equalsIgnoreCase("LastSentBatch") &&
                        !columnName.equalsIgnoreCase("IsCompleted")
                      )
                  )
                ) {
                if(columnName.equalsIgnoreCase("Replid")){
                    data = Short.toString(replid);
                }else{
                    int index = cursor.getColumnIndex(columnName);
                    if (index != -1) {
                        data = cursor.getString(index);
                    }
                }
                if (data == null) {
                    data = "null";
                } else if (columnType.contains("VARCHAR") || columnType.contains("TEXT") || columnType.contains("DATE") || columnType.contains("UNIQUEIDENTIFIER")) {
                    if(columnType.contains("DATE")) {
                        // A date that cannot be parsed throws ParseException out of this method
                        // and aborts the whole row.
                        data = convertDateToUkLocale(data);
                    }
                    // Single quotes are doubled and commas become ^ so that commas only ever
                    // separate values. For example, O'Neil, Ltd is sent as N'O''Neil^ Ltd'.
                    data = data.replace("'", "''").replace(",", "^");
                    data = "N'" + data + "'";
                }
                sb.append(data).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Collects the BLOB/BINARY column contents of the current cursor row, keyed by column name. A
     * null or missing value becomes an empty array, and the column is still sent. The one
     * exception is tblDocImages with an empty blob and a non-empty imagePath: that column goes to
     * getFilesData, whose condition is the exact negation of the one here, so each binary column
     * ends up in exactly one of the two maps.
     */
    public static SimpleArrayMap<String, byte[]> getBlobData(TableInfo table,Cursor cursor, final String imagePath){
        SimpleArrayMap<String, byte[]> blobColumns = new SimpleArrayMap<>();
        byte[] data;
        String tableName = table.getTableName();
        for (ColumnInfo columnInfo : table.getColumnInfos()) {
            data = null;
            String columnName = columnInfo.getName();
            String columnType = columnInfo.getType();
            if (columnType.contains("BLOB") || columnType.contains("BINARY")){
                int index = cursor.getColumnIndex(columnName);
                if(index != -1) {
                    data = cursor.getBlob(index);
                }
                if(data == null){
                    data = new byte[0];
                }
                if(data.length > 0 ||
                       !tableName.equalsIgnoreCase("tblDocImages")||
                        imagePath.equalsIgnoreCase("")){
                    blobColumns.put(columnName, data);
                }
            }

        }
        return blobColumns;
    }

    /**
     * Returns the binary columns whose content must come from a file on disk. This is only the
     * case for tblDocImages when the stored blob is empty or null and imagePath is non-empty, and
     * then every such column maps to the same File(imagePath).
     */
    public static SimpleArrayMap<String, File> getFilesData(TableInfo table, final Cursor cursor, final String imagePath){
        SimpleArrayMap<String, File> blobColumns = new SimpleArrayMap<>();
        byte[] data;
        String tableName = table.getTableName();
        for (ColumnInfo columnInfo : table.getColumnInfos()) {
            data = null;
            String columnName = columnInfo.getName();
            String columnType = columnInfo.getType();
            if (columnType.contains("BLOB") || columnType.contains("BINARY")){
                int index = cursor.getColumnIndex(columnName);
                if(index != -1) {
                    data = cursor.getBlob(index);
                }
                if(data == null){
                    data = new byte[0];
                }
                if(data.length == 0 &&
                       tableName.equalsIgnoreCase("tblDocImages")&&
                        !imagePath.equalsIgnoreCase(""))
                {
                    blobColumns.put(columnName, new File(imagePath));

                }
            }

        }
        return blobColumns;
    }

    /**
     * Parses the value with the pattern that DateFormatter detects for it and formats it back with
     * that same pattern. Both steps run in UTC, so no time-zone shift is added. Locale.UK governs
     * locale-dependent fields such as month names.
     */
    public static String convertDateToUkLocale(String dateInput) throws ParseException {
        String formatString = DateFormatter.determineDateFormat(dateInput);
        SimpleDateFormat parser = new SimpleDateFormat(formatString, Locale.UK);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date time = parser.parse(dateInput);
        return parser.format(time);
    }


    /**
     * Copies the identity, device and mode fields from the given parameters but sends every
     * version counter as 0 and initCompleted as 0, so the server sees a device with no local data.
     */
    public static SyncParams prepareParamsForInit(SyncParams syncParams){
        SyncParams.SyncParamsBuilder paramsBuilder =new SyncParams.SyncParamsBuilder();
        paramsBuilder.slmid(syncParams.getSlmid());
        paramsBuilder.connectionType(syncParams.getConnectionType());
        paramsBuilder.phoneIMEI(syncParams.getPhoneIMEI());
        paramsBuilder.simCardSn(syncParams.getSimCardSn());
        paramsBuilder.localTime(syncParams.getLocalTime());
        paramsBuilder.osVersion(syncParams.getOsVersion());
        paramsBuilder.programVersion(syncParams.getProgramVersion());
        paramsBuilder.applicationVersion(syncParams.getApplicationVersion());
        paramsBuilder.dbVersion(0L);
        paramsBuilder.fromUV(0L);
        paramsBuilder.schemaVersion(0L);
        paramsBuilder.uploadDbVersion(0L);
        paramsBuilder.blobDbVersion(0L);
        paramsBuilder.initCompleted(0);
        paramsBuilder.replicationType(syncParams.getReplicationType());
        paramsBuilder.syncLargeFiles(syncParams.getSyncLargeFiles());
        return paramsBuilder.build();
    }
}
