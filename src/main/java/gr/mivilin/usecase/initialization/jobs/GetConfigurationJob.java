/*
 * Background job that prepares the configuration for the SLM currently held in the session. It
 * clears the shared configuration and checks whether the SLM's own database already has
 * configuration rows. It then passes that flag to ConfigurationObject to build the default
 * configuration. Success moves the initialization state to CONFIGURATION_RETRIEVED, while any
 * exception cancels the job without retry and shows a fatal message.
 */
package gr.mivilin.usecase.initialization.jobs;

import android.content.Context;
import android.database.Cursor;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.ConfigurationObject;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.usecase.initialization.states.InitializationState;

public class GetConfigurationJob extends Job {

    private final ISessionParams mSessionParams;
    private final Configuration mConfiguration;

    public GetConfigurationJob() {
        super(new Params(Priority.HIGH));
        mSessionParams = SessionParamsProvider.provide();
        mConfiguration = Configuration.newInstance();

    }

    @Override
    public void onAdded() {
        //no op
    }

    @Override
    public void onRun() throws Throwable {
        mConfiguration.clear();

        Context ctx = MerchandiseApp.getAppContext();
        // If the session holds no current SLM, getSlmid throws and the job is cancelled with a
        // fatal message.
        Slm currentSlm = mSessionParams.getCurrentSlm();
        String slmId = currentSlm.getSlmid();
        int slmType = currentSlm.getSlmType();


        boolean hasConfiguration = false;
        // The SLM id serves as the database identifier here, so this opens that SLM's own
        // database.
        LocalDbManager ldbManager = new LocalDbManager(ctx, slmId, true);
        ldbManager.openDBReadable();
        DbResult<Cursor> configurationResult = ldbManager.executeQueryInLocalDB("select configid from configuration");
        boolean errorOccured = configurationResult.getErrorOccured();
        // A failed query leaves hasConfiguration false, so the default configuration is built as
        // if the table were empty.
        if (!errorOccured) {
            Cursor cursor = configurationResult.getResult();
            // One or more rows is enough: 1 row and 3 rows both set the flag.
            if (cursor.getCount() > 0) {
                hasConfiguration = true;
            }

            cursor.close();
            ldbManager.closeDB();
        }

        IResult defaultconfigurationObject = ConfigurationObject.getDefaultConfigurationObject(ctx, null, slmId, slmType, hasConfiguration);
        // The error message becomes the exception message, which onCancel then shows to the user.
        if (defaultconfigurationObject.getErrorOccured()) {
            throw new Exception(defaultconfigurationObject.getErrorMessage());
        }



        MerchandiseApp.getInstance().getInitializationStateManager().changeState(InitializationState.CONFIGURATION_RETRIEVED);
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
