package gr.mivilin.grid;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of FixedHeadersGridTableLayout: headers and data scroll together inside it.
 */
public class CustomHeadersHorizontalScrollView extends HorizontalScrollView {

	public CustomHeadersHorizontalScrollView(Context context) {
		super(context);
	}
}
