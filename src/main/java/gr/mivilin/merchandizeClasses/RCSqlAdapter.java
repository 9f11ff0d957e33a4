/*
 * Adapter that shows a list of RCSqlItem in Android list widgets, using each item's display value
 * as the row text in both the closed view and the drop-down. It keeps its own reference to the
 * same list it hands to ArrayAdapter, and the item count, item lookup and row labels all read from
 * that list. The layout resource must inflate to a TextView, because both view methods cast the
 * base view to one.
 */
package gr.mivilin.merchandizeClasses;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class RCSqlAdapter extends ArrayAdapter<RCSqlItem> {
	
	@SuppressWarnings("unused")
	private Context context;
	private ArrayList<RCSqlItem> values;

	/**
	 * Constructor
	 * @param context
	 * @param resource
	 * @param objects
	 */
	public RCSqlAdapter(Context context, int resource, ArrayList<RCSqlItem> objects) {
		// The base adapter inflates the given resource for each row.
		super(context, resource, objects);
		
		this.context = context;
		this.values = objects;
	}

	 /* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
    public int getCount(){
       return values.size();
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItem(int)
     */
    @Override
    public RCSqlItem getItem(int position){
       return values.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position){
       // The row id is the position itself, so ids shift when rows are inserted or removed.
       return position;
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The base getView fills the text from the item's toString(). RCSqlItem defines none, so
        // the text is replaced with getDisplayValue here.
        TextView label = (TextView) super.getView(position, convertView, parent);
        
        label.setText(values.get(position).getDisplayValue());

        return label;        
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
         // This override is needed because the drop-down rows are built by a separate path, and it
         // applies the same display-value replacement there.
         TextView label = (TextView) super.getDropDownView(position, convertView, parent);
         label.setText(values.get(position).getDisplayValue());
         return label;        
    }
}
