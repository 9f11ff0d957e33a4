/*
 * Builds a one-way sync step list that sends local data and optional blob data, runs scripts and
 * ends replication, without fetching any table data or large files. Its optional steps are
 * switched by the same params as in the send-and-receive sequence.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;
import gr.mivilin.usecase.sync.process.step.imp.CheckForForcedInitializationStep;
import gr.mivilin.usecase.sync.process.step.imp.EndReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.ExecuteScriptsStep;
import gr.mivilin.usecase.sync.process.step.imp.SendBlobDataStep;
import gr.mivilin.usecase.sync.process.step.imp.SendDataStep;
import gr.mivilin.usecase.sync.process.step.imp.StartReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.UpdateDownloadFilesListStep;

import java.util.ArrayList;

public class SendOnlyStepSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {

    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        StepClassProvider stepClassProvider = new StepClassProvider(syncParams, loginToken);

        // Non-zero means a finished initialization, and here it only adds the
        // forced-initialization check.
        boolean initCompleted = syncParams.getInitCompleted() != 0;
        String syncLargeFiles = syncParams.getSyncLargeFiles();

        ArrayList<IStep> stepArrayList = new ArrayList<>();
        stepArrayList.add(new UpdateDownloadFilesListStep(stepClassProvider));
        stepArrayList.add(new StartReplicationStep(stepClassProvider));
        if (initCompleted) {
            stepArrayList.add(new CheckForForcedInitializationStep(stepClassProvider));
        }
        stepArrayList.add(new SendDataStep(stepClassProvider));
        // Only U or B, in any case, enables blob upload; D has no effect because this sequence has
        // no download steps. A null setting throws NullPointerException here.
        if (syncLargeFiles.equalsIgnoreCase("U") || syncLargeFiles.equalsIgnoreCase("B")) {
            stepArrayList.add(new SendBlobDataStep(stepClassProvider));
        }
        // Scripts still run even though no table data is fetched.
        stepArrayList.add(new ExecuteScriptsStep(stepClassProvider));
        stepArrayList.add(new EndReplicationStep(stepClassProvider));

        return stepArrayList;
    }
}
