/*
 * Shows a dialog listing rows from the local CUS table whose cusid is in the set taken from the
 * session's new-customer data, and reports the chosen cusid to the host activity through
 * OnDialogItemClickListener. onViewCreated starts loader 1 and builds an adapter with no cursor
 * yet. The loader callbacks then either hand the loaded cursor to the adapter or, when exactly one
 * row comes back, pick that row without showing a list. The listener is set in onAttach by casting
 * the activity and cleared in onDetach, so no choice is reported after detach.
 */
package gr.mivilin.dialogfragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class ChooseTypeOfNewCustomer extends GeneralDialogListFragment {

    /**
     * Loader id passed to initLoader and checked in onCreateLoader; any other id makes
     * onCreateLoader return null.
     */
    public static final int TYPES_OF_NEW_CUSTOMERS = 1;
    /**
     * Last cusid read from a clicked row; if the row lacks the column or reading fails, the
     * previous value (null at first) is passed on.
     */
    private String cusid;
    private OnDialogItemClickListener listener;
    private SimpleCursorAdapter adapter;

    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    public static ChooseTypeOfNewCustomer newInstance() {
        Bundle bundle = new Bundle();
        ChooseTypeOfNewCustomer f = new ChooseTypeOfNewCustomer();
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, with its adapter and cusid fields, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView)view.findViewById(R.id.general_dialog_listfragment_dialog_title_textview);
        title.setText("Customer Types");
        // Loader 1 is served by loaderCallBackForTypesOfCustomers, which fills the adapter created
        // below.
        getLoaderManager().initLoader(TYPES_OF_NEW_CUSTOMERS, null, loaderCallBackForTypesOfCustomers);

        // Fields from the database (projection)
        String[] from = new String[]{
                "cusname"
        };
        // Fields on the UI to which we map
        int[] to = new int[]{
                R.id.general_dialog_listfragment_item_textview_id
        };

        // Starts with a null cursor; onLoadFinished supplies one by swapCursor. The query aliases
        // rowid as _id because a cursor adapter needs an _id column.
        adapter = new SimpleCursorAdapter(getActivity(),
                R.layout.general_dialog_listfragment_item, null, from,
                to, 0);

        ListView listview = (ListView) view.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each list position maps to the cursor row with the same index, so moving the
                // cursor there reads the clicked row.
                Cursor tempCursor = adapter.getCursor();
                tempCursor.moveToPosition(position);
                // Guards against a position past the last row, where reading columns would fail.
                if (tempCursor.isAfterLast() == false) {
                    try {
                        if (tempCursor.getColumnIndex("cusid") != -1) {
                            cusid = tempCursor.getString(tempCursor.getColumnIndex("cusid"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The listener is told even if cusid was not updated by this click.
                if (listener != null) {
                    listener.chooseItem(cusid);
                }
                dismiss();
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnDialogItemClickListener; otherwise this cast throws
        // ClassCastException.
        listener = (OnDialogItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        // Cleared before detaching, so clicks or posted runnables that run later skip the
        // callback.
        listener = null;
        super.onDetach();
    }


    private LoaderManager.LoaderCallbacks<DbResult> loaderCallBackForTypesOfCustomers = new LoaderManager.LoaderCallbacks<DbResult>() {

        @Override
        public Loader<DbResult> onCreateLoader(int id, Bundle args) {
            if (id == TYPES_OF_NEW_CUSTOMERS) {
                LocalDbManager localDbManager = new LocalDbManager(applicationContext, mSessionParams.getCurrentSlm().getSlmid());
                // The text after IN must be a parenthesised list, since the query adds no brackets
                // of its own.
                String executedSelect = "SELECT rowid as _id,cusid, cusname From CUS WHERE cusid IN "
                        + mSessionParams.getCustomerCreateOrEditXML().getNewCustomerXMLparsed().getCusids();

                return new SiebenSQLiteCursorLoader(applicationContext, localDbManager.getDbHelper(), executedSelect, null, new CoreDatabaseProperties(applicationContext));


            }
            // Unknown loader ids get no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<DbResult> arg0, DbResult result) {

            // The loader's result object is treated as the query cursor.
            final Cursor newCursor = (Cursor) result.getResult();

            // A single customer type is chosen automatically
            if (newCursor.getCount() == 1) {
                newCursor.moveToFirst();
                final String typeOfNewCustomerId = newCursor.getString(newCursor.getColumnIndex("cusid"));
                // The choice and dismiss are posted to the view's queue so they run after
                // onLoadFinished returns.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.chooseItem(typeOfNewCustomerId);
                        }
                        dismiss();
                    }
                });
                // Returning here means the single-row cursor never reaches the adapter, so no list
                // is shown.
                return;
            }
            // Two or more rows, or none, are shown as a list; an empty cursor gives an empty list.
            adapter.swapCursor(newCursor);

        }

        @Override
        public void onLoaderReset(Loader<DbResult> arg0) {
            // Drops the adapter's cursor when the loader's data is no longer valid.
            adapter.swapCursor(null);

        }
    };


    public void onLoaderReset(Loader<DbResult> loader) {
        adapter.swapCursor(null);
    }

    public interface OnDialogItemClickListener {
        void chooseItem(String cusid);
    }


}
