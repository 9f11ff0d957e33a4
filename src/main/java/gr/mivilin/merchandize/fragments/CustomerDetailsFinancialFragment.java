/*
 * Shows a customer's financial figures as a two-column title/value list. A loader reads
 * CustomerDetailsFinancialData for the customer id taken from the arguments. On success the result
 * is flattened into maps: dynamic items, then optional aging rows, then more dynamic items. A
 * SimpleAdapter binds those maps to the list. The lifecycle order matters: onCreate reads the
 * arguments, onAttach keeps the context the loader needs, onViewCreated finds the list, and
 * onActivityCreated sets hasKartela before starting the loader.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import gr.mivilin.actionbarlibrary.core.AbstractListFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.Utils;
import gr.mivilin.loaders.SQLiteCustomerDetailsFinancialLoader;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.CustomerDetailsFinancialData;
import gr.mivilin.merchandizeClasses.DynamicItemData;
import gr.mivilin.merchandizeManagers.RoundingFunctions;
import gr.mivilin.usageclasses.FormatFunctions;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerDetailsFinancialFragment extends AbstractListFragment {
	private Context applicationContext;
	private static final int CustomerDetailsFinancialLoaderId=2;
	private final Configuration mConfiguration = Configuration.newInstance();
	private CustomerDetailsFinancialData financialData;
	private ArrayList<HashMap<String, String>> arrayData;
	private ListView listView;
	private String cusid;
	private boolean isInViewMode;
	/**
	 * True only when the configuration's getKartela returns exactly 1; it decides whether the five
	 * aging rows are inserted between the dynamic items.
	 */
	boolean hasKartela;
	
	public static Fragment newInstance(Bundle args) {
		CustomerDetailsFinancialFragment fragment = new CustomerDetailsFinancialFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments Bundle.
		cusid=Utils.returnDefaultValueToNullString(getArguments().getString("cusid"), "");
		// Defaults to false, so the edit menu item stays visible unless the caller passes
		// viewMode=true.
		isInViewMode=getArguments().getBoolean("viewMode",false);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.customerdetails_fragment_financial, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(android.R.id.list);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The application context is kept rather than the activity; the loader and the dynamic
		// labels use it, and onDetach clears it.
		applicationContext=activity.getApplicationContext();
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		applicationContext=null;
		super.onDetach();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// hasKartela is set before initLoader so it is already known when settingDataForAdapter
		// runs on the loaded result.
		if(mConfiguration.getKartela()!=1){
			hasKartela=false;
		}else{
			hasKartela=true;
		}
		// If a loader with this id already exists, initLoader reuses it, and its last result is
		// delivered again without a new query.
		getLoaderManager().initLoader(CustomerDetailsFinancialLoaderId, null, getCustomerDetailsFinancialCallBacks);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.customerdetails_fragment_menu, menu);
		
		if(isInViewMode){
			menu.findItem(R.id.editMenu).setVisible(false);
		}
		// The same condition that leaves out the aging rows also hides the balance menu item.
		if(mConfiguration.getKartela()!=1){
			menu.findItem(R.id.balanceMenu).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	private LoaderManager.LoaderCallbacks<DbResult> getCustomerDetailsFinancialCallBacks=new LoaderManager.LoaderCallbacks<DbResult>() {
		@Override
		public void onLoadFinished(Loader<DbResult> loader, DbResult result) {
			if(loader.getId()==CustomerDetailsFinancialLoaderId){
				// On error the list is left unchanged and only the message is shown.
				if(result.getErrorOccured()){
					showInformativeMessage(result.getErrorMessage());
				}
				else{
					// Stored in the field because calculatePeriods reads the period lengths from
					// it while the rows are built.
					financialData=(CustomerDetailsFinancialData)result.getResult();
							
					settingDataForAdapter(financialData);
					addingAdapter();
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<DbResult> loader) {
			// The list keeps its current rows when the loader is reset.
			;
		}

		@Override
		public Loader<DbResult> onCreateLoader(int loaderId, Bundle args) {
			if(loaderId==CustomerDetailsFinancialLoaderId){
				return new SQLiteCustomerDetailsFinancialLoader(applicationContext, cusid);
			}
			// Any other loader id gets no loader.
			return null;
		}
	};

	/**
	 * Each row map's "title" and "displayvalue" entries fill the two text views of the row layout;
	 * a new adapter replaces the old one on every load.
	 */
	private void addingAdapter() {
		//Map keys of each row
		String[] from = new String[] {
				"title",
				"displayvalue"
		};	

		//Corresponding views in the customer_details_financial_row layout
		int[] to = new int[] {
				R.id.CustomerFinancialListItemTitle,
				R.id.CustomerFinancialListItemValue
		};

		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
				arrayData,
				R.layout.customer_details_financial_row,
				from,
				to);
		listView.setAdapter(adapter);
	}
	
	/**
	 * The rows come out in this order: items with isAfter false, then the aging block if
	 * hasKartela, then items with isAfter true. Each call rebuilds arrayData from scratch.
	 */
	private void settingDataForAdapter(CustomerDetailsFinancialData financialData) {
		arrayData=new ArrayList<>();
		ArrayList<DynamicItemData> dynamicData=financialData.getDynamicData();
		//Add items that are located before kartela results or from the beginning if he has no kartela
		arrayData=addToArrayData(arrayData, dynamicData, false);
		
		if(hasKartela){
			arrayData=addKartela(arrayData, financialData);
		}
		//Add items that are located after kartela results or at the end if he has no kartela
		arrayData=addToArrayData(arrayData, dynamicData, true);
	}
	
	/**
	 * Adds four aging buckets and a total. getPeriodSums() needs at least four entries and
	 * getPeriods() at least three. Example: periods {30,30,30} and sums {100,50,0,20} give rows
	 * "1-30", "31-60", "61-90" and "more than 90", followed by a total of 170.
	 */
	private ArrayList<HashMap<String, String>> addKartela(ArrayList<HashMap<String, String>> inputArray, CustomerDetailsFinancialData data) {
		HashMap<String, String> tempMap=new HashMap<String, String>();
		tempMap.put("title", getString(R.string.CustomerFinancialRemainderDaysText, calculatePeriods(1)));
		tempMap.put("displayvalue", formatValues(data.getPeriodSums()[0]));
		inputArray.add(tempMap);
		
		HashMap<String, String> tempMap2=new HashMap<String, String>();
		tempMap2.put("title", getString(R.string.CustomerFinancialRemainderDaysText, calculatePeriods(2)));
		tempMap2.put("displayvalue", formatValues(data.getPeriodSums()[1]));
		inputArray.add(tempMap2);
		
		HashMap<String, String> tempMap3=new HashMap<String, String>();
		tempMap3.put("title", getString(R.string.CustomerFinancialRemainderDaysText, calculatePeriods(3)));
		tempMap3.put("displayvalue", formatValues(data.getPeriodSums()[2]));
		inputArray.add(tempMap3);
		
		HashMap<String, String> tempMap4=new HashMap<String, String>();
		tempMap4.put("title", getString(R.string.CustomerFinancialRemainderDaysText, calculatePeriods(4)));
		tempMap4.put("displayvalue", formatValues(data.getPeriodSums()[3]));
		inputArray.add(tempMap4);
		
		HashMap<String, String> tempMap5=new HashMap<String, String>();
		tempMap5.put("title", getString(R.string.CustomerFinancialRemainderSumText));
		// The total adds the raw doubles before rounding, so it can differ slightly from the sum
		// of the four rounded values shown above it.
		tempMap5.put("displayvalue", formatValues(data.getPeriodSums()[3]+data.getPeriodSums()[2]+data.getPeriodSums()[1]+data.getPeriodSums()[0]));
		inputArray.add(tempMap5);
		
		return inputArray;
	}
	
	private ArrayList<HashMap<String, String>> addToArrayData(ArrayList<HashMap<String, String>> source,ArrayList<DynamicItemData> itemsData, boolean afterKartela) {
		for (int i=0;i<itemsData.size();i++){
			// Filtering on isAfter means each item is placed in exactly one of the two passes.
			if(itemsData.get(i).isAfter()==afterKartela){
				HashMap<String, String> tempMap=new HashMap<String, String>();
				tempMap.put("title", getDynamicDataName(itemsData.get(i).getName()));
				tempMap.put("displayvalue", getDynamicDataValue(itemsData.get(i).getName(),itemsData.get(i).getData()));
				source.add(tempMap);
			}
		}
		return source;
	}
	/**
	 * Only these three names are treated as numbers and reformatted; every other value is shown as
	 * it is. A value that is not numeric makes Double.parseDouble throw.
	 */
	private String getDynamicDataValue(String name,String value){
		switch (name) {
		case "tziros":
		case "cuscreditlimit":
		case "balance":	
				value=formatValues(Double.parseDouble(value));
		    break;
		}
		return value;
	}
	
	/**
	 * Unknown names are used as the title unchanged. "balance" gets the same label as the aging
	 * total row.
	 */
	private String getDynamicDataName(String name) {
		String newName="";
		switch (name) {
		case "tziros":
			newName=applicationContext.getString(R.string.CustomerFinancialTziros);
			break;
		case "cuscreditlimit":
			newName=applicationContext.getString(R.string.CustomerFinancialCreditLimit);
			break;
		case "balance":
			newName=applicationContext.getString(R.string.CustomerFinancialRemainderSumText);
			break;
		default:
			newName=name;
		}
		
		return newName;
	}
	/**
	 * The value is first rounded with RoundingFunctions into a float, then formatted with the
	 * configured price pattern. If that pattern is not a valid decimal format, the default pattern
	 * is used instead.
	 */
	private String formatValues(double value){
		String format=mConfiguration.getFormatPrice();
		float price=roundPrices(value);
		if(FormatFunctions.isValidDecimalFormat(format)){
			format= FormatFunctions.FormatDecimal(price, format);
		}
		else{
			format=FormatFunctions.FormatDecimal(price, FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT);
		}
		return format;
	}
	private float roundPrices(double price){
		return RoundingFunctions.RoundPrice(price);
	}
	/**
	 * Builds a cumulative day-range label from the period lengths. With periods {30,20,10}: 1
	 * gives "1-30", 2 gives "31-50", 3 gives "51-60", and 4 gives the "more than" text followed by
	 * "60".
	 */
	private String calculatePeriods(int period){
		StringBuilder result=new StringBuilder();
		
		// Only periods 1 to 4 exist; any other value throws a RuntimeException carrying a
		// localized message.
		if(period<1 || period>4){
			throw new RuntimeException(getString(R.string.CustomerFinancialRemainderRuntimeError));
		}
		
		switch (period) {
		case 1:
			result.append("1-").append(financialData.getPeriods()[0]);
			break;
		case 2:
			result.append(financialData.getPeriods()[0] + 1).append("-")
					.append(financialData.getPeriods()[0] + financialData.getPeriods()[1]);
			break;
		case 3:
			result.append(financialData.getPeriods()[0] + 1 + financialData.getPeriods()[1]).append("-")
					.append(financialData.getPeriods()[0] + financialData.getPeriods()[1] + financialData.getPeriods()[2]);
			break;
		case 4:
			// The open-ended last bucket starts after the sum of the first three period lengths.
			result.append(getString(R.string.CustomerFinancialMoreThan)+" ");
			result.append(financialData.getPeriods()[0] + financialData.getPeriods()[1] + financialData.getPeriods()[2]);
			break;
		}
		return result.toString();
	}
}
