package gr.mivilin.customerlist;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The adapter of the filter spinners: an empty list of items shown in the given layout.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

	public CustomArrayAdapter(Context context, int resource) {
		super(context, resource);
	}
}
