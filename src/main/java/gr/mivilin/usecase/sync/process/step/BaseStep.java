/*
 * Shared base for sync steps. The constructor takes the network calls and database functions from
 * the provider, and execute announces the step's name to the watcher before a subclass does its
 * own work.
 */
package gr.mivilin.usecase.sync.process.step;

import gr.mivilin.usecase.sync.process.database.ISyncDatabaseFunctions;
import gr.mivilin.usecase.sync.process.net.ISyncCalls;

public abstract class BaseStep implements IStep
{
    /**
     * Starts as a watcher that only logs, so steps never need a null check. setStepWatcher ignores
     * null and keeps the current watcher.
     */
    protected IStep.BaseStepWatcher mWatcher;
    protected final ISyncDatabaseFunctions mDatabaseFunctions;
    protected final ISyncCalls mCalls;

    protected BaseStep(StepClassProvider stepClassProvider){
        this.mWatcher = new IStep.BaseStepWatcher() {};
        mDatabaseFunctions = stepClassProvider.getSyncDatabaseFunctions();
        mCalls = stepClassProvider.getSyncCalls();
    }

    @Override
    public void execute() throws Exception {
        mWatcher.onStart(getName());
    }

    @Override
    public final void setStepWatcher(BaseStepWatcher stepWatcher) {
        if (stepWatcher != null){
            this.mWatcher = stepWatcher;
        }
    }
}
