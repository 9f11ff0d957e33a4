/*
 * Restores the database by copying the backup file over the live database path and then deleting
 * the backup. Paths are built the same way as in the backup step. Progress is reported after each
 * read against the backup's length, and the backup is deleted only after the copy and both stream
 * closes succeed.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.IDbPathManager;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class RestoreDbStep extends BaseStep {

    private final IDbPathManager mDbPathManager;

    public RestoreDbStep(StepClassProvider stepClassProvider) {
        super(stepClassProvider);
        mDbPathManager = stepClassProvider.getDbPathManager();
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        try {
            String backupDBPath = String.format("%s%s",mDbPathManager.getDbBackupPath(),mDbPathManager.getDbName());
            String currentDBPath = String.format("%s%s",mDbPathManager.getDbPath(),mDbPathManager.getDbName());

            // Here currentDB holds the backup path and backupDB the live path, so data flows from
            // the backup to the live file.
            File currentDB = new File(backupDBPath);
            File backupDB = new File(currentDBPath);

            try (InputStream in = new FileInputStream(currentDB);
                 OutputStream out = new FileOutputStream(backupDB)) {

                byte[] buf = new byte[1024];
                int len;
                long progress = 0;
                Long max = currentDB.length();
                // A zero-length backup would give a max of 0, so it is raised to 1. Opening the
                // output stream has already emptied the live file before this point.
                if (max == 0)max++;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    progress += len;
                    mWatcher.onProgress(progress,max);
                }
                out.flush();
            }

            //noinspection ResultOfMethodCallIgnored
            currentDB.delete();
        }
        catch (Exception e) {
            throw e;
        }
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.RestoreDatabaseStepMessage);
    }
}
