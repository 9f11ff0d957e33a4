/*
 * Maps a flag read from the database to a DbInitializationStates value.
 */
package gr.mivilin.usecase.sync.databaseInitializationCheck;

public interface IDbInitializationStateConverter {
    int convert(int dbInitializationStateFromDb);
}
