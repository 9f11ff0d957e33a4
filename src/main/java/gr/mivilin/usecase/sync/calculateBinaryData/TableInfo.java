/*
 * Holds a table name and its column descriptions as filled in by the calculator; both stay null
 * until set, and the list is stored and returned as given, not copied.
 */
package gr.mivilin.usecase.sync.calculateBinaryData;

import java.util.ArrayList;

public class TableInfo {
    private String mTableName;
    private ArrayList<ColumnInfo> mColumnInfos;

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public ArrayList<ColumnInfo> getColumnInfos() {
        return mColumnInfos;
    }

    public void setColumnInfos(ArrayList<ColumnInfo> columnInfos) {
        mColumnInfos = columnInfos;
    }
}
