/*
 * Inflates a search box above a list, narrows the list's strings as the user types and reports the
 * tapped string to a registered listener. Construction inflates the layout and wires the box's
 * text watcher and the list's click listener to this same object. setItems later supplies the
 * strings through a filter adapter. Each text change re-filters that adapter with the full current
 * text, and a click looks up the string at the clicked position in the same adapter before calling
 * the listener.
 */
package gr.jalrafen.searchablespinner;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class SearchableSpinnerLayout extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener {
    EditText editText;
    ListView listView;
    private SearchableFilterAdapter listAdapter;
    private OnItemSelectedListener onItemSelectedListener;

    public SearchableSpinnerLayout(Context context) {
        super(context);
        init();
    }

    public SearchableSpinnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchableSpinnerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchableSpinnerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater mInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true the children are added to this layout and the returned view is
        // this layout itself, so the lookups below search those children.
        View view = mInflater.inflate(R.layout.sieben_searchable_list_dialog, this, true);

        editText = view.findViewById(R.id.search);
        listView = view.findViewById(R.id.list);
        editText.addTextChangedListener(this);
        listView.setOnItemClickListener(this);


        // Deferred with post because the view has no window token while it is still being
        // constructed; once it is attached, hiding the keyboard uses the real token.
        post(this::hideKeyBoard);
    }

    public void setItems(ArrayList<String> items) {
        // Each call builds a new adapter, and the current search text is not passed to it here;
        // filtering happens only in afterTextChanged.
        listAdapter = new SearchableFilterAdapter(getContext(), items);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Before setItems there is no adapter, so typing is ignored instead of throwing.
        if(listAdapter != null) {
            listAdapter.filter(editable.toString());
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(onItemSelectedListener != null) {
            // Uses listAdapter without a null check, so it relies on setItems having supplied the
            // adapter behind the clicked list.
            onItemSelectedListener.onItemSelected(listAdapter.getItem(i));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }
}
