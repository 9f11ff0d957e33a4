/*
 * Supplies the database path, its backup folder path and the database name to sync code.
 */
package gr.mivilin.usecase.sync;

public interface IDbPathManager {
    String getDbPath();

    String getDbBackupPath();

    String getDbName();
}
