/*
 * Drives initialization when an SLM id is known by queuing one background job per step on the
 * application's shared job manager. The jobs check the database, look up the SLM by id, load the
 * configuration and reparse the XML. Each job, on success, moves the shared initialization state
 * to its next stage. The last two steps mark the process finished and announce it.
 */
package gr.mivilin.usecase.initialization;

import com.birbit.android.jobqueue.JobManager;

import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.usecase.initialization.events.AppInitializationCompletedEvent;
import gr.mivilin.usecase.initialization.jobs.CheckDbExistenceJob;
import gr.mivilin.usecase.initialization.jobs.GetConfigurationJob;
import gr.mivilin.usecase.initialization.jobs.GetSlmJob;
import gr.mivilin.usecase.initialization.jobs.XmlParseJob;
import gr.mivilin.usecase.initialization.states.InitializationState;

import org.greenrobot.eventbus.EventBus;

/**
 * This class handles the initialization jobs when an SLM id is known.
 * The jobs needed for each initialization step are added in {@link JobManager} to run.
 *
 */
public class InitializationStepsJobManagerImp implements InitializationStepsExecutor {

    /**
     * Looked up when the object is built, so the application instance must already exist by then.
     */
    private JobManager mJobManager = MerchandiseApp.getInstance().getJobManager();
    private final InitParams mInitParams;

    public InitializationStepsJobManagerImp(InitParams initParams) {
       mInitParams = initParams;
    }


    @Override
    public void onInitializationStarted() {
        String dbIdentifier = mInitParams.getDbIdentifier();
        mJobManager.addJobInBackground(new CheckDbExistenceJob(dbIdentifier));
    }

    @Override
    public void onDbExistence() {
        String slmId = mInitParams.getSlmId();
        // Looks the SLM up by the id from the parameters rather than reading it from the database.
        mJobManager.addJobInBackground(new GetSlmJob(slmId));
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
        // Sticky, so subscribers that register after this post still receive the completion event.
        EventBus.getDefault().postSticky(new AppInitializationCompletedEvent());
    }
}
