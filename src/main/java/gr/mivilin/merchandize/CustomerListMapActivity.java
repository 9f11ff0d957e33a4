/*
 * Shows customers on a map hosted in a CustomerListMapFragment and offers two ways out. Back opens
 * CustomerListActivity. The fragment's goToCustomerDetails callback stores the chosen customer in
 * the session params and opens CustomerDetailsActivity. setMenu builds action bar buttons that
 * call straight into the fragment field, so that field must already be set by onCreate.
 */
package gr.mivilin.merchandize;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import gr.mivilin.actionbarlibrary.core.ActionBarItems;
import gr.mivilin.actionbarlibrary.core.CheckIfCrashedActivity;
import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.merchandize.fragments.CustomerListMapFragment;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class CustomerListMapActivity extends CheckIfCrashedActivity implements CustomerListMapFragment.GoToCustomerDetails
{

	private ISessionParams mSessionParams;
	private CustomerListMapFragment fragment;

	public CustomerListMapActivity()
	{
		super();
		mSessionParams = SessionParamsProvider.provide();
	}

	/**
	 * Back does not pop the back stack holding the map fragment. It always opens the list activity
	 * and finishes this one.
	 */
	@Override
	public void onBackPressed() {
		goToCustomerList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("GooglePlayServicesUtil", "on create map ");
		setContentView(R.layout.customer_list_map_activity_layout);
		// After recreation the fragment manager has restored the fragment in the container. A new
		// one is added only when none is found, which avoids stacking duplicate maps.
		if (savedInstanceState != null)
			fragment = (CustomerListMapFragment) getSupportFragmentManager().findFragmentById(R.id.customerContainer);
		if (fragment == null)
			addCustomerMapFragment();
	}

	public ActionBarItems[] setMenu() {
		// Returns null, building no buttons, when activityContext is not set.
		if(activityContext==null)
			return null;

		ActionBarItems[] actions = new ActionBarItems[2];

		ActionBarItems b = new ActionBarItems();
		b.setFlags(ActionBarItems.ALWAYS);
		b.setTitle(activityContext.getString(R.string.RefreshButtonText));
		b.setIcon(getResources().getDrawable(R.drawable.refresh_location));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.refreshMap();

			}
		});
		actions[0] = b;

		b = new ActionBarItems();
		b.setFlags(ActionBarItems.ALWAYS);
		b.setIcon(getResources().getDrawable(R.drawable.window_add));
		b.setTitle(activityContext.getString(R.string.FoursquareText));
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel: a GONE panel becomes VISIBLE, and any other state, including
				// INVISIBLE, becomes GONE.
				if(fragment.getFoursquareLayout().getVisibility()==View.GONE){
					fragment.setFoursquareLayoutVisibility(View.VISIBLE);	
				}else{
					fragment.setFoursquareLayoutVisibility(View.GONE);
				}
			}
		});
		actions[1] = b;

		return actions;
	}

	@Override
	public void goToCustomerDetails(Customer customer) {
		Intent i = new Intent(CustomerListMapActivity.this,CustomerDetailsActivity.class);
		i.putExtra("cusid", customer.getCusid()); 
		i.putExtra("cusname", customer.getCustomerName()); 
		// The visited flag travels as an extra, while the full customer object goes into the
		// session params before the details activity starts.
		i.putExtra("alreadyVisited", customer.getIsVisitedOnce());
		mSessionParams.setCurrentCus(customer);
		startActivity(i);
		finish();
	}

	private void addCustomerMapFragment()
	{
		fragment = new CustomerListMapFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.customerContainer, fragment);
		// The transaction is on the back stack, but the onBackPressed override never lets the
		// default back handling pop it.
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	private void goToCustomerList()
	{
		Intent i = new Intent(CustomerListMapActivity.this, CustomerListActivity.class);
		startActivity(i);
		finish();
	}
}
