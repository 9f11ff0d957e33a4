package gr.mivilin.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

/**
 * Loads the details rows of one customer ([{success, description, data:[{title, value, Group,
 * BusinessType}]}]) with the configured query, whose $CUSID$ and $ADRIDDEST$ (and, in field
 * service, $SCID$ = the customer's service call) are filled from the customer.
 */
public class SQLiteCustomerDetailsLoaderJSonArray extends AsyncTaskLoader<JSONArray> {

	private JSONArray mData;
	private final String slmid;
	private final Customer customer;
	private final int fieldService;
	private final String sql;

	public SQLiteCustomerDetailsLoaderJSonArray(Context context, String slmid, Customer customer, int fieldService,
			String sql) {
		super(context);
		this.slmid = slmid;
		this.customer = customer;
		this.fieldService = fieldService;
		this.sql = sql;
	}

	/**
	 * The customer the rows belong to, even if the session's customer changed since.
	 */
	public Customer getCustomer() {
		return customer;
	}

	@Override
	public JSONArray loadInBackground() {
		if (fieldService == 1)
			return DatabaseFunctions.getCustomersDetailsJSONArray(getContext(), slmid, customer.getCusid(),
					customer.getAdriddest(), customer.getRelatedID(), sql);
		return DatabaseFunctions.getCustomersDetailsJSONArray(getContext(), slmid, customer.getCusid(),
				customer.getAdriddest(), sql);
	}

	@Override
	public void deliverResult(JSONArray data) {
		if (isReset())
			return;
		mData = data;
		if (isStarted())
			super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		// A cached result is delivered at once; a new load starts only when nothing is cached or
		// the content changed.
		if (mData != null)
			deliverResult(mData);
		if (takeContentChanged() || mData == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mData = null;
	}
}
