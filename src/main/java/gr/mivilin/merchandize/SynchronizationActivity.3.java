package gr.mivilin.merchandize;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Activity that uploads local table rows and media to the web service in batches. Media rows that
 * fail are collected in sync_errors instead of stopping the sync.
 */
public class SynchronizationActivity extends ThemeActivity {

	private final Configuration mConfiguration;
	/**
	 * Media send methods add failed rows here and then report success, so the caller moves on to
	 * the next row.
	 */
	private ArrayList<SyncErrorObject> sync_errors;

	/**
	 * Sends every row of tableName whose ReplID is null, batch by batch. Returns an error result
	 * on the first query, send or update failure, or on any exception.
	 */
	private SyncResult sendDataFromSingleTable(LocalDbManager localDBManager, String tableName, DbResult pragmaStatementResult, SynchronizationObject syncObject){

		SyncResult result = new SyncResult();

		int replID = syncObject.getReplid(); 
		int batchSize;
		String columns;
		String []fields;
		long lastRowidInBatch;

		Cursor pragmaCursor = (Cursor) pragmaStatementResult.getResult();	

		if (pragmaCursor.getCount() == 0){
			result.setErrorOccured(false);
			result.setErrorMessage("Pragma statement in table "+tableName+" not completed succesfully");
			return result; /* skip table from backup */
		}

		pragmaCursor.moveToFirst();
		columns = constructColumnValuesAsString(pragmaCursor);

		pragmaCursor.moveToFirst();
		fields = getFieldValues(pragmaCursor);
		pragmaCursor.close();

		try {

			boolean process_data = true;
			JSONArray batchArray = new JSONArray();
			batchSize = getBatchSizeForUpload();

			while(process_data){

				batchArray = new JSONArray();		
				JSONObject table = new JSONObject();

				// One row beyond batchSize is fetched only to learn whether another pass is
				// needed. With batchSize 100 and 250 unsent rows, the passes fetch 101, 101 and 50
				// rows. rowid is appended last so it can be read from the final column.
				DbResult queryResult =localDBManager.executeQueryInLocalDB("Select "+ columns +",rowid from "+tableName+" where (ReplID is null) order by rowid limit " + (batchSize+1));

				if (queryResult.getErrorOccured()){
					result.setErrorOccured(true);
					result.setErrorMessage(queryResult.getErrorMessage());
					return result;
				}

				Cursor finalCursor = (Cursor) queryResult.getResult();

				if(finalCursor.getCount() == 0){
					break;
				}

				if(finalCursor.getCount() == (batchSize+1)){
					process_data = true;
				}
				else{
					process_data = false;
				}				
				
				finalCursor.moveToFirst();
				JSONArray dataArray = constructDataValues(finalCursor,batchSize,fields,replID);

				// lastRowidInBatch must come from the last row actually sent, so the look-ahead
				// row is stepped over.
				finalCursor.moveToLast();
				/** do not include rowid from last row**/
				if(finalCursor.getCount() > batchSize)
				{
					finalCursor.moveToPrevious();
				}

				lastRowidInBatch = finalCursor.getLong(finalCursor.getColumnCount() -1);

				finalCursor.close();

				table.put("table", tableName);
				table.put("columns", columns);
				table.put("data", dataArray);
				batchArray.put(table);	

				/* send data */
				IResult webserviceResult = sendData(syncObject, batchArray);

				if (webserviceResult.getErrorOccured()){
					result.setErrorOccured(true);
					result.setErrorMessage(webserviceResult.getErrorMessage());
					return result;
				}

				// Unsent rows are chosen by ReplID being null, so the loop advances only if this
				// update marks the sent rows. It runs only after a successful send, so rows from a
				// failed send are picked up again.
				DbResult updateResult = updateReplIDInTable(tableName,localDBManager,lastRowidInBatch,syncObject);

				if (updateResult.getErrorOccured()){
					result.setErrorOccured(true);
					result.setErrorMessage(updateResult.getErrorMessage());
					return result; /* error */
				}

			} // of while

		} catch (Exception e) {

			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			return result;
		}


		result.setErrorOccured(false);
		return result;
	}

	/* gets from the local DB the last batch that was sent
	 * 
	 */
	private SyncResult getLastSentBatch(LocalDbManager localDBManager, Cursor cursor, String tableName, String[] pkeyArray) throws Exception{

		// Returns the number of batches already sent for the cursor's current row, or 0 if none.
		// The cursor must be positioned on that row, and pkeyArray[1] must name its key column.
		int lastSentBatch = 0;
		SyncResult syncResult = new SyncResult();
		SharedPreferencesManager preferencesManager;
		
		preferencesManager = SharedPreferencesManager.getInstance();
		
		int mediaBatchSize = mConfiguration.getMaxMediaBatchSize();
		// Used when there is no preferences manager. The size check below then forces a reset
		// unless the configured size is also 512.
		int lastMediaBatchSize = 512; // 512KB default
		
		if (preferencesManager != null)
			lastMediaBatchSize = preferencesManager.getLastMaxMediaBatchSize();
		
		// Resume offsets are (LastSentBatch - 1) * chunk size, so they hold only for the chunk
		// size the batches were sent with. Three batches recorded at 512 KB mean 1024 KB sent, but
		// at 256 KB they would read as 512 KB. On a change, every unsent row in tblDocImages
		// restarts from batch 0, whatever tableName is. The new size is stored only after that
		// reset succeeds, so a failed reset is tried again on the next call.
		if (lastMediaBatchSize != mediaBatchSize)
		{
			DbResult updateResult = localDBManager.executeQueryInLocalDB("update tblDocImages set LastSentBatch = null where replid is null");
			
			if (updateResult.getErrorOccured()){
				// error
				SyncResult errorResult = new SyncResult();
				errorResult.setErrorOccured(true);
				errorResult.setErrorMessage(updateResult.getErrorMessage());
				return errorResult;

			}
			else{
				// store the new batch size in the preferences
				SharedPreferencesManager.getInstance().setLastMaxMediaBatchSize(mediaBatchSize);
				syncResult.setErrorOccured(false);
				syncResult.setResult(0);		     
				return syncResult;
			}
			
		}

		DbResult lastSentBatchResult = localDBManager.executeQueryInLocalDB("select LastSentBatch from " + tableName +
											" where " + pkeyArray[1] + " = " + cursor.getString(cursor.getColumnIndex(pkeyArray[1])));

		if (lastSentBatchResult.getErrorOccured()){

			Cursor lastSentBatchCursor = (Cursor) lastSentBatchResult.getResult();

			if (lastSentBatchCursor != null && !lastSentBatchCursor.isClosed())
				lastSentBatchCursor.close();

			SyncResult result = new SyncResult();
			result.setErrorOccured(true);
			result.setErrorMessage(lastSentBatchResult.getErrorMessage());
			return result;
		}

		Cursor lastSentBatchCursor = (Cursor) lastSentBatchResult.getResult();
		lastSentBatchCursor.moveToFirst();		

		// A null LastSentBatch counts as 0, meaning no batch of this row has been sent.
		if (!lastSentBatchCursor.isNull(lastSentBatchCursor.getColumnIndex("LastSentBatch"))){
			lastSentBatch = lastSentBatchCursor.getInt(lastSentBatchCursor.getColumnIndex("LastSentBatch"));
		}

		lastSentBatchCursor.close();

		syncResult.setErrorOccured(false);
		syncResult.setResult(lastSentBatch);		     
		return syncResult;		

	}

	/* sends a row containing media
	 * data may be retrieved from SDCARD or from the LocalDB blob - depending on the case */
	/* gets a row(!!!) from the Media table and sends mediaData in chunks beginning from a specified transferredBytes position */
	private SyncResult sendImageDataFromSD(LocalDbManager localDBManager, Cursor cursor, String all_columns_as_string, String cols_values_as_string,
			String image_column, String hashkey, String tableName, String[] pkeyArray, String mediaData, String mimetype, String file_path,
			SynchronizationObject syncObject, int rowid, ContentValues images_cv) throws Exception {

		// Batch numbering per media row: batch 1 carries the row's other columns, and batches 2 to
		// max_batches carry file chunks. LastSentBatch is saved after each accepted batch, so an
		// interrupted upload resumes at the next chunk. A missing or empty file, or a rejected
		// send, is recorded in sync_errors and reported as success. Only local DB failures return
		// an error.
		SyncResult result = new SyncResult();

		File locationFile = new File(file_path);			

		// sending a zero-size image is inappropriate, check if file exists and has some bytes
		if (!locationFile.exists() || !locationFile.isFile() || locationFile.length() == 0)
		{

			SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
					getString(R.string.SyncFileNotFoundErrorMessage), syncObject, rowid);
			if (mimetype != null && mimetype.startsWith("image"))
				syncErrorObject.setType(1);
			else if (mimetype != null && mimetype.startsWith("video"))
				syncErrorObject.setType(2);

			if (file_path != null && !file_path.equalsIgnoreCase(""))
				syncErrorObject.setFilePath(file_path);


			sync_errors.add(syncErrorObject);

			result.setErrorOccured(false);
			return result;
		}

		// chunk size
		int maxBatchSize = mConfiguration.getMaxMediaBatchSize()*1024;		
		// get media size
		int mediaSize = (int) locationFile.length();
		// find number of calls needed
		int max_batches = (int) Math.ceil((double)locationFile.length()/maxBatchSize) + 1;	// plus 1 for the column rowid

		// Example: a 1,300 KB file with 512 KB chunks needs ceil(2.54) = 3 chunks, so max_batches
		// = 4.
		int actually_read = 0;
		byte[] byteArray = new byte[maxBatchSize];

		SyncResult lastSentBatchResult = getLastSentBatch(localDBManager, cursor, tableName, pkeyArray);

		if (lastSentBatchResult.getErrorOccured()){
			return lastSentBatchResult;
		}

		int last_sent_batch = (Integer) lastSentBatchResult.getResult();
		int progressInDeterminedMode = 0;

		// LastSentBatch k > 0 means batch 1 and k-1 chunks were sent. With k = 3 and 512 KB
		// chunks, reading resumes at 1024 KB.
		if (last_sent_batch > 0)
			progressInDeterminedMode = (last_sent_batch -1) * maxBatchSize;


		// if it was not in batch send mode, send row fields when image batching is off
		if (last_sent_batch == 0)
		{
			JSONArray batchArray = new JSONArray();
			JSONObject table = new JSONObject();

			table.put("table", tableName);
			table.put("columns", all_columns_as_string);
			table.put("binaryColumns", image_column);		

			table.put("data", cols_values_as_string);
			table.put("binaryData", hashkey);

			batchArray.put(table);

			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 2);

			if (resultWs.getErrorOccured()){

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());

				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;
			}
			
			
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                return errorResult;

			}

			
		} //of last_sent_batch == 0

		byteArray = new byte[maxBatchSize];
		
		FileInputStream input_stream  = new FileInputStream(locationFile);
		
		int skipped = 0;
		
		if (progressInDeterminedMode > 0){
			// skip progressInDeterminedMode bytes, since we have sent them
			skipped = (int) input_stream.skip((int) progressInDeterminedMode);	
			
			// skip may skip fewer bytes than asked, so it is repeated until the whole offset is
			// used up.
			while (progressInDeterminedMode - skipped > 0){
				skipped += (int) input_stream.skip(progressInDeterminedMode - skipped);
			}
		}
		
		// The last chunk gets an array of exactly its length, because the whole array is
		// Base64-encoded. A full-size array would append bytes that are not part of the file.
		int mediaSizeRemaining = mediaSize - skipped;
		
		// create a byte array for the remaining bytes
				if (mediaSizeRemaining < maxBatchSize)
				{
					byteArray = new byte[mediaSizeRemaining];
					actually_read = input_stream.read(byteArray,0, mediaSizeRemaining);
					
				}else
					actually_read = input_stream.read(byteArray,0,maxBatchSize);
		
		// bytes read from the media so far
		int transferredBytes = skipped + actually_read;
		// From here each chunk names its row by the key column and its value, not by the full
		// column list.
		cols_values_as_string = pkeyArray[1];
		String pk_value = cursor.getString(cursor.getColumnIndex(pkeyArray[1]));

		// The loop ends when a read returns 0 or -1. Once every byte is read, the remaining length
		// is 0, a zero-length array is requested, and read returns 0.
		while(actually_read > 0){

			// construct base64 string for blob
			hashkey = Base64.encodeToString(byteArray, 0);

			// Flag 0 is Base64.DEFAULT, which breaks the encoded text into lines.
			JSONArray batchArray = new JSONArray();

			JSONObject table = new JSONObject();

			//send column that is the pk instead of rowid, since we don't retrieve the the rowid of the record anymore
			
			image_column = "DocImage";
			
			table.put("table", tableName);
			table.put("columns", cols_values_as_string);
			table.put("binaryColumns", image_column);		
			table.put("data",pk_value);
			table.put("binaryData",hashkey);

			batchArray.put(table);			
			
			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;			
			
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 2);

			if (resultWs.getErrorOccured()){

				try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());
				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;
			}
			
			// This advances by a full chunk even after the shorter last chunk, so it holds the
			// offset of the next chunk, not the exact byte count.
			progressInDeterminedMode += maxBatchSize;
			
			// Recorded only after the service accepted the chunk. If this update fails, the chunk
			// is sent again on the next attempt.
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                
                try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}
                return errorResult;

			}

			/*
			 * continue gathering file for the next batch
			 */
			int mediaLeftToBeRead = mediaSize - transferredBytes;
			
			// create a byte array for the remaining bytes
			if (mediaLeftToBeRead < maxBatchSize)
			{
				byteArray = new byte[mediaLeftToBeRead];
				actually_read = input_stream.read(byteArray,0, mediaLeftToBeRead);
				transferredBytes += actually_read;
			}else
			{
				byteArray = new byte[maxBatchSize];
				actually_read = input_stream.read(byteArray,0,maxBatchSize);
				transferredBytes += actually_read;
			}

		}// of while

		
		try {
			input_stream.close();
		} catch (IOException e) {
			 e.printStackTrace();
		}
		
		// ReplID marks the row as replicated. The file is deleted only after this update succeeds,
		// so a failure keeps it for a retry.
		images_cv.clear();
        images_cv.put("ReplID",syncObject.getReplid());
        
        DbResult imagesUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
        
        if (imagesUpdateResult.getErrorOccured()){
        	
        	result.setErrorOccured(true);
        	result.setErrorMessage(imagesUpdateResult.getErrorMessage());
        	return result;

        }

        locationFile.delete();
        
		result.setErrorOccured(false);
		return result;

	}

	/* sends a row containing media
	 * data may be retrieved from SDCARD or from the LocalDB blob - depending on the case */
	/* retrieves the media data in chunks from blob field of table, beginning from a specified progressInDeterminedMode position */
	private SyncResult sendImageDataFromLocalDB(LocalDbManager localDBManager, Cursor cursor, String all_columns_as_string, String cols_values_as_string,
			String image_column, String hashkey, String tableName, String[] pkeyArray, String mediaData, String mimetype, String file_path,
			SynchronizationObject syncObject, int rowid, ContentValues images_cv) throws Exception {

		// Same batch numbering, resume and error rules as sendImageDataFromSD, but the bytes come
		// from the DocImage blob of the cursor's current row.
		SyncResult result = new SyncResult();			

		byte[] blobdata = cursor.getBlob(cursor.getColumnIndex("DocImage"));

		// A null or empty blob is recorded in sync_errors and reported as success, so the caller
		// continues with other rows.
		if(blobdata == null || blobdata.length == 0)
		{

			SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
					getString(R.string.SyncMediaDataNotFoundErrorMessage), syncObject, rowid);
			if (mimetype != null && mimetype.startsWith("image"))
				syncErrorObject.setType(1);
			else if (mimetype != null && mimetype.startsWith("video"))
				syncErrorObject.setType(2);

			if (file_path != null && !file_path.equalsIgnoreCase(""))
				syncErrorObject.setFilePath(file_path);


			sync_errors.add(syncErrorObject);

			result.setErrorOccured(false);
			return result;																		
		}

		// chunk size
		int maxBatchSize = mConfiguration.getMaxMediaBatchSize()*1024;
		// get media size
		int mediaSize = blobdata.length;
		// find number of calls needed
		int max_batches = (int) Math.ceil((double)blobdata.length/maxBatchSize) +1;	// plus 1 for the column rowid

		int actually_read = 0;
		byte[] byteArray = new byte[maxBatchSize];				

		SyncResult lastSentBatchResult = getLastSentBatch(localDBManager, cursor, tableName, pkeyArray);

		if (lastSentBatchResult.getErrorOccured()){
			return lastSentBatchResult;
		}

		int last_sent_batch = (Integer) lastSentBatchResult.getResult();
		int progressInDeterminedMode = 0;

		if (last_sent_batch > 0)
			progressInDeterminedMode = (last_sent_batch -1) * maxBatchSize;

		// if it was not in batch send mode, send row fields when image batching is off
		if ( last_sent_batch == 0)
		{
			JSONArray batchArray = new JSONArray();

			JSONObject table = new JSONObject();

			table.put("table", tableName);
			table.put("columns", all_columns_as_string);
			table.put("binaryColumns", image_column);		

			table.put("data",cols_values_as_string);
			table.put("binaryData",hashkey);		

			batchArray.put(table);

			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 2);

			if (resultWs.getErrorOccured()){

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());

				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;

			}
			
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                return errorResult;

			}

		}//of if last_sent_batch == 0

		byteArray = new byte[maxBatchSize];
		InputStream input_stream = new ByteArrayInputStream(blobdata);

		int skipped = 0;
		if (progressInDeterminedMode > 0){
			// skip progressInDeterminedMode bytes, since we have sent them
			skipped = (int) input_stream.skip((int) progressInDeterminedMode);	
			
			while (progressInDeterminedMode - skipped > 0){
				skipped += (int) input_stream.skip(progressInDeterminedMode - skipped);
			}
		}
		// The last chunk is sized exactly, since the whole array is Base64-encoded.
		int mediaSizeRemaining = mediaSize - skipped;
		
		// create a byte array for the remaining bytes
		if (mediaSizeRemaining < maxBatchSize)
		{
			byteArray = new byte[mediaSizeRemaining];
			actually_read = input_stream.read(byteArray,0, mediaSizeRemaining);
		}else
			actually_read = input_stream.read(byteArray,0,maxBatchSize);
		
		// bytes read from the media so far
		int transferredBytes = skipped + actually_read;	

		cols_values_as_string = pkeyArray[1];
		String pk_value = cursor.getString(cursor.getColumnIndex(pkeyArray[1]));

		while(actually_read > 0){

			// construct base64 string for blob
			hashkey = Base64.encodeToString(byteArray, 0);

			JSONArray batchArray = new JSONArray();

			JSONObject table = new JSONObject();

			//send column that is the pk instead of rowid, since now we don't retrieve the the rowid of the record anymore
			image_column = "DocImage";
			
			table.put("table", tableName);
			table.put("columns", cols_values_as_string);
			table.put("binaryColumns", image_column);		
			table.put("data",pk_value);
			table.put("binaryData",hashkey);

			batchArray.put(table);

			// increase by 1, since the rowid got transmitted
			last_sent_batch += 1;
			// it was in determined mode
			IResult resultWs = sendBinaryDataOfflineBatch(syncObject, batchArray, progressInDeterminedMode, last_sent_batch, max_batches, 1);

			if (resultWs.getErrorOccured()){

				try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}

				SyncErrorObject syncErrorObject = new SyncErrorObject(tableName, pkeyArray[1], cursor.getString(cursor.getColumnIndex(pkeyArray[1])),
						getString(R.string.SyncWebServiceErrorMessage), syncObject, rowid);
				if (mimetype != null && mimetype.startsWith("image"))
					syncErrorObject.setType(1);
				else if (mimetype != null && mimetype.startsWith("video"))
					syncErrorObject.setType(2);

				if (file_path != null && !file_path.equalsIgnoreCase(""))
					syncErrorObject.setFilePath(file_path);

				syncErrorObject.setErrorMessage(resultWs.getErrorMessage());

				sync_errors.add(syncErrorObject);

				result.setErrorOccured(false);
				return result;

			}

			// This advances by a full chunk even after the last, shorter chunk.
			progressInDeterminedMode += maxBatchSize;
			
			images_cv.clear();
			images_cv.put("LastSentBatch",last_sent_batch);
			DbResult lastBatchUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
			
			if (lastBatchUpdateResult.getErrorOccured()){				
				
				SyncResult errorResult = new SyncResult();
                errorResult.setErrorOccured(true);
                errorResult.setErrorMessage(lastBatchUpdateResult.getErrorMessage());
                
                try {
					input_stream.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}
                return errorResult;

			}

			// if we reached here, progressInDeterminedMode has been incremented. We can continue assembling the next batch
			int mediaSizeLeftToBeRead = mediaSize - transferredBytes;

			// create a byte array for the remaining bytes
			if (mediaSizeLeftToBeRead < maxBatchSize)
			{
				byteArray = new byte[mediaSizeLeftToBeRead];
				actually_read = input_stream.read(byteArray,0, mediaSizeLeftToBeRead);

				transferredBytes += actually_read;
			}else
			{
				byteArray = new byte[maxBatchSize];
				actually_read = input_stream.read(byteArray,0,maxBatchSize);
				
				transferredBytes += actually_read;
			}

		}// of while

		
        images_cv.clear();
        images_cv.put("ReplID",syncObject.getReplid());
        
        DbResult imagesUpdateResult = localDBManager.makeUpdate(tableName, images_cv, "rowid=" + rowid, null);
        
        if (imagesUpdateResult.getErrorOccured()){
        	
        	result.setErrorOccured(true);
        	result.setErrorMessage(imagesUpdateResult.getErrorMessage());
        	return result;

        }
        
        // The file at file_path is deleted once the row is marked replicated, even though the data
        // was read from the blob.
        if (file_path != null && !file_path.equalsIgnoreCase(""))
        {
        	File locationFile = new File(file_path);
        	locationFile.delete();
        }
        
        result.setErrorOccured(false);
        return result;                        

	}

}
