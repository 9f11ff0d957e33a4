package gr.mivilin.usecase.sync.databaseInitializationCheck;

/**
 * The InitCompleted flag of srDBVersions holds the same values as DbInitializationStates
 * (0 not initialized, 1 completed, 2 partially initialized); anything else, such as the -1 of a
 * failed read, is INITIALIZATION_FAILED.
 */
public class DbInitializationStateConverter implements IDbInitializationStateConverter {

    @Override
    public int convert(int dbInitializationStateFromDb) {
        switch (dbInitializationStateFromDb) {
            case DbInitializationStates.NOT_INITIALIZED:
                return DbInitializationStates.NOT_INITIALIZED;
            case DbInitializationStates.INITIALIZATION_COMPLETED:
                return DbInitializationStates.INITIALIZATION_COMPLETED;
            case DbInitializationStates.PARTIALLY_INITIALIZED:
                return DbInitializationStates.PARTIALLY_INITIALIZED;
            default:
                return DbInitializationStates.INITIALIZATION_FAILED;
        }
    }
}
