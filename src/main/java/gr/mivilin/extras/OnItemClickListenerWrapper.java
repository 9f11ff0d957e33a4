package gr.mivilin.extras;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes item clicks to the wrapped listener, leaving out double taps.
 */
public class OnItemClickListenerWrapper implements AdapterView.OnItemClickListener {

	private AdapterView.OnItemClickListener mListener;
	private DoubleTapProtector mDoubleTapProtector = new DoubleTapProtector();

	public OnItemClickListenerWrapper(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null && !mDoubleTapProtector.doubleTapDetected()) {
			mListener.onItemClick(parent, view, position, id);
		}
	}
}
