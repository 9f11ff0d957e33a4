/*
 * Abstraction over the check that the local database finished initialization.
 */
package gr.mivilin.usecase.initialization.database;

public interface IInitializationDatabaseFunctions {

    boolean isDatabaseInitialized();
}
