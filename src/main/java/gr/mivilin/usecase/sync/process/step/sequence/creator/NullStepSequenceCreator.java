/*
 * Fallback creator that ignores its arguments and returns a new empty list, so a sequence for an
 * unknown replication type runs no steps.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;

import java.util.ArrayList;

public class NullStepSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {
    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        return new ArrayList<>();
    }
}
