/*
 * Step that removes the backup copy of the database, using the same backup folder and database
 * name that the copy and restore steps build.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.IDbPathManager;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.io.File;

public class DeleteBackupDbStep extends BaseStep {

    private final IDbPathManager mDbPathManager;

    public DeleteBackupDbStep(StepClassProvider stepClassProvider) {
        super(stepClassProvider);
        mDbPathManager = stepClassProvider.getDbPathManager();
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        // The backup folder and name are joined with no separator added. The result of delete is
        // ignored, so a missing backup file does not fail the step.
        String backupDBPath = String.format ("%s%s",mDbPathManager.getDbBackupPath(),mDbPathManager.getDbName());
        File backupDB = new File(backupDBPath);
        //noinspection ResultOfMethodCallIgnored
        backupDB.delete();
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.DeleteBackupDatabaseStepMessage);
    }
}
