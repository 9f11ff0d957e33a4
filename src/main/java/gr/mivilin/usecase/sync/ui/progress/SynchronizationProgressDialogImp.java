/*
 * A non-cancelable dialog fragment that shows a sync step name plus progress as percentage text
 * and a progress bar. Initial values travel in the arguments built by newInstance and are applied
 * in onViewCreated through the same setters used for later updates. The setters do nothing while
 * there is no view. hide() clears the display and dismisses, but when it arrives between onPause
 * and onResume, isPaused and dismissPending defer the dismissal until onResume.
 */
package gr.mivilin.usecase.sync.ui.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import gr.mivilin.merchandize.R;

public class SynchronizationProgressDialogImp extends DialogFragment implements SynchronizationProgressView {
    /**
     * The delegation uses this tag both to show the dialog and to find it again.
     */
    public static final String TAG = SynchronizationProgressDialogImp.class.getCanonicalName();

    private static final String BUNDLE_KEY_SYNC_STEP = "syncStep";
    private static final String BUNDLE_KEY_SYNC_STEP_CURRENT = "current";
    private static final String BUNDLE_KEY_SYNC_STEP_TARGET = "target";

    public SynchronizationProgressDialogImp() {
    }

    public static SynchronizationProgressDialogImp newInstance(String syncStep) {
        // A target of 0 leaves the percentage text empty until real progress arrives.
        return newInstance(syncStep, 0, 0);
    }

    public static SynchronizationProgressDialogImp newInstance(String syncStep, long current, long target) {
        SynchronizationProgressDialogImp f = new SynchronizationProgressDialogImp();

        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_SYNC_STEP, syncStep);
        args.putLong(BUNDLE_KEY_SYNC_STEP_CURRENT, current);
        args.putLong(BUNDLE_KEY_SYNC_STEP_TARGET, target);

        f.setArguments(args);

        return f;
    }
    /**
     * Set in onPause and cleared in onResume; hide() reads it to choose between dismissing now and
     * deferring.
     */
    private boolean isPaused = false;

    /**
     * True when hide() was called while paused; onResume then dismisses the dialog.
     */
    private boolean dismissPending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.synchronization_dialog_fragment, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setTitle(com.lanlavio.mvp.R.string.app_name);

        Bundle args = getArguments();
        // These keys match the ones newInstance writes.
        String syncStep = args.getString(BUNDLE_KEY_SYNC_STEP);
        long current = args.getLong(BUNDLE_KEY_SYNC_STEP_CURRENT);
        long target = args.getLong(BUNDLE_KEY_SYNC_STEP_TARGET);

        setStepName(syncStep);
        setProgress(current, target);

        // With cancel disabled, back press or touching outside cannot close the dialog, so it goes
        // away only through hide().
        setCancelable(false);
    }

    @Override
    public void hide() {
        // Before the view exists or after it is destroyed, hide neither clears anything nor
        // schedules a dismiss.
        if (getView() == null) {
            return;
        }

        setStepName("");
        setProgress(0, 0);

        // While paused, the fields are cleared and dismissing waits for onResume, because dismissing
        // after the state has been saved throws IllegalStateException.
        if (!isPaused) {
            dismiss();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public void setStepName(String syncStep) {
        // A new step shows the dialog again, so a dismiss left pending by hide() is dropped.
        dismissPending = false;

        // The pending flag is cleared above even when there is no view yet.
        if (getView() == null) {
            return;
        }

        TextView stepTextView = (TextView) getView().findViewById(R.id.tvSynchronizationStep);
        stepTextView.setText(syncStep);
    }

    @Override
    public void setProgress(long current, long target) {
        // Negative progress is clamped to 0; the target is not clamped.
        if (current < 0) {
            current = 0;
        }

        if (getView() == null) {
            return;
        }

        TextView progressTextView = (TextView) getView().findViewById(R.id.tvSynchronizationStepProgress);
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.pbSynchronizationProgress);


        // A zero target avoids the division below and shows the bar with blank text.
        if (target == 0) {
            progressTextView.setText("");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Multiplying before dividing keeps integer precision, for example current 30 and
            // target 120 give 3000 / 120 = 25, shown as "25%".
            progressTextView.setText((100 * current) / target + "%");
            progressBar.setMax((int) target);
            progressBar.setProgress((int) current);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;

        // The flag is cleared before dismiss so a later resume does not dismiss again.
        if (dismissPending) {
            dismissPending = false;
            dismiss();
        }
    }
}
