/*
 * Builds a one-step sequence that force-ends replication, passing along the error text given at
 * construction.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;
import gr.mivilin.usecase.sync.process.step.imp.ForcedEndReplicationStep;

import java.util.ArrayList;

public class ErrorHandlingStepsSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {

    /**
     * Handed unchanged to ForcedEndReplicationStep each time create is called; nothing here
     * rejects null.
     */
    private final String mError;

    public ErrorHandlingStepsSequenceCreator(String error) {
        mError = error;
    }

    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        StepClassProvider stepClassProvider = new StepClassProvider(syncParams, loginToken);

        ArrayList<IStep> stepArrayList = new ArrayList<>();
        stepArrayList.add(new ForcedEndReplicationStep(stepClassProvider, mError));

        return stepArrayList;
    }
}
