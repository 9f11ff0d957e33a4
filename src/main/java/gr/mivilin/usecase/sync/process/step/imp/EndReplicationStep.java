/*
 * Finishes a normal replication: marks init as completed in the local database, sends the local db
 * version to the server and then records the last sync date.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

public class EndReplicationStep extends BaseStep {

    public EndReplicationStep(StepClassProvider stepClassProvider) {
        super(stepClassProvider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        // The completion flag is written before the server call, so it stays set even if
        // endReplication throws. The sync date is updated only after that call returns.
        mDatabaseFunctions.updateInitCompletedField(1);
        long dbVersion = mDatabaseFunctions.getDbVersion();
        mCalls.endReplication(dbVersion);

        mDatabaseFunctions.updateLastSyncDate();
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.EndReplicationStepMessage);
    }
}
