/*
 * Step that fetches the replication id through the sync calls and throws ForcedInitNeededException
 * when the id is -2.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.exception.ForcedInitNeededException;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

public class CheckForForcedInitializationStep extends BaseStep {

    public CheckForForcedInitializationStep(StepClassProvider stepClassProvider) {
        super(stepClassProvider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        long replicationId = mCalls.getReplicationId();

        // -2 is the only value checked. Any other id, including other negative values, lets the
        // step return normally without doing anything.
        if (replicationId == -2){
            throw new ForcedInitNeededException();
        }
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.CheckIfForcedInitNeededStepMessage);
    }
}
