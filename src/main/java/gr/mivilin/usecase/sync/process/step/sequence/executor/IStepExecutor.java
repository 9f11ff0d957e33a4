/*
 * Contract for running a step sequence for the given sync parameters and login token;
 * implementations may throw.
 */
package gr.mivilin.usecase.sync.process.step.sequence.executor;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;

public interface IStepExecutor {
    void start(SyncParams params, LoginToken loginToken) throws Exception;
}
