/*
 * Ends a replication early by sending the local db version and the reason given at construction to
 * the server.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

public class ForcedEndReplicationStep extends BaseStep {

    private final String mReason;

    public ForcedEndReplicationStep(StepClassProvider stepClassProvider,String reason) {
        super(stepClassProvider);
        mReason = reason;
    }

    @Override
    public void execute() throws Exception {
        // Unlike the other steps, this method does not call super.execute(), so the watcher gets
        // no onStart event for this step.
        long dbVersion = mDatabaseFunctions.getDbVersion();
        mCalls.forceEndReplication(dbVersion,mReason);
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.ForcedEndReplicationStepMessage);
    }
}
