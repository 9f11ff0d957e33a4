/*
 * Opens a report when a dashboard item is clicked, handing the report id and child id to whichever
 * of the two known activities the context is, or showing a short Toast when the report id is -1.
 */
package gr.mivilin.dashboard;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.DashboardActivity;

/**
 * ClickListener that expands the report defined by the item clicked
 */
public class DashboardItemExpandOnClickListener implements View.OnClickListener {
	
	/**
	 * Must be a DashboardActivity or CustomerDetailsActivity for a click to open anything; any
	 * other context only logs an error.
	 */
	private Context mContext;
	private final int mChildId;
	private final int mReportId;
	private final String mTitle;

	public DashboardItemExpandOnClickListener(Context context, int reportId, String title, int childId) {
		mContext = context;
		mChildId = childId;
		mReportId = reportId;
		mTitle = title;
	}
	
	@Override
	public void onClick(View v) {		
		// The clicked view is ignored; everything comes from the values fixed in the constructor.
		startReportLogic(mReportId, mTitle, mChildId);
	}
	
	private void startReportLogic(int reportId, String title, int childId) {
		// -1 marks an item with no report; the title is put in the Toast so the item can be
		// identified.
		if (reportId != -1) {
			if (mContext instanceof DashboardActivity) {
				((DashboardActivity)mContext).showSelectedReport(reportId, childId);
			} else if (mContext instanceof CustomerDetailsActivity) {
				((CustomerDetailsActivity)mContext).showSelectedReport(reportId, childId);
			} else {
				Log.e("DashboardItemTitleOnClickListener", "Activity is not an instance of DashboardActivity or CustomerDetailsActivity");
			}
		} else {
			Toast.makeText(mContext, "Incorrect report id defined for title: "+ title, Toast.LENGTH_SHORT).show();
		}
	}

	
}
