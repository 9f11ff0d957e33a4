/*
 * Reads all rows of a query Cursor into memory when constructed, then closes it. Each row becomes
 * a QueryResultListItem holding the cursor's column names and that row's values as strings.
 * getView shows one record per row, with a numbered title and a name: value line per column.
 */
package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.Vector;

/**
 * Adaptation class to fill query analyzer result list items.
 * It matches each column name with the equivalent data.
 */
public class QueryAnalyzerListAdapter extends BaseAdapter {
    private Context context;
    private Vector<QueryResultListItem> items;
 
    public QueryAnalyzerListAdapter(Context context, Cursor _cursor) {
        this.context = context;
        items = new Vector<QueryResultListItem>();    	
    	// The constructor needs a cursor that is still open. It moves through every row by
    	// position, so the cursor's starting position does not matter.
    	for (int i=0; i< _cursor.getCount(); ++i) {
    		_cursor.moveToPosition(i);
    		
    		String[] rowcontent = new String[_cursor.getColumnCount()]; 		
    		for (int j=0; j<_cursor.getColumnCount(); ++j) {
    			try {
    				// Values of 1000 or more characters are cut to their first 99 characters plus
    				// "...". For example, a 1500-character value shows 99 characters and the
    				// ellipsis.
    				if (_cursor.getString(j).length() <1000)
    					rowcontent[j]=_cursor.getString(j);
    				else
    					rowcontent[j]=_cursor.getString(j).substring(0, 99)+"...";
    			} catch (NullPointerException e) {
    				// A SQL NULL makes getString return null, so the length call throws. The
    				// column then shows "<null>".
    				rowcontent[j]= "<null>";
    			} catch (Exception e) {
    				// Any other failure reading the column as text leaves a placeholder instead of
    				// aborting the whole list.
    				rowcontent[j]="<!!!unkown data format!!!>";
    			}
    		}  	
    		items.add(new QueryResultListItem(_cursor.getColumnNames(), rowcontent));
    	}
    	// The cursor is closed here, so the caller must not use it afterwards.
    	_cursor.close();
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.query_analyzer_list_item, null);
 
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.queryAnalyzerListItemTitle);
            holder.text = (TextView) convertView.findViewById(R.id.queryAnalyzerListItemText);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
 
        // Positions start at zero, so the first record's title ends in 0.
        holder.title.setText(this.context.getString(R.string.RecordNo) + position);  
        holder.title.setTextColor(Color.rgb(0x20, 0xB2, 0xAA));
        holder.text.setText("");
        
        // Each column adds a bold colored name, then its value, then a line break. The text is
        // cleared first because the view may be recycled.
        for (int i=0; i< items.get(position).getColumnNames().length; ++i) {
        	holder.text.append(Html.fromHtml("<b><font color=\"#FF7F24\">"+items.get(position).getColumnName(i)+": </font></b>"));
        	holder.text.append(items.get(position).getColumnValue(i));
        	holder.text.append(Html.fromHtml("<br />"));
        }
        
        return convertView;
    }
 
    @Override
    public int getCount() {
        return items.size();
    }
 
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    static class ViewHolder {
    		protected TextView title;    		
        protected TextView text;
    }
}
