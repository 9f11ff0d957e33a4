/*
 * Inflates a search field above a list and ties them together: each edit of the field filters the
 * multi-select adapter and then decides whether the first item, the "-" entry, is ticked. setItems
 * must be called before the field is edited, because the text callback reads the item list and the
 * adapter that setItems creates. The soft keyboard is hidden in a task posted to the view's
 * message queue, so it runs after construction rather than during it.
 */
package gr.jalrafen.searchablespinner;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class MultiSelectSearchableLayout extends LinearLayout implements TextWatcher {

    private EditText editText;
    private ListView listView;
    private MultiSelectSearchableFilterAdapter listAdapter;
    private ArrayList<SelectableItem> selectableItems;

    public MultiSelectSearchableLayout(Context context) {
        super(context);
        init();
    }

    public MultiSelectSearchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiSelectSearchableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MultiSelectSearchableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {

        View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sieben_searchable_list_dialog, this, true);

        editText = (EditText) view.findViewById(R.id.search);
        listView = (ListView) view.findViewById(R.id.list);

        editText.addTextChangedListener(this);

        post(new Runnable() {
            @Override
            public void run() {
                hideKeyBoard();
            }
        });
    }

    public void setItems(ArrayList<SelectableItem> items) {
        selectableItems = items;
        // The adapter shares the item objects with this list, so ticks made in the list show up in
        // the items passed here.
        listAdapter = new MultiSelectSearchableFilterAdapter(getContext(), selectableItems);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence aText, int aStart, int aCount, int aAfter) {

    }

    @Override
    public void onTextChanged(CharSequence aText, int aStart, int aBefore, int aCount) {

    }

    @Override
    public void afterTextChanged(Editable aText) {
        // Returning early on an empty list also keeps the get(0) calls below from failing.
        if (selectableItems.isEmpty()) {
            return;
        }

        if (listAdapter != null) {
            listAdapter.filter(aText.toString());
        }

        // With the query cleared, "-" is ticked exactly when no other item is ticked; with any
        // query, "-" is unticked, in line with the adapter hiding it from filtered rows.
        if (aText.toString().isEmpty()) {
            if (listAdapter.hasNoSelectedCheckBoxes()) {
                selectableItems.get(0).setItemChecked(true);
            } else {
                selectableItems.get(0).setItemChecked(false);
            }
        } else {
            selectableItems.get(0).setItemChecked(false);
        }

    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

}
