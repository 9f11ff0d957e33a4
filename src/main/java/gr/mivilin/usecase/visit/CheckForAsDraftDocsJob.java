/*
 * A background queue job that, for the session's visit, looks up a sales draft document and then a
 * merchandise draft document, and posts an event for the first one found so subscribers can open
 * it. The two constructor flags decide which lookups run, and a sales match ends the run before
 * the merchandise lookup. Each lookup reads the first row of the "data" array inside the first
 * result object. Any throwable cancels the job without a retry and shows its message as a friendly
 * error.
 */
package gr.mivilin.usecase.visit;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.initialization.jobs.Priority;

import org.greenrobot.eventbus.EventBus;

public class CheckForAsDraftDocsJob extends Job {

    /**
     * Session values are fetched when the job is created, but the visit ID is read from them only
     * when onRun executes.
     */
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    /**
     * Set by the caller; when false, the lookup against the matching table is skipped entirely.
     */
    private boolean tblInvMasterExists;
    private boolean tblMerchHeaderDataExists;

    public CheckForAsDraftDocsJob(boolean tblInvMasterExists, boolean tblMerchHeaderDataExists) {
        super(new Params(Priority.HIGH));
        this.tblInvMasterExists = tblInvMasterExists;
        this.tblMerchHeaderDataExists = tblMerchHeaderDataExists;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String visitID = mSessionParams.getVisitID();

        MerchandiseApp context = MerchandiseApp.getInstance();

        if (tblInvMasterExists) {
            // Only the first returned row is used, even when the query returns several drafts.
            JSONArray jsonArray = DatabaseFunctions.getOpenSalesAsDraftDocument(context, visitID).getJSONObject(0).getJSONArray("data");
            boolean hasForDraft = (jsonArray.length() != 0);
            if (hasForDraft) {
                openSales(jsonArray.getJSONObject(0));
                // Returning here keeps a found sales draft from also triggering a merchandise
                // event, so at most one event is posted per run.
                return;
            }
        }

        if (tblMerchHeaderDataExists) {
            JSONArray jsonArray = DatabaseFunctions.getOpenMerchandiseAsDraftDocument(context, visitID).getJSONObject(0).getJSONArray("data");
            boolean hasForDraft = (jsonArray.length() != 0);
            if (hasForDraft) {
                openMerchandise(jsonArray.getJSONObject(0));
            }
        }

    }

    private void openSales(JSONObject jsonObject) throws Throwable {
        String invMasterId = jsonObject.getString("invmasterid");
        String sdtId = jsonObject.getString("sdtid");
        String slmTaskId = jsonObject.getString("slmtaskid");

        // requestid is read only when the row holds a non-null value; otherwise the event carries
        // null.
        String requestId = null;
        if (!jsonObject.isNull("requestid")) {
            requestId = jsonObject.getString("requestid");
        }

        EventBus.getDefault().post(new AsDraftDocumentToOpenEvent(invMasterId, sdtId, slmTaskId, requestId));
    }

    private void openMerchandise(JSONObject jsonObject) throws Throwable {
        String merchDataHeaderId = jsonObject.getString("MerchDataHeaderID");
        String taskId = jsonObject.getString("taskid");
        String scenarioId = jsonObject.getString("ScenarioID");


        String requestId = null;
        if (!jsonObject.isNull("requestid")) {
            requestId = jsonObject.getString("requestid");
        }

        EventBus.getDefault().post(new MerchandiseAsDraftDocumentToOpenEvent(merchDataHeaderId, taskId, scenarioId, requestId));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Failures from onRun end up here because shouldReRunOnThrowable cancels instead of
        // retrying.
        ErrorManager.getInstance().showFriendlyErrorMessage(throwable.getMessage());
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The first throwable cancels the job, so no run is ever repeated.
        return RetryConstraint.CANCEL;
    }
}
