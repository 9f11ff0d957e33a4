/*
 * Answers whether a local database finished its own initialization by reading the InitCompleted
 * flag from srDBVersions. The constructor opens the database for writing, so building an instance
 * already touches the database file.
 */
package gr.mivilin.usecase.initialization.database;

import android.content.Context;
import android.database.Cursor;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.LocalDbManager;

public class InitializationDatabaseFunctions implements IInitializationDatabaseFunctions{

    private final LocalDbManager mDbManager;

    public InitializationDatabaseFunctions(String dbIdentifier){
        Context context = MerchandiseApp.getAppContext();
        mDbManager = new LocalDbManager(context, dbIdentifier, true);
        mDbManager.openDBWritable();
    }

    @Override
    public boolean isDatabaseInitialized() {
        // A query error and an empty result both count as not initialized. Otherwise only the
        // first row is read.
        DbResult<Cursor> dbResult = mDbManager.executeQueryInLocalDB("SELECT InitCompleted FROM srDBVersions");
        boolean errorOccured = dbResult.getErrorOccured();
        if (errorOccured) {
            // On error the cursor may be absent or already closed, so it is closed only when it is
            // still open.
            if(dbResult.getResult() != null && !dbResult.getResult().isClosed()){
                dbResult.getResult().close();
            }
            return false;
        }

        Cursor cursor = dbResult.getResult();
        if(cursor.getCount() == 0){
            cursor.close();
            return false;
        }

        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex("InitCompleted");
        int initCompleted = cursor.getInt(columnIndex);
        cursor.close();

        // Only the exact value 1 counts. For example, 0 and 2 both return false.
        if(initCompleted == 1)
            return true;
        else
            return false;
    }
}
