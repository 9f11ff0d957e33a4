package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.ActivityCallingWebService;
import gr.mivilin.core.ChangeProgressDialogMessageInUIThread;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeAdapters.SyncErrorAdapter;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.ReplicationJSONArrayParser;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * UI Responsible for handling rows, while updating the remote database.
 */
public class SyncErrorDialogActivity extends ActivityCallingWebService {

    /** Id of the "delete all out of sync rows" confirmation dialog */
    private static final int DIALOG_DELETE_ALL = 63;

    /**
     * Rows handed over in the sync_errors extra; the same list object is given to the adapter, and
     * uploads fetch rows from it by index. getSerializable yields null when extras exist without
     * that key, which is why deleteBlobDataFromLocalDb tests for null.
     */
    private ArrayList<SyncErrorObject>          data;

    /**
     * Gives the current slm id that names the local database opened by each upload and by
     * delete-all.
     */
    private final ISessionParams        mSessionParams = SessionParamsProvider.provide();
    /**
     * Read for whether delete-all is offered and for the media batch size in KB. That size decides
     * between one call and a batched upload, and it sets the size of each batch.
     */
    private final Configuration         mConfiguration = Configuration.newInstance();

    /**
     * Reads the sync errors from the intent and sets up the delete all and ignore buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_error_dialog);

        // retrieve the intent that called the activity
        if (getIntent().getExtras() != null) {
            // Unchecked cast: only the ArrayList type is checked at runtime, not the element type.
            data = (ArrayList<SyncErrorObject>) getIntent().getExtras().getSerializable("sync_errors");
        }
        else {
            // With no extras at all the list is empty, so the screen shows no rows and delete-all
            // has nothing to remove.
            data = new ArrayList<SyncErrorObject>();
        }

        // set the list adapter
        ListView listView = (ListView) this.findViewById(R.id.SyncErrorListView);
        // The adapter receives this same list object rather than a copy made here.
        SyncErrorAdapter adapter = new SyncErrorAdapter(this, data);
        listView.setAdapter(adapter);

        // set the delete all button listener
        Button button = (Button)this.findViewById(R.id.SyncErrorDeleteAllBtn);

        // create the [onClickListener] to register with the button
        if (mConfiguration.getAllowDeleteOutOfSyncImages()) {
            // Only when the configuration allows deleting out of sync media does the button open
            // the confirmation dialog by its id.
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // show alert-out of sync
                    showDialog(DIALOG_DELETE_ALL);
                }
            });
            button.setVisibility(View.VISIBLE);
        }
        else {
            // Otherwise the button gets a listener that does nothing and is removed from the
            // layout with GONE, so it takes no space.
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {}
            });
            button.setVisibility(View.GONE);
        }


        // set the ignore button listener
        Button ignoreButton = (Button)this.findViewById(R.id.SyncErrorIgnoreBtn);

        // create the [onClickListener] to register with the button
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ignore closes the screen and leaves every listed row unchanged in the local
                // database.
                SyncErrorDialogActivity.this.finish();
            }
        });
    }

    /**
     * Starts uploading the item at the given position.
     * @param location - Row position.
     */
    public void uploadItemAsyncTask(int location) {
        // A new task is built for each call because an AsyncTask instance can run only once. Its
        // position indexes data and is read again in onPreExecute, doInBackground and
        // onPostExecute, so data must keep its order while the task runs.
        UploadItemAsyncTask uploadItemAsyncTask = new UploadItemAsyncTask(location);
        uploadItemAsyncTask.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // myActivityContext comes from ActivityCallingWebService and serves as the dialog context.
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivityContext);

        switch (id) {
            case DIALOG_DELETE_ALL:
                // The dialog cannot be cancelled, so back cannot dismiss it and one of the two
                // buttons must be pressed.
                builder.setCancelable(false);
                builder.setTitle(R.string.WarningTitle);
                builder.setMessage(R.string.SyncErrorDialogActivityDeleteAllMediaWarning);
                // removeDialog drops the dialog Android caches for this id, so each showDialog
                // call builds it again here. The delete task then runs with its own progress
                // dialog.
                builder.setPositiveButton(R.string.WarningOKText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            // get rid of this
                            removeDialog(DIALOG_DELETE_ALL);

                            // delete all the rows
                            DeleteAllAsyncTask deleteAllAsyncTask = new DeleteAllAsyncTask();
                            deleteAllAsyncTask.execute();
                            return;
                    }
                });
                builder.setNegativeButton(R.string.WarningNOTOKText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // get rid of this
                        removeDialog(DIALOG_DELETE_ALL);
                        return;
                    }
                });

                return builder.create();

            default:
                // Other ids are left to the superclass.
                return super.onCreateDialog(id);
        }
    }

    /**
     * A nested [AsyncTask] class used to upload a single out of sync item to the web server.
     */
    public class UploadItemAsyncTask extends AsyncTask<Void, Void, IResult> {
        /** The location of the selected data object */
        private int     position = -1;

        /**
         * Stores the position of the row to upload.
         * @param position - The row position.
         */
        public UploadItemAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {

            // No progress dialog is shown while the activity is finishing. activitysProgressDialog
            // is the inherited field that the send helpers update and
            // dismissActivitysProgressDialog closes.
            if(!myActivityContext.isFinishing()){
                    activitysProgressDialog = ProgressDialog.show(myActivityContext,
                        myActivityContext.getString(R.string.app_name),
                        myActivityContext.getString(
                            R.string.SyncErrorDialogActivityUploadItemDialogText,
                            data.get(position).getFileName()
                        ), false, false);
                }
        }

        /** {@inheritDoc} */
        @Override
        protected IResult doInBackground(Void... params) {
            // Runs the whole upload off the UI thread; uploadImage turns every Exception and
            // OutOfMemoryError into an error result rather than throwing.
            return uploadImage();
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(IResult dbResult) {
            // The progress dialog is closed first so each message or toast below appears without
            // it.
            dismissActivitysProgressDialog();

            // A null result gets a message naming the file of the row.
            if (dbResult == null) {
                // something very bad happened:
                showInformativeMessage(myActivityContext.getString(
                    R.string.SyncErrorDialogActivityUploadItemErrorDialogText,
                    data.get(position).getFileName()
                ));
                return;
            }
            else if (dbResult.getErrorOccured()) {
                // Errors from the local database, the file checks or the web service arrive here
                // with their own message.
                showInformativeMessage(dbResult.getErrorMessage());
                return;
            }
            else{
                try {
                    // clear the list's data
                    SyncErrorAdapter adapter = (SyncErrorAdapter) ((ListView) SyncErrorDialogActivity.this
                        .findViewById(R.id.SyncErrorListView))
                        .getAdapter();

                    // The row is kept in a local so its file name is still at hand for the toast
                    // after clearData.
                    SyncErrorObject syncErrorObjectData = data.get(position);
                    adapter.clearData(syncErrorObjectData);

                    // let the user know the upload succeeded
                    Toast.makeText(myActivityContext,
                        myActivityContext.getString(R.string.SyncErrorDialogActivityUploadItemSuccessDialogText,
                                                    syncErrorObjectData.getFileName()),
                        Toast.LENGTH_SHORT).show();

                    // This class never removes rows from data, so the list becomes empty only if
                    // the adapter's clearData changes the shared list. When it does, the upload
                    // and cache directories are emptied through Utils and the screen closes.
                    if(data.isEmpty()){
                        Utils.clearUploadDirectory();
                        Utils.clearCacheDirectory();
                        finish();
                    }
                } catch(Exception e){
                    // Exceptions and OutOfMemoryError while refreshing the list are shown as
                    // messages on the UI thread.
                    showInformativeMessage(e.getMessage());
                } catch (OutOfMemoryError e) {
                    showInformativeMessage(e.getMessage());
                }
            }
        }

        /**
         * Sends the selected row with its binary data and, when successful,
         * updates its [ReplID] value in the local database.
         * @return - The result of the upload.
         */
        private IResult uploadImage() {
            SyncErrorObject selectedObject = data.get(position);
            String slmId = mSessionParams.getCurrentSlm().getSlmid();
            // The manager is declared outside the try so both catch blocks can close the database
            // it opened.
            LocalDbManager groupdDbManager = new LocalDbManager(myActivityContext, slmId);
            try {
                LocalDbManager localDbManager = groupdDbManager;
                localDbManager.openDBWritable();
                DbResult<Cursor> dbResult = localDbManager.executeQueryInLocalDB("PRAGMA table_info(" + selectedObject.getTableName() + ")");
                if (dbResult.getErrorOccured()) {
                    localDbManager.closeDB();
                    return dbResult;
                }
                Cursor cursor = dbResult.getResult();
                // No rows means the local database has no table by that name; this is reported as
                // an error after the database is closed.
                if(cursor.getCount() == 0){
                    localDbManager.closeDB();
                    DbResult<String> result = new DbResult<String>();
                    result.setErrorOccured(true);
                    result.setErrorMessage("Pragma statement in table " + selectedObject.getTableName() +  " not completed succesfully");
                    return result;
                }

                String[] tuple = null;
                cursor.moveToFirst();
                // tuple[0] is every column name except ReplId, joined by commas, with ReplID
                // appended last; tuple[1] is the primary key column. The helper reads the current
                // row before advancing, which is why the cursor is moved to the first row just
                // above.
                tuple = constructColumnValuesAsStringAndGetPrimaryKeyColumnName(cursor);
                String columns = tuple[0];

                // The previous helper walked the cursor past the last row, so it is rewound before
                // the types are read in the same order.
                cursor.moveToFirst();
                // Types come out in the order of tuple[0]. For columns Id INTEGER, ReplId INTEGER,
                // Name TEXT, DocImage BLOB the names are Id,Name,DocImage,ReplID and the types
                // INTEGER,TEXT,BLOB,INTEGER, so index i of both arrays and of the data query below
                // describes one column.
                String[] resultArray = getFieldValues(cursor);
                String[] columnsArray = constructColumnValuesAsStringArray(columns);

                // Column names sent to the server leave out binary columns and, for tblDocImages,
                // the local only DocImageFilePath, LastSentBatch and IsCompleted.
                String columnsToSend = makeColumnsStringToSend(resultArray, columnsArray, selectedObject.getTableName());
                // Names of the BLOB or BINARY columns. With none, the empty builder makes the
                // trimming substring throw, and the catch below turns that into an error result.
                String binaryColumnsToSend = makeBinaryColumnsStringToSend(resultArray, columnsArray);

                // Selects the row by its primary key with rowid appended as the last column, so
                // the data cursor holds one column more than the names, e.g. select
                // Id,Name,DocImage,ReplID,rowid from T where Id = 5. The key field and id are
                // joined into the SQL as they are.
                DbResult<Cursor> dbResult2 = localDbManager.executeQueryInLocalDB("select " + columns + ",rowid from " + selectedObject.getTableName() + " where " + selectedObject.getPKField() + " = " + selectedObject.getId());
                if(dbResult2.getErrorOccured()){
                    DbResult<String> result = new DbResult<String>();
                    result.setErrorOccured(true);
                    result.setErrorMessage(dbResult2.getErrorMessage());
                    localDbManager.closeDB();
                    return result;
                }

                Cursor dataCursor = dbResult2.getResult();

                // A row that no longer exists comes back without an error, so onPostExecute drops
                // it from the list as if it had been uploaded.
                if(dataCursor.getCount() ==0){
                    DbResult<String> result = new DbResult<String>();
                    result.setErrorOccured(false);
                    //close the DB!!!
                    localDbManager.closeDB();
                    return result;
                } else {
                    // The types, the names and the data cursor without rowid must all have the
                    // same count; in the example above each is four, with five cursor columns.
                    if((resultArray.length == columnsArray.length) && (resultArray.length == dataCursor.getColumnCount() -1)){
                        dataCursor.moveToFirst();
                        ContentValues cv = new ContentValues();
                        SyncResult uploadResult = null;
                        // Only a tblDocImages row whose image is estimated above the batch size
                        // goes in batches; every other row is sent in a single call.
                        if(checkIfDataExceedsMaxMediaBatchSize(dataCursor, selectedObject.getTableName())){
                            uploadResult = sendBinaryDataWithMultipleWebServiceCalls(
                                localDbManager, dataCursor, resultArray, columnsArray, selectedObject,
                                columnsToSend, binaryColumnsToSend, cv, tuple
                            );
                        } else {
                            // when the image data was sent successfully, we can
                            // update the [ReplID] value
                            uploadResult = sendBinaryDataWithOneWebServiceCall(
                                localDbManager, dataCursor, resultArray, columnsArray, selectedObject, cv, columnsToSend, binaryColumnsToSend
                            );
                        }
                        cursor.close();
                        localDbManager.closeDB();
                        if (uploadResult.getErrorOccured()) {
                            if (dataCursor != null) {
                                dataCursor.close();
                            }
                            return uploadResult;
                        }

                        dataCursor.close();
                        DbResult<String> result = new DbResult<String>();
                        result.setErrorOccured(false);
                        return result;
                    } else {
                        DbResult<String> result = new DbResult<String>();
                        result.setErrorOccured(true);
                        result.setErrorMessage("Error in parsing the data in order to create the column parameters for table " + selectedObject.getTableName());
                        localDbManager.closeDB();
                        return result;
                    }
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while reading blobs or files is reported as an error
                // result instead of ending the task.
                e.printStackTrace();
                groupdDbManager.closeDB();
                DbResult<String> result = new DbResult<String>();
                result.setErrorOccured(true);
                result.setErrorMessage(e.getMessage());
                return result;
            }
            catch (Exception uue) {
                uue.printStackTrace();
                groupdDbManager.closeDB();
                DbResult<String> result = new DbResult<String>();
                result.setErrorOccured(true);
                result.setErrorMessage(uue.getMessage());
                return result;
            }
        }

        /**
         * Reports through SyncResult the number of the last batch already sent for this row, or 0
         * to start again from the metadata batch. It first compares the batch size stored in
         * shared preferences with the configured one, because batch numbers only hold for the size
         * they were sent with.
         */
        private SyncResult getLastSentBatch(LocalDbManager localDbManager, Cursor dataCursor, String tableName, String[] tuple) throws Exception {
            int maxMediaBatchSize;
            SyncResult result = new SyncResult();
            int lastSentBatch = 0;

            SharedPreferencesManager sharedPrefsMgr = SharedPreferencesManager.getInstance();
            // 512 KB is assumed when no shared preferences manager is available.
            int lastMaxMediaBatchSize = 512; //KB
            if(sharedPrefsMgr != null){
                lastMaxMediaBatchSize = sharedPrefsMgr.getLastMaxMediaBatchSize();
            }

            maxMediaBatchSize = mConfiguration.getMaxMediaBatchSize();

            // the batch size changed, so previously sent batches can't be resumed
            if(lastMaxMediaBatchSize != maxMediaBatchSize){
                // Clears LastSentBatch on every tblDocImages row that still lacks a replid, not
                // only this row. Batch 3 at 512 KB starts at byte 1,048,576, but at 256 KB it
                // would point to byte 524,288.
                String questionMarkStatement = "update tblDocImages set LastSentBatch = null where replid is null";
                DbResult<Cursor> updateResult = localDbManager.executeQueryInLocalDB(questionMarkStatement);
                if(updateResult.getErrorOccured()){
                    SyncResult synchronizationResult = new SyncResult();
                    synchronizationResult.setErrorOccured(true);
                    synchronizationResult.setErrorMessage(updateResult.getErrorMessage());

                    return synchronizationResult;
                }

                // The new size is stored only after the reset succeeds, so a failed reset is tried
                // again next time; the row then restarts from 0.
                SharedPreferencesManager.getInstance().setLastMaxMediaBatchSize(maxMediaBatchSize);
                result.setErrorOccured(false);
                result.setResult(lastSentBatch);
                return result;
            }

            // Looks up this row by the primary key column in tuple[1], using the value read from
            // the data cursor's current row.
            DbResult<Cursor> lastSentBatchResult = localDbManager.executeQueryInLocalDB("select LastSentBatch from " + tableName  + " where " + tuple[1] + " = " + dataCursor.getString(dataCursor.getColumnIndex(tuple[1])));
            // On failure any returned cursor is closed before the error result is built.
            if(lastSentBatchResult.getErrorOccured()){
                Cursor lastSentBatchCursor = lastSentBatchResult.getResult();
                if(lastSentBatchCursor != null){
                    if(!lastSentBatchCursor.isClosed()){
                        lastSentBatchCursor.close();
                    }
                }

                SyncResult synchronizationResult = new SyncResult();
                synchronizationResult.setErrorOccured(true);
                synchronizationResult.setErrorMessage(lastSentBatchResult.getErrorMessage());

                return synchronizationResult;
            }

            Cursor lastSentBatchCursor = lastSentBatchResult.getResult();
            lastSentBatchCursor.moveToFirst();
            // A null LastSentBatch means nothing was sent yet and leaves the count at 0.
            if(!lastSentBatchCursor.isNull(lastSentBatchCursor.getColumnIndex("LastSentBatch"))){
                lastSentBatch = lastSentBatchCursor.getInt(lastSentBatchCursor.getColumnIndex("LastSentBatch"));
            }

            lastSentBatchCursor.close();
            result.setErrorOccured(false);
            result.setResult(lastSentBatch);
            return result;
        }

        /**
         * Uploads a tblDocImages row whose image lives only in the file at the row's path. Batch 1
         * carries the row's other columns and binary values, and later batches carry successive
         * slices of the file as Base64. Each batch number is stored as LastSentBatch right after
         * the server accepts it, so an interrupted upload resumes at the next slice. After the
         * last slice the row gets its ReplID and the file is deleted.
         */
        private SyncResult sendImageDataFromSD(
            LocalDbManager localDbManager, Cursor dataCursor, String columns,
            String data, String binaryColumns, String binaryData,
            SyncErrorObject selectedObject, String[] tuple, ContentValues cv
        ) throws Exception {

            SyncResult result = new SyncResult();

            File file = new File(selectedObject.getFilePath());

            // A missing path, a directory or an empty file all end with the file not found message
            // before anything is sent.
            if(file.exists() && file.isFile()){
                if(file.length() == 0){
                    result.setErrorMessage(SyncErrorDialogActivity.this.getString(R.string.SyncFileNotFoundErrorMessage));
                    result.setErrorOccured(true);
                    return result;
                }
            } else {
                result.setErrorMessage(SyncErrorDialogActivity.this.getString(R.string.SyncFileNotFoundErrorMessage));
                result.setErrorOccured(true);
                return result;
            }

            int maxMediaBatchSize = mConfiguration.getMaxMediaBatchSize();
            // The configured size is in KB; 512 gives slices of 524,288 bytes.
            int maxBufferSize =  maxMediaBatchSize * 1024; //in KB
            int fileLength = (int)file.length();
            // One batch per slice plus one for the metadata batch: a 1,200,000 byte file with
            // 524,288 byte slices needs ceil(2.29) = 3 slices, so 4 batches.
            int totalNumberOfBatches = (int) Math.ceil(file.length() / (double)maxBufferSize) + 1;
            String tableName = selectedObject.getTableName();

            SyncResult lastSentBatchResult = getLastSentBatch(localDbManager, dataCursor, tableName, tuple);
            if(lastSentBatchResult.getErrorOccured()){
                return lastSentBatchResult;
            }

            int lastSentBatch = (Integer)lastSentBatchResult.getResult();
            int offset = 0;

            if(lastSentBatch > 0){
                // Batch 1 holds no file bytes, so the slice after batch n starts n-1 slices in:
                // after LastSentBatch 3 the next slice starts at 2 × 524,288 = 1,048,576.
                offset = (lastSentBatch-1)*maxBufferSize;
            }

            // the first batch carries the other columns of the row
            if(lastSentBatch == 0){
                    JSONArray data2Send = new JSONArray();
                    JSONObject objectData = new JSONObject();
                    objectData.put("table", selectedObject.getTableName());
                    objectData.put("columns", columns);
                    objectData.put("binaryColumns", binaryColumns);
                    objectData.put("data", data);
                    objectData.put("binaryData", binaryData);
                    data2Send.put(objectData);
                    // After the metadata batch the count is 1 and offset stays 0, so the first
                    // slice follows from byte 0.
                    lastSentBatch = lastSentBatch+1;

                    SynchronizationObject synchronizationObject = selectedObject.getSynchronizationObject();

                    // The metadata batch goes out with call type 2, the same type this method uses
                    // for the slices.
                    IResult senderResult = sendBinaryDataOfflineBatch(synchronizationObject, data2Send, offset, lastSentBatch, totalNumberOfBatches, 2);

                    if (senderResult.getErrorOccured()) {
                        result.setErrorMessage(senderResult.getErrorMessage());
                        result.setErrorOccured(true);
                        return result;
                    }

                    cv.clear();
                    cv.put("LastSentBatch", lastSentBatch);
                    // Progress is stored by rowid right after each accepted batch, so a failure
                    // later in the upload resumes after this batch.
                    DbResult updateResult = localDbManager.makeUpdate(tableName, cv, "rowid=" + selectedObject.getRowID(), null);
                    if(updateResult.getErrorOccured()){
                        SyncResult synchronizationResult = new SyncResult();
                        synchronizationResult.setErrorOccured(true);
                        synchronizationResult.setErrorMessage(updateResult.getErrorMessage());

                        return synchronizationResult;
                    }
            }

            byte buffer[] = new byte[maxBufferSize];
            FileInputStream fileInputStream = new FileInputStream(file);
            int counter = 0;

            //set the start position
            if(offset >0) {

                // skip may move fewer bytes than asked, so it is repeated until the counter
                // reaches the offset.
                counter += fileInputStream.skip(offset);
                while(counter < offset){
                    int dataToSkip = offset - counter;
                    counter += fileInputStream.skip(dataToSkip);
                }
            }

            int numRead=0;

            int bytesAvailable = fileLength-counter;

            // When less than a slice is left, the first read uses a buffer of exactly the
            // remaining size, so the encoded slice carries no unused bytes.
            if(bytesAvailable < maxBufferSize){
                buffer = new byte[bytesAvailable];
                numRead=fileInputStream.read(buffer, 0, bytesAvailable);
            } else {
                numRead=fileInputStream.read(buffer, 0, maxBufferSize);
            }
            // bytesReadTotal tracks the absolute position in the file, starting from the skipped
            // bytes.
            int bytesReadTotal = counter + numRead;

            // Slices identify the row only by its primary key column name and value, with DocImage
            // as the binary column.
            String columns2Send = tuple[1];
            String data2Send = dataCursor.getString(dataCursor.getColumnIndex(tuple[1]));
            String base64Data = null;
            while (numRead > 0) {
                // Base64.DEFAULT output includes line breaks, which become part of the JSON string
                // value.
                base64Data = android.util.Base64.encodeToString(buffer, Base64.DEFAULT);

                JSONArray data2Send2 = new JSONArray();
                JSONObject objectData2 = new JSONObject();
                objectData2.put("table", selectedObject.getTableName());
                objectData2.put("columns", columns2Send);
                objectData2.put("binaryColumns", "DocImage");
                objectData2.put("data", data2Send);
                objectData2.put("binaryData", base64Data);
                data2Send2.put(objectData2);

                lastSentBatch = lastSentBatch+1;

                // The offset passed here is the first byte of this slice; it advances by a full
                // slice only after a successful send.
                IResult senderResult = sendBinaryDataOfflineBatch(selectedObject.getSynchronizationObject(), data2Send2, offset, lastSentBatch, totalNumberOfBatches, 2);

                if (senderResult.getErrorOccured()) {
                    try{
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    result.setErrorMessage(senderResult.getErrorMessage());
                    result.setErrorOccured(true);
                    return result;
                }

                offset = offset + maxBufferSize;

                cv.clear();
                cv.put("LastSentBatch", lastSentBatch);

                DbResult updateResult = localDbManager.makeUpdate(tableName, cv, "rowid=" + selectedObject.getRowID(), null);

                if (updateResult.getErrorOccured()) {
                    SyncResult synchronizationResult = new SyncResult();
                    synchronizationResult.setErrorOccured(true);
                    synchronizationResult.setErrorMessage(updateResult.getErrorMessage());
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return synchronizationResult;
                }

                // When no bytes remain, a zero length buffer is read; InputStream.read returns 0
                // for a zero length request, and the loop stops. For 1,200,000 bytes the reads are
                // 524,288, 524,288, 151,424 and then 0.
                int bytesRemaining = fileLength-bytesReadTotal;
                if(bytesRemaining < maxBufferSize){
                    buffer = new byte[bytesRemaining];
                    numRead=fileInputStream.read(buffer, 0, bytesRemaining);
                } else {
                    buffer = new byte[maxBufferSize];
                    numRead=fileInputStream.read(buffer, 0, maxBufferSize);
                }
                bytesReadTotal = bytesReadTotal + numRead;
            }
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Update the record to the local database, so as to be known that we successfully updated this record.
            cv.clear();
            // ReplID comes from the synchronization object and marks the row as replicated
            // locally.
            cv.put("ReplID", selectedObject.getSynchronizationObject().getReplid());

            DbResult dbResult = localDbManager.makeUpdate(tableName, cv, "rowid=" + selectedObject.getRowID(), null);
            if (dbResult.getErrorOccured()) {
                result.setErrorOccured(true);
                result.setErrorMessage(dbResult.getErrorMessage());
                return result;
            }

            // The source file is deleted only after ReplID is stored; the return value of delete
            // is not checked.
            if(selectedObject.getFilePath() != null && !selectedObject.getFilePath().equalsIgnoreCase("")){
                File sourcedFile = new File(selectedObject.getFilePath());
                sourcedFile.delete();
            }

            result.setErrorOccured(false);
            return result;
        }

        /**
         * Sends the whole row in one web service call: the non binary values followed by the
         * replid, the binary values joined by commas, and IsCompleted set to 1 when tblDocImages
         * has that column. Afterwards ReplID is written to the row by rowid and the media file is
         * deleted.
         */
        private SyncResult sendBinaryDataWithOneWebServiceCall(LocalDbManager localDbManager, Cursor dataCursor, String[] resultArray, String[] columnsArray, SyncErrorObject selectedObject, ContentValues cv, String columns, String binaryColumns) throws Exception {
            SyncResult result  = new SyncResult();
            // get the [rowID] of the selected item
            int localRowId = selectedObject.getRowID();
            // construct the correct data string as the web service expects
            String data = makeDataStringToSend(resultArray, columnsArray, dataCursor, selectedObject.getSynchronizationObject().getReplid(), selectedObject.getTableName());

            // The 0, 1 and 2 codes from getBinaryDataFromPath are recognised only when one of them
            // is the entire joined string, as with a single binary column. 0 maps to file not
            // found, 2 to out of memory and 1 to the general error.
            String binaryData = makeBinaryDataStringToSend(resultArray, dataCursor, selectedObject.getTableName(), selectedObject.getFilePath());
            if(binaryData.equalsIgnoreCase("0") || binaryData.equalsIgnoreCase("1") || binaryData.equalsIgnoreCase("2")){
                String errorMessage = binaryData.equalsIgnoreCase("0") ? SyncErrorDialogActivity.this.getString(R.string.SyncFileNotFoundErrorMessage) :
                                      (binaryData.equalsIgnoreCase("2") ? SyncErrorDialogActivity.this.getString(R.string.SyncOutOfMemmoryErrorMessage) : SyncErrorDialogActivity.this.getString(R.string.SyncGeneralErrorMessage));
                result.setErrorMessage(errorMessage);
                result.setErrorOccured(true);
                return result;
            }

            JSONArray data2Send = new JSONArray();
            JSONObject objectData = new JSONObject();
            objectData.put("table", selectedObject.getTableName());

            // The IsCompleted check is made on tblDocImages whatever table is being sent, and it
            // is repeated below so the column name and its value are added together.
            if(SqlUtilities.FieldExists("tblDocImages", "IsCompleted", "0", "0", "0", "0", myActivityContext, null)){
                objectData.put("columns", columns + ",IsCompleted");
            } else {
                objectData.put("columns", columns);
            }

            objectData.put("binaryColumns", binaryColumns);

            if(SqlUtilities.FieldExists("tblDocImages", "IsCompleted", "0", "0", "0", "0", myActivityContext, null)){
                // The value 1 is appended last, matching IsCompleted appended last to the column
                // names.
                objectData.put("data", data + ",1");
            } else {
                objectData.put("data", data);
            }

            objectData.put("binaryData", binaryData);
            data2Send.put(objectData);

            // On failure sendBinaryData has already ended the replication; the row gets no ReplID
            // and stays listed.
            IResult senderResult = sendBinaryData(selectedObject.getSynchronizationObject(), data2Send);

            if (senderResult.getErrorOccured()) {
                result.setErrorMessage(senderResult.getErrorMessage());
                result.setErrorOccured(true);
                return result;
            }

            // Update the record to the local database, so as to be known that we successfully updated this record.
            cv.clear();
            cv.put("ReplID", selectedObject.getSynchronizationObject().getReplid());

            DbResult dbResult = localDbManager.makeUpdate(selectedObject.getTableName(), cv, "rowid=" + localRowId, null);
            if (dbResult.getErrorOccured()) {
                result.setErrorOccured(true);
                result.setErrorMessage(dbResult.getErrorMessage());
                return result;
            }

            if(selectedObject.getFilePath() != null && !selectedObject.getFilePath().equalsIgnoreCase("")){
                File sourcedFile = new File(selectedObject.getFilePath());
                sourcedFile.delete();
            }
            result.setErrorOccured(false);
            return result;
        }

        /**
         * Joins the row's binary values except DocImage of tblDocImages, which goes in the later
         * batches. A null blob becomes the word null, and the bytes are turned into a String with
         * the platform default charset. With no such column the string is empty.
         */
        private String makeBinaryDataStringToSendForMultipleWebServiceCalls(String[] columns,
                String[] resultArray, Cursor dataCursor, String tableName) {
            // The loop bound of column count minus two leaves out the trailing ReplID and rowid of
            // the data query, so index i matches both arrays.
            StringBuilder data = new StringBuilder();
            // string concatenation is very inefficient here; use a [StringBuilder]
            for (int i = 0; i < dataCursor.getColumnCount() - 2; i++) {
                // the image column of tblDocImages is sent in separate batches
                if ((resultArray[i].contains("BLOB") || resultArray[i].contains("BINARY"))
                        && (!tableName.equalsIgnoreCase("tblDocImages") || !columns[i].equalsIgnoreCase("DocImage"))) {
                    byte[] blobs = dataCursor.getBlob(i);
                    String blobString = null;

                    if (blobs != null) {
                        blobString = new String(blobs);
                    }
                    else {
                        blobString = "null";
                    }

                    data.append(blobString);
                    data.append(",");
                }
            }

            String dataString = data.toString();
            if (dataString.length() == 0) {
                return dataString;
            }
            return dataString.substring(0, dataString.length() - 1);
        }

        /**
         * Prepares the metadata batch for a batched tblDocImages upload and picks the image
         * source: a null DocImage blob means the image is read from its file, otherwise from the
         * blob. The metadata batch lists the binary columns without DocImage, since the image
         * travels in the later batches.
         */
        private SyncResult sendBinaryDataWithMultipleWebServiceCalls(LocalDbManager localDbManager, Cursor dataCursor, String[] resultArray, String[] columnsArray, SyncErrorObject selectedObject, String columns, String binaryColumns, ContentValues cv, String[] tuple) throws Exception {

            // construct the correct data string as the web service expects
            String data = makeDataStringToSend(resultArray, columnsArray, dataCursor, selectedObject.getSynchronizationObject().getReplid(), selectedObject.getTableName());


            // binaryColumns was joined with a comma and a space, so entries after the first keep a
            // leading space, hence the trim in the test. For example, Thumb, DocImage, Sign
            // becomes Thumb, Sign.
            String[] binaryColumnsArray = binaryColumns.split(",");
            String binaryColumnsToSendNew = "";
            for(int i=0;i<binaryColumnsArray.length; i++){
                if(!binaryColumnsArray[i].trim().equalsIgnoreCase("DocImage")){
                    if(binaryColumnsToSendNew.equalsIgnoreCase("")){
                        binaryColumnsToSendNew = binaryColumnsToSendNew + binaryColumnsArray[i];
                    } else {
                        binaryColumnsToSendNew = binaryColumnsToSendNew + "," + binaryColumnsArray[i];
                    }
                }
            }

            // This value is used only to catch the file read codes. For a null DocImage it reads
            // the whole file once, and it is then replaced by the string that leaves DocImage out.
            String binaryData = makeBinaryDataStringToSend(resultArray, dataCursor, selectedObject.getTableName(), selectedObject.getFilePath());
            if(binaryData.equalsIgnoreCase("0") || binaryData.equalsIgnoreCase("1") || binaryData.equalsIgnoreCase("2")){
                String errorMessage = binaryData.equalsIgnoreCase("0") ? SyncErrorDialogActivity.this.getString(R.string.SyncFileNotFoundErrorMessage) :
                                      (binaryData.equalsIgnoreCase("2") ? SyncErrorDialogActivity.this.getString(R.string.SyncOutOfMemmoryErrorMessage) : SyncErrorDialogActivity.this.getString(R.string.SyncGeneralErrorMessage));
                SyncResult synchronizationResult = new SyncResult();
                synchronizationResult.setErrorMessage(errorMessage);
                synchronizationResult.setErrorOccured(true);

                return synchronizationResult;
            }

            // Rebuilds the name array from tuple[0], the same list uploadImage split into
            // columnsArray.
            String[] columnsArrayBlob = constructColumnValuesAsStringArray(tuple[0]);

            binaryData = makeBinaryDataStringToSendForMultipleWebServiceCalls(columnsArrayBlob, resultArray, dataCursor, selectedObject.getTableName());

            // DocImage exists here because checkIfDataExceedsMaxMediaBatchSize returned true,
            // which requires both the DocImage and DocImageFilePath columns.
            boolean haveToSendImageDataFromSD = dataCursor.isNull(dataCursor.getColumnIndex("DocImage"));
            if(haveToSendImageDataFromSD){
                //call x times the web service
                return sendImageDataFromSD(localDbManager, dataCursor, columns, data, binaryColumnsToSendNew, binaryData, selectedObject, tuple, cv);
            } else {
                //call x times the web service
                return sendImageDataFromLocalDB(localDbManager, dataCursor, columns, data, binaryColumnsToSendNew, binaryData, selectedObject, tuple, cv);
            }
        }

        /**
         * Batched upload of an image held in the DocImage blob, with the same batch numbering,
         * resume and final ReplID update as the file variant. The slices are read from a
         * ByteArrayInputStream over the blob and sent with call type 1, while the metadata batch
         * uses call type 2.
         */
        private SyncResult sendImageDataFromLocalDB(
            LocalDbManager localDbManager, Cursor dataCursor, String columns,
            String data, String binaryColumns, String binaryData,
            SyncErrorObject selectedObject, String[] tuple, ContentValues cv
        ) throws Exception {
            SyncResult result = new SyncResult();

            byte[] imageData = dataCursor.getBlob(dataCursor.getColumnIndex("DocImage"));

            // A null or empty blob ends with the media data not found message before anything is
            // sent.
            if (imageData == null  || imageData.length == 0) {
                result.setErrorMessage(SyncErrorDialogActivity.this.getString(R.string.SyncMediaDataNotFoundErrorMessage));
                result.setErrorOccured(true);
                return result;
            }

            int maxMediaBatchSize = mConfiguration.getMaxMediaBatchSize();
            int maxBufferSize =  maxMediaBatchSize * 1024; //in KB
            int fileLength = imageData.length;
            // Same count as the file variant: a 1,200,000 byte blob with 524,288 byte slices gives
            // 4 batches.
            int totalNumberOfBatches = (int) Math.ceil(imageData.length / (double)maxBufferSize) + 1;
            String tableName = selectedObject.getTableName();

            SyncResult lastSentBatchResult = getLastSentBatch(localDbManager, dataCursor, tableName, tuple);
            if(lastSentBatchResult.getErrorOccured()){
                return lastSentBatchResult;
            }

            int lastSentBatch = (Integer)lastSentBatchResult.getResult();
            int offset = 0;

            if(lastSentBatch > 0){
                offset = (lastSentBatch-1)*maxBufferSize;
            }

            // the first batch carries the other columns of the row
            if(lastSentBatch == 0){
                    JSONArray data2Send = new JSONArray();
                    JSONObject objectData = new JSONObject();
                    objectData.put("table", selectedObject.getTableName());
                    objectData.put("columns", columns);
                    objectData.put("binaryColumns", binaryColumns);
                    objectData.put("data", data);
                    objectData.put("binaryData", binaryData);
                    data2Send.put(objectData);
                    lastSentBatch = lastSentBatch+1;

                    SynchronizationObject selectedSyncObject = selectedObject.getSynchronizationObject();

                    IResult senderResult = sendBinaryDataOfflineBatch(selectedSyncObject, data2Send, offset, lastSentBatch, totalNumberOfBatches, 2);

                    if (senderResult.getErrorOccured()) {
                        result.setErrorMessage(senderResult.getErrorMessage());
                        result.setErrorOccured(true);
                        return result;
                    }

                    cv.clear();
                    cv.put("LastSentBatch", lastSentBatch);
                    DbResult updateResult = localDbManager.makeUpdate(tableName, cv, "rowid=" + selectedObject.getRowID(), null);
                    if(updateResult.getErrorOccured()){
                        SyncResult synchronizationResult = new SyncResult();
                        synchronizationResult.setErrorOccured(true);
                        synchronizationResult.setErrorMessage(updateResult.getErrorMessage());

                        return synchronizationResult;
                    }
            }

            byte buffer[] = new byte[maxBufferSize];
            InputStream in = new ByteArrayInputStream(imageData);
            int counter = 0;

            //set the start position
            if(offset >0) {

                counter += in.skip(offset);
                // Skipping also stops at the blob length, so an offset beyond the data cannot keep
                // the loop going.
                while(counter < offset && counter < fileLength){
                    int dataToSkip = offset - counter;
                    counter += in.skip(dataToSkip);
                }
            }

            int numRead=0;

            int bytesAvailable = fileLength-counter;

            if(bytesAvailable < maxBufferSize){
                buffer = new byte[bytesAvailable];
                numRead=in.read(buffer, 0, bytesAvailable);
            } else {
                numRead=in.read(buffer, 0, maxBufferSize);
            }
            int bytesReadTotal = counter + numRead;

            String columns2Send = tuple[1];
            String data2Send = dataCursor.getString(dataCursor.getColumnIndex(tuple[1]));
            String base64Data = null;
            while (numRead > 0) {
                // Slices here are the raw bytes turned into a String with the platform default
                // charset, not Base64 as in the file variant.
                base64Data = new String(buffer);

                JSONArray data2Send2 = new JSONArray();
                JSONObject objectData2 = new JSONObject();
                objectData2.put("table", selectedObject.getTableName());
                objectData2.put("columns", columns2Send);
                objectData2.put("binaryColumns", "DocImage");
                objectData2.put("data", data2Send);
                objectData2.put("binaryData", base64Data);
                data2Send2.put(objectData2);

                lastSentBatch = lastSentBatch+1;

                IResult senderResult = sendBinaryDataOfflineBatch(selectedObject.getSynchronizationObject(), data2Send2, offset, lastSentBatch, totalNumberOfBatches, 1);

                if (senderResult.getErrorOccured()) {
                    try{
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    result.setErrorMessage(senderResult.getErrorMessage());
                    result.setErrorOccured(true);
                    return result;
                }

                offset = offset + maxBufferSize;

                cv.clear();
                cv.put("LastSentBatch", lastSentBatch);

                DbResult updateResult = localDbManager.makeUpdate(tableName, cv, "rowid=" + selectedObject.getRowID(), null);

                if (updateResult.getErrorOccured()) {
                    SyncResult synchronizationResult = new SyncResult();
                    synchronizationResult.setErrorOccured(true);
                    synchronizationResult.setErrorMessage(updateResult.getErrorMessage());
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return synchronizationResult;
                }

                // Same ending as the file variant: a zero length read returns 0 and stops the
                // loop.
                int bytesRemaining = fileLength-bytesReadTotal;
                if(bytesRemaining < maxBufferSize){
                    buffer = new byte[bytesRemaining];
                    numRead=in.read(buffer, 0, bytesRemaining);
                } else {
                    buffer = new byte[maxBufferSize];
                    numRead=in.read(buffer, 0, maxBufferSize);
                }
                bytesReadTotal = bytesReadTotal + numRead;
            }

            // Update the record to the local database, so as to be known that we successfully updated this record.
            cv.clear();
            cv.put("ReplID", selectedObject.getSynchronizationObject().getReplid());

            DbResult dbResult = localDbManager.makeUpdate(tableName, cv, "rowid=" + selectedObject.getRowID(), null);
            if (dbResult.getErrorOccured()) {
                result.setErrorOccured(true);
                result.setErrorMessage(dbResult.getErrorMessage());
                return result;
            }

            // When a path is set, the file is deleted after ReplID is stored.
            if(selectedObject.getFilePath() != null && !selectedObject.getFilePath().equalsIgnoreCase("")){
                File sourcedFile = new File(selectedObject.getFilePath());
                sourcedFile.delete();
            }

            result.setErrorOccured(false);
            return result;
        }

        /**
         * Decides on batching only for tblDocImages rows that have both the DocImage and
         * DocImageFilePath columns; any other case returns false, as does a path that does not
         * exist.
         */
        private boolean checkIfDataExceedsMaxMediaBatchSize(Cursor dataCursor, String tableName){
            if(!tableName.equalsIgnoreCase("tblDocImages")){
                return false;
            }

            boolean checkResult = false;

            int blobSize = 0;
            int indexOfColumnDocImage = dataCursor.getColumnIndex("DocImage");
            int indexOfColumnDocImageFilePath = dataCursor.getColumnIndex("DocImageFilePath");

            if(indexOfColumnDocImage != -1 && indexOfColumnDocImageFilePath != -1){
                byte[] blob = null;

                String filePath = null;
                boolean imageDataIsFromLocalDB = !dataCursor.isNull(indexOfColumnDocImage );
                if(imageDataIsFromLocalDB){
                    // A stored blob is measured by its length in bytes.
                    blob = dataCursor.getBlob(indexOfColumnDocImage);
                    blobSize = blob.length;
                } else {
                    filePath = dataCursor.getString(indexOfColumnDocImageFilePath);
                    File fs = new File(filePath);
                    if (!fs.exists()) {
                        return checkResult;
                    }

                    int fileLength = (int)fs.length();

                    // A file's size is counted as three quarters of its length, rounded up to a
                    // multiple of 3: 1,000,000 bytes gives 250,000 × 3 = 750,000.
                    int capacity = (int) Math.ceil(fileLength/4.00);
                    blobSize = capacity*3;
                }

                // The estimate is compared with the batch size in bytes. 750,000 exceeds 524,288
                // at 512 KB, so that image goes in batches, while a 400,000 byte blob is sent in
                // one call.
                if(blobSize > mConfiguration.getMaxMediaBatchSize() * 1024){
                    checkResult = true;
                }
            }

            return checkResult;
        }

        /**
         * Send the Blob data to the web server in one call. On error the
         * replication is ended.
         * @param syncObject - The [synchronizationObject] used to call the web service.
         * @param data2Send - The array of data.
         * @return - The error result of the call, or the parsed response otherwise.
         */
        private IResult sendBinaryData(SynchronizationObject syncObject, JSONArray data2Send) {
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,  myActivityContext.getString(R.string.SendingData)));
            // send data to the web service
            SyncResult sendResult = syncObject.SendBlobData(myActivityContext, activitysProgressDialog, data2Send.toString());
            // check for errors
            if (sendResult.getErrorOccured()) {
                // A failed send also ends the replication on the synchronization object before the
                // error is returned; the EndReplication result is not used.
                callEndReplication(syncObject, activitysProgressDialog, sendResult);
                return sendResult;
            }

            // we were successful, let's get back that data
            JSONArray results = (JSONArray) sendResult.getResult();

            ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();
            // A successful reply is passed as a JSONArray to ReplicationJSONArrayParser, whose
            // result becomes the caller's result.
            return replicationJSONArrayParser.sendData(results, false);
        }

        /**
         * Like sendBinaryData but for one batch: it passes the slice offset, batch number, total
         * batch count and call type along with the JSON text, and ends the replication on failure
         * in the same way.
         */
        private IResult sendBinaryDataOfflineBatch(SynchronizationObject syncObject, JSONArray data2Send, int offset, int lastSentBatch, int totalNumberOfBatches, int serviceCallType) {
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog,  myActivityContext.getString(R.string.SendingData)));
            // send data to the web service
            SyncResult sendResult = syncObject.SendBlobDataOfflineBatch(myActivityContext, activitysProgressDialog, data2Send.toString(), offset, lastSentBatch, totalNumberOfBatches, serviceCallType);
            // check for errors
            if (sendResult.getErrorOccured()) {
                callEndReplication(syncObject, activitysProgressDialog, sendResult);
                return sendResult;
            }

            // we were successful, let's get back that data
            JSONArray results = (JSONArray) sendResult.getResult();

            ReplicationJSONArrayParser replicationJSONArrayParser = new ReplicationJSONArrayParser();
            return replicationJSONArrayParser.sendData(results, false);
        }

        /**
         * If an error was thrown, terminate the replication.
         * @param synchronizationObject - The connection to the web server
         * object used to call the replication method.
         * @param activitysProgressDialog - To show a message while the
         * replication is ending.
         * @param syncResult - Returned when update returns an error.
         * @return - The result of ending the replication.
         */
        private SyncResult callEndReplication(SynchronizationObject synchronizationObject, ProgressDialog activitysProgressDialog, IResult syncResult) {
            // The progress message is switched on the UI thread because this runs inside
            // doInBackground. The IResult must be a SyncResult, as every caller here passes, or
            // the cast throws.
            runOnUiThread(new ChangeProgressDialogMessageInUIThread(myActivityContext, activitysProgressDialog, myActivityContext.getString(R.string.EndReplication)));
            return synchronizationObject.EndReplication(myActivityContext, activitysProgressDialog, (SyncResult) syncResult);
        }

        /**
         * Construct [String] of the binary column values. A missing image of
         * tblDocImages is read from the file path instead.
         */
        private String makeBinaryDataStringToSend(String[] resultArray,
            Cursor dataCursor, String tableName, String filePath) {

            StringBuilder data = new StringBuilder();
            // string concatenation is very inefficient here; use a [StringBuilder]
            for (int i = 0; i < dataCursor.getColumnCount() - 2; i++) {
                // Only BLOB or BINARY typed columns contribute; the bound of column count minus
                // two skips the trailing ReplID and rowid.
                if (!resultArray[i].contains("BLOB") && !resultArray[i].contains("BINARY")) {
                    continue;
                }

                byte[] blob = dataCursor.getBlob(i);
                String blobString = null;
                // get the [blob] data
                if (blob != null) {
                    // Bytes become text with the platform default charset.
                    blobString = new String(blob);
                }
                else {
                    // For a tblDocImages row with no stored blob and a non empty path, the file is
                    // read as Base64, or one of the codes 0, 1 or 2 takes its place.
                    if(tableName.equalsIgnoreCase("tblDocImages") && !filePath.equalsIgnoreCase("")){
                        blobString = getBinaryDataFromPath(filePath);
                    } else {
                        blobString = "null";
                    }
                }
                // add the [blob] data
                data.append(blobString);
                // add a comma between columns
                data.append(",");
            }
            // query the [StringBuilder] and get rid of that comma
            String dataString = data.toString();
            // With no binary column the builder is empty and this substring throws, which reaches
            // the catch in uploadImage.
            return dataString.substring(0, dataString.length() - 1);
        }

        /**
         * Reads the file as Base64. Returns "0" if the file is missing, "1" on
         * other errors and "2" when out of memory.
         */
        private String getBinaryDataFromPath(String filePath) {
            try {
                File f = new File(filePath);
                FileInputStream fileInputStream = new FileInputStream(f);
                byte[] byteArray = new byte[(int)f.length()];
                // A single read call fills the array sized from the file length.
                fileInputStream.read(byteArray, 0, (int)f.length());
                fileInputStream.close();
                // Base64.DEFAULT output includes line breaks.
                return android.util.Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                // FileNotFoundException is caught before the general Exception, so a missing file
                // yields 0 rather than 1. OutOfMemoryError is an Error, so it needs its own catch.
                return "0";
            } catch (Exception uue) {
                uue.printStackTrace();
                return "1";
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return "2";
            }
        }

        /**
         * Construct the names of the non binary columns to send.
         */
        private String makeColumnsStringToSend(String[] resultArray,
            String[] columnsArray, String tableName) {

            StringBuilder columns = new StringBuilder();

            // The loop runs over the whole types array, so ReplID, typed INTEGER in the last slot,
            // is included; makeDataStringToSend matches it by appending the replid last.
            for (int i = 0; i < resultArray.length; i++) {

                // skip binary columns and the local only columns of tblDocImages
                if (!resultArray[i].contains("BLOB") && !resultArray[i].contains("BINARY")){
                    // IsCompleted is dropped from the names only for tblDocImages, while
                    // makeDataStringToSend drops its value for every table.
                    if ((tableName.equalsIgnoreCase("tblDocImages") && (columnsArray[i].equalsIgnoreCase("DocImageFilePath") || columnsArray[i].equalsIgnoreCase("LastSentBatch") || columnsArray[i].equalsIgnoreCase("IsCompleted")))) {
                        continue;
                    }
                } else {
                    continue;
                }

                columns.append(columnsArray[i]);
                columns.append(", ");
            }

            String columnsString = columns.toString();
            if(columnsString.length() != 0){
                // Removes the trailing comma and space; an empty string is returned when every
                // column is skipped.
                columnsString = columnsString.substring(0, columnsString.length() - 2);
            }
            return columnsString;
        }

        private String[] constructColumnValuesAsStringArray(String string) {
            // No trimming is done; the names in tuple[0] are joined without spaces.
            return string.split(",");
        }

        private String[] getFieldValues(Cursor cursor) {
            String[] resultArray = new String[cursor.getCount()];
            ArrayList<String> fieldValues = new ArrayList<String>();

            int columnsNumber = cursor.getCount();
            for(int i =0; i< columnsNumber; i++){
                String columnName = cursor.getString(1);

                // keep the data type of every column except replid
                if(!columnName.equalsIgnoreCase("replid")){
                    String columnValue = cursor.getString(2);
                    fieldValues.add(columnValue);
                }

                cursor.moveToNext();
            }

            for(int i =0 ; i<fieldValues.size(); i++){
                resultArray[i]=fieldValues.get(i);
            }

            // With Id, ReplId, Name, DocImage the loop collects INTEGER, TEXT and BLOB, and this
            // slot becomes INTEGER, giving four types for Id,Name,DocImage,ReplID.
            resultArray[columnsNumber-1] = "INTEGER";

            return resultArray;
        }

        /**
         * Reads the row the cursor is on, then every following row, so the caller must place it on
         * the first row, and it ends past the last. Returns the names except ReplId joined by
         * commas with ReplID added last, plus the name of the column whose pk value is 1, or null
         * if there is none.
         */
        private String[] constructColumnValuesAsStringAndGetPrimaryKeyColumnName(Cursor cursor){
            StringBuilder columns = new StringBuilder();
            String columnName = null;
            String pkColumnName = null;
            columnName = cursor.getString(1);

            if(!columnName.equalsIgnoreCase("ReplId")){
                //get the column name for further use
                columns.append(columnName);
                columns.append(",");

                //get the pk field name
                int isPK = cursor.getInt(5);
                // SQLite gives pk as the column's 1-based place in the primary key, so with a
                // composite key only the first key column matches.
                if(isPK==1){
                    pkColumnName = columnName;
                }
            }

            while (cursor.moveToNext()) {
                columnName = cursor.getString(1);
                //get the pk field name
                int isPK = cursor.getInt(5);
                if(isPK==1){
                    pkColumnName = columnName;
                }

                if(!columnName.equalsIgnoreCase("ReplId")){
                    //get the column name for further use
                    columns.append(columnName);
                    columns.append(",");
                }

            }

            // ReplID goes last whatever its place in the table, matching the INTEGER that
            // getFieldValues puts last.
            columns.append("ReplID");

            return new String[]{columns.toString(), pkColumnName};
        }

        /** Create a String from the binary data columns */
        private String makeBinaryColumnsStringToSend(String[] resultArray,
            String[] columnsArray) {
            // Joins the BLOB or BINARY column names with a comma and a space;
            // sendBinaryDataWithMultipleWebServiceCalls splits on the comma and trims.
            StringBuilder binaryColumns = new StringBuilder();
            for (int i = 0; i < resultArray.length; i++) {
                // skip non binary columns
                if (!resultArray[i].contains("BLOB") && !resultArray[i].contains("BINARY")) {
                    continue;
                }

                binaryColumns.append(columnsArray[i]);
                binaryColumns.append(", ");
            }

            // query the [StringBuilder] and get rid of that comma
            String binaryColumnsString = binaryColumns.toString();
            // When no binary column exists this substring throws on the empty string, and the
            // catch in uploadImage reports it.
            return binaryColumnsString.substring(0, binaryColumnsString.length() - 2);
        }

        /** Construct [String] of the non binary column values, followed by the replid */
        private String makeDataStringToSend(String[] resultArray,
            String[] columnsArray, Cursor cursor, int replid, String tableName) {

            // Example with Id 5, Name O'Neil, A, a DocImage blob and replid 42: the blob is
            // skipped and the result is 5,N'O''Neil^ A',42.
            StringBuilder data = new StringBuilder();
            // string concatenation is very inefficient here; use a [StringBuilder]
            for (int i = 0; i < cursor.getColumnCount() - 2; i++) {
                // binary columns are sent separately
                if (resultArray[i].contains("BLOB") || resultArray[i].contains("BINARY")) {
                    continue;
                }
                // For tblDocImages the local only DocImageFilePath and LastSentBatch values are
                // dropped, matching makeColumnsStringToSend.
                if ((tableName.equalsIgnoreCase("tblDocImages") && (columnsArray[i].equalsIgnoreCase("DocImageFilePath") || columnsArray[i].equalsIgnoreCase("LastSentBatch")))) {
                    continue;
                }
                if(columnsArray[i].equalsIgnoreCase("IsCompleted")){
                    continue;
                }
                // get the data
                String rowData = cursor.getString(i);
                // the column has no value
                if (rowData == null) {
                    // A missing value is sent as the bare word null, without quotes.
                    rowData = "null";
                }
                // we have a [VARCHAR] or [TEXT], we need [N'' updated]
                else if (resultArray[i].contains("VARCHAR") || resultArray[i].contains("TEXT")
                          || resultArray[i].contains("DATE") || resultArray[i].contains("UNIQUEIDENTIFIER")) {

                    // Single quotes are doubled and commas turned into ^ so a value cannot split
                    // the comma separated string; the result is wrapped as N'...'.
                    rowData = rowData.replace("'", "''");
                    rowData = rowData.replace(",", "^");
                    rowData = "N\'" + rowData + "\'";
                }

                // add the column value
                data.append(rowData);
                data.append(",");
            }
            // Every value is followed by a comma, so the replid completes the list; when every
            // column is skipped the result is just the replid.
            data.append(replid);
            return data.toString();
        }
    }

    /**
     * Deletes every listed row from its table inside one transaction. If all deletes succeed, it
     * removes their media files, clears the list and closes the screen.
     */
    public class DeleteAllAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Rows deleted in the current run; filled in doInBackground and read in onPostExecute only
         * after a true result.
         */
        private ArrayList<SyncErrorObject> dataToDelete = null;

        @Override
        protected void onPreExecute() {

            // Same guard as the upload task: no progress dialog while the activity is finishing.
            if(!myActivityContext.isFinishing()){
                    activitysProgressDialog = ProgressDialog.show(myActivityContext,
                        myActivityContext.getString(R.string.app_name),
                        myActivityContext.getString(R.string.SyncErrorDialogActivityDeleteAllDialogText),
                        false, false);
                }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteBlobDataFromLocalDb();
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Boolean success) {
            dismissActivitysProgressDialog();
            if (success == null) {
                // something very bad happened:
                showInformativeMessage(getString(R.string.SyncErrorDialogActivityDeleteAllDialogErrorText));
                return;
            }
            else if(!success) {
                showInformativeMessage(getString(R.string.SyncErrorDialogActivityDeleteAllDialogErrorText));
                return;
            }
            else{
                // delete the media from the sd
                for(int i=0; i<dataToDelete.size(); i++){
                    // Each file deletion has its own try, so one failure does not stop the rest;
                    // its exception is dropped.
                    try{
                        String filePath = dataToDelete.get(i).getFilePath();
                        if(filePath != null && !filePath.equalsIgnoreCase("")){
                            File sourcedFile = new File(filePath);
                            sourcedFile.delete();
                        }
                    } catch (Exception uue) {
                    }
                }

                try {
                    SyncErrorAdapter adapter = (SyncErrorAdapter) ((ListView) SyncErrorDialogActivity.this
                        .findViewById(R.id.SyncErrorListView))
                        .getAdapter();
                    // The adapter is cleared with the rows actually deleted; then the upload and
                    // cache directories are emptied and the screen closes.
                    adapter.clearData(dataToDelete);

                    Utils.clearUploadDirectory();
                    Utils.clearCacheDirectory();

                    // let the user know the rows were deleted
                    Toast.makeText(myActivityContext, R.string.SyncErrorDialogActivityDeleteAllSuccess, Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e){
                    showInformativeMessage(e.getMessage());
                } catch (OutOfMemoryError e) {
                    showInformativeMessage(e.getMessage());
                }
            }
        }

        private boolean deleteBlobDataFromLocalDb() {

            // A fresh list for each run, so onPostExecute sees only this run's rows.
            dataToDelete = new ArrayList<SyncErrorObject>();

            SyncErrorObject selectedObject = null;

            // Null or empty data counts as success, so onPostExecute clears nothing, empties the
            // directories and closes the screen.
            if(data == null){
                return true;
            }

            if (data.isEmpty()) {
                return true;
            }

            String slmId = mSessionParams.getCurrentSlm().getSlmid();
            LocalDbManager localDbManager = new LocalDbManager(myActivityContext, slmId);
            localDbManager.openDBWritable();
            try {
                // start block
                localDbManager.beginTransaction(2);

                // Each row is deleted by its primary key with the id bound as an argument; the
                // first failure ends the transaction without a commit and returns false.
                for (int i = 0; i < data.size(); i++) {
                    selectedObject = data.get(i);

                    String pkField = selectedObject.getPKField() + " = ?";
                    // delete the row
                    DbResult dbResult = localDbManager.makeDelete(
                        selectedObject.getTableName(), pkField, new String[] { selectedObject.getId() }
                    );
                    if (dbResult.getErrorOccured()) {
                        // rollback
                        localDbManager.endTransaction();
                        // close the database
                        localDbManager.closeDB();
                        // return the error if it happened
                        return false;
                    }
                    else {
                        // Rows are recorded as deleted before the commit, but the list is read
                        // only after a true result.
                        dataToDelete.add(selectedObject);
                    }
                }
                // finish the transaction
                localDbManager.commitTransaction();



                // end block
                localDbManager.endTransaction();
                // close the database
                localDbManager.closeDB();
                // we are successful
                return true;
            }
            catch (Exception uue) {
                // handle the exception
                uue.printStackTrace();
                // end block
                localDbManager.endTransaction();
                // close the database
                localDbManager.closeDB();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // end block
                localDbManager.endTransaction();
                // close the database
                localDbManager.closeDB();
            }
            // The exception paths reach here after closing the database in their catch blocks, and
            // they report failure.
            localDbManager.closeDB();
            // we are not successful
            return false;
        }
    }
}
