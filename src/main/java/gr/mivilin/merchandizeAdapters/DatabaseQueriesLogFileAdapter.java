package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;

/**
 * Shows one query log line per row and can filter the lines by a search text.
 */
public class DatabaseQueriesLogFileAdapter extends BaseAdapter {

	private ArrayList<String> 										databaseQueries;
	
	private Context 												adapterContext;
	
	private Filter 													doFilter;
	/**
	 * A snapshot of the full list, taken on the first filtering run. Every later filter works from
	 * this snapshot, so lines added to the log afterwards never appear in filter results.
	 */
	private ArrayList<String> 										buffereddatabaseQueries;
	/**
	 * Guards creating and copying the snapshot, since performFiltering runs on the Filter's worker
	 * thread.
	 */
	private final Object 											_Lock					= new Object();
		
	public DatabaseQueriesLogFileAdapter(Activity context, ArrayList<String> queriesLogFile) {
		
		super();
		
		this.adapterContext = context;
		this.databaseQueries = queriesLogFile;
	}

	public int getCount() {
		
		return this.databaseQueries.size();
	}

	public String getItem(int position) {
		/* Return a String of the Array List */
		return this.databaseQueries.get(position);
	}

	/**
	 * Every row gets id 0.
	 */
	public long getItemId(int position) {
		
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {	
			
			final LayoutInflater inflater = (LayoutInflater) adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.databasequerieslog_row, null);
			holder = new ViewHolder();
			holder.databaseQueries = (TextView) convertView.findViewById(R.id.DatabaseQueriesTextView);
			// The holder is stored in the view's tag, so recycled rows skip findViewById.
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		/* Put in the TextView the appropriate Item */
		holder.databaseQueries.setText(getItem(position));
		
		return convertView;
	}	
	
	public Filter getFilter() {
		
		if (this.doFilter == null) {

			this.doFilter = new DatabaseQueryFilter();
		}

		return this.doFilter;
	}

	class DatabaseQueryFilter extends Filter {

		protected FilterResults performFiltering(CharSequence constraint) {

			/* Filter Object */
			final FilterResults filteredResults = new Filter.FilterResults();

			/* Copy the Original Objects */
			if (buffereddatabaseQueries == null) {

				synchronized (_Lock) {

					buffereddatabaseQueries = new ArrayList<String>(databaseQueries);
				}
			}

			/* the Filter is empty */
			if (constraint == null || constraint.length() == 0) {

				/* Put in Filter Object First Array List of the Unfiltered Objects */
				synchronized (_Lock) {

					// An empty search returns a fresh copy of the full snapshot.
					final ArrayList<String> list = new ArrayList<String>(buffereddatabaseQueries);
					filteredResults.values = list;
					filteredResults.count = list.size();
				}

			/* There is a Filter that Searches in the query for the appropriate data */
			} else {

				// Matching is a substring test, case-insensitive because both sides are
				// lowercased.
				final String filterString = constraint.toString().toLowerCase();

				final ArrayList<String> unfilteredValues = buffereddatabaseQueries;
				final int count = unfilteredValues.size();

				final ArrayList<String> newValues = new ArrayList<String>();

				for (int i = 0; i < count; i++) {

					final String dbQuery = unfilteredValues.get(i).toLowerCase();
					
					if (dbQuery == null){
						continue;
					}
					
					/* If the String contains the Search string then add it to the filter list */
					if (dbQuery.contains(filterString)){
						newValues.add(unfilteredValues.get(i));
					}
				}

				filteredResults.values = newValues;
				filteredResults.count = newValues.size();
			}

			return filteredResults;
		}

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// With no matches the current list is replaced by the empty result and invalidated.
			if (results.count > 0) {

				// publishResults runs on the UI thread, so swapping the list here is seen together
				// with the notify call.
				databaseQueries = (ArrayList<String>) results.values;
				notifyDataSetChanged();

			} else {

				databaseQueries = (ArrayList<String>) results.values;
				notifyDataSetInvalidated();
			}
		}
	}
	
	class ViewHolder {
				
		private TextView 											databaseQueries;
	}
}
