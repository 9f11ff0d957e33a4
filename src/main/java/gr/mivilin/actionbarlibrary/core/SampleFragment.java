/*
 * Builds a fragment whose whole view is one wrap-sized TextView with fixed sample text, created
 * from the inherited activity context.
 */
package gr.mivilin.actionbarlibrary.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SampleFragment extends CustomFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		TextView text = new TextView(this.activityContext);

		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		text.setText("Sample Fragment");
		// The view is kept in the inherited layoutView field as well as returned, so both refer to
		// the same TextView.
		this.layoutView = text;
		return this.layoutView;
	}
}
