/*
 * Builds, once per instance, the helpers that sync steps share: a path manager for the database
 * files, a download manager with its file cache, the network calls and the local database
 * functions. Each getter returns the same object on every call, so all steps built from one
 * provider share state such as the download cache.
 */
package gr.mivilin.usecase.sync.process.step;

import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.DbPathManager;
import gr.mivilin.usecase.sync.IDbPathManager;
import gr.mivilin.usecase.sync.media.DownloadFilesCacheInPreferences;
import gr.mivilin.usecase.sync.media.GoogleDownloadManager;
import gr.mivilin.usecase.sync.media.IDownloadFilesCache;
import gr.mivilin.usecase.sync.media.IDownloadManager;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.database.ISyncDatabaseFunctions;
import gr.mivilin.usecase.sync.process.database.SyncDatabaseFunctions;
import gr.mivilin.usecase.sync.process.net.ISyncCalls;
import gr.mivilin.usecase.sync.process.net.SyncCallsWithRetrofit;

public final class StepClassProvider {

    private final IDbPathManager mDbPathManager;
    private final IDownloadManager mDownloadManager;
    private final IDownloadFilesCache mDownloadFilesCache;
    private final ISyncCalls mCalls;
    private final ISyncDatabaseFunctions mSyncDatabaseFunctions;

    /**
     * The network calls receive both the sync parameters and the login token. The database
     * functions receive only the value read by getSlmid, so syncData is dereferenced here and must
     * not be null.
     */
    public StepClassProvider(SyncParams syncData, LoginToken mLoginToken) {
        mDbPathManager = new DbPathManager();
        mDownloadManager = new GoogleDownloadManager();
        mDownloadFilesCache = new DownloadFilesCacheInPreferences();
        mCalls = new SyncCallsWithRetrofit(syncData,mLoginToken);
        mSyncDatabaseFunctions = new SyncDatabaseFunctions(syncData.getSlmid());
    }

    public ISyncCalls getSyncCalls(){
        return mCalls;
    }

    public ISyncDatabaseFunctions getSyncDatabaseFunctions() {
        return mSyncDatabaseFunctions;
    }

    public IDbPathManager getDbPathManager(){
        return mDbPathManager;
    }

    public IDownloadManager getDownloadManager(){
        return mDownloadManager;
    }

    public IDownloadFilesCache getDownloadFilesCache(){
        return mDownloadFilesCache;
    }
}
