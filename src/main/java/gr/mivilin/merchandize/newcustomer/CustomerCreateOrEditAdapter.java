/*
 * Binds a SparseArray of customer attributes to list rows, one row per attribute, showing its
 * title and display value. Rows are recycled through a ViewHolder kept in each view's tag. In edit
 * mode, a clear button appears on editable rows that hold a value. Pressing it empties the
 * attribute, redraws the list and calls the optional ClearValueListener. The adapter keeps the
 * caller's SparseArray reference, so the array's owner sees cleared values too.
 */
package gr.mivilin.merchandize.newcustomer;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;

public class CustomerCreateOrEditAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Positions are used as keys, not indexes: getCount gives size(), while getItem and getView
	 * call get(position). Each row therefore matches an attribute only when the keys run from 0 to
	 * size-1.
	 */
	private SparseArray<NewCustomerAttribute> customerAttributes;
	/**
	 * When true, no clear button is shown, whatever the attribute's state.
	 */
	private boolean isViewMode;
	/**
	 * Null when the three-argument constructor is used; clearing still works and only the callback
	 * is skipped.
	 */
	private ClearValueListener mClearValueListener;

	public CustomerCreateOrEditAdapter(Context context, SparseArray<NewCustomerAttribute> customerAttributes,
			boolean isViewMode) {
		this.context = context;
		this.customerAttributes = customerAttributes;
		this.isViewMode = isViewMode;
	}

	public CustomerCreateOrEditAdapter(Context context, SparseArray<NewCustomerAttribute> customerAttributes,
			boolean isViewMode, ClearValueListener mClearValueListener) {
		this.context = context;
		this.customerAttributes = customerAttributes;
		this.isViewMode = isViewMode;
		this.mClearValueListener = mClearValueListener;
	}

	public int getCount() {
		return customerAttributes.size();
	}

	public NewCustomerAttribute getItem(int position) {
		return customerAttributes.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (vi == null) {
			LayoutInflater vi1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi1.inflate(R.layout.customer_details_list_item, null);

			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.CustomerDetailsListItemTitle); // title
			holder.displayvalue = (TextView) vi.findViewById(R.id.CustomerDetailsListItemText);
			holder.imgClearButton = (ImageView) vi.findViewById(R.id.CustomerDetailsListItemImage);
			holder.imgClearButton.setBackgroundResource(R.drawable.ic_clear_normal);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		String txt = customerAttributes.get(position).getTitle();
		if (customerAttributes.get(position).isMandatory()) {
			// A mandatory attribute titled "Name" is shown as "Name *".
			txt += " *";
		}

		holder.title.setText(txt);

		String displayedValue = customerAttributes.get(position).getDisplayValue();
		holder.displayvalue.setText(displayedValue);

		// The listener is set again on every bind, so a recycled row clears the position it now
		// shows, not the one it was first built for.
		if (!StringUtils.isBlank(displayedValue) && !isViewMode && customerAttributes.get(position).isEditable()) {
			holder.imgClearButton.setVisibility(View.VISIBLE);
			holder.imgClearButton.setOnClickListener(new imgClickListener(position));
		} else {
			holder.imgClearButton.setVisibility(View.GONE);
		}
		return vi;
	}

	private class ViewHolder {
		TextView title;
		TextView displayvalue;
		ImageView imgClearButton;
	}

	private class imgClickListener implements View.OnClickListener {
		int position;

		public imgClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			customerAttributes.get(position).setDisplayValue("");
			customerAttributes.get(position).setStoreValue("");
			// Redraws every row, so the cleared row loses its value and hides its button.
			notifyDataSetInvalidated();
			if (mClearValueListener != null) {
				mClearValueListener.onValueCleared();
			}
		}

	}

	public interface ClearValueListener {
		public void onValueCleared();
	}

}
