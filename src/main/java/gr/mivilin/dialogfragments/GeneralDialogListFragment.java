/*
 * Dialog listing string items from its arguments, passing item clicks to a caller listener wrapped
 * so the dialog dismisses first. newInstance stores an id and the items in the arguments and sets
 * the listener on the instance. onViewCreated builds an ArrayAdapter over the items, attaches the
 * listener and picks a title by id. Subclasses such as ChooseTypeOfNewCustomer call this setup,
 * then install their own adapter and title.
 */
package gr.mivilin.dialogfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gr.mivilin.dialogfragments.classes.DialogFragmentOnItemClickListener;
import gr.mivilin.merchandize.R;

public class GeneralDialogListFragment extends GeneralDialogFragment {
    protected DialogFragmentOnItemClickListener listener;
    protected BaseAdapter adapter;
    protected ListView listView;


    public static GeneralDialogListFragment newInstance(int id, String[] items, DialogFragmentOnItemClickListener listener) {
        GeneralDialogListFragment f = new GeneralDialogListFragment();
        // The wrapped listener is held in a field, not in the arguments.
        f.setOnItemClick(listener);
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putStringArray("items", items);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general_dialog_listfragment_dialog_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();

        // Items may be absent: ChooseTypeOfNewCustomer passes an empty bundle, so items is null
        // and the id reads as 0.
        String[] items = bundle.getStringArray("items");
        TextView title = (TextView) view.findViewById(R.id.general_dialog_listfragment_dialog_title_textview);
        listView = (ListView) view.findViewById(R.id.listview);

        // Each item is shown in the text view with the given id inside the item layout.
        adapter = new ArrayAdapter(getActivity(), R.layout.general_dialog_listfragment_item, R.id.general_dialog_listfragment_item_textview_id);
        listView.setAdapter((ArrayAdapter) adapter);
        if (items != null) {
            ((ArrayAdapter) adapter).addAll(items);
            adapter.notifyDataSetChanged();
        }
        // With no listener set, item clicks do nothing here.
        if (listener != null) {
            listView.setOnItemClickListener(listener.getOnItemClickListener());
        }

        // Ids 4 and 5 choose a title string; any other id, including 0 from a missing key, keeps
        // the layout's title.
        switch (bundle.getInt("id")) {
            case 4:
                title.setText(R.string.LogChoiceDialogTitle);
                break;
            case 5:
                title.setText(R.string.CustomerDetailsFragmentFeedback);
                break;
            default:
                break;
        }
    }

    /**
     * Null is ignored, keeping any earlier listener; otherwise it is wrapped with the one-argument
     * constructor, which dismisses on click.
     */
    public void setOnItemClick(DialogFragmentOnItemClickListener listener) {
        if (listener != null) {
            this.listener = new DialogFragmentOnItemClickListener(new onItemClickListener(listener.getOnItemClickListener()));
        }
    }

    private class onItemClickListener implements AdapterView.OnItemClickListener {
        private AdapterView.OnItemClickListener listener;
        private boolean dismissable;


        public onItemClickListener(AdapterView.OnItemClickListener listener, boolean dismissable) {
            this.listener = listener;
            this.dismissable = dismissable;
        }

        public onItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
            this.dismissable = true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissal first, then the caller's listener receives the same parent, view, position
            // and id.
            if (dismissable) {
                GeneralDialogListFragment.this.dismiss();
            }
            listener.onItemClick(parent, view, position, id);
        }
    }
}
