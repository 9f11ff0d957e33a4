/*
 * Shows a customer request's fields as a read-only, sectioned list. The fragment takes requestid
 * and cusid from its arguments and prepares the create-customer XML cache in onActivityCreated. It
 * then starts a loader that yields a SparseArray of NewCustomerAttribute. When the data arrives,
 * it goes to a NewCustomerMergeAdapter in view mode, which either groups it by category or wraps
 * it in one CustomerCreateOrEditAdapter, and the merged adapter becomes the list adapter. The
 * isInitialised flag is saved across recreation and makes onResume rebuild the adapter and reload.
 */
package gr.mivilin.merchandize.newcustomer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.mikepenz.iconics.view.IconicsButton;

import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.loaders.SQLiteNewCustomerDetailsLoader;
import gr.mivilin.merchandize.R;

public class NewCustomerDetailsFragment extends AbstractListFragment {

    /**
     * The only loader id the callbacks handle; any other id gets no loader and no list update.
     */
    private static final int NewCustomerDetailsLoaderId = 1;

    private NewCustomerMergeAdapter adapter;
    private String requestid;
    private String cusid;
    /**
     * Set once the first load finishes; onResume reloads only when this is true.
     */
    private boolean isInitialised;
    /**
     * Captured in onAttach and cleared in onDetach; the loader is built with this application
     * context rather than the activity.
     */
    private Context applicationContext;

    private LoaderManager.LoaderCallbacks<SparseArray<NewCustomerAttribute>> getCustomerDetailsCallBacks = new LoaderManager.LoaderCallbacks<SparseArray<NewCustomerAttribute>>() {

        @Override
        public Loader<SparseArray<NewCustomerAttribute>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case NewCustomerDetailsLoaderId:
                    return new SQLiteNewCustomerDetailsLoader(applicationContext, requestid, cusid);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<SparseArray<NewCustomerAttribute>> loader, SparseArray<NewCustomerAttribute> data) {
            switch (loader.getId()) {
                case NewCustomerDetailsLoaderId:
                    isInitialised = true;
                    adapter.setAttributes(data);
                    // The first entry's category decides the layout: when it is non-null, the
                    // attributes are grouped into titled sections; otherwise one flat adapter
                    // shows them all.
                    if (data.get(0).getCategory() != null) {
                        adapter.categorizeAttributes();
                    } else {
                        CustomerCreateOrEditAdapter adapterToAdd = new CustomerCreateOrEditAdapter(getActivity(), data, true);
                        adapter.addAdapter(adapterToAdd);
                    }
                    // Set again after every load, so each result replaces the list shown before.
                    setListAdapter(adapter);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<SparseArray<NewCustomerAttribute>> loader) {
        }
    };

    public static NewCustomerDetailsFragment newInstance(Bundle args) {
        NewCustomerDetailsFragment f = new NewCustomerDetailsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isInitialised = savedInstanceState.getBoolean("isInitialised");
        }

        requestid = getArguments().getString("requestid");
        cusid = getArguments().getString("cusid");

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putBoolean("isInitialised", isInitialised);
        super.onSaveInstanceState(out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View modelListView = inflater.inflate(R.layout.new_customers_list, container, false);
        return modelListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new NewCustomerMergeAdapter(getActivity(), true);

        IconicsButton newCusButton = (IconicsButton) getView().findViewById(R.id.FabNewCus);
        newCusButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Prepares the create-customer XML cache with the application context before the loader is
        // started.
        CustomerCreateOrEditCacheObj.setXMLforCreatingNewCustomer(applicationContext);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, and delivers its last result again instead of creating a new one.
        getLoaderManager().initLoader(NewCustomerDetailsLoaderId, null, getCustomerDetailsCallBacks);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInitialised) {
            // A fresh merge adapter is needed because categorizeAttributes and addAdapter only
            // append pieces; reusing the old adapter would show every section twice.
            this.adapter = new NewCustomerMergeAdapter(getActivity(), true);

            getLoaderManager().restartLoader(NewCustomerDetailsLoaderId, null, getCustomerDetailsCallBacks);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu of the details tabs: its edit item opens the request for editing.
        inflater.inflate(R.menu.customerdetails_fragment_menu, menu);
        // viewMode hides the edit item. The balance item stays visible only when the
        // configuration's getKartela() returns 1.
        if (getArguments().getBoolean("viewMode", false)) {
            menu.findItem(R.id.editMenu).setVisible(false);
        }
        if (Configuration.newInstance().getKartela() != 1) {
            menu.findItem(R.id.balanceMenu).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        applicationContext = activity.getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        applicationContext = null;
        super.onDetach();
    }


}
