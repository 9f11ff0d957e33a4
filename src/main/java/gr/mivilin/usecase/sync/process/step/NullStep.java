/*
 * Placeholder step whose execute only logs an error and whose setStepWatcher discards the watcher,
 * so it never sends an event.
 */
package gr.mivilin.usecase.sync.process.step;

import android.util.Log;

public class NullStep implements IStep {

    private static final String TAG = NullStep.class.getSimpleName();

    @Override
    public void execute() throws Exception {
        Log.e(TAG, "No step to be executed!");
    }

    @Override
    public String getName() {
        return "Null step";
    }

    @Override
    public void setStepWatcher(BaseStepWatcher stepWatcher) {
        //do nothing
    }
}
