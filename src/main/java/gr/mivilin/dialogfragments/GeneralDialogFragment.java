package gr.mivilin.dialogfragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments, which draw their own title inside their layout.
 */
public class GeneralDialogFragment extends DialogFragment {

	/**
	 * Application context of the host, set in onAttach; safe to hand to loaders and background work.
	 */
	protected Context applicationContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		applicationContext = context.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog's own title bar is removed through the style: the dialog gets its content
		// before onViewCreated, and a window feature requested after that throws.
		setStyle(STYLE_NO_TITLE, getTheme());
	}
}
