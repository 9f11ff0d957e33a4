/*
 * Coordinates the synchronization screen. It turns SyncManager callbacks and EventBus results from
 * background jobs into UiAction objects that it posts to the SynchronizationView. synchronize
 * builds SyncParams from device information and the local version table, and remembers the last
 * request so that a token update can repeat it. A successful run reinitializes the application
 * state. The constructor registers with EventBus, so clearResources must be called when the
 * presenter is discarded.
 */
package gr.mivilin.usecase.sync.process;

import android.content.Context;
import android.os.Build;

import com.birbit.android.jobqueue.JobManager;
import com.lanlavio.mvp.Presenter;

import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.extras.ConnectionInfo;
import gr.mivilin.extras.NetworkUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.initialization.InitParams;
import gr.mivilin.usecase.initialization.events.AppInitializationCompletedEvent;
import gr.mivilin.usecase.initialization.states.InitializationStateManager;
import gr.mivilin.usecase.login.Strings;
import gr.mivilin.usecase.login.authorization.AuthorizationManagerFactory;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;
import gr.mivilin.usecase.sync.calculateBinaryData.CalculateBinaryDataJob;
import gr.mivilin.usecase.sync.calculateBinaryData.OnBinaryDataCalculatedEvent;
import gr.mivilin.usecase.sync.databaseInitializationCheck.CheckForInitJob;
import gr.mivilin.usecase.sync.databaseInitializationCheck.OnCheckedDbInitialization;
import gr.mivilin.usecase.sync.process.autoSynchronizationPolicy.AutoSynchronizationPolicyFactory;
import gr.mivilin.usecase.sync.process.models.SyncInfo;
import gr.mivilin.usecase.sync.ui.updateToken.OnTokenUpdatedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SynchronizationPresenter extends Presenter<SynchronizationView> {

    private transient EventBus mEventBus = EventBus.getDefault();
    private transient JobManager mJobManager =MerchandiseApp.getInstance().getJobManager();
    private transient ISessionParams mSessionParams =SessionParamsProvider.provide();
    /**
     * Each callback only wraps its arguments in a UiAction and posts it, so every view change goes
     * through post rather than touching the UI directly.
     */
    private SyncManager.SyncCallback mSyncCallback = new SyncManager.SyncCallback() {

        @Override
        public void onSuccess(SyncInfo syncInfo) {
            post(new OnSuccessAction(syncInfo));
        }

        @Override
        public void onStepStarted(String step) {
            post(new ShowStepStartedAction(step));
        }

        @Override
        public void onProgress(long current, long total) {
            post(new ShowProgressAction(current, total));
        }

        @Override
        public void onFailure(String errorMessage) {
            post(new ShowFailureViewAction(errorMessage));
        }

        @Override
        public void onForcedInitIsNeeded() {
            post(new ShowForceInitViewAction());
        }

        @Override
        public void onAuthenticationNeeded() {
            post(new ShowLoginViewAction());
        }

        @Override
        public void onRollbackSuggested(String message) {
            post(new ShowRollbackViewAction(message));
        }
    };
    /**
     * Taken once from the last authorized user at construction, so an authorized user must exist
     * when the presenter is created. Every later synchronize call sends this id.
     */
    private final String mSlmid;
    /**
     * The actions and replication type of the last synchronize call that passed the connectivity
     * check. onTokenUpdatedEvent uses them to retry; null means there is nothing to retry.
     */
    private SyncActions mLastActions;
    private int mLastReplicationType;

    public SynchronizationPresenter()
    {
        super();
        mEventBus.register(this);
        User authorizedUser = AuthorizationManagerFactory.getManager().getLastAuthorizedUser();
        mSlmid = authorizedUser.getSlmId();
    }

    public void checkDbInitialization()
    {
        post(new CheckDbInitializationAction());
    }

    public void calculateBinaryData()
    {
        post(new CalculateBinaryDataAction());
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCheckedDbInitialization(OnCheckedDbInitialization event)
    {
        // Sticky events would be delivered again on the next registration, so each handler removes
        // the event once it has consumed it.
        EventBus.getDefault().removeStickyEvent(event);
        int initState = event.getDbInitializationState();
        // state 1 means the database must be initialized first
        boolean sendData = initState != 1;
        // Besides setting the upload control, this action re-enables the views that
        // CheckDbInitializationAction disabled and hides the progress view.
        post(new UploadViewEnabledAction(sendData));
    }

    /**
     * Receives the result of CalculateBinaryDataJob, which calculateBinaryData queues, and hands
     * its size to the view.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnBinaryDataCalculatedEvent(OnBinaryDataCalculatedEvent event)
    {
        EventBus.getDefault().removeStickyEvent(event);
        int size = event.getSize();
        post(new OnBinaryDataCalculatedAction(size));
    }

    /**
     * The database-initialization check is always posted, even when the policy for this connection
     * type forbids auto sync. When auto sync is allowed, a full send-and-receive run starts.
     */
    public void attemptAutoSync(int connectionType,SyncActions syncActions) {
        post(new CheckDbInitializationAction());
        if(AutoSynchronizationPolicyFactory.create(connectionType).isAutoSyncAllowed()){
            synchronize(ReplicationTypes.SEND_AND_RECEIVE, syncActions);
        }
    }

    /**
     * Without internet, only the no-connection view is shown and the previous request stays the
     * one a token update would repeat. mLastActions is recorded after the SyncManager call so that
     * onTokenUpdatedEvent can rerun the same request.
     */
    public void synchronize(final int replicationType , final SyncActions syncActions)
    {
        if(!canSynchronize()){
            return;
        }
        SyncManager syncManager = SyncManager.newInstance();
        syncManager.setListener(mSyncCallback);
        LoginToken token = getToken();
        syncManager.synchronize(prepareSyncParams(replicationType, syncActions),token);
        mLastActions = syncActions;
        mLastReplicationType = replicationType;
    }

    private boolean canSynchronize() {
        boolean canSynchronize = checkConnectivity();
        return canSynchronize;
    }

    private boolean checkConnectivity() {
        boolean hasConnection = NetworkUtils.isInternetAvailable();
        if (!hasConnection) {
            post(new ShowNoConnectionViewAction());
        }
        return hasConnection;
    }

    private LoginToken getToken() {
        return AuthorizationManagerFactory.getManager()
                .getStoredToken(getAuthorizedUser());
    }

    private User getAuthorizedUser() {
        return AuthorizationManagerFactory.getManager().getLastAuthorizedUser();
    }

    /**
     * Assembles the request from the device identity, the current UTC time, package versions and
     * the local srDBVersions counters. fromUV starts at the local DBVersion. If the version read
     * failed, every counter is -1 and is sent as is.
     */
    private SyncParams prepareSyncParams(int replicationType, SyncActions actions) {
        SyncParams.SyncParamsBuilder paramsBuilder = new SyncParams.SyncParamsBuilder();
        Context context = MerchandiseApp.getInstance().getAppContext();
        paramsBuilder.slmid(mSlmid);
        paramsBuilder.connectionType(ConnectionInfo.getConnectionType(context));
        paramsBuilder.phoneIMEI(Utils.getDeviceId(context));
        paramsBuilder.simCardSn(Utils.getSimSerialNumber(context));
        paramsBuilder.localTime(new DateFormatter().formatCurrentDateTimeToUTC());
        paramsBuilder.osVersion(Build.VERSION.RELEASE);
        paramsBuilder.programVersion(Utils.getAllPackagesInfo(context));
        paramsBuilder.applicationVersion(mSessionParams.getApplicationVersion());
        long[] dbVersionAndSchemaVersion = SyncUtils.getDBVersionAndSchemaVersion();
        long dbVersion = dbVersionAndSchemaVersion[0];
        paramsBuilder.dbVersion(dbVersion);
        paramsBuilder.fromUV(dbVersion);
        paramsBuilder.schemaVersion(dbVersionAndSchemaVersion[1]);
        paramsBuilder.uploadDbVersion(dbVersionAndSchemaVersion[2]);
        paramsBuilder.blobDbVersion(dbVersionAndSchemaVersion[3]);
        // InitCompleted values 0 and 2 are both reported as 0; any other value, including -1 after
        // a failed read, is passed through.
        if(dbVersionAndSchemaVersion[4] == 0 || dbVersionAndSchemaVersion[4] == 2){
            paramsBuilder.initCompleted(0);
        }else {
            paramsBuilder.initCompleted((int) dbVersionAndSchemaVersion[4]);
        }
        // The state of the local database takes priority over the caller's choice. InitCompleted 0
        // always forces INITIALIZATION. Value 2 forces CONTINUE_AFTER_FAILED_REPLICATION unless a
        // restore was asked for. Only after these does an upload-only request become SEND_ONLY,
        // and otherwise the requested type is used.
        if(dbVersionAndSchemaVersion[4] == 0){
            paramsBuilder.replicationType(ReplicationTypes.INITIALIZATION);
        }else if (dbVersionAndSchemaVersion[4] == 2 && replicationType != ReplicationTypes.RESTORE_DATABASE) {
            paramsBuilder.replicationType(ReplicationTypes.CONTINUE_AFTER_FAILED_REPLICATION);
        }else if (actions.isUploadOnly()) {
            paramsBuilder.replicationType(ReplicationTypes.SEND_ONLY);
        }else {
            paramsBuilder.replicationType(replicationType);
        }
        // One-letter mode built from two flags: B when both blob data and large files are sent, U
        // for blob data only, D for large files only, and N for neither.
        String sendBlobData = "N";
        if (actions.isSendBlobData()) {
            if(actions.isSyncLargeFiles()){
                sendBlobData = "B";
            }else {
                sendBlobData = "U";
            }
        } else {
            if(actions.isSyncLargeFiles()){
                sendBlobData = "D";
            }else {
                sendBlobData = "N";
            }
        }
        paramsBuilder.syncLargeFiles(sendBlobData);
        return paramsBuilder.build();
    }

    /**
     * Shows a progress step, then resets and re-runs the initialization state machine using the
     * current slm id and stored database name. Reset comes before init so the run starts from a
     * clean state. The session's XML files are cleared last. Completion arrives as
     * AppInitializationCompletedEvent.
     */
    public void reInitializeApp()
    {
        String message = MerchandiseApp.getAppContext().getString(R.string.SplashRetrievingSettings);
        post(new ShowStepStartedAction(message));
        String slmId = getSlmId();
        InitParams.InitParamsBuilder paramsBuilder = new InitParams.InitParamsBuilder();
        paramsBuilder.setSlmId(slmId).setDbIdentifier(SharedPreferencesManager.getInstance().getDatabaseName());
        InitParams params = paramsBuilder.build();
        InitializationStateManager stateManager = MerchandiseApp.getInstance().getInitializationStateManager();
        stateManager.reset();
        stateManager.init(params);
        mSessionParams.cleanXMLsAfterSuccessfulSynchronization();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAppInitializationCompleted(AppInitializationCompletedEvent event)
    {
        mEventBus.removeStickyEvent(AppInitializationCompletedEvent.class);
        post(new HideProgressViewAction());
    }

    /**
     * Falls back to the literal "no slmid" when no user is authorized.
     */
    private String getSlmId() {
        String slmId;
        User user = getAuthorizedUser();
        if(user != null){
            slmId = user.getSlmId();
        }else {
            slmId = "no slmid";
        }
        return slmId;
    }

    /**
     * Unlike synchronize, this skips the connectivity check and does not record the request, so a
     * later token update does not repeat a restore.
     */
    public void restoreDatabase(SyncActions actions) {
        SyncManager syncManager = SyncManager.newInstance();
        syncManager.setListener(mSyncCallback);
        LoginToken token = getToken();
        syncManager.synchronize(prepareSyncParams(ReplicationTypes.RESTORE_DATABASE, actions),token);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTokenUpdatedEvent(OnTokenUpdatedEvent event) {
        mEventBus.removeStickyEvent(OnTokenUpdatedEvent.class);
        continueSynchronization();
    }

    private void continueSynchronization(){
        if(mLastActions != null){
            synchronize(mLastReplicationType, mLastActions);
        }
    }

    public void clearResources() {
        mEventBus.unregister(this);
    }

    private class HideProgressViewAction extends UiAction<SynchronizationView> {
        @Override
        public void act() {
            getUi().hideProgressView();
        }
    }

    private class ShowRollbackViewAction extends UiAction<SynchronizationView> {
        private final String mReason;

        ShowRollbackViewAction( String reason) {
            mReason = reason;
        }

        @Override
        public void act() {
            getUi().showRollbackView(mReason);
        }
    }

    private class ShowLoginViewAction extends UiAction<SynchronizationView> {
        @Override
        public void act() {
            getUi().hideProgressView();
            getUi().showLoginView();
        }
    }

    private class ShowForceInitViewAction extends UiAction<SynchronizationView> {
        @Override
        public void act() {
            getUi().hideProgressView();
            getUi().showForcedInitIsNeededView();
        }
    }

    private class ShowFailureViewAction extends UiAction<SynchronizationView> {
        private final String mMessage;

        ShowFailureViewAction(String message){
            mMessage = message;
        }

        @Override
        public void act() {
            getUi().informForError(mMessage);
            getUi().hideProgressView();
        }
    }

    private class ShowProgressAction extends UiAction<SynchronizationView> {
        private final long mCurrent;
        private final long mTarget;

        public ShowProgressAction(long current, long target) {
            mCurrent = current;
            mTarget = target;
        }

        @Override
        public void act() {
            getUi().showProgress(mCurrent, mTarget);
        }
    }

    private class ShowStepStartedAction extends UiAction<SynchronizationView> {
        private final String mStepName;

        ShowStepStartedAction(String step) {
            mStepName = step;
        }

        @Override
        public void act() {
            getUi().showStepName(mStepName);
        }
    }

    /**
     * After reporting success, it reinitializes the app so that in-memory state reflects the newly
     * synchronized database.
     */
    private class OnSuccessAction extends UiAction<SynchronizationView> {
        private final SyncInfo mInfo;

        OnSuccessAction(SyncInfo info) {
            mInfo = info;
        }

        @Override
        public void act() {
            getUi().informFinishedSuccessfully(mInfo);
            getUi().hideProgressView();
            reInitializeApp();
        }
    }

    private class ShowNoConnectionViewAction extends UiAction<SynchronizationView> {
        @Override
        public void act() {
            getUi().showNoConnectionView();
        }
    }

    private class OnBinaryDataCalculatedAction extends UiAction<SynchronizationView> {
        private final int mSize;

        public OnBinaryDataCalculatedAction(int size) {
            mSize = size;
        }

        @Override
        public void act() {
            getUi().displayBinaryDataSize(mSize);
            getUi().hideProgressView();
        }
    }

    private class UploadViewEnabledAction extends UiAction<SynchronizationView> {
        private final boolean mEnableUpload;

        UploadViewEnabledAction(boolean enableUpload) {
            mEnableUpload = enableUpload;
        }

        @Override
        public void act() {
            SynchronizationView ui = getUi();
            ui.setViewsEnabled(true);
            ui.setUploadViewEnabled(mEnableUpload);
            ui.hideProgressView();
        }
    }

    /**
     * Shows a step name, then queues CalculateBinaryDataJob. Its result returns through
     * OnBinaryDataCalculatedEvent, and OnBinaryDataCalculatedAction hides the progress view.
     */
    private class CalculateBinaryDataAction extends UiAction<SynchronizationView> {

        @Override
        public void act() {
            String message = Strings.get(R.string.SyncCheckingForInitDialogText);
            getUi().showStepName(message);
            mJobManager.addJobInBackground(new CalculateBinaryDataJob());
        }
    }

    /**
     * Disables the views while CheckForInitJob runs in the background. They are re-enabled only
     * when OnCheckedDbInitialization arrives and UploadViewEnabledAction runs.
     */
    private class CheckDbInitializationAction extends UiAction<SynchronizationView> {

        @Override
        public void act() {
            SynchronizationView ui = getUi();
            ui.setViewsEnabled(false);
            String message = Strings.get(R.string.SyncCheckingForInitDialogText);
            ui.showStepName(message);
            mJobManager.addJobInBackground(new CheckForInitJob());
        }
    }
}
