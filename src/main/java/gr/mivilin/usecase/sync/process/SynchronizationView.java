/*
 * Operations the synchronization presenter invokes through its UI actions: showing progress and
 * step names, reporting success or errors, switching to login, forced-init, rollback or
 * no-connection views, enabling controls and showing binary data size.
 */
package gr.mivilin.usecase.sync.process;

import com.lanlavio.mvp.UiElement;

import gr.mivilin.usecase.sync.process.models.SyncInfo;

public interface SynchronizationView extends UiElement<SynchronizationPresenter>{
    void showProgress(long current, long total);

    void showStepName(String step);

    void informFinishedSuccessfully(SyncInfo info);

    void informForError(String errorMessage);

    void showLoginView();

    void showForcedInitIsNeededView();

    void hideProgressView();

    void showRollbackView(String reason);

    void showNoConnectionView();

    void setViewsEnabled(boolean enabled);

    void setUploadViewEnabled(boolean enable);

    void displayBinaryDataSize(int size);
}
