package gr.mivilin.managers.TapTarget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;

/**
 * Shows an onboarding screen once: a sequence of tap targets (or a single one) under an id. When the sequence ends,
 * or the user cancels it, the id is stored as finished and the screen is not shown again.
 */
public class TapTargetManager {

	private Activity mActivity;
	private int mSequenceId;
	private ITapTargetSharedPreferences mPreferences;
	private ArrayList<TapTarget> mSequenceList = new ArrayList<TapTarget>();

	public TapTargetManager(Activity activity, int sequenceId, ITapTargetSharedPreferences preferences) {
		mActivity = activity;
		mSequenceId = sequenceId;
		mPreferences = preferences;
	}

	/**
	 * @return true when this onboarding screen has already been shown.
	 */
	public boolean getHasRun() {
		Boolean finished = mPreferences.getOnboardingFinishedScreens().get(mSequenceId);
		return finished != null && finished;
	}

	/**
	 * Adds a target around the view; a null view (e.g. a menu item without its view yet) is left out.
	 */
	public void addTapTargetToSequence(View view, String title, String description) {
		if (view != null) {
			mSequenceList.add(TapTarget.forView(view, title, description));
		}
	}

	public void addTapTargetToSequence(Rect bounds, String title, String description) {
		mSequenceList.add(TapTarget.forBounds(bounds, title, description));
	}

	public ArrayList<TapTarget> getSequenceList() {
		return mSequenceList;
	}

	/**
	 * Shows the targets added so far, unless this onboarding screen has already been shown.
	 */
	public void startTapTargetSequence() {
		if (getHasRun() || mSequenceList.isEmpty()) {
			return;
		}
		new TapTargetSequence(mActivity).targets(mSequenceList).listener(new TapTargetSequence.Listener() {
			@Override
			public void onSequenceFinish() {
				mPreferences.setOnboardingFinishedScreens(mSequenceId, true);
			}

			@Override
			public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
			}

			@Override
			public void onSequenceCanceled(TapTarget lastTarget) {
				mPreferences.setOnboardingFinishedScreens(mSequenceId, true);
			}
		}).start();
	}

	/**
	 * Shows one target around the view, unless this onboarding screen has already been shown; the listener gets its
	 * clicks.
	 */
	public void showSingleTapTarget(View view, String title, String description, TapTargetView.Listener listener) {
		if (getHasRun() || view == null) {
			return;
		}
		TapTargetView.showFor(mActivity, TapTarget.forView(view, title, description), listener);
	}
}
