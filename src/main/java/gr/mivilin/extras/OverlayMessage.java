package gr.mivilin.extras;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message (watermark) drawn over the whole screen of an activity; it lets the touches through.
 */
public class OverlayMessage {

	private TextView mMessageView;

	public OverlayMessage(Activity activity, String message) {
		mMessageView = new TextView(activity);
		mMessageView.setText(message);
		mMessageView.setTextColor(Color.argb(60, 128, 128, 128));
		mMessageView.setTextSize(40);
		mMessageView.setGravity(Gravity.CENTER);
		mMessageView.setClickable(false);
		mMessageView.setFocusable(false);
		((ViewGroup) activity.getWindow().getDecorView()).addView(mMessageView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Removes the message from the screen.
	 */
	public void dispose() {
		if (mMessageView != null && mMessageView.getParent() != null) {
			((ViewGroup) mMessageView.getParent()).removeView(mMessageView);
		}
		mMessageView = null;
	}
}
