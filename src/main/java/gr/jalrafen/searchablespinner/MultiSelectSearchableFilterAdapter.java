/*
 * Backs a checkbox list with a search filter: it keeps the full item list and a filtered list, and
 * each row shows one item's text and ticked state. Ticking a row updates that SelectableItem and
 * then keeps the "-" entry exclusive: ticking "-" unticks every other visible item, and ticking
 * another item unticks "-" when "-" is the first visible row. filter rebuilds the visible list and
 * redraws it, and every row position indexes the filtered list, not the full one.
 */
package gr.jalrafen.searchablespinner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiSelectSearchableFilterAdapter extends BaseAdapter {

    private ArrayList<SelectableItem> items = new ArrayList<>();
    private ArrayList<SelectableItem> filteredItems = new ArrayList<>();
    private LayoutInflater inflater;

    MultiSelectSearchableFilterAdapter(Context context, ArrayList<SelectableItem> aItems) {
        // Only the list is copied; the SelectableItem objects are shared, so ticks made here
        // change the caller's objects too.
        items.addAll(aItems);
        filteredItems.addAll(items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public SelectableItem getItem(int i) {
        return filteredItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View aView, ViewGroup aViewGroup) {

        ViewHolder holder;

        if (aView == null) {
            holder = new ViewHolder();
            aView  = inflater.inflate(R.layout.list_row_item, null);
            holder.linearLayout = (LinearLayout) aView.findViewById(R.id.row_item);
            holder.textView = (TextView) aView.findViewById(R.id.textView);
            holder.checkBox = (CheckBox) aView.findViewById(R.id.checkbox);
            // Attached once per new row view; it finds its item through the position stored in the
            // checkbox tag, so it keeps working after the row is recycled for another item.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int getPosition = (Integer) compoundButton.getTag();
                    SelectableItem selectableItem = filteredItems.get(getPosition);
                    selectableItem.setItemChecked(isChecked);
                    setCheckDefaultSelection(selectableItem);
                }
            });

            //set a listener for the whole list item.
            final ViewHolder viewHolder = holder;
            // A click anywhere on the row toggles the checkbox, which fires the checked-change
            // listener above.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.checkBox.toggle();

                }
            });
            aView.setTag(holder);

            hasNoSelectedCheckBoxes();
        } else {
            holder = (ViewHolder) aView.getTag();
        }

        // The tag must be set before setChecked: setChecked can fire the listener, which looks up
        // the item by this tag, so the reverse order would write the new item's state into the
        // item the recycled row showed before.
        holder.checkBox.setTag(i);
        holder.textView.setText(filteredItems.get(i).getText());
        holder.checkBox.setChecked(filteredItems.get(i).isChecked());

        return aView;
    }

    public void filter(String aQuery) {
        filteredItems.clear();

        if(TextUtils.isEmpty(aQuery)) {
            filteredItems.addAll(items);
        } else {
            for(SelectableItem selectableItem : items) {
                // Case-insensitive substring match; "-" is left out whenever a query is given, so
                // even the query "-" never shows it.
                if(selectableItem.getText().toLowerCase().contains(aQuery.toLowerCase()) && !selectableItem.getText().equals("-") ) {
                    filteredItems.add(selectableItem);
                }
            }
        }

        notifyDataSetChanged();
    }

    private class ViewHolder {
        LinearLayout linearLayout;
        TextView textView;
        CheckBox checkBox;
    }

    /**
     * Example: with visible rows "-", "red" and "blue", ticking "-" unticks "red" and "blue";
     * ticking "blue" instead finds the first ticked item other than "-" and unticks "-" only if
     * "-" is row 0 of the filtered list, which is the case only when no query is set.
     */
    private void setCheckDefaultSelection(SelectableItem aSelectableItem) {

        if (aSelectableItem.getText().equals("-") & aSelectableItem.isChecked()) {
            for (SelectableItem selectableItem : filteredItems) {
                if (!selectableItem.getText().equals("-")) {
                    selectableItem.setItemChecked(false);
                }
            }
            notifyDataSetChanged();
        } else if (aSelectableItem.isChecked()) {
            for (SelectableItem selectableItem : filteredItems) {
                if (!selectableItem.getText().equals("-") && selectableItem.isChecked()) {
                    if (filteredItems.get(0).getText().equals("-")) {
                        filteredItems.get(0).setItemChecked(false);
                        notifyDataSetChanged();
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Counts ticked items other than "-" among the visible rows only, and returns true when the
     * count is zero, including when the filtered list is empty.
     */
    public boolean hasNoSelectedCheckBoxes() {

        int count = 0;

        for (SelectableItem selectableItem : filteredItems) {
            if (!selectableItem.getText().equals("-") && selectableItem.isChecked()) {
                    count++;
            }
        }

        return count == 0;
    }

}
