/*
 * Background job that runs the XML reparse process. If the process returns without throwing, the
 * job moves the initialization state to XML_PARSED. Failures are never retried: the job is
 * cancelled, the state reset and the exception message shown as a fatal message.
 */
package gr.mivilin.usecase.initialization.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import gr.mivilin.customerlist.listxml.IReparseXmlsProcess;
import gr.mivilin.customerlist.listxml.ReparseXmlsProcess;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.usecase.initialization.states.InitializationState;

public class XmlParseJob extends Job {

    private IReparseXmlsProcess mReparseXmlsProcess;

    public XmlParseJob() {
        super(new Params(Priority.HIGH));
        // The process object is created with the job, so each queued job owns its own instance.
        mReparseXmlsProcess = new ReparseXmlsProcess();
    }

    @Override
    public void onAdded() {
        //no op
    }

    @Override
    public void onRun() throws Throwable {
        mReparseXmlsProcess.start();
        // Reached only when start returns normally. An exception skips this line and leads to
        // onCancel.
        MerchandiseApp.getInstance().getInitializationStateManager().changeState(InitializationState.XML_PARSED);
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
