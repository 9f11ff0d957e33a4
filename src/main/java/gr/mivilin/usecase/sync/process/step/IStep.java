/*
 * Contract for one sync step: a display name, an optional watcher for start, progress and finish
 * events, and an execute method that may throw any exception.
 */
package gr.mivilin.usecase.sync.process.step;

import android.util.Log;

public interface IStep {
    String getName();
    void setStepWatcher(BaseStepWatcher stepWatcher);
    void execute() throws Exception;

    /**
     * Default watcher whose callbacks only write debug log lines. Subclasses override just the
     * events they need, and onProgress receives a running value together with its total.
     */
    abstract class BaseStepWatcher{
        private final String TAG = BaseStepWatcher.class.getSimpleName();
        public void onStart(String stepName){
            Log.d(TAG, "onStart event consumed for step's name: " + stepName);
        }
        @SuppressWarnings("unused")
        public void onProgress(long progress, long max){
            Log.d(TAG, "onProgress event consumed " + progress + '/' + max);
        }
        public void onFinish(){
            Log.d(TAG, "onFinish event consumed");
        }
    }
}
