/*
 * Integer constants for the application's initialization states, numbered 0 to 6 in the order they
 * are reached. The IntDef annotation lets lint flag any annotated int that is not one of them.
 */
package gr.mivilin.usecase.initialization.states;

import androidx.annotation.IntDef;

/** Initialization states of the application, in the order they are reached. */
public abstract class InitializationState {

    @IntDef ({
            NOT_STARTED ,
            STARTED,
            DB_EXISTS,
            SLM_RETRIEVED,
            CONFIGURATION_RETRIEVED,
            XML_PARSED,
            FINISHED
    })
    public @interface InitializationStateEnum {}

    public static final int NOT_STARTED = 0;
    public static final int STARTED = 1;
    public static final int DB_EXISTS = 2;
    public static final int SLM_RETRIEVED = 3;
    public static final int CONFIGURATION_RETRIEVED = 4;
    public static final int XML_PARSED = 5;
    public static final int FINISHED = 6;

}
