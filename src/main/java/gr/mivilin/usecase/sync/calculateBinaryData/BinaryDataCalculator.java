package gr.mivilin.usecase.sync.calculateBinaryData;

import android.database.Cursor;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.LocalDbManager;

import java.io.File;
import java.util.ArrayList;

public class BinaryDataCalculator extends BinaryDataCalculatorTemplate {

    /**
     * Created from the application context and opened writable in the constructor; every query of
     * this instance goes through it.
     */
    private LocalDbManager mDbManager = new LocalDbManager(MerchandiseApp.getAppContext());

    public BinaryDataCalculator() {
        mDbManager.openDBWritable();
    }

    @Override
    public ArrayList<String> getTablesInSrPdaRange() throws Exception {
        ArrayList<String> tablesInSrPdaRange = new ArrayList<>();
        mDbManager.getDbHelper().getWritableDatabase().releaseReference();
        DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("SELECT tablename" + " FROM srPDARange");
        if (dbResult.getErrorOccured()) {
            throw new Exception(dbResult.getErrorMessage());
        }
        final Cursor result = dbResult.getResult();
        try {
            result.moveToFirst();
            while (!result.isAfterLast()) {
                final String tableName = result.getString(0);
                tablesInSrPdaRange.add(tableName);
                result.moveToNext();
            }
        } finally {
            result.close();
        }

        return tablesInSrPdaRange;
    }

    @Override
    public TableInfo getTableInfo(String tableName) throws Exception {
        TableInfo tableInfo = new TableInfo();
        tableInfo.setTableName(tableName);

        mDbManager.getDbHelper().getWritableDatabase().releaseReference();
        DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("PRAGMA table_info(" + tableName + ")");
        if (dbResult.getErrorOccured()) {
            throw new Exception(dbResult.getErrorMessage());
        }

        ArrayList<ColumnInfo> columnInfos = new ArrayList<>();

        final Cursor result = dbResult.getResult();
        try {
            result.moveToFirst();
            while (!result.isAfterLast()) {
                ColumnInfo columnInfo = new ColumnInfo();
                columnInfo.setCid(result.getInt(result.getColumnIndexOrThrow("cid")));
                columnInfo.setName(result.getString(result.getColumnIndexOrThrow("name")));
                columnInfo.setType(result.getString(result.getColumnIndexOrThrow("type")));
                columnInfo.setNotNull(result.getInt(result.getColumnIndexOrThrow("notnull")) == 1);
                columnInfo.setDefaultValue(result.getString(result.getColumnIndexOrThrow("dflt_value")));
                columnInfo.setPrimaryKey(result.getInt(result.getColumnIndexOrThrow("pk")) == 1);

                columnInfos.add(columnInfo);
                result.moveToNext();
            }
        } finally {
            result.close();
        }

        tableInfo.setColumnInfos(columnInfos);

        return tableInfo;
    }

    @Override
    public ArrayList<TableInfo> getTableInfos(ArrayList<String> tablesInSrPdaRange) throws Exception {
        ArrayList<TableInfo> tableInfos = new ArrayList<>();

        for (String tableName : tablesInSrPdaRange) {
            TableInfo tableInfo = getTableInfo(tableName);
            tableInfos.add(tableInfo);
        }

        return tableInfos;
    }

    @Override
    public boolean hasBinaryColumns(TableInfo tableInfo) throws Exception {
        ArrayList<ColumnInfo> columnInfos = tableInfo.getColumnInfos();
        for (final ColumnInfo column : columnInfos) {
            final String type = column.getType();
            if (type.equalsIgnoreCase("blob") || type.equalsIgnoreCase("varbinary")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int calculateBinaryDataInTable(TableInfo tableInfo) throws Exception {
        final String tableName = tableInfo.getTableName();
        final StringBuilder sqlBuilder = new StringBuilder();

        final ArrayList<ColumnInfo> columnInfos = tableInfo.getColumnInfos();
        for (final ColumnInfo column : columnInfos) {
            final String columnName = column.getName();
            final String type = column.getType();
            if (type.equalsIgnoreCase("blob") || type.equalsIgnoreCase("varbinary")) {
                // length(hex(x))/2 gives the byte count of a blob, because hex writes two
                // characters per byte; rows with ReplID set or a null column are left out.
                sqlBuilder.append("select sum(length(hex(");
                sqlBuilder.append(columnName);
                sqlBuilder.append("))/2) as binarysize from ");
                sqlBuilder.append(tableName);
                sqlBuilder.append(" where ReplID is NULL and ");
                sqlBuilder.append(columnName);
                sqlBuilder.append(" is not null ");
                sqlBuilder.append("union all ");
            }
        }

        // drop the trailing "union all "
        sqlBuilder.setLength(sqlBuilder.length() - 10);

        mDbManager.getDbHelper().getWritableDatabase().releaseReference();
        final DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB(sqlBuilder.toString());
        if (dbResult.getErrorOccured()) {
            throw new Exception(dbResult.getErrorMessage());
        }

        final Cursor sizeResult = dbResult.getResult();
        int sizeValue = 0;
        try {
            sizeResult.moveToFirst();

            while (!sizeResult.isAfterLast()) {
                final int columnSizeValue = sizeResult.getInt(0);
                sizeValue += columnSizeValue;
                sizeResult.moveToNext();
            }
        } finally {
            sizeResult.close();
        }

        return sizeValue / 1024;
    }

    @Override
    protected int calculateBinaryDataInSD(String tableName, String filepathColumnAlias,
                                          String binaryColumnAlias) throws Exception {

        mDbManager.getDbHelper().getWritableDatabase().releaseReference();
        final DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("select " +
                filepathColumnAlias + " from " + tableName + " where replid is null and " +
                binaryColumnAlias + " is null");

        if (dbResult.getErrorOccured()) {
            throw new Exception(dbResult.getErrorMessage());
        }

        final Cursor sizeResult = dbResult.getResult();
        int sizeValue = 0;
        try {
            sizeResult.moveToFirst();

            // Looked up once before the loop; a missing alias column throws
            // IllegalArgumentException before any row is read.
            int filepathColIndex = sizeResult.getColumnIndexOrThrow(filepathColumnAlias);

            while (!sizeResult.isAfterLast()) {
                final String filePath = sizeResult.getString(filepathColIndex);
                if (filePath != null && StringUtils.isNotBlank(filePath)) {
                    final int fileSize = calculateFileSize(filePath);
                    sizeValue += fileSize;
                }
                sizeResult.moveToNext();
            }
        } finally {
            sizeResult.close();
        }

        return sizeValue / 1024;
    }

    /**
     * File.length() returns 0 for a missing file, so such a path adds nothing; a 10-byte file
     * gives ceil(10 / 4) = 3, times 3 = 9.
     */
    private int calculateFileSize(String filePath) {
        File file = new File(filePath);
        // every 4 bytes of the file are counted as 3
        return (int) Math.ceil((double) file.length() / 4) * 3;
    }
}
