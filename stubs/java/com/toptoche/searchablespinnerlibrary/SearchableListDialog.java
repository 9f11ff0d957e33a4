/*
 * Stand-in for com.toptoche.searchablespinnerlibrary.SearchableListDialog (SearchableSpinner library, not
 * served by any registry): a dialog with a search field over a list of items; the item the user taps is
 * handed to the listener and the dialog closes.
 */
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchableListDialog extends DialogFragment {
    private static final String ITEMS = "items";
    private SearchableItem mSearchableItem;

    public interface SearchableItem extends Serializable {
        void onSearchableItemClicked(Object item, int position);
    }

    public SearchableListDialog() {
    }

    public static SearchableListDialog newInstance(List items) {
        SearchableListDialog dialog = new SearchableListDialog();
        Bundle args = new Bundle();
        args.putSerializable(ITEMS, new ArrayList<Object>(items));
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        mSearchableItem = searchableItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        List<Object> items = (List<Object>) getArguments().getSerializable(ITEMS);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getActivity());
        search.setSingleLine(true);
        search.setHint(android.R.string.search_go);
        root.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(getActivity());
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, new ArrayList<>(items));
        list.setAdapter(adapter);
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSearchableItem != null) {
                    mSearchableItem.onSearchableItemClicked(adapter.getItem(position), position);
                }
                dismiss();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(root)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
