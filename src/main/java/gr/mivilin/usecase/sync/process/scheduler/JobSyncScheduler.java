/*
 * Runs sync work as background jobs on the app's shared job manager and reports whether a sync job
 * is active. schedule wraps its three arguments in a new SyncJob and queues it. A callback
 * registered in the constructor sets isSyncing when the manager reports a SyncJob added and clears
 * it when one is done. On a cancelled job with a throwable, the callback shows that throwable's
 * message.
 */
package gr.mivilin.usecase.sync.process.scheduler;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.callback.JobManagerCallback;

import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.sync.process.SyncJob;
import gr.mivilin.usecase.sync.process.SyncParams;
import gr.mivilin.usecase.sync.process.step.sequence.executor.IStepExecutor;

public class JobSyncScheduler implements ISyncScheduler {

	private final JobManager mJobManager;
	/**
	 * The field is volatile so that a write from a manager callback is visible to any thread
	 * calling isSyncing().
	 */
	private volatile boolean isSyncing = false;

	public JobSyncScheduler() {
		mJobManager = MerchandiseApp.getInstance().getJobManager();
		mJobManager.addCallback(mManagerCallback);
	}

	/**
	 * Although this field is declared below the constructor, its initializer runs before the
	 * constructor body, so addCallback never receives null.
	 */
	private JobManagerCallback mManagerCallback = new JobManagerCallback() {
		@Override
		public void onJobAdded(Job job) {
			// This is set only for SyncJob instances added to the shared manager.
			if (job instanceof SyncJob) {
				isSyncing = true;
			}
		}

		@Override
		public void onJobRun(Job job, int resultCode) {

		}

		@Override
		public void onJobCancelled(Job job, boolean byCancelRequest, Throwable throwable) {
			// throwable is null when the job was cancelled without an error
			if (throwable != null) {
				ErrorManager.getInstance().showFriendlyErrorMessage(throwable.getMessage());
			}

		}

		@Override
		public void onDone(Job job) {
			// This is cleared only when a SyncJob on the shared manager finishes.
			if (job instanceof SyncJob) {
				isSyncing = false;
			}

		}

		@Override
		public void onAfterJobRun(Job job, int resultCode) {

		}

	};

	@Override
	public void schedule(IStepExecutor stepsExecutor, SyncParams syncParams, LoginToken token) {
		SyncJob job = new SyncJob(stepsExecutor, syncParams, token);
		// isSyncing becomes true only when onJobAdded fires, not inside this call.
		mJobManager.addJobInBackground(job);

	}


	@Override
	public boolean isSyncing() {
		return isSyncing;
	}

}
