/*
 * Builds the step list for a full initialization. It starts replication, fetches schema changes
 * and download tables, optionally fetches blob tables, runs scripts, optionally fetches upload
 * tables and then ends replication. Unlike the resume and send sequences, it sends no local data
 * and has no schema-only branch. SendAndThenInitializeStepSequenceCreator reuses it through the
 * factory with params prepared for init, so changes here also change that sequence.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;
import gr.mivilin.usecase.sync.process.step.imp.EndReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.ExecuteScriptsStep;
import gr.mivilin.usecase.sync.process.step.imp.GetBlobTablesDataStep;
import gr.mivilin.usecase.sync.process.step.imp.GetDownloadTablesDataStep;
import gr.mivilin.usecase.sync.process.step.imp.GetLargeFilesStep;
import gr.mivilin.usecase.sync.process.step.imp.GetSchemaChangesStep;
import gr.mivilin.usecase.sync.process.step.imp.GetUploadTablesDataStep;
import gr.mivilin.usecase.sync.process.step.imp.StartReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.UpdateAlreadyDownloadedFilesStep;
import gr.mivilin.usecase.sync.process.step.imp.UpdateInitCompletedStep;

import java.util.ArrayList;

public class InitializationStepSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {
    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        StepClassProvider stepClassProvider = new StepClassProvider(syncParams, loginToken);
        // -1 means no upload or blob database version; any other value adds the matching fetch
        // step.
        boolean uploadDbExists = syncParams.getUploadDbVersion() != -1L;
        boolean blobDbExists = syncParams.getBlobDbVersion() != -1L;
        // D or B, in any case, appends the large-file download after replication ends; a null
        // value throws NullPointerException at that check.
        String syncLargeFiles = syncParams.getSyncLargeFiles();

        ArrayList<IStep> stepArrayList = new ArrayList<>();
        stepArrayList.add(new StartReplicationStep(stepClassProvider));
        stepArrayList.add(new UpdateInitCompletedStep(stepClassProvider));
        stepArrayList.add(new GetSchemaChangesStep(stepClassProvider));
        stepArrayList.add(new GetDownloadTablesDataStep(stepClassProvider));
        if (blobDbExists) {
            stepArrayList.add(new GetBlobTablesDataStep(stepClassProvider));
        }
        stepArrayList.add(new ExecuteScriptsStep(stepClassProvider));
        // Upload tables come after scripts here, matching the order the resume sequence uses when
        // initialization had not completed.
        if (uploadDbExists) {
            stepArrayList.add(new GetUploadTablesDataStep(stepClassProvider));
        }
        stepArrayList.add(new UpdateAlreadyDownloadedFilesStep(stepClassProvider));
        stepArrayList.add(new EndReplicationStep(stepClassProvider));

        if (syncLargeFiles.equalsIgnoreCase("D") || syncLargeFiles.equalsIgnoreCase("B")) {
            stepArrayList.add(new GetLargeFilesStep(stepClassProvider, loginToken));
        }

        return stepArrayList;
    }
}
