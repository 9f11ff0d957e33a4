/*
 * Checked exception for failed database work; besides the usual message and cause forms, one
 * constructor builds its message from a DbResult's error text, behind a fixed prefix.
 */
package gr.jalrafen.pocketbizengine.Exception;

import gr.mivilin.databasecommunication.DbResult;

public class DbResultException extends Exception {
    public DbResultException() {
        super("Exception in Db result");
    }

    public DbResultException(String msg) {
        super(msg);
    }

    public DbResultException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public DbResultException(Throwable throwable) {
        super(throwable);
    }

    public DbResultException(DbResult dbResult) {
        super("Db result exception: " + dbResult.getErrorMessage() );
    }

}
