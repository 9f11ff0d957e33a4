/*
 * Builds a combined sequence: a send phase that uploads local data and ends replication, then an
 * initialization phase that the initialization creator builds from params prepared for init. The
 * send-phase steps share a provider built from the original params, while the nested steps get one
 * built from the prepared copy. The backup database is deleted only after the whole initialization
 * list.
 */
package gr.mivilin.usecase.sync.process.step.sequence.creator;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.ReplicationTypes;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.SyncUtils;
import gr.mivilin.usecase.sync.process.step.IStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;
import gr.mivilin.usecase.sync.process.step.imp.CopyAndDeleteDbStep;
import gr.mivilin.usecase.sync.process.step.imp.DeleteBackupDbStep;
import gr.mivilin.usecase.sync.process.step.imp.EndReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.SendBlobDataStep;
import gr.mivilin.usecase.sync.process.step.imp.SendDataStep;
import gr.mivilin.usecase.sync.process.step.imp.StartReplicationStep;
import gr.mivilin.usecase.sync.process.step.imp.UpdateDownloadFilesListStep;

import java.util.ArrayList;

public class SendAndThenInitializeStepSequenceCreator implements IStepSequenceCreator<ArrayList<IStep>> {
    @Override
    public ArrayList<IStep> create(SyncParams syncParams, LoginToken loginToken) {
        StepClassProvider stepClassProvider = new StepClassProvider(syncParams, loginToken);

        ArrayList<IStep> stepArrayList = new ArrayList<>();
        stepArrayList.add(new UpdateDownloadFilesListStep(stepClassProvider));
        stepArrayList.add(new StartReplicationStep(stepClassProvider));

        //send data phase
        stepArrayList.add(new SendDataStep(stepClassProvider));
        // Blob data is always sent here, whatever the large-file setting, unlike the other send
        // sequences.
        stepArrayList.add(new SendBlobDataStep(stepClassProvider));
        stepArrayList.add(new EndReplicationStep(stepClassProvider));

        //initialization phase
        stepArrayList.add(new CopyAndDeleteDbStep(stepClassProvider));
        SyncParams initSyncParams = SyncUtils.prepareParamsForInit(syncParams);
        // Goes through the factory rather than building the creator directly, so the nested steps
        // follow whatever the INITIALIZATION case returns.
        stepArrayList.addAll(ArrayListStepSequenceCreatorFactory.get(ReplicationTypes.INITIALIZATION).create(initSyncParams, loginToken));
        stepArrayList.add(new DeleteBackupDbStep(stepClassProvider));

        return stepArrayList;
    }
}
