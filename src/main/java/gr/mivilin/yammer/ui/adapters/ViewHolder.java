/*
 * Holds the five text views of one feed row; the adapter attaches it to the row as its tag.
 */
package gr.mivilin.yammer.ui.adapters;

import android.widget.TextView;

public class ViewHolder {
	public TextView display_user_id;
	public TextView display_url;
	public TextView display_id;
	public TextView display_text;
	public TextView display_created_at;
}
