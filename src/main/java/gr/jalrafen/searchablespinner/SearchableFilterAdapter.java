/*
 * Backs a single-column text list with a search filter: it keeps the full list of strings and a
 * filtered list, and every count, item and row reads from the filtered one. filter rebuilds the
 * filtered list with a case-insensitive substring match, restores the full list on an empty or
 * null query, and then asks the list to redraw.
 */
package gr.jalrafen.searchablespinner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchableFilterAdapter extends BaseAdapter {

    private ArrayList<String> items = new ArrayList<>();
    private ArrayList<String> filteredItems = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * The strings are copied into a private list, so later changes to the caller's list do not
     * reach the adapter.
     */
    SearchableFilterAdapter(Context context, ArrayList<String> aItems) {
        items.addAll(aItems);
        filteredItems.addAll(items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public String getItem(int i) {
        return filteredItems.get(i);
    }

    /**
     * The id is the position in the filtered list, so the same string can get a different id after
     * filtering.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View aView, ViewGroup aViewGroup) {

        ViewHolder holder;

        // A row is inflated only when no recycled view is passed; recycled rows reuse the TextView
        // stored in their tag.
        if (aView == null) {
            holder = new ViewHolder();
            aView  = inflater.inflate(android.R.layout.simple_list_item_1, null);
            holder.textView = (TextView) aView.findViewById(android.R.id.text1);

            aView.setTag(holder);
        } else {
            holder = (ViewHolder) aView.getTag();
        }

        holder.textView.setText(filteredItems.get(i));

        return aView;
    }

    public void filter(String aQuery) {
        filteredItems.clear();

        if(TextUtils.isEmpty(aQuery)) {
            filteredItems.addAll(items);
        } else {
            for(String item : items) {
                if(item.toLowerCase().contains(aQuery.toLowerCase())) {
                    filteredItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView textView;
    }
}
