/*
 * Hosts a single map fragment inside a container layout. On first creation the fragment is added
 * in a transaction pushed onto the back stack. After re-creation from saved state nothing is
 * added, because the fragment manager restores the existing fragment. The dialog callback
 * interfaces are implemented with empty bodies.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gr.mivilin.actionbarlibrary.core.CheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.dialogfragments.GeneralMessageDialogFragment;
import gr.mivilin.dialogfragments.OnDialogClickListener;
import gr.mivilin.merchandize.fragments.SMMapFragmentFinal;

public class SMMapFragmentActivity extends CheckIfCrashedActivity implements GeneralMessageDialogFragment.MessageDialogCallbacks, OnDialogClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_map_activity);
        // Skipped after re-creation so a second map fragment is not stacked on the restored one.
        if (savedInstanceState == null) {
            addCustomerMapFragment();
        }
    }

    private void addCustomerMapFragment() {
        SMMapFragmentFinal customerMapFragment = new SMMapFragmentFinal();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.MapContainer, customerMapFragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Finishing directly means Back never pops the back stack entry added with the fragment;
        // it closes the whole activity.
        finish();
    }

    /**
     * All four dialog callbacks are empty, so dialog buttons pressed while this activity is the
     * listener have no effect here.
     */
    @Override
    public void onDialogClick(int btnNo, Object[] data) {

    }

    @Override
    public void onDialogClick(ShowDialogListener.ID callingID, Object[] data) {

    }

    @Override
    public void onOkBtnErrorClick() {

    }

    @Override
    public void onOkBtnInfoClick() {

    }
}
