/*
 * Resolves database locations from the shared preferences singleton, reading them again on each
 * call so later preference changes are picked up.
 */
package gr.mivilin.usecase.sync;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public class DbPathManager implements IDbPathManager {

    private SharedPreferencesManager mPreferencesManager = SharedPreferencesManager.getInstance();

    @Override
    public String getDbPath() {
        return mPreferencesManager.getFullDatabasePath();
    }

    @Override
    public String getDbBackupPath() {
        // The folder name is appended directly to whatever the database path returns, with no
        // separator added between them, then a trailing slash.
        return mPreferencesManager.getFullDatabasePath() + BACK_UP_FOLDER_NAME + "/";
    }

    @Override
    public String getDbName() {
        return mPreferencesManager.getDatabaseName();
    }

    public static final String BACK_UP_FOLDER_NAME = "DBBackup";
}
