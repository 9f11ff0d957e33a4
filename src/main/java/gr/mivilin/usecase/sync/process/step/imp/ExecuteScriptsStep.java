/*
 * Prepares local tables from the server's table list. For each table it may clear the data and,
 * for upload tables, registers a row in the range table and fetches a prime key range when needed.
 * A second pass then fetches a secondary range for every table the database returns as lacking
 * one.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import android.database.Cursor;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.net.results.GetNewRangeResult;
import gr.mivilin.usecase.sync.process.net.results.GetTablesResultData;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.util.ArrayList;

public class ExecuteScriptsStep extends BaseStep {

    public ExecuteScriptsStep(StepClassProvider stepClassProvider){
        super(stepClassProvider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();

        ArrayList<GetTablesResultData> getTablesResultDatas;
        getTablesResultDatas = mCalls.getTables();

        //data is cleared unless the replication type is 2
        boolean doDataDeleting = mCalls.getReplicationType() != 2;

        for (GetTablesResultData resultData:getTablesResultDatas){
            String tableName = resultData.getTableName();
            String primaryKeyFieldName = resultData.getPkColumn();
            int useIdentityRange = resultData.getUseIdentityRange();
            if (doDataDeleting){
                mDatabaseFunctions.deleteData(resultData);
            }

            // Only UPLOAD tables (matched case-insensitively) that have no existing range row are
            // registered. A table that already has a row makes no range call in this pass.
            if (resultData.getArticleType().equalsIgnoreCase("UPLOAD") && !mDatabaseFunctions.hasRecordInSrPdaRange(tableName)){
                mDatabaseFunctions.addRecordInSrPdaRange(tableName,primaryKeyFieldName);

                boolean primeRangeIsNull = mDatabaseFunctions.isPrimeRangeNull(tableName);
                // A new prime range is requested only when the table uses identity ranges (value
                // 1) and its prime range is still null. The from and to values are stored exactly
                // as returned.
                if (useIdentityRange == 1 && primeRangeIsNull){
                    GetNewRangeResult result = mCalls.getNewRangeForTable(tableName);
                    long from = result.getFrom();
                    long to = result.getTo();
                    mDatabaseFunctions.updatePrimeRange(tableName,from, to);
                }
            }
        }
        updateSecondaryRanges();
    }

    /**
     * Walks the cursor from its first row, asking the server for a range for each table name and
     * storing it as that table's secondary range. On an empty cursor isAfterLast is already true,
     * so the loop does nothing. The finally block closes the cursor even if a call throws.
     */
    private void updateSecondaryRanges() throws Exception {
        Cursor tablesCursor = mDatabaseFunctions.getTablesWithNoSecondaryRange();
        try {
        tablesCursor.moveToFirst();
        int nameIndex = tablesCursor.getColumnIndexOrThrow("TableName");
        while (!tablesCursor.isAfterLast()){
            String tableName = tablesCursor.getString(nameIndex);
            GetNewRangeResult result = mCalls.getNewRangeForTable(tableName);
            long from = result.getFrom();
            long to = result.getTo();
            mDatabaseFunctions.updateSecondaryRange(tableName,from, to);
            tablesCursor.moveToNext();
        }
        } finally {
            tablesCursor.close();
        }
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.ExecuteScriptsStepMessage);
    }
}
