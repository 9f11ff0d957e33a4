package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.merchandizeClasses.AboutData;

import java.util.ArrayList;

/**
 * Shows the about list: the name of each row and its data below it.
 */
public class AboutListAdapter extends BaseAdapter {

	private Activity adapterContext;
	private ArrayList<AboutData> aboutData;

	public AboutListAdapter(Activity context, ArrayList<AboutData> aboutData) {
		super();
		this.adapterContext = context;
		this.aboutData = aboutData;
	}

	public int getCount() {
		return aboutData.size();
	}

	public AboutData getItem(int position) {
		return aboutData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(adapterContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).getData());
		return convertView;
	}
}
