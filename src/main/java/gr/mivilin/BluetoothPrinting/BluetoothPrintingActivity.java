package gr.mivilin.BluetoothPrinting;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import gr.mivilin.actionbarlibrary.core.CustomFragmentActivity;
import gr.mivilin.merchandize.R;

/**
 * Activity class that will be used to print from bluetooth connected printers.
 */
public class BluetoothPrintingActivity extends CustomFragmentActivity {

	protected FragmentActivity myActivityContext;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printing_activity);
		myActivityContext = this;
	}
	
}
