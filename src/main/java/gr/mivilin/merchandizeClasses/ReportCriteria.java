/*
 * Holds one report criterion's definition, loaded from JSON by either createReportCriteria
 * overload, and builds the Android input row for it. getControl lays out a horizontal row with the
 * prompt as a label and one widget chosen by RCFieldType: a text or decimal field, a list spinner,
 * a checkbox, an SQL-item spinner, a date control, or nothing for scripts. Each widget is tagged
 * with the prompt. getControl also stores the screen density, and in its date branch the date
 * format that getReplaceValueFromDateString and DateOnClickListener read, so for dates it must run
 * before those.
 */
package gr.mivilin.merchandizeClasses;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import gr.mivilin.customcontrols.PBDateControl;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class ReportCriteria {
	
	//Field Types
	public static int DATE_FIELDTYPE = 1;
	/**
	 * Codes stored in RCFieldType and compared with ==. createReportCriteria maps any unrecognised
	 * type name to DATE_FIELDTYPE, and getControl's final else renders every unmatched code as a
	 * date control.
	 */
	public static int NVARCHAR_FIELDTYPE = 2;
	public static int FLOAT_FIELDTYPE = 3;
	public static int LIST_TYPE = 4;
	public static int SCRIPT_TYPE = 5;
	public static int BOOLEAN_TYPE = 6;
	public static int SQL_TYPE = 7;

	private String RCPrompt;
	private String RCCrystalParameterName;
	private String RCExternalTableName;
	private String RCQueryFieldName;
	private String RCFieldName;
	private String RCDefaultValue;
	private String EntityName;
	private String DisplayFieldName;
	private String SupDefaultQuery;
	private String SupOperator;
	private boolean SupAlphabetReplace;
	private boolean RCAllowEmpty;
	/**
	 * One of the type codes above. It stays 0 until createReportCriteria sets it, and 0 falls into
	 * getControl's date branch.
	 */
	private int RCFieldType;
	private String RCSql;
	/**
	 * Copy of RCPrompt, set at the end of getControl. It stays null until getControl has run.
	 */
	private String ViewTag;
	/**
	 * Set at the start of getControl and used only by convertToDps.
	 */
	private float density;
	/**
	 * Filled only in getControl's date branch, from the shared preferences.
	 * getReplaceValueFromDateString and DateOnClickListener both read it.
	 */
	private String dtFormat;
	
	public String getViewTag(){
		return ViewTag;
	}
	
	public String getRCPrompt() {
		return RCPrompt;
	}

	public void setRCPrompt(String rCPrompt) {
		RCPrompt = rCPrompt;
	}

	public boolean isRCAllowEmpty() {
		return RCAllowEmpty;
	}

	public void setRCAllowEmpty(boolean rCAllowEmpty) {
		RCAllowEmpty = rCAllowEmpty;
	}

	public int getRCFieldType() {
		return RCFieldType;
	}

	public void setRCFieldType(int rCFieldType) {
		RCFieldType = rCFieldType;
	}

	public void setRCExternalTableName(String rCTableName) {
		RCExternalTableName = rCTableName;
	}

	/**
	 * Returns the value stored by setRCExternalTableName.
	 */
	public String getRCExternalFieldName() {
		return RCExternalTableName;
	}

	public String getRCQueryFieldName() {
		return RCQueryFieldName;
	}

	public void setRCQueryFieldName(String rCQueryFieldName) {
		RCQueryFieldName = rCQueryFieldName;
	}

	public String getRCDefaultValue() {
		return RCDefaultValue;
	}

	public void setRCDefaultValue(String rCDefaultValue) {
		RCDefaultValue = rCDefaultValue;
	}

	public String getRCCrystalParameterName() {
		return RCCrystalParameterName;
	}

	public void setRCCrystalParameterName(String rCCrystalParameterName) {
		RCCrystalParameterName = rCCrystalParameterName;
	}

	public String getEntityName() {
		return EntityName;
	}

	public void setEntityName(String entityName) {
		EntityName = entityName;
	}

	public String getRCFieldName() {
		return RCFieldName;
	}

	public void setRCFieldName(String rCFieldName) {
		RCFieldName = rCFieldName;
	}

	public String getDisplayFieldName(){
		return DisplayFieldName;
	}

	public void setDisplayFieldName(String displayFieldName){
		DisplayFieldName = displayFieldName;
	}

	public String getSupDefaultQuery(){
		return SupDefaultQuery;
	}

	public void setSupDefaultQuery(String supDefaultQuery){
		SupDefaultQuery = supDefaultQuery;
	}

	public String getSupOperator() {
		return SupOperator;
	}

	public void setSupOperator(String supOperator) {
		SupOperator = supOperator;
	}

	public boolean isSupAlphabetReplace() {
		return SupAlphabetReplace;
	}

	public void setSupAlphabetReplace(boolean supAlphabetReplace){
		SupAlphabetReplace = supAlphabetReplace;
	}

	/**
	 * Delegates with a null HTMLReportObj. Of getControl's branches, only LIST_TYPE reads that
	 * object.
	 */
	public View getControl(Activity context, HashMap<String, ArrayList<RCSqlItem>> sqlList){
		return getControl(context, null, sqlList);
	}
	
	//getControl default function
	public View getControl(Activity context, HTMLReportObj htmlObj, HashMap<String, ArrayList<RCSqlItem>> sqlList) {
		
		// Must be set before the convertToDps calls below, which scale by it.
		density = context.getResources().getDisplayMetrics().density;
		
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Converts 15 dp of side padding to pixels, for example 30 px at density 2.0.
		mainLayout.setPadding(convertToDps(15), 0, convertToDps(15), 0);
		
		TextView valuePrompt = new TextView(context);
		// The label has weight 4 and most inputs weight 6, so the label takes 40% of the free
		// width. Against the date control's weight 10 it takes 4/14.
		LayoutParams params = new LayoutParams(0,  LayoutParams.WRAP_CONTENT , (float) 4.0); 
		params.setMargins(convertToDps(10), 0, convertToDps(10), 0);
		valuePrompt.setLayoutParams(params);
		valuePrompt.setText(RCPrompt);
		mainLayout.addView(valuePrompt);
		
		if (RCFieldType == NVARCHAR_FIELDTYPE || RCFieldType == FLOAT_FIELDTYPE){
	    	EditText txtData = new EditText(context);
	    	LayoutParams p = new LayoutParams(0,  LayoutParams.WRAP_CONTENT , (float) 6.0); 
	    	txtData.setLayoutParams(p);
	    	txtData.setSingleLine();
			if(RCDefaultValue != null){
				txtData.setText(RCDefaultValue);
			}
			// FLOAT limits the keyboard to decimal numbers. NVARCHAR keeps the default text input.
			if (RCFieldType == FLOAT_FIELDTYPE){
				txtData.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			txtData.setTag(RCPrompt);
			mainLayout.addView(txtData);
		}else if(RCFieldType == LIST_TYPE){
			Spinner s = new Spinner(context);
			LayoutParams p0 = new LayoutParams(0,  LayoutParams.WRAP_CONTENT , (float) 6.0); 
	    	s.setLayoutParams(p0); 
			
			// The names are what the spinner shows. The default value is searched in the parallel
			// values list, so both lists must share the same order.
			ArrayList<String> listNames = htmlObj.getNames();
	    	List<String> listValues = htmlObj.getValues();

			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, listNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);
			if(RCDefaultValue != null){
				// The position is where RCDefaultValue sits in listValues. If the default is
				// absent, indexOf yields -1, and that is passed on unchanged.
				s.setSelection(listValues.indexOf(RCDefaultValue));
			}
			
			s.setTag(RCPrompt);
			mainLayout.addView(s);
		}else if (RCFieldType == SCRIPT_TYPE){
			// script criteria get no input control
		}else if (RCFieldType == BOOLEAN_TYPE){
			CheckBox c = new CheckBox(context);
			LayoutParams p0 = new LayoutParams(0,  LayoutParams.WRAP_CONTENT , (float) 6.0); 
	    	c.setLayoutParams(p0); 
	    	// The box is unchecked only for the text "false", ignoring case. A null default or any
	    	// other value, such as "0", leaves it checked.
	    	if(RCDefaultValue != null && RCDefaultValue.equalsIgnoreCase("false")){
	    		c.setChecked(false);
	    	}else{
	    		c.setChecked(true);
	    	}
	    	c.setTag(RCPrompt);
			mainLayout.addView(c);
		}else if (RCFieldType == SQL_TYPE){
			final Spinner spinner = new Spinner(context);
			LayoutParams params2 = new LayoutParams(0,  LayoutParams.WRAP_CONTENT , (float) 6.0); 
			spinner.setLayoutParams(params2); 
			
			// With an empty sqlList the spinner gets no adapter. Otherwise row 0 is a "-"
			// placeholder and the items keyed by this prompt follow, so the first real item sits
			// at position 1.
			if(sqlList.size()>0){
				final ArrayList<RCSqlItem> rows = new ArrayList<RCSqlItem>();
				rows.add(new RCSqlItem("-","-"));
				rows.addAll(sqlList.get(RCPrompt));

				spinner.setAdapter(new RCSqlAdapter(context, android.R.layout.simple_spinner_item, rows));
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			spinner.setTag(RCPrompt);
			mainLayout.addView(spinner);
		}else{
			// Reached by DATE_FIELDTYPE and by every code not handled above. The format read here
			// is what later parsing of the control's text relies on.
			dtFormat = SharedPreferencesManager.getInstance().getDateTimeFormat();
			PBDateControl dtDateControl = new PBDateControl(context, RCDefaultValue);
			// Weight 10 gives the date control a wider share of the row than the other inputs.
			LayoutParams params2 = new LayoutParams(0,  LayoutParams.WRAP_CONTENT , (float) 10.0); 
			dtDateControl.setLayoutParams(params2);
			dtDateControl.setTag(RCPrompt);
			mainLayout.addView(dtDateControl);
		}
		
		ViewTag = RCPrompt;
		
		return mainLayout;
	}

	private int convertToDps(int padding){
		// Converts dp to pixels, adding 0.5 to round to the nearest pixel. For example, 15 dp at
		// density 1.5 is 22.5 + 0.5 = 23 px.
		return (int) (padding * density + 0.5f);
	}
	
	/**
	 * Parses a date written in dtFormat and rewrites it as yyyy-MM-dd; with dtFormat dd/MM/yyyy,
	 * 05/03/2021 becomes 2021-03-05. Any exception from parsing or formatting makes it return null
	 * instead of throwing.
	 */
	public String getReplaceValueFromDateString(String dtDateStr){
		try {
			String dateSql = null;
			DateFormatter df = new DateFormatter();
			Date newDate = df.parseDateFromString(dtDateStr, dtFormat);
			dateSql = df.formatDateToCustomFormat(newDate, "yyyy-MM-dd");
			return dateSql;
		} catch (Exception e) {
			return null;
		}
	}
	
    /**
     * Fills this criterion from a single JSON object. A missing RCPrompt, RCCrystalParameterName
     * or RCFieldType throws with a localised message naming the key. RCAllowEmpty defaults to true
     * when absent; otherwise only the value 1 makes it true, so 0 or 2 give false. Absent optional
     * keys leave their fields as they were. This overload reads RCSql but not RCFieldName or any
     * entity data.
     */
    public void createReportCriteria(Activity context, JSONObject jsonObj) throws Exception{
    	if(jsonObj.isNull("RCPrompt")){
    		throw new Exception(context.getString(R.string.ReportsErrorReportCriteria, "RCPrompt"));
    	}else{
    		RCPrompt = jsonObj.getString("RCPrompt");
    	}
    	
    	if(jsonObj.isNull("RCAllowEmpty")){
    		RCAllowEmpty = true;
    	}else{
    		RCAllowEmpty = (jsonObj.getInt("RCAllowEmpty") == 1);
    	}
    	
    	if(jsonObj.isNull("RCCrystalParameterName")){
    		throw new Exception(context.getString(R.string.ReportsErrorReportCriteria, "RCCrystalParameterName"));
    	}else{
    		RCCrystalParameterName = jsonObj.getString("RCCrystalParameterName");
    	}
    	
    	if(jsonObj.isNull("RCFieldType")){
    		throw new Exception(context.getString(R.string.ReportsErrorReportCriteria, "RCFieldType"));
    	}else{
    		// Type names match case-insensitively. Anything else, for example "DATE" or
    		// "DATETIME", becomes DATE_FIELDTYPE.
    		String temp = jsonObj.getString("RCFieldType");
    		if(temp.equalsIgnoreCase("NVARCHAR")){
    			RCFieldType = NVARCHAR_FIELDTYPE;
    		}else if(temp.equalsIgnoreCase("FLOAT")){
    			RCFieldType = FLOAT_FIELDTYPE;
    		}else if(temp.equalsIgnoreCase("SCRIPT")){
    			RCFieldType = SCRIPT_TYPE;
    		}else if(temp.equalsIgnoreCase("LIST")){
    			RCFieldType = LIST_TYPE;
    		}else if(temp.equalsIgnoreCase("BOOLEAN")){
    			RCFieldType = BOOLEAN_TYPE;
    		}else if(temp.equalsIgnoreCase("SQL")){
    			RCFieldType = SQL_TYPE;
    		}else{
    			RCFieldType = DATE_FIELDTYPE;
    		}
    	}
    	
    	if(!jsonObj.isNull("RCExternalTableName")){
    		RCExternalTableName = jsonObj.getString("RCExternalTableName");
    	}

    	if(!jsonObj.isNull("RCQueryFieldName")){
    		RCQueryFieldName = jsonObj.getString("RCQueryFieldName");
    	}
    	
    	if(!jsonObj.isNull("RCDefaultValue")){
    		RCDefaultValue = jsonObj.getString("RCDefaultValue");
    	}
    	
    	if(!jsonObj.isNull("RCSql")){
    		RCSql = jsonObj.getString("RCSql");
    	}
    }

	/**
	 * Applies the same required-key and default rules as the single-object overload. It also reads
	 * RCFieldName and, from the optional members object, the entity and display field names. It
	 * does not read RCSql.
	 */
	public void createReportCriteria(Activity context, JSONObject jsonObjCriteria, JSONObject jsonObjMembers) throws Exception{
    	if(jsonObjCriteria.isNull("RCPrompt")){
    		throw new Exception(context.getString(R.string.ReportsErrorReportCriteria, "RCPrompt"));
    	}else{
    		RCPrompt = jsonObjCriteria.getString("RCPrompt");
    	}
    	
    	if(jsonObjCriteria.isNull("RCAllowEmpty")){
    		RCAllowEmpty = true;
    	}else{
    		RCAllowEmpty = (jsonObjCriteria.getInt("RCAllowEmpty") == 1);
    	}
    	
    	if(jsonObjCriteria.isNull("RCCrystalParameterName")){
    		throw new Exception(context.getString(R.string.ReportsErrorReportCriteria, "RCCrystalParameterName"));
    	}else{
    		RCCrystalParameterName = jsonObjCriteria.getString("RCCrystalParameterName");
    	}
    	
    	if(jsonObjCriteria.isNull("RCFieldType")){
    		throw new Exception(context.getString(R.string.ReportsErrorReportCriteria, "RCFieldType"));
    	}else{
    		String temp = jsonObjCriteria.getString("RCFieldType");
    		if(temp.equalsIgnoreCase("NVARCHAR")){
    			RCFieldType = NVARCHAR_FIELDTYPE;
    		}else if(temp.equalsIgnoreCase("FLOAT")){
    			RCFieldType = FLOAT_FIELDTYPE;
    		}else if(temp.equalsIgnoreCase("SCRIPT")){
    			RCFieldType = SCRIPT_TYPE;
    		}else if(temp.equalsIgnoreCase("LIST")){
    			RCFieldType = LIST_TYPE;
    		}else if(temp.equalsIgnoreCase("BOOLEAN")){
    			RCFieldType = BOOLEAN_TYPE;
    		}else if(temp.equalsIgnoreCase("SQL")){
    			RCFieldType = SQL_TYPE;
    		}else{
    			RCFieldType = DATE_FIELDTYPE;
    		}
    	}
    	
    	if(!jsonObjCriteria.isNull("RCExternalTableName")){
    		RCExternalTableName = jsonObjCriteria.getString("RCExternalTableName");
    	}
    	
    	if(!jsonObjCriteria.isNull("RCQueryFieldName")){
    		RCQueryFieldName = jsonObjCriteria.getString("RCQueryFieldName");
    	}
    	
    	if(!jsonObjCriteria.isNull("RCDefaultValue")){
    		RCDefaultValue = jsonObjCriteria.getString("RCDefaultValue");
    	}

    	if(!jsonObjCriteria.isNull("RCFieldName")){
    		RCFieldName = jsonObjCriteria.getString("RCFieldName");
    	}

    	// jsonObjMembers may be null; both lookups check for that and then leave EntityName and
    	// DisplayFieldName unchanged.
    	if(jsonObjMembers != null && !jsonObjMembers.isNull("entitysource")){
    		EntityName = jsonObjMembers.getString("entitysource");
    	}

    	if(jsonObjMembers != null && !jsonObjMembers.isNull("entitymemberfieldname")){
    		DisplayFieldName = jsonObjMembers.getString("entitymemberfieldname");
    	}
    }

	/**
	 * Opens a date picker preset to the date shown on the clicked Button, then writes the chosen
	 * date back to that button's text in dtFormat.
	 */
	private class DateOnClickListener implements OnClickListener{
		private Activity context;
		
		public DateOnClickListener(Activity c){
			context = c;
		}
		
		@Override
		public void onClick(final View v){
			
			SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
			Date date = null;
			try {
				// Text that does not parse in dtFormat makes the picker start on the current date
				// instead.
				date = sdf.parse(((Button)v).getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			final DatePickerDialog datePicker = new DatePickerDialog(context, new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are 0-based, like GregorianCalendar's, so monthOfYear is
					// passed through unchanged.
					GregorianCalendar gc = new GregorianCalendar(year, monthOfYear, dayOfMonth);
					DateFormatter df = new DateFormatter();
					((Button)v).setText(df.formatDateToCustomFormat(gc.getTime(), dtFormat));
				}
			 }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			datePicker.show();
		}
	}	
}
