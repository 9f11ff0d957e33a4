/*
 * Forwards sync events to an ISyncStepsObserver, one call to one observer callback. Failures are
 * the only case with logic: the messenger checks whether a database backup file exists at the path
 * from DbPathManager and, if so, reports a rollback suggestion instead of a plain failure. Both
 * failure paths carry text built by CustomMessageCreator.
 */
package gr.mivilin.usecase.sync.process.messaging;

import gr.mivilin.usecase.sync.DbPathManager;
import gr.mivilin.usecase.sync.IDbPathManager;
import gr.mivilin.usecase.sync.process.scheduler.ISyncStepsObserver;

import java.io.File;

public class SyncMessenger implements ISyncMessenger {

	private final ISyncStepsObserver mObserver;
	private IDbPathManager mDbPathManager = new DbPathManager();
	private final ICustomMessageCreator mMessageCreator = new CustomMessageCreator();

	public SyncMessenger(ISyncStepsObserver observer) {
		mObserver = observer;
	}

	@Override
	public void informStepStarted(String stepName) {
		mObserver.onStepStarted(stepName);
	}

	@Override
	public void informStepProgress(long currentRow, long totalRows) {
		mObserver.onProgress(currentRow, totalRows);
	}

	@Override
	public void informFinishedSuccessfully() {
		mObserver.onFinished();
	}

	@Override
	public void informFailure(Throwable e) {
		String dbBackupPath = mDbPathManager.getDbBackupPath();

		// The file check runs at each failure, so a backup created or deleted during the run
		// changes which callback fires.
		if (new File(dbBackupPath).exists()) {
			mObserver.onRollbackSuggested(mMessageCreator.create(e));
		} else {
			mObserver.onFailed(mMessageCreator.create(e));
		}
	}

	@Override
	public void informForcedInitIsNeeded() {
		mObserver.onForcedInitIsNeeded();
	}

	@Override
	public void informAuthenticationNeeded() {
		mObserver.onAuthenticationNeeded();
	}
}
