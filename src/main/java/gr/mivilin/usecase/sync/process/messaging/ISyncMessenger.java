/*
 * Callbacks a sync run uses to report step start, row progress, success, failure and needed user
 * action.
 */
package gr.mivilin.usecase.sync.process.messaging;

public interface ISyncMessenger {

	void informStepStarted(String stepName);

	void informStepProgress(long currentRow, long totalRows);

	void informFinishedSuccessfully();

	void informFailure(Throwable e);

	void informForcedInitIsNeeded();

	void informAuthenticationNeeded();
}
