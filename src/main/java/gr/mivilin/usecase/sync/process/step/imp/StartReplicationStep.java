/*
 * Sync step that, after the base execute, asks mCalls to start replication on the server and shows
 * a localized progress label.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

public class StartReplicationStep extends BaseStep {


    public StartReplicationStep(StepClassProvider provider) {
        super(provider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        mCalls.startReplication();
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.StartReplicationStepMessage);
    }
}
