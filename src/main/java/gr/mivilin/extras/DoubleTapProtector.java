package gr.mivilin.extras;

import android.os.SystemClock;

/**
 * Tells a second tap that comes too soon after the previous one, so that an action does not run twice.
 */
public class DoubleTapProtector {

	/**
	 * Taps closer than this to the previous accepted one are double taps.
	 */
	private static final long DOUBLE_TAP_INTERVAL_IN_MILLIS = 1000;

	private long mLastTapTime = 0;

	/**
	 * @return true when this tap follows the previous accepted one within the interval; else the tap is accepted.
	 */
	public boolean doubleTapDetected() {
		long now = SystemClock.elapsedRealtime();
		if (mLastTapTime != 0 && now - mLastTapTime < DOUBLE_TAP_INTERVAL_IN_MILLIS) {
			return true;
		}
		mLastTapTime = now;
		return false;
	}
}
