/*
 * Sync step that, after the base execute, writes the value 2 to the init-completed field through
 * mDatabaseFunctions.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

public class UpdateInitCompletedStep extends BaseStep {


    public UpdateInitCompletedStep(StepClassProvider provider) {
        super(provider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        // The fixed value 2 is passed on every run; nothing is read first.
        mDatabaseFunctions.updateInitCompletedField(2);
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.UpdateInitCompletedStepMessage);
    }
}
