/*
 * Builds a sequence holding only a RestoreDbStep; the factory returns it for the restore-database
 * type.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;
import gr.mivilin.usecase.sync.process.step.imp.RestoreDbStep;

import java.util.ArrayList;

public class RestoreDbStepSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {
    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        StepClassProvider stepClassProvider = new StepClassProvider(syncParams, loginToken);

        ArrayList<IStep> stepArrayList = new ArrayList<>();
        // No replication start or end steps wrap the restore, so the list holds exactly this one
        // step, using the provider built from the params and token.
        stepArrayList.add(new RestoreDbStep(stepClassProvider));

        return stepArrayList;
    }
}
