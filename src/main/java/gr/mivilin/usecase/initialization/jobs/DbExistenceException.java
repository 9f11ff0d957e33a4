/*
 * Checked exception that CheckDbExistenceJob throws for each failed database check.
 */
package gr.mivilin.usecase.initialization.jobs;

public class DbExistenceException extends Exception{

    public DbExistenceException(String message) {
        super(message);
    }
}
