package gr.jalrafen.pocketbiz.databaselayer.gateway;

import android.content.ContentValues;
import android.database.Cursor;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.UpdateCommand;

/**
 * Access to one database for the DAOs. Errors come back in the DbResult; the transaction calls
 * wrap batches of commands.
 */
public interface IDbGateway {

    DbResult<Cursor> executeRawQuery(String query);

    DbResult executeRawInsert(String tableName, ContentValues values);

    DbResult executeRawDelete(String tableName, String whereClause, String[] whereArgs);

    DbResult executeRawUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs);

    DbResult executeRawReplace(String tableName, ContentValues values);

    void beginTransaction();

    void commitTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    DbResult executeInserts(InsertCommand[] commands);

    DbResult executeUpdates(UpdateCommand[] commands);

    DbResult executeDeletes(DeleteCommand[] commands);
}
