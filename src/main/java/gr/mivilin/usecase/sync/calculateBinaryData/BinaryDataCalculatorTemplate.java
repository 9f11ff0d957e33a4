/*
 * Fixes the order of the binary-size calculation while subclasses do the database work: read the
 * table list, describe each table, then add kilobytes table by table. Because calculate is final,
 * no subclass can change this order.
 */
package gr.mivilin.usecase.sync.calculateBinaryData;

import java.util.ArrayList;

public abstract class BinaryDataCalculatorTemplate {

    public final int calculate() throws Exception {

        int totalBinaryDataSize = 0;

        final ArrayList<String> tablesInSrPdaRange = getTablesInSrPdaRange();

        final ArrayList<TableInfo> tableInfos = getTableInfos(tablesInSrPdaRange);

        for (TableInfo tableInfo : tableInfos) {
            if (hasBinaryColumns(tableInfo)) {
                totalBinaryDataSize += calculateBinaryDataInTable(tableInfo);
            }

            final String tableName = tableInfo.getTableName();
            // tblDocImages is matched case-insensitively and adds file-based kilobytes on top of
            // any in-table blob total, using its DocImageFilePath and docimage columns.
            if (tableName.equalsIgnoreCase("tblDocImages")) {
                totalBinaryDataSize += calculateBinaryDataInSD("tblDocImages", "DocImageFilePath", "docimage");
            }
        }

        return totalBinaryDataSize;
    }

    public abstract ArrayList<String> getTablesInSrPdaRange() throws Exception;

    public abstract TableInfo getTableInfo(String tableName) throws Exception;

    public abstract ArrayList<TableInfo> getTableInfos(ArrayList<String> tablesInSrPdaRange) throws Exception;

    public abstract boolean hasBinaryColumns(TableInfo tableInfo) throws Exception;

    protected abstract int calculateBinaryDataInTable(TableInfo tableInfo) throws Exception;

    protected abstract int calculateBinaryDataInSD(String tableName, String filepathColumnAlias,
                                                   String binaryColumnAlias) throws Exception;
}
