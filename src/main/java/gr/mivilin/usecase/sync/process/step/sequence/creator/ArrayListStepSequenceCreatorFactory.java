package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.sync.process.step.IStep;

import java.util.ArrayList;

public class ArrayListStepSequenceCreatorFactory {

    /**
     * Type 4 is also requested by the send-then-initialize sequence, so remapping it changes that
     * sequence too.
     */
    public static IStepSequenceCreator<ArrayList<IStep>> get(int type) {
        switch (type) {
            case 1:
                return new SendAndReceiveStepSequenceCreator();
            case 2:
                return new SendOnlyStepSequenceCreator();
            case 3:
                return new SendAndThenInitializeStepSequenceCreator();
            case 4:
                return new InitializationStepSequenceCreator();
            case 5:
                return new ContinueAfterFailureStepSequenceCreator();
            case 6:
                return new RestoreDbStepSequenceCreator();
            // Unmapped types, including 0 and negatives, get an empty sequence instead of an
            // exception.
            default:
                return new NullStepSequenceCreator();
        }
    }
}
