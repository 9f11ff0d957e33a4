/*
 * Background job that loads the SLM from the SLM table of the database named by the identifier and
 * stores it in the session. The table must hold exactly one row with the four selected columns.
 * Any other outcome throws SlmRetrievalException and cancels the job without retry, which resets
 * the state and shows a fatal message. On success the state moves to SLM_RETRIEVED.
 */
package gr.mivilin.usecase.initialization.jobs;

import android.content.Context;
import android.database.Cursor;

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

public class GetFirstSlmIdJob extends Job {

    private final String mDbIdentifier;
    private ISessionParams mSessionParams;

    public GetFirstSlmIdJob(String dbIdentifier) {
        super(new Params(Priority.HIGH));
        mDbIdentifier = dbIdentifier;
        mSessionParams = SessionParamsProvider.provide();
    }

    @Override
    public void onAdded() {
        //no op
    }

    @Override
    public void onRun() throws Throwable {
        Context context = MerchandiseApp.getAppContext();

        LocalDbManager dbManager = new LocalDbManager(context, mDbIdentifier, true);
        dbManager.openDBReadable();

        // There is no WHERE clause, so the whole table is read and the count checks below decide
        // whether it can be used.
        DbResult<Cursor> dbResult = dbManager.executeQueryInLocalDB("select slmid, slmtype, slmname, slmcode from SLM");

        // Each failure branch closes the database, and the cursor once it exists, before throwing,
        // because nothing after the throw runs.
        if(dbResult.getErrorOccured()){
            dbManager.closeDB();
            throw new SlmRetrievalException(dbResult.getErrorMessage());
        }

        Cursor cursor = dbResult.getResult();
        if(cursor == null){
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.InteractingWithLocalDatabaseError));
        }

        // The query asks for four columns, so any other count means the result has an unexpected
        // shape.
        if(cursor.getColumnCount() != 4){
            cursor.close();
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.InteractingWithLocalDatabaseError));
        }

        // Zero rows and more than one row fail with different messages. For example, 2 rows give
        // the multiple-records message rather than picking one.
        if(cursor.getCount() == 0){
            cursor.close();
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.MainNoValidSLMID));
        }

        if(cursor.getCount() > 1) {
            cursor.close();
            dbManager.closeDB();
            throw new SlmRetrievalException(context.getString(R.string.MainMultipleRecordsForSLMID));
        }


        Slm slm = parseSlm(cursor);
        SharedPreferencesManager sharedPrefManager = SharedPreferencesManager.getInstance();

        sharedPrefManager.getEnhancedSecurity();

        // Stored before the state changes so the following step finds the SLM in the session.
        mSessionParams.setSlm(slm);

        cursor.close();
        dbManager.closeDB();

        MerchandiseApp.getInstance().getInitializationStateManager().changeState(InitializationState.SLM_RETRIEVED);
    }

    /**
     * Reads the first row by column position, so it follows the select order: slmid, slmtype,
     * slmname, slmcode.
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
