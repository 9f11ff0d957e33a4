/*
 * Hosts a ChartFragment for one report and one customer, both passed as intent extras. The report
 * arrives as a serialized string: it is deserialized only to read the report id, and the same
 * string is also handed to the fragment. The fragment is added only on the first create, because
 * after re-creation the fragment manager restores it.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.charts.ChartFragment;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.extras.ObjectSerializeDeserialize;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandizeClasses.Reports;

public class ChartActivity extends ThemeActivity {
	public static final String CUSTOMER_ID = "CustomerID";
	public static final String SELECTED_REPORT = "selectedReport";
	/**
	 * Read in setGradientBackground; theme 0 keeps the layout's own background.
	 */
	private final Configuration mConfiguration = Configuration.newInstance();
    
	private String errorMessage = "";
	private Reports selectedReport;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.chart_activity);
        
        setGradientBackground();
        
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	// The intent must carry extras, because getExtras() is used directly.
    	String cusid = getIntent().getExtras().getString(CUSTOMER_ID);
    	String selectedReportJson = getIntent().getExtras().getString(SELECTED_REPORT);
    	selectedReport = (Reports) ObjectSerializeDeserialize.ObjectDeserialization(selectedReportJson);
    	ChartFragment  fragmentChartFragment = ChartFragment.newInstance(selectedReport.getReportID(),selectedReportJson,cusid);
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.container, fragmentChartFragment).commit();
        }
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The errorMessage key is written in both branches, as an empty string when no message is
		// set.
		outState.putBoolean("isRunningInit", true);
        if(errorMessage!="")
        {
        	outState.putString("errorMessage", errorMessage);
        }
        else
        {
        	outState.putString("errorMessage", "");
        }
	}
	

	private void setGradientBackground() {
		if (mConfiguration.getTheme() == 0)
			return;
		UtilitiesCore.setPBDashboardBackground(findViewById(R.id.container));

	}
}
