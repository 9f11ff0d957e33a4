package gr.mivilin.usecase.sync.process.scheduler;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.sequence.executor.IStepExecutor;

/**
 * SyncScheduler schedules tasks on Sync process
 */
public interface ISyncScheduler {

    /**
     * Schedules Sync
     * @param stepsExecutor : executor of sync steps
     * @param syncParams : The Sync Params
     * @param token : Login Token
     */
    void schedule(IStepExecutor stepsExecutor, SyncParams syncParams, LoginToken token);

    /**
     * Check if we currently sync data
     *
     * @return true or false
     */
    boolean isSyncing();
}
