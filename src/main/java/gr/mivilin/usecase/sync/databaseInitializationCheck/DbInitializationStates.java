/*
 * Defines the int states for database initialization; the IntDef annotation lets lint flag ints
 * outside these four values, and source retention keeps it out of compiled classes.
 */
package gr.mivilin.usecase.sync.databaseInitializationCheck;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class DbInitializationStates {
    @IntDef({INITIALIZATION_FAILED, NOT_INITIALIZED, INITIALIZATION_COMPLETED, PARTIALLY_INITIALIZED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DbInitializationStatesEnum {
    }


    public static final int INITIALIZATION_FAILED = -1;
    public static final int NOT_INITIALIZED = 0;
    public static final int INITIALIZATION_COMPLETED = 1;
    public static final int PARTIALLY_INITIALIZED = 2;
}
