package gr.mivilin.merchandize;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeClasses.SyncErrorObject;
import gr.mivilin.merchandizeClasses.SyncResult;
import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import java.io.File;
import java.util.ArrayList;

/**
 * Uploads locally created rows and their media to the web service. Per-row failures are gathered
 * into sync_errors instead of stopping the upload.
 */
public class SynchronizationActivity extends ThemeActivity {

    private final Configuration mConfiguration;
    /**
     * Collects per-row failures across all tables. Its rowids are also used to exclude those rows
     * from later re-queries.
     */
    private ArrayList<SyncErrorObject> sync_errors;

    private SyncResult sendBinaryDataWithMultipleWebServiceCalls(LocalDbManager db_manager, Cursor result_set, String[] field_name_list, String[] field_value_list, SynchronizationObject sync_object, String table_name, String[] primary_key_info, String columns_string, String binary_columns_string, String file_extension, String mime_type, String file_path, ContentValues values) throws Exception {

        //Construct data string to send
        int rowID = result_set.getInt(result_set.getColumnCount() - 1);
        String data_string = makeDataStringToSend(field_name_list, field_value_list, result_set, sync_object.getReplid(), table_name);

        //Create the binary column list without the DocImage column
        String[] array = binary_columns_string.split(",");
        String nonEmptyColumns = "";
        // This builds the binary column list without DocImage, matched case-insensitively. For
        // example, "DocImage,Thumb" becomes "Thumb".
        for (int i = 0; i < array.length; i++) {
            if (!array[i].equalsIgnoreCase("DocImage")) {
                if (nonEmptyColumns.equalsIgnoreCase("")) {
                    nonEmptyColumns += array[i];
                } else {
                    nonEmptyColumns += "," + array[i];
                }
            }
        }
        String binary_data = makeBinaryDataStringToSend(field_name_list, result_set, table_name, file_path);
        //If binary_data has one of the 3 values you either have a file not found error, a out of memory error or a general error
        if (!binary_data.equalsIgnoreCase("0") && !binary_data.equalsIgnoreCase("1") && !binary_data.equalsIgnoreCase("2")) {
            String base64_file = makeBinaryDataStringToSendForMultipleWebServiceCalls(constructColumnValuesAsStringArray(primary_key_info[0]), field_name_list, result_set, table_name);
            // A null DocImage means the binary comes from the file at file_path. Otherwise it
            // comes from the blob stored in the row.
            if (result_set.isNull(result_set.getColumnIndex("DocImage"))) {
                return sendImageDataFromSD(db_manager, result_set, columns_string, data_string, nonEmptyColumns, base64_file, table_name, primary_key_info, file_extension, mime_type, file_path, sync_object, rowID, values);
            } else {
                return sendImageDataFromLocalDB(db_manager, result_set, columns_string, data_string, nonEmptyColumns, base64_file, table_name, primary_key_info, file_extension, mime_type, file_path, sync_object, rowID, values);
            }

        } else {
            SyncErrorObject error_object = null;
            if (binary_data.equalsIgnoreCase("0")) {//file with the specified filepath does not exist

                String message = getString(R.string.SyncFileNotFoundErrorMessage);
                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    message += " (" + file_path + ").";
                }
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
                // Only the file-not-found error hides the upload button.
                error_object.setHideUploadButton(true);
            } else if (binary_data.equalsIgnoreCase("2")) {
                String message = getString(R.string.SyncOutOfMemmoryErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            } else {
                String message = getString(R.string.SyncGeneralErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            }

            // Type 1 marks images and type 2 marks videos. Any other or null mime type leaves the
            // type unset here.
            if (mime_type != null && mime_type.startsWith("image")) {
                error_object.setType(1);
            } else if (mime_type != null && mime_type.startsWith("video")) {
                error_object.setType(2);
            }

            if (file_path != null && !file_path.equalsIgnoreCase("")) {
                error_object.setFilePath(file_path);
            }

            sync_errors.add(error_object);
            SyncResult result = new SyncResult();
            // Per-row failures are stored in sync_errors and reported as no error, so the caller
            // moves on to the next row. Only a true error flag stops the whole table.
            result.setErrorOccured(false);
            return result;
        }
    }

    private SyncResult sendBinaryDataWithOneWebServiceCall(LocalDbManager db_manager, Cursor result_set, String[] field_name_list, String[] field_value_list, SynchronizationObject sync_object, String table_name, ContentValues values, String columns_string, String binary_columns_string, String[] primary_key_info, String file_extension, String mime_type, String file_path) throws Exception {

        SyncResult result = new SyncResult();

        //Construct data string to send
        int rowID = result_set.getInt(result_set.getColumnCount() - 1);
        String data_string = makeDataStringToSend(field_name_list, field_value_list, result_set, sync_object.getReplid(), table_name);
        String binary_data = makeBinaryDataStringToSend(field_name_list, result_set, table_name, file_path);
        //If binary_data has one of the 3 values you either have a file not found error, a out of memory error or a general error
        if (!binary_data.equalsIgnoreCase("0") && !binary_data.equalsIgnoreCase("1") && !binary_data.equalsIgnoreCase("2")) {
            //Send data to web service
            JSONArray file_list = new JSONArray();
            JSONObject data_JSONObject = new JSONObject();
            data_JSONObject.put("table", table_name);
            // The check always runs against tblDocImages, whatever table_name is. When the column
            // exists, IsCompleted is appended to columns and "1" to data. Both must change
            // together so the value stays aligned with its column.
            boolean field_exists = SqlUtilities.FieldExists("tblDocImages", "IsCompleted", "0", "0", "0", "0", myActivityContext, null);
            if (field_exists) {
                data_JSONObject.put("columns", columns_string + ",IsCompleted");
            } else {
                data_JSONObject.put("columns", columns_string);
            }
            data_JSONObject.put("binaryColumns", binary_columns_string);
            if (field_exists) {
                data_JSONObject.put("data", data_string + ",1");
            } else {
                data_JSONObject.put("data", data_string);
            }
            data_JSONObject.put("binaryData", binary_data);
            file_list.put(data_JSONObject);
            IResult web_service_result = sendBinaryData(sync_object, file_list);
            if (web_service_result.getErrorOccured()) {

                // A web service failure is recorded against this row. Its ReplID stays null, so
                // the next pass excludes it only through sync_errors.
                SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), getString(R.string.SyncWebServiceErrorMessage), sync_object, rowID);
                if (mime_type != null && mime_type.startsWith("image")) {
                    error_object.setType(1);
                } else if (mime_type != null && mime_type.startsWith("video")) {
                    error_object.setType(2);
                }

                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    error_object.setFilePath(file_path);
                }
                error_object.setErrorMessage(web_service_result.getErrorMessage());
                sync_errors.add(error_object);
                result.setErrorOccured(false);
                return result;
            } else {
                // Update record with new ReplID in the local DB.
                values.clear();
                values.put("ReplID", sync_object.getReplid());
                // Setting ReplID makes the row non-null, which takes it out of every later "replid
                // is null" query.
                DbResult update_result = db_manager.makeUpdate(table_name, values, "rowid=" + rowID, null);
                if (update_result.getErrorOccured()) {

                    result.setErrorOccured(true);
                    result.setErrorMessage(update_result.getErrorMessage());
                    return result;
                }

                // The local file is deleted only after the web service call and the ReplID update
                // have both succeeded. If either fails, the file stays on disk.
                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    File file = new File(file_path);
                    file.delete();
                }

                result.setErrorOccured(false);
                return result;
            }
        } else {

            SyncErrorObject error_object = null;

            if (binary_data.equalsIgnoreCase("0")) {//file with the specified filepath does not exist
                String message = getString(R.string.SyncFileNotFoundErrorMessage);
                if (file_path != null && !file_path.equalsIgnoreCase("")) {
                    message += " (" + file_path + ").";
                }
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
                error_object.setHideUploadButton(true);
            } else if (binary_data.equalsIgnoreCase("2")) {
                String message = getString(R.string.SyncOutOfMemmoryErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            } else {
                String message = getString(R.string.SyncGeneralErrorMessage);
                error_object = new SyncErrorObject(table_name, primary_key_info[1], result_set.getString(result_set.getColumnIndex(primary_key_info[1])), message, sync_object, rowID);
            }

            if (mime_type != null && mime_type.startsWith("image")) {
                error_object.setType(1);
            } else if (mime_type != null && mime_type.startsWith("video")) {
                error_object.setType(2);
            }

            if (file_path != null && !file_path.equalsIgnoreCase("")) {
                error_object.setFilePath(file_path);
            }

            sync_errors.add(error_object);
            result.setErrorOccured(false);
            return result;
        }
    }

    private boolean checkIfDataExceedsMaxMediaBatchSize(Cursor cursor, String table_name) {
        boolean binary_data_too_big = false;
        // This returns false for any table other than tblDocImages, and whenever either media
        // column is absent from the cursor.
        if (table_name.equalsIgnoreCase("tblDocImages")) {

            int image_column_index = cursor.getColumnIndex("DocImage");
            int file_path_column_index = cursor.getColumnIndex("DocImageFilePath");
            //cursor must contain both columns
            if (image_column_index != -1 && file_path_column_index != -1) {
                //check if there is a filepath or a byte array
                int final_file_size = 0;
                // A null DocImage means the media lives at DocImageFilePath rather than in the
                // row. A missing file returns false, so the single-call path reports it as
                // file-not-found.
                if (cursor.isNull(image_column_index)) {

                    File file = new File(cursor.getString(file_path_column_index));
                    if (!file.exists()) {
                        return false;
                    }
                    int file_size = (int) file.length();
                    // This is the size estimate used when the media lives on disk: ceil(size/4)*3.
                    // A 10 000-byte file gives ceil(2500)*3 = 7500.
                    double after_data_transform_to_Base64 = ((int) Math.ceil(file_size / 4.0)) * 3;
                    final_file_size = (int) after_data_transform_to_Base64;

                } else {
                    final_file_size = cursor.getBlob(image_column_index).length;
                }

                // The configured limit is in KiB. A setting of 500 means 512 000 bytes.
                if (final_file_size > (mConfiguration.getMaxMediaBatchSize() * 1024)) {
                    binary_data_too_big = true;
                }
            }
        }
        return binary_data_too_big;
    }

    //Sends the unsynced rows of one table, each row with its binary data.
    private SyncResult sendBinaryDataFromSingleTable(LocalDbManager db_manager, String table_name, DbResult preparation_query_result, SynchronizationObject sync_object) {

        SyncResult result = new SyncResult();

        // Fetch the columns of the table that need to be synced.
        Cursor preparation_query_cursor = (Cursor) preparation_query_result.getResult();
        // An empty result is not treated as an error. The message is still set, so the caller gets
        // a message with the error flag false.
        if (preparation_query_cursor.getCount() == 0) {
            result.setErrorOccured(false);   // No fields found. No error either
            result.setErrorMessage("Pragma statement in table " + table_name + " not completed succesfully");
            return result;
        } else {
            preparation_query_cursor.moveToFirst();
        }
        // This helper moves the cursor, so the cursor is reset before getFieldValues reads it
        // again.
        String[] primary_key_info = constructColumnValuesAsStringAndGetPrimaryKeyColumnName(preparation_query_cursor);
        String primary_key_column_name = primary_key_info[0];
        preparation_query_cursor.moveToFirst(); //reset the cursor
        String[] field_name_list = getFieldValues(preparation_query_cursor);
        String[] field_value_list = constructColumnValuesAsStringArray(primary_key_column_name);
        String columns_string = makeColumnsStringToSend(field_name_list, field_value_list, table_name);
        String binary_columns_string = makeBinaryColumnsStringToSend(field_name_list, field_value_list);

        // #D. Get all rows of the table that have not been synced yet (replid is null).
        DbResult<Cursor> dataset_result = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null order by rowid");
        if (dataset_result.getErrorOccured()) {

            result.setErrorOccured(true);
            result.setErrorMessage(dataset_result.getErrorMessage());
            Cursor to_close_cursor = dataset_result.getResult();
            if (to_close_cursor != null) {
                to_close_cursor.close();
            }
            return result;
        }

        Cursor table_cursor = dataset_result.getResult();

        if (table_cursor.getCount() == 0) { // #E. If no rows found on the local db, skip to the next table.
            result.setErrorOccured(false);
            table_cursor.close();
            return result;
        }

        // The retry budget is the first pass's row count plus 3. The counter starts at -1 so the
        // first pass counts as 0. With 5 rows the limit is 8, so up to 9 passes run before the
        // remaining rows are reported as unsyncable.
        int max_failed_sync_checks = table_cursor.getCount() + 3;
        int failed_sync_checks = -1;

        // #F. Loop through all the newly created (offline) rows of the table.
        while (true) {
            failed_sync_checks++;
            // The field lists must line up one-to-one with the cursor columns, excluding the
            // trailing rowid column. Any mismatch aborts the table.
            if ((field_name_list.length == field_value_list.length) && (field_name_list.length == table_cursor.getColumnCount() - 1)) {

                // #G. Send each row of the cursor to the webservice.
                table_cursor.moveToFirst();

                ContentValues values = new ContentValues();
                for (int i = 0; i < table_cursor.getCount(); i++) {
                    String file_path = null;
                    String file_extension = null;
                    String mime_type = null;
                    // Each row has its own try, so one row's failure becomes a sync error and the
                    // loop continues with the next row.
                    try { // Here, a new try is needed to get and set an error message relevant to the current record of the dbquery
                        //both images and videos use firepath to store media data.
                        //Check if the current record contains images or videos. If it does not, then the file path will be null.
                        //if it contains, then the file path is fetched and the real mime is fetched in order to do the appropriate 
                        //processing based on the type of processing we want to do for each specified media type.
                        int file_path_columnindex = -1;
                        if (table_name.equalsIgnoreCase("tblDocImages")) {
                            file_path_columnindex = table_cursor.getColumnIndex("DocImageFilePath");
                        }
                        if (file_path_columnindex != -1) {
                            file_path = table_cursor.getString(file_path_columnindex);
                        } else {
                            file_path = null;
                        }

                        if (file_path != null && !file_path.equalsIgnoreCase("")) {
                            file_extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(file_path)).toString());
                            mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension);
                        }

                        //algorithm for finding if the size of the data exceeds or not the specified limit
                        //1) There are two columns DocImage and DocImageFilePath, only one of which is needed to display the picture/ video of the table "tblDocImages". The DocImage contains the image as a BLOB and DocImageFilePath the filepath on which the file is placed.
                        //2) For each row that is fetched from the cursor, we must check if the specific record exceeds the requested limit.
                        //3) If DocImage is null, the size is taken from the file as ceil(filesize/4)*3; otherwise it is the length of the stored byte array.
                        //4) Finally, the size is compared to the max media batch size of the configuration. If it is greater, the columns and the file are sent with separate webservice calls.
                        boolean binary_data_needs_to_be_sent_in_multiple_calls = checkIfDataExceedsMaxMediaBatchSize(table_cursor, table_name);
                        SyncResult temp_result;
                        if (binary_data_needs_to_be_sent_in_multiple_calls) {

                            temp_result = sendBinaryDataWithMultipleWebServiceCalls(db_manager, table_cursor, field_name_list, field_value_list, sync_object, table_name, primary_key_info, columns_string, binary_columns_string, file_extension, mime_type, file_path, values);
                        } else {
                            temp_result = sendBinaryDataWithOneWebServiceCall(db_manager, table_cursor, field_name_list, field_value_list, sync_object, table_name, values, columns_string, binary_columns_string, primary_key_info, file_extension, mime_type, file_path);
                        }
                        // Only a hard failure, such as the local ReplID update failing, stops the
                        // table. The open cursor must be closed before returning.
                        if (temp_result.getErrorOccured()) {
                            if (table_cursor != null) {
                                table_cursor.close();
                            }
                            return temp_result;
                        } else {
                            table_cursor.moveToNext(); //process next file in the loop
                        }

                    } catch (OutOfMemoryError e) {
                        int rowID = table_cursor.getInt(table_cursor.getColumnCount() - 1);
                        SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], table_cursor.getString(table_cursor.getColumnIndex(primary_key_info[1])), getString(R.string.SyncOutOfMemmoryErrorMessage), sync_object, rowID);
                        if (mime_type != null && mime_type.startsWith("image")) {
                            error_object.setType(1);
                        } else if (mime_type != null && mime_type.startsWith("video")) {
                            error_object.setType(2);
                        }
                        if (file_path != null && !file_path.equalsIgnoreCase("")) {
                            error_object.setFilePath(file_path);
                        }
                        error_object.setErrorMessage(e.getMessage());
                        sync_errors.add(error_object);
                        // The cursor is advanced here as well. Without this, the next iteration
                        // would reread the failed row.
                        table_cursor.moveToNext(); //process next file in the loop
                    } //catch error
                    catch (Exception e) {
                        e.printStackTrace();
                        int rowID = table_cursor.getInt(table_cursor.getColumnCount() - 1);
                        SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], table_cursor.getString(table_cursor.getColumnIndex(primary_key_info[1])), getString(R.string.SyncGeneralErrorMessage), sync_object, rowID);
                        if (mime_type != null && mime_type.startsWith("image")) {
                            error_object.setType(1);
                        } else if (mime_type != null && mime_type.startsWith("video")) {
                            error_object.setType(2);
                        }
                        if (file_path != null && !file_path.equalsIgnoreCase("")) {
                            error_object.setFilePath(file_path);
                        }
                        error_object.setErrorMessage(e.getMessage());
                        sync_errors.add(error_object);
                        table_cursor.moveToNext(); //process next file in the loop
                    } //catch error

                } // All records processed...

                if (table_cursor != null) {
                    table_cursor.close();
                }

                DbResult<Cursor> new_data_set_result;
                // An empty sync_errors makes constructNotInClauseForSyncErrors return "", which
                // would leave "not in  order by" in the SQL. That is why the plain query is used
                // in that case.
                if (sync_errors.isEmpty()) {
                    new_data_set_result = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null order by rowid");
                } else {
                    // Rows already recorded in sync_errors are excluded so they are not retried on
                    // this pass. The list holds every recorded rowid, including those added for
                    // other tables, because sync_errors is shared across tables.
                    new_data_set_result = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null and rowid not in " + constructNotInClauseForSyncErrors() + " order by rowid");
                }

                if (new_data_set_result.getErrorOccured()) {

                    result.setErrorOccured(true);
                    result.setErrorMessage(new_data_set_result.getErrorMessage());

                    Cursor temp_cursor = new_data_set_result.getResult();
                    if (temp_cursor != null) {
                        temp_cursor.close();
                    }
                    return result;
                }

                table_cursor = new_data_set_result.getResult();

                if (table_cursor.getCount() == 0) { // #E. If no rows found on the local db, skip to the next table.

                    // All unsynced rows are either sent or recorded as errors, so this table is
                    // done.
                    result.setErrorOccured(false);   // No rows left. No error either
                    table_cursor.close();
                    return result;
                }

                // The limit is checked only after a re-query still finds unsynced rows. Otherwise
                // the method has already returned.
                if (failed_sync_checks >= max_failed_sync_checks) {

                    // report the rows that are still not synced as sync errors.
                    DbResult<Cursor> new_dbquery_result_2 = db_manager.executeQueryInLocalDB("select " + primary_key_column_name + ",rowid from " + table_name + " where replid is null order by rowid");
                    if (new_dbquery_result_2.getErrorOccured()) {
                        result.setErrorOccured(true);
                        result.setErrorMessage(new_dbquery_result_2.getErrorMessage());
                        Cursor temp_cursor = new_dbquery_result_2.getResult();
                        if (temp_cursor != null) {
                            temp_cursor.close();
                        }
                        return result;
                    } else {
                        Cursor temp_table_cursor = new_dbquery_result_2.getResult();
                        temp_table_cursor.moveToFirst();
                        while (!temp_table_cursor.isAfterLast()) {

                            //Add the row to sync_errors, in order to be displayed to the user with the specific sync error type and message
                            int rowID = temp_table_cursor.getInt(temp_table_cursor.getColumnCount() - 1);
                            int file_path_columnindex = -1;
                            if (table_name.equalsIgnoreCase("tblDocImages")) { //if the table is for the images then we should take also the image path
                                file_path_columnindex = temp_table_cursor.getColumnIndex("DocImageFilePath");
                            }
                            String temp_file_path;
                            if (file_path_columnindex != -1) {
                                temp_file_path = temp_table_cursor.getString(file_path_columnindex);
                            } else {
                                temp_file_path = null;
                            }

                            String temp_mime_type = null;
                            if (temp_file_path != null && !temp_file_path.equalsIgnoreCase("")) {
                                String file_extension_local = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(temp_file_path)).toString());
                                temp_mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file_extension_local);
                            }
                            SyncErrorObject error_object = new SyncErrorObject(table_name, primary_key_info[1], temp_table_cursor.getString(temp_table_cursor.getColumnIndex(primary_key_info[1])), getString(R.string.SyncUnableToSyncErrorMessage), sync_object, rowID);
                            if (temp_mime_type != null && temp_mime_type.startsWith("image")) {
                                error_object.setType(1);
                            } else if (temp_mime_type != null && temp_mime_type.startsWith("video")) {
                                error_object.setType(2);
                            }
                            if (temp_file_path != null && !temp_file_path.equalsIgnoreCase("")) {
                                error_object.setFilePath(temp_file_path);
                            }

                            sync_errors.add(error_object);
                            temp_table_cursor.moveToNext();
                        }

                        result.setErrorOccured(false);
                        if (table_cursor != null && !table_cursor.isClosed()) {
                            table_cursor.close();
                        }
                        if (temp_table_cursor != null && !temp_table_cursor.isClosed()) {
                            temp_table_cursor.close();
                        }
                        return result;
                    }

                }

            } // If all rows processed...
            else {

                result.setErrorOccured(true);
                result.setErrorMessage("Error in parsing the data in order to create the column parameters for table " + table_name);

                if (table_cursor != null) {
                    table_cursor.close();
                }

                return result;
            }
        } // Do loop...
    }

    /**
     * Builds a SQL list from the rowids in sync_errors. For example, rowids 4 and 9 give "(4,9)".
     * An empty list gives "", which callers must not place after NOT IN.
     */
    private String constructNotInClauseForSyncErrors() {
        if (sync_errors.isEmpty()) {
            return "";
        }
        String constructed_not_in = "(" + sync_errors.get(0).getRowID();

        for (int index = 1; index < sync_errors.size(); index++) {
            constructed_not_in += "," + sync_errors.get(index).getRowID();
        }
        constructed_not_in += ")";
        return constructed_not_in;
    }

    /**
     * Reads column 1 of each row from the current position to the end and leaves the cursor after
     * the last row. ReplId is skipped case-insensitively and appended once at the end. For
     * example, "Id", "ReplId", "Name" become "Id,Name,ReplID". The caller must position the cursor
     * on the first row before calling.
     */
    private String constructColumnValuesAsString(Cursor c) {
        StringBuilder field_value = new StringBuilder();
        String temp = c.getString(1);
        if (!temp.equalsIgnoreCase("ReplId")) {  // ReplID is appended once at the end
            field_value.append(temp);
            field_value.append(",");
        }
        while (c.moveToNext()) {
            temp = c.getString(1);
            if (!temp.equalsIgnoreCase("ReplId")) {
                field_value.append(temp);
                field_value.append(",");
            }
        }
        field_value.append("ReplID");
        return field_value.toString();
    }

}
