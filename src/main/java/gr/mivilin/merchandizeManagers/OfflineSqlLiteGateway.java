/*
 * Adapts the local SQLite database to the IDbGateway interface by forwarding each call to helpers.
 * The constructor builds one LocalDbManager from the application context and opens it writable.
 * Single-table insert, update, delete and replace, the transaction calls, the batch command
 * methods and statement compilation all use that one shared manager. Raw queries and multi-command
 * transactions instead hand the context and a new CoreDatabaseProperties to separate helper
 * classes.
 */
package gr.mivilin.merchandizeManagers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.mivilin.databasecommunication.Command;
import gr.mivilin.databasecommunication.DatabaseTransactionForLocalDb;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.InteractingWithLocalDbManager;
import gr.mivilin.databasecommunication.LocalDbManager;
import gr.mivilin.databasecommunication.UpdateCommand;

/**
 * Implementation of {@link IDbGateway} that execute sql lite queries
 */
public class OfflineSqlLiteGateway implements IDbGateway {

    /**
     * Application context taken in the constructor, also passed to the raw-query and
     * command-transaction helpers.
     */
    private Context mContext;

    /**
     * Created and opened once in the constructor; every write, transaction call and compiled
     * statement below goes through this same instance.
     */
    private LocalDbManager mDbManager;

    public OfflineSqlLiteGateway(Context context) {
        // Keeping the application context rather than the caller's avoids holding a shorter-lived
        // context such as an activity.
        mContext = context.getApplicationContext();
        mDbManager = new LocalDbManager(mContext, new CoreDatabaseProperties(mContext));
        // Opened here, before any other method runs, because the write and transaction methods
        // call the manager without opening it themselves.
        mDbManager.openDBWritable();
    }

    public Context getContext() {
        return mContext;
    }

    public LocalDbManager getDbManager() {
        return mDbManager;
    }

    @Override
    public DbResult<Cursor> executeRawQuery(String query) {
        // Does not use mDbManager: the helper receives the context and a freshly built
        // CoreDatabaseProperties and returns the Cursor wrapped in a DbResult.
        return InteractingWithLocalDbManager.executeRawQuery(mContext, query, new CoreDatabaseProperties(mContext));
    }

    @Override
    public DbResult executeRawInsert(String tableName, ContentValues values) {
        return mDbManager.makeInsert(tableName, values);
    }

    @Override
    public DbResult executeRawDelete(String tableName, String whereClause, String[] whereArgs) {
        return mDbManager.makeDelete(tableName, whereClause, whereArgs);
    }

    @Override
    public DbResult executeRawUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return mDbManager.makeUpdate(tableName, values, whereClause, whereArgs);
    }

    @Override
    public DbResult executeRawReplace(String tableName, ContentValues values) {
        return mDbManager.makeReplace(tableName, values);
    }

    /**
     * Begin, commit and end all reach the same shared manager, so writes made through this gateway
     * between them act on that one manager instance.
     */
    @Override
    public void beginTransaction() {
        mDbManager.beginTransaction();
    }

    @Override
    public void commitTransaction() {
        mDbManager.commitTransaction();
    }

    @Override
    public void endTransaction() {
        mDbManager.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {

    }

    @Override
    public DbResult executeInserts(InsertCommand[] commands) {
        // Batch inserts, updates and deletes reuse the shared manager, unlike
        // executeCommandsTransaction below.
        return InteractingWithLocalDbManager.executeInsertsInLocalDB(mDbManager, commands);
    }


    @Override
    public DbResult executeUpdates(UpdateCommand[] commands) {
        return InteractingWithLocalDbManager.executeUpdatesInLocalDb(mDbManager, commands);
    }

    @Override
    public DbResult executeDeletes(DeleteCommand[] commands) {
        return InteractingWithLocalDbManager.executeDeletesInLocalDb(mDbManager, commands);
    }

    public DbResult executeCommandsTransaction(Command[] commands) {
        // Builds its own transaction object from the context and new properties instead of using
        // mDbManager; the commands must be set before executeTransaction runs them.
        DatabaseTransactionForLocalDb transaction = new DatabaseTransactionForLocalDb(mContext, new CoreDatabaseProperties(mContext));
        transaction.setCommands(commands);
        return transaction.executeTransaction();
    }

    public SQLiteStatement compileStatement(String query) {
        // The statement is compiled by the shared manager opened in the constructor.
        return mDbManager.compileStatement(query);
    }

}
