/*
 * Runs the main sync step sequence and reports its outcome through a messenger built on the given
 * steps observer. start picks a sequence creator by replication type, builds the steps and
 * executes them in order, giving each step a fresh watcher that forwards start and progress
 * messages. Success, a forced-init request, a missing authorization and any other failure each end
 * in a different messenger call; other failures also run the error-handling sequence.
 */
package gr.mivilin.usecase.sync.process.step.sequence.executor;

import gr.mivilin.extras.ErrorReporter;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.exception.ForcedInitNeededException;
import gr.mivilin.usecase.sync.exception.NotAuthorizedException;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.messaging.ISyncMessenger;
import gr.mivilin.usecase.sync.process.messaging.SyncMessenger;
import gr.mivilin.usecase.sync.process.scheduler.ISyncStepsObserver;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.sequence.creator.ArrayListStepSequenceCreatorFactory;
import gr.mivilin.usecase.sync.process.step.sequence.creator.IStepSequenceCreator;
import gr.mivilin.usecase.sync.process.step.sequence.manager.ArrayListStepSequenceManager;
import gr.mivilin.usecase.sync.process.step.sequence.manager.IStepSequenceManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class StepExecutor implements IStepExecutor {

    private final ISyncMessenger     mSyncMessenger;
    private       IStepSequenceCreator<ArrayList<IStep>> mStepSequenceCreator;

    public StepExecutor(ISyncStepsObserver syncStepsObserver) {
        mSyncMessenger = new SyncMessenger(
                syncStepsObserver
        );
    }

    @Override
    public void start(SyncParams params, LoginToken loginToken) throws Exception {
        // The creator and step list are built outside the try, so an exception here leaves start
        // directly, with no messenger call and no error steps.
        mStepSequenceCreator = ArrayListStepSequenceCreatorFactory.get(
                params.getReplicationType()
        );
        ArrayList<IStep> steps = mStepSequenceCreator.create(params, loginToken);
        IStepSequenceManager stepSequenceManager = new ArrayListStepSequenceManager(
                steps
        );

        try {
            // hasNext means the cursor is on a valid index, not that one more follows: with three
            // steps, positions 0, 1 and 2 run and the loop stops at 3.
            for (stepSequenceManager.moveToFirst(); stepSequenceManager.hasNext(); stepSequenceManager.moveToNext()) {
                IStep step = stepSequenceManager.getStep();
                StepWatcher stepWatcher = new StepWatcher();
                step.setStepWatcher(stepWatcher);
                step.execute();
            }
            // if we are here everything has been completed successfully.
            mSyncMessenger.informFinishedSuccessfully();
        } catch (ForcedInitNeededException e) {
            // A step throwing this ends the sequence at once; the remaining steps do not run.
            mSyncMessenger.informForcedInitIsNeeded();
        } catch (NotAuthorizedException e) {
            // should login again
            mSyncMessenger.informAuthenticationNeeded();
        } catch (Exception e) {
            handleError(e, params, loginToken);
        }
    }

    /**
     * Reports the failure first, then runs the error steps with the failure's message; an
     * exception from those steps is sent with its stack trace to the error reporter and not
     * rethrown.
     */
    private void handleError(Exception e, SyncParams params, LoginToken loginToken) {
        // get and run the error handling steps
        mSyncMessenger.informFailure(
                e
        );

        IStepExecutor errorHandlingStepExecutor = new ErrorStepExecutor(
                e.getMessage()
        );

        try {
            errorHandlingStepExecutor.start(params, loginToken);
        } catch (Exception e2) {
            StringWriter sw = new StringWriter();
            e2.printStackTrace(new PrintWriter(sw));
            String stackTrace = sw.toString();
            ErrorReporter.getInstance().caughtException(
                    e2,
                    "Could not run start(...) method of ErrorStepExecutor. Root exception: " + stackTrace
            );
        }
    }

    /**
     * Non-static so each watcher reaches the enclosing executor's messenger; the base behaviour
     * runs before forwarding.
     */
    private class StepWatcher extends IStep.BaseStepWatcher {

        @Override
        public void onStart(String message) {
            super.onStart(message);
            mSyncMessenger.informStepStarted(message);
        }

        @Override
        public void onProgress(long progress, long maxProgress) {
            super.onProgress(progress, maxProgress);
            mSyncMessenger.informStepProgress(
                    progress,
                    maxProgress
            );
        }
    }

}
