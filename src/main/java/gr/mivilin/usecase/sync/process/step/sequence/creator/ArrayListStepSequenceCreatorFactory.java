/*
 * Maps a replication type code to the creator that builds that type's list of sync steps, so
 * callers pick a step sequence by passing a ReplicationTypes constant.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.sync.process.ReplicationTypes;
import gr.mivilin.usecase.sync.process.step.IStep;

import java.util.ArrayList;

public class ArrayListStepSequenceCreatorFactory {

    /**
     * Returns a new creator on every call; each case label must be a compile-time constant from
     * ReplicationTypes for this switch to compile.
     */
    public static IStepSequenceCreator<ArrayList<IStep>> get(int type) {
        switch (type) {
            case ReplicationTypes.SEND_AND_RECEIVE:
                return new SendAndReceiveStepSequenceCreator();
            case ReplicationTypes.SEND_ONLY:
                return new SendOnlyStepSequenceCreator();
            case ReplicationTypes.SEND_AND_THEN_INITIALIZE:
                return new SendAndThenInitializeStepSequenceCreator();
            case ReplicationTypes.INITIALIZATION:
                return new InitializationStepSequenceCreator();
            case ReplicationTypes.CONTINUE_AFTER_FAILED_REPLICATION:
                return new ContinueAfterFailureStepSequenceCreator();
            case ReplicationTypes.RESTORE_DATABASE:
                return new RestoreDbStepSequenceCreator();
            // An unknown code gets the creator that returns an empty list, so an unrecognised type
            // runs no steps rather than throwing.
            default:
                return new NullStepSequenceCreator();
        }
    }
}
