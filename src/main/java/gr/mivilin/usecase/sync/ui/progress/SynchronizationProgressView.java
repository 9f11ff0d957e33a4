/*
 * Contract for showing a sync step name with current and target progress, and for hiding it;
 * sNullView is a no-op used when no real view is attached.
 */
package gr.mivilin.usecase.sync.ui.progress;

public interface SynchronizationProgressView {
    public void hide();
    public void setStepName(String syncStep);
    public void setProgress(long current, long target);

    public static final SynchronizationProgressView sNullView = new SynchronizationProgressView() {
        @Override
        public void hide() {

        }

        @Override
        public void setStepName(String syncStep) {

        }

        @Override
        public void setProgress(long current, long target) {

        }
    };
}
