/*
 * Builds the regular two-way sync step list. It sends local data, then fetches upload, schema,
 * download and blob table data, runs scripts and ends replication. Three values read from the
 * params switch optional steps on, and the rest always run. Large files are downloaded only after
 * replication has ended.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;
import gr.mivilin.usecase.sync.process.step.imp.CheckForForcedInitializationStep;
import gr.mivilin.usecase.sync.process.step.imp.EndReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.ExecuteScriptsStep;
import gr.mivilin.usecase.sync.process.step.imp.GetBlobTablesDataStep;
import gr.mivilin.usecase.sync.process.step.imp.GetDownloadTablesDataStep;
import gr.mivilin.usecase.sync.process.step.imp.GetLargeFilesStep;
import gr.mivilin.usecase.sync.process.step.imp.GetSchemaChangesStep;
import gr.mivilin.usecase.sync.process.step.imp.GetUploadTablesDataStep;
import gr.mivilin.usecase.sync.process.step.imp.SendBlobDataStep;
import gr.mivilin.usecase.sync.process.step.imp.SendDataStep;
import gr.mivilin.usecase.sync.process.step.imp.StartReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.UpdateDownloadFilesListStep;

import java.util.ArrayList;

public class SendAndReceiveStepSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {

    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        StepClassProvider stepClassProvider = new StepClassProvider(syncParams, loginToken);

        // Non-zero means initialization finished earlier. Here it only gates the
        // forced-initialization check; data is sent either way.
        boolean initCompleted = syncParams.getInitCompleted() != 0;
        // -1 marks a missing upload or blob database; other values add the matching fetch step
        // below.
        boolean uploadDbExists = syncParams.getUploadDbVersion() != -1L;
        boolean blobDbExists = syncParams.getBlobDbVersion() != -1L;
        // U or B adds blob upload, D or B adds the final large-file download, and B enables both.
        // A null value throws NullPointerException on the first equalsIgnoreCase.
        String syncLargeFiles = syncParams.getSyncLargeFiles();

        ArrayList<IStep> stepArrayList = new ArrayList<>();
        stepArrayList.add(new UpdateDownloadFilesListStep(stepClassProvider));
        stepArrayList.add(new StartReplicationStep(stepClassProvider));
        if (initCompleted) {
            stepArrayList.add(new CheckForForcedInitializationStep(stepClassProvider));
        }
        stepArrayList.add(new SendDataStep(stepClassProvider));
        if (syncLargeFiles.equalsIgnoreCase("U") || syncLargeFiles.equalsIgnoreCase("B")) {
            stepArrayList.add(new SendBlobDataStep(stepClassProvider));
        }
        // Upload tables are fetched right after sending and before schema changes, the same order
        // the resume sequence uses when initialization has completed.
        if (uploadDbExists) {
            stepArrayList.add(new GetUploadTablesDataStep(stepClassProvider));
        }
        stepArrayList.add(new GetSchemaChangesStep(stepClassProvider));
        stepArrayList.add(new GetDownloadTablesDataStep(stepClassProvider));
        if (blobDbExists) {
            stepArrayList.add(new GetBlobTablesDataStep(stepClassProvider));
        }
        stepArrayList.add(new ExecuteScriptsStep(stepClassProvider));
        stepArrayList.add(new EndReplicationStep(stepClassProvider));

        // Appended last and given the login token as well as the provider. For example, a value of
        // d adds it, but u does not.
        if (syncLargeFiles.equalsIgnoreCase("D") || syncLargeFiles.equalsIgnoreCase("B")) {
            stepArrayList.add(new GetLargeFilesStep(stepClassProvider, loginToken));
        }

        return stepArrayList;
    }
}
