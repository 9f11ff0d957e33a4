/*
 * Shows each string of an error log list as one row of a list view. The row layout is inflated
 * only when there is no recycled view, and its text view is cached in a ViewHolder tag.
 */
package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;

public class ErrorLogAdapter extends BaseAdapter {

	private ArrayList<String> 										errorLog;
	private Context 												adapterContext;
		
	public ErrorLogAdapter(Activity context, ArrayList<String> errorLog) {
		
		super();
		
		this.adapterContext = context;
		this.errorLog = errorLog;
	}

	public int getCount() {
		
		return this.errorLog.size();
	}

	public String getItem(int position) {
		/* Return a String of the Array List */
		return this.errorLog.get(position);
	}

	/**
	 * Every row reports id 0, so item ids do not tell rows apart.
	 */
	public long getItemId(int position) {
		
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A recycled convertView already carries the ViewHolder set in this branch, so
		// findViewById runs once per inflated row rather than on every bind.
		if (convertView == null) {
									
			final LayoutInflater inflater = (LayoutInflater) adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.showlog_row, null);
			holder = new ViewHolder();
			holder.errorLog = (TextView) convertView.findViewById(R.id.ErrorLogTextView);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		/* Put in the TextView the appropriate Item */
		holder.errorLog.setText(getItem(position));
		
		return convertView;
	}	
		
	class ViewHolder {
				
		private TextView 											errorLog;
	}
}
