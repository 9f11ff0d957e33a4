/*
 * Reads a last-download-date text file from the working folder's Media directory and passes its
 * contents to the database to mark already downloaded files. Nothing happens when the file is
 * absent.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.io.File;
import java.io.FileInputStream;

public class UpdateAlreadyDownloadedFilesStep extends BaseStep {

    public UpdateAlreadyDownloadedFilesStep(StepClassProvider provider) {
        super(provider);
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        // Read an internal file in order to find the last download date.
        String mediaPath = Utils.getWorkingFolderAbsolutePath() + "/" + "Media";
        File file = new File(mediaPath, "LastDownloadDate.txt");
        if (file.exists()) {

            // The buffer is sized to the file length, cast to int.
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(data);
            }

            // Decoded with the platform default charset; newlines are removed so only the date
            // text is passed on.
            String str = new String(data).replace("\n", "");

            mDatabaseFunctions.updatePreviouslyDownloadedFiles(str);
        }

    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.UpdateAlreadyDownloadedFilesStepMessage);
    }
}
