package gr.mivilin.dashboard;

import android.content.Context;
import android.util.AttributeSet;

import com.jess.ui.TwoWayGridView;

/**
 * The grid of dashboard shortcuts (layout dashboard_fragment_shortcuts): a two-way grid whose scroll
 * direction the shortcuts fragment sets per orientation.
 */
public class DashboardFragmentShortcutsGridView extends TwoWayGridView {

	public DashboardFragmentShortcutsGridView(Context context) {
		super(context);
	}

	public DashboardFragmentShortcutsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DashboardFragmentShortcutsGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
