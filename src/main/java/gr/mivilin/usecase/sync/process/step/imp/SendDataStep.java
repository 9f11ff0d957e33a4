/*
 * Uploads pending rows of every SR/PDA-range table without binary columns, in batches of up to
 * mUploadBatchSize rows. Each pass queries a batch, converts it to data strings, sends it, then
 * stores the batch's last value as the new replication id. Looping stops once a query returns no
 * rows or fewer rows than the batch size.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import android.database.Cursor;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.calculateBinaryData.BinaryDataCalculator;
import gr.mivilin.usecase.sync.calculateBinaryData.BinaryDataCalculatorTemplate;
import gr.mivilin.usecase.sync.calculateBinaryData.ColumnInfo;
import gr.mivilin.usecase.sync.calculateBinaryData.TableInfo;
import gr.mivilin.usecase.sync.process.SyncUtils;
import gr.mivilin.usecase.sync.process.models.SendDataObject;
import gr.mivilin.usecase.sync.process.net.NonBinaryDataToSendConverter;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.util.ArrayList;
import java.util.List;

public class SendDataStep extends BaseStep {

    private final Configuration mConfiguration = Configuration.newInstance();
    /**
     * Read once when the step is built and used for both the query limit and the "more rows"
     * check.
     */
    private final int mUploadBatchSize = mConfiguration.getUploadBatchSize();

    public SendDataStep(StepClassProvider provider) {
        super(provider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        BinaryDataCalculatorTemplate binaryDataCalculator = new BinaryDataCalculator();
        ArrayList<String> tables = binaryDataCalculator.getTablesInSrPdaRange();
        List<TableInfo> tableInfos = binaryDataCalculator.getTableInfos(tables);
        for (TableInfo ti : tableInfos) {
            if (!binaryDataCalculator.hasBinaryColumns(ti)) {
                sendData(ti);
            }
        }
    }


    private void sendData(final TableInfo ti) throws Exception {
        // 1. Get column values from database, separated by comma


        String columnValues = SyncUtils.constructColumnValuesAsString(ti);

        // 2. Create a list of SendDataObjects
        SendDataObject sendDataObject = new SendDataObject();
        // One replication id is fetched per table and reused for every batch of that table.
        short replId = mCalls.getReplicationId();
        String table = ti.getTableName();

        NonBinaryDataToSendConverter nonBinaryDataToSendConverter = new NonBinaryDataToSendConverter();
        ArrayList<ColumnInfo> columnInfos = ti.getColumnInfos();

        boolean hasMore = true;

        while (hasMore) {
            ArrayList<SendDataObject> array = new ArrayList<>();

            Cursor cursor = mDatabaseFunctions.getRowsToSend(columnValues, ti.getTableName(), mUploadBatchSize);
            // An empty batch is closed here because the break skips the close further down.
            if (cursor.getCount() == 0) {
                cursor.close();
                break;
            } else {
                // With a batch size of 100 and 250 pending rows, queries return 100, 100 and 50,
                // so the loop ends after the third send. A batch exactly equal to the size forces
                // one more query.
                hasMore = cursor.getCount() == mUploadBatchSize;
            }

            ArrayList<String> dataToSend = nonBinaryDataToSendConverter.convert(cursor, mUploadBatchSize, columnInfos, replId);
            sendDataObject.setTable(table);
            sendDataObject.setColumns(columnValues);
            sendDataObject.setData(dataToSend);
            array.add(sendDataObject);

            // The last row's final column supplies maxRecID; the cursor is closed before the
            // network call.
            cursor.moveToLast();
            long maxRecID = cursor.getLong(cursor.getColumnCount() - 1);
            cursor.close();

            // 3. Send data
            mCalls.sendData(array);

            // 4. Update data with the MaxRecID
            mDatabaseFunctions.updateReplIds(replId, maxRecID, table);
        }
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.SendDataStepMessage);
    }

}
