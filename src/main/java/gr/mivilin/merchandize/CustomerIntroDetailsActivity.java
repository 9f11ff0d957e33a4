/*
 * Loads an already registered customer by the id in the launching intent and then hands off to a
 * customer details screen. onCreate reads the "cusid" extra and passes it to
 * getCustomerDetailsByCusId, which starts the lookup in a headless task fragment or reuses one
 * already attached. The result comes back through the TaskCallBacks methods, and only
 * onPostExecute acts on it. On success it stores the customer in the session params, chooses the
 * view-mode or the editable details activity from the "viewMode" extra, forwards the origin flags
 * and finishes itself.
 */
package gr.mivilin.merchandize;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.customerdetails.GetCustomerInfoByCusIdTaskFragment;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class CustomerIntroDetailsActivity extends AbstractCheckIfCrashedActivity implements TaskCallBacks {

	private String cusid;
	private GetCustomerInfoByCusIdTaskFragment getCustomerInfoByCusIdTaskFragment;

	private ISessionParams mSessionParams;

	/**
	 * The session params are obtained at construction; onPostExecute records the loaded customer
	 * there as the current customer.
	 */
	public CustomerIntroDetailsActivity() {
		mSessionParams = SessionParamsProvider.provide();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_intro_activity_layout);

		Bundle b  = getIntent().getExtras();
		// The launching intent must carry extras, or b is null and this line throws. The id is
		// also kept in the field so the not-found warning can show it.
		cusid = b.getString("cusid");
		getCustomerDetailsByCusId(cusid);
	}

	/**
	 * Method to get the details of an already registered customer
	 * 
	 * @param cusid the cusid of customer to get info
	 */
	public void getCustomerDetailsByCusId(String cusid){

		/* Try to retrieve the headless fragment if this is
		 *  not the first time we create the Activity*/
		FragmentManager fm = getSupportFragmentManager();
		// The tag here must match the one used in the add below, or a recreated activity would
		// start a second lookup task.
		getCustomerInfoByCusIdTaskFragment = (GetCustomerInfoByCusIdTaskFragment)fm.findFragmentByTag("getCustomerInfoByCusIdTaskFragment");

		if(getCustomerInfoByCusIdTaskFragment == null){
			//Start a new task
			getCustomerInfoByCusIdTaskFragment = GetCustomerInfoByCusIdTaskFragment.newInstance(cusid);
			fm.beginTransaction().add(getCustomerInfoByCusIdTaskFragment, "getCustomerInfoByCusIdTaskFragment").commit();
		}
	}

	@Override
	public void onPreExecute(FRAGMENT_ID fragmentId) {

	}

	@Override
	public void onProgressUpdate(int percent, FRAGMENT_ID fragmentId) {
		
	}

	@Override
	public void onCancelled(FRAGMENT_ID fragmentId) {
		
	}

	@Override
	public void onPostExecute(IResult result, FRAGMENT_ID fragmentId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Object[] res = null;

		// On an error the message is shown and res stays null, so the method returns before
		// committing the transaction and the task fragment is not removed.
		if(result.getErrorOccured()){
			showInformativeMessage(result.getErrorMessage());
		}else{
			res = (Object[]) result.getResult();
		}

		if(res==null){
			return;
		}

		// A null first element means no customer exists for the id. The warning names cusid, the
		// spinner is hidden and the activity stays open.
		if(res[0]==null){
			showWarning(getString(R.string.CustomerNotFound,cusid));
			ProgressBar pr = (ProgressBar) findViewById(R.id.intro_fragment_progressBar);
			pr.setVisibility(View.GONE);
		}else if(fragmentId==FRAGMENT_ID.GET_CUS_DETAILS_BY_CUSID){ // success

			// The removal is only queued here. It is committed at the end of the method, after
			// startActivity and finish.
			ft.remove(getCustomerInfoByCusIdTaskFragment);
			Intent i = null;

			Customer c = (Customer) res[0];
			mSessionParams.setCurrentCus(c);
			// When "viewMode" is true the read-only details activity opens with that flag.
			// Otherwise the editable activity opens and receives the caller's "activityId".
			if(this.getIntent().getBooleanExtra("viewMode", false)==true){
				
				i = new Intent(this,CustomerDetailsViewModeActivity.class);
				i.putExtra("viewMode", true);
			}else{
				i = new Intent(this,CustomerDetailsActivity.class);
				i.putExtra("activityId", this.getIntent().getExtras().getString("activityId"));
			}
			
			i.putExtra("cusid", c.getCusid()); 
			i.putExtra("cusname", c.getCustomerName()); 
			i.putExtra("isOldCustomer", true); 

			// Exactly one origin flag is forwarded: none when "fromSales" is true, "fromDashboard"
			// when that extra is set, and "fromAgenda" in every other case.
			if(this.getIntent().getExtras().getBoolean("fromSales",false)==false){
				if(this.getIntent().getExtras().getBoolean("fromDashboard",false)==true){
					i.putExtra("fromDashboard", true);	
				}else{
					i.putExtra("fromAgenda", true);
				}
			}

			startActivity(i);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		}

		// This commit runs for the not-found branch, for the success branch and for any other
		// fragment id.
		ft.commit();
	}

	@Override
	public void showCustomDialog(ShowDialogListener.ID id, Object[] params) {
		
	}
}
