/*
 * Backs a filterable customer list. getCount, getItem and getView all read
 * originalCustomerListAdapterArraylist, while bufferedCustomerListAdapterArraylist keeps the full
 * set that filtering searches. Both start as the same list. Each filter pass builds a new list
 * from the buffered one, and publishResults swaps it into the original field before refreshing, so
 * later searches still start from every customer. Rows show HTML-formatted title and detail text
 * at the sizes given to the constructor, plus a picture marker.
 */
package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CustomerListAdapter extends BaseAdapter implements Filterable {
	
    /**
     * The items currently displayed; each filter result replaces this list, so it is not
     * necessarily the list passed to the constructor.
     */
    public ArrayList<CustomerListViewItem> originalCustomerListAdapterArraylist;

    /**
     * Full, unfiltered items that every filter pass reads from; publishResults leaves it
     * unchanged.
     */
    public ArrayList<CustomerListViewItem> bufferedCustomerListAdapterArraylist;
		
	private LayoutInflater customerListLayoutInflater;
	
	private Filter doFilter;
	
	/**
	 * Guards the copies taken from the buffered list, since performFiltering runs on the Filter's
	 * worker thread.
	 */
	private final Object _Lock = new Object();

    private int titleSize;
    
    private int subtitleSize;
	
	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		
		private TextView txtName;
		
		private TextView txtAddress;
		
		private ImageView img;
		
		private View customer;
		
	}

	public CustomerListAdapter(Context currContext, ArrayList<CustomerListViewItem> currArraylist, int titleSize, int subtitleSize) {
		
		this.originalCustomerListAdapterArraylist = currArraylist;
		
		this.bufferedCustomerListAdapterArraylist = currArraylist;
		
		customerListLayoutInflater = LayoutInflater.from(currContext);
		
		doFilter = new CustomerListFilter();
		
		this.titleSize=titleSize;
		
		this.subtitleSize=subtitleSize;
		
	}
	
	public int getCount() {
		
		// A null displayed list counts as empty rather than failing.
		return originalCustomerListAdapterArraylist == null ? 0 : originalCustomerListAdapterArraylist.size();
		
	}

	public Object getItem(int position) {
		
		return originalCustomerListAdapterArraylist == null ? null : originalCustomerListAdapterArraylist.get(position);
		
	}

	public long getItemId(int position) {
		
		return position;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        
		if (convertView == null) {
			
			convertView = customerListLayoutInflater.inflate(R.layout.custom_row, null);
			
			holder = new ViewHolder();
			
			holder.txtName = (TextView)convertView.findViewById(R.id.headerTextView);
			
			holder.txtAddress = (TextView)convertView.findViewById(R.id.detailsTextView);
			
			holder.img = (ImageView) convertView.findViewById(R.id.CustomRowImageTick);
		        
			holder.customer = (View) convertView.findViewById(R.id.cus);
		        
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
        // Attaches the item's Customer to the view with id cus on every call, because a recycled
        // row previously held another customer.
        holder.customer.setTag(originalCustomerListAdapterArraylist.get(position).getCustomer()); 
		
		holder.txtName.setText(Html.fromHtml(originalCustomerListAdapterArraylist.get(position).getTitleRow()));
		// Sizes are applied in density-independent units and reset on each bind.
		holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,titleSize);
		
		holder.txtAddress.setText(Html.fromHtml(originalCustomerListAdapterArraylist.get(position).getRestRows()));
		holder.txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP,subtitleSize);
		
		// INVISIBLE rather than GONE keeps the image's space in the row.
		if (originalCustomerListAdapterArraylist.get(position).getPicture()){

			holder.img.setVisibility(View.VISIBLE);
			
		} else {
	
			holder.img.setVisibility(View.INVISIBLE);
			
		}
		
		return convertView;
		
	}
	
	@Override
    public void notifyDataSetChanged(){
		
        super.notifyDataSetChanged();
        
    }
	
	@Override
	
	public Filter getFilter() {
		
        // The constructor already creates the filter; this only rebuilds it when the field is
        // null.
        if (doFilter == null) {
        	
        	doFilter = new CustomerListFilter();
        	
        }
        
        return doFilter;
        
    }
	
	 class CustomerListFilter extends Filter {
		 
		 @Override
		 
		 protected FilterResults performFiltering(CharSequence constraint) {
			 
			 FilterResults results = new FilterResults();
	         
			 // Copies the displayed list when no full list is kept yet.
			 if (bufferedCustomerListAdapterArraylist == null) {
	             
				 synchronized (_Lock) {
	                 
					 bufferedCustomerListAdapterArraylist = new ArrayList<CustomerListViewItem>(originalCustomerListAdapterArraylist);
	                 
				 }
	             
			 }
	         
			 // An empty or null constraint returns a copy of the full list, so clearing the search
			 // shows every customer.
			 if (constraint == null || constraint.length()==0) {
	             
				 synchronized (_Lock) {
					 
					 ArrayList<CustomerListViewItem> list = new ArrayList<CustomerListViewItem>(bufferedCustomerListAdapterArraylist);
	            
					 results.values = list;
	                 
					 results.count = list.size();
					 
				 }
	        	
	        } else {
	        	
	        	// Matching is by lowercase word prefix. Title and detail text are split on spaces
	        	// and periods, and an item matches when any token starts with the constraint. For
	        	// example, constraint "ath" against title "Kiosk Athens" yields the tokens kiosk
	        	// and athens, and athens matches.
	        	String prefixString = constraint.toString().toLowerCase();
	             
	        	ArrayList<CustomerListViewItem> values = bufferedCustomerListAdapterArraylist;
	             
	        	int count = values.size();
	             
	            ArrayList<CustomerListViewItem> newValues = new ArrayList<CustomerListViewItem>();
	            
	            CustomerListViewItem selectedItem=null;

	            for (int i = 0; i < count; i++) {
	            	
	            	CustomerListViewItem value = values.get(i);
	            	 
	            	String nameText = value.getTitleRow().toLowerCase();
	            	 
	            	String addressText = value.getRestRows().toLowerCase();
	            	 
	                StringTokenizer nameTextTokenizer = new StringTokenizer(nameText," .");
	                 
	                 while(nameTextTokenizer.hasMoreTokens()){
	                       
	                	 String token=nameTextTokenizer.nextToken();
	                	 
	                	 // Title tokens that start with < or end with > are skipped, so pieces of
	                	 // markup are not matched; the literal token null is also ignored.
	                	 if (!token.startsWith("<") && !token.endsWith(">") && token != null && token.startsWith(prefixString)){

	                		 if(!token.equalsIgnoreCase("null")){
	                		 
	                			 newValues.add(value);
	                		 
	                			 selectedItem=value;
	                			
	                			 break;
	                		 
	                		 }
	                		 
	                	 }
	                   
	                 }
	                 
	                 StringTokenizer adrressTextTokenizer = new StringTokenizer(addressText," .");
	                 
	                 while(adrressTextTokenizer.hasMoreTokens()){
	                       
	                	 String token=adrressTextTokenizer.nextToken();
	                	 
	                	 if (token != null && token.startsWith(prefixString)){

	                		 if(!token.equalsIgnoreCase("null")){

	                			 // A detail-text match adds the item unless the most recent title
	                			 // match in this pass has the same title, which keeps an item
	                			 // found by both its title and its details from being added twice.
	                			 if(selectedItem==null || !selectedItem.getTitleRow().equalsIgnoreCase(value.getTitleRow())){
	                				 
	                				 newValues.add(value);
	                				 
	                				 break;
	                				 
	                			 }
	                			
	                		 }
	                	 }
	                   
	                 }
	                 
	            }
	            
	            results.values = newValues;
	           
	            results.count = newValues.size();
	        	
	        }

            return results;
            
        }

	 @SuppressWarnings("unchecked")
		 
		 @Override
        	 protected void publishResults(CharSequence constraint,FilterResults results) {
	     	
        		 // Swaps in the result list as the displayed data; the buffered full list stays as
        		 // it is for the next search.
        		 originalCustomerListAdapterArraylist = (ArrayList<CustomerListViewItem>)results.values;
		             
        		 notifyDataSetChanged();
		        	
	    }
	         
    }

}
