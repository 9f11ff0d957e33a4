/*
 * Integer codes for the kind of deferred login action a PendingUserActionsManager holds; NO_ACTION
 * (0) means nothing is pending.
 */
package gr.mivilin.usecase.login.pendingActions;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class PendingUserActionTypes {
    public static final int NO_ACTION = 0;
    public static final int SELECT_USER = 1;
    public static final int RECEIVE_TOKEN = 2;
    public static final int DELIVER_FAILURE_MESSAGE = 3;

    /**
     * Because this IntDef has source retention, lint can flag int arguments outside these four
     * values, but nothing checks them at runtime.
     */
    @IntDef({
            NO_ACTION,
            SELECT_USER,
            RECEIVE_TOKEN,
            DELIVER_FAILURE_MESSAGE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PendingUserActionTypesEnum {
    }
}
