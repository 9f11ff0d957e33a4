/*
 * Loads a customer's financial summary on a background thread and wraps it in a DbResult. When the
 * configuration enables kartela, it sorts open charges into four age buckets, then lets credits
 * pay them off from the oldest bucket down. Separately, it collects display items either from a
 * configured SQL query or from fixed turnover, credit limit and balance fields. Every database
 * response passes through errorParsingFromJSONArray, and any exception yields an error DbResult
 * instead of data. The loader callbacks cache the last result and redeliver it when loading
 * restarts.
 */
package gr.mivilin.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeClasses.CustomerDetailsFinancialData;
import gr.mivilin.merchandizeClasses.DynamicItemData;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteCustomerDetailsFinancialLoader
		extends AsyncTaskLoader<DbResult> {

	/**
	 * Holds the last delivered result, which is handed back at once when loading restarts.
	 */
	private DbResult mData;
	private String cusid;
	private final Configuration mConfiguration = Configuration.newInstance();
	/**
	 * Taken from the configuration and cleared again if the kartela field check fails; when false,
	 * the rest details also report the balance.
	 */
	boolean hasKartela;
	/**
	 * Day lengths of the first three age periods, newest first; ages beyond their sum fall into
	 * the fourth bucket.
	 */
	private int[] periods;
	/**
	 * Index 0 holds the newest period's open amount and index 3 everything older than the three
	 * periods combined.
	 */
	private double[] periodSums;
	private List<HashMap<String, String>> arrayData;
	private ArrayList<DynamicItemData> dynamicData;

	public ArrayList<DynamicItemData> getDynamicData() {
		return dynamicData;
	}

	public void setDynamicData(ArrayList<DynamicItemData> dynamicData) {
		this.dynamicData = dynamicData;
	}

	public SQLiteCustomerDetailsFinancialLoader(Context context,
			String customerId) {
		super(context);
		cusid = customerId;
		dynamicData = new ArrayList<>();
	}

	@Override
	public DbResult loadInBackground() {
		DbResult result = new DbResult();
		CustomerDetailsFinancialData financialData;
		financialData = new CustomerDetailsFinancialData();
		// Recreated on each load so items from an earlier run are not appended again.
		dynamicData = new ArrayList<>();
		if (mConfiguration.getKartela() != 1)
			hasKartela = false;
		else {
			hasKartela = true;
			periods = new int[3];
			periods[0] = mConfiguration.getEnilPeriod1();
			periods[1] = mConfiguration.getEnilPeriod2();
			periods[2] = mConfiguration.getEnilPeriod3();

			periodSums = new double[4];
		}
		try {
			if (hasKartela)
				getCustomerRemainderValues();
			// Non-empty configured SQL text selects the dynamic items; otherwise the fixed rest
			// fields are read.
			if (!mConfiguration.getSqlfinancial().equalsIgnoreCase(""))
				getCustomerFinancialDynamic();
			else
				getCustomerRestFinancialDetails();
		} catch (Exception ex) {
			// A failure in either step returns only the error, with no partial financial data
			// attached.
			result.setErrorOccured(true);
			result.setErrorMessage(ex.getMessage());
			return result;
		}
		financialData.setArrayData(arrayData);
		financialData.setDynamicData(dynamicData);
		financialData.setPeriods(periods);
		financialData.setPeriodSums(periodSums);
		result.setResult(financialData);
		return result;
	}

	private void getCustomerRemainderValues() throws Exception {
		// When this FieldExists check fails, aging is dropped for this load and no charges or
		// credits are fetched.
		if (!SqlUtilities.FieldExists(getContext(), "tblKarteles", "TrnId", "2",
				"3", "1", "18")) {
			hasKartela = false;
			return;
		}
		// charges
		JSONArray chargesResult = DatabaseFunctions
				.getCustomersFinancialDataCharges(getContext(), cusid,
						null);
		// Charges must be bucketed before credits, because the credit pass reduces whatever the
		// charge pass put into periodSums.
		parseFinancialDataCharges(chargesResult);
		// credits
		JSONArray creditsResult = DatabaseFunctions
				.getCustomersFinancialDataCredit(getContext(), cusid,
						null);
		parseFinancialDataCredits(creditsResult);
	}

	private void parseFinancialDataCredits(JSONArray data) throws Exception {
		DateFormatter dateFormatter = new DateFormatter();
		String formattedCurrentDateTime = dateFormatter
				.formatCurrentDateToDefaultTimeZone();
		// Today's formatted date is parsed back with a date-only pattern, and every age cutoff is
		// measured from that value.
		@SuppressWarnings("deprecation")
		long currentDate = dateFormatter.parseDateFromString(
				formattedCurrentDateTime, "yyyy-MM-dd").getTime();
		JSONArray dataTrn = errorParsingFromJSONArray(data);
		// calculate ranges
		for (int i = 0; i < dataTrn.length(); i++) {
			double openValue;
			JSONObject obj = dataTrn.getJSONObject(i);
			@SuppressWarnings("deprecation")
			long trnDate = dateFormatter.parseDateFromString(
					obj.getString("TRNDate"), "yyyy-MM-dd").getTime();
			// The credit is taken as a positive amount: algorithm 1 reads the negative OpenValue.
			if (mConfiguration.getAgingalgorithm() == 1)
				openValue = -obj.getDouble("OpenValue");
			else if (!obj.isNull("Credit") && (obj.getDouble("Credit") > 0))
				openValue = obj.getDouble("Credit");
			else
				openValue = -obj.getDouble("Charge");

			// Credit pays off buckets oldest first: with buckets [100, 0, 50, 20] and a credit of
			// 60, bucket 3 absorbs 20 and bucket 2 drops from 50 to 10, leaving [100, 0, 10, 0]. A
			// bucket equal to the remaining credit is emptied by the else branch.
			if (periodSums[3] > 0) {
				if (periodSums[3] > openValue) {
					periodSums[3] -= openValue;
					openValue = 0;
				} else {
					openValue -= periodSums[3];
					periodSums[3] = 0;
				}
			}
			if (periodSums[2] > 0) {
				if (periodSums[2] > openValue) {
					periodSums[2] -= openValue;
					openValue = 0;
				} else {
					openValue -= periodSums[2];
					periodSums[2] = 0;
				}
			}
			if (periodSums[1] > 0) {
				if (periodSums[1] > openValue) {
					periodSums[1] -= openValue;
					openValue = 0;
				} else {
					openValue -= periodSums[1];
					periodSums[1] = 0;
				}
			}
			if (periodSums[0] > 0) {
				if (periodSums[0] > openValue) {
					periodSums[0] -= openValue;
					openValue = 0;
				} else {
					openValue -= periodSums[0];
					periodSums[0] = 0;
				}
			}

			// Credit still left after every positive bucket has been emptied is booked as a
			// negative amount in the bucket that matches the credit's own date.
			if (openValue > 0) {
				if (trnDate > (currentDate - getDaysInMilliseconds(periods[0])))
					periodSums[0] -= openValue;
				else if (trnDate > (currentDate - getDaysInMilliseconds(
						periods[0])) - getDaysInMilliseconds(periods[1]))
					periodSums[1] -= openValue;
				else if (trnDate > (currentDate - getDaysInMilliseconds(
						periods[0])) - (getDaysInMilliseconds(periods[1]))
								- (getDaysInMilliseconds(periods[2])))
					periodSums[2] -= openValue;
				else
					periodSums[3] -= openValue;
			}
		}
	}

	private void parseFinancialDataCharges(JSONArray data) throws Exception {
		DateFormatter dateFormatter = new DateFormatter();
		String formattedCurrentDateTime = dateFormatter
				.formatCurrentDateToDefaultTimeZone();
		@SuppressWarnings("deprecation")
		long currentDate = dateFormatter.parseDateFromString(
				formattedCurrentDateTime, "yyyy-MM-dd").getTime();

		// Algorithm 1 adds each row's OpenValue; other algorithms take Charge when it is positive
		// and otherwise the negated Credit.
		if (mConfiguration.getAgingalgorithm() == 1) {
			JSONArray dataTrn = errorParsingFromJSONArray(data);
			for (int i = 0; i < dataTrn.length(); i++) {
				JSONObject obj = dataTrn.getJSONObject(i);
				@SuppressWarnings("deprecation")
				long trnDate = dateFormatter.parseDateFromString(
						obj.getString("TRNDate"), "yyyy-MM-dd").getTime();
				// Buckets use cumulative cutoffs. With periods 30, 30 and 30, a row 45 days old
				// fails the 30-day test but passes the 60-day one, so it goes to bucket 1; a row
				// 90 days or older lands in bucket 3.
				if (trnDate > (currentDate - getDaysInMilliseconds(periods[0])))
					periodSums[0] += obj.getDouble("OpenValue");
				else if (trnDate > (currentDate
						- getDaysInMilliseconds(periods[0])
						- getDaysInMilliseconds(periods[1])))
					periodSums[1] += obj.getDouble("OpenValue");
				else if (trnDate > (currentDate
						- getDaysInMilliseconds(periods[0])
						- getDaysInMilliseconds(periods[1])
						- getDaysInMilliseconds(periods[2])))
					periodSums[2] += obj.getDouble("OpenValue");
				else
					periodSums[3] += obj.getDouble("OpenValue");
			}
		} else {
			// calculate ranges
			JSONArray dataTrn = errorParsingFromJSONArray(data);
			for (int i = 0; i < dataTrn.length(); i++) {
				JSONObject obj = dataTrn.getJSONObject(i);
				double openValue;
				@SuppressWarnings("deprecation")
				long trnDate = dateFormatter.parseDateFromString(
						obj.getString("TRNDate"), "yyyy-MM-dd").getTime();
				if (!obj.isNull("Charge") && (obj.getDouble("Charge") > 0))
					openValue = obj.getDouble("Charge");
				else
					openValue = -obj.getDouble("Credit");

				if (trnDate > (currentDate - getDaysInMilliseconds(periods[0])))
					periodSums[0] += openValue;
				else if (trnDate > (currentDate - getDaysInMilliseconds(
						periods[0])) - getDaysInMilliseconds(periods[1]))
					periodSums[1] += openValue;
				else if (trnDate > ((currentDate - getDaysInMilliseconds(
						periods[0])) - getDaysInMilliseconds(periods[1]))
								- getDaysInMilliseconds(periods[2]))
					periodSums[2] += openValue;
				else
					periodSums[3] += openValue;
			}
		}
	}

	/**
	 * Unwraps the common response envelope: the first element must be an object whose success flag
	 * is true, and its data array is returned. A null response or null data throws with the
	 * localized retrieval error, and a false success flag throws with the server's description
	 * text.
	 */
	private JSONArray errorParsingFromJSONArray(JSONArray result)
			throws Exception {
		if (result == null)
			throw new Exception(
					getContext()
							.getString(
									gr.mivilin.merchandize.R.string.ErrorRetrievingDataFromDatabase));

		JSONObject json = result.getJSONObject(0);

		if (!json.getBoolean("success"))
			throw new Exception(json.getString("description"));

		JSONArray dataResult = json.getJSONArray("data");

		if (dataResult == null)
			throw new Exception(
					getContext()
							.getString(
									gr.mivilin.merchandize.R.string.ErrorRetrievingDataFromDatabase));

		return dataResult;
	}

	private long getDaysInMilliseconds(long days) {
		// The constant part, 86,400,000, fits in an int, and multiplying by the long days widens
		// the result, so 30 days gives 2,592,000,000 without overflow.
		return ((24 * 60 * 60 * 1000) * days);
	}

	private void getCustomerRestFinancialDetails() throws Exception {
		JSONArray response = DatabaseFunctions
				.getCustomersRestFinancialData(getContext(), cusid, null);
		JSONArray json = errorParsingFromJSONArray(response);

		// Only the first row of the data array is read.
		JSONObject resultJson = json.getJSONObject(0);

		//turnover data
		DynamicItemData turnoverData = new DynamicItemData();
		// Each field is added only when it is present and non-null, at fixed positions 1, 2 and 3,
		// with its double value turned into text.
		if (!resultJson.isNull("tziros")) {
			turnoverData.setName("tziros");
			turnoverData.setData(String.valueOf(resultJson.getDouble("tziros")));
			turnoverData.setPosition(1);
			dynamicData.add(turnoverData);
		}

		//credit limit data
		DynamicItemData creditLimitData = new DynamicItemData();
		if (!resultJson.isNull("cuscreditlimit")) {
			creditLimitData.setName("cuscreditlimit");
			creditLimitData.setData(String.valueOf(resultJson.getDouble("cuscreditlimit")));
			creditLimitData.setPosition(2);
			dynamicData.add(creditLimitData);
		}

		// The balance is listed only when kartela aging is off for this load.
		if (!hasKartela) {
			DynamicItemData balance = new DynamicItemData();
			if (!resultJson.isNull("balance")) {
				balance.setName("balance");
				balance.setData(String.valueOf(resultJson.getDouble("balance")));
				balance.setPosition(3);
				dynamicData.add(balance);
			}
		}
	}

	private void getCustomerFinancialDynamic() throws Exception {
		// Runs the configured SQL text for this customer; each returned row becomes one display
		// item.
		JSONArray response = DatabaseFunctions
				.getCustomersDynamicFinancialData(getContext(),
						mConfiguration.getSqlfinancial(), cusid);
		JSONArray json = errorParsingFromJSONArray(response);
		for (int i = 0; i < json.length(); i++) {
			JSONObject dataObj = json.getJSONObject(i);
			DynamicItemData dynamicItem = new DynamicItemData();
			if (!dataObj.isNull("title"))
				dynamicItem.setName(dataObj.getString("title"));
			else
				dynamicItem.setName("");

			if (!dataObj.isNull("displayvalue"))
				dynamicItem.setData(dataObj.getString("displayvalue"));
			else
				dynamicItem.setData("");

			// A missing position falls back to the 1-based row index, so the third row gets
			// position 3.
			if (!dataObj.isNull("position"))
				dynamicItem.setPosition(dataObj.getInt("position"));
			else
				dynamicItem.setPosition(i + 1);

			// Only the value 1 sets the after flag; any other number counts as false.
			if (!dataObj.isNull("after"))
				dynamicItem.setAfter(dataObj.getInt("after") == 1);
			else
				dynamicItem.setAfter(false);
			dynamicData.add(dynamicItem);
		}
	}

	@Override
	public void deliverResult(DbResult data) {
		// A result that arrives after a reset is released instead of being cached or delivered.
		if (isReset()) {
			releaseResources(data);
			return;
		}
		DbResult oldData = mData;
		mData = data;
		if (isStarted())
			super.deliverResult(data);
		// The previous result is released only after the new one is stored and delivered, and not
		// when the same object is delivered again.
		if (oldData != null && oldData != mData) {
			releaseResources(oldData);
		}
	}

	@Override
	protected void onStartLoading() {
		// A cached result is delivered at once; a fresh load runs only when content has changed or
		// nothing is cached.
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		if (mData != null) {
			releaseResources(mData);
			mData = null;
		}
	}

	@Override
	public void onCanceled(DbResult data) {
		super.onCanceled(data);
		releaseResources(data);
	}

	/**
	 * This method has no body, so every release call in this loader does nothing.
	 */
	private void releaseResources(DbResult data) {
	}
}
