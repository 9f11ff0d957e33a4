/*
 * Shows a list of MerchandizingProducts as rows with a checkbox, and narrows the list by a typed
 * text through its Filter. The displayed rows come from originalProductsAdapterArraylist, which
 * getCount, getItem, getItemId and getView all read. The filter reads
 * bufferedProductsAdapterArraylist as its source and swaps the displayed list for the matches.
 * Checked state lives in checkedProducts as shown-value strings, not positions, so it survives
 * filtering and reordering. Rows with the same shown value share one checked state.
 */
package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.MerchandizingProducts;

import java.util.ArrayList;

/**
 * Filterable adapter that connects a list of {@link MerchandizingProducts}
 * with checkable row views, keeping track of the checked products by their
 * shown value.
 */

public class MerchandizePickNewProductAdapter extends BaseAdapter implements
        Filterable {

    /**
     * Displayed rows; replaced by the filter's results. The constructor sets it to the same list
     * reference as the filter source.
     */
    public ArrayList<MerchandizingProducts> originalProductsAdapterArraylist;

    /**
     * Source list the filter searches; it is not replaced by filtering, so clearing the text
     * brings back every product.
     */
    public ArrayList<MerchandizingProducts> bufferedProductsAdapterArraylist;
    public ArrayList<String> checkedProducts = new ArrayList<String>();

    private Filter doFilter;
    private LayoutInflater productListInflater;
    /**
     * Guards the copies of the source list made in performFiltering, which Android runs on a
     * worker thread.
     */
    private final Object _Lock = new Object();

    public MerchandizePickNewProductAdapter(Context context, ArrayList<MerchandizingProducts> originalProductsList) {
        this.originalProductsAdapterArraylist = originalProductsList;
        this.bufferedProductsAdapterArraylist = originalProductsList;
        this.productListInflater = LayoutInflater.from(context);

        doFilter = new ProductFilter();
    }

    @Override
    public int getCount() {
        return (originalProductsAdapterArraylist == null) ? 0
                : originalProductsAdapterArraylist.size();
    }

    @Override
    public String getItem(int position) {
        return (originalProductsAdapterArraylist == null) ? null
                : originalProductsAdapterArraylist.get(position)
                .getSqlShownValue();
    }

    @Override
    public long getItemId(int position) {
        return originalProductsAdapterArraylist.get(position).getMerchProductID();
    }

    /**
     * Toggles a product's checked state by its shown value: adds it if absent, otherwise removes
     * the matching entry.
     */
    public void changeStatus(String value) {
        if (!checkedProducts.contains(value)) {
            checkedProducts.add(value);
        } else {
            for (int i = 0; i < checkedProducts.size(); i++) {
                if (checkedProducts.get(i).equals(value)) {
                    checkedProducts.remove(i);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = productListInflater.inflate(R.layout.pickproductdialog_row, null);

            holder.title = (TextView) convertView.findViewById(R.id.ProductShortName);
            holder.productCheckBox = (CheckBox) convertView.findViewById(R.id.ProductCheckBox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(String.valueOf(getItem(position)));
        // Set on every bind, both checked and unchecked, because a recycled row would otherwise
        // keep the previous row's checkbox state.
        if (checkedProducts.contains(holder.title.getText().toString()))
            holder.productCheckBox.setChecked(true);
        else
            holder.productCheckBox.setChecked(false);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        private TextView title;
        private CheckBox productCheckBox;
    }

    @Override
    public Filter getFilter() {
        if (doFilter == null)
            doFilter = new ProductFilter();
        return doFilter;
    }

    class ProductFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (bufferedProductsAdapterArraylist == null) {
                synchronized (_Lock) {
                    bufferedProductsAdapterArraylist = new ArrayList<MerchandizingProducts>(
                            originalProductsAdapterArraylist);
                }
            }

            // If no filter text was given, refill snapshot
            if (constraint == null || constraint.length() == 0) {
                synchronized (_Lock) {
                    ArrayList<MerchandizingProducts> list = new ArrayList<>(
                            bufferedProductsAdapterArraylist);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a case-insensitive substring test, not a prefix test: "cola" keeps
                // "Coca Cola 330ml".
                String prefixString = constraint.toString().toLowerCase();

                ArrayList<MerchandizingProducts> values = bufferedProductsAdapterArraylist;
                int count = values.size();

                ArrayList<MerchandizingProducts> newValues = new ArrayList<MerchandizingProducts>(
                        count);
                for (int i = 0; i < count; i++) {

                    MerchandizingProducts value = values.get(i);
                    String valueText = value.getSqlShownValue().toLowerCase();

                    if (valueText != null
                            && valueText.contains(prefixString.toLowerCase())) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults filterResults) {
            // With no matches the displayed list is left as it was and the view is only
            // invalidated.
            if (filterResults.count > 0) {
                originalProductsAdapterArraylist = (ArrayList<MerchandizingProducts>) filterResults.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Replaces only the displayed list. The filter source is unchanged, and the caller must call
     * notifyDataSetChanged to redraw.
     */
    public void setOriginalProductsAdapterArraylist(ArrayList<MerchandizingProducts> originalProductsAdapterArraylist) {
        this.originalProductsAdapterArraylist = originalProductsAdapterArraylist;
    }
}
