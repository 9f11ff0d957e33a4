/*
 * Runs the error-handling steps of a failed sync. The constructor keeps the error text and builds
 * a sequence creator from it, and start asks that creator for the steps and executes them in list
 * order through a cursor manager. No watcher is attached, so these steps send no start or progress
 * messages, and an exception from any step stops the rest and leaves start.
 */
package gr.mivilin.usecase.sync.process.step.sequence.executor;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.sequence.creator.ErrorHandlingStepsSequenceCreator;
import gr.mivilin.usecase.sync.process.step.sequence.manager.ArrayListStepSequenceManager;
import gr.mivilin.usecase.sync.process.step.sequence.manager.IStepSequenceManager;

import java.util.ArrayList;

public class ErrorStepExecutor implements IStepExecutor {

    private final String mError;
    private final ErrorHandlingStepsSequenceCreator mErrorHandlingStepsSequenceCreator;

    public ErrorStepExecutor(String error) {
        mError = error;
        mErrorHandlingStepsSequenceCreator = new ErrorHandlingStepsSequenceCreator(mError);
    }

    @Override
    public void start(SyncParams params, LoginToken loginToken) throws Exception {
        ArrayList<IStep> steps = mErrorHandlingStepsSequenceCreator.create(params, loginToken);
        IStepSequenceManager stepSequenceManager = new ArrayListStepSequenceManager(
                steps
        );

        for (stepSequenceManager.moveToFirst(); stepSequenceManager.hasNext(); stepSequenceManager.moveToNext()) {
            IStep step = stepSequenceManager.getStep();
            // no step watcher here
            step.execute();
        }
    }
}
