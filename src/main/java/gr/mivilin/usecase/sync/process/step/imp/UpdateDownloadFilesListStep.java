/*
 * Reconciles each download id cached during the sync with the download manager's status and
 * whether its file exists on disk. The media row's download field is set to 1 or 0, failed
 * downloads without a file are removed from the manager, progress is reported per entry, and the
 * cache is cleared at the end.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.EnqueuedFile;
import gr.mivilin.usecase.sync.FileUtils;
import gr.mivilin.usecase.sync.media.IDownloadFilesCache;
import gr.mivilin.usecase.sync.media.IDownloadManager;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.util.Iterator;
import java.util.Set;

public class UpdateDownloadFilesListStep extends BaseStep {

    private final IDownloadManager mDownloadManager;
    private final IDownloadFilesCache mDownloadFilesCache;

    public UpdateDownloadFilesListStep(StepClassProvider provider) {
        super(provider);
        mDownloadManager = provider.getDownloadManager();
        mDownloadFilesCache = provider.getDownloadFilesCache();
    }

    @Override
    public void execute() throws Exception {
        super.execute();

        Set<String> downloadIds = mDownloadFilesCache.getDownloadIds();
        Iterator<String> iterator = downloadIds.iterator();
        int total = downloadIds.size();
        int partial = 0;
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Ids are cached as strings; a non-numeric id throws NumberFormatException, ending the
            // step before the cache is cleared.
            long key = Long.parseLong(next);

            EnqueuedFile file = mDownloadFilesCache.getFile(key);
            int mediaId = file.getMediaId();
            boolean exists = FileUtils.exists(file.getFileName());

            int status = mDownloadManager.getDownloadStatus(key);
            switch (status) {
                case STATUS_SUCCESSFUL:
                    // A successful download whose file is missing gets no update here.
                    if (exists) {
                        mDatabaseFunctions.updateDownloadField(mediaId, 1);
                    }
                    break;
                case STATUS_FAILED:
                // Any status other than successful, pending or running ones included, lands here;
                // an existing file still counts as downloaded.
                default:
                    if (exists) {
                        mDatabaseFunctions.updateDownloadField(mediaId, 1);
                    } else {
                        // Mark as not downloaded and remove the download
                        mDatabaseFunctions.updateDownloadField(mediaId, 0);
                        mDownloadManager.remove(key);
                    }
                    break;
            }
            // Progress is reported before incrementing, so it runs from 0 to total - 1.
            mWatcher.onProgress(partial, total);
            partial++;
        }
        mDownloadFilesCache.clear();
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.UpdateDownloadFilesListStepMessage);
    }
}
