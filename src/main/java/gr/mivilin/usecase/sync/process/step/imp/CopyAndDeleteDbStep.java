/*
 * Copies the live database file into the backup folder, reporting progress against the file length
 * after each read of up to 1024 bytes. It then deletes the live file, drops the database through
 * the app context and clears the DbHelper instance. Because the deletes come after the copy block,
 * a failed copy leaves the live database in place.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import android.content.Context;

import gr.mivilin.databasecommunication.DbHelper;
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

public class CopyAndDeleteDbStep extends BaseStep {

    private final IDbPathManager mDbPathManager;

    public CopyAndDeleteDbStep(StepClassProvider stepClassProvider) {
        super(stepClassProvider);
        mDbPathManager = stepClassProvider.getDbPathManager();
    }

    @Override
    public void execute() throws Exception {
        super.execute();

        try {
            // Paths are plain concatenations, so the path getters must end with a separator. For
            // example, "/d/db/" plus "app.db" gives "/d/db/app.db".
            String currentDBPath = String.format("%s%s",mDbPathManager.getDbPath(),mDbPathManager.getDbName());
            String backupDBPath = String.format("%s%s",mDbPathManager.getDbBackupPath(),mDbPathManager.getDbName());

            File backupPathDir = new File(mDbPathManager.getDbBackupPath());
            if(!backupPathDir.exists()){
                backupPathDir.mkdirs();
            }

            File currentDB = new File(currentDBPath);
            File backupDB = new File(backupDBPath);

            try (InputStream in = new FileInputStream(currentDB);
                 OutputStream out = new FileOutputStream(backupDB)) {

                byte[] buf = new byte[1024];
                int len;
                long progress = 0;
                Long max = currentDB.length();
                // An empty file would give a max of 0. Raising it to 1 keeps the total nonzero,
                // although with no bytes the loop never reports progress.
                if (max == 0)max++;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    progress += len;
                    mWatcher.onProgress(progress,max);
                }
                out.flush();
            }

            // Reached only when the copy finished and both streams closed. deleteDatabase takes
            // the bare database name, not a full path.
            currentDB.delete();
            Context context = MerchandiseApp.getAppContext();
            context.deleteDatabase(mDbPathManager.getDbName());
            DbHelper.clearInstance();
        }
        catch (Exception e) {
            throw e;
        }
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.CopyAndDeleteDatabaseStepMessage);
    }
}
