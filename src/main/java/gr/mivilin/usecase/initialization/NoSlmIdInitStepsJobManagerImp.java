/*
 * Drives initialization when only a database identifier is available, queuing each step as a
 * background job on the application's job manager. It matches the SLM-id variant except in one
 * step: the SLM is read as the single row of that database's SLM table instead of looked up by id.
 * Later steps then use the SLM that this job stores in the session.
 */
package gr.mivilin.usecase.initialization;

import com.birbit.android.jobqueue.JobManager;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.usecase.initialization.events.AppInitializationCompletedEvent;
import gr.mivilin.usecase.initialization.jobs.CheckDbExistenceJob;
import gr.mivilin.usecase.initialization.jobs.GetConfigurationJob;
import gr.mivilin.usecase.initialization.jobs.GetFirstSlmIdJob;
import gr.mivilin.usecase.initialization.jobs.XmlParseJob;
import gr.mivilin.usecase.initialization.states.InitializationState;

import org.greenrobot.eventbus.EventBus;

public class NoSlmIdInitStepsJobManagerImp implements InitializationStepsExecutor {

    /**
     * Fetched at construction, so the application instance must already exist.
     */
    private JobManager mJobManager = MerchandiseApp.getInstance().getJobManager();
    private final InitParams mInitParams;

    public NoSlmIdInitStepsJobManagerImp(InitParams initParams) {
        mInitParams = initParams;
    }

    @Override
    public void onInitializationStarted() {
        String dbIdentifier = mInitParams.getDbIdentifier();
        mJobManager.addJobInBackground(new CheckDbExistenceJob(dbIdentifier));
    }

    @Override
    public void onDbExistence() {
        String dbIdentifier = mInitParams.getDbIdentifier();
        // The database identifier is reused here to locate the SLM table, since no SLM id was
        // given.
        mJobManager.addJobInBackground(new GetFirstSlmIdJob(dbIdentifier));
    }

    @Override
    public void onSlmRetrieved() {
        mJobManager.addJobInBackground(new GetConfigurationJob());
    }

    @Override
    public void onConfigurationRetrieved() {
        mJobManager.addJobInBackground(new XmlParseJob());
    }

    @Override
    public void onXmlParsed() {
        MerchandiseApp.getInstance().getInitializationStateManager().changeState(InitializationState.FINISHED);
    }

    @Override
    public void onInitializationFinished() {
        EventBus.getDefault().postSticky(new AppInitializationCompletedEvent());
    }
}
