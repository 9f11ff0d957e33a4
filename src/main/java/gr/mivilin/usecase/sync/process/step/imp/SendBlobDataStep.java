/*
 * Uploads pending rows of every table in the SR/PDA range that has binary columns, one row per
 * network call. For each table it opens a cursor of rows to send and walks it row by row. For
 * tblDocImages rows it also derives the image file's extension and MIME type. Each call sends the
 * row's text data, blob values and any files, then advances the stored replication id and deletes
 * the sent files. Tables without binary columns are left to SendDataStep, which applies the
 * opposite filter.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.collection.SimpleArrayMap;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.calculateBinaryData.BinaryDataCalculator;
import gr.mivilin.usecase.sync.calculateBinaryData.BinaryDataCalculatorTemplate;
import gr.mivilin.usecase.sync.calculateBinaryData.TableInfo;
import gr.mivilin.usecase.sync.process.SyncUtils;
import gr.mivilin.usecase.sync.process.models.BlobDataInfo;
import gr.mivilin.usecase.sync.process.models.SendDataObject;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendBlobDataStep extends BaseStep {


    public SendBlobDataStep(StepClassProvider provider) {
        super(provider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        BinaryDataCalculatorTemplate binaryDataCalculator = new BinaryDataCalculator();
        ArrayList<String> tables = binaryDataCalculator.getTablesInSrPdaRange();
        List<TableInfo> tableInfos = binaryDataCalculator.getTableInfos(tables);
        for (TableInfo ti : tableInfos) {
            // Only tables with binary columns pass here, so each table is handled by exactly one
            // of this step and SendDataStep.
            if (binaryDataCalculator.hasBinaryColumns(ti)) {
                sendBlobData(ti);
            }
        }
    }

    private void sendBlobData(TableInfo ti) throws Exception {
        final String tableName = ti.getTableName();
        String clmns = SyncUtils.constructColumnValuesAsString(ti);
        Cursor cursor = mDatabaseFunctions.getRowsToSend(clmns, ti.getTableName());
        try {

        // An empty cursor returns at once; the finally block still closes it.
        if (cursor.getCount() == 0) {
            return;
        }


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Check which is the table name and send the file along with its data.
            int docImagePathIndex = -1;
            // Only tblDocImages carries a file path; for other tables the index stays -1 and the
            // path stays null. getColumnIndex also returns -1 when the column is absent.
            if (tableName.equalsIgnoreCase("tblDocImages")) {
                docImagePathIndex = cursor.getColumnIndex("DocImageFilePath");
            }

            String docImagesFilePathToSend = null;

            if (docImagePathIndex != -1) {
                docImagesFilePathToSend = cursor.getString(docImagePathIndex);
            }


            String fileExtension = null;
            String mimeType = null;

            // A null or empty path leaves both the extension and the MIME type null.
            if (!TextUtils.isEmpty(docImagesFilePathToSend)) {
                Uri uri = Uri.fromFile(new File(docImagesFilePathToSend));
                fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(fileExtension);
            }


            BlobDataInfo data = new BlobDataInfo();
            data.setDocImagePathName(docImagesFilePathToSend);
            data.setFileExtension(fileExtension);
            data.setMimeType(mimeType);

            // One network call per row, so a table with n pending rows makes n calls.
            sendBlobDataWithOneCall(ti, cursor, data);
            cursor.moveToNext();
        }
        } finally {
            cursor.close();
        }
    }

    private void sendBlobDataWithOneCall(TableInfo table, Cursor cursor, BlobDataInfo data) throws Exception {
        // Prepare data to send to SR
        final String tableName = table.getTableName();
        short replId = mCalls.getReplicationId();
        // The cursor's last column is read as the value later passed to updateReplId.
        long maxReplId = cursor.getLong(cursor.getColumnCount() - 1);
        String columns = SyncUtils.makeColumnsStringToSend(table);
        String sData = SyncUtils.makeDataStringToSend(table, cursor, replId);
        ArrayList<String> array = new ArrayList<>();
        array.add(sData);

        String docImagePathName = data.getDocImagePathName();
        SimpleArrayMap blobData = SyncUtils.getBlobData(table, cursor, docImagePathName);

        SimpleArrayMap<String, File> filesData = SyncUtils.getFilesData(table, cursor, docImagePathName);

        SendDataObject sendDataObject = new SendDataObject();

        sendDataObject.setData(array);
        sendDataObject.setColumns(columns);
        sendDataObject.setTable(tableName);

        mCalls.sendBlobData(sendDataObject, blobData, filesData);

        // Runs only after sendBlobData returns; if the send throws, this update and the file
        // deletions below are skipped.
        mDatabaseFunctions.updateReplId(replId, maxReplId, tableName);

        // Each file in filesData is deleted only after the send and the id update have both
        // finished.
        for (int i = 0, size = filesData.size(); i < size; i++) {
            filesData.valueAt(i).delete();
        }

    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.SendBlobDataStepMessage);
    }

}
