/*
 * Integer codes for the kinds of replication run, with an annotation for lint checks.
 */
package gr.mivilin.usecase.sync.process;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ReplicationTypes {

    public static final int SEND_AND_RECEIVE = 1;
    public static final int SEND_ONLY = 2;
    public static final int SEND_AND_THEN_INITIALIZE = 3;
    public static final int INITIALIZATION = 4;
    public static final int CONTINUE_AFTER_FAILED_REPLICATION = 5;
    public static final int RESTORE_DATABASE = 6;

    /**
     * With source retention, lint can flag any int annotated with ReplicationTypesEnum that is not
     * one of the six constants; nothing is kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {SEND_AND_RECEIVE, SEND_ONLY, SEND_AND_THEN_INITIALIZE, INITIALIZATION, CONTINUE_AFTER_FAILED_REPLICATION, RESTORE_DATABASE})
    public @interface ReplicationTypesEnum {
    }
}
