/*
 * Queues the media files listed in the local database for download into the Media subfolder of the
 * working folder, and records each download id in the file cache with its media id and destination
 * path. Rows with no name or address, or whose path resolves outside that folder, are skipped. An
 * existing file at a destination is deleted first. Addresses holding the $webservice$ placeholder
 * are queued with the login token and all others without it. When the list is empty, only the last
 * download date is updated.
 */
package gr.mivilin.usecase.sync.process.step.imp;

import android.net.Uri;

import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.DownloadManagerMethods;
import gr.mivilin.usecase.login.IWebServiceUrlManager;
import gr.mivilin.usecase.login.WebServiceUrlManagerFactory;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.FileUtils;
import gr.mivilin.usecase.sync.media.IDownloadFilesCache;
import gr.mivilin.usecase.sync.media.IDownloadManager;
import gr.mivilin.usecase.sync.process.database.models.TblMediaRow;
import gr.mivilin.usecase.sync.process.step.BaseStep;
import gr.mivilin.usecase.sync.process.step.StepClassProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GetLargeFilesStep extends BaseStep {
    private final IDownloadManager mDownloadManager;
    private final IDownloadFilesCache mDownloadFilesCache;
    private final LoginToken mLoginToken;

    private WebServiceUrlManagerFactory mWebServiceUrlManagerFactory = new WebServiceUrlManagerFactory();
    private IWebServiceUrlManager mWebServiceUrlManager = mWebServiceUrlManagerFactory.create();

    public GetLargeFilesStep(StepClassProvider baseStepClassProvider, LoginToken loginToken){
        super(baseStepClassProvider);
        mDownloadManager = baseStepClassProvider.getDownloadManager();
        mDownloadFilesCache = baseStepClassProvider.getDownloadFilesCache();
        mLoginToken = loginToken;
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        //create the Media folder if it does not exist
        if (!Utils.createFolder("Media")) return;

        // Reached only when the Media folder exists or was created; otherwise the step has already
        // returned without reading the list.
        List<TblMediaRow> filesToDownload = mDatabaseFunctions.getFilesToDownload();

        int count = filesToDownload.size();
        String mediaFolderPath = Utils.getWorkingFolderAbsolutePath() + "/Media";
        String fileDestinationUrl;
        // The last download date is updated only on this empty-list path, not when files are
        // queued.
        if (count == 0){
            DownloadManagerMethods.updateLastDownloadDate(mediaFolderPath);
            return;
        }

        // The token parts are read once and reused for every placeholder download in the loop.
        String accessToken = mLoginToken.getAccessToken();
        String tokenType = mLoginToken.getTokenType();

        for (int i = 0, filesToDownloadSize = filesToDownload.size(); i < filesToDownloadSize; i++) {
            TblMediaRow fileToDownloadRow = filesToDownload.get(i);

            String fileName = fileToDownloadRow.getFileName();
            String uriString = fileToDownloadRow.getUri();

            // Skipped rows report no progress, so the last value sent to the watcher can stay
            // below count.
            if (fileName.equalsIgnoreCase("-") || uriString.equalsIgnoreCase(""))
                continue;

            fileDestinationUrl = String.format("%s/%s",mediaFolderPath,fileName);
            if (!isInsideFolder(mediaFolderPath, fileDestinationUrl))
                continue;
            //delete the file if it exists
            if (FileUtils.exists(fileDestinationUrl)) FileUtils.delete(fileDestinationUrl);

            Uri fileDestinationUri = FileUtils.getUri(fileDestinationUrl);
            long newFileId;
            // Replaces the placeholder with the current web service URL and removes the exact
            // credentials query part. For example,
            // "$webservice$/f?id=5&username=$username$&password=$password$&companyid=$companyid$"
            // becomes the service URL followed by "/f?id=5".
            if (uriString.contains("$webservice$")){
                uriString = uriString.replace("$webservice$", mWebServiceUrlManager.getWebServiceUrl());
                uriString = uriString.replace("&username=$username$&password=$password$&companyid=$companyid$", "");
                newFileId = mDownloadManager.enqueue(Uri.parse(uriString), fileName, fileDestinationUri,accessToken,tokenType);
            } else {
                newFileId = mDownloadManager.enqueue(Uri.parse(uriString), fileName, fileDestinationUri);
            }
            mDownloadFilesCache.add(newFileId,fileToDownloadRow.getMediaId(),fileDestinationUrl);
            // i+1 is a position in the list, counting skipped rows, reported against the full
            // count.
            mWatcher.onProgress(i+1,count);
        }
    }

    /**
     * Resolves both paths canonically, so ".." parts and symbolic links are followed, then
     * requires the target to start with the folder path plus a separator. For example, with folder
     * /w/Media the name "../x" resolves to /w/x and fails, and the folder itself also fails.
     */
    private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
        String base = new File(folderPath).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    @Override
    public String getName() {
        return MerchandiseApp.getAppString(R.string.GetLargeFilesStepMessage);
    }
}
