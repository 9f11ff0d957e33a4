/*
 * Builds the ordered step list used to resume a sync after a failed replication, with every step
 * sharing one StepClassProvider built from the params and token. Whether initialization had
 * finished decides if local data is sent at all and whether upload tables are fetched before
 * schema changes or after scripts. Schema-only mode drops every table-data fetch. Unlike the
 * send-and-receive sequence, it always adds UpdateInitCompletedStep and DeleteBackupDbStep.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;
import gr.mivilin.usecase.sync.process.step.imp.CheckForForcedInitializationStep;
import gr.mivilin.usecase.sync.process.step.imp.DeleteBackupDbStep;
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
import gr.mivilin.usecase.sync.process.step.imp.UpdateAlreadyDownloadedFilesStep;
import gr.mivilin.usecase.sync.process.step.imp.UpdateDownloadFilesListStep;
import gr.mivilin.usecase.sync.process.step.imp.UpdateInitCompletedStep;

import java.util.ArrayList;

public class ContinueAfterFailureStepSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {
    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        StepClassProvider stepClassProvider = new StepClassProvider(syncParams, loginToken);
        // Any non-zero value counts as completed; zero means the earlier run never finished
        // initialization.
        boolean initCompleted = syncParams.getInitCompleted() != 0;
        // -1 marks a missing upload or blob database version; any other value, including 0, counts
        // as existing.
        boolean uploadDbExists = syncParams.getUploadDbVersion() != -1L;
        boolean blobDbExists = syncParams.getBlobDbVersion() != -1L;
        // Replication type 2 is treated as schema-only: no upload, download or blob table data is
        // fetched in that mode.
        boolean schemaOnly = syncParams.getReplicationType() == 2;
        // Compared case-insensitively below: U or B enables blob upload, and D or B enables the
        // trailing large-file download. A null value throws NullPointerException when compared.
        String syncLargeFiles = syncParams.getSyncLargeFiles();

        ArrayList<IStep> stepArrayList = new ArrayList<>();
        stepArrayList.add(new UpdateDownloadFilesListStep(stepClassProvider));
        stepArrayList.add(new StartReplicationStep(stepClassProvider));
        if (initCompleted) {
            stepArrayList.add(new CheckForForcedInitializationStep(stepClassProvider));
        }
        stepArrayList.add(new UpdateInitCompletedStep(stepClassProvider));
        if (initCompleted) {
            stepArrayList.add(new SendDataStep(stepClassProvider));
        }
        // Blob upload needs both a completed initialization and a U or B setting. For example,
        // initCompleted false with B skips this step but still keeps the large-file download at
        // the end.
        if (initCompleted && (syncLargeFiles.equalsIgnoreCase("U") || syncLargeFiles.equalsIgnoreCase("B"))) {
            stepArrayList.add(new SendBlobDataStep(stepClassProvider));
        }
        // With init completed, upload tables are fetched before schema changes; otherwise the same
        // step is added after scripts below. The two conditions exclude each other, so at most one
        // copy is added.
        if (initCompleted && uploadDbExists && !schemaOnly) {
            stepArrayList.add(new GetUploadTablesDataStep(stepClassProvider));
        }
        if (!schemaOnly) {
            stepArrayList.add(new GetSchemaChangesStep(stepClassProvider));
            stepArrayList.add(new GetDownloadTablesDataStep(stepClassProvider));
        }
        if (!schemaOnly && blobDbExists) {
            stepArrayList.add(new GetBlobTablesDataStep(stepClassProvider));
        }
        stepArrayList.add(new ExecuteScriptsStep(stepClassProvider));
        if (!initCompleted && uploadDbExists && !schemaOnly) {
            stepArrayList.add(new GetUploadTablesDataStep(stepClassProvider));
        }
        stepArrayList.add(new UpdateAlreadyDownloadedFilesStep(stepClassProvider));
        stepArrayList.add(new EndReplicationStep(stepClassProvider));
        // The backup database is removed after replication ends and before any large-file
        // download.
        stepArrayList.add(new DeleteBackupDbStep(stepClassProvider));

        if (syncLargeFiles.equalsIgnoreCase("D") || syncLargeFiles.equalsIgnoreCase("B")) {
            stepArrayList.add(new GetLargeFilesStep(stepClassProvider, loginToken));
        }

        return stepArrayList;
    }
}
