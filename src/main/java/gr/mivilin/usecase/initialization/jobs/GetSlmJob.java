/*
 * Background job that looks up one SLM by id in the local database and stores it in the session.
 * The id is escaped into the query, and the result must be exactly one row of the four selected
 * columns. Any other outcome throws SlmRetrievalException. Because retries are refused, the job is
 * then cancelled, the initialization state reset and a fatal message shown. On success the state
 * moves to SLM_RETRIEVED.
 */
package gr.mivilin.usecase.initialization.jobs;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.initialization.states.InitializationState;

public class GetSlmJob extends Job {

    private final String mSlmId;
    private ISessionParams mSessionParams;

    public GetSlmJob(String slmId) {
        super(new Params(Priority.HIGH));
        mSlmId = slmId;
        mSessionParams = SessionParamsProvider.provide();
    }

    @Override
    public void onAdded() {
        //no op
    }

    @Override
    public void onRun() throws Throwable {
        Context context = MerchandiseApp.getAppContext();

        LocalDbManager dbManager = new LocalDbManager(context);
        dbManager.openDBReadable();

        // sqlEscapeString wraps the id in single quotes and doubles any embedded quote, so an id
        // such as ab'c becomes 'ab''c' and stays one literal.
        DbResult<Cursor> dbResult = dbManager.executeQueryInLocalDB("select slmid, slmtype, slmname, slmcode from SLM where slmid = " + DatabaseUtils.sqlEscapeString(mSlmId));

        // Each failure branch releases the database, and the cursor once obtained, before
        // throwing, because nothing after the throw runs.
        if(dbResult.getErrorOccured()){
            dbManager.closeDB();
            throw new SlmRetrievalException(dbResult.getErrorMessage());
        }

        Cursor cursor = dbResult.getResult();
        if(cursor == null){
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.InteractingWithLocalDatabaseError));
        }

        // The select lists four columns, so any other count means the result has an unexpected
        // shape.
        if(cursor.getColumnCount() != 4){
            cursor.close();
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.InteractingWithLocalDatabaseError));
        }

        if(cursor.getCount() == 0){
            cursor.close();
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.MainNoValidSLMID));
        }

        // With the filter on slmid, more than one row means the id is duplicated in the table. It
        // is rejected rather than picking one row.
        if(cursor.getCount() > 1) {
            cursor.close();
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.MainMultipleRecordsForSLMID));
        }


        Slm slm = parseSlm(cursor);
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();

        sharedPrefManager.getEnhancedSecurity();

        // Stored before the state change so the following step can read the SLM from the session.
        mSessionParams.setSlm(slm);

        cursor.close();
        dbManager.closeDB();

        MerchandiseApp.getInstance().getInitializationStateManager().changeState(InitializationState.SLM_RETRIEVED);
    }

    /**
     * Reads the first row by column position, matching the select order slmid, slmtype, slmname,
     * slmcode.
     */
    private Slm parseSlm(Cursor cursor) {
        cursor.moveToFirst();
        Slm slm = new Slm();
        slm.setSlmid(cursor.getString(0));
        slm.setSlmType(cursor.getInt(1));
        slm.setSlmname(cursor.getString(2));
        slm.setSlmcode(cursor.getString(3));

        return slm;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        MerchandiseApp.getInstance().getInitializationStateManager().reset();
        ErrorManager.getInstance().showFriendlyFatalMessage(throwable.getMessage());
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
