/*
 * Fetches the full list of schema changes through the sync calls and passes it to the database
 * functions to apply in a single call.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.net.results.GetSchemaChangesResult;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.util.ArrayList;

public class GetSchemaChangesStep extends BaseStep {

    public GetSchemaChangesStep(StepClassProvider stepClassProvider) {
        super(stepClassProvider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        ArrayList<GetSchemaChangesResult> resultList;
        // Nothing is applied until the whole list has been fetched, so if the call throws,
        // applySchemaChanges is never reached.
        resultList = mCalls.getSchemaChanges();
        mDatabaseFunctions.applySchemaChanges(resultList);
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.GetSchemaStepMessage);
    }
}
