/*
 * Shows a customer's balance as a grid whose columns come from the configured balance XML layout.
 * Two spinners choose a query option and a mode, and each choice clears the grid and starts a
 * GetGridResults task. The task fetches records through DatabaseFunctions in the background,
 * unwraps the success/data envelope and turns each record into a GridRow with a cumulative running
 * balance. For any non-zero query option it appends a totals row from a second query. The fields
 * runningBalance, offset and hasNoExtraColumn carry state between these steps, and the header row,
 * which is built first, decides whether the running balance goes into a configured column or into
 * an appended trailing one.
 */
package gr.mivilin.merchandize.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import gr.mivilin.actionbarlibrary.core.CustomFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.NumberUtils;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.grid.FixedHeadersGridTableLayout;
import gr.mivilin.grid.GridColumnAttributes;
import gr.mivilin.grid.GridRow;
import gr.mivilin.grid.GridXMLParsing;
import gr.mivilin.merchandize.CustomerBalanceFragmentActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.usageclasses.FormatFunctions;

import java.util.ArrayList;

public class CustomerBalanceFragment extends CustomFragment {
	/**
	 * While true, the mode spinner's selection callback only records its position and does not
	 * reload, so creating the view does not fetch the grid twice.
	 */
	public boolean firstLoad;
	/**
	 * No-op listener installed on detach, so error reports made after the activity is gone do
	 * nothing.
	 */
	private static OnErrorOccuredListener dummyListener = new OnErrorOccuredListener() {
        public void OnErrorOccured(String message) {}
    };
	/**
	 * Parsed lazily on the first fetch and reused afterwards. It supplies column attributes, sizes
	 * and any parse error.
	 */
	private GridXMLParsing gridXML;
	private final Configuration mConfiguration = Configuration.newInstance();
	public interface OnErrorOccuredListener {
		public void OnErrorOccured(String message);
	}
	private OnErrorOccuredListener leeListener;
	/**
	 * Last chosen positions of the two spinners. Each spinner's reload passes the other spinner's
	 * stored position.
	 */
	int spinnerPos;
	int spinnerModePos;
	/**
	 * Set to true once the header build finds a runningbalance column in the layout, and never set
	 * back to false. When true, the balance is written into that column instead of an appended
	 * one.
	 */
	private boolean hasNoExtraColumn;
	/**
	 * Cumulative charge minus credit. It is reset to zero before each fetch and advanced once per
	 * data row and once more for the totals row.
	 */
	private double runningBalance; 
	/**
	 * Number of cells appended after the configured columns: 0, or 1 once displayFirstRowInGrid
	 * finds no runningbalance column.
	 */
	private int offset=0;
	
	public CustomerBalanceFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so the parsed layout, spinner
		// positions and running state survive, for example, a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		showView(R.layout.customer_balance_fragment, inflater, container);
		setSpinnerMode();
		setSpinner();
		// Set after both spinners are wired, so the mode spinner's first callback is the one that
		// gets skipped.
		firstLoad=true;
		
		return layoutView;
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        leeListener = dummyListener;
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement OnErrorOccuredListener, because the mode spinner reports a
        // missing LEEID through it.
        if (!(activity instanceof OnErrorOccuredListener)) {
            throw new ClassCastException(activity.toString() + " must implement MyListFragment.OnItemSelectedListener");
        }

        leeListener= (OnErrorOccuredListener) activity;
    }



	private void setSpinner() {
		Spinner spnCustomersBalance = (Spinner)this.layoutView.findViewById(R.id.spnCustomerBalance);
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.activityContext, R.array.CustomerBalanceSpinnerOptions, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spnCustomersBalance.setAdapter(adapter);
	    spnCustomersBalance.setOnItemSelectedListener(
	        new AdapterView.OnItemSelectedListener() {

	            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                   	// Clears the previous grid before the asynchronous fetch, so old rows are not
                   	// left on screen while the new ones load.
                   	FixedHeadersGridTableLayout f = (FixedHeadersGridTableLayout)layoutView.findViewById(R.id.gridCustomerBalance);
                   	f.removeAllViews();
                   	new GetGridResults().execute(position,spinnerModePos);
                    spinnerPos=position;
	            }

				public void onNothingSelected(AdapterView<?> parent) {
				}
	        }
	    );
	}
	
	private void setSpinnerMode() {
		Spinner spnCustomersBalance = (Spinner)this.layoutView.findViewById(R.id.spnCustomerBalanceMode);
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.activityContext, R.array.CustomerBalanceSpinnerModeOptions, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spnCustomersBalance.setAdapter(adapter);
	    spnCustomersBalance.setOnItemSelectedListener(
	        new AdapterView.OnItemSelectedListener() {

	            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
	            	if (!firstLoad) {
		            	// Modes other than 0 need the activity's LEEID. If it is empty, the error
		            	// is reported and the query runs with mode 0, and 0 is also what gets
		            	// stored in spinnerModePos.
		            	if ((position!=0) && ("".equals(((CustomerBalanceFragmentActivity)activityContext).getLeeid()))) {
		            		leeListener.OnErrorOccured("LEEID not present in query");
		            		position = 0;
		            	}
	                   	
	                   	FixedHeadersGridTableLayout f = (FixedHeadersGridTableLayout)layoutView.findViewById(R.id.gridCustomerBalance);
	                   	f.removeAllViews();
	                   	new GetGridResults().execute(spinnerPos,position);
	            	}
	            	spinnerModePos = position;
                    firstLoad=false;
	            }

				public void onNothingSelected(AdapterView<?> parent) {
				}
	        }
	    );
	}

	/**
	 * Takes two parameters, the query option and then the mode. It returns true when gridRows is
	 * ready to display.
	 */
	private class GetGridResults extends AsyncTask<Integer, Void, Boolean> {
					
		protected void onPreExecute()
		{
			// The base-class progressDialog is also handed to DatabaseFunctions, and it is
			// dismissed in onPostExecute.
			progressDialog=ProgressDialog.show(activityContext, getString(R.string.CustomerDetailsFragmentTitle), getString(R.string.CustomersBalanceProgressDialogMesssageRetrieving));
		}
		
		private String errorMessage;
		private int spinnerPosition;
		private int spinnerModePosition;
		private ArrayList<GridRow> gridRows;
		
		protected Boolean doInBackground(Integer...pos){
	
			spinnerPosition = pos[0];
			spinnerModePosition = pos[1];
			JSONArray jsonArray =getGridResultsData(spinnerPosition,spinnerModePosition);
			// If the layout failed to parse, the parse error is reported here before the null
			// array would be turned into a generic database error.
			if (gridXML.hasErrorOccured()) {
				errorMessage = gridXML.getErrorMessage();
				return false;
			}
			try {
				jsonArray = errorParsingFromJSONArray(jsonArray);
				gridRows = parseData(jsonArray);
				if (spinnerPosition!=0) {
					gridRows.add(addLastRowIfNeeded(spinnerPosition,spinnerModePosition));
				}
				// The header row is always present, and a non-zero option always adds a totals
				// row. So this only triggers for option 0 when the query returned no records.
				if (gridRows.size()<2)
					throw new Exception (getString(R.string.CustomerDetailsFragmentBalanceNoRows));
			} catch (Exception e) {
				// Every failure, including the server's own description from the envelope, becomes
				// the message shown in onPostExecute.
				errorMessage = e.getMessage();
				return false; 
			}
			
			return true;
		}
		
		
		protected void onPostExecute(Boolean result) {
			// Dismissed first on the UI thread, whether or not the fetch succeeded.
			dismissActivitysProgressDialog();
			
			if (result) {
				FixedHeadersGridTableLayout f = (FixedHeadersGridTableLayout)layoutView.findViewById(R.id.gridCustomerBalance);
				f.setRows(gridRows);
				f.setRowsHeaderHeight(gridXML.getHeaderHeight());
				f.setRowHeight(gridXML.getRowHeight());
				f.setRowsHeaderTextSize(gridXML.getHeaderTextSize());
				f.setRowsTextSize(gridXML.getRowTextSize());
				// The alignment array must match the row length, including the appended column
				// when there is one.
				f.setAlignments(setGridAlignments());
				// Cells may contain HTML, and formatValue keeps markup around the numbers it
				// reformats.
				f.setHasHtml(true);
				try {
					f.createGrid();
				} 
				catch (Exception e) {
					e.printStackTrace();
					showFatalMessage(e.getMessage());
				}
			}
			else {
				showInformativeMessage(errorMessage);
			}	
		}
	}
	
	private void parseGridXML() {
		String balanceXML = mConfiguration.getBalanceXML();
		gridXML = new GridXMLParsing(activityContext, balanceXML,false);
	}
	
	private JSONArray getGridResultsData(int spinnerPos,int spinnerModePos) {
		if (gridXML == null) {
			parseGridXML();
			if (gridXML.hasErrorOccured()) {
				return null;
			}
		}
		// Reset before every query, so switching spinners restarts the running balance from zero
		// instead of continuing from the previous grid.
		runningBalance = 0;
		return DatabaseFunctions.getCustomersBalanceData(this.activityContext,((CustomerBalanceFragmentActivity)this.activityContext).getCusid(),((CustomerBalanceFragmentActivity)this.activityContext).getLeeid(), 
				spinnerPos,spinnerModePos,progressDialog);		
	}
	
	/**
	 * Sums Charge and Credit over the second query's records, counting a missing field as 0. The
	 * trndate column gets a label, the credit and charge columns get the sums, and the
	 * running-balance cell gets the continued total. For example, a balance of 100 after the data
	 * rows plus sums of 50 charge and 20 credit gives 130.
	 */
	private GridRow addLastRowIfNeeded(int spinnerPos, int spinnerModePos) throws Exception {
		//throws if the query failed to retrieve data, so the error is returned to the caller
		JSONArray jsonArray = errorParsingFromJSONArray(DatabaseFunctions.getRestDataForFinalRowInCustomerBalanceData(this.activityContext,((CustomerBalanceFragmentActivity)this.activityContext).getCusid(),((CustomerBalanceFragmentActivity)this.activityContext).getLeeid(), 
				spinnerPos,spinnerModePos,progressDialog));
		
		int len = jsonArray.length();
		double chargeSums=0,creditSums=0;
		JSONObject jsonObject=null;
		
		for (int i=0;i<len;i++) {
			jsonObject = jsonArray.getJSONObject(i);
			chargeSums += jsonObject.optDouble("Charge",0);
			creditSums += jsonObject.optDouble("Credit",0);
		}
		
		
		// Sized with offset, which displayFirstRowInGrid has already set because parseData runs
		// before this method.
		String[] items0 = new String[(gridXML.getColumnAttributes().size())+offset];
		int[] widths = new int[(gridXML.getColumnAttributes().size())+offset];
		String column_format = null,column_FormatType=null,column_data_member=null;
		int runningBalanceWidth=0;
		int runningBalancePosition=0;
		for (int i=0;i<gridXML.getColumnAttributes().size();i++) {
			column_format = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getFormat();
			column_FormatType = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getFormatType();
			column_data_member = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getDataMember();
			
			// Configured positions are 1-based, so each is shifted to an array index. A position
			// above the column count would throw ArrayIndexOutOfBoundsException.
			widths[((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getPosition()-1] = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getWidth();
			
			if (column_data_member.equalsIgnoreCase("trndate")) {
				items0[((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getPosition()-1] = activityContext.getString(R.string.CustomersBalanceRestSum);
			}
			else if (column_data_member.equalsIgnoreCase("credit")) {
				items0[((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getPosition()-1] = formatIfNeeded(creditSums,column_format,column_FormatType);
			}
			else if (column_data_member.equalsIgnoreCase("charge")) {
				items0[((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getPosition()-1] = formatIfNeeded(chargeSums,column_format,column_FormatType);
			}
			else if (hasNoExtraColumn && (column_data_member.equalsIgnoreCase("runningbalance"))) {
				runningBalanceWidth = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getWidth();
				runningBalancePosition = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getPosition()-1;
			}
		}
		
		calculateRunningBalance(chargeSums,creditSums);
		
		if (hasNoExtraColumn) {
			// The running balance takes the format and format type of the last column visited in
			// the loop above, not those of the runningbalance column itself.
			items0[runningBalancePosition] = formatIfNeeded(runningBalance,column_format,column_FormatType);
			widths[runningBalancePosition] = runningBalanceWidth;
		}
		else {
			items0[(gridXML.getColumnAttributes().size())+offset-1] = formatIfNeeded(runningBalance,column_format,column_FormatType);
			// The appended balance cell has a fixed width of 150.
			widths[(gridXML.getColumnAttributes().size())+offset-1] = 150;
		}
		
		return new GridRow(null,items0,widths);
	}
	
	/**
	 * The header row is added first, and building it sets hasNoExtraColumn and offset, which size
	 * every row array below. After the header, one row is added per record, in the order the query
	 * returned them.
	 */
	private ArrayList<GridRow> parseData(JSONArray jsonArray) throws Exception {
		ArrayList<GridRow> gridRows = new ArrayList<GridRow>();
		
		JSONObject jsonObject;
		ArrayList<GridColumnAttributes> columnAttributes = gridXML.getColumnAttributes();
		
		gridRows.add(displayFirstRowInGrid());
		for (int i=0;i<jsonArray.length();i++) {
			
			int [] widths = new int[(columnAttributes.size())+offset];
			String[] items0 = new String[(columnAttributes.size())+offset];

			//retrieve one row per loop
			jsonObject = jsonArray.getJSONObject(i);
			
			String column_data_member,column_format=null,column_FormatType=null;
			int runningBalanceWidth = 150;
			int runningBalancePosition=0;
			for (int j=0;j<columnAttributes.size();j++) {
				column_format = columnAttributes.get(j).getFormat();
				column_FormatType = columnAttributes.get(j).getFormatType();
				widths[columnAttributes.get(j).getPosition()-1] = columnAttributes.get(j).getWidth();
				// A record without the column's data member shows an empty cell.
				if (jsonObject.has(columnAttributes.get(j).getDataMember()))
					column_data_member = jsonObject.getString(columnAttributes.get(j).getDataMember());
				else
					column_data_member = "";
						
				// Numeric strings are reformatted with the column's format, and any other text is
				// copied as it is.
				if (NumberUtils.isNumber(column_data_member)) {
					
					items0[columnAttributes.get(j).getPosition()-1] = formatIfNeeded(Double.parseDouble(column_data_member),column_format,column_FormatType);
				}
				else {
					items0[columnAttributes.get(j).getPosition()-1] = column_data_member;
				}
				
				if (hasNoExtraColumn && columnAttributes.get(j).getDataMember().equalsIgnoreCase("runningbalance")) {
					runningBalanceWidth = columnAttributes.get(j).getWidth();
					runningBalancePosition = columnAttributes.get(j).getPosition()-1;
				}
			}
			
			// Advances the total by this record. For example, starting from 0, a row with Charge
			// 100 and Credit 30 gives 70, and a next row with Credit 20 gives 50.
			calculateRunningBalance(jsonObject);
			
				
			if (hasNoExtraColumn) {
				items0[runningBalancePosition] = formatIfNeeded(runningBalance,column_format,column_FormatType);
				widths[runningBalancePosition] = runningBalanceWidth;
			}
			else {
				// With offset 1 this is the appended last slot. For example, 5 configured columns
				// give an array of length 6, and the balance goes at index 5.
				items0[items0.length-offset] = formatIfNeeded(runningBalance,column_format,column_FormatType);
				widths[widths.length-offset] = 150;
			}
			gridRows.add(new GridRow(null,items0,widths));
		}
		
		return gridRows;
	}
	
	/**
	 * A missing Charge or Credit counts as 0.
	 */
	private void calculateRunningBalance(JSONObject jsonObject) {
		double creditSum=0, chargeSum=0;
		creditSum = jsonObject.optDouble("Credit",0);
		chargeSum = jsonObject.optDouble("Charge",0);
		runningBalance = runningBalance + chargeSum - creditSum; 
	}
	
	private void calculateRunningBalance(double chargeSums,double creditSums) {
		runningBalance = runningBalance + chargeSums - creditSums; 
	}
	
	private GridRow displayFirstRowInGrid() {
		
		for (int i=0;i<gridXML.getColumnAttributes().size();i++) {
			// Matches the data member runningbalance case-insensitively and stops re-checking once
			// it has been found.
			if (!hasNoExtraColumn && (((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getDataMember()).equalsIgnoreCase("runningbalance")) {
				hasNoExtraColumn = true;
			}
		}
		
		if (!hasNoExtraColumn) 
			offset=1;
		String[] items0 = new String[(gridXML.getColumnAttributes().size())+offset];
		int[] widths = new int[(gridXML.getColumnAttributes().size())+offset];
		for (int i=0;i<gridXML.getColumnAttributes().size();i++) {
			items0[((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getPosition()-1] = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getName(); 
			widths[((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getPosition()-1] = ((GridColumnAttributes)gridXML.getColumnAttributes().get(i)).getWidth(); 
		}
		
		if (!hasNoExtraColumn) {
			// Header label for the appended running-balance column.
			items0[(gridXML.getColumnAttributes().size())+offset-1] = activityContext.getString(R.string.CustomerRunningBalance);
			widths[(gridXML.getColumnAttributes().size())+offset-1] = 150;
		}
		
		return new GridRow(null,items0,widths);
		
	}
	
	private int[] setGridAlignments() {
		int[] alignments;
		ArrayList<GridColumnAttributes>  columnAttributes = gridXML.getColumnAttributes();
		
		if (hasNoExtraColumn)
			alignments = new int[columnAttributes.size()];
		else
			alignments = new int[columnAttributes.size()+1];
		
		for (int j=0;j<columnAttributes.size();j++) {
			alignments[columnAttributes.get(j).getPosition()-1] = columnAttributes.get(j).getAlignment();
		}
		if (!hasNoExtraColumn) {
			// The appended column gets a fixed alignment value instead of one from the layout.
			alignments[alignments.length-1] = 2;
		}
		
		return alignments;
	}
	
	/**
	 * Only element 0 of the response is read. Its success flag chooses between throwing its
	 * description and returning its data array, and a null response or null data array throws the
	 * generic database error message.
	 */
	private JSONArray errorParsingFromJSONArray(JSONArray jsonArray) throws Exception {
		if (jsonArray==null)
			throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		
		JSONObject jsonObject = jsonArray.getJSONObject(0); //always 0
		
		if (!(jsonObject.getBoolean("success")))
			throw new Exception(jsonObject.getString("description"));
		
		jsonArray = jsonObject.getJSONArray("data");
		 
		if (jsonArray==null)
			throw new Exception(activityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
		return jsonArray;
	}
	
	private String formatIfNeeded(double column_data_member,String column_format,String column_FormatType) {
		// Double.toString can yield forms such as 1.0E7, which Double.parseDouble in formatValue
		// still reads back.
		return formatValue(Double.toString(column_data_member), selectValidFormatType(column_format,column_FormatType));
	}
	
	
	/**
	 * Both NO_FORMAT and a pattern that FormatFunctions rejects fall back to the default decimal
	 * format.
	 */
	private String selectValidFormatType(String format,String formatType) {
		String _format = selectFormatType(format,formatType);
		
		if (_format.equalsIgnoreCase("NO_FORMAT"))
			return FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;
		else {
			if (!FormatFunctions.isValidDecimalFormat(_format))
				_format = FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;
			return _format;
		}
		
	}
	
	private String selectFormatType(String format,String formatType) {
		// An explicit format wins over the format type. If both are blank the result is NO_FORMAT,
		// and an unknown type gives "#".
		if (StringUtils.isNotBlank(format)) {
			return format;
		}
		else if (StringUtils.isBlank(formatType)) {
			return "NO_FORMAT";
		}
		
		if (formatType.equalsIgnoreCase("value")) {
			return mConfiguration.getFormatValue(); 
		}
		else if (formatType.equalsIgnoreCase("price")) {
			return mConfiguration.getFormatPrice();
		}
		else if (formatType.equalsIgnoreCase("qty")) {
			return mConfiguration.getFormatQty();
		}
		else if (formatType.equalsIgnoreCase("disc")) {
			return mConfiguration.getFormatDisc(); 
		}
		else {
			return "#"; 
		}
	}
	
	//updates html number formating
	private String formatValue(String data,String usernamesdecimal)
	{
		
		// The HTML is stripped to get the bare text, which is formatted if it parses as a number.
		// That text is then replaced inside the original string, so "<b>12.5</b>" keeps its tags.
		// Text that is not a number replaces itself, leaving the input unchanged.
		String unhtmlData = Html.fromHtml(data).toString();  
		String value=null;
		try {
			value = FormatFunctions.FormatDecimal(Double.parseDouble(unhtmlData), usernamesdecimal);
		}
		catch (NumberFormatException n) {
			value = unhtmlData;
		}
	
		value = data.replace(unhtmlData, value);
		
		return value;
	}

	
}
