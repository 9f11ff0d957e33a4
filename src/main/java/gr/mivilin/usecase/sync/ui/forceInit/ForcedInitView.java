/*
 * View contract for the forced-init dialog; the callback's methods default to no-ops and
 * sNullCallback is a shared do-nothing instance used instead of null.
 */
package gr.mivilin.usecase.sync.ui.forceInit;

public interface ForcedInitView {

    abstract class ForcedInitViewCallback {

        public void onUploadOnlySelected() {
        }

        public void onUploadAndThenInitSelected() {
        }
    }

    ForcedInitViewCallback sNullCallback = new ForcedInitViewCallback() {
    };

    void show();
    void setForcedInitViewCallback(ForcedInitViewCallback forcedInitViewCallback);
}
