package gr.mivilin.extras;

import android.view.View;

/**
 * Passes clicks to the wrapped listener, leaving out double taps.
 */
public class OnClickListenerWrapper implements View.OnClickListener {

	private View.OnClickListener mListener;
	private DoubleTapProtector mDoubleTapProtector = new DoubleTapProtector();

	public OnClickListenerWrapper(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null && !mDoubleTapProtector.doubleTapDetected()) {
			mListener.onClick(v);
		}
	}
}
