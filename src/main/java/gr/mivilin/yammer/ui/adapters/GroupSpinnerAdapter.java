package gr.mivilin.yammer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.mivilin.yammer.model.Group;

import java.util.List;

/**
 * Shows the user's groups by name in the group spinner. The resource given to the constructor is
 * not used: rows are the platform's spinner rows.
 */
public class GroupSpinnerAdapter extends ArrayAdapter<Group> {

	private List<Group> mGroups;

	public GroupSpinnerAdapter(Context context, int resource, List<Group> groups) {
		super(context, resource, groups);
		mGroups = groups;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View getRow(int position, View convertView, ViewGroup parent, int layout) {
		View rowView = convertView;
		if (rowView == null)
			rowView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		((TextView) rowView).setText(mGroups.get(position).getFull_name());
		return rowView;
	}
}
