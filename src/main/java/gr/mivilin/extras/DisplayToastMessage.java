package gr.mivilin.extras;

import android.app.Activity;
import android.widget.Toast;

/**
 * Class to display a toast message in a separate thread. 
 * Used to have the toast message displayed in every case.
 *
 */
public class DisplayToastMessage implements Runnable {

	/**
	 * The String message that will be encapsulated within the toast message.
	 */
	private String toastMessageToDisplay;

	/**
	 * The current Activity context.
	 */
	private Activity toastContext;

	/**
	 * The duration that the message will appear on the screen.
	 */
	private int duration;

	/**
	 * Constructor of the class.
	 * @param _context The current Activity.
	 * @param _messageToDisplay The String message that will be encapsulated within the toast message.
	 * @param _duration The duration that the message will appear on the screen.
	 */
	public DisplayToastMessage(final Activity _context, final String _messageToDisplay, final int _duration) {
		toastContext = _context;
		toastMessageToDisplay = _messageToDisplay;
		duration = _duration;
	}

	/**
	 * Implementation of the run method, where the message will eventually be shown.
	 */
	@Override
	public void run() {
		//Display it only when the activity is not in finishing state.
		if (!toastContext.isFinishing()) {
			Toast.makeText(this.toastContext, this.toastMessageToDisplay, this.duration).show();
		}

	}

}
