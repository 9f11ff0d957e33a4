/*
 * Sticky event carrying one DbInitializationStates value, posted by the init check on success and
 * with INITIALIZATION_FAILED on cancel.
 */
package gr.mivilin.usecase.sync.databaseInitializationCheck;

public class OnCheckedDbInitialization {

    private final int mDbInitializationState;

    public OnCheckedDbInitialization(int dbInitializationState) {
        mDbInitializationState = dbInitializationState;
    }

    public int getDbInitializationState() {
        return mDbInitializationState;
    }
}
